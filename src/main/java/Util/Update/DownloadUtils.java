/*
 * Opens URL input streams through the shared ProxyCfg instance and saves them to files.
 * createFileStream first connects with the current proxy configuration. On an IOException it logs
 * the error and, when allowed, asks the user whether to search for a proxy. If the user answers
 * yes, it retries after createInputStream replaces the global ProxyCfg with an auto-detected one.
 * downloadFile and downloadCertificate build on that path; the certificate download never shows
 * the dialog and reports failure as false.
 */
package Util.Update;

import Cvt.Launcher.GRIFSetup;

import Util.Appl.Application;
import Util.File.FileCopyUtility;
import Util.Logging.Loggeur;
import Util.Network.AutoDetect.ProxyAutoDetec;
import Util.Network.ProxyCfg;
import Util.Swing.CvtOptionPane;
import Util.Update.Applyer.ResUpdateApplyer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * This class download function for URL
 */
public abstract class DownloadUtils {

    private DownloadUtils() {
    }
    public static void downloadFile(final String url, final File dest, final boolean withMsgError)throws IOException {
	InputStream stream = createFileStream(url, withMsgError);
	OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dest));
	// Copies the whole remote stream into dest; FileOutputStream opens without append, so an
	// existing file is overwritten.
	FileCopyUtility.copy(stream, outputStream);
	outputStream.close();
    }
    public static InputStream createFileStream(final String url) throws IOException {
	return createFileStream(url, true);
    }
    public static InputStream createFileStream(final String url, final boolean withMsgError) throws IOException {
	URL newURL = new URL(url);
	try {
	    return createInputStream(newURL, false);
	} catch (IOException e) {
 	    Loggeur.log(e);
	    System.out.println(e.getMessage());
	    // If withMsgError is false or the user answers no, the first exception is rethrown below.
	    if (withMsgError) {
		String msgString = ResUpdateApplyer.msgFormat("UPDATE_SEARCH_PROXY_CONFIG_MF", url);
		Application appl = Application.getApplication();
		int res = CvtOptionPane.showConfirmDialog(appl == null ? null : appl.getFrame(), msgString, "",
			JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
		    // A failure on this retry propagates its own IOException instead of the original one.
		    return createInputStream(newURL, true);
		}
	    }
	    throw e;
	}
    }
    private static InputStream createInputStream(final URL newURL, final boolean searchProxyConfig) throws IOException {
    	if (searchProxyConfig) {
    	// Proxy detection probes the configured update site rather than the requested URL, with a
    	// default used when the property is absent.
    	Object url = GRIFSetup.getInstance().getProperties().getProperty("Network.UpdateWebSite", "https://download.example");
	    Application appl = Application.getApplication();
	    ProxyCfg newCfg = ProxyAutoDetec.searchProxies(appl == null ? null : appl.getFrame(), url.toString());
	    // Replaces the process-wide configuration, so every later createConnection call uses the
	    // detected proxies.
	    ProxyCfg.setInstance(newCfg);
	}
	URLConnection urlConnection = createConnection(newURL);
	// Disables caching so each call fetches fresh content from the server.
	urlConnection.setUseCaches(false);

	return urlConnection.getInputStream();
    }
    public static URLConnection createConnection(final URL xmlUrl) throws IOException {
	ProxyCfg cfg = ProxyCfg.getInstance();
	return cfg.openConnection(xmlUrl);
    }
    // TODO: use string ressources
    public static final boolean downloadCertificate(final File dest) {
	Loggeur.log(Level.INFO, "Attempting to download certificates...");
	try {
	    // Creates any missing parent directories before the file is written.
	    dest.getParentFile().mkdirs();
	    DownloadUtils.downloadFile("https://files.example/certificates/update-site.der", dest, false);

	} catch (Exception error) {
	    Loggeur.log(Level.SEVERE,
		    "Can not download the online certificate because of " + error.getMessage());
	    return false;
	}
	Loggeur.log(Level.INFO, "Download of the certificate successfull : update-site.der");
	return true;
    }
}
