package Cvt.Check;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Util.Exception.GrifException;
import Util.Math.Interval;

/**
 * Vérification qu'une expression (FormatLogicals) a sa valeur dans un intervalle. L'expression
 * est évaluée avec les Logicals qu'elle désigne; une expression vide n'est pas vérifiée.
 */
public class IntervalFLValueChecker extends IntervalValueChecker
{
	public IntervalFLValueChecker(Interval interval)
	{
		super(interval);
	}

	@Override
	public boolean check(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		// An empty expression passes without evaluation, so it never reaches the interval test.
		if (isEmptyFL(value))
			return true;
		return super.check(evaluateHelper, value, propKeyForUser);
	}

	@Override
	protected double getValue(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		if (value instanceof FormatLogicals)
			return evaluateFL(evaluateHelper, (FormatLogicals) value, getErrCommunMsg(propKeyForUser));
		return super.getValue(evaluateHelper, value, propKeyForUser);
	}

	/** @return true si la valeur est une expression vide */
	static boolean isEmptyFL(Object value)
	{
		// Package-private, so IntegerFLValueChecker uses the same rule. A value that is not
		// FormatLogicals is never empty.
		if (!(value instanceof FormatLogicals))
			return false;
		String text = ((FormatLogicals) value).getText();
		// Null text and whitespace-only text both count as empty.
		return text == null || text.trim().isEmpty();
	}

	/**
	 * @return la valeur de l'expression
	 * @throws GrifException si elle utilise un Logical détaché ou ne peut pas être évaluée
	 */
	static double evaluateFL(EvaluateHelper evaluateHelper, FormatLogicals fl, String msgPrefix) throws GrifException
	{
		// A detached Logical or a missing helper fails before evaluation. The message holds the
		// prefix and the formatted expression.
		if (fl.withDetach() || evaluateHelper == null)
			throw new GrifException(msgPrefix + ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " (" + fl.getFormatedText() + ")");
		double value = evaluateHelper.evaluate(fl);
		// A NaN result is an error rather than a value, so NaN never reaches the interval
		// comparison.
		if (Double.isNaN(value))
			throw new GrifException(msgPrefix + ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " (" + fl.getFormatedText() + ")");
		return value;
	}
}
