/*
 * Draws and edits one barrier node of a risk tree, whose look comes from the DLogBarrierNode that
 * the document mediator links to it. doDraw picks a fill colour from the barrier type and mode,
 * paints the shape and then adds decorations: CCF, references, a missing-law error, law icons, a
 * forced-failure mark, the text block and the incoming arrows. updateRessources decides which text
 * source the drawn text uses; when the fixed-size option is on, it wraps the info to a set width
 * and caches the result. Creating a node and editing its law both run as undoable commands
 * registered on the document.
 */
package Risk.Doc;

import Bool.BooleanReference;
import Bool.Doc.BoolGetInfoUtils;
import Bool.Doc.ComputeBehavior;
import Bool.ToolDecorationUtils;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNodeRect;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.OptionsTools;
import Cvt.Util.Draw.ShapePaintConfiguration;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Cmd.DCmdCreateBarrier;
import Risk.Cmd.DCmdEditBarrier;
import Risk.Res.DToolBarrierIcon;

import Util.Graphics.IRecupInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;

import javax.swing.Icon;

/**
 * Implements a barrier in a riskTree
 *
 */
public class DToolBarrier extends ToolNodeRect {

    /**
     * Key under which every size, colour and text option of this node is read, both here and
     * through getOption.
     */
    public static final String OPTION_KEY = "RiskBarrierNode";
    /** internal XML type */
    public static final String ID_XML = "barrier";
    /**
     * Mode given by the palette tool; it is passed on to clones and to the create command, while
     * drawing reads the mode from the logical node instead.
     */
    private BarrierMode _mode;
    /**
     * Wrapped info text computed in fixed-size mode and returned by the text source that
     * updateRessources installs.
     */
    private String _truncateTxt;
    /**
     * Shared icons built lazily in getDisplayedIcon and reused by every instance.
     */
    private static DToolBarrierIcon barrierToStudy;
    private static DToolBarrierIcon barrierExisting;
    private static DToolBarrierIcon conditionalEvent;
    private static DToolBarrierIcon enablingEvent;

    /**
     * Builds a barrier
     */
    public DToolBarrier(BarrierMode mode) {
        _mode = mode;
    }

    @Override
    public Object clone() {
        // The mode is passed to the constructor so the clone keeps the tool's barrier mode.
        DToolBarrier clone = new DToolBarrier(_mode);
        clone.copy(this);
        return clone;
    }

    @Override
    protected String getXMLType() {
        return ID_XML;
    }

    /**
     * Returns the options of "RiskBarrierNode"
     */
    @Override
    public String getOptionKey() {
        return OPTION_KEY;
    }

    @Override
    public double getRectWidth() {
        // The option is unboxed as a long, so it must be stored as a Long.
        return (long) getOption(getOptionKey(), "NodeWidth");
    }

    @Override
    public double getRectHeight() {
        // The logical node comes from the mediator; when none exists yet, the barrier height
        // option is used.
        DLogBarrierNode log = (DLogBarrierNode) getParentDoc().getMediator().getLogical(this);
        if (log == null || log.getBarrierMode().equals(BarrierMode.BARRIER)) {
            return (long) getOption(getOptionKey(), "NodeHeight");
        }
        // Conditional modifiers and enabling events are square, so their height equals their
        // width.
        return getRectWidth();
    }

