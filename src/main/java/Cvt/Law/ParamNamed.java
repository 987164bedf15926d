package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Paramètre de loi défini par une expression : nom d'une donnée du modèle (constante,
 * variable), formule, ou liste de valeurs. L'expression est un {@link FormatLogicals} qui est lié
 * aux données du modèle lorsque la loi est compilée.
 */
public class ParamNamed extends ParamWithUnit {

    protected FormatLogicals _fl;

    public ParamNamed(int id, LawManager mng, String expression) {
        super(id, mng);
        // Null becomes empty text, so an expression always exists after construction.
        _fl = new FormatLogicals(expression == null ? "" : expression);
    }

    public ParamNamed(int id, LawManager mng, FormatLogicals expression) {
        super(id, mng);
        _fl = expression == null ? new FormatLogicals("") : expression;
    }

    /** @return l'expression du paramètre */
    public FormatLogicals getExpression() {
        return _fl;
    }

    public void setExpression(FormatLogicals fl) {
        _fl = fl;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        if (_fl != null)
            lfc.action(_fl);
    }

    @Override
    public boolean isAttachedToModel() {
        return _fl != null && _fl.getLogicals() != null && !_fl.getLogicals().isEmpty();
    }

    @Override
    public Param createUncompiledClone() {
        // Rebuilt from the text, so nothing compiled is carried over. The unit is copied.
        return copyUnitTo(new ParamNamed(_id, _mng, _fl.getFormatedText()));
    }

    @Override
    public double getDoubleValue(EvaluateHelper evaluator) {
        // A plain number is read directly, with no evaluator needed, and converted to the standard
        // unit.
        String txt = _fl.getFormatedText().trim();
        try {
            return toStandardValue(Double.parseDouble(txt));
        } catch (NumberFormatException e) {
            // ce n'est pas un nombre : on évalue
        }
        if (evaluator == null)
            return Double.NaN;
        try {
            // Compiled logicals are used when present. Otherwise the raw text is evaluated.
            if (_fl.getLogicals() != null)
                return toStandardValue(evaluator.evaluate(_fl));
            return toStandardValue(evaluator.evaluate(txt));
        } catch (GrifException e) {
            // Evaluation errors are logged at FINEST only and yield NaN.
            Loggeur.log(Level.FINEST, e);
            return Double.NaN;
        }
    }

    @Override
    public boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine)
            throws IOException {
        // An evaluated value is already in the standard unit, so no factor is appended.
        if (evaluate && evaluator != null) {
            double value = getDoubleValue(evaluator);
            if (Double.isNaN(value))
                return false;
            sb.append(String.valueOf(value));
            return true;
        }
        String code = (engine != null) ? engine.toEngineCode(_fl) : _fl.getFormatedText();
        if (code == null)
            return false;
        // The unit factor is the standard value of one input unit. For example, with a factor of
        // 24, "x" is written as "(x)*24.0".
        if (isConvertedUnit()) {
            double factor = _unit.toStandardValue(1.0);
            sb.append("(");
            sb.append(code);
            sb.append(")*");
            sb.append(String.valueOf(factor));
        } else {
            sb.append(code);
        }
        return true;
    }

    @Override
    public void writeBaseValueForLawPanel(Appendable sb, DigitsFormater formater) throws IOException {
        sb.append(_fl.getFormatedText());
    }

    @Override
    public String toString() {
        return _fl.getFormatedText();
    }

    @Override
    public boolean isCorrect(Logical log, GRIFMessages mess, String localisation, OptionsToolsInterface opts) {
        return FormatLogicals.isCorrect(log, mess, opts, _fl, localisation, false, false);
    }

    @Override
    public ParamNamed clone() {
        return copyUnitTo(new ParamNamed(_id, _mng, _fl.clone()));
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE_NAMED;
    }

    @Override
    protected boolean hasContentXML() {
        return true;
    }

    @Override
    protected void writeContentXML(IndentWriter out) throws IOException {
        _fl.writeExternalXML(out);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        ParamNamed other = (ParamNamed) obj;
        // Units are compared by identity, and expressions by their text.
        return other._unit == _unit && other._fl.getFormatedText().equals(_fl.getFormatedText());
    }

    @Override
    public int hashCode() {
        // The unit is left out of the hash. Equal parameters share the text, so hashes still
        // agree.
        return super.hashCode() * 31 + _fl.getFormatedText().hashCode();
    }

    /**
     * Écrit un tableau de valeurs sous la forme d'une liste : les lignes les unes après les autres,
     * chaque valeur séparée de la suivante par sep ("t1,v1,t2,v2 ...").
     */
    public static String fromTable(double[][] values, String sep) {
        StringBuilder sb = new StringBuilder();
        if (values == null)
            return "";
        // Rows are flattened in order. For example, [[1,2],[3,4]] with "," gives
        // "1.0,2.0,3.0,4.0".
        for (double[] row : values) {
            for (double val : row) {
                if (sb.length() > 0)
                    sb.append(sep);
                sb.append(String.valueOf(val));
            }
        }
        return sb.toString();
    }

    /**
     * Relit un tableau écrit par {@link #fromTable(double[][], String)}. Les valeurs qui ne sont
     * pas des nombres sont évaluées avec l'évaluateur (NaN sans évaluateur ou en cas d'erreur).
     * Une dernière ligne incomplète est ignorée.
     * @param param paramètre liste
     * @param evaluator évaluateur, peut être null
     * @param nbCols nombre de colonnes du tableau
     * @param sep séparateur des valeurs
     */
    public static double[][] getTable(ParamNamed param, EvaluateHelper evaluator, int nbCols, String sep) {
        if (param == null || nbCols <= 0)
            return new double[0][0];
        String txt = param._fl.getFormatedText().trim();
        if (txt.isEmpty())
            return new double[0][0];
        // The separator is taken literally, not as a regular expression.
        String[] tokens = txt.split(java.util.regex.Pattern.quote(sep));
        List<Double> vals = new ArrayList<>();
        for (String token : tokens) {
            String t = token.trim();
            // Empty tokens are skipped. For example, "1,,2" yields two values, which shifts the
            // following columns.
            if (t.isEmpty())
                continue;
            double v;
            try {
                v = Double.parseDouble(t);
            } catch (NumberFormatException e) {
                v = Double.NaN;
                if (evaluator != null) {
                    try {
                        v = evaluator.evaluate(t);
                    } catch (GrifException e1) {
                        Loggeur.log(Level.FINEST, e1);
                    }
                }
            }
            vals.add(v);
        }
        // Integer division drops a trailing incomplete row. For example, 5 values in 2 columns
        // give 2 rows, and the fifth value is lost.
        int nbRows = vals.size() / nbCols;
        double[][] table = new double[nbRows][nbCols];
        for (int i = 0; i < nbRows; i++)
            for (int j = 0; j < nbCols; j++)
                table[i][j] = vals.get(i * nbCols + j);
        return table;
    }
}
