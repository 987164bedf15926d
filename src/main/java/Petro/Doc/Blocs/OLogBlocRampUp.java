/*
 * Models a ramp-up bloc whose delays are formula properties with constructor defaults, and whose
 * optional preservation mode is switched by a boolean. The flag is stored as an XML attribute and
 * all six delay formulas as content. isCorrect checks each formula; when preservation is on, it
 * also evaluates constant values. It then requires a positive preservation delay and a delay
 * before preservation no lower than the delay before ramp-up. The Petri export takes its RDP path
 * from the "Path"/"Rampup" option only.
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.PetroManager;
import Petro.Export.Blocs.OExpLogBlocRampUp;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * A ramp up bloc.
 */
public class OLogBlocRampUp extends OLogBlocWithAttributsAndUtilities implements OComponentWithRdp, OComponentWithContributionToLoss
{

    /** The delay before ramp up. */
    public final static String PROP_DELAY_BEFORE_RAMPUP="DelayBeforeRampUp";

    /** If true the Bloc can enter in a preservation mode. */
    public final static String PROP_WITH_PRESERVATION="WithPreservation";

    /** The delay before preservation, must not be lower than the delay before ramp up. */
    public final static String PROP_DELAY_BEFORE_PRESERVATION="DelayBeforePreservation";

    /** The preservation delay, must be strictly positive. */
    public final static String PROP_DELAY_PRESERVATION="DelayPreservation";

    /** Property with the time to transit between warm and cold. */
    public final static String PROP_DELAY_WARM_COLD="DelayWarmCold";

    /** Property with the warm delay. */
    public final static String PROP_DELAY_WARM="DelayWarm";

    /** Property with the cold delay. */
    public final static String PROP_DELAY_COLD="DelayCold";

    /**
     * Creates an instance of OLogBlocRampUp.
     */
    public OLogBlocRampUp()
    {
        // The defaults pass the checks in isCorrect: 4.0 before preservation is not below 0.5
        // before ramp-up, and the 19.0 preservation delay is positive.
        setProperty(PROP_DELAY_BEFORE_RAMPUP,new FormatLogicals("0.5"));
        setProperty(PROP_WITH_PRESERVATION,new CvtBool(false));
        setProperty(PROP_DELAY_BEFORE_PRESERVATION,new FormatLogicals("4.0"));
        setProperty(PROP_DELAY_PRESERVATION,new FormatLogicals("19.0"));
        setProperty(PROP_DELAY_WARM_COLD,new FormatLogicals("2.0"));
        setProperty(PROP_DELAY_WARM,new FormatLogicals("10.0"));
        setProperty(PROP_DELAY_COLD,new FormatLogicals("18.0"));


    }

    /**
     * Clone this Object.
     *
     * @return A clone of this Object.
     */
    public Logical clone()
    {
        OLogBlocRampUp clone = new OLogBlocRampUp();
        clone.copy(this);
        return clone;
    }


    public Class getToolClass()
    {
        return OToolBlocRampUp.class;
    }

    public String getBaseName()
    {
        return "RampUp";
    }

    /* Component*/
    public int getDataType()
    {
        return 87;
    }

    /* Component*/
    public String getComponentTypeKeyName() {
        return "TOOL_BLOC_RAMPUP";
    }

    public String getXMLKey() {
        return "bloc-rampup";
    }

