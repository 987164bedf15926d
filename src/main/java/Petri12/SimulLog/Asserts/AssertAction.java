/*
 * An assertion step of a simulation test case. It holds a logical expression, a negate flag, a
 * free-text description and a status, and saves and reads them as XML. It compiles the expression
 * through the document's logical manager. When played, it evaluates the expression, compares the
 * result with the negate flag, and on mismatch or evaluation error reports through the error
 * handler and sets the status to FAILED. createOrEditAction edits the expression and description
 * in a modal panel.
 */
package Petri12.SimulLog.Asserts;

import Computation.ComputeDriver;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Moca.Moca12ManagerEx;

import Petri12.QEvaluateHelper;
import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionWithParam;
import Petri12.SimulLog.SimulAssert;
import Petri12.SimulLog.UI.Actions.PanelEditAssertAction;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXParseException;

public class AssertAction extends SimulActionWithParam implements SimulAssert {
    public static final String PROP_EXPR = "expr";
    public static final String PROP_NEGATE = "negate";
    public static final String ID_XML = "assert";

    public AssertAction() {
        this(false);
    }

    public AssertAction(boolean negate) {
        // The expression starts as an empty formula, so a fresh assertion holds no condition until
        // it is edited.
        setProperty(PROP_EXPR, new FormatLogicals(""));
        setProperty(PROP_NEGATE, new CvtBool(negate));
        setProperty("desc", "");
        // The status stays UNKNOWN until play sets it, and is saved so the last outcome survives a
        // reload.
        setProperty("status", ComputeDriver.ActionStatus.UNKNOWN);
    }

    @Override
    public AssertAction clone() {
        AssertAction clone = new AssertAction();
        clone.copy(this);
        return clone;
    }

    @Override
    public SimulAction.Type getType() {
        return SimulAction.Type.ASSERTION;
    }

    @Override
    public ComputeDriver.ActionStatus getStatus() {
        return (ComputeDriver.ActionStatus) getProperty("status");
    }

    @Override
    public String getXMLType() {
        return ID_XML;
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // The default passed here, false, matches the default used when reading the attribute back
        // in readAttributsXML.
        writePropertyXML(out, PROP_NEGATE, CvtBool.False);
        writeEnumPropertyXML(out, "status", ComputeDriver.ActionStatus.UNKNOWN);
    }

    @Override
    public void writeContentXML(IndentWriter out) throws IOException {
        super.writeContentXML(out);
        // The expression is written as element content through writeFLRessource rather than as an
        // attribute, so readAttributsXML does not restore it.
        writeFLRessource(out, PROP_EXPR);
    }

