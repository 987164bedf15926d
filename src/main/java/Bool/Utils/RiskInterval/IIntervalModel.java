package Bool.Utils.RiskInterval;

import java.util.Observer;

/**
 * Model of the intervals of an axis of a risk matrix (classes of frequency or of gravity): their
 * number and their names. The renderers observe it to follow its changes
 * ({@link java.util.Observable}).
 */
public interface IIntervalModel
{
	/**
	 * @param observer notified of the changes of the intervals
	 */
	void addObserver(Observer observer);

	/**
	 * @param observer no more notified
	 */
	void deleteObserver(Observer observer);

	/** @return the number of intervals */
	int getIntervalsCount();

	/**
	 * @param idx the index of an interval (0 for the lowest)
	 * @return its name, never null
	 */
	String getIntervalName(int idx);
}
