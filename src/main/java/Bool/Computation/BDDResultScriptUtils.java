package Bool.Computation;

import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResult;

/**
 * Helpers of the scripts that read the results of the boolean computations. Not instantiable.
 */
public final class BDDResultScriptUtils
{
	private BDDResultScriptUtils()
	{
	}

	/**
	 * Gives the formula of a script, as shown to the user: the function of the result (such as
	 * "U(t)"), the column read when it is not the value, and the filter: "avg(U(t))", "max(w(t))",
	 * "U(t)[last]" or "U(t)[t=8760]".
	 *
	 * @param doc the document of the script
	 * @param script the script
	 * @return the formula
	 */
	public static String getFormula(final Document doc, final ScriptItemResult script)
	{
		final Object[] path = script.getResultPath();
		// A path that does not name a boolean computation type falls back to the raw script text,
		// and a null text gives "".
		if (path == null || path.length < 2 || !(path[1] instanceof BDDComputeTypes))
		{
			final String txt = script.getScript();
			return txt == null ? "" : txt;
		}
		final BDDComputeTypes type = (BDDComputeTypes) path[1];
		final StringBuilder function = new StringBuilder();
		final String symbol = ResCvt.findString(type.getFunctionKeyName());
		// The translated symbol takes precedence; the plain function name is used only when no
		// resource string exists.
		function.append(symbol != null ? symbol : type.getFunctionName());
		final String idx = script.getIdx();
		// The "value" column is implied, so it adds no suffix: "U(t)" rather than "U(t).value".
		if (idx != null && !idx.isEmpty() && !"value".equals(idx))
			function.append('.').append(idx);

		final String filter = script.getIdxFilter();
		final String matching = script.getMatching();
		if (filter == null || filter.isEmpty())
			return function.toString();
		if (ScriptItemResult.LAST.equals(filter))
			return function.append('[').append(ScriptItemResult.LAST).append(']').toString();
		// min, max and avg wrap the function only without a matching value; with one they take the
		// bracket form, such as "U(t)[max=3]".
		if ((ScriptItemResult.MIN.equals(filter) || ScriptItemResult.MAX.equals(filter)
				|| ScriptItemResult.AVG.equals(filter)) && (matching == null || matching.trim().isEmpty()))
			return filter + "(" + function + ")";
		return function.append('[').append(filter).append('=').append(matching == null ? "" : matching).append(']')
				.toString();
	}
}
