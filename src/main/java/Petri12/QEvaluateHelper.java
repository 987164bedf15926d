/*
 * Evaluates model formulas to doubles by handing their text to the MoK simulator through one
 * reusable QHelpEvaluateCode, which resolves variables, places and tables against the DataManager
 * held here. Text marked undefined yields NaN, a single direct logical is read without the
 * simulator, and plain number literals are parsed locally. Simulator failures, whether thrown or
 * collected as errors in the helper, surface as MocaException and are rewrapped as GrifException
 * for callers of evaluate. The manager and the simulation flag should be set before evaluating,
 * because evaluateWithError copies them into the helper on every call.
 */
package Petri12;

import Cvt.Appl;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Moca.Functions.Moca12FuncRetriever;
import Moca.Functions.MocaFunction;

import Petri.Doc.PLogVar;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;

import com.total.moca.MoKSimulator;
import com.total.moca.MocaException;

import java.util.ArrayList;
import java.util.List;

public class QEvaluateHelper implements EvaluateHelper {
    private DataManager _mng;
    private boolean _simulationValues = false;

    /**
     * Returns this so the flag can be chained after construction; true makes variable, place and
     * table lookups read simulation values instead of initial ones.
     */
    public QEvaluateHelper setSimulationValues(boolean simul) {
        _simulationValues = simul;
        return this;
    }

    public void setDataManager(DataManager mng) {
        _mng = mng;
    }

    @Override
    public double evaluate(FormatLogicals lf) throws GrifException {
        String txt = lf.getText();
        // Detached or undefined formulas short-circuit to NaN without reaching the simulator.
        if (txt == null || txt.isEmpty() || lf.withDetach() || txt.contains("<undef>"))
            return Double.NaN;
        // For the exact text "$1$" the single logical is read directly: a PLogVar through its
        // Value property, a plain LogVar through getValue; any other case falls through to full
        // evaluation of the formula text.
        if (txt.equals("$1$")) {
            // Optimisation
            Logical cst = lf.getFirstLogical();
            if (cst != null) {
                if (cst instanceof PLogVar)
                    return ((CvtNumber) cst.getProperty("Value")).Float();
                else if (cst instanceof LogVar)
                    return ((LogVar) cst).getValue();
            }
        }
        return evaluate(lf.toString());
    }

    @Override
    public double evaluate(String code) throws GrifException {
        double result = Double.NaN;
        try {
            // Failures are logged at FINEST with the code text and rethrown wrapped, so an error
            // never comes back as a NaN result.
            result = evaluateWithError(code, _mng, _simulationValues);
        } catch (MocaException e) {
            Loggeur.log(Loggeur.FINEST, "Evaluate(\"" + code + "\") =E> " + e.getMessage());
            throw new GrifException(e);
        }
        return result;
    }

    // =========================================================================
    protected QHelpEvaluateCode _mocaCodeHelper = null;

    /**
     * Appelle la fonction de MoK pour evaluer une expression, si l'expression contient
     * <undef>, MoK n'est pas appelé.
     *
     * @param code   L'expression a evaluer
     * @param mng    le DataManager pour etablir les donnees du modele
     * @param withSimulValues utiliser les valeurs de simulation
     * @return la valeur de l'expression
     */
    private double evaluateWithError(String code, DataManager mng,
                                     boolean withSimulValues) throws MocaException {
        if (code != null && code.contains("<undef>")) {
            return Double.NaN;
        }
        // A literal matching DOUBLE_PATTERN skips the simulator; for example "3.5" returns 3.5 at
        // once.
        if (DOUBLE_PATTERN.matcher(code).matches())
            return Double.parseDouble(code);

        // Le helper est cree au premier appel puis reutilise
        if (_mocaCodeHelper == null)
            _mocaCodeHelper = new QHelpEvaluateCode();
        // All three settings are reset on every call because one helper instance is shared by
        // every evaluation this object performs.
        _mocaCodeHelper.setManager(mng);
        _mocaCodeHelper.setCode(code);
        _mocaCodeHelper.setSimulationValues(withSimulValues);
        _mocaCodeHelper.clearErrors(); // s'il y a eu des erreurs lors d'un appel precedent

        double ret = Double.NaN;
        try {
            // Runtime exceptions raised by the helper's lookups during evaluation, such as an
            // unknown variable, are converted so callers see a single exception type.
            ret = MoKSimulator.evaluateCode(_mocaCodeHelper);
        } catch (GrifRuntimeException e) {
            throw new MocaException(e.getMessage());
        }
        // Errors the helper recorded without throwing still fail the evaluation, even though the
        // simulator returned a value.
        if (_mocaCodeHelper.hasErrors()) {
            throw new MocaException(_mocaCodeHelper.getErrors());
        }
        return ret;
    }
//=========================================================================

    /**
     * Appelle la fonction de MoK pour evaluer une expression sans instances
     * @param code L'expression a evaluer
     * @return la valeur de l'expression
     */
    @Override
    public double evaluateWithoutLogicals(String code) throws GrifException {
        try {
            // With a null manager, place lookups give -1, mission time gives 0 and variable or
            // table lookups throw, so only code free of model data evaluates.
            return evaluateWithError(code, null, false);
        } catch (MocaException e) {
            Loggeur.log(Loggeur.FINEST, "Evaluate(\"" + code + "\") =E> " + e.getMessage());
            throw new GrifException(e);
        }
    }

    public boolean verifyCode(String code) throws MocaException {
        // A NaN result gives false; evaluation errors are not turned into false but propagate as
        // MocaException.
        double result = evaluateWithError(code, _mng, _simulationValues);
        return !Double.isNaN(result);
    }
//=========================================================================


    @Override
    public List<String> getFunctions() {
        // Function names come from the engine configured under the MocaRPC path, in the order the
        // retriever returns them.
        List<MocaFunction> mocaFunctions = Moca12FuncRetriever.getFunctions(
            Appl.getAppl().getEnginePath("MocaRPC"));

        List<String> functions = new ArrayList<String>();
        for (MocaFunction mocaf : mocaFunctions)
            functions.add(mocaf.getName());
        return functions;
    }
}
