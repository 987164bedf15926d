package Util.Network;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Manière de choisir le proxy des connexions internet de l'application (option
 * "Network.Mode" du fichier setup.ini, qui garde le nom de la constante).
 */
public enum ProxyMode implements EnumWithDesc
{
	/** Réglages de Java et du système (proxys du système, propriétés http.proxyHost...) */
	JAVA("OPTION_NETWORK_MODE_JAVA"),
	/** Proxy donné par l'utilisateur (adresse, port, identifiant) */
	MANUAL("OPTION_NETWORK_MODE_MANUAL");

	/**
	 * setup.ini stores the constant name, read back by ProxyMode.valueOf. Renaming a constant
	 * makes older files fall back to the default setting.
	 */
	private final String _descKey;

	private ProxyMode(String descKey)
	{
		_descKey = descKey;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	@Override
	public String toString()
	{
		// Returns the localised description for display; storage must use name().
		return getDesc();
	}
}
