package Cvt.Evaluator;

import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Évaluateur d'expressions numériques propre à un gestionnaire de Logicals
 * ({@link Cvt.Logical.DataManager#getEvaluateHelper()}). Les noms de l'expression désignent les
 * données du modèle (variables, constantes, tables) et les fonctions du moteur.
 */
public interface EvaluateHelper {

    /**
     * Un nombre écrit seul : signe facultatif, partie entière et/ou décimale, exposant facultatif
     * ("2", "-3.5", ".5", "1e-6", "2.E+3").
     */
    Pattern DOUBLE_PATTERN = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /**
     * Évalue un FormatLogicals compilé (les $n$ désignant les Logicals qu'il référence)
     * @return la valeur, NaN si l'expression est vide ou rompue
     * @throws GrifException si l'expression ne peut pas être évaluée
     */
    double evaluate(FormatLogicals lf) throws GrifException;

    /**
     * Évalue une expression texte, les noms étant cherchés dans le modèle
     * @throws GrifException si l'expression ne peut pas être évaluée
     */
    double evaluate(String code) throws GrifException;

    /**
     * Évalue une expression qui ne fait référence à aucune donnée du modèle
     * @throws GrifException si l'expression ne peut pas être évaluée
     */
    double evaluateWithoutLogicals(String code) throws GrifException;

    /** @return le nom des fonctions connues de l'évaluateur */
    List<String> getFunctions();

    /**
     * Valeur d'une propriété : un nombre, une expression (FormatLogicals) ou un texte à évaluer
     * @return la valeur, NaN si elle ne peut pas être évaluée
     */
    default double evaluateObjectWitoutError(Object value) {
        try {
            // A CvtNumber is read through Float(). Any other Number is read through doubleValue().
            if (value instanceof CvtNumber)
                return ((CvtNumber) value).Float();
            if (value instanceof Number)
                return ((Number) value).doubleValue();
            if (value instanceof FormatLogicals)
                return evaluate((FormatLogicals) value);
            // Text is trimmed before evaluation. Null or blank text gives NaN without any
            // evaluation.
            if (value != null && !value.toString().trim().isEmpty())
                return evaluate(value.toString().trim());
        } catch (GrifException | RuntimeException e) {
            Loggeur.log(Loggeur.FINE, "evaluate " + value + ": " + e.getMessage());
        }
        // Any other value, such as null, also gives NaN.
        return Double.NaN;
    }
}
