/*
 * Holds the source bloc of the process network. The constructor marks the bloc with PROP_SRC true
 * and PROP_TGT false and adds an empty profile table. XML writing, expression compiling and
 * checking each run the inherited step first, then the same step on that table when getTabProfils
 * returns one. Editing goes through OCmdEditBlocProcessInput bound to this bloc.
 */
package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditBlocProcessInput;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Export.Blocs.OExpLogBlocInput;
import Petro.Export.OComponentExportPetri12;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Process input (source) of the network: it delivers the flows given by its production profiles
 * ("Profiles"), as far as the downstream demand allows.
 */
public class OLogBlocProcessInput extends OLogBlocWithFlow implements OComponentWithProfile
{
    /** XML key of the component. */
    public static final String ID_XML = "blocpi";

    public OLogBlocProcessInput()
    {
        // Of the three profiled blocs in this package, only the process input sets these two
        // flags, to true and false.
        setProperty(PROP_SRC, CvtBool.True);
        setProperty(PROP_TGT, CvtBool.False);
        setProperty(PROP_PROFILES, new OTabProfile());
    }

    @Override
    public OLogBlocProcessInput clone()
    {
        OLogBlocProcessInput clone = new OLogBlocProcessInput();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 71;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "MENU_NET_SOURCE";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocProcessInput.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Bin";
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocInput();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        // A process input may move to the process side only, never to the utility side.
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
        // The edit command is built on this bloc; the source argument is not used.
        return new OCmdEditBlocProcessInput(doc, this);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        OTabProfile tab = getTabProfils();
        // Profiles are written after the inherited content, and skipped when getTabProfils returns
        // null.
        if (tab != null)
            tab.writeExternalXML(out, PROP_PROFILES);
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        OTabProfile tab = getTabProfils();
        if (tab != null)
            tab.compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect = super.isCorrect(mess, opts);
        OTabProfile tab = getTabProfils();
        // The profile check runs even after an inherited failure, since &= does not short-circuit;
        // the resource string passed names the profiles field in its messages.
        if (tab != null)
            isCorrect &= tab.isCorrect(mess, opts, this, ResPetro.getString("DLG_EDIT_BLOC_PROCESS_INPUT_PROFILES"));
        return isCorrect;
    }
}
