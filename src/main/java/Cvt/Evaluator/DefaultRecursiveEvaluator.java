package Cvt.Evaluator;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Évaluateur récursif par défaut : une donnée qui porte une définition (propriété "Define") est
 * évaluée avec l'{@link EvaluateHelper} du modèle après les données nommées que la définition
 * référence; le résultat, converti dans le domaine de la donnée, devient sa valeur initiale
 * ("Init"). Une donnée sans définition garde sa valeur.
 */
public class DefaultRecursiveEvaluator implements RecursiveEvaluator {

    private final EvaluateHelper _evaluator;
    private final DataManager _mng;
    /** Données déjà évaluées par cet évaluateur, qui ne sont pas évaluées une seconde fois */
    private final Set<Logical> _done = new HashSet<>();

    public DefaultRecursiveEvaluator(EvaluateHelper evaluator, DataManager mng) {
        _evaluator = evaluator;
        _mng = mng;
    }

    public DataManager getDataManager() {
        return _mng;
    }

    @Override
    public void evaluateNamedData(Logical log, List<Logical> chain) throws GrifException {
        if (log == null)
            return;
        // chain holds the path under evaluation. With chain [A, B, C] and log B, the message lists
        // [B, C, B].
        if (chain.contains(log)) {
            List<Logical> loop = new ArrayList<>(chain.subList(chain.indexOf(log), chain.size()));
            loop.add(log);
            throw new GrifException(ResCvt.getString("VERIFY_LOOP") + "\n" + loop.toString());
        }
        if (_done.contains(log))
            return;

        FormatLogicals define = getDefine(log);
        if (define == null) {
            // A datum without a definition keeps its value. It is marked done so the lookup is not
            // repeated.
            _done.add(log);
            return;
        }

        // Pushed before recursing and popped in finally, even on an exception. The caller's chain
        // is therefore always restored.
        chain.add(log);
        try {
            List<Logical> used = define.getLogicals();
            if (used != null) {
                for (Logical usedLog : new ArrayList<>(used)) {
                    // Detached references are not evaluated first. A reference to log itself is a
                    // loop even when it is detached.
                    if (usedLog != null && usedLog != log && !define.withDetach(usedLog))
                        evaluateNamedData(usedLog, chain);
                    else if (usedLog == log)
                        throw new GrifException(ResCvt.getString("VERIFY_LOOP") + "\n" + log.toString());
                }
            }
            double value = _evaluator.evaluate(define);
            setValue(log, value);
            // Marked done only after success. A failed evaluation is attempted again on a later
            // call.
            _done.add(log);
        } finally {
            chain.remove(chain.size() - 1);
        }
    }

    /** La définition de la donnée, ou null si elle n'en a pas (ou une définition vide) */
    protected FormatLogicals getDefine(Logical log) {
        Object define = log.getProperty(LogVar.PROP_DEFINE);
        if (!(define instanceof FormatLogicals))
            return null;
        FormatLogicals fl = (FormatLogicals) define;
        String txt = fl.getText();
        if (txt == null || txt.trim().isEmpty())
            return null;
        return fl;
    }

    /** Range la valeur calculée comme valeur initiale de la donnée, dans son domaine */
    protected void setValue(Logical log, double value) {
        Object dom = log.getProperty(LogVar.PROP_DOMAIN);
        CvtNumber number;
        // BOOL is true for any non-zero value, NaN included. INT uses Math.round, which rounds
        // half up: 2.5 gives 3 and -2.5 gives -2. A NaN value becomes 0 in INT.
        if (dom == CvtDomain.BOOL)
            number = new CvtBool(value != 0.0);
        else if (dom == CvtDomain.INT)
            number = new CvtLong(Math.round(value));
        else
            number = new CvtFloat(value);
        Loggeur.log(Level.FINEST, log.getUserUnderstandableName() + " = " + number);
        log.setProperty(LogVar.PROP_INIT, number);
    }
}
