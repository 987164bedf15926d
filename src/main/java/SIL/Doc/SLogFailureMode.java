package SIL.Doc;

import Bool.BooleanReference;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.FailureModeType;
import Bool.Doc.WithLawBehavior;
import Bool.Law.ArlLawManager;
import Bool.LogNodeUtils;
import Bool.WithBooleanReference;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * The SIL FailureMode.
 * <br>
 * see {@link FailureMode}
 */
public class SLogFailureMode extends Logical implements  DagVariable, FailureMode, WithLawBehavior, BooleanReference{
    
    /**
     * Constant law of value 0, used as the default when the law is written to xml.
     */
    public static final Law DEFAULT_CST_LAW = ArlLawManager.getInstance().createCstLaw(0.);
    
    /**
     * Constructor
     */ 
    public SLogFailureMode() {
        // Defaults match those passed to writeEnumPropertyXML, so an untouched mode writes nothing
        // extra for them.
        setProperty(PROP_FM_TYPE,FailureModeType.DU);
        setProperty("Behavior",ComputeBehavior.DEFAULT);
    } // end of SLogFailureMode ()
    
    /**
     * Constructs a new Logical from this.
     */
    @Override
    public Logical clone(){
        // The copy is taken from a fresh instance, so its constructor defaults are overwritten by
        // copy.
        SLogFailureMode clone = new SLogFailureMode();
        clone.copy(this);
        return clone;
    }

    
    /**
     *  Returns the unique type of this logical object.
     */
    @Override
    public int getDataType() {
        // Must equal the data type of the define built in SLogDefineFactory.createSLogFailureMode.
        return 53;
    } // end of getDataType()
    
    /**
     * Get name's prefix (always "FM").
     * @return  prefix.
     */ 
    @Override
    public String getBaseName(){
        return "FM";
    } // end of getBaseName ()
    
    /**
     * Key word to find FMType property
     */
    public static final String PROP_FM_TYPE = "FMType";
    
    /**
     * The failure type to treat this mode in the SIL computation.
     * @return failure type
     */
    public FailureModeType getFMType(){
        // The cast assumes the property always holds a FailureModeType, as set by the constructor
        // and readExternalXML.
        return (FailureModeType) getProperty(PROP_FM_TYPE);
    }
    
    
    /**
     * Return the parent component (the single parent user of kind SLogComponent).
     * @return the parent component.
     */
    public SLogComponent  getSLogComponent() {
        // A failure mode must belong to exactly one component through its "Logicals" list; the
        // assertion holds only with assertions enabled, and otherwise an empty collection throws
        // on next().
        Collection<SLogComponent> comps =  getParentUsers(SLogComponent.class,"Logicals");
        assert (comps!=null && comps.size()==1);
        return comps.iterator().next();
    } // end of getSLogComponent ()

    
    /**
     * Marks this failure mode as used.
     */ 
    @Deprecated
    public void  markAsUsed() {
        incFlagBin(1024L);
    }
    
    /**
     * Print the equation of this failure mode, with the laws and parameters it uses.
     * @param formulaWriter output stream used to write the formula used to compute node
     * @param lawsAndParamsWriter output stream used to write the param names and the law names used by node.
     * @param evaluator helper to compute values
     * @param evaluate whether values are evaluated
     * @param engine computation engine
     * @param opts options
     */
    public void printDag(Appendable formulaWriter,Appendable lawsAndParamsWriter,
            EvaluateHelper evaluator, boolean evaluate,
            EngineManager engine,OptionsToolsInterface opts) throws IOException{
        BooleanManagerUtils.printEquation (this, formulaWriter,lawsAndParamsWriter,evaluator,evaluate,engine,opts,false);
    }

    /**
     * A mode forced to false propagates no flag, and propagation stops when the flag is unchanged,
     * which also ends recursion through shared nodes.
     */
    @Override
    public void flagDAGChildren(long flag, boolean setFlag, OptionsToolsInterface opts) {
        if (isForcedToFalse()) return;
        if (!changeFlag(flag, setFlag)) return;
        LogNodeUtils.flagDataUsedByDagVariable(this, flag, setFlag, opts);
    }

    /**
     * Return the key word use in xml file for logical node
     * @return ID_XML
     */
    public String getXMLKey(){
        return ID_XML;
    } // end of getXMLKey ()
    
    /**
     * Write this failure mode in xml format: attributes, then the law as content.
     * @param out io to write file.
     */ 
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<");
        out.write(getXMLKey());
        // Attributes go inside the opening tag, so they are written before the closing ">".
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(+1);
        writeContentXML(out);
        out.write("\n");
        out.addIndent(-1);
        out.write("</");
        out.write(getXMLKey());
        out.write(">\n");
        
    }
    
    public void writeContentXML(IndentWriter out) throws IOException{
        // The law is written as element content, with DEFAULT_CST_LAW given as the default value.
        LogXMLUtils.writeLawProperty(out,"Law",getLawProperty("Law"), DEFAULT_CST_LAW);
    }

    
    @Override
    public void writeAttributXML(IndentWriter out) throws IOException{
        // Parent attributes first, then type and behavior, in the same order readExternalXML reads
        // them.
        super.writeAttributXML(out);
        writeEnumPropertyXML(out,PROP_FM_TYPE,FailureModeType.DU);
        writeEnumPropertyXML(out,"Behavior",ComputeBehavior.DEFAULT);
    }

    
    /**
     * Read in xml format the attributes of this failure mode (FMType and Behavior included).
     * @param attMap attributes of the xml element.
     * @param objectHelper  helper used for reading.
     */
    @Override
    public void readExternalXML(Map attMap,XMLHelperReader objectHelper)
    throws SAXParseException {
        // Missing attributes are read through readEnumPropertyXML with the enum class for type and
        // behavior.
        super.readExternalXML(attMap,objectHelper);
        readEnumPropertyXML(attMap,objectHelper,PROP_FM_TYPE, FailureModeType.class);
        readEnumPropertyXML(attMap,objectHelper,"Behavior", ComputeBehavior.class);
    }
    

    /**
     * Key word use for xml archive.
     */
    public static final String ID_XML ="fm";
    
    
    private static TxtIcon _icon  = new TxtIcon("FM");
    
    @Override
    public Icon getDisplayedIcon() {return _icon;}
    
    /**
     * A forced failure mode can never be referenced by another object.
     */
    @Override
    public boolean canBeRef(WithBooleanReference withBoolRef) {
        return !isForced();
    }


}
