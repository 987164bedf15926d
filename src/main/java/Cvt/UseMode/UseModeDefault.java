package Cvt.UseMode;

import Cvt.Res.ResCvt;

/**
 * Mode d'utilisation par defaut des applications qui n'en proposent pas d'autre : il ne definit
 * ni propriete ni option, rien n'y est verrouille.
 */
public final class UseModeDefault extends UseMode
{
	/**
	 * Created once when the class loads, with a private constructor, so identity comparisons such
	 * as mode == _onMode hold.
	 */
	private static final UseModeDefault __instance = new UseModeDefault();

	private UseModeDefault()
	{
		super(ResCvt.USEMODE_DEFAULT, ResCvt.USEMODE_DEFAULT_TIP, "UseModeDefault");
	}

	/**
	 * @return l'unique mode par defaut
	 */
	public static UseModeDefault get()
	{
		return __instance;
	}
}
