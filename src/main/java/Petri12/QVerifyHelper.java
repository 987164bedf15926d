/*
 * Checks an expression's syntax by passing it to MoKSimulator.verifyCode through a lazily created
 * QHelpVerifyEvaluation, which carries the manager, target, commands and flags. Errors the helper
 * collects, or an exception message, are split into GRIFMessages by getMessages, and verifySyntax
 * then throws them as a GrifException. Data created during a successful check, or during a check
 * that threw, is passed to addToCreatedData. hasErrors, getErrors and createCst delegate to the
 * same helper, so init or verifySyntax must have run first.
 */
package Petri12;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.AbstractFormatLogsVerifyHelper;
import Cvt.Logical.LogCst;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import com.total.moca.MoKSimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class QVerifyHelper extends AbstractFormatLogsVerifyHelper {
    private static final String WARNING_MESSAGE = "warning";
    private static final String ERROR_MESSAGE = "error";

    // Certains messages d'erreurs en provenance de JAVA sont déclanchés après l'appel du SkipError par l'utilisateur
    // Du coup, ils sont inutiles, inintéressant
    // Ils sont donc ignorés
    private static final String[] IGNORE_LINES_START_BY = {"...", "Skip error message"};

    private QHelpVerifyEvaluation _vEvaluate;

    /**
     * The helper is built once through the overridable createHelpVerifyMoca and then reused and
     * reconfigured on every call.
     */
    private final QHelpVerifyEvaluation getSyntaxCreateHelper() {
        if (_vEvaluate == null) {
            _vEvaluate = createHelpVerifyMoca();
        }
        return _vEvaluate;
    }

    protected QHelpVerifyEvaluation createHelpVerifyMoca() {
        return new QHelpVerifyEvaluation();
    }

    // Retourne les messages "utilisateurs" de MoCa
    public static GRIFMessages getMessages(String message) {
        List<String> mocaMsgs = new ArrayList<>();

        if (message != null) {
            StringTokenizer st = new StringTokenizer(message, "\n");
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                mocaMsgs.add(tok);
            }
        }

        GRIFMessages msgs = new GRIFMessages();
        for (String mocaMsg : mocaMsgs) {
            boolean toIgnore = false;
            for (String ignore : IGNORE_LINES_START_BY) {
                if (mocaMsg.startsWith(ignore)) {
                    toIgnore = true;
                    break;
                }
            }
            if (!toIgnore) {
                Level level = Loggeur.INFO;
                if (mocaMsg.contains(ERROR_MESSAGE)) {
                    level = Loggeur.SEVERE;
                } else if (mocaMsg.contains(WARNING_MESSAGE)) {
                    level = Loggeur.WARNING;
                }
                GRIFMessageEx msg = new GRIFMessageEx(level, null, null, mocaMsg);
                msgs.addMessage(msg);
            }
        }
        return msgs;
    }

    @Override
    public boolean verifySyntax(DataManager mng, CmdArray cmds, boolean cst, int target, boolean autoCreateData, String expression) throws GrifException {
        QHelpVerifyEvaluation evaluateHelper = getSyntaxCreateHelper();

        // State is reset before the empty check, so a null or empty expression returns true with
        // no leftover errors or interrupt flag.
        evaluateHelper.setParent(Appl.getAppl().getCurrentWindowFocusOwner());
        evaluateHelper.setUserInterrupt(false);
        _userInterrupt = false;
        evaluateHelper.clearErrors();
        if ((expression == null) || expression.isEmpty()) {
            return true;
        }
        evaluateHelper.setManager(mng);
        evaluateHelper.setTarget(target);
        evaluateHelper.setConstant(cst);
        evaluateHelper.setCmds(cmds);
        evaluateHelper.setCode(expression);
        evaluateHelper.setAutoCreate(autoCreateData);

        try {
            MoKSimulator.verifyCode(evaluateHelper);
        } catch (Exception e) {
            // Even when verification throws, data created so far is recorded before the exception
            // is raised; the expression is appended only when the messages contain an error.
            evaluateHelper.addError(e.getMessage());
            addToCreatedData(evaluateHelper.getAndFlushCreatedData());
            GRIFMessages msgs = getMessages(e.getMessage());
            if (msgs.containsErrors()) {
                msgs.addError(expression);
            }
            throw new GrifException(msgs);
        }

        // Errors can also be collected without an exception, and they are reported the same way.
        if (evaluateHelper.hasErrors()) {
            GRIFMessages msgs = getMessages(evaluateHelper.getErrors());
            if (msgs.containsErrors()) {
                msgs.addError(expression);
            }
            throw new GrifException(msgs);
        }
        _userInterrupt = evaluateHelper.getUserInterrupt();

        // On user interrupt the method returns false and the data created during the check is not
        // added.
        if (_userInterrupt) {
            return false;
        }

        addToCreatedData(evaluateHelper.getAndFlushCreatedData());
        return true;
    }

    @Override
    public int getDefaultExpressionTarget() {
        return 1;
    }

    @Override
    public void init(DataManager mng, CmdArray cmds, boolean cst, int target, boolean autoCreateData) {
        super.init(mng, cmds, cst, target, autoCreateData);
        _vEvaluate = getSyntaxCreateHelper();
        _vEvaluate.setUserInterrupt(false);
        _vEvaluate.clearErrors();
        _vEvaluate.setManager(mng);
        // init clears the commands and parent window; verifySyntax sets both again on each call.
        _vEvaluate.setCmds(null);
        _vEvaluate.setConstant(cst);
        _vEvaluate.setParent(null);
    }

    @Override
    public boolean hasErrors() {
        return _vEvaluate.hasErrors();
    }

    @Override
    public String getErrors() {
        return _vEvaluate.getErrors();
    }

    @Override
    protected LogCst createCst(String name, CvtDomain domain, double value) {
        return _vEvaluate.createCst(name, domain, value);
    }
}
