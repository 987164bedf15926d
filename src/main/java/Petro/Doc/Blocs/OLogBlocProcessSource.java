package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditBlocProcessSource;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.OLogFlow;
import Petro.Export.Blocs.OExpLogBlocProcessSource;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Process source: a point of the process network where one flow ("Flow") is taken to supply the
 * utilities. The flows go through it unchanged; its variable "Psp" tells whether the flow is
 * present (produced upstream and demanded downstream).
 */
public class OLogBlocProcessSource extends OLogBlocWithFlow
{
    /** The flow supplied (FormatLogicals on one OLogFlow). */
    public static final String PROP_FLOW = "Flow";

    public static final String ID_XML = "blocps";

    public OLogBlocProcessSource()
    {
        // No flow is chosen by default; getSuppliedFlow then returns null.
        setProperty(PROP_FLOW, new FormatLogicals(""));
    }

    @Override
    public OLogBlocProcessSource clone()
    {
        OLogBlocProcessSource clone = new OLogBlocProcessSource();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 73;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_SOURCE_PROCESS";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocProcessSource.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Psrc";
    }

    /** The flow supplied, null if none is chosen. */
    public OLogFlow getSuppliedFlow()
    {
        FormatLogicals fl = getFLProperty(PROP_FLOW);
        // Only the first logical counts, and any further one is ignored. A logical that is not a
        // flow also gives null.
        Logical flow = fl == null ? null : fl.getFirstLogical();
        return (flow instanceof OLogFlow) ? (OLogFlow) flow : null;
    }

    /** Name of the boolean variable "the flow is present at the source". */
    public String getVarNamePsp()
    {
        // Name built from this bloc, so each process source has its own presence variable.
        return OExportUtils.getVarNameFromRdp(this, "Psp");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogBlocProcessSource();
    }

    @Override
    public boolean changeToUtilityAllowed()
    {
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
        return new OCmdEditBlocProcessSource(doc, this);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // The "" passed here is the same as the constructor's initial expression.
        writeFLRessource(out, PROP_FLOW, "");
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // The flow expression is compiled after the inherited expressions.
        lfc.action(getFLProperty(PROP_FLOW));
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean isCorrect = super.isCorrect(mess, opts);
        // The flow is checked on every source. The &= keeps the inherited result, so a failure
        // here turns it false but never turns it true.
        isCorrect &= getFLProperty(PROP_FLOW).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_SOURCE_FLOW"), false);
        return isCorrect;
    }
}
