package Bool.Doc;

import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParamLaw;
import Cvt.Law.ParamNamed;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the "macro" uncertainties that a law parameter depends on. A parameter of the model
 * (a {@link LogCst}) carries an uncertainty when its property "UncertActivate" is set; the
 * uncertainty is a macro one when "MacroParam" is set too: its value is then drawn once for the
 * whole model instead of being written with its distribution in the DAG (see
 * {@link BooleanManagerUtils}). A law parameter depends on such a parameter when its expression
 * names it, directly or through the definition of another parameter, or through a law used as
 * parameter.
 */
public class UncertaintyChecker
{
	/** Property of a parameter: its uncertainty is activated. */
	public static final String PROP_UNCERT_ACTIVATE = "UncertActivate";
	/** Property of a parameter: its uncertainty is a macro one. */
	public static final String PROP_MACRO_PARAM = "MacroParam";

	/** The shared checker (it holds no state). */
	public static final UncertaintyChecker CHECKER = new UncertaintyChecker();

	protected UncertaintyChecker()
	{
	}

	/**
	 * @param param a parameter of a law (may be null)
	 * @return true when the value of the parameter depends on a model parameter whose uncertainty
	 *         is activated as a macro uncertainty
	 */
	public boolean containdMacroUncert(Param param)
	{
		// The visited set is shared across the whole walk, so each model parameter is examined at
		// most once and definitions that refer to each other cannot loop.
		return containdMacroUncert(param, new HashSet<Logical>());
	}

	/**
	 * @param log a parameter of the model (may be null)
	 * @return true when this parameter has an activated macro uncertainty
	 */
	public boolean isMacroUncert(Logical log)
	{
		// Both properties are required: an activated uncertainty without "MacroParam" is not a
		// macro one.
		return log instanceof LogCst && log.isBoolProperty(PROP_UNCERT_ACTIVATE) && log.isBoolProperty(PROP_MACRO_PARAM);
	}

	private boolean containdMacroUncert(Param param, Set<Logical> done)
	{
		if (param instanceof ParamNamed) {
			return containdMacroUncert(((ParamNamed) param).getExpression(), done);
		}
		if (param instanceof ParamLaw) {
			Law law = ((ParamLaw) param).getLaw();
			if (law != null) {
				for (int i = 0; i < law.getNbrParam(); i++) {
					if (containdMacroUncert(law.getParamAt(i), done))
						return true;
				}
			}
		}
		// Any other kind of parameter, and a law parameter without a law, depends on nothing.
		return false;
	}

	private boolean containdMacroUncert(FormatLogicals fl, Set<Logical> done)
	{
		if (fl == null)
			return false;
		List<Logical> used = fl.getLogicals();
		if (used == null)
			return false;
		for (Logical log : used) {
			// A logical already in the set is skipped; seeing it again could not change the
			// result, since a macro one would already have returned true.
			if (log == null || !done.add(log))
				continue;
			if (isMacroUncert(log))
				return true;
			if (log instanceof LogCst) {
				// A constant defined by an expression inherits the macro uncertainties of the
				// parameters named there.
				Object define = log.getProperty(LogVar.PROP_DEFINE);
				if (define instanceof FormatLogicals && containdMacroUncert((FormatLogicals) define, done))
					return true;
			}
		}
		return false;
	}
}
