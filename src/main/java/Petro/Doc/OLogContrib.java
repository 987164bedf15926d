/*
 * Holds one contribution to loss: an enable flag, an output and a flow each held as
 * FormatLogicals, and contributor inputs with formulas held in AssocValues. The constructor sets
 * all four properties, and format compilation, XML writing and checking cast them back to those
 * types without null tests. XML writing places the enable flag as an attribute of a "contrib"
 * element, with flow, output and contributors inside it. The check is true only when the parent
 * check, the output, the flow and the contributors all pass.
 */
package Petro.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/** Contribution to loss; to different units output, from inputs. */
public class OLogContrib extends Logical {
    
    /* Disque externe. */
    
    /** FormatLogicals (string, QLogOutput). */
    public static final String PROP_OUTPUT = "Output";

    /** FormatLogicals (FormatLogicals, OLogFlow). */
    public static final String PROP_FLOW = "Flow";

    /** Boolean (boolean). */
    public static final String PROP_ENABLE = "Enable";
    
    /** Formula (ordered Map); string = QLogContribInput; value = formula. */
    public static final String PROP_CONTRIBUTORS = "Contributors";

    //=== Generale Info === (see Logical)
    
    /** Base name of import/export. */
    public static final String BASE_NAME = "contrib";

    /** ID and tag of XML ressource. */
    public static final String ID_XML = "contrib";
    
    /** Create with default properties. */
    public OLogContrib() {
        super();
        
        // Enabled by default, matching the default of true used when reading the attribute back.
        setProperty(PROP_ENABLE, new CvtBool(true));
        setProperty(PROP_OUTPUT, new FormatLogicals(""));
        setProperty(PROP_FLOW, new FormatLogicals(""));
        setProperty(PROP_CONTRIBUTORS, new AssocValues());
    }
    
    @Override
    public Logical clone()  {
        // The clone starts with the default properties and then takes this object's properties
        // through copy.
        OLogContrib clone = new OLogContrib();
        clone.copy(this);
        return clone;
    }    
    
    @Override
    public int getDataType()  { return 93; }
    
    @Override
    public String getBaseName() { return BASE_NAME; }   
    
   /** Value seen in editing data (ex: in AutoEditTable). */
    @Override
    public Object getKey()  { return this.getProperty("Name"); }
        
    @Override
    public void compilFormat(FormatLogsCompiler lfc)  {
        super.compilFormat(lfc);
        
        // Output is compiled first, then flow, then contributors.
        lfc.action(getFLProperty(PROP_OUTPUT)); // string-output
        lfc.action(getFLProperty(PROP_FLOW)); // flow
        ((CompilFormater) getProperty(PROP_CONTRIBUTORS)).compilFormat(lfc);
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        // The layout is "<contrib" followed by the attributes, then ">", the indented content, and
        // "</contrib>".
        out.write("<");
        out.write(ID_XML);
        writeAttributXML(out);
        out.write(">\n");
        // The indent is raised for the inner content and lowered before the closing tag, so nested
        // elements line up one level deeper.
        out.addIndent(1);
        
        writeContentXML(out);
        
        out.addIndent(-1);
        out.write("</");
        out.write(ID_XML);
        out.write(">");
    }
    
    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);

        // Enable goes out as an attribute after the parent's attributes, with CvtBool.True passed
        // along.
        writePropertyXML(out, PROP_ENABLE, CvtBool.True);
    }

    /** Write the inner XML content (flow, output, contributors). */
    public void writeContentXML(IndentWriter out) throws IOException {
        // read/write only 1 or no component
        writeFLRessource(out, PROP_FLOW, "");
        // Flow is written before output here, which is the reverse of the compile order.
        writeFLRessource(out, PROP_OUTPUT, "");

        AssocValues attValues = (AssocValues) getProperty(PROP_CONTRIBUTORS);
        attValues.writeExternalXML(out, PROP_CONTRIBUTORS);       
    }
    
    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper)
            throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        
        // A missing Enable attribute reads as true.
        readBoolPropertyXML(attMap, helper, PROP_ENABLE, true);
    }
 
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)  {
        boolean result = super.isCorrect(mess, opts);

        // out 
        FormatLogicals contribOutputFL = getFLProperty(PROP_OUTPUT);
        // The message label joins two resource strings with " - ", for example "<contribution
        // title> - <output title>". Output and flow are checked with the same helper and the same
        // false flag.
        result &= OComponentUtils.isWithoutDetach(this, mess, opts, contribOutputFL, 
                ResPetro.getString("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS") +
                    " - " + ResPetro.getString("DLG_EDIT_CONTRIBUTION_OUTPUT"),                                 
                false);

        // Flow
        FormatLogicals contribFlowFL = getFLProperty(PROP_FLOW);
        result &= OComponentUtils.isWithoutDetach(this, mess, opts, contribFlowFL, 
                ResPetro.getString("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS") + 
                    " - " + ResPetro.getString("DLG_EDIT_CONTRIBUTION_FLOW"),                     
                false);

        // Inputs contributors
        AssocValues assoc = (AssocValues) getProperty(PROP_CONTRIBUTORS);
        // Contributors are checked with this contribution as their owner. All three results are
        // combined with &=, so one failure makes the whole check false.
        result &= assoc.isCorrect(mess, opts, this);
        
        return result;
    }
    
    
    /** Fonction eponyme. */
    public static CloneableLogProperty getDefaultValue()  { return new CvtBool(true); }
    
    /** Get the unit. */
    public String formatFlowUnits() {
        // Only the first logical of the flow is used, cast to OLogFlow.
        OLogFlow flow = (OLogFlow) getFLProperty(PROP_FLOW).getFirstLogical();

        // With no flow selected, the unit is the empty string.
        return  flow == null? "" : flow.formatUnits();
    }
}
