package Util.Logging;

import java.util.logging.Level;

/**
 * Logger additionnel associé à une classe par {@link Loggeur#setAdditionalLogger(Class, ILogger)} :
 * il reçoit aussi chaque message loggé pour cette classe (par exemple pour l'afficher dans une
 * fenêtre).
 */
public interface ILogger
{
	/**
	 * @param level niveau du message
	 * @param msg texte du message
	 */
	void log(Level level, String msg);
}
