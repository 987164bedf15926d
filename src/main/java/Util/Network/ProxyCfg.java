package Util.Network;

import Cvt.Launcher.GRIFSetup;

import Util.Bean.Password;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * Réglage du proxy des connexions internet de l'application (recherche des mises à jour,
 * téléchargement des certificats). Le réglage courant est lu dans le fichier setup.ini
 * ({@link GRIFSetup}) au premier usage.
 */
public class ProxyCfg
{
	/** Délai d'établissement d'une connexion, en millisecondes */
	public static final int CONNECT_TIMEOUT = 10000;
	/** Délai de lecture d'une connexion, en millisecondes */
	public static final int READ_TIMEOUT = 30000;

	/**
	 * Read lazily from setup.ini and replaced by setInstance; both are guarded by the class lock.
	 */
	private static ProxyCfg __instance;

	private final ProxyMode _mode;
	private final boolean _useProxy;
	private final String _proxyAddress;
	private final int _proxyPort;
	private final String _login;
	private final String _password;

	/**
	 * @param mode manière de choisir le proxy
	 * @param useProxy vrai pour passer par le proxy donné (mode manuel)
	 * @param proxyAddress adresse du proxy
	 * @param proxyPort port du proxy
	 * @param login identifiant auprès du proxy, ou null
	 * @param password mot de passe auprès du proxy, ou null
	 */
	public ProxyCfg(ProxyMode mode, boolean useProxy, String proxyAddress, int proxyPort, String login, String password)
	{
		// A null mode falls back to JAVA.
		_mode = mode == null ? ProxyMode.JAVA : mode;
		_useProxy = useProxy;
		_proxyAddress = proxyAddress;
		_proxyPort = proxyPort;
		_login = login;
		_password = password;
	}

	/**
	 * @return le réglage courant, lu dans setup.ini au premier appel
	 */
	public static synchronized ProxyCfg getInstance()
	{
		if (__instance == null)
			__instance = readFromSetup();
		return __instance;
	}

	/**
	 * @param cfg nouveau réglage courant (null : relu dans setup.ini au prochain usage)
	 */
	public static synchronized void setInstance(ProxyCfg cfg)
	{
		__instance = cfg;
	}

	private static ProxyCfg readFromSetup()
	{
		try
		{
			Properties props = GRIFSetup.getInstance().getProperties();
			// An unknown mode name or a non-numeric port throws here, and the whole setting falls
			// back to the defaults below. The port defaults to 80.
			ProxyMode mode = ProxyMode.valueOf(props.getProperty(GRIFSetup.OPTION_NETWORK_MODE, ProxyMode.JAVA.name()).trim());
			boolean useProxy = Boolean.parseBoolean(props.getProperty(GRIFSetup.OPTION_NETWORK_USE_PROXY, "false").trim());
			String address = props.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_ADD, "").trim();
			int port = Integer.parseInt(props.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_PORT, "80").trim());
			String login = props.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_LOGIN);
			String pass = props.getProperty(GRIFSetup.OPTION_NETWORK_PROXY_PASS);
			// An absent or empty stored password gives null, not "".
			String password = pass == null || pass.isEmpty() ? null : Password.fromStorage(pass).getPassword();
			return new ProxyCfg(mode, useProxy, address, port, login, password);
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "Network settings not read, default used : " + e.getMessage());
			// Default: Java and system settings, with no manual proxy.
			return new ProxyCfg(ProxyMode.JAVA, false, null, 0, null, null);
		}
	}

	public ProxyMode getMode()
	{
		return _mode;
	}

	/**
	 * @return vrai si les connexions passent par le proxy donné
	 */
	public boolean isUseProxy()
	{
		// The useProxy flag alone is not enough; MANUAL mode and a non-empty address are also
		// required.
		return _mode == ProxyMode.MANUAL && _useProxy && _proxyAddress != null && !_proxyAddress.isEmpty();
	}

	public String getProxyAddress()
	{
		return _proxyAddress;
	}

	public int getProxyPort()
	{
		return _proxyPort;
	}

	public String getLogin()
	{
		return _login;
	}

	public String getPassword()
	{
		return _password;
	}

	/**
	 * Ouvre une connexion selon le réglage : par le proxy donné en mode manuel, sans proxy en mode
	 * manuel sans proxy, selon les réglages de Java en mode Java.
	 *
	 * @param url l'adresse
	 * @return la connexion, non encore établie
	 * @throws IOException si la connexion ne peut être ouverte
	 */
	public URLConnection openConnection(URL url) throws IOException
	{
		URLConnection con;
		if (isUseProxy())
		{
			// InetSocketAddress tries to resolve the host name now. A port outside 0 to 65535
			// throws IllegalArgumentException.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(_proxyAddress, _proxyPort));
			con = url.openConnection(proxy);
			if (_login != null && !_login.isEmpty())
			{
				// Basic proxy authentication uses the Base64 of "login:password" in UTF-8. A null
				// password is sent as empty, and nothing is sent without a login.
				String credentials = _login + ":" + (_password == null ? "" : _password);
				con.setRequestProperty("Proxy-Authorization",
						"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
		}
		else if (_mode == ProxyMode.MANUAL)
			con = url.openConnection(Proxy.NO_PROXY);
		else
			con = url.openConnection();
		// The timeouts apply in every mode, including the JAVA mode via the default selector.
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		return con;
	}

	/**
	 * @return la description du réglage (sans le mot de passe)
	 */
	@Override
	public String toString()
	{
		// The password is never appended, so the text can go to the log.
		StringBuilder sb = new StringBuilder("Proxy : ");
		sb.append(_mode.name());
		if (isUseProxy())
		{
			sb.append(' ').append(_proxyAddress).append(':').append(_proxyPort);
			if (_login != null && !_login.isEmpty())
				sb.append(" (").append(_login).append(')');
		}
		else if (_mode == ProxyMode.MANUAL)
			sb.append(" no proxy");
		return sb.toString();
	}
}
