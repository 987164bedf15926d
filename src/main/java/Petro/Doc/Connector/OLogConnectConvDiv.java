package Petro.Doc.Connector;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Cmd.OCmdEditConnectorConv;
import Petro.Cmd.OCmdEditConnectorDiv;
import Petro.Doc.OLogConnect;
import Petro.Export.Connector.OExpLogConnectConvDiv;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Swing.WithToolTip;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/**
 * Connector of the Petro networks: a convergence (n inputs, one output) merges the flows of its
 * inputs, k of them being needed ("KofN"); a divergence (one input, n outputs) shares the flow of
 * its input between its outputs, equally or by priority ("ConnectDivType", priorities given by the
 * order "CompOrder"). The capacity of the connector may be limited ("WithNkMax", "NkMax").
 */
public class OLogConnectConvDiv extends OLogConnect
{
    public static final String PROP_KOFN = "KofN";
    public static final String PROP_CONNECT_CONV_TYPE = "ConnectConvType";
    public static final String PROP_CONNECT_DIV_TYPE = "ConnectDivType";
    public static final String PROP_OPTIM_AUTO = "OptimAuto";
    public static final String PROP_COMP_ORDER = "CompOrder";
    public static final String PROP_WITH_NK_MAX = "WithNkMax";
    public static final String PROP_NK_MAX = "NkMax";

    public static final String ID_XML = "conex";

    /** Kinds of convergence. */
    public enum ConnectorConvType implements EnumWithDesc, WithToolTip
    {
        /** The flows of the inputs are merged. */
        CLASSIC("DLG_CONNECTOR_CONV_CLASSIC"),
        /** Subsea convergence: each input may be shut down alone. */
        SUBSEA_INDEPENDANT("DLG_CONNECTOR_CONV_SUBSEA_INDEPENDANT"),
        /** Subsea convergence: the inputs are shut down together. */
        SUBSEA_LINKED("DLG_CONNECTOR_CONV_SUBSEA_LINKED");

        private final String _desc;

        ConnectorConvType(String desc)
        {
            _desc = desc;
        }

        @Override
        public String getDesc()
        {
            return ResPetro.getString(_desc);
        }

        /** Short label shown in the tables. */
        public String getShortLabel()
        {
            return ResPetro.getString(_desc + "_SHORT");
        }

        @Override
        public String getToolTip()
        {
            return ResPetro.getString(_desc + "_TOOLTIP");
        }

        @Override
        public EnumWithDesc[] getValues()
        {
            return values();
        }

        @Override
        public String toString()
        {
            return getDesc();
        }
    }

    /** Kinds of divergence. */
    public enum ConnectorDivType implements EnumWithDesc, WithToolTip
    {
        /** The flow is shared in proportion to the demands of the outputs. */
        EQUI("DLG_CONNECTOR_DIV_EQUI"),
        /** The outputs are served in the order of the connector ("CompOrder"). */
        PRIO_ORDERED("DLG_CONNECTOR_DIV_PRIO_ORDERED"),
        /** The outputs are served by priority, in a random order among equal priorities. */
        PRIO_NOT_ORDERED("DLG_CONNECTOR_DIV_PRIO_NOT_ORDERED");

        private final String _desc;

        ConnectorDivType(String desc)
        {
            _desc = desc;
        }

        @Override
        public String getDesc()
        {
            return ResPetro.getString(_desc);
        }

        public String getShortLabel()
        {
            return ResPetro.getString(_desc + "_SHORT");
        }

        @Override
        public String getToolTip()
        {
            return ResPetro.getString(_desc + "_TOOLTIP");
        }

        @Override
        public EnumWithDesc[] getValues()
        {
            return values();
        }

        @Override
        public String toString()
        {
            return getDesc();
        }
    }

    public OLogConnectConvDiv()
    {
        super();
        // The k is stored under PROP_KOON of the parent class, not under PROP_KOFN. These defaults
        // must stay equal to the defaults given to the XML writers and readers below.
        setProperty(PROP_KOON, new FormatLogicals("1"));
        setProperty(PROP_CONNECT_CONV_TYPE, ConnectorConvType.CLASSIC);
        setProperty(PROP_CONNECT_DIV_TYPE, ConnectorDivType.EQUI);
        setProperty(PROP_OPTIM_AUTO, new CvtBool(false));
        setProperty(PROP_COMP_ORDER, new FormatLogicals(""));
        setProperty(PROP_WITH_NK_MAX, new CvtBool(false));
        setProperty(PROP_NK_MAX, new FormatLogicals(""));
    }

    @Override
    public Logical clone()
    {
        OLogConnectConvDiv clone = new OLogConnectConvDiv();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 77;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_CONNECTOR";
    }

    @Override
    public Class getToolClass()
    {
        return OToolConnectConvDiv.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    /** Number of inputs needed (k of the k out of n), 1 when it cannot be evaluated. */
    public int getKoon()
    {
        FormatLogicals fl = getFLProperty(PROP_KOON);
        // An empty k means 1.
        if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty())
            return 1;
        try
        {
            // Plain numbers skip evaluation and are rounded: "2.6" gives 3. Other text is
            // evaluated as an expression of the document. No document, NaN or an evaluation error
            // give 1.
            return (int) Math.round(Double.parseDouble(fl.getFormatedText().trim()));
        }
        catch (NumberFormatException e)
        {
            if (_doc == null)
                return 1;
            try
            {
                double value = _doc.getLogicalManager().getEvaluateHelper().evaluate(fl);
                return Double.isNaN(value) ? 1 : (int) Math.round(value);
            }
            catch (Util.Exception.GrifException ex)
            {
                return 1;
            }
        }
    }

