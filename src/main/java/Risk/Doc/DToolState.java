/*
 * Draws and edits a state node of a risk model as a rectangle holding the state's description,
 * with an optional CCE description block stacked above it and an information text below it. The
 * graphic owns two remark objects, index 0 for the state rectangle and index 1 for the CCE block,
 * and passes sizing, drawing and XML attributes to both in that order. The logical node is looked
 * up through the parent document's mediator each time it is needed, so outside a document most
 * methods return early or give empty results. updateRessources sizes the remarks and widens the
 * selection bounds that drawing and selection then use. Creation and property edits go through
 * commands that are recorded on the document's undo stack.
 */
package Risk.Doc;

import Bool.Doc.BoolGetInfoUtils;
import Bool.ToolDecorationUtils;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolNodeRect;
import Cvt.Graphic.WithRmk;
import Cvt.Import.XMLHelperReader;
import Cvt.Res.Icon.ToolIcon;

import Risk.Cmd.DCmdCreateState;
import Risk.Cmd.DCmdEditState;
import Risk.Res.DToolStateIcon;

import Util.Graphics.IRecupInfo;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;
import Util.IO.IndentWriter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Graphic of a state node of a risk model: a rectangle (the state remark, showing the description
 * of the state), the information text of the state below it (name, law, results...), and above it
 * the description of the common cause (CCE) when the node is a CCE.
 * <p>
 * Remark 0 is the rectangle of the state, remark 1 the CCE description.
 */
public class DToolState extends ToolNodeRect implements WithRmk {

    /** Options of the states */
    public static final String OPTION_KEY = "RiskState";

    /** Element name of a state graphic in the files */
    public static final String ID_XML = "state";

    /**
     * Shared by every state graphic and built lazily by getDisplayedIcon on its first call.
     */
    private static DToolStateIcon __icon;

    /** Rectangle of the state, with its description */
    private final StateRect _stateRect;

    /** Description of the CCE, above the state */
    private final DToolStateDescRect _cceRect;

    public DToolState() {
        super();
        // Both remarks are built with this graphic as owner, so they read its position and reach
        // the logical through it.
        _stateRect = new StateRect(this);
        _cceRect = new DToolStateDescRect(this);
    }

    @Override
    public void copy(ToolGraph src) {
        // The remarks are copied only when the source is also a state graphic; any other source
        // copies only the base part.
        super.copy(src);
        if (src instanceof DToolState) {
            DToolState state = (DToolState) src;
            _stateRect.copy(state._stateRect);
            _cceRect.copy(state._cceRect);
        }
    }

    @Override
    public Object clone() {
        // Cloning goes through copy, so the clone keeps its own remark objects and takes the
        // source's values into them.
        DToolState clone = new DToolState();
        clone.copy(this);
        return clone;
    }

    @Override
    protected String getXMLType() {
        return ID_XML;
    }

    @Override
    public String getOptionKey() {
        return OPTION_KEY;
    }

    /**
     * @return the state node of this graphic, null out of a document
     */
    public DLogStateNode getStateNode() {
        Document doc = getParentDoc();
        if (doc == null) {
            return null;
        }
        // The cast relies on the mediator mapping a state graphic to a DLogStateNode, as
        // DNetMediator.createLogical does for DToolState.
        return (DLogStateNode) doc.getMediator().getLogical(this);
    }

    // -------------------------------------------------------------------
    // Remarks
    // -------------------------------------------------------------------

    @Override
    public DescRectAbstract getRmk(int idx) {
        switch (idx) {
            case 0:
                return _stateRect;
            case 1:
                return _cceRect;
            default:
                return null;
        }
    }

    @Override
    public String getRmkProperty(int idx) {
        // Index 1 maps to the CCE description property; every other index, including those getRmk
        // answers null for, maps to "Desc".
        return idx == 1 ? DLogState.PROP_CCE_DESCRIPTION : "Desc";
    }

    // -------------------------------------------------------------------
    // Geometry
    // -------------------------------------------------------------------

    @Override
    protected double getRectWidth() {
        // The node's rectangle takes the state remark's size, so resizing the remark resizes the
        // node.
        return _stateRect.getWidth();
    }

    @Override
    protected double getRectHeight() {
        return _stateRect.getHeight();
    }

    @Override
    protected Dimension2D getObervedIconDimension() {
        DLogStateNode log = getStateNode();
        // Outside a document there is no node, so no observed icons are counted and a zero size is
        // returned.
        if (log == null) {
            return new Dimension(0, 0);
        }
        return ToolDecorationUtils.computeObservedIconsDimension(log);
    }

