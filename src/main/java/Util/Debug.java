package Util;

/**
 * Indique si l'application est une version de développement. Ce drapeau est fixé à la
 * construction ; la version livrée est construite avec {@link #DEBUG} à false (aucun réglage au
 * lancement ne le change, les vérifications de licence restent donc toujours actives).
 */
public final class Debug
{
	/** Version de développement */
	public static final boolean DEBUG = false;

	private Debug()
	{
	}

	/**
	 * @return vrai pour une version de développement
	 */
	public static boolean isDebug()
	{
		// DEBUG is fixed at build time: no runtime setting is read here, so changing it needs a
		// rebuild.
		return DEBUG;
	}
}