    @Override
    public String getInfo(boolean forToolTip) {
        DLogBarrierNode log = (DLogBarrierNode) getLogical();
        if (log == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // For non-barrier modes, the law, CCF and result are left out of the first line.
        boolean conditionnalOrEnabling = !log.getBarrierMode().equals(BarrierMode.BARRIER);

        // first line
        GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
        params.displayIdInInfo = false;
        params.forToolTip = forToolTip;
        params.displayLawAndCCF = !conditionnalOrEnabling;
        params.displayResult = !conditionnalOrEnabling;
        sb.append(BoolGetInfoUtils.getInfo(params));

        // second: use opts to get
        OptionsTools opts = log.getDoc() != null ? log.getDoc().getDocOptions() : null;
        // remark
        if (log.getBarrierLaw() != null && opts != null) {
            // Remark and data source belong to the barrier law, so params.logical is switched to
            // the law before they are appended.
            sb.append("\n");
            params.logical = log.getBarrierLaw();
            GetInfoUtils.appendLogInfo("remark", "DisplayRmk", params, true, sb);
            GetInfoUtils.appendLogInfo("datasource", "DisplaySrc", params, true, sb);
            // and finaly remove last cr
            GetInfoUtils.removeLastCR(sb);
            return sb.toString();
        }

        return sb.toString();
    }

    @Override
    protected void drawInfo(Graphics2D g, Color forcedBackGround) {
        ShapePaintConfiguration rectPAintcfg = getShapePaintCfg(0);
        int drawTextWidth = (int) _drawTxt.getWidth();
        // Fills a background under the text, centred on the node: x = _x + (_rectWidth -
        // textWidth) / 2, so with a width of 60 and text 100 wide it starts 20 to the left. It
        // sits 2 pixels below the shape and is drawn before the text so the text lands on top.
        rectPAintcfg.drawAndFillRectangle(g, _x + (_rectWidth - drawTextWidth) / 2.0, getY() + getRectHeight() + 2, getWidth(), _drawTxt.getHeight(), true);
        super.drawInfo(g, forcedBackGround);
    }

    @Override
    protected Dimension2D getObervedIconDimension() {
        DLogBarrierNode log = (DLogBarrierNode) getLogical();
        if (log == null) {
            return new Dimension(0, 0);
        }
        // Reserves room for the law's observed icons; there is none when no logical node exists.
        return ToolDecorationUtils.computeObservedIconsDimension(log.getBarrierLaw());
    }

    private final boolean isInfoSizeFixed() {
        // Unboxed as a boolean, so the option must be stored as a Boolean.
        return (boolean) getParentDoc().getDocOptions().getProperty(OPTION_KEY, "Bar.Fix.Size");
    }

    private final long getInfoWidth() {
        return (long) getParentDoc().getDocOptions().getProperty(OPTION_KEY, "Bar.Content.Size");
    }

    @Override
    public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
        VerifyOptions(g);
        Mediator mediator = getParentDoc().getMediator();
        DLogBarrierNode log = (DLogBarrierNode) mediator.getLogical(this);
        if (log == null) {
            return;
        }
        ELogBarrierLaw.BarrierType type = log.getBarrierType();

        Color col;
        // Existing barriers take the Type1 colour, and every other type takes Type2.
        if (type == ELogBarrierLaw.BarrierType.EXISTING) {
            col = (Color) getParentDoc().getDocOptions().getProperty(OPTION_KEY, "Type1.Col");
        } else {
            col = (Color) getParentDoc().getDocOptions().getProperty(OPTION_KEY, "Type2.Col");
        }
        BarrierMode mode = log.getBarrierMode();
        double barrierHeight = _rectHeight;
        // Non-barrier modes draw square, and enabling events are yellow whatever their type.
        if (!mode.equals(BarrierMode.BARRIER)) {
            barrierHeight = _rectWidth;
            if (log.getBarrierMode().equals(BarrierMode.ENABLING_EVENT)) {
                col = Color.YELLOW;    //TODO to put in resource
            }
        }
        // The border turns grey only when the "@desable" property exists and is true.
        Color colorBorder = log.getProperty("@desable") != null && log.getBoolProperty("@desable") ? Color.GRAY : Color.BLACK;
        DToolBarrierIcon.paintIcon(null, g, getX(), getY(), _rectWidth, barrierHeight, col, colorBorder, (int) _rectWidth, mode);

        // Logical object icon
        ToolDecorationUtils.drawCCF(g, log.getLogDelegate(), 0, getX() + 1, false, getY() + 1, false);

        // Display references when necessary
        if (mode.equals(BarrierMode.BARRIER)) {
            // References are drawn only for real barriers, not for conditional or enabling events.
            ToolDecorationUtils.drawReference(g, getView(), log.getLogDelegate(), getAlignBounds(), 2, 3, 2);
        }

        // Drawing texts
        drawInfo(g);

        // Icons for detect if no law
        if (log.getBarrierLaw() == null) {
            // An error icon flags a node that has no law yet.
            ToolDecorationUtils.drawIcon(g, getView(), ToolDecorationUtils.ERROR_ICON, getAlignBounds(), 2, 3, 2);
        }

        // Law icons
        ELogBarrierLaw barrierLaw = log.getBarrierLaw();
        if (barrierLaw != null) {
            // Law icons are placed just under the shape, at y + barrierHeight.
            ToolDecorationUtils.drawIcons(g, getView(), barrierLaw, getX(), getY() + barrierHeight);
            // failure forced
            ComputeBehavior behavior = (ComputeBehavior) barrierLaw.getProperty("Behavior");
            // A Behavior of TRUE on the law adds the forced-failure icon.
            if (behavior == ComputeBehavior.TRUE) {
                ToolDecorationUtils.drawIcon(g, getView(), ToolDecorationUtils.FAILURE_FORCED, getAlignBounds(), 2, 3, 2);
            }
        }
        // Incoming arrows
        drawIncomingArrows(g, drawingInfo, DToolLink.OPTION_KEY_DLINK);
    }

