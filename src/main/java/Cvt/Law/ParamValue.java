/*
 * Holds a numeric law parameter exactly as entered in its input unit, converting it to the
 * standard unit only when it is evaluated or written for an engine; the law panel and XML output
 * show the entered value unchanged.
 */
package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;

import Util.DigitsFormater;
import Util.IO.IndentWriter;

import java.io.IOException;

/**
 * Paramètre de loi qui porte une valeur numérique.
 */
public class ParamValue extends ParamWithUnit {

    protected double _value;

    public ParamValue(int id, LawManager mng, double value) {
        super(id, mng);
        _value = value;
    }

    public double getValue() {
        return _value;
    }

    public void setValue(double value) {
        _value = value;
    }

    @Override
    public double getDoubleValue(EvaluateHelper evaluator) {
        // The evaluator is not used here; for example, a value entered in a non-standard unit is
        // returned after conversion through that unit.
        return toStandardValue(_value);
    }

    @Override
    public boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine)
            throws IOException {
        double value = toStandardValue(_value);
        // A NaN after conversion appends nothing and returns false.
        if (Double.isNaN(value))
            return false;
        sb.append(String.valueOf(value));
        return true;
    }

    @Override
    public void writeBaseValueForLawPanel(Appendable sb, DigitsFormater formater) throws IOException {
        if (formater != null)
            sb.append(formater.formatValue(_value));
        else
            sb.append(String.valueOf(_value));
    }

    @Override
    public ParamValue clone() {
        // The clone keeps the same id and manager, and copyUnitTo also carries the input unit
        // over.
        return copyUnitTo(new ParamValue(_id, _mng, _value));
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE_VALUE;
    }

    @Override
    protected void writeAttributXML(IndentWriter out) throws IOException {
        out.write(" value=\"");
        out.write(String.valueOf(_value));
        out.write("\"");
        super.writeAttributXML(out);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        ParamValue other = (ParamValue) obj;
        // Double.compare treats NaN as equal to NaN but 0.0 as different from -0.0; the units are
        // compared by identity.
        return Double.compare(other._value, _value) == 0 && other._unit == _unit;
    }

    @Override
    public int hashCode() {
        // The unit is left out of the hash, which stays consistent with equals because matching
        // units only narrow equality.
        return super.hashCode() * 31 + Double.hashCode(_value);
    }
}