    /** Name of the variable "k of the n inputs are available" (1.0 or 0.0). */
    public String getVarNameKoon()
    {
        return OExportUtils.getVarNameFromRdp(this, "Koon");
    }

    /**
     * True when the order of the components of the side (0 the inputs of a convergence, 1 the
     * outputs of a divergence) is given and holds exactly the components of that side.
     */
    public boolean withComponentsOrder(int convergence)
    {
        FormatLogicals fl = getFLProperty(PROP_COMP_ORDER);
        // A detached or empty order counts as no order.
        if (fl == null || fl.withDetach())
            return false;
        List<? extends Logical> ordered = fl.getAttachedLogicals();
        if (ordered == null || ordered.isEmpty())
            return false;
        // Any value other than CONVERGENT looks at the outputs.
        List<LogNode> nodes = (convergence == CONVERGENT) ? getPreviousNodes() : getNextNodes();
        // Equal sizes plus containing every node make the order a permutation of the nodes. An
        // order of [A, A] for the nodes [A, B] fails because B is missing.
        return ordered.size() == nodes.size() && new HashSet<Logical>(ordered).containsAll(nodes);
    }

    /**
     * Checks an order of the components of a connector: it must hold the components linked on
     * the side (dir 0 the inputs, dir 1 the outputs), each one once.
     */
    public static boolean isCorrectOrder(GRIFMessages mess, OptionsToolsInterface opts, OLogConnect log, int dir, FormatLogicals fl)
    {
        // An empty order is accepted; the connector then uses no order.
        if (fl == null || fl.getText() == null || fl.getText().trim().isEmpty())
            return true;
        // A detached order is reported with the same message as a wrong one.
        if (fl.withDetach())
        {
            GRIFMessageLog.addLogicalError(mess, log, ResPetro.getString("VERIFY_CONNECTOR_ORDER_CHANGED"));
            return false;
        }
        List<? extends Logical> ordered = fl.getAttachedLogicals();
        // dir 0 checks the inputs; any other value checks the outputs.
        List<LogNode> nodes = (dir == 0) ? log.getPreviousNodes() : log.getNextNodes();
        Set<Logical> seen = new HashSet<>();
        for (Logical ord : ordered)
        {
            // Each entry must be linked on that side and appear only once. An order with fewer
            // entries than links passes here, but withComponentsOrder then ignores it.
            if (!nodes.contains(ord) || !seen.add(ord))
            {
                GRIFMessageLog.addLogicalError(mess, log, ResPetro.getString("VERIFY_CONNECTOR_ORDER_CHANGED"));
                return false;
            }
        }
        return true;
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new OExpLogConnectConvDiv();
    }

    @Override
    public Command getCmdEditProvider(Document doc, Object source)
    {
        // a convergence edits its inputs, the other connectors (divergence, one to one) their outputs
        if (getConvergence() == CONVERGENT)
            return new OCmdEditConnectorConv(doc, this);
        return new OCmdEditConnectorDiv(doc, this);
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        // All three expressions are compiled, even NkMax when the limit is off.
        lfc.action(getFLProperty(PROP_KOON));
        lfc.action(getFLProperty(PROP_COMP_ORDER));
        lfc.action(getFLProperty(PROP_NK_MAX));
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result = super.isCorrect(mess, opts);
        int convergence = getConvergence();
        if (convergence == CONVERGENT)
        {
            // k must lie between 1 and the number of inputs, so 3 inputs accept 1 to 3. An
            // expression that cannot be evaluated reads as 1 and passes this check.
            int koon = getKoon();
            if (koon < 1 || koon > getCountPrev())
            {
                GRIFMessageLog.addLogicalError(mess, this, ResPetro.getString("VERIF_CONNECT_KOFN"));
                result = false;
            }
        }
        // The order is checked on the side the connector uses: inputs for a convergence, outputs
        // for anything else.
        result &= isCorrectOrder(mess, opts, this, convergence == CONVERGENT ? 0 : 1, getFLProperty(PROP_COMP_ORDER));
        // NkMax is only checked when the limit is on.
        if (getBoolProperty(PROP_WITH_NK_MAX))
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(PROP_NK_MAX), ResPetro.getString("DLG_EDIT_CONNECTOR_NK_MAX"));
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // Enums and booleans go in attributes and expressions go in the content. The defaults
        // passed here match those of the constructor.
        writeEnumPropertyXML(out, PROP_CONNECT_CONV_TYPE, ConnectorConvType.CLASSIC);
        writeEnumPropertyXML(out, PROP_CONNECT_DIV_TYPE, ConnectorDivType.EQUI);
        writePropertyXML(out, PROP_OPTIM_AUTO, CvtBool.False);
        writePropertyXML(out, PROP_WITH_NK_MAX, CvtBool.False);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        writeFLRessource(out, PROP_KOON, "1");
        writeFLRessource(out, PROP_COMP_ORDER, "");
        writeFLRessource(out, PROP_NK_MAX, "");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        // The base class reads first. A file without these attributes gets the same values as a
        // new connector.
        readEnumPropertyXML(attMap, helper, PROP_CONNECT_CONV_TYPE, ConnectorConvType.class, ConnectorConvType.CLASSIC);
        readEnumPropertyXML(attMap, helper, PROP_CONNECT_DIV_TYPE, ConnectorDivType.class, ConnectorDivType.EQUI);
        readBoolPropertyXML(attMap, helper, PROP_OPTIM_AUTO, false);
        readBoolPropertyXML(attMap, helper, PROP_WITH_NK_MAX, false);
    }
}
