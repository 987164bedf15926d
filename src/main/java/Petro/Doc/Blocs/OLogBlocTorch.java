/*
 * Defines the flare bloc as an output-only bloc with capacity, environmental-limit and
 * initialisation properties. MODEL_PROPERTIES lists the eight expressions that are compiled and
 * written as XML content in one loop. isCorrect checks the same expressions, except that it
 * validates only one of Nk and NkRel. The four boolean flags are kept as XML attributes. The start
 * condition and "CondToInit" are handed to the Petri12 model as "Condition_to_start" and
 * "Condition_to_init".
 */
package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Export.Blocs.OExpLogBlocWithStatistic;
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
 * Flare (torch): output burning the gas which cannot be sent elsewhere. Its capacity is "Nk" (or
 * relative with "WithNkRel"). The environmental limits are a maximal flow "Qm" over a duration
 * "Tm" ("ModeQm", "ModeTm"), with an allowed threshold ("AllowedThreshold", "TauThreshold"),
 * charges ("EnvCharges") and a reset delay ("DelayReset"). The flaring is initialised when
 * "CondToInit" holds ("WithCondToInit"). Its Petri12 model is the prototype "Path"/"Torch".
 */
public class OLogBlocTorch extends OLogBlocWithAttributsAndUtilities implements OComponentWithRdp
{
    public static final String PROP_NK = "Nk";
    public static final String PROP_NK_REL = "NkRel";
    public static final String PROP_WITH_NK_REL = "WithNkRel";
    public static final String PROP_MODE_TM = "ModeTm";
    public static final String PROP_MODE_QM = "ModeQm";
    public static final String PROP_ENV_CHARGES = "EnvCharges";
    public static final String PROP_ALLOWED_THRESHOLD = "AllowedThreshold";
    public static final String PROP_TAU_THRESHOLD = "TauThreshold";
    public static final String PROP_QM = "Qm";
    public static final String PROP_TM = "Tm";
    public static final String PROP_DELAY_RESET = "DelayReset";
    public static final String PROP_WITH_COND_TO_INIT = "WithCondToInit";
    public static final String PROP_COND_TO_INIT = "CondToInit";

    /**
     * Each name here is both the property key and the model property name. The four boolean flags
     * are not in this array; they are stored as XML attributes instead.
     */
    private static final String[] MODEL_PROPERTIES = { PROP_NK, PROP_NK_REL, PROP_ENV_CHARGES, PROP_ALLOWED_THRESHOLD,
        PROP_TAU_THRESHOLD, PROP_QM, PROP_TM, PROP_DELAY_RESET };

    public static final String ID_XML = "bloc-torch";

    public OLogBlocTorch()
    {
        // The flare is only a target: the source flag is false and the target flag is true. By
        // default no relative capacity is used, the limit modes are off and the initial condition
        // is not used.
        setProperty(PROP_SRC, CvtBool.False);
        setProperty(PROP_TGT, CvtBool.True);
        setProperty(PROP_NK, new FormatLogicals("100"));
        setProperty(PROP_NK_REL, new FormatLogicals("1.0"));
        setProperty(PROP_WITH_NK_REL, new CvtBool(false));
        setProperty(PROP_MODE_TM, new CvtBool(false));
        setProperty(PROP_MODE_QM, new CvtBool(false));
        setProperty(PROP_ENV_CHARGES, new FormatLogicals("0"));
        setProperty(PROP_ALLOWED_THRESHOLD, new FormatLogicals("0"));
        setProperty(PROP_TAU_THRESHOLD, new FormatLogicals("0"));
        setProperty(PROP_QM, new FormatLogicals("0"));
        setProperty(PROP_TM, new FormatLogicals("0"));
        setProperty(PROP_DELAY_RESET, new FormatLogicals("0"));
        setProperty(PROP_WITH_COND_TO_INIT, new CvtBool(false));
        setProperty(PROP_COND_TO_INIT, new OConditionSet());
    }

