package Cvt.UseMode;

import Cvt.Res.ResCvt;

/**
 * Mode systeme : actif le temps du chargement d'un document (et des modifications faites par les
 * modes eux-memes). Il ne definit ni propriete ni option : aucune valeur n'y est verrouillee.
 */
public final class UseModeSystem extends UseMode
{
	/**
	 * Single instance, created when the class loads; the private constructor prevents any other.
	 */
	private static final UseModeSystem __instance = new UseModeSystem();

	private UseModeSystem()
	{
		super(ResCvt.USEMODE_SYSTEM, ResCvt.USEMODE_SYSTEM_TIP, "UseModeSystem");
	}

	/**
	 * @return l'unique mode systeme
	 */
	public static UseModeSystem get()
	{
		return __instance;
	}
}
