package Util.Network.AutoDetect;

import Util.Logging.Loggeur;
import Util.Network.ProxyCfg;
import Util.Network.ProxyMode;

import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Recherche d'un accès à internet : les proxys proposés par le système (et par les réglages de
 * Java) pour une adresse sont essayés un à un, puis l'accès direct. Le premier qui atteint
 * l'adresse donne le réglage trouvé. Chaque essai est écrit dans le log de la classe (voir
 * {@link Loggeur#setAdditionalLogger(Class, Util.Logging.ILogger)}).
 */
public final class ProxyAutoDetec
{
	/** Délai de chaque essai, en millisecondes */
	public static final int TEST_TIMEOUT = 5000;

	private ProxyAutoDetec()
	{
	}

	private static void log(String msg)
	{
		Loggeur.log(ProxyAutoDetec.class, Loggeur.INFO, msg);
	}

	/**
	 * Cherche un accès à une adresse.
	 *
	 * @param parent fenêtre de l'application (non utilisée pendant la recherche, qui ne pose pas de
	 *            question)
	 * @param url l'adresse à atteindre (site des mises à jour)
	 * @return le réglage (mode manuel, avec ou sans proxy) qui atteint l'adresse, ou null si aucun
	 */
	public static ProxyCfg searchProxies(Window parent, String url)
	{
		log(ResProxy.msgFormat(ResProxy.SEARCH_START_MF, url));
		URL target;
		URI uri;
		try
		{
			// A malformed URL or one not convertible to a URI is logged and gives null.
			target = new URL(url);
			uri = target.toURI();
		}
		catch (Exception e)
		{
			log(ResProxy.msgFormat(ResProxy.SEARCH_FAILED_MF, url, e.getMessage()));
			return null;
		}

		// LinkedHashSet drops duplicate proxies and keeps the selector's order.
		Set<Proxy> candidates = new LinkedHashSet<>();
		// The property is set so the default selector consults system proxies. It is restored in
		// finally so the rest of the application keeps its own setting.
		String oldUseSystem = System.getProperty("java.net.useSystemProxies");
		try
		{
			System.setProperty("java.net.useSystemProxies", "true");
			ProxySelector selector = ProxySelector.getDefault();
			if (selector != null)
				candidates.addAll(selector.select(uri));
		}
		catch (Exception e)
		{
			// A selector failure is only logged; the direct access below is still tried.
			Loggeur.log(Loggeur.FINE, "Proxy selector : " + e.getMessage());
		}
		finally
		{
			if (oldUseSystem == null)
				System.clearProperty("java.net.useSystemProxies");
			else
				System.setProperty("java.net.useSystemProxies", oldUseSystem);
		}
		List<Proxy> ordered = new ArrayList<>();
		// Only HTTP proxies are kept. SOCKS and DIRECT entries are dropped, and direct access is
		// appended once, last.
		for (Proxy p : candidates)
			if (p.type() == Proxy.Type.HTTP)
				ordered.add(p);
		ordered.add(Proxy.NO_PROXY);

		for (Proxy proxy : ordered)
		{
			String desc = proxy.type() == Proxy.Type.DIRECT ? "DIRECT" : String.valueOf(proxy.address());
			log(ResProxy.msgFormat(ResProxy.SEARCH_TRY_MF, desc));
			try
			{
				testConnection(target, proxy);
				log(ResProxy.msgFormat(ResProxy.SEARCH_FOUND_MF, desc));
				// Direct success becomes manual mode without a proxy, so later connections bypass
				// the system settings.
				if (proxy.type() == Proxy.Type.DIRECT)
					return new ProxyCfg(ProxyMode.MANUAL, false, null, 0, null, null);
				SocketAddress addr = proxy.address();
				// A proxy whose address is not an InetSocketAddress gives no setting, and the next
				// one is tried.
				if (addr instanceof InetSocketAddress)
				{
					InetSocketAddress inet = (InetSocketAddress) addr;
					return new ProxyCfg(ProxyMode.MANUAL, true, inet.getHostString(), inet.getPort(), null, null);
				}
			}
			catch (IOException e)
			{
				log(ResProxy.msgFormat(ResProxy.SEARCH_FAILED_MF, desc, e.getMessage()));
			}
		}
		log(ResProxy.getString(ResProxy.SEARCH_NOT_FOUND));
		return null;
	}

	private static void testConnection(URL url, Proxy proxy) throws IOException
	{
		URLConnection con = url.openConnection(proxy);
		con.setConnectTimeout(TEST_TIMEOUT);
		con.setReadTimeout(TEST_TIMEOUT);
		con.setUseCaches(false);
		if (con instanceof HttpURLConnection)
		{
			HttpURLConnection http = (HttpURLConnection) con;
			// HEAD fetches no body. Any status other than 407 counts as a working route, even 4xx
			// or 5xx, because a response came back.
			http.setRequestMethod("HEAD");
			int code = http.getResponseCode();
			http.disconnect();
			if (code == HttpURLConnection.HTTP_PROXY_AUTH)
				throw new IOException("proxy authentication required (407)");
			if (code < 0)
				throw new IOException("no HTTP response");
			return;
		}
		// A non-HTTP connection is proven by reading a single byte.
		try (InputStream in = con.getInputStream())
		{
			in.read();
		}
	}
}
