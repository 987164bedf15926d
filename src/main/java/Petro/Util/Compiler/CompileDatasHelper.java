/*
 * Compiles the data logicals of a DataManager and the properties of Petri transitions, all through
 * helper objects held in fields and reused on every call, which is why one instance must stay on
 * one thread. compilesDatas walks the manager's logicals; for each one it first asks
 * IsCompiledVerifier whether its formats are already compiled, compiles them with the manager's
 * compile helper only if not, and always finishes by fixing parents. compilesTransitions runs one
 * shared QCompilHelper over each transition's messages, laws and other format properties,
 * switching targets between passes. It can record a set of affected names per transition, then
 * gathers the logicals found in every property and registers them as users.
 */
package Petro.Util.Compiler;

import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogCompilerFixParent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsRecupUsers;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTrans;
import Petri12.QCompilHelper;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Use only in a single thread.
 * 
 */
public class CompileDatasHelper
{
    /**
     * The flag on this verifier holds only the result of the latest action call, since action
     * resets it each time.
     */
    private final IsCompiledVerifier _isCompiled = new IsCompiledVerifier();
    private final FormatLogCompilerFixParent _fixParent = new FormatLogCompilerFixParent();
    private final QCompilHelper _qCompil = new QCompilHelper();
    private final FormatLogsRecupUsers _recupHelper = new FormatLogsRecupUsers();
    /**
     * Filled only when compilesTransitions is called with registerAffectedVars set, and never
     * cleared here, so entries build up across calls. A transition compiled again has its earlier
     * set replaced, because HashMap.put overwrites the key.
     */
    private final Map<QLogTrans,Set<String>> _affectedVarsInTrans = new HashMap<QLogTrans,Set<String>>();

    /**
     * After this method, all datas are compiled (id est getText will return a
     * correct value). Attached and Parents are ok
     * 
     * @throws GrifException
     */
    public void compilesDatas(final DataManager mng) throws GrifException
    {
        final FormatLogsCompileHelper compiler = mng.getCompileHelper();
        // The three type codes are passed as given; only logicals of these kinds are compiled and
        // parent-fixed.
        final Iterator it = mng.iterator(100, 105, 107);
        // The target is set once before the loop, so every logical is compiled with the same
        // target.
        compiler.setTarget(2);
        while (it.hasNext())
        {
            final Logical log = (Logical) it.next();
            log.compilFormat(_isCompiled);
            // Logicals already compiled keep their text; only the others go through the compile
            // helper.
            if (!_isCompiled.isCompiled)
            {
                // init must come before compilFormat so that the helper works on the logical being
                // visited.
                compiler.init(mng, log);
                log.compilFormat(compiler);
            }
            // Parent fixing runs for every logical, whether it was compiled in this pass or not.
            _fixParent.setParent(log);
            log.compilFormat(_fixParent);
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see later changes made by
     * compilesTransitions.
     */
    public Map<QLogTrans,Set<String>> getAffectedVars()
    {
        return _affectedVarsInTrans;
    }

    private class IsCompiledVerifier implements FormatLogsCompiler
    {
        public boolean isCompiled = false;

        /**
         * Example: 3 logicals with 3 attached gives true, and 3 with 2 gives false. A null
         * logicals list counts as not compiled.
         */
        public boolean action(final FormatLogicals lf)
        {
            isCompiled = false;
            if (lf.getLogicals() == null) return isCompiled;

            final int count = lf.getLogicals().size();
            isCompiled = (count == lf.getAttachedCount());
            return isCompiled;
        }
    }

    public void compilesTransitions(final DataManager mng, final Collection<QLogTrans> transs,
            final boolean registerAffectedVars)
    {
        final Iterator i = transs.iterator();
        while (i.hasNext())
        {
            final QLogTrans logTran = (QLogTrans) i.next();
            final boolean sequential = logTran.getBoolProperty("Seq");
            final FormatLogicals msgInFL = logTran.getFLProperty("MsgIn");
            final FormatLogicals msgOutFL = logTran.getFLProperty("MsgOut");
            final FormatLogicals prioFL = logTran.getFLProperty("Prio");
            final FormatLogicals keepMemFL = logTran.getFLProperty("Amne");
            final FormatLogicals eqProbFL = logTran.getFLProperty("Equi");
            final Law lawFire = (Law) logTran.getProperty("Fire");
            final Law lawDelay = (Law) logTran.getProperty("Delay");

            // The helper is bound to the manager and this transition before any pass, since all
            // later actions reuse it.
            _qCompil.init(mng, logTran);
            _qCompil.setTarget(2);
            _qCompil.action(msgInFL);

            if (registerAffectedVars)
            {
                final Set<String> affectedLogical = new HashSet<String>();
                // The set is handed over only after MsgIn is compiled, and init(null) follows the
                // MsgOut pass. Anything the helper puts in it can therefore come only from MsgOut.
                _qCompil.init(affectedLogical);
                _affectedVarsInTrans.put(logTran, affectedLogical);
            }

            // The target for MsgOut depends on the Seq flag: 7 when sequential, 4 otherwise.
            _qCompil
                    .setTarget(sequential ? 7
                            : 4);
            _qCompil.action(msgOutFL);
            _qCompil.init(null);

            _qCompil.setTarget(2);
            // Both laws are compiled with target 2, delay first and then fire.
            lawDelay.compilFormat(_qCompil);
            lawFire.compilFormat(_qCompil);

            _qCompil.setTarget(1);
            _qCompil.action(prioFL);
            _qCompil.action(keepMemFL);
            _qCompil.action(eqProbFL);

            // Each transition gets a fresh list, so users gathered for one transition are not
            // registered again for the next.
            final ArrayList allNewLog = new ArrayList();
            _recupHelper.init(allNewLog);
            _recupHelper.action(msgInFL);
            _recupHelper.action(msgOutFL);
            _recupHelper.action(prioFL);
            _recupHelper.action(keepMemFL);
            _recupHelper.action(eqProbFL);
            lawDelay.compilFormat(_recupHelper);
            lawFire.compilFormat(_recupHelper);

            // Users are registered once per transition, after all seven sources have been scanned.
            FormatLogicals.addUsers(allNewLog);
        }
    }
}
