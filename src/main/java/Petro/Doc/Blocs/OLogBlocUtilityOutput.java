/*
 * Describes a consumer of the utility network whose demand is constant, or follows a profile
 * expression when the "WithProfiles" flag is set. The constructor makes it a utility bloc that
 * flow can only enter: it is a target and not a source, profiles are off and the expression is
 * empty. The flag is saved as an XML attribute and read back with false as the default. The
 * expression is saved as content and is always compiled, but it is only checked by isCorrect when
 * the flag is on. Export goes through OExpLogBlocOutput, and editing opens
 * OCmdEditBlocUtilityOutput on the graphic the mediator holds for this logical.
 */
package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Petro.Doc.OLogBlocWithFlow;
import Petro.Export.Blocs.OExpLogBlocOutput;
import Petro.Export.OComponentExportPetri12;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

/**
 * Output of the utility network (a consumer of utilities). Its demand is constant, or given by a
 * profile expression ("Profiles") when "WithProfiles".
 */
public class OLogBlocUtilityOutput extends OLogBlocWithFlow
{
    public static final String PROP_WITH_PROFILES = "WithProfiles";

    /** Expression of the demand profile (FormatLogicals). */
    public static final String PROP_PROFILES_EXPR = "Profiles";

    public static final String ID_XML = "blocuo";

    /**
     * Source false and target true mean flow only enters this bloc. The empty FormatLogicals
     * exists from the start, so writing and compiling always find an expression, even while
     * profiles are off.
     */
    public OLogBlocUtilityOutput()
    {
        setProperty(PROP_SRC, CvtBool.False);
        setProperty(PROP_TGT, CvtBool.True);
        setProperty(PROP_UTILITY, new CvtBool(true));
        setProperty(PROP_WITH_PROFILES, new CvtBool(false));
        setProperty(PROP_PROFILES_EXPR, new FormatLogicals(""));
    }

    @Override
    public OLogBlocUtilityOutput clone()
    {
        // Starts from a fresh default instance, so every property the constructor sets exists
        // before copy is called with this bloc.
        OLogBlocUtilityOutput clone = new OLogBlocUtilityOutput();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 76;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_UTILITY_OUTPUT";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocUtilityOutput.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Uout";
    }

    @Override
    public boolean isUtility()
    {
        return true;
    }

    /** True when the demand follows the profile expression. */
    public boolean withProfiles()
    {
        return getBoolProperty(PROP_WITH_PROFILES);
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocOutput();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        return true;
    }

    @Override
    public boolean changeToProcessAllowed()
    {
        return false;
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        // The cast expects the graphic the mediator maps to this logical to be an
        // OToolBlocUtilityOutput, the class that getToolClass names; any other graphic type throws
        // ClassCastException.
        return new Petro.Cmd.OCmdEditBlocUtilityOutput(doc, (OToolBlocUtilityOutput) doc.getMediator().getGraph(this));
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // CvtBool.False is the default handed to the writer, the same value the constructor sets
        // and the reader below falls back to.
        writePropertyXML(out, PROP_WITH_PROFILES, CvtBool.False);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws org.xml.sax.SAXParseException
    {
        super.readExternalXML(attMap, helper);
        // A document without the attribute reads as false, so its demand stays constant.
        readBoolPropertyXML(attMap, helper, PROP_WITH_PROFILES, false);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        writeFLRessource(out, PROP_PROFILES_EXPR, "");
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // Compiled whether or not profiles are on, so switching the flag needs no recompilation of
        // this expression.
        lfc.action(getFLProperty(PROP_PROFILES_EXPR));
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect = super.isCorrect(mess, opts);
        // The expression is validated only when profiles are used, so an empty or invalid
        // expression is tolerated while the flag is off.
        if (withProfiles())
            isCorrect &= getFLProperty(PROP_PROFILES_EXPR).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_UTILITY_OUTPUT_PROFILES"), false);
        return isCorrect;
    }
}
