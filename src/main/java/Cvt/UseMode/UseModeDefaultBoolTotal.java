package Cvt.UseMode;

import Cvt.Res.ResCvt;

/**
 * Mode d'utilisation par defaut des modules booleens dans la version complete d'entreprise : seul
 * mode propose dans cette version, il ne verrouille ni propriete ni option.
 */
public final class UseModeDefaultBoolTotal extends UseMode
{
	private static final UseModeDefaultBoolTotal __instance = new UseModeDefaultBoolTotal();

	private UseModeDefaultBoolTotal()
	{
		// Shares name and tooltip with UseModeDefault; only the third argument tells the two modes
		// apart.
		super(ResCvt.USEMODE_DEFAULT, ResCvt.USEMODE_DEFAULT_TIP, "UseModeDefaultBoolTotal");
	}

	/**
	 * @return l'unique mode par defaut booleen de la version complete
	 */
	public static UseModeDefaultBoolTotal get()
	{
		return __instance;
	}
}
