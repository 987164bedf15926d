package Bool.Law;

import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;
import Bool.Res.ResAralia;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;
import Util.Math.CvtMath;

import java.util.List;

/**
 * Checks of the laws of the events impacted by a CCF. Not instantiable.
 */
public final class LawCheckerUtils
{
	private LawCheckerUtils()
	{
	}

	/**
	 * Checks that the laws of the events impacted by a CCF have the same value of a parameter (the
	 * repair rate of the GLM laws, for example, when the CCF law is computed from them).
	 *
	 * @param ccf the CCF
	 * @param paramID the identifier of the parameter in the laws
	 * @param mess receives the error
	 * @return true when every impacted law has the same value (or lacks the parameter)
	 */
	public static boolean containSameParameter(final LogCCF ccf, final int paramID, final GRIFMessages mess)
	{
		// Without a document there is no evaluator, so the check passes.
		if (ccf.getDoc() == null)
			return true;
		final EvaluateHelper evaluator = ccf.getDoc().getLogicalManager().getEvaluateHelper();
		final List<FailureMode> events = ccf.getImpactedEvents();
		Double ref = null;
		String refName = null;
		for (FailureMode fm : events)
		{
			final Law law = fm.getLaw();
			if (law == null)
				continue;
			final Param param = law.getParamWithID(paramID);
			if (param == null)
				continue;
			final double value = param.getDoubleValue(evaluator);
			if (ref == null)
			{
				// The first law that has the parameter becomes the reference, and the error names
				// that event.
				ref = value;
				refName = ((Logical) fm).getUserUnderstandableName();
				continue;
			}
			// Values are compared with a tolerance of 1e-12 rather than exactly.
			if (!CvtMath.equalsDouble(ref, value, 1e-12))
			{
				final String label = law.getManager().getParamLabel(paramID);
				GRIFMessageLog.addLogicalError(mess, ccf, ResAralia.msgFormat("VERIFY_CCF_LAW_DIFFERENT_PARAM_MF", label, refName,
						ref, ((Logical) fm).getUserUnderstandableName(), value));
				// The check stops at the first difference, so a CCF gets at most one such error.
				return false;
			}
		}
		return true;
	}
}