    @Override
    public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readAttributsXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_NEGATE, false);
        readEnumPropertyXML(attMap, helper, "status", ComputeDriver.ActionStatus.class, ComputeDriver.ActionStatus.UNKNOWN);
    }

    /**
     * Compilation des formats des proprietes.
     *
     * @param lfc Le compilateur de formats.
     */
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        // The property can be null, so it is only handed to the format compiler when present.
        FormatLogicals fl = getFLProperty(PROP_EXPR);
        if (fl != null) {
            lfc.action(fl);
        }
    }

    /**
     * Lance la compilation
     *
     * @param doc Le document
     * @param log Le logical contenant
     * @return List<FormatLogicals>.
     */
    public List<FormatLogicals> compile(Document doc, Logical log) {
        // The list holds at most one entry. The test case edit command gathers these lists to add
        // or remove the formulas' users on redo and undo.
        List<FormatLogicals> exprs = new ArrayList<FormatLogicals>();
        FormatLogicals fl = getFLProperty(PROP_EXPR);
        if (fl != null) {
            exprs.add(fl);
        }
        FormatLogsCompileHelper compiler = doc.getLogicalManager().getCompileHelper();
        // The shared compile helper is reset on the document's manager and the enclosing logical
        // before each use, then aimed at the expression target, so each call starts from that
        // state.
        compiler.init(doc.getLogicalManager(), log);
        compiler.setTarget(compiler.getExpressionTarget());
        for (FormatLogicals ex : exprs) {
            compiler.action(ex);
        }
        return exprs;
    }

    /**
     * Evalue l'assertion et signale l'echec eventuel.
     *
     * @param doc        Le document courrant.
     * @param helper     L'aide a la simulation.
     * @param errHandler Le gestionnaire d'erreurs.
     */
    public final void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler) {
        // During a running simulation the simulation evaluator is used, which requires the manager
        // to be a Moca12ManagerEx. Otherwise the manager's plain evaluator is used.
        QEvaluateHelper evaluateHelper = helper.isRunning()
                ? (QEvaluateHelper) ((Moca12ManagerEx) doc.getLogicalManager()).getEvaluateSimulationHelper()
                : (QEvaluateHelper) doc.getLogicalManager().getEvaluateHelper();
        String code = getExpression();
        String codeUserFriendly = getExpressionUserFriendly();

        // SUCCESS is set before evaluating and replaced only on failure, so replaying a formerly
        // failed assertion clears its FAILED status.
        setProperty("status", ComputeDriver.ActionStatus.SUCCESS);
        // Evaluation
        try {
            double value = evaluateHelper.evaluate(code);
            boolean more = CvtBool.getBooleanValue(value);
            boolean neg = getBoolProperty(PROP_NEGATE);
            // The assertion holds when the result differs from the negate flag. For example, with
            // negate false it holds when the result is true. With negate true and a true result it
            // fails.
            boolean valide = (neg && !more) || (!neg && more);
            if (!valide) {
                StringBuilder sb = new StringBuilder();
                sb.append(ResCvt.msgFormat("DLG_SIMUL_TESTCASE_ASSERT_FAILED", codeUserFriendly));
                String desc = (String) getProperty("desc");
                // The description is null-checked only. The constructor's default "" still adds a
                // trailing newline to the message.
                if (desc != null)
                    sb.append("\n" + desc);
                errHandler.fail(sb.toString());
                setProperty("status", ComputeDriver.ActionStatus.FAILED);
            }
        } catch (GrifException e) {
            // Evaluation errors count as a failed assertion and are reported with the exception
            // message instead of the formatted text.
            errHandler.fail(e.getMessage());
            setProperty("status", ComputeDriver.ActionStatus.FAILED);
        }
    }

    public final String getUserUnderstandableName() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBoolProperty(PROP_NEGATE) ? "Assert false : " : "Assert true : ");
        sb.append(getExpressionUserFriendly());
        return sb.toString();
    }

    protected String getExpression() {
        FormatLogicals fl = getFLProperty(PROP_EXPR);
        if (fl != null) {
            return fl.getFormatedText();
        }
        // Without an expression property, the literal text "0.0" is evaluated instead.
        return "0.0";
    }

    protected String getExpressionUserFriendly() {
        FormatLogicals fl = getFLProperty(PROP_EXPR);
        if (fl != null) {
            // Used for messages and display, as opposed to getExpression's formatted text used for
            // evaluation.
            return fl.getUserUnderstandableName();
        }
        return "-";
    }


    /**
     * @return the key of the description (for i18n)
     */
    public String getDescKey()
    {
        // Chooses the i18n key from the negate flag, so the two assertion variants have distinct
        // labels.
        if (getBoolProperty(PROP_NEGATE))
            return "DLG_SIMUL_ACTION_ASSERT_FALSE";
        else
            return "DLG_SIMUL_ACTION_ASSERT_TRUE";
    }

    /**
     * @return the key of the tooltip (for i18n)
     */
    public String getTooltipKey()
    {
        if (getBoolProperty(PROP_NEGATE))
            return "DLG_SIMUL_ACTION_ASSERT_FALSE_TOOLTIP";
        else
            return "DLG_SIMUL_ACTION_ASSERT_TRUE_TOOLTIP";
    }

    @Override
    protected SimulActionWithParam createOrEditAction(JComponent source, Document doc, CmdArray cmds, Logical logical, SimulActionWithParam action) {
        PanelEditAssertAction panel = new PanelEditAssertAction();
        panel.mng = doc.getLogicalManager();
        panel.cmds = cmds;
        panel.assertion = action.getFLProperty(AssertAction.PROP_EXPR).getFormatedText();
        panel.desc = (String) action.getProperty("desc");
        DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(source), panel);
        // On confirm, the passed action, not this one, gets a new formula built from the panel
        // text and the new description, and is returned. On cancel, null is returned and nothing
        // changes.
        if (box.DoModal()) {
            action.setProperty(AssertAction.PROP_EXPR, new FormatLogicals(panel.assertion));
            action.setProperty("desc", panel.desc);
            return action;
        } else
            return null;
    }
}
