package Cvt.Check;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Exception.GrifException;

/**
 * Vérification qu'une expression (FormatLogicals) a pour valeur un entier positif ou nul.
 * L'expression est évaluée avec les Logicals qu'elle désigne; une expression vide n'est pas
 * vérifiée.
 */
public class IntegerFLValueChecker extends IntegerValueChecker
{
	public IntegerFLValueChecker()
	{
		super();
		// Zero is allowed, so an expression giving 0 passes. Per the class comment, negative
		// values fail.
		setPositiv(true);
		setZeroAllowed(true);
	}

	@Override
	public boolean check(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		// An empty expression passes before any evaluation.
		if (IntervalFLValueChecker.isEmptyFL(value))
			return true;
		return super.check(evaluateHelper, value, propKeyForUser);
	}

	@Override
	public double getValue(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		// Values that are not FormatLogicals are read by the parent.
		if (value instanceof FormatLogicals)
			return IntervalFLValueChecker.evaluateFL(evaluateHelper, (FormatLogicals) value, getErrCommunMsg(propKeyForUser));
		return super.getValue(evaluateHelper, value, propKeyForUser);
	}
}
