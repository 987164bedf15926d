package Petro.Doc.Connector;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditConnectorTorch;
import Petro.Doc.OLogConnect;
import Petro.Export.Connector.OExpLogConnectTorch;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;

/**
 * Flare connector: one input, two outputs. The output that is not named by "TorchOutput" (S2)
 * receives the flow as long as it accepts it; the rest goes to the output named by "TorchOutput"
 * (S1), normally a flare.
 */
public class OLogConnectTorch extends OLogConnect
{
    /** The first output (S1): FormatLogicals on one of the next components. */
    public static final String PROP_TORCH_OUTPUT = "TorchOutput";

    public static final String ID_XML = "conex-torch";

    public OLogConnectTorch()
    {
        super();
        // With no S1 chosen yet, isCorrect reports the connector until one is set.
        setProperty(PROP_TORCH_OUTPUT, new FormatLogicals(""));
    }

    @Override
    public Logical clone()
    {
        OLogConnectTorch clone = new OLogConnectTorch();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 79;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_CONNECTOR_TORCH";
    }

    @Override
    public Class getToolClass()
    {
        return OToolConnectTorch.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "CFlare";
    }

    /** Array of the coefficients of repartition toward the output j (0: S1, 1: S2). */
    public String getVarNameInternCoeffS(int j)
    {
        // j=0 gives "X_S1" for the named output S1, and j=1 gives "X_S2".
        return getExport() + "_S" + (j + 1);
    }

    /** CRC of the flows entering the connector. */
    public String getVarNameInternCrc()
    {
        return OExportUtils.getVarNameFromRdp(this, "CRC");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogConnectTorch();
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        return new OCmdEditConnectorTorch(doc, this);
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        lfc.action(getFLProperty(PROP_TORCH_OUTPUT));
    }

    /** One input, two outputs, the first output being one of them. */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result = super.isCorrect(mess, opts);
        List<LogNode> nexts = getNextNodes();
        // The connector needs exactly one input and two outputs.
        if (getCountPrev() != 1 || nexts.size() != 2)
        {
            GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_CONNECTOR_TORCH_LINKS"));
            result = false;
        }
        FormatLogicals output = getFLProperty(PROP_TORCH_OUTPUT);
        // Only the first logical of the expression counts, and it must be one of the outputs. Both
        // errors can be reported together.
        Logical first = output == null ? null : output.getFirstLogical();
        if (first == null || !nexts.contains(first))
        {
            GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIFY_CONNECTOR_TORCH_OUTPUT"));
            result = false;
        }
        return result;
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // The empty default matches the constructor's.
        writeFLRessource(out, PROP_TORCH_OUTPUT, "");
    }
}
