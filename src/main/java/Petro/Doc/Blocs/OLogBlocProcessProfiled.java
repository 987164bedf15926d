/*
 * Holds a process bloc with utilities that also carries a profile table. It extends
 * OLogBlocWithUtilities, unlike the piquage and the process input. The constructor adds an empty
 * table under PROP_PROFILES. XML writing, expression compiling and checking each run the inherited
 * step, then the same step on that table when getTabProfils returns one. Editing goes through
 * OCmdEditBlocProcessProfiled.
 */
package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Petro.Cmd.OCmdEditBlocProcessProfiled;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OLogBlocWithUtilities;
import Petro.Export.Blocs.OExpLogBlocProfiled;
import Petro.Export.OComponentExportPetri12;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Profiled process bloc: while its utilities are available, the flows go through it unchanged;
 * otherwise it delivers the flows of its profiles ("Profiles"), as far as the downstream demand
 * allows.
 */
public class OLogBlocProcessProfiled extends OLogBlocWithUtilities implements OComponentWithProfile
{
    public static final String ID_XML = "blocpp";

    public OLogBlocProcessProfiled()
    {
        // The table is created for each instance, so a clone starts with its own table before copy
        // runs.
        setProperty(PROP_PROFILES, new OTabProfile());
    }

    @Override
    public OLogBlocProcessProfiled clone()
    {
        OLogBlocProcessProfiled clone = new OLogBlocProcessProfiled();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 74;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_PROFILED";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocProcessProfiled.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Prof";
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocProfiled();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        // Switching to the utility side is refused; only the process side is allowed.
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
        // The edit command is bound to this bloc; the source argument is ignored.
        return new OCmdEditBlocProcessProfiled(doc, this);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        OTabProfile tab = getTabProfils();
        if (tab != null)
            tab.writeExternalXML(out, PROP_PROFILES);
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // Profiles are compiled after the inherited expressions, and only when the table is not
        // null.
        OTabProfile tab = getTabProfils();
        if (tab != null)
            tab.compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect = super.isCorrect(mess, opts);
        OTabProfile tab = getTabProfils();
        // Because &= does not short-circuit, the profile check still runs and adds its messages
        // when the inherited check has failed.
        if (tab != null)
            isCorrect &= tab.isCorrect(mess, opts, this, ResPetro.getString("DLG_EDIT_BLOC_PROFILED_PROFILES"));
        return isCorrect;
    }
}
