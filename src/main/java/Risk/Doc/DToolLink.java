/*
 * Draws and edits the links of a risk tree as polylines. Their label stacks a probability or a
 * value taken from a barrier law, optional Omega 2.5 script results, and the description.
 * updateRessources picks a line style from the source node and the link's Success and Negate
 * flags, and caches it for getConfiguration. When a link is created from a barrier that is not in
 * BARRIER mode, the link can be marked Success. Validation rejects a link whose reverse already
 * exists, and a source whose earlier state nodes are flagged as looped. Editing runs as an
 * undoable command.
 */
package Risk.Doc;

import Bool.OptionItemResultDisplayForNodes;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLinkPoly;
import Cvt.Graphic.ToolNode;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResultList;
import Cvt.Util.Draw.LinePaintConfiguration;

import ETree.Doc.BarrierMode;

import Risk.Cmd.DCmdEditLink;
import Risk.UseModeRiskOmega25;

import Util.Bean.CvtBool;
import Util.DigitsFormater;
import Util.Logging.GRIFMessages;
import Util.UniqFlag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Link between nodes
 */
public class DToolLink extends ToolLinkPoly {

    public static final String OPTION_KEY_DLINK = "dlink";
    /**
     * Style cached by updateRessources; it stays null until that runs.
     */
    private LinePaintConfiguration _conf;

    @Override
    public String getOptionKey() {
        return OPTION_KEY_DLINK;
    }

    @Override
    protected boolean withText() {
        return true;
    }

