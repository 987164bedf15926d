package Bool;

import Cvt.Box.Modifiers.JTFLogModifierFL;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtJTextFieldWithButton;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Math.Interval;

import java.awt.Component;

/**
 * Checks of the values typed in the edition boxes of the boolean models. Each check reads the text
 * of the component, checks it with the syntax checker of the data manager (which may offer to
 * create the parameters that do not exist: the creations go in the commands given), evaluates it
 * when a constant is asked, and throws a {@link DialogException} on the component when the value is
 * not correct.
 */
public final class ComponentCheck
{
	private ComponentCheck()
	{
	}

	/**
	 * The expression of the field may use only constants (numbers and parameters).
	 * @param mng the data manager (parameters)
	 * @param cmds receives the creations of the missing parameters
	 * @param ctrl the field
	 */
	public static void checkConstant(final DataManager mng, final CmdArray cmds, final JTFLogModifierFL ctrl)
			throws DialogException
	{
		checkConstant(mng, cmds, ctrl, ctrl.getText());
	}

	/**
	 * The expression of the field may use only constants (numbers and parameters).
	 * @param mng the data manager (parameters)
	 * @param cmds receives the creations of the missing parameters
	 * @param ctrl the field
	 * @param code the expression
	 */
	public static void checkConstant(final DataManager mng, final CmdArray cmds, final CvtJTextFieldWithButton ctrl,
			final String code) throws DialogException
	{
		checkConstant(mng, cmds, (Component) ctrl, code);
	}

	/**
	 * The expression may use only constants (numbers and parameters); an empty expression is
	 * accepted.
	 * @param mng the data manager (parameters)
	 * @param cmds receives the creations of the missing parameters (null: nothing is created)
	 * @param src the component designated by the error
	 * @param code the expression
	 */
	public static void checkConstant(final DataManager mng, final CmdArray cmds, final Component src, final String code)
			throws DialogException
	{
		// The check passes when the expression is empty, because verify accepts it; the checks
		// that need a value reject it first.
		verify(mng, cmds, true, code, src);
	}

	/** The expression of the field is a constant, positive or null. */
	public static void checkPositiveDouble(final DataManager mng, final CmdArray cmds, final JTFLogModifierFL ctrl)
			throws DialogException
	{
		checkCstInterval(mng, cmds, ctrl, Interval.POSITIV_OR_NULL_INTERVAL);
	}

	/** The expression of the field is a constant in the interval. */
	public static void checkCstInterval(final DataManager mng, final CmdArray cmds, final JTFLogModifierFL ctrl,
			final Interval interval) throws DialogException
	{
		// getConstantValue rejects an empty field, unlike checkConstant.
		final double value = getConstantValue(mng, cmds, ctrl, ctrl.getText());
		final StringBuilder err = new StringBuilder();
		// The interval may give its own message in err; otherwise a generic message with the typed
		// text is used.
		if (!interval.verify(value, err))
			throw new DialogException(err.length() > 0 ? err.toString()
					: ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + ctrl.getText(), ctrl);
	}

	/** The expression of the field is a constant, a whole number strictly positive. */
	public static void checkPositiveLong(final DataManager mng, final CmdArray cmds, final JTFLogModifierFL ctrl)
			throws DialogException
	{
		final double value = getConstantValue(mng, cmds, ctrl, ctrl.getText());
		// Zero, negative and fractional values are rejected: 3.0 passes, while 2.5 fails because
		// rint(2.5) is 2.0.
		if (value <= 0 || value != Math.rint(value))
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR") + " : "
					+ ctrl.getText(), ctrl);
	}

	/** The expression of the field is a constant percentage (0 to 100). */
	public static void checkPrct(final DataManager mng, final CmdArray cmds, final JTFLogModifierFL ctrl)
			throws DialogException
	{
		checkCstInterval(mng, cmds, ctrl, Interval.PERCENTAGE);
	}

	/**
	 * A value that is a number in the interval, or the name of a parameter.
	 * @param mng the data manager (parameters)
	 * @param src the component designated by the error
	 * @param code the text typed
	 * @param interval the interval of the numbers
	 * @return the number (Double) or the parameter ({@link LogCst})
	 */
	public static Object checkDoubleOrParam(final DataManager mng, final Component src, final String code,
			final Interval interval) throws DialogException
	{
		// A null text is handled like an empty one; spaces around the text are ignored.
		final String txt = code == null ? "" : code.trim();
		if (txt.isEmpty())
			throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), src);
		try
		{
			final double value = Double.parseDouble(txt);
			final StringBuilder err = new StringBuilder();
			// With a null interval any number is accepted. The DialogException thrown here is not
			// caught by the NumberFormatException handler below.
			if (interval != null && !interval.verify(value, err))
				throw new DialogException(err.length() > 0 ? err.toString() : ResCvt.getString("DLG_MSG_VALUE_ERROR")
						+ " : " + txt, src);
			return Double.valueOf(value);
		}
		catch (NumberFormatException e)
		{
			// a parameter
		}
		// Text that is not a number is read as a parameter name, quotes removed; a name that is
		// not a LogCst parameter is an error.
		final Logical cst = mng.findByName(LogCst.DATA_TYPE, DataManager.unQuote(txt));
		if (!(cst instanceof LogCst))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt, src);
		return cst;
	}

	/**
	 * Checks a constant expression and evaluates it.
	 * @return its value
	 */
	private static double getConstantValue(final DataManager mng, final CmdArray cmds, final Component src,
			final String code) throws DialogException
	{
		// The empty expression is rejected here because verify accepts it.
		if (code == null || code.trim().isEmpty())
			throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), src);
		// The syntax is checked before the evaluation, so the errors reported are those of the
		// checker, and missing parameters can be offered for creation first.
		verify(mng, cmds, true, code, src);
		final double value;
		try
		{
			value = mng.getEvaluateHelper().evaluate(code);
		}
		catch (GrifException e)
		{
			throw new DialogException(e, src);
		}
		// A NaN result is rejected like a wrong value.
		if (Double.isNaN(value))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + code, src);
		return value;
	}

	/**
	 * Checks the syntax of an expression with the checker of the data manager. An empty expression
	 * is accepted.
	 * @param cst true when only constants are allowed
	 */
	private static void verify(final DataManager mng, final CmdArray cmds, final boolean cst, final String code,
			final Component src) throws DialogException
	{
		// With no data manager there is no check at all.
		if (code == null || code.trim().isEmpty() || mng == null)
			return;
		// With no commands given, a throwaway array receives the creations, so nothing the checker
		// adds is kept.
		final CmdArray c = cmds != null ? cmds : new CmdArray(mng.getDoc());
		final FormatLogsVerifyHelper helper = mng.getSyntaxVerifyHelper();
		final boolean correct;
		try
		{
			correct = helper.verifySyntax(mng, c, cst, helper.getDefaultExpressionTarget(), false, code);
		}
		catch (GrifException e)
		{
			throw new DialogException(e, src);
		}
		// A cancel by the user is checked before the result, so it is raised as an interruption
		// and not as a wrong value.
		if (helper.getUserInterrupt())
			throw new UserInterruptException(null, src);
		if (!correct)
			throw new DialogException(helper.hasErrors() ? helper.getErrors()
					: ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + code, src);
	}
}
