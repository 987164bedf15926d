package Util;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Ajout de certificats de confiance aux connexions HTTPS de l'application (site des mises à jour
 * derrière un proxy d'entreprise, par exemple). Les certificats sont ajoutés en mémoire aux
 * certificats de confiance de Java, pour la durée de l'exécution : les fichiers de Java ne sont
 * pas modifiés.
 */
public final class SSLUtils
{
	/** Extensions des fichiers de certificats lus (X.509, forme binaire DER ou texte PEM) */
	private static final String[] CERT_EXTENSIONS = { ".der", ".cer", ".crt", ".pem" };

	/**
	 * Built once from the default trust anchors of Java, then grown by each call, so a second
	 * directory adds to the first instead of replacing it. The synchronized method guards it.
	 */
	private static KeyStore __trustStore;

	private SSLUtils()
	{
	}

	/**
	 * Ajoute aux certificats de confiance ceux des fichiers .der, .cer, .crt et .pem d'un
	 * répertoire. Un répertoire absent est ignoré ; un fichier illisible est signalé dans le log.
	 *
	 * @param dirPath chemin du répertoire
	 * @return le nombre de certificats ajoutés
	 */
	public static synchronized int addCertsToJRE(String dirPath)
	{
		// A null path or a path that is not a directory returns 0 and leaves the trust settings
		// unchanged.
		File dir = dirPath == null ? null : new File(dirPath);
		if (dir == null || !dir.isDirectory())
		{
			Loggeur.log(Loggeur.FINE, "No certificate directory " + dirPath);
			return 0;
		}
		// listFiles gives null on an I/O error, which counts as no certificate.
		File[] files = dir.listFiles();
		if (files == null)
			return 0;
		int added = 0;
		try
		{
			KeyStore store = getTrustStore();
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (File f : files)
			{
				if (!f.isFile() || !isCertificateFile(f))
					continue;
				try (InputStream in = Files.newInputStream(f.toPath()))
				{
					// One file may hold several certificates (a PEM chain, for example), so each
					// one gets its own index.
					Collection<? extends Certificate> certs = cf.generateCertificates(in);
					int i = 0;
					for (Certificate c : certs)
					{
						// The alias is "grif-" + file name + index, e.g. "grif-proxy.pem-0" then
						// "grif-proxy.pem-1". A file with the same name read again overwrites its
						// entries instead of adding duplicates.
						store.setCertificateEntry("grif-" + f.getName() + "-" + (i++), c);
						added++;
						if (c instanceof X509Certificate)
							Loggeur.log(Loggeur.CONFIG, "Certificate added : " + ((X509Certificate) c).getSubjectX500Principal());
					}
				}
				catch (Exception e)
				{
					// A bad file is logged and skipped, and the other files are still read.
					Loggeur.log(Loggeur.WARNING, "Certificate " + f + " not read : " + e.getMessage());
				}
			}
			// The default context is replaced only when something was added, so an empty directory
			// leaves the settings of Java as they were.
			if (added > 0)
				install(store);
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "Certificates of " + dirPath + " not added : " + e.getMessage());
		}
		return added;
	}

	private static boolean isCertificateFile(File f)
	{
		// Locale.ROOT makes ".PEM" match whatever the default locale is.
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : CERT_EXTENSIONS)
			if (name.endsWith(ext))
				return true;
		return false;
	}

	/**
	 * @return les certificats de confiance : ceux de Java, complétés par ceux déjà ajoutés
	 */
	private static KeyStore getTrustStore() throws Exception
	{
		if (__trustStore == null)
		{
			// load(null, null) makes an empty store in memory. The "jre-" entries copy the default
			// anchors so they stay trusted once this store replaces the default.
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			int i = 0;
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
					for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers())
						store.setCertificateEntry("jre-" + (i++), c);
			}
			__trustStore = store;
		}
		return __trustStore;
	}

	private static void install(KeyStore store) throws Exception
	{
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		// Both are set because HttpsURLConnection has its own default factory besides the default
		// SSLContext.
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}
}
