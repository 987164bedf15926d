package Util.Logging;

import java.util.logging.Level;

/**
 * Un message s'associant avec un niveau d'importance et un texte explicatif.
 */
public interface GRIFMessage extends Comparable<GRIFMessage>
{

	/**
	 * The level drives the ordering in DefaultGRIFMessage and the error and warning tests of
	 * GRIFMessages.
	 */
	public abstract Level getLevel();

	public abstract String getMessage();

	public abstract Object getOrigin();

	public abstract Object getLocalisation();

	@Override
	public abstract String toString();

}