    @Override
    public Logical clone()
    {
        // Creating the clone through the constructor sets every property before copy overwrites
        // them.
        OLogBlocTorch clone = new OLogBlocTorch();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 85;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_TORCH";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocTorch.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        // The base name is "Flare", while the option key of getPetriFilePath is "Torch".
        return "Flare";
    }

    /** Name of the variable counting the time over the limit of the flare. */
    public String getVarNameOverlimit()
    {
        return OExportUtils.getVarNameFromRdp(this, "Overlimit");
    }

    @Override
    public String getPetriFilePath()
    {
        // Document options are used when there is a document, else application options, with the
        // keys "Path" and "Torch".
        if (_doc != null)
            return (String) _doc.getDocOptions().getProperty("Path", "Torch");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Torch");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        // The start condition comes from the superclass key PROP_USER_COND_START. Each condition
        // key is paired by position with its model name.
        return new OExpLogBlocWithStatistic.PropertiesExporter(MODEL_PROPERTIES,
                new String[] { PROP_USER_COND_START, PROP_COND_TO_INIT },
                new String[] { "Condition_to_start", "Condition_to_init" });
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        // The bloc may become a process bloc but never a utility bloc.
        return false;
    }

    @Override
    public boolean changeToProcessAllowed()
    {
        return true;
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        // Uses the graph object that the document's mediator maps to this bloc, cast to
        // OToolBlocTorch.
        return new Petro.Cmd.OCmdEditBlocTorch(doc, (OToolBlocTorch) doc.getMediator().getGraph(this));
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // Both Nk and NkRel are compiled whatever WithNkRel says. CondToInit is compiled after
        // them whatever WithCondToInit says.
        for (String prop : MODEL_PROPERTIES)
            lfc.action(getFLProperty(prop));
        ((OConditionSet) getProperty(PROP_COND_TO_INIT)).compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result = super.isCorrect(mess, opts);
        // Only the capacity chosen by WithNkRel is checked: with the flag on NkRel is checked and
        // Nk skipped, and with it off the reverse. The message label is the key
        // "DLG_EDIT_BLOC_TORCH_" followed by the name in upper case; for example "Qm" gives
        // "DLG_EDIT_BLOC_TORCH_QM". A new property therefore needs a matching resource key.
        for (String prop : MODEL_PROPERTIES) {
            if (PROP_NK_REL.equals(prop) && !getBoolProperty(PROP_WITH_NK_REL))
                continue;
            if (PROP_NK.equals(prop) && getBoolProperty(PROP_WITH_NK_REL))
                continue;
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(prop), ResPetro.getString("DLG_EDIT_BLOC_TORCH_" + prop.toUpperCase()));
        }
        // The init condition is checked only when WithCondToInit is set, even though it is always
        // compiled and written.
        if (getBoolProperty(PROP_WITH_COND_TO_INIT))
            result &= ((OConditionSet) getProperty(PROP_COND_TO_INIT)).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_TORCH_COND_TO_INIT"));
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // Each flag is written with false as its default; readExternalXML reads the same four
        // flags with the same default.
        writePropertyXML(out, PROP_WITH_NK_REL, CvtBool.False);
        writePropertyXML(out, PROP_MODE_TM, CvtBool.False);
        writePropertyXML(out, PROP_MODE_QM, CvtBool.False);
        writePropertyXML(out, PROP_WITH_COND_TO_INIT, CvtBool.False);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // All eight expressions are written, both Nk and NkRel included.
        for (String prop : MODEL_PROPERTIES)
            writeFLRessource(out, prop);
        ((OConditionSet) getProperty(PROP_COND_TO_INIT)).writeExternalXML(out, PROP_COND_TO_INIT);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_WITH_NK_REL, false);
        readBoolPropertyXML(attMap, helper, PROP_MODE_TM, false);
        readBoolPropertyXML(attMap, helper, PROP_MODE_QM, false);
        readBoolPropertyXML(attMap, helper, PROP_WITH_COND_TO_INIT, false);
    }
}
