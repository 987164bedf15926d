/*
 * Defines the utility input, a source-only bloc marked as a utility whose one extra property,
 * "Psp", names the process source that supplies it. getProcessSource turns that property into an
 * OLogBlocProcessSource, or into null. The property is compiled, checked and written as XML
 * content after the superclass has handled its own properties.
 */
package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditBlocUtilityInput;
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
 * Input of the utility network. It is supplied by a process source ("Psp", a FormatLogicals on
 * one OLogBlocProcessSource): the utility is available while the flow is present at that source.
 * Without source, the utility is always available.
 */
public class OLogBlocUtilityInput extends OLogBlocWithFlow
{
    /** The process source supplying the utility. */
    public static final String PROP_PSP = "Psp";

    public static final String ID_XML = "blocui";

    public OLogBlocUtilityInput()
    {
        // The bloc is a source only, with the utility flag set; Psp starts empty.
        setProperty(PROP_SRC, CvtBool.True);
        setProperty(PROP_TGT, CvtBool.False);
        setProperty(PROP_UTILITY, new CvtBool(true));
        setProperty(PROP_PSP, new FormatLogicals(""));
    }

    @Override
    public OLogBlocUtilityInput clone()
    {
        // The override narrows the return type to OLogBlocUtilityInput, so callers need no cast.
        OLogBlocUtilityInput clone = new OLogBlocUtilityInput();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 75;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_UTILITY_INPUT";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocUtilityInput.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Uin";
    }

    /** The process source supplying the utility, null if none. */
    public OLogBlocProcessSource getProcessSource()
    {
        // Gives null when the property is missing or has no first logical, and when that logical
        // is not a process source.
        FormatLogicals fl = getFLProperty(PROP_PSP);
        Logical log = fl == null ? null : fl.getFirstLogical();
        return (log instanceof OLogBlocProcessSource) ? (OLogBlocProcessSource) log : null;
    }

    @Override
    public boolean isUtility()
    {
        // Returns true whatever the utility property holds.
        return true;
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocInput();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
        return true;
    }

    @Override
    public boolean changeToProcessAllowed()
    {
        // The bloc can be switched to a utility but never to a process.
        return false;
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        // The bloc itself is passed to the edit command, not its graph object.
        return new OCmdEditBlocUtilityInput(doc, this);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        writeFLRessource(out, PROP_PSP, "");
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        lfc.action(getFLProperty(PROP_PSP));
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect = super.isCorrect(mess, opts);
        // The Psp expression is checked after the superclass checks, and &= keeps an earlier
        // failure.
        isCorrect &= getFLProperty(PROP_PSP).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_UTILITY_INPUT_PSP"), true);
        return isCorrect;
    }
}
