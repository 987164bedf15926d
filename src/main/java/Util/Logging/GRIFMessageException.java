package Util.Logging;

import java.util.logging.Level;

/**
 * Message d'erreur (niveau SEVERE) construit à partir d'une exception : le texte est le message de
 * l'exception (ou son nom de classe s'il n'y en a pas) et la pile d'appel reste disponible par
 * {@link #getStack()} pour être loggée.
 */
public class GRIFMessageException extends DefaultGRIFMessage
{
	private final Throwable _exception;

	/**
	 * @param exception l'exception
	 */
	public GRIFMessageException(Throwable exception)
	{
		// The text is computed in a static helper because the constructor call to this() must come
		// first.
		this(exception, getText(exception));
	}

	/**
	 * @param exception l'exception
	 * @param msg texte du message
	 */
	protected GRIFMessageException(Throwable exception, CharSequence msg)
	{
		super(Level.SEVERE, msg);
		_exception = exception;
	}

	private static String getText(Throwable exception)
	{
		// A null exception gives an empty text, and getStack() then returns "".
		if (exception == null)
			return "";
		String msg = exception.getLocalizedMessage();
		// A missing or empty message falls back to the class name: a NullPointerException without
		// a message gives "java.lang.NullPointerException".
		return (msg == null || msg.isEmpty()) ? exception.getClass().getName() : msg;
	}

	/**
	 * @return l'exception à l'origine du message
	 */
	public Throwable getException()
	{
		return _exception;
	}

	/**
	 * @return la pile d'appel de l'exception, ou "" sans exception
	 */
	public String getStack()
	{
		return _exception == null ? "" : Loggeur.printStackTrace(_exception);
	}
}
