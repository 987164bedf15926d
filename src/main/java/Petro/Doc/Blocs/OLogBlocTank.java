package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.OLogFlow;
import Petro.Export.Blocs.OExpLogBlocWithStatistic;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Tank (buffer storage) of one flow ("Flow"). It fills when the inflow exceeds the outflow and
 * empties otherwise, within its limits ("StockMax", initial stock "StockInit", nominal stock
 * "StockNominal"). Its output capacity is "Nk" (or relative to the incoming capacity with
 * "WithNkRel"); the levels "Nh" (high) and "Nb" (low) change the flows by the coefficients
 * "CoeffNh" and "CoeffNb". Its Petri12 model is the prototype "Path"/"Tank".
 */
public class OLogBlocTank extends OLogBlocWithAttributsAndUtilities implements OComponentWithRdp
{
    public static final String PROP_FLOW = "Flow";
    public static final String PROP_NK = "Nk";
    public static final String PROP_NK_REL = "NkRel";
    public static final String PROP_WITH_NK_REL = "WithNkRel";
    public static final String PROP_STOCK_MAX = "StockMax";
    public static final String PROP_STOCK_INIT = "StockInit";
    public static final String PROP_STOCK_NOMINAL = "StockNominal";
    public static final String PROP_NH = "Nh";
    public static final String PROP_NB = "Nb";
    public static final String PROP_COEFF_NH = "CoeffNh";
    public static final String PROP_COEFF_NB = "CoeffNb";
    public static final String PROP_UPDATE_STEP = "UpdateStep";
    public static final String PROP_OVER_CAPACITY = "OverCapacity";
    public static final String PROP_PACKING = "Packing";

    /** Expressions given to the model of the tank (same names in the model). */
    private static final String[] MODEL_PROPERTIES = { PROP_NK, PROP_NK_REL, PROP_STOCK_MAX, PROP_STOCK_INIT,
        PROP_STOCK_NOMINAL, PROP_NH, PROP_NB, PROP_COEFF_NH, PROP_COEFF_NB, PROP_UPDATE_STEP, PROP_OVER_CAPACITY };

    public static final String ID_XML = "bloc-tank";

    /** How the tank delivers its stock. */
    public enum Packing implements EnumWithDesc
    {
        /** The stock is delivered with the inflow. */
        MIXED("DLG_BLOC_TANK_PACKING_MIXED"),
        /** The stock is delivered only when the inflow is not enough. */
        BUFFER("DLG_BLOC_TANK_PACKING_BUFFER");

        private final String _desc;

        Packing(String desc)
        {
            _desc = desc;
        }

        /** Code of the packing in the model of the tank. */
        public int getValue()
        {
            // The code is the position of the constant: MIXED gives 0 and BUFFER gives 1.
            // Reordering or inserting constants changes the codes the model receives.
            return ordinal();
        }

        @Override
        public String getDesc()
        {
            return ResPetro.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues()
        {
            return values();
        }

        @Override
        public String toString()
        {
            // This returns the localized text, so the string depends on the language. Do not use
            // it as a stored key.
            return getDesc();
        }
    }

    public OLogBlocTank()
    {
        // Until a flow is chosen, getStoredFlow returns null.
        setProperty(PROP_FLOW, new FormatLogicals(""));
        setProperty(PROP_NK, new FormatLogicals("100"));
        setProperty(PROP_NK_REL, new FormatLogicals("1.0"));
        setProperty(PROP_WITH_NK_REL, new CvtBool(false));
        setProperty(PROP_STOCK_MAX, new FormatLogicals("1000"));
        setProperty(PROP_STOCK_INIT, new FormatLogicals("500"));
        setProperty(PROP_STOCK_NOMINAL, new FormatLogicals("500"));
        setProperty(PROP_NH, new FormatLogicals("900"));
        setProperty(PROP_NB, new FormatLogicals("100"));
        setProperty(PROP_COEFF_NH, new FormatLogicals("1.0"));
        setProperty(PROP_COEFF_NB, new FormatLogicals("1.0"));
        setProperty(PROP_UPDATE_STEP, new FormatLogicals("1.0"));
        setProperty(PROP_OVER_CAPACITY, new FormatLogicals("0"));
        // MIXED is also the default in writeAttributXML and readExternalXML, so keep the three in
        // step.
        setProperty(PROP_PACKING, Packing.MIXED);
    }

