package Bool;

import Bool.Doc.CCFGroupTypes;
import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;
import Bool.Res.ResAralia;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Helpers for the common cause failures (CCF) of the boolean models. Not instantiable.
 */
public final class BoolCCFUtils
{
	/** The periodic test laws, all written as the complete periodic test in the DAG. */
	private static final int[] PERIODIC_TEST_LAWS = { 4, 6, 20, 24 };

	/** The exponential law is the GLM law without demand failure nor repair. */
	private static final int[] EXPONENTIAL_LAWS = { 1, 2 };

	private BoolCCFUtils()
	{
	}

	/**
	 * @param log a logical
	 * @return the CCF that hold the logical in their members, empty when none
	 */
	public static Collection<LogCCF> getCCF(final Logical log)
	{
		// A null logical gives an empty list rather than an exception, so hasCCF and isCorrect
		// accept a null logical.
		if (log == null)
			return new ArrayList<>();
		return log.getParentUsers(LogCCF.class, "Logicals");
	}

	/**
	 * @param log a logical
	 * @param condition the condition that the CCF must meet (for instance
	 *        {@link LogCCF#__enableCondition}), null for any CCF
	 * @return true when the logical is a member of a CCF that meets the condition
	 */
	public static boolean hasCCF(final Logical log, final Predicate<LogCCF> condition)
	{
		for (LogCCF ccf : getCCF(log))
		{
			// A null condition accepts any CCF, so the answer is then true as soon as one CCF
			// holds the logical, enabled or not.
			if (condition == null || condition.test(ccf))
				return true;
		}
		return false;
	}

	/**
	 * Tells whether two laws may be the laws of the members of one CCF computed with a total
	 * beta factor: the same law, two periodic test laws, or the exponential and the GLM laws.
	 *
	 * @param idLaw1 the identifier of a law
	 * @param idLaw2 the identifier of another law
	 * @return true when the laws are compatible
	 */
	public static boolean isCompatible(final int idLaw1, final int idLaw2)
	{
		if (idLaw1 == idLaw2)
			return true;
		// Two different identifiers are compatible only inside one group. For example, 4 and 20
		// are compatible, and so are 1 and 2, but 1 and 4 are not.
		if (contains(PERIODIC_TEST_LAWS, idLaw1) && contains(PERIODIC_TEST_LAWS, idLaw2))
			return true;
		return contains(EXPONENTIAL_LAWS, idLaw1) && contains(EXPONENTIAL_LAWS, idLaw2);
	}

	private static boolean contains(final int[] ids, final int id)
	{
		for (int i : ids)
		{
			if (i == id)
				return true;
		}
		return false;
	}

	/**
	 * Checks a failure mode as a member of CCF: it must accept CCF (see
	 * {@link FailureMode#isCCFAllowed()}) when an enabled CCF holds it, and two enabled CCF of the
	 * same group type must not both hold it.
	 *
	 * @param fm the failure mode
	 * @param mess receives the errors
	 * @return true when it is correct
	 */
	public static boolean isCorrect(final FailureMode fm, final GRIFMessages mess)
	{
		// Failure modes that are not logicals cannot be CCF members, so they always pass.
		if (!(fm instanceof Logical))
			return true;
		final Logical log = (Logical) fm;
		final List<LogCCF> enabled = new ArrayList<>();
		for (LogCCF ccf : getCCF(log))
		{
			if (LogCCF.__enableCondition.test(ccf))
				enabled.add(ccf);
		}
		if (enabled.isEmpty())
			return true;
		boolean result = true;
		// This is reported once, naming only the first enabled CCF, however many hold the failure
		// mode.
		if (!fm.isCCFAllowed())
		{
			GRIFMessageLog.addLogicalError(mess, log, ResAralia.msgFormat("VERIFY_CCF_MEMBER_NOT_ALLOWED_MF",
					enabled.get(0).getUserUnderstandableName()));
			result = false;
		}
		final Map<CCFGroupTypes, LogCCF> byGroup = new HashMap<>();
		for (LogCCF ccf : enabled)
		{
			final CCFGroupTypes group = ccf.getCCFGroupTypes();
			// A CCF without group type never conflicts with another.
			if (group == null)
				continue;
			// putIfAbsent keeps the first CCF of each group. A second or third CCF of that group
			// is each reported against that first one, and the check goes on to report every
			// clash.
			final LogCCF other = byGroup.putIfAbsent(group, ccf);
			if (other != null)
			{
				GRIFMessageLog.addLogicalError(mess, log, ResAralia.msgFormat("VERIFY_CCF_MEMBER_SAME_GROUP_MF",
						other.getUserUnderstandableName(), ccf.getUserUnderstandableName()));
				result = false;
			}
		}
		return result;
	}
}
