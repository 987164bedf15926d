/*
 * Wraps a nested Law as the value of a parameter and delegates most behaviour to it. With no law,
 * the value is NaN, nothing is written for the engine or the panel, the parameter counts as
 * correct, and the XML element is self-closing.
 */
package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.DigitsFormater;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Paramètre dont la valeur est elle-même une loi (loi d'incertitude du gestionnaire de
 * paramètres, {@link LawManager#getParamManager()}). Le gestionnaire de lois le crée par
 * {@link LawManager#createParamLaw(int, Law)}.
 */
public class ParamLaw extends Param {

    protected Law _law;

    public ParamLaw(int id, LawManager mng, Law law) {
        super(id, mng);
        _law = law;
    }

    public Law getLaw() {
        return _law;
    }

    public void setLaw(Law law) {
        _law = law;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        if (_law != null)
            _law.compilFormat(lfc);
    }

    @Override
    public boolean isAttachedToModel() {
        return _law != null && _law.isAttachedToModel();
    }

    @Override
    public Param createUncompiledClone() {
        return new ParamLaw(_id, _mng, _law == null ? null : _law.createUncompiledClone());
    }

    /** Valeur de la loi paramètre : celle de son premier paramètre (valeur centrale) */
    @Override
    public double getDoubleValue(EvaluateHelper evaluator) {
        // Evaluates the nested law's first parameter; a nested law with parameters (3.0, 0.5)
        // gives 3.0, and one with no parameters gives NaN.
        if (_law == null || _law.getNbrParam() == 0)
            return Double.NaN;
        return _law.getParamAt(0).getDoubleValue(evaluator);
    }

    @Override
    public boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine)
            throws IOException {
        if (_law == null)
            return false;
        // The result is whatever the nested law's writeForEngine returns, called with null as its
        // last argument.
        return _law.writeForEngine(sb, evaluator, evaluate, engine, null);
    }

    @Override
    public void writeBaseValueForLawPanel(Appendable sb, DigitsFormater formater) throws IOException {
        if (_law != null)
            _law.writeForUser(sb, null, false, null, null);
    }

    @Override
    public boolean isCorrect(Logical log, GRIFMessages mess, String localisation, OptionsToolsInterface opts) {
        return _law == null || _law.isCorrect(log, mess, localisation, opts);
    }

    @Override
    public ParamLaw clone() {
        // Calls clone on the nested law instead of passing on the same reference.
        return new ParamLaw(_id, _mng, _law == null ? null : _law.clone());
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE_LAW;
    }

    @Override
    protected boolean hasContentXML() {
        return _law != null;
    }

    @Override
    protected void writeContentXML(IndentWriter out) throws IOException {
        // Dereferences _law without a check, which relies on writeExternalXML calling it only
        // after hasContentXML returned true.
        _law.writeExternalXML(out);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        Law other = ((ParamLaw) obj)._law;
        return _law == null ? other == null : _law.equals(other);
    }

    @Override
    public int hashCode() {
        // Ignores the law, which stays consistent with equals since equal objects share class and
        // id.
        return super.hashCode();
    }
}
