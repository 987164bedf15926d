package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;

import Util.DigitsFormater;

import java.io.IOException;

/**
 * Paramètre facultatif laissé vide : il n'est pas écrit pour le moteur et sa valeur est la valeur
 * par défaut définie dans le gestionnaire de lois.
 */
public class ParamOpt extends Param {

    public ParamOpt(int id, LawManager mng) {
        super(id, mng);
    }

    @Override
    public double getDoubleValue(EvaluateHelper evaluator) {
        // Without a manager there is no default value to look up, so the result is NaN.
        return _mng == null ? Double.NaN : _mng.getDefValue(_id);
    }

    @Override
    public boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine)
            throws IOException {
        // Nothing is written, but the write still reports success, so an empty optional parameter
        // is never treated as a failed write.
        return true;
    }

    @Override
    public void writeBaseValueForLawPanel(Appendable sb, DigitsFormater formater) throws IOException {
    }

    @Override
    public ParamOpt clone() {
        // There is no value or unit to copy. Only the id and the manager are kept.
        return new ParamOpt(_id, _mng);
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE_OPT;
    }
}
