package Util.Logging;

import java.util.logging.Level;

/**
 * Message complet : niveau, origine (l'objet ou le fichier concerné), localisation (la page, le
 * cas, la feuille...) et texte.
 */
public class GRIFMessageEx extends DefaultGRIFMessage
{
	/**
	 * @param level niveau du message
	 * @param origin objet ou fichier concerné, peut être null
	 * @param localisation où se trouve l'objet concerné, peut être null
	 * @param msg texte du message
	 */
	public GRIFMessageEx(Level level, Object origin, Object localisation, CharSequence msg)
	{
		// A null text becomes "", so the superclass never receives null.
		super(level, msg == null ? "" : msg);
		setOrigin(origin);
		setLocalisation(localisation);
	}
}
