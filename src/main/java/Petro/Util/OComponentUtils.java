package Petro.Util;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Util.Compiler.OHelpVerifyEvaluation;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Math.Interval;

import com.total.moca.MoKSimulator;

/**
 * Vérifications des propriétés (expressions) des composants Petro, utilisées par les méthodes
 * isCorrect des Logicals. Chaque méthode ajoute ses erreurs à <code>mess</code> et retourne false
 * si la propriété n'est pas correcte ; une expression qui dépend de variables n'est vérifiée que
 * syntaxiquement, une expression constante est de plus évaluée et sa valeur contrôlée.
 */
public final class OComponentUtils {

	private static final int EXPRESSION_TARGET = 1;

	private OComponentUtils() {
	}

	// =================================================================================================
	// Valeurs constantes

	/**
	 * Valeur de l'expression si elle ne fait appel qu'à des constantes.
	 *
	 * @return la valeur, ou NaN si l'expression est vide, dépend de variables ou ne s'évalue pas
	 */
	public static Double getCstValueIfPossible(DataManager mng, String code) {
		// No log and no messages, so an evaluation error is not reported here.
		Double value = getCstValueIfPossible(mng, null, null, code, "");
		// null (empty or variable expression) is turned into NaN for callers that want a plain
		// number.
		return value == null ? Double.valueOf(Double.NaN) : value;
	}

	/**
	 * Valeur de l'expression si elle ne fait appel qu'à des constantes.
	 *
	 * @param log Logical concerné par les messages (peut être null)
	 * @param mess messages où noter une expression constante qui ne s'évalue pas (peut être null)
	 * @param localisation libellé de la propriété dans les messages
	 * @return la valeur, ou null si l'expression est vide ou dépend de variables
	 */
	public static Double getCstValueIfPossible(DataManager mng, Logical log, GRIFMessages mess, String code, String localisation) {
		// An empty expression is not an error here. It simply has no constant value.
		if (mng == null || code == null || code.trim().isEmpty()) {
			return null;
		}
		// An expression that depends on variables gives null without any message. Only constant
		// ones are evaluated.
		if (!isConstantExpression(mng, code)) {
			return null;
		}
		try {
			double value = mng.getEvaluateHelper().evaluate(code);
			// A constant that evaluates to NaN is reported and treated like a failed evaluation.
			if (Double.isNaN(value)) {
				addError(log, null, mess, localisation, ResCvt.getString("VERIFY_DOUBLE_CST") + " : " + code);
				return null;
			}
			return value;
		} catch (GrifException e) {
			addError(log, null, mess, localisation, e.getMessage());
			return null;
		}
	}

	// =================================================================================================
	// Vérifications

	/** Voir {@link #isWithoutDetach(Logical, GRIFMessages, OptionsToolsInterface, FormatLogicals, String, boolean)} ; l'expression doit être renseignée. */
	public static boolean isWithoutDetach(Logical log, GRIFMessages mess, OptionsToolsInterface opts, FormatLogicals fl, String localisation) {
		return isWithoutDetach(log, mess, opts, fl, localisation, false);
	}

	/**
	 * L'expression est renseignée (sauf si <code>canBeEmpty</code>) et toutes les données qu'elle
	 * référence existent (aucune rupture).
	 */
	public static boolean isWithoutDetach(Logical log, GRIFMessages mess, OptionsToolsInterface opts, FormatLogicals fl,
			String localisation, boolean canBeEmpty) {
		// canBeEmpty is passed for both flags of FormatLogicals.isCorrect.
		return FormatLogicals.isCorrect(log, mess, opts, fl, localisation, canBeEmpty, canBeEmpty);
	}

	/** Voir {@link #isCorrectExpression(Logical, GRIFMessages, OptionsToolsInterface, FormatLogicals, String, boolean)} ; l'expression doit être renseignée. */
	public static boolean isCorrectExpression(Logical log, GRIFMessages mess, OptionsToolsInterface opts, FormatLogicals fl, String localisation) {
		return isCorrectExpression(log, mess, opts, fl, localisation, false);
	}

	/**
	 * L'expression est renseignée (sauf si <code>canBeEmpty</code>), sans rupture, syntaxiquement
	 * correcte pour le modèle, et, si elle est constante, s'évalue en un nombre.
	 */
	public static boolean isCorrectExpression(Logical log, GRIFMessages mess, OptionsToolsInterface opts, FormatLogicals fl,
			String localisation, boolean canBeEmpty) {
		// Broken references are reported first. The syntax check below only runs on expressions
		// whose data all exist.
		if (!isWithoutDetach(log, mess, opts, fl, localisation, canBeEmpty)) {
			return false;
		}
		String code = getCode(fl);
		// Empty text can only pass the first check when canBeEmpty allows it.
		if (code.isEmpty()) {
			return true;
		}
		DataManager mng = getManager(log);
		// Without a document there is no manager to check against, so the expression is accepted.
		if (mng == null) {
			return true;
		}
		// The syntax is checked without the constant restriction, so variables are allowed here.
		String err = verifyNoCreate(mng, code, false);
		if (err != null) {
			addError(log, fl, mess, localisation, err);
			return false;
		}
		// Only a constant expression is evaluated. A NaN or evaluation error then fails the check.
		if (isConstantExpression(mng, code)) {
			return getCstValueIfPossible(mng, log, mess, code, localisation) != null;
		}
		return true;
	}

