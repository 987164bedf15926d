package Petro.Doc.Connector;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditConnectorSep;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogConnect;
import Petro.Doc.OLogFlow;
import Petro.Export.Connector.OExpLogConnectSep;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Separator: one input, several outputs, each output receiving for each flow a share of the
 * input ("CoeffRep": for each output component, for each flow, the coefficient of repartition).
 * A flow without coefficient is shared equally between the outputs.
 */
public class OLogConnectSep extends OLogConnect
{
    /** Coefficients of repartition: component -> (flow -> coefficient). */
    public static final String PROP_COEFF_REP = "CoeffRep";

    public static final String ID_XML = "conex-sep";

    public OLogConnectSep()
    {
        super();
        // An empty table shares every flow equally.
        setProperty(PROP_COEFF_REP, new AssocValues());
    }

    @Override
    public Logical clone()
    {
        OLogConnectSep clone = new OLogConnectSep();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 78;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_CONNECTOR_SEP";
    }

    @Override
    public Class getToolClass()
    {
        return OToolConnectSep.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Sep";
    }

    /**
     * The coefficients of the output for each flow of the document, in the order of the flows:
     * the ones given, else 1/(number of outputs).
     */
    public List<FormatLogicals> getCoeffs(OComponentWithFlow aval)
    {
        List<FormatLogicals> coeffs = new ArrayList<>();
        int n = getFlowSize();
        // The count is at least 1 to avoid dividing by zero. No output gives "1.0", and 4 outputs
        // give "0.25".
        int nbAvals = Math.max(1, getCountNext());
        String dft = String.valueOf(1.0 / nbAvals);
        AssocValues byComps = (AssocValues) getProperty(PROP_COEFF_REP);
        AssocValues byFlows = null;
        if (byComps != null && aval instanceof Logical)
        {
            // An entry matches by identity of its associated object or of the first logical of its
            // attribute; the first match wins.
            for (AssocValue val : byComps.getAttValues())
                if (val.getAssociable(false) == aval || firstLogical(val) == aval)
                {
                    Object v = val.getValue();
                    // A value that is not a flow table leaves every flow at the default.
                    if (v instanceof AssocValues)
                        byFlows = (AssocValues) v;
                    break;
                }
        }
        for (int i = 0; i < n; i++)
        {
            OLogFlow flow = getFlow(i);
            FormatLogicals coeff = null;
            if (byFlows != null && flow != null)
                for (AssocValue val : byFlows.getAttValues())
                    if (val.getAssociable(false) == flow || firstLogical(val) == flow)
                    {
                        Object v = val.getValue();
                        // A blank coefficient counts as absent.
                        if (v instanceof FormatLogicals && ((FormatLogicals) v).getText() != null && !((FormatLogicals) v).getText().trim().isEmpty())
                            coeff = (FormatLogicals) v;
                        break;
                    }
            // The list always holds one entry per flow, in flow order.
            coeffs.add(coeff != null ? coeff : new FormatLogicals(dft));
        }
        return coeffs;
    }

    private static Logical firstLogical(AssocValue val)
    {
        FormatLogicals fl = val.getAttributFL();
        // Null when the entry has no attribute expression.
        return fl == null ? null : fl.getFirstLogical();
    }

    // Internal variables of the exported separator

    /** Array of the coefficients of repartition toward the output. */
    public String getVarNameInternCoeffS(OComponentWithFlow aval)
    {
        // For a separator exported as X and an output as Y, this gives "X_S_Y".
        return getExport() + "_S_" + aval.getExport();
    }

    /** Array of the coefficients of the flow i toward each output. */
    public String getVarNameInternCoeffSC(int i)
    {
        // Flows are numbered from 1 here: flow 0 gives "X_SC_1".
        return getExport() + "_SC_" + (i + 1);
    }

    /** Coefficient of the demand that the input can satisfy. */
    public String getVarNameInternPotentielCoeff()
    {
        return getExport() + "_PotCoeff";
    }

    /** Production sent to the output (sum over the flows). */
    public String getVarNameInternSProdP(OComponentWithFlow aval)
    {
        return getExport() + "_SProdP_" + aval.getExport();
    }

    /** Ratio between the demand and the production of the output. */
    public String getVarNameInternCoeff(OComponentWithFlow aval)
    {
        return getExport() + "_Coeff_" + aval.getExport();
    }

    /** Sum of the profiles of the targets reached by the output. */
    public String getVarNameInternSumTargets(OComponentWithFlow aval)
    {
        return getExport() + "_SumTargets_" + aval.getExport();
    }

    /** CRC of the flows entering the separator. */
    public String getVarNameCrc()
    {
        return OExportUtils.getVarNameFromRdp(this, "CRC");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogConnectSep();
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        return new OCmdEditConnectorSep(doc, this);
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        // The base expressions are compiled first, then the coefficients.
        super.compilFormat(lfc);
        ((CompilFormater) getProperty(PROP_COEFF_REP)).compilFormat(lfc);
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result = super.isCorrect(mess, opts);
        result &= ((AssocValues) getProperty(PROP_COEFF_REP)).isCorrect(mess, opts, this);
        // More than one input is an error; zero inputs is not reported here.
        if (getCountPrev() > 1)
        {
            Cvt.Logging.GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_CONNECTOR_SEP_ONE_INPUT"));
            result = false;
        }
        return result;
    }

    // XML

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        // The coefficients are written under the key "CoeffRep".
        super.writeContentXML(out);
        ((AssocValues) getProperty(PROP_COEFF_REP)).writeExternalXML(out, PROP_COEFF_REP);
    }
}
