package Bool.Tables;

import Cvt.Document;
import Cvt.Script.ScriptItemResult;

/**
 * A table model (or a delegate of one) whose column shows, for each logical, a result of the
 * computations chosen by a script ({@link ScriptItemResult}).
 */
public interface ModelTableWithScriptItemResult
{
	/** @return the script of the column, null when none */
	ScriptItemResult getScript();

	/**
	 * @param script the script of the column
	 */
	void setScript(ScriptItemResult script);

	/**
	 * Takes the results of another document (its result bank).
	 *
	 * @param doc the document, null when none
	 */
	void changeResultBank(Document doc);
}
