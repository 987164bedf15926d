package Petro.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Associable;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;

import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtColor;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Flow of the network (data type 89): oil, gas, water... Every component carries all the flows
 * of the document, in their order in the document. A flow has a kind ("Type"), a unit of volume
 * ("VolUnit"), a unit of time ("TimeUnit") and a color ("Color").
 */
public class OLogFlow extends Logical implements Associable {

    public static final String PROP_TYPE = "Type";
    public static final String PROP_VOL_UNIT = "VolUnit";
    public static final String PROP_TIME_UNIT = "TimeUnit";
    public static final String PROP_COLOR = "Color";

    /** XML tag. */
    public static final String ID_XML = "flow";

    /** Base name of the flows. */
    public static final String BASE_NAME = "flow";

    /** Kinds of flow. */
    public enum FlowType implements EnumWithDesc {
        LIQUID("DLG_FLOW_TYPE_LIQUID"),
        GAS("DLG_FLOW_TYPE_GAS"),
        OTHER("DLG_FLOW_TYPE_OTHER");

        private final String _desc;

        FlowType(String desc) {
            _desc = desc;
        }

        @Override
        public String getDesc() {
            return ResPetro.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String toString() {
            return getDesc();
        }
    }

    public OLogFlow() {
        super();
        // A flow keeps the name it is given; it is not named automatically.
        setProperty(PROP_AUTONAME, new Util.Bean.CvtBool(false));
        // These defaults match the ones passed to readExternalXML, so a flow read without these
        // attributes equals a new flow.
        setProperty(PROP_TYPE, FlowType.LIQUID);
        setProperty(PROP_VOL_UNIT, "m3");
        setProperty(PROP_TIME_UNIT, TimeUnit.DAY);
        setProperty(PROP_COLOR, new CvtColor(Color.BLACK));
    }

    @Override
    public Logical clone() {
        OLogFlow clone = new OLogFlow();
        clone.copy(this);
        return clone;
    }

    @Override
    public int getDataType() {
        return 89;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public Object getKey() {
        return getProperty(PROP_NAME);
    }

    public FlowType getFlowType() {
        Object type = getProperty(PROP_TYPE);
        // Any value that is not a FlowType, null included, counts as OTHER, not as the LIQUID
        // default.
        return (type instanceof FlowType) ? (FlowType) type : FlowType.OTHER;
    }

    public Color getColor() {
        // The cast throws ClassCastException if the property holds something that is not a Color.
        return (Color) getProperty(PROP_COLOR);
    }

    /** Units of the flow, for instance "m3/d". */
    public String formatUnits() {
        StringBuilder sb = new StringBuilder();
        Object vol = getProperty(PROP_VOL_UNIT);
        // With no volume unit the result starts empty; with volume "m3" and no TimeUnit it is just
        // "m3".
        sb.append(vol == null ? "" : vol.toString());
        Object time = getProperty(PROP_TIME_UNIT);
        if (time instanceof TimeUnit) {
            sb.append("/");
            sb.append(((TimeUnit) time).getSymbol());
        }
        return sb.toString();
    }

    // Global action (merge, rename...)

    public static GlobalActionType getGlobalAction() {
        return _globalAction;
    }

    /**
     * One action shared by all flows; 89 is the data type given by getDataType.
     */
    protected static GlobalActionType _globalAction = new Cvt.Box.GlobalActionTypeForLogNodes(89);

    // XML

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<");
        out.write(ID_XML);
        writeAttributXML(out);
        // Self-closing: a flow has no child elements, and all its data are attributes.
        out.write("/>");
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        writeEnumPropertyXML(out, PROP_TYPE);
        writeStringPropertyXML(out, PROP_VOL_UNIT, false);
        writeEnumPropertyXML(out, PROP_TIME_UNIT);
        // Black is passed as the default, the same color a new flow gets.
        writeColorPropertyXML(out, PROP_COLOR, new CvtColor(Color.BLACK));
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readEnumPropertyXML(attMap, helper, PROP_TYPE, FlowType.class, FlowType.LIQUID);
        readStringPropertyXML(attMap, helper, PROP_VOL_UNIT, false, "m3");
        readEnumPropertyXML(attMap, helper, PROP_TIME_UNIT, TimeUnit.class, TimeUnit.DAY);
        readColorPropertyXML(attMap, helper, PROP_COLOR, new CvtColor(Color.BLACK));
    }

    // Associable: the outputs associate a retail price with each flow they observe
    // (OLogBlocProcessOutput.PROP_COMPUTED_FLOWS).

    /** A flow that an output does not observe has a price of 0. */
    @Override
    public CloneableLogProperty getDefaultAssocValue(LogPropParent parent, String propKey) {
        // A new expression on every call, so two outputs never share one value object.
        return new FormatLogicals("0");
    }

    /** The price is an expression: it must compile. */
    @Override
    public boolean isCorrectValue(GRIFMessages mess, OptionsToolsInterface opts, Logical parent, CloneableLogProperty value) {
        // Values of any other kind are accepted without checking.
        if (!(value instanceof FormatLogicals)) return true;
        return FormatLogicals.isCorrect(parent, mess, opts, (FormatLogicals) value, getExport(), false, true);
    }
}