    public String getInfo(boolean forToolTip) {
        DLogLink log = (DLogLink) getParentDoc().getMediator().getLogical(this);
        if (log == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // An explicit probability is shown first and, through the !log.hasProba() test below,
        // hides the value taken from the barrier.
        if (log.hasProba()) {
            FormatLogicals fl = log.getFLProperty("Proba");
            sb.append(fl.getFormatedText());
            sb.append("\n");
        }
        if (log.getSrc() instanceof DLogBarrierNode) {
            DLogBarrierNode logBarr = (DLogBarrierNode) log.getSrc();
            if (logBarr != null && !log.hasProba() && !logBarr.getBarrierMode().equals(BarrierMode.BARRIER)) {
                // Only a law whose ID is 23 contributes; its parameter with ID 65 is read as text.
                Law law = (Law) logBarr.getBarrierLaw().getProperty("Law");
                if (law.getID() == 23) {
                    String q = law.getParamWithID(65).toString();
                    // On a Success link the complement is shown: a value of 0.2 becomes 1 - 0.2 =
                    // 0.8, formatted with the document's digits format. Text that does not parse
                    // as a number is shown as "1 - " followed by the text.
                    if (log.getBoolProperty("Success")) {
                        DigitsFormater dpf = (DigitsFormater) getParentDoc().
                                getDocOptions().getProperty("Digits", "Format");
                        try {
                            double qval = Double.valueOf(q);
                            q = dpf.format(1.0 - qval);
                        } catch (Exception e) {
                            q = "1 - " + q;
                        }
                    }
                    sb.append(q);
                    sb.append("\n");
                }
            }
        }

        // Omega 2.5 values
        displayOmega25Value(sb, log, forToolTip);

        //desc
        sb.append(log.getProperty("Desc").toString());

        return sb.toString();
    }

    @Override
    public String getInfo(Graphics2D g) {
        // The drawn label uses the non-tooltip form of the info.
        return getInfo(false);
    }

    @Override
    public String getToolTip(MouseEvent e) {
        return getInfo(true);
    }

    @Override
    public Object clone() {
        DToolLink linkNet = new DToolLink();
        linkNet.copy(this);
        return linkNet;
    }

    @Override
    public boolean isPropertiesModificable() {
        return true;
    }

    @Override
    public void setProperties() {
        DCmdEditLink cmd = new DCmdEditLink(getParentDoc(), this);
        cmd.firstdo();
        getParentDoc().addCommandUndo(cmd);
    }

    @Override
    public ToolGraph create(Document doc) {
        // The inherited create builds the link and its logical object, which is then fetched from
        // the mediator.
        ToolGraph create = super.create(doc);
        DLogLink lk = (DLogLink) doc.getMediator().getLogical(create);
        if (lk.getSrc() instanceof DLogBarrierNode) {
            DLogBarrierNode barrier = (DLogBarrierNode) lk.getSrc();
            if (!barrier.getBarrierMode().equals(BarrierMode.BARRIER)) {
                // Applies only when the barrier has more than one successor.
                if (barrier.getCountNext() > 1) {
                    ArrayList<LogLink> links = barrier.getOutLinks();
                    boolean withSuccess = false;
                    for (LogLink link : links) {
                        // The new link is skipped by identity, so only its siblings are checked
                        // for a Success flag.
                        if (link == lk) continue;
                        withSuccess |= link.getBoolProperty("Success") ;
                    }
                    if (!withSuccess) {                    
                        // When no sibling is Success, the new link becomes Success. For example, a
                        // conditional modifier with two outputs, neither marked, gets the new one
                        // marked. The command is run with firstdo.
                        CmdLogChgDataProperty cmdType = new CmdLogChgDataProperty(doc, lk, "Success", new CvtBool(true));
                        cmdType.firstdo();
                    }
                }

            }
        }
        return create;
    }

    @Override
    public boolean isGoodSrcAndDst(Document doc, GRIFMessages msgs) {
        boolean ok = super.isGoodSrcAndDst(doc, msgs);
        if (!ok) {
            return false;
        }
        // Runs only after the inherited source and destination checks pass.
        if (isLoop(doc)) {
            msgs.addError(ResCvt.getString("DLG_MSG_SOURCE_DEST_ALREADY_CONNECTED"));
            return false;
        }
        return true;
    }

    /**
     * Reports true when the destination already has an outgoing link to the source, so adding this
     * link would form a two-node cycle; longer cycles are not searched here.
     */
    private boolean isLoop(Document doc) {
        boolean isLoop = false;

        LogNode logSource = (LogNode) doc.getMediator().getLogical(_src);
        LogNode logDest = (LogNode) doc.getMediator().getLogical(_dest);
        for (LogLink outLink : logDest.getOutLinks()) {
            if (outLink.getDest().equals(logSource)) {
                isLoop = true;
                break;
            }
        }

        return isLoop;
    }

    @Override
    protected boolean isLooped(GRIFMessages msgs, ToolNode src, ToolNode dest) {
        if (super.isLooped(msgs, src, dest)) {
            return true;
        }

        Document doc = src.getParentDoc();
        LogNode srcNode = (LogNode) doc.getMediator().getLogical(src);
        Set<LogNode> statesNodes = new HashSet<>();
        // Gathers every predecessor of the source that is a state node; stop always returns false,
        // so the walk is never cut short.
        srcNode.getAllPrevious(statesNodes,
                new LogNode.AcceptNode() {
                    @Override
                    public boolean accept(LogNode comp) {
                        return (comp instanceof DLogStateNode);
                    }

                    @Override
                    public boolean stop(LogNode comp, boolean accepted) {
                        return false;
                    }
                },
                UniqFlag.get());
        for (LogNode sn : statesNodes) {
            if (sn instanceof DLogStateNode) {
                // The first state found with its loop flag set logs an error on that node and
                // reports a loop.
                if (isLoppedFlagged(((DLogStateNode) sn).getState())) {
                    GRIFMessageLog.addLogicalError(msgs, sn, ResCvt.getString("VERIFY_LOOP"));
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public LinePaintConfiguration getConfiguration() {
        return _conf;
    }

    private LinePaintConfiguration getConfFromLog() {
        DLogLink log = (DLogLink) getLogical();
        if (log != null) {
            // Style order: a state source gets State, or State.Neg when Negate is set; other
            // sources get Bar.Success or Bar.Failure; with no logical object the State style is
            // used.
            if (log.getSrc() instanceof DLogStateNode) {
                if (log.isBoolProperty("Negate")) {
                    return (LinePaintConfiguration) getOption(OPTION_KEY_DLINK, "State.Neg");
                }
                return (LinePaintConfiguration) getOption(OPTION_KEY_DLINK, "State");
            }
            if (log.isBoolProperty("Success")) {
                return (LinePaintConfiguration) getOption(OPTION_KEY_DLINK, "Bar.Success");
            }
            return (LinePaintConfiguration) getOption(OPTION_KEY_DLINK, "Bar.Failure");
        }
        return (LinePaintConfiguration) getOption(OPTION_KEY_DLINK, "State");
    }

    @Override
    public void updateRessources(Graphics2D g) {
        // The style is refreshed before the inherited update, so it reflects the current flags.
        _conf = getConfFromLog();
        super.updateRessources(g);
    }

    @Override
    protected void drawLine(Graphics2D g, DrawingInfos drawingInfo, LinePaintConfiguration config) {
        //change color if from desabled
        DLogLink log = (DLogLink) getLogical();
        // A link from a disabled source sets the graphics colour to grey before the inherited
        // drawing.
        if (log != null && log.getSrc().isBoolProperty("@desable")) {
            g.setColor(Color.GRAY);
        }        
        super.drawLine(g, drawingInfo, config);
    }

    private void displayOmega25Value(StringBuilder sb, DLogLink log, boolean forToolTip) {
        OptionsTools optsDoc = getParentDoc().getDocOptions();
        // Adds values only when Omega 2.5 mode is current for the document and the Link.Omega25
        // option is on.
        if (log == null || optsDoc == null || !UseModeRiskOmega25.isCurrent(getParentDoc())
                || !optsDoc.isProperty(OPTION_KEY_DLINK, "Link.Omega25")) {
            return;
        }

        GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
        params.displayDescInInfo = false;
        params.forToolTip = forToolTip;
        params.displayLawAndCCF = false;
        // Script results from the AddInfoString option are evaluated for the link's variable name
        // and appended to the label.
        ScriptItemResultList scriptsList = (ScriptItemResultList) params.opts.getProperty(params.optionKey, "AddInfoString");        
        OptionItemResultDisplayForNodes.evaluateResult(getParentDoc(), scriptsList, log.getVariableName(), sb, false);

    }
}