    @Override
    public Logical clone()
    {
        OLogBlocTank clone = new OLogBlocTank();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType()
    {
        return 81;
    }

    @Override
    public String getComponentTypeKeyName()
    {
        return "TOOL_BLOC_TANK";
    }

    @Override
    public Class getToolClass()
    {
        return OToolBlocTank.class;
    }

    @Override
    public String getXMLKey()
    {
        return ID_XML;
    }

    @Override
    public String getBaseName()
    {
        return "Tank";
    }

    /** The flow stored, null if none is chosen. */
    public OLogFlow getStoredFlow()
    {
        Logical flow = getFLProperty(PROP_FLOW).getFirstLogical();
        // Only the first attached logical counts. Anything other than an OLogFlow, or nothing at
        // all, gives null.
        return (flow instanceof OLogFlow) ? (OLogFlow) flow : null;
    }

    /** Name of the variable of the stock level. */
    public String getVarNameStock()
    {
        return OExportUtils.getVarNameFromRdp(this, "Stock");
    }

    /** Name of the variable "the tank is over its full limit" (read by the computation, CATargetContributorTankOverlimitFull). */
    public String getVarNameFull()
    {
        return OExportUtils.getVarNameFromRdp(this, "OverlimitFull");
    }

    /** Name of the variable "the tank is under its empty limit" (read by the computation, CATargetContributorTankOverlimitEmpty). */
    public String getVarNameEmpty()
    {
        return OExportUtils.getVarNameFromRdp(this, "OverlimitEmpty");
    }

    @Override
    public String getPetriFilePath()
    {
        if (_doc != null)
            return (String) _doc.getDocOptions().getProperty("Path", "Tank");
        return (String) Appl.getAppl().getDocOptions().getProperty("Path", "Tank");
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        // Each MODEL_PROPERTIES name goes to the model under the same name. Flow, WithNkRel and
        // Packing are not among them. PROP_USER_COND_START is not declared in this class.
        return new OExpLogBlocWithStatistic.PropertiesExporter(MODEL_PROPERTIES, new String[] { PROP_USER_COND_START },
                new String[] { "Condition_to_start" });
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
        // The cast assumes the mediator's graph for this bloc is an OToolBlocTank, as getToolClass
        // names. Any other graph throws ClassCastException.
        return new Petro.Cmd.OCmdEditBlocTank(doc, (OToolBlocTank) doc.getMediator().getGraph(this));
    }

    // Logical

    @Override
    public void compilFormat(FormatLogsCompiler lfc)
    {
        super.compilFormat(lfc);
        lfc.action(getFLProperty(PROP_FLOW));
        // A name added to MODEL_PROPERTIES is compiled here, checked, written to XML and given to
        // the model all at once.
        for (String prop : MODEL_PROPERTIES)
            lfc.action(getFLProperty(prop));
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts)
    {
        boolean result = super.isCorrect(mess, opts);
        result &= getFLProperty(PROP_FLOW).isCorrect(this, mess, opts, ResPetro.getString("DLG_EDIT_BLOC_TANK_FLOW"), false);
        for (String prop : MODEL_PROPERTIES) {
            // Nk and NkRel exclude each other: only the one chosen by WithNkRel is checked. Both
            // are still compiled, written and passed to the model.
            if (PROP_NK_REL.equals(prop) && !getBoolProperty(PROP_WITH_NK_REL))
                continue;
            if (PROP_NK.equals(prop) && getBoolProperty(PROP_WITH_NK_REL))
                continue;
            // The label key is built from the name. For example, "StockMax" needs the resource
            // "DLG_EDIT_BLOC_TANK_STOCKMAX", so every model property needs such a key.
            result &= OComponentUtils.isCorrectExpression(this, mess, opts, getFLProperty(prop), ResPetro.getString("DLG_EDIT_BLOC_TANK_" + prop.toUpperCase()));
        }
        return result;
    }

    // XML

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        writePropertyXML(out, PROP_WITH_NK_REL, CvtBool.False);
        writeEnumPropertyXML(out, PROP_PACKING, Packing.MIXED);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException
    {
        super.writeContentXML(out);
        // Flow is written with an empty default, while the model properties are written without
        // one.
        writeFLRessource(out, PROP_FLOW, "");
        for (String prop : MODEL_PROPERTIES)
            writeFLRessource(out, prop);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_WITH_NK_REL, false);
        // A missing attribute reads as MIXED, which is the constructor's value.
        readEnumPropertyXML(attMap, helper, PROP_PACKING, Packing.class, Packing.MIXED);
    }
}
