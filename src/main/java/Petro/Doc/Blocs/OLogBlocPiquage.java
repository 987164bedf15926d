/*
 * Holds a tapping-point bloc whose passing flows are exposed as an output. The constructor adds an
 * empty profile table under PROP_PROFILES. XML writing, expression compiling and checking each run
 * the inherited step first, then the same step on that table when getTabProfils returns one. The
 * flow variable names are built from this bloc by OExportUtils, and each getPetri12Exporter call
 * returns a new OExpLogBlocPiquage.
 */
package Petro.Doc.Blocs;

import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentOutput;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Export.Blocs.OExpLogBlocPiquage;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Piquage (tapping point): the flows go through it unchanged, and their production at this point
 * is observed as an output. Its profiles, when given ("Profiles"), are the reference of this
 * production.
 */
public class OLogBlocPiquage extends OLogBlocWithFlow implements OComponentOutput
{
    public static final String ID_XML = "blocpiq";

    public OLogBlocPiquage()
    {
        // Each new piquage gets its own empty profile table; clone relies on this constructor
        // before copy.
        setProperty(PROP_PROFILES, new OTabProfile());
    }

    @Override
    public OLogBlocPiquage clone()
    {
        OLogBlocPiquage clone = new OLogBlocPiquage();
        // The fresh instance already holds the constructor defaults, and copy is then given this
        // bloc as its source.
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 91;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_PIQUAGE";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocPiquage.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Piq";
    }

    /** A piquage always observes its flows. */
    @Override
    public boolean isUseFull()
    {
        // True only when at least one flow is attached; with zero flows the bloc reports itself as
        // not useful.
        return getFlowSize() > 0;
    }

    @Override
    public String getVarNameFlowSum()
    {
        // Both variable names come from getVarNameFromRdp on this bloc, with the suffix sumFlows
        // here and refFlows below.
        return OExportUtils.getVarNameFromRdp(this, "sumFlows");
    }

    @Override
    public String getVarNameFlowRef()
    {
        return OExportUtils.getVarNameFromRdp(this, "refFlows");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocPiquage();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        // A piquage may be switched to either the utility side or the process side.
        return true;
    }

    @Override
    public boolean changeToProcessAllowed()
    {
        return true;
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        OTabProfile tab = super.getTabProfils();
        // A null table is skipped and no profile element is written; otherwise it follows the
        // inherited content under the key PROP_PROFILES.
        if (tab != null)
            tab.writeExternalXML(out, PROP_PROFILES);
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        OTabProfile tab = super.getTabProfils();
        if (tab != null)
            tab.compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect = super.isCorrect(mess, opts);
        OTabProfile tab = super.getTabProfils();
        // The &= operator still evaluates the table check after an inherited failure, so its
        // messages reach mess too.
        if (tab != null)
            isCorrect &= tab.isCorrect(mess, opts, this, ResPetro.getString("DLG_EDIT_BLOC_PIQUAGE_PROFILES"));
        return isCorrect;
    }
}