	/**
	 * L'expression est correcte et ne fait appel qu'à des constantes.
	 */
	public static boolean isCorrectConstant(Logical log, GRIFMessages mess, OptionsToolsInterface opts, FormatLogicals fl, String localisation) {
		if (!isWithoutDetach(log, mess, opts, fl, localisation, false)) {
			return false;
		}
		DataManager mng = getManager(log);
		// Without a manager the expression cannot be evaluated, so only the reference check
		// applies.
		if (mng == null) {
			return true;
		}
		String code = getCode(fl);
		// An empty err comes from an exception without a message. Then only the generic "constant"
		// text is shown.
		String err = verifyNoCreate(mng, code, true);
		if (err != null) {
			addError(log, fl, mess, localisation, ResCvt.getString("VERIFY_DOUBLE_CST") + (err.isEmpty() ? "" : " : " + err));
			return false;
		}
		// An empty expression never reaches this line as accepted, since isWithoutDetach refused
		// it above with canBeEmpty false.
		return getCstValueIfPossible(mng, log, mess, code, localisation) != null;
	}

	/**
	 * Taux (de défaillance, ...) : expression correcte, positive ou nulle si elle est constante.
	 */
	public static boolean isCorrectLambda(Logical log, GRIFMessages mess, FormatLogicals fl, String localisation) {
		return isCorrectInInterval(log, mess, fl, localisation, Interval.POSITIV_OR_NULL_INTERVAL, false);
	}

	/**
	 * Probabilité (ou fraction) : expression correcte, comprise entre 0 et 1 si elle est constante.
	 */
	public static boolean isCorrectProba(Logical log, GRIFMessages mess, FormatLogicals fl, String localisation) {
		return isCorrectInInterval(log, mess, fl, localisation, Interval.PROBABILITY, false);
	}

	/**
	 * Durée : expression correcte, positive ou nulle si elle est constante.
	 *
	 * @param canBeEmpty true si l'expression peut ne pas être renseignée
	 */
	public static boolean isCorrectTime(FormatLogicals fl, Logical log, GRIFMessages mess, String localisation, boolean canBeEmpty) {
		return isCorrectInInterval(log, mess, fl, localisation, Interval.POSITIV_OR_NULL_INTERVAL, canBeEmpty);
	}

	// =================================================================================================
	// Outils

	private static boolean isCorrectInInterval(Logical log, GRIFMessages mess, FormatLogicals fl, String localisation,
			Interval interval, boolean canBeEmpty) {
		// No options are passed to this check.
		if (!isCorrectExpression(log, mess, null, fl, localisation, canBeEmpty)) {
			return false;
		}
		DataManager mng = getManager(log);
		String code = getCode(fl);
		if (mng == null || code.isEmpty()) {
			return true;
		}
		// mess is null here because isCorrectExpression has already reported any evaluation error.
		// Passing it again would give the error twice.
		Double value = getCstValueIfPossible(mng, log, null, code, localisation);
		if (value == null) {
			// A non-constant expression cannot be range-checked before simulation and is accepted.
			return true;
		}
		StringBuilder err = new StringBuilder();
		// A constant outside the interval is refused: 1.5 fails the probability check, and -1
		// fails a rate or a duration.
		if (!interval.verify(value, err)) {
			addError(log, fl, mess, localisation, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + (err.length() > 0 ? " " + err : ""));
			return false;
		}
		return true;
	}

	/** @return true si l'expression ne fait appel qu'à des nombres et des constantes existantes. */
	static boolean isConstantExpression(DataManager mng, String code) {
		// Any error, including missing data, means "not constant". Empty text counts as constant,
		// but getCstValueIfPossible rejects it earlier.
		return verifyNoCreate(mng, code, true) == null;
	}

	/**
	 * Vérifie la syntaxe de l'expression sans rien créer ni interroger l'utilisateur.
	 *
	 * @return null si l'expression est correcte, le texte de l'erreur sinon
	 */
	static String verifyNoCreate(DataManager mng, String code, boolean cst) {
		if (code == null || code.trim().isEmpty()) {
			return null;
		}
		// A new helper for each call, so errors and missing data never carry over from a previous
		// verification.
		OHelpVerifyEvaluation h = new OHelpVerifyEvaluation();
		h.clearErrors();
		h.setUserInterrupt(false);
		h.setManager(mng);
		h.setTarget(EXPRESSION_TARGET);
		h.setConstant(cst);
		// Creation and auto-creation are both off, so verification never adds missing data to the
		// document.
		h.setNoCreate(true);
		h.setAutoCreate(false);
		h.setCmds(null);
		h.setCode(code);
		try {
			MoKSimulator.verifyCode(h);
		} catch (Exception e) {
			// An exception without a message still returns non-null, so the caller sees an error.
			return e.getMessage() == null ? "" : e.getMessage();
		}
		if (h.hasErrors()) {
			return h.getErrors();
		}
		// Data referenced but not found make the expression invalid. Their names are listed in the
		// message.
		if (!h.getMissingDatas().isEmpty()) {
			return ResCvt.getString("VERIFY_DEFINE_DETACH") + " : " + String.join(", ", h.getMissingDatas().keySet());
		}
		return null;
	}

	private static String getCode(FormatLogicals fl) {
		if (fl == null) {
			return "";
		}
		String txt = fl.getFormatedText();
		// Text is trimmed so that blank text counts as empty.
		return txt == null ? "" : txt.trim();
	}

	private static DataManager getManager(Logical log) {
		// A log not attached to a document has no manager. Callers then skip the checks that need
		// one.
		if (log == null || log.getDoc() == null) {
			return null;
		}
		return log.getDoc().getLogicalManager();
	}

	private static void addError(Logical log, FormatLogicals fl, GRIFMessages mess, String localisation, String error) {
		// Without a message list the error is dropped. The caller's return value alone signals the
		// failure.
		if (mess == null) {
			return;
		}
		FormatLogicals.appendError(log, fl, mess, localisation, error);
	}
}