    /***********************************************************/
    /* Compilatin                                              */
    /***********************************************************/

    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result=super.isCorrect(mess,opts);
        // The delay before ramp-up is checked whether or not preservation is enabled.
        result&= OComponentUtils.isCorrectExpression(this,mess,opts , getFLProperty(PROP_DELAY_BEFORE_RAMPUP), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_BEFORE_RAMPUP"));

        // The preservation formulas and their numeric rules are checked only when the mode is on.
        if (getBoolProperty(PROP_WITH_PRESERVATION)) {
            result &= OComponentUtils.isCorrectExpression(this, mess, opts , getFLProperty(PROP_DELAY_BEFORE_PRESERVATION), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_BEFORE_PRESERVATION"));
            result &= OComponentUtils.isCorrectExpression(this, mess, opts , getFLProperty(PROP_DELAY_PRESERVATION), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_PRESERVATION"));

            // The logical manager is needed to resolve constants in the delay expressions.
            PetroManager mng=(PetroManager) _doc.getLogicalManager();
            FormatLogicals flPreservation = getFLProperty(PROP_DELAY_PRESERVATION);
            Double delayPrev = OComponentUtils.getCstValueIfPossible(mng,this,mess,flPreservation.getFormatedText(), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_PRESERVATION"));
            // A null or NaN value means no constant could be derived, and the check is skipped;
            // otherwise 0 or -1 is rejected while 19.0 passes.
            if (delayPrev != null && !Double.isNaN(delayPrev) && delayPrev <=0) {
                GRIFMessageLog.addLogicalError(mess,this, ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_PRESERVATION_INVALID"));
                result = false;
            }

            FormatLogicals flBeforePreservation = getFLProperty(PROP_DELAY_BEFORE_PRESERVATION);
            FormatLogicals flBeforeRampup = getFLProperty(PROP_DELAY_BEFORE_RAMPUP);
            Double delayBeforePreservation = OComponentUtils.getCstValueIfPossible(mng,this,mess,flBeforePreservation.getFormatedText(), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_BEFORE_PRESERVATION"));
            Double delayBeforeRampup = OComponentUtils.getCstValueIfPossible(mng,this,mess,flBeforeRampup.getFormatedText(), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_BEFORE_RAMPUP"));
            // Both delays must reduce to numbers for the comparison to run: 0.3 before
            // preservation with 0.5 before ramp-up fails, while equal values pass.
            if (delayBeforePreservation != null && !Double.isNaN(delayBeforePreservation) &&
                    delayBeforeRampup != null && !Double.isNaN(delayBeforeRampup) &&
                    delayBeforePreservation < delayBeforeRampup) {
                GRIFMessageLog.addLogicalError(mess,this, ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_BEFORE_PRESERVATION_INVALID"));
                result = false;
            }

        }


        // The warm and cold delays are checked regardless of preservation.
        result&= OComponentUtils.isCorrectExpression(this,mess,opts , getFLProperty(PROP_DELAY_WARM_COLD), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_WARM_COLD"));
        result&= OComponentUtils.isCorrectExpression(this,mess,opts , getFLProperty(PROP_DELAY_WARM), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_WARM"));
        result&= OComponentUtils.isCorrectExpression(this,mess,opts , getFLProperty(PROP_DELAY_COLD), ResPetro.getString("DLG_BLOC_RAMPUP_DELAY_COLD"));

        return result;
    }

    public void  compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // All six delays are compiled even when preservation is off, so the preservation formulas
        // stay compiled for a later switch.
        lfc.action(getFLProperty(PROP_DELAY_BEFORE_RAMPUP));
        lfc.action(getFLProperty(PROP_DELAY_BEFORE_PRESERVATION));
        lfc.action(getFLProperty(PROP_DELAY_PRESERVATION));
        lfc.action(getFLProperty(PROP_DELAY_WARM_COLD));
        lfc.action(getFLProperty(PROP_DELAY_WARM));
        lfc.action(getFLProperty(PROP_DELAY_COLD));
    }

    /***********************************************************/
    /* Documentation                                           */
    /***********************************************************/

    /**
     * Reads the properties of this Object from an XML document.
     *
     * @param attMap The map of the attributes.
     * @exception SAXParseException If an XML error occur during the parsing.
     */
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap,helper);
        // Only the preservation flag is read as an attribute here; the delay formulas are written
        // as content by writeContentXML.
        readBoolPropertyXML(attMap,helper,PROP_WITH_PRESERVATION);
    }

    /**
     * Writes the attributs of this object.
     *
     * @param out The output stream.
     * @exception IOException If an error occurs during the writing on the output stream.
     */
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        writePropertyXML(out,PROP_WITH_PRESERVATION);
    }

    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // Each delay formula is written in the same order as it is compiled.
        writeFLRessource(out,PROP_DELAY_BEFORE_RAMPUP);
        writeFLRessource(out,PROP_DELAY_BEFORE_PRESERVATION);
        writeFLRessource(out,PROP_DELAY_PRESERVATION);
        writeFLRessource(out,PROP_DELAY_WARM_COLD);
        writeFLRessource(out,PROP_DELAY_WARM);
        writeFLRessource(out,PROP_DELAY_COLD);
    }

    /***********************************************************/
    /* Export                                                  */
    /***********************************************************/

    /**
     * @return The object that supports the export of this component.
     */
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocRampUp();
    }

    /**
     * @return The path of the file to use for export in petri12.
     */
    public String getPetriFilePath() {
        // Unlike the generic bloc, there is no per-bloc override; with no document the application
        // options are used.
        if (_doc!=null) return (String) _doc.getDocOptions().getProperty("Path","Rampup");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path","Rampup");
    }

    public boolean changeToUtilityAllowed() {
        // A ramp-up bloc may become a process but never a utility.
        return false;
    }

    public boolean changeToProcessAllowed() {
        return  true;
    }

    public String getVarNameConditionToContrib() {
        // Resolves through the RDP the name of the variable holding the condition to contribute to
        // loss.
        return OExportUtils.getVarNameFromRdp(this, "Condition_to_contrib");
    }

}
