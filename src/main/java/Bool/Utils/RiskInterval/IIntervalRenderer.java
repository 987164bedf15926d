package Bool.Utils.RiskInterval;

/**
 * Renderer of an axis of a risk matrix, which draws the names of the intervals along an arrow
 * ({@link IntervalNameRenderer}).
 */
public interface IIntervalRenderer
{
	/** @return the length (pixels) of the arrow along which the intervals are drawn */
	int getPreferredArrowSize();
}
