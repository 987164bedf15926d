package Aladdin;

import Cvt.Appl;
import Cvt.Launcher.GRIFSetup;
import Cvt.Res.ResCvt;

import Util.Appl.Application;
import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Licence du logiciel, adossee a une cle Sentinel (HASP) locale ou a un serveur de licences
 * (cle reseau, option {@link GRIFSetup#OPTION_SETUP_NET} du setup.ini).
 * <p>
 * La recherche de la cle se fait a la creation de l'instance d'une fonctionnalite
 * ({@link #getInstance(int)}). Sur ces postes aucune cle ni aucun pilote de cle n'est present :
 * la recherche ne trouve pas de cle et la version est alors la version de demonstration
 * ({@link GRIFVersion#DEMO}), avec toutes les limites que ses appelants imposent a une demo.
 * Avec l'option de cle reseau, l'interrogation du serveur de licences est refusee.
 * Aucune option, aucun reglage, aucune date ni aucun fichier ne change cette version.
 * <p>
 * Les fonctions qui demandent la cle (dechiffrement, lecture de la memoire de la cle, ouverture
 * de session) levent une {@link HaspException}.
 */
public final class CvtHasp {

	/**
	 * Les genres de licence.
	 */
	public enum GRIFVersion {
		/** Version d'evaluation : aucune licence detectee. */
		DEMO,
		/** Licence limitee dans le temps, au nom d'une societe. */
		TIME,
		/** Licence commerciale adossee a une cle. */
		STANDARD,
		/** Version complete d'entreprise. */
		TOTAL
	}

	/** Identifiant de fonctionnalite utilise hors d'une application (aucune Appl). */
	private static final int NO_FEATURE = 0;

	/** Instances par identifiant de fonctionnalite. */
	private static final Map<Integer, CvtHasp> __instances = new HashMap<Integer, CvtHasp>();

	/** Identifiant de la fonctionnalite de cette instance. */
	private final int _featureId;

	/** Vrai si la licence est demandee a un serveur (cle reseau). */
	private final boolean _net;

	/** Messages de la recherche de la cle. */
	private final GRIFMessages _messages = new GRIFMessages();

	private CvtHasp(int featureId) {
		_featureId = featureId;
		// _net is read before lookUp(), which picks its warning from it.
		_net = readNetOption();
		lookUp();
	}

	/**
	 * Retourne la licence de la fonctionnalite de l'application courante
	 * (voir {@link Appl#getHaspID()}).
	 */
	public static CvtHasp getInstance() {
		// Stays NO_FEATURE when the current application is not an Appl or getHaspID() throws; the
		// exception is logged and does not reach the caller.
		int featureId = NO_FEATURE;
		Application appl = Application.getApplication();
		if (appl instanceof Appl) {
			try {
				featureId = ((Appl) appl).getHaspID();
			} catch (RuntimeException e) {
				Loggeur.log(e);
			}
		}
		return getInstance(featureId);
	}

	/**
	 * Retourne la licence d'une fonctionnalite donnee ; la cle est recherchee a la premiere demande.
	 * @param featureId l'identifiant de la fonctionnalite (package, module ou plugin)
	 */
	public static CvtHasp getInstance(int featureId) {
		// Lookup and creation share one lock, so each featureId gets a single instance and its key
		// search runs once, even from several threads.
		synchronized (__instances) {
			CvtHasp hasp = __instances.get(featureId);
			if (hasp == null) {
				hasp = new CvtHasp(featureId);
				__instances.put(featureId, hasp);
			}
			return hasp;
		}
	}

	/**
	 * Lit dans le setup.ini si la licence est demandee a un serveur de licences.
	 */
	private static boolean readNetOption() {
		try {
			// An absent option reads as "false". After trimming, only "true" in any case enables
			// the network key. A failing setup read falls back to the local key.
			String net = GRIFSetup.getInstance().getProperties().getProperty(GRIFSetup.OPTION_SETUP_NET, "false");
			return Boolean.parseBoolean(net.trim());
		} catch (RuntimeException e) {
			Loggeur.log(e);
			return false;
		}
	}

	/**
	 * Recherche de la cle. Aucune cle n'est presente sur ce poste et aucun serveur de licences
	 * n'est interroge : la recherche echoue et ses messages sont conserves.
	 */
	private void lookUp() {
		String msg;
		// The warning stays in _messages for getMessages() and toStringLicenceInfos(). It is also
		// the text of every HaspException thrown for this feature.
		if (_net) {
			msg = ResCvt.msgFormat("MSG_HASP_NET_LOOKUP_REFUSED_MF", String.valueOf(_featureId));
		} else {
			msg = ResCvt.msgFormat("MSG_HASP_NO_KEY_FOUND_MF", String.valueOf(_featureId));
		}
		_messages.addWarning(msg);
		Loggeur.log(Loggeur.CONFIG, "Licence feature " + _featureId + (_net ? " (network key)" : " (local key)")
				+ ": no key found, demo version");
	}

	/**
	 * Le message de l'erreur levee quand une fonction demande la cle.
	 */
	private String noKeyMessage() {
		// Same text as the warning recorded by lookUp(), so the error and the messages agree.
		return _net ? ResCvt.msgFormat("MSG_HASP_NET_LOOKUP_REFUSED_MF", String.valueOf(_featureId))
				: ResCvt.msgFormat("MSG_HASP_NO_KEY_FOUND_MF", String.valueOf(_featureId));
	}

	////////////////////////
	// Genre de licence
	////////////////////////

	/**
	 * @return le genre de la licence : aucune cle n'etant detectee, la version de demonstration
	 */
	public static GRIFVersion getVersion() {
		// Static, so the answer is the same for every feature and every instance.
		return GRIFVersion.DEMO;
	}

	/**
	 * @return vrai si une cle soutient la licence ; faux ici, aucune cle n'etant detectee
	 */
	public static boolean isVersionWithHasp() {
		return false;
	}

	/**
	 * @return la societe d'une licence limitee dans le temps ; vide sans une telle licence
	 */
	public static String getTempCompany() {
		return "";
	}

	/**
	 * @return la date limite d'une licence limitee dans le temps, ou null s'il n'y en a pas
	 */
	public static Calendar getTimeLimit() {
		return null;
	}

	/**
	 * @return les messages de la recherche de la cle
	 */
	public GRIFMessages getMessages() {
		return _messages;
	}

	/**
	 * @return vrai si le logiciel peut etre utilise (la demonstration l'est, avec ses limites)
	 */
	public boolean isVersionUsable() {
		// getVersion() never returns null here, so this is always true and isLimitedVersion()
		// reduces to isVersionDemo().
		return getVersion() != null;
	}

	/**
	 * @return vrai pour la version de demonstration
	 */
	public boolean isVersionDemo() {
		return getVersion() == GRIFVersion.DEMO;
	}

	/**
	 * @return vrai pour une licence commerciale adossee a une cle
	 */
	public boolean isVersionFullStandard() {
		// A STANDARD version counts as full only with a key behind it.
		return getVersion() == GRIFVersion.STANDARD && isVersionWithHasp();
	}

	/**
	 * @return vrai pour la version complete d'entreprise
	 */
	public boolean isVersionFullTotal() {
		return getVersion() == GRIFVersion.TOTAL;
	}

	/**
	 * @return vrai si les limites de la demonstration s'appliquent (demonstration ou licence inutilisable)
	 */
	public boolean isLimitedVersion() {
		return isVersionDemo() || !isVersionUsable();
	}

	/**
	 * @return vrai si la licence est demandee a un serveur de licences (cle reseau)
	 */
	public boolean isNet() {
		return _net;
	}

	////////////////////////
	// Informations de la cle
	////////////////////////

	/**
	 * @return le numero de la cle ; vide sans cle
	 */
	public String getLicenseSerial() {
		return "";
	}

	/**
	 * @return l'annee de maintenance de la licence ; 0 sans cle
	 */
	public int getLicenseYear() {
		return 0;
	}

	/**
	 * @return le client de la licence ; vide sans cle
	 */
	public String getLicenseCustomer() {
		return "";
	}

	/**
	 * @return le genre de reseau de la licence ; vide sans cle
	 */
	public String getLicenseNetwork() {
		return "";
	}

	/**
	 * @return une description lisible de l'etat de la licence
	 */
	public String toStringLicenceInfos() {
		StringBuilder sb = new StringBuilder();
		// Gives for instance "DEMO (local key) - " followed by the recorded warning.
		sb.append(getVersion().name());
		sb.append(_net ? " (network key)" : " (local key)");
		sb.append(" - ");
		sb.append(_messages.toString().trim());
		return sb.toString();
	}

	////////////////////////
	// Fonctions de la cle
	////////////////////////

	/**
	 * Dechiffre les donnees avec la cle.
	 * @param data les donnees, dechiffrees sur place
	 * @throws HaspException toujours ici : aucune cle n'est presente
	 */
	public void decrypt(byte[] data) throws HaspException {
		// The data is left as passed.
		throw new HaspException(noKeyMessage());
	}

	/**
	 * Lit la memoire en lecture seule de la cle.
	 * @param offset la position de lecture
	 * @param buffer le tampon a remplir
	 * @throws HaspException toujours ici : aucune cle n'est presente
	 */
	public void readOnly(int offset, byte[] buffer) throws HaspException {
		throw new HaspException(noKeyMessage());
	}

	/**
	 * Ouvre une session sur la cle pour une fonctionnalite.
	 * @param scope la portee de la recherche (null : toutes les cles accessibles)
	 * @param featureId l'identifiant de la fonctionnalite
	 * @throws HaspException si la session ne peut etre ouverte ; toujours ici, aucune cle n'etant
	 *         presente et l'interrogation d'un serveur de licences etant refusee
	 */
	public void login(String scope, int featureId) throws HaspException {
		// The refusal is logged before the exception is built.
		Loggeur.log(Loggeur.CONFIG, "Hasp login refused for feature " + featureId);
		// The message is that of the featureId given, not of this instance. A first request for
		// that feature creates its instance and records its own warning.
		throw new HaspException(getInstance(featureId).noKeyMessage());
	}

	/**
	 * Ferme la session ouverte sur la cle. Aucune session n'est ouverte sans cle : rien a liberer.
	 * @throws HaspException en cas d'erreur de la cle
	 */
	public void logout() throws HaspException {
		// Throws nothing, so callers can log out without having logged in.
		Loggeur.log(Loggeur.FINE, "Hasp logout: no session opened for feature " + _featureId);
	}

	////////////////////////
	// Mise a jour et transfert de licence
	////////////////////////

	/**
	 * Produit les informations de mise a jour de la licence (true) ou l'empreinte du poste (false).
	 * Sans cle ni environnement de licence sur ce poste, rien ne peut etre produit : l'utilisateur
	 * en est averti.
	 * @param appl l'application (null depuis le lanceur)
	 * @param forKeyUpdate true pour la demande de mise a jour d'une cle, false pour l'empreinte
	 */
	public static void generateUpdateInformation(Application appl, boolean forKeyUpdate) {
		// The flag only selects which refusal is shown; nothing is written.
		String msg = ResCvt.getString(forKeyUpdate ? "MSG_HASP_UPDATE_INFO_NO_KEY" : "MSG_HASP_FINGERPRINT_UNAVAILABLE");
		showError(appl, msg);
	}

	/**
	 * Applique une mise a jour de licence a la cle. Sans cle, la mise a jour est refusee.
	 * @param appl l'application (null depuis le lanceur)
	 */
	public static void updateKey(Application appl) {
		showError(appl, ResCvt.getString("MSG_HASP_UPDATE_NO_KEY"));
	}

	/**
	 * Transfere la licence de ce poste vers un autre. Sans licence sur ce poste, rien n'est
	 * transfere.
	 * @param withMessages affiche le refus a l'utilisateur
	 * @param recipientFile le fichier d'identification du poste destinataire (null : a choisir)
	 */
	public static void rehostLicense(boolean withMessages, File recipientFile) {
		String msg = ResCvt.getString("MSG_HASP_REHOST_NO_KEY");
		if (recipientFile != null) {
			// The chosen file path is added to the refusal so the log shows which file was named.
			msg = msg + " (" + recipientFile.getAbsolutePath() + ")";
		}
		if (withMessages) {
			// The dialog, if any, is parented on the current application's frame; without
			// withMessages the refusal is only logged.
			Application appl = Application.getApplication();
			showError(appl, msg);
		} else {
			Loggeur.log(Loggeur.WARNING, msg);
		}
	}

	/**
	 * Journalise le message et l'affiche hors du mode console.
	 */
	private static void showError(Application appl, String msg) {
		Loggeur.log(Loggeur.WARNING, msg);
		// In console mode the warning is only logged and no dialog is shown.
		if (CvtDesktop.isConsoleMode()) {
			return;
		}
		// Without an application, as from the launcher, the dialog has no parent frame.
		Component parent = appl != null ? appl.getFrame() : null;
		CvtOptionPane.showErrorDialog(parent, msg);
	}
}
