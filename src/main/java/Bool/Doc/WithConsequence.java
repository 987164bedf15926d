package Bool.Doc;

/**
 * An element (sequence of an event tree, state of a risk model) that leads to consequences, held
 * in its "Consequence" format-logicals property as a list of {@link LogConsequence}.
 */
public interface WithConsequence
{
	/** Property holding the consequences (a FormatLogicals of LogConsequence). */
	String PROP_CONSEQUENCE = "Consequence";
}
