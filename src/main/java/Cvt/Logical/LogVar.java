package Cvt.Logical;

import Cvt.Graphic.ToolData;
import Cvt.Import.XMLHelperReader;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Math.CvtDimension;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Représente une variable utilisateur.
 *
 */
public abstract class LogVar extends Logical {
    public static final int BOOL = 0;
    public static final int INT = 1;
    public static final int FLOAT = 2;

    public static final String PROP_DOMAIN = "Domain";
    public static final String PROP_DEFINE = "Define";
    public static final String PROP_INIT = "Init";
    public static final String PROP_DIMENSION = "Dimension";
    // Le nom de la fiche sur laquelle est posé la donnée
    public final static String PROP_PAGE = "ToolPage";

    /** clé du domaine de la donnée dans le script */
    public static final String SCRIPT_DOMAIN = "domain";
    /** clé de la définition de la donnée dans le script */
    public static final String SCRIPT_DEFINE = "definition";
    /** clé de la valeur initiale de la donnée dans le script */
    public static final String SCRIPT_VALUE = "value";
    /** clé de la dimension de la donnée dans le script */
    public static final String SCRIPT_DIMENSION = "dimension";

    /** Nom de base des variables */
    public static final String BASE_NAME = "Var";

    /**
     * Constructeur de la classe pour remplir les propriétés.
     */
    public LogVar() {
        // The default is a boolean variable with no name and initial value false.
        this(null, CvtDomain.BOOL, new CvtBool(false), CvtDimension.BOOLEAN);
    }

    /**
     * Constructeur de la classe pour remplir les propriétés.
     * 
     * @param name le nom de la donnée
     * @param type le domaine de la donnée
     * @param val la valeur initiale de la donnée
     * @param dim la dimension de la donnée
     */
    protected LogVar(String name, CvtDomain type, CvtNumber val, CvtDimension dim) {
        // Every constructor ends here, so domain, dimension, initial value and an empty attribute
        // set are always present after construction.
        setProperty("Name", name);
        setProperty(PROP_DOMAIN, type);
        setProperty(PROP_DIMENSION, dim);
        setProperty(PROP_INIT, val);
        // Mis en place systématiquement
        setProperty("Atts", new AssocValues());
    }

    /**
     * Constructeur de la classe pour remplir les propriétés, de préférence
     * à la construction de la donnée.
     * 
     * @param name le nom de la donnée
     * @param val la valeur initiale de la donnée
     */
    public LogVar(String name, boolean val) {
        this(name, CvtDomain.BOOL, new CvtBool(val), CvtDimension.BOOLEAN);
    }


    /**
     * Constructeur de la classe pour remplir les propriétés, de préférence
     * à la construction de la donnée.
     * 
     * @param name le nom de la donnée
     * @param val la valeur initiale de la donnée
     * @param dim la dimension de la donnée
     */
    public LogVar(String name, long val, CvtDimension dim) {
        this(name, CvtDomain.INT, new CvtLong(val), dim);
    }

    /**
     * Constructeur de la classe pour remplir les propriétés, de préférence
     * à la construction de la donnée.
     * 
     * @param name le nom de la donnée
     * @param val la valeur initiale de la donnée
     * @param dim la dimension de la donnée
     */
    public LogVar(String name, double val, CvtDimension dim) {
        this(name, CvtDomain.FLOAT, new CvtFloat(val), dim);
    }

    /**
     * Lecture des attributs de la donnée : domaine et dimension.
     *
     * @param attMap La Map donnant les attributs de la définition utilisateur
     * @param helper un helper de lecture XML
     * @throws org.xml.sax.SAXParseException
     */
    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        // The domain is always replaced from the "dom" attribute, while the dimension is kept from
        // construction unless "dim" is present.
        setProperty(PROP_DOMAIN, CvtDomain.fromXML((String)attMap.get("dom")));
        // Quelle dimension ?
        if (null != attMap.get("dim"))
            setProperty(PROP_DIMENSION, CvtDimension.valueOf(attMap.get("dim").toString()));
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        out.write(" dom=\"");
        out.write(((CvtDomain)getProperty(PROP_DOMAIN)).name());
        out.write("\"");
        CvtDimension dim = (CvtDimension)getProperty(PROP_DIMENSION);
        // OTHER and null are never written, so on reading back the dimension stays whatever the
        // constructor set.
        if (null != dim && CvtDimension.OTHER != dim) {
            out.write(" dim=\"");
            out.write(dim.name());
            out.write("\"");
        }
    }

    /**
     * Ecriture de la variable en xml
     */
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<var ");
        
        writeAttributXML(out);
        CvtNumber init = (CvtNumber)getProperty(PROP_INIT);
        if (init != null) {
            out.write(" init=\"");
            // Written with String.valueOf, so the attribute text is whatever the number's toString
            // produces.
            out.write(String.valueOf(getProperty(PROP_INIT)));
            out.write("\"");
        }
        // Uses a self-closing tag when there are no attributes and no definition text, which keeps
        // the opening and closing tags balanced.
        if (!hasContentXML())
            out.write("/>");
        else {
            out.write(">");
            out.addIndent(1);          
            writeContentXML(out);
            out.addIndent(-1);
            
            out.write("</var>");
        }
    }
    
    protected void writeContentXML(IndentWriter out) throws IOException {
        AssocValues attsvals = (AssocValues) getProperty("Atts");
        attsvals.writeExternalXML(out, "Atts");
        // On écrit la définition si nécessaire
        if (getProperty(PROP_DEFINE) != null && !getFLProperty(PROP_DEFINE).getText().isEmpty()) {
            writeFLRessource(out, PROP_DEFINE, "");
        }
    }
    
    protected boolean hasContentXML() {
        AssocValues attsvals = (AssocValues) getProperty("Atts");
        Object define = getProperty(PROP_DEFINE);
        
        // The && binds tighter than ||: content exists if there are attributes, or if a definition
        // is present and non-empty.
        return !attsvals.isEmpty() || define != null && !define.toString().isEmpty();
    }
    
    public double getValue() {
        return getFloatProperty(PROP_INIT);
    }

    /**
     * Provoque l'assert (uniquement avec les assertions activées) si la propriété
     * Value ou CurrentValue est utilisée.
     *
     * @param key La clé de la propriété
     * @param value La nouvelle valeur de la propriété
     * @return L'ancienne valeur
     */
    @Override
    public Object setProperty(String key, Object value) {
        // Value and CurrentValue must not be stored as properties; this is only checked when
        // assertions are enabled, otherwise the call goes through.
        assert !key.equals("Value") && !key.equals("CurrentValue");
        return super.setProperty(key, value);
    }

    /**
     * Calcule dynamiquement le nom de la fiche s'il est demandée
     * @param key Le nom de la propriété
     * @return la valeur de cette propriété
     */
    @Override
    public Object getProperty(String key) {
        // The page name is computed on each request rather than stored; a variable with no graphic
        // yields an empty string, never null.
        if (key.equals(PROP_PAGE)) {
            // Si cette variable n'a pas de graphique associé...
            ToolData grf = (ToolData) _doc.getMediator().getGraph(this);
            if (grf == null)
                return "";
            else
                return grf.getParentPage().getName();
        } else
            return super.getProperty(key);
    }

    /**
     * Donne une clé pour cette donnéee.
     *
     * Pour les données de type variables cette clé est le nom de la donnée.
     *
     * @return L'objet qui sert de clé
     */
    @Override
    public final Object getKey() {
        // Being final, every subclass is keyed by its name, so two variables with the same name
        // share a key.
        return getProperty("Name");
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }


}
