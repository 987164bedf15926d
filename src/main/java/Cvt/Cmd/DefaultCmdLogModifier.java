package Cvt.Cmd;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.Bean.CloneableLogProperties;
import Util.Bean.CloneableLogProperty;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 *  Commande abstraite permettant la modification d'une propriété d'une variable logique.
 */
public abstract class DefaultCmdLogModifier extends Command implements CmdLogModifier{

    public DefaultCmdLogModifier(Document doc) {
        super(doc);
    }
    
    /**
     * Retourne la commande elle-même.
     */
    @Override
    public Command getCommand(){
        return this ;
    }
    
    /**
     * Permet de spécifier la variable logique en relation.
     */
    @Override
    public abstract Logical getLogical() ;
    public abstract void setLogical(Logical log) ;
    
     /**
     * Permet de spécifier la clef de la propriété traitée
     */
    @Override
    public abstract String getPropertyKey();
    public abstract void setPropertyKey(String propkey) ;

    /**
     * L'accesseur/le modificateur de la nouvelle valeur de la propriété.
     */
    @Override
    public abstract Object getNewProperty();
    public abstract void setNewProperty(Object p);
    
    /**
     * Sauvegarde la commande en XML.
     */
    @Override
    public void saveCommandToXML(IndentWriter out) throws IOException{
        out.append("<modifier-cmd ");
        writeAttributs(out);
        out.append(">");
        // The new property must be non-null; its runtime class selects the XML writer: enum,
        // String, or a cloneable property.
        Class clazz = getNewProperty().getClass();
        if(clazz.isEnum()){
            CloneableLogProperties.writeEnumProperty(out, (Enum)getNewProperty(), getPropertyKey());
        }else if(clazz == String.class){
            CloneableLogProperties.writeStringProperty(out, (String)getNewProperty(), getPropertyKey());
        }else{ // sinon c'est une proprieté clonable
            // Any other class is expected to be a CloneableLogProperty; with assertions disabled a
            // wrong type fails on the cast below.
            assert CloneableLogProperty.class.isAssignableFrom(clazz);
            ((CloneableLogProperty)getNewProperty()).writeLogPropertyXML(out, getPropertyKey());
        }
        out.append("</modifier-cmd>");
    }
    protected void writeAttributs(IndentWriter out) throws IOException{
        // The logical is identified by its "$Create" property, which readCommandXML looks up as a
        // long key in the helper's logicals map.
        out.append("class=\"");out.append(getXMLID());
        out.append("\" log=\"");out.append(getLogical().getProperty("$Create").toString());
        out.append("\"  propkey=\"");out.append(getPropertyKey());
        out.append("\" ");
    }

    /**
     * Lit la commande à partir des attributs XML.
     */
    @Override
    public void readCommandXML(Map attMAp, XMLHelperReader helper) throws SAXParseException {
        // An unknown logical id aborts parsing with the reader's location instead of leaving the
        // command without a target.
        Logical log = helper.getLogicalsMap().get(helper.getLongAttribut(attMAp, "log"));
        if(log == null)
            throw new SAXParseException("Bad logical", helper.getLocator());
        setLogical(log);
        setPropertyKey(helper.getAttribut(attMAp, "propkey"));
    }

    @Override
    public void addLogProp(Object prop) {
        // A modifier command holds a single property, so the parsed property simply becomes the
        // new value.
        setNewProperty(prop); // et c'est tout...
    }
    
    @Override
    public abstract DefaultCmdLogModifier clone() ;
}
