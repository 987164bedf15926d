package Bool.Tables;

import Bool.Computation.BDDComputeTypes;

import Cvt.Script.ScriptItemResult;
import Cvt.TableLog.ModelTableLogWithDelegates;

/**
 * A table model that holds a column of results chosen by a script, as its delegate registered
 * under the key {@value #SCRIPT_DELEGATE_KEY}.
 */
public interface ModelTableWithScriptItemResultProvider
{
	/** Key of the delegate of the column of results. */
	String SCRIPT_DELEGATE_KEY = "ScriptTableModel";

	/**
	 * @return the delegate of the column of results, null when the table has none
	 */
	default ModelTableWithScriptItemResult getTableModelWithScripts()
	{
		// Only a table with delegates can hold the column; any other implementer gets null.
		if (!(this instanceof ModelTableLogWithDelegates))
			return null;
		final Object delegate = ((ModelTableLogWithDelegates) this).getDelegate(SCRIPT_DELEGATE_KEY);
		// A delegate registered under the key that is not a column of script results also gives
		// null.
		return delegate instanceof ModelTableWithScriptItemResult ? (ModelTableWithScriptItemResult) delegate : null;
	}

	/**
	 * @return a script giving the mean over the time of the frequency w(t)
	 */
	default ScriptItemResult createUFIAvgScript()
	{
		// The same arguments as createPrAvgScript, with the UFI computation type in place of PR.
		return new ScriptItemResult(null, new Object[] { 100, BDDComputeTypes.UFI, null }, "value",
				ScriptItemResult.AVG, null);
	}

	/**
	 * @return a script giving the mean over the time of the unavailability U(t)
	 */
	default ScriptItemResult createPrAvgScript()
	{
		return new ScriptItemResult(null, new Object[] { 100, BDDComputeTypes.PR, null }, "value",
				ScriptItemResult.AVG, null);
	}
}
