package Cvt.Check;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

/**
 * Interface for value checker.
 */
public interface ValueChecker
{
	/**
	 * Verify value.
	 * If value is invalid, an error message is added to <code>msgs</code>.
	 * @param value a value tested (usually an Object)
	 * @param log concerned logical
	 * @param msgs messages receiving the error
	 * @param propKeyForUser property's user class to display human comprehensible message
	 * @return true if value is valid
	 */
	public boolean check(EvaluateHelper evaluateHelper, Object value, Logical log, GRIFMessages msgs, String propKeyForUser);
}
