/*
 * Supplies the shared plumbing for value checkers: subclasses implement only the three-argument
 * check, which throws GrifException for an invalid value. The two final check overloads turn that
 * exception into either a DialogException tied to a component or a logged message with a false
 * result. getValue evaluates formula-like input through the EvaluateHelper, and getErrCommunMsg
 * builds the property prefix that each error message here starts with.
 */
package Cvt.Check;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.awt.Component;
import java.util.logging.Level;

/**
 * Abstract class (partial implementation) to make ValueChecker.<br>
 * You must implement <code>check(EvaluateHelper evaluateHelper, Object value, String propKeyForUser)</code>.
 */

public abstract class ValueCheckerAbstract implements ValueChecker
{
	/**
	 * Used only by the message-logging overload; SEVERE unless setLevel changes it.
	 */
	protected Level _level = Level.SEVERE;
	
	public final void setLevel(Level level)
	{
		_level = level;
	}
	
	public final boolean check(Component comp, EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws DialogException
	{
		try
		{
			return check(evaluateHelper, value, propKeyForUser);
		}
		catch (GrifException e)
		{
			throw new DialogException(e.getMessage(), comp);
		}
	}
	
	@Override
	public final boolean check(EvaluateHelper evaluateHelper, Object value, Logical log, GRIFMessages msgs, String propKeyForUser)
	{
		try
		{
			return check(evaluateHelper, value, propKeyForUser);
		}
		catch (GrifException e)
		{
			// The exception text is logged against the logical at _level, so the caller gets false
			// instead of an exception.
			GRIFMessageLog.addLogicalMessage(msgs, log, e.getMessage(), _level);
			return false;
		}
	}
	
	public abstract boolean check(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException;
	
	/**
	 * Get interal double value.
	 * A GrifException is thrown if <code>value</code> is neither a <code>FormatLogicals</code> nor a String.
	 * @param value a value to evaluate
	 */
	protected double getValue(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		// Numbers are rejected here; the numeric checkers in this package handle them before
		// falling back to this method.
		if (!(value instanceof FormatLogicals || value instanceof String))
		{
			StringBuilder msg = new StringBuilder();
			msg.append(getErrCommunMsg(propKeyForUser));
			msg.append(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			msg.append(" (");
			msg.append(String.valueOf(value));
			msg.append(")");
			
			throw new GrifException(msg.toString());
		}
			
		// Both accepted types are evaluated through their string form.
		return evaluateHelper.evaluate(value.toString());
	}
	
	protected String getErrCommunMsg(String propKeyForUser)
	{
		StringBuilder msg = new StringBuilder();
		// A null key yields an empty prefix, so the message starts directly with the detail.
		if (propKeyForUser != null)
		{
			msg.append(ResCvt.msgFormat("DLG_MSG_CHECKER_PROPERTY_PREFIX_MF", ResCvt.getString(propKeyForUser)));
			msg.append("\n");
		}
		
		return msg.toString();
	}
}