    @Override
    public void updateRessources(Graphics2D g) {
        // Fixed-size mode: the text is wrapped to the configured width instead of taking its
        // natural size.
        if (isInfoSizeFixed()) {
            if (g == null) {
                // Callers may pass null, so the view's graphics are used for measuring.
                g = getViewGraphics();
            }
            // get size of main line with the line size given
            _truncateTxt = _drawTxt.computeTxtReturn(g, getInfo(null), (int) getInfoWidth(), Integer.MAX_VALUE);
            // When the current text is not empty but wrapping leaves only blanks, an ellipsis is
            // shown so the node never looks empty.
            if (_drawTxt.toString().length() > 0 && _truncateTxt.trim().length() == 0) {
                _truncateTxt = "...";
            }

            // The installed source returns the cached string, so later redraws reuse it until the
            // next updateRessources.
            _drawTxt.setInfo(new IRecupInfo() {
                @Override
                public String getInfo(Graphics2D g) {
                    return _truncateTxt;
                }
            });
            // Forces the text block to the configured width, whatever the measured width of the
            // wrapped text.
            _drawTxt.forceWidth(getInfoWidth());
        } else {
            // Otherwise the node itself supplies its full info text.
            _drawTxt.setInfo(this);
        }
        // Called last so the inherited update works with the text source chosen above.
        super.updateRessources(g);
    }

    @Override
    public void setProperties() {
        Document doc = getParentDoc();
        // The logical node is used without a null check, so it must exist when properties are
        // opened.
        DLogBarrierNode log = (DLogBarrierNode) doc.getMediator().getLogical(this);
        ELogBarrierLaw barrierLaw = log.getBarrierLaw();
        if (barrierLaw != null) {
            BooleanReference refBarrierLaw = barrierLaw.getBooleanReference();
            // A law that refers to another logical object is not edited here; its graph is
            // displayed instead, and the method returns without a command.
            if (refBarrierLaw != null) {
                // a referenced law is shown on the referenced graph
                ToolGraph refTg = doc.getMediator().getGraph((Logical) refBarrierLaw);
                if (refTg != null) {
                    doc.getAppl().displayGraphical(refTg);
                }
                return;
            }
            // A local law is edited through a command: firstdo applies it, then it joins the undo
            // list. Nothing happens when there is no law.
            DCmdEditBarrier cmd = new DCmdEditBarrier(getParentDoc(), barrierLaw);
            cmd.firstdo();
            getParentDoc().addCommandUndo(cmd);
        }
    }

    @Override
    public ToolGraph create(Document doc) {
        // The new node is a clone of this palette tool, created as an EXISTING barrier with the
        // tool's mode.
        DToolBarrier create = (DToolBarrier) clone();
        DCmdCreateBarrier cmd = new DCmdCreateBarrier(doc, create, ELogBarrierLaw.BarrierType.EXISTING, _mode);
        cmd.setupdateView(true);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
        return create;
    }

    @Override
    public Icon getDisplayedIcon() {
        // Only the to-study icon is built with the flag set to true; the three others differ by
        // mode.
        if (barrierToStudy == null) {
            barrierToStudy = new DToolBarrierIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), true,
                    BarrierMode.BARRIER);
        }

        if (barrierExisting == null) {
            barrierExisting = new DToolBarrierIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), false,
                    BarrierMode.BARRIER);
        }
        if (conditionalEvent == null) {
            conditionalEvent = new DToolBarrierIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), false,
                    BarrierMode.CONDITIONAL_MODIFIER);
        }

        if (enablingEvent == null) {
            enablingEvent = new DToolBarrierIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), false,
                    BarrierMode.ENABLING_EVENT);
        }
        // A node with no logical node shows the existing-barrier icon.
        Mediator mediator = getParentDoc().getMediator();
        DLogBarrierNode log = (DLogBarrierNode) mediator.getLogical(this);
        if (log == null) {
            return barrierExisting;
        }
        ELogBarrierLaw.BarrierType type = log.getBarrierType();
        // Checks run in order: TOSTUDY wins whatever the mode, then an existing real barrier, then
        // a conditional modifier; any other case, such as an existing enabling event, gets the
        // enabling icon.
        if (type == ELogBarrierLaw.BarrierType.TOSTUDY) {
            return barrierToStudy;
        } if (type == ELogBarrierLaw.BarrierType.EXISTING && log.getBarrierMode().equals(BarrierMode.BARRIER)) {
            return barrierExisting;
        } if (log.getBarrierMode().equals(BarrierMode.CONDITIONAL_MODIFIER)) {
            return conditionalEvent;
        }
        return enablingEvent;
    }

    @Override
    public Color getColorIncomingArrows(ToolLink link) {
        Document doc = getLogical() != null ? getLogical().getDoc() : null;
        LogLink logLink = doc != null ? (LogLink) doc.getMediator().getLogical(link) : null;
        // Arrows coming from a disabled source are drawn grey.
        if (logLink != null && logLink.getSrc() != null && logLink.getSrc().isBoolProperty("@desable")) {
            return Color.GRAY;
        }
        return super.getColorIncomingArrows(link);
    }
}