    @Override
    public void updateRessources(Graphics2D g) {
        // Without a parent document the remarks cannot find their state, so nothing is updated,
        // not even the selection bounds.
        if (getParentDoc() == null) {
            return;
        }
        super.updateRessources(g);
        // With no graphics given, the view's graphics are used; if that is null too, the text
        // sizes stay as they were but the CCE area below still enlarges the selection bounds.
        if (g == null) {
            g = getViewGraphics();
        }
        if (g != null) {
            _stateRect.computeDrawDimension(g);
            _stateRect.updateRessourceRmk(g, new Rectangle2D.Double(_x, _y, _rectWidth, _rectHeight));
            if (_cceRect.withDesc()) {
                _cceRect.computeDrawDimension(g);
                _cceRect.updateRessourceRmk(g);
            }
        }
        // the CCE description is above the state: it is part of the selectable area
        if (_cceRect.withDesc()) {
            // Example: with _y = 100, a separation of 5 and a CCE height of 20, the area starts at
            // y = 75 and is 25 high, reaching down to the top of the state.
            Rectangle2D cce = new Rectangle2D.Double(_cceRect.getDescBlocX(),
                    _y - _cceRect.getSeparationHeight() - _cceRect.getHeight(), _cceRect.getWidth(),
                    _cceRect.getHeight() + _cceRect.getSeparationHeight());
            // The union is written back into _boundsSelect, so a click on the CCE block selects
            // the node.
            Rectangle2D.union(_boundsSelect, cce, _boundsSelect);
        }
    }

    // -------------------------------------------------------------------
    // Informations
    // -------------------------------------------------------------------

