package Util.Time;

/**
 * Écriture des options d'instants de calcul, lues par {@link Util.Math.TimeUnit#getTimes(String)}.
 */
public final class ComputationTimeUtil
{
	private ComputationTimeUtil()
	{
	}

	/**
	 * @param from premier instant
	 * @param to dernier instant
	 * @param step pas
	 * @return l'option des instants réguliers : "from 0 to 8760 step 24" (la forme
	 *         que relit {@link Util.Swing.CvtTimeSelectionPanel})
	 */
	public static String createFromToStepOpt(String from, String to, String step)
	{
		// Only the spaces around each value are trimmed. A null from, to or step throws
		// NullPointerException. Example: " 0 ", "8760", " 24" gives "from 0 to 8760 step 24".
		StringBuilder sb = new StringBuilder();
		sb.append("from ").append(from.trim());
		sb.append(" to ").append(to.trim());
		sb.append(" step ").append(step.trim());
		return sb.toString();
	}
}