    @Override
    public String getInfo(boolean forToolTip) {
        DLogStateNode log = getStateNode();
        // A detached graphic has no node, so its information and tooltip are empty.
        if (log == null) {
            return "";
        }
        DLogState state = log.getState();
        GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
        params.forToolTip = forToolTip;
        params.displayIdInInfo = false;
        // the description is in the rectangle
        params.displayDescInInfo = false;
        // the law is the one of an initiating cause or of a forced node
        params.displayLawAndCCF = state != null
                && (state.isCIOnly() || log.getProperty(DLogStateNode.PROP_BEHAVIOR) == StateBehavior.FORCED);
        StringBuilder sb = new StringBuilder(BoolGetInfoUtils.getInfo(params));
        // The extra lines need display options; when params.opts is null only the base information
        // is returned.
        if (state != null && params.opts != null) {
            // Starts the appended lines on a new line without doubling a newline already at the
            // end.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                sb.append("\n");
            }
            // Switching params to the state makes the following appendLogInfo calls read the
            // state's properties rather than the node's.
            params.logical = state;
            GetInfoUtils.appendInfo(state.getCharacter().getDesc(), "ShowNature", params, false, sb);
            if (state.getConsequence() != null) {
                GetInfoUtils.appendInfo(state.getConsequence().getExport(), "ShowCsqs", params, false, sb);
            }
            GetInfoUtils.appendLogInfo(DLogState.PROP_REMARK, "DisplayRmk", params, true, sb);
            GetInfoUtils.appendLogInfo(DLogState.PROP_DATASOURCE, "DisplaySrc", params, true, sb);
            // Drops the line break left after the last appended line.
            GetInfoUtils.removeLastCR(sb);
        }
        return sb.toString();
    }

    // -------------------------------------------------------------------
    // Drawing
    // -------------------------------------------------------------------

    @Override
    public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
        // Options are checked before the node lookup, so they are refreshed even when nothing is
        // drawn.
        VerifyOptions(g);
        DLogStateNode log = getStateNode();
        if (log == null) {
            return;
        }
        // the CCE description above, joined to the state
        _cceRect.draw(g, true);
        // the state
        getShapePaintCfg(0).drawAndFillRectangle(g, _x, _y, _rectWidth, _rectHeight, true);
        _stateRect.draw(g, false);
        // A node whose state is missing gets the error icon in place of the CCF mark.
        if (log.getState() == null) {
            ToolDecorationUtils.drawIcon(g, getView(), ToolDecorationUtils.ERROR_ICON, getAlignBounds(), 2, 3, 2);
        } else {
            ToolDecorationUtils.drawCCF(g, log.getState(), 0, getX() + 1, false, getY() + 1, false);
        }
        // observed, initiator and forced icons under the rectangle
        ToolDecorationUtils.drawIcons(g, this);
        drawInfo(g);
        // Incoming arrows are drawn last, with the options of the risk links.
        drawIncomingArrows(g, drawingInfo, DToolLink.OPTION_KEY_DLINK);
    }

    // -------------------------------------------------------------------
    // Edition and creation
    // -------------------------------------------------------------------

    @Override
    public boolean isPropertiesModificable() {
        // Always reported as editable, though setProperties does nothing while the node has no
        // state.
        return true;
    }

    @Override
    public void setProperties() {
        DLogStateNode log = getStateNode();
        // Nothing to edit when the graphic is detached or its node has no state yet.
        if (log == null || log.getState() == null) {
            return;
        }
        DCmdEditState cmd = new DCmdEditState(getParentDoc(), log);
        // The edit runs once here; only an edit with an effect adds an undo step.
        cmd.firstdo();
        if (!cmd.noEffect()) {
            getParentDoc().addCommandUndo(cmd);
        }
    }

    /**
     * Creating a state graphic creates its node and a new state.
     */
    @Override
    public ToolGraph create(Document doc) {
        // This tool acts as a template: the clone is the placed graphic, and the command creates
        // its node and a new state.
        DToolState create = (DToolState) clone();
        DCmdCreateState cmd = new DCmdCreateState(doc, create);
        cmd.firstdo();
        // Unlike setProperties, the creation command is always recorded for undo.
        doc.addCommandUndo(cmd);
        return create;
    }

    @Override
    public Icon getDisplayedIcon() {
        if (__icon == null) {
            // Built at the application's icon size and configured for display as a tree node.
            __icon = new DToolStateIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize());
            __icon.configure(ToolIcon.IconConfiguration.TREENODE);
        }
        return __icon;
    }

    // -------------------------------------------------------------------
    // XML
    // -------------------------------------------------------------------

    @Override
    protected void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Remark attributes follow the base attributes, and readExternalXML reads them from the
        // same attribute map in the same order.
        _stateRect.writeAttributXML(out);
        _cceRect.writeAttributXML(out);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        _stateRect.readExternalXML(attMap, helper);
        _cceRect.readExternalXML(attMap, helper);
    }

    // -------------------------------------------------------------------
    // The rectangle of the state
    // -------------------------------------------------------------------

    /**
     * Rectangle of a state: its size comes from the "RmkWidth" and "RmkHeight" options (or the
     * user), its text is the description of the state.
     */
    private static class StateRect extends DescRectAbstract {

        /**
         * The text callback returns _truncateTxt from the base remark, so drawing shows the text
         * last fitted by updateTxt.
         */
        private final UtilDrawText _txt;

        StateRect(ToolNode tool) {
            super(tool);
            _txt = new UtilDrawText(new IRecupInfo() {
                @Override
                public String getInfo(Graphics2D g) {
                    return _truncateTxt;
                }
            });
            // No extra spacing between lines and a border of 2 around the text.
            _txt.setInterLine(0);
            _txt.setBorder(2);
        }

        @Override
        public UtilDrawText getRmk() {
            return _txt;
        }

        /**
         * The state rectangle always exists, so updateRessources always sizes and fills it.
         */
        @Override
        public boolean withDesc() {
            // the rectangle is the body of the state: always there
            return true;
        }

        @Override
        public String optionWidthID() {
            return "RmkWidth";
        }

        @Override
        public String optionHeightID() {
            return "RmkHeight";
        }

        @Override
        public String exportPrefix() {
            // Prefix of this remark's values when the graphic is exported.
            return "rmk";
        }

        private DLogState getState() {
            Document doc = getTool().getParentDoc();
            if (doc == null) {
                return null;
            }
            // Unlike getStateNode, any logical that is not a state node gives null here instead of
            // a failed cast.
            Object log = doc.getMediator().getLogical(_tool);
            return log instanceof DLogStateNode ? ((DLogStateNode) log).getState() : null;
        }

        @Override
        public void draw(Graphics2D g, boolean drawRactangle) {
            // doDraw passes false because it has already painted the node rectangle; true paints
            // one at the tool's corner with the remark's own size.
            if (drawRactangle) {
                getTool().getShapePaintCfg(0).drawAndFillRectangle(g, _tool.getX(), _tool.getY(), getWidth(),
                        getHeight(), true);
            }
            getTool().getFontCfg(ToolGraph.RMK_CONFIG_ID).configureGraphics(g);
            _txt.draw(g);
        }

        @Override
        public void computeDrawDimension(Graphics2D g) {
            // One remark font sets up both the graphics and the text drawer before measuring, so
            // the measured size matches what draw paints.
            TextPaintConfiguration font = getTool().getFontCfg(ToolGraph.RMK_CONFIG_ID);
            font.configureGraphics(g);
            font.configureDrawText(_txt);
            _txt.computeDimension(g);
        }

        void updateRessourceRmk(Graphics2D g, Rectangle2D rect) {
            DLogState state = getState();
            String txt = "";
            // A missing state or missing "Desc" property leaves the text empty.
            if (state != null && state.getProperty("Desc") != null) {
                txt = state.getProperty("Desc").toString();
            }
            // Fits the description into the given rectangle using the remark font.
            updateTxt(g, rect, _txt, txt, ToolGraph.RMK_CONFIG_ID);
        }
    }
}
