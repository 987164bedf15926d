package Cvt.Plugin.Plugins;

import Cvt.Appl;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.Util.File.GrifDirectories;

import Util.Exception.GrifException;
import Util.LanguageChangeListener;

import java.io.File;

import javax.swing.Icon;

/** Interface de base pour les plugins */
public interface GRIFPlugin extends LanguageChangeListener {

	/**
	 * Retourne le nom du plugin.
	 * 
	 * @return le nom du plugin
	 * 
	 */
	String getPluginName();

	/**
	 * Retourne le version du plugin.
	 * 
	 * @return la version du plugin
	 */
	String getPluginVersion();

	/**
	 * Retourne la ressource texte associee au plugin.
	 * 
	 * @return la ressource texte associee au plugin ou <code>null</code>
	 */
	ResPlugin getResources();

	/**
	 * Retourne la ressource icone associee au plugin.
	 * 
	 * @return la ressource icone associee au plugin ou <code>null</code>
	 */
	ResIconPlugin getIconResources();

	/**
	 * Retourne l'identifiant du plugin.
	 * 
	 * @return l'identifant unique (unique parmi les plugins) du plugin
	 */
	String getPluginID();

	/**
	 * Retourne l'icone du plugin.
	 * 
	 * @return l'icone associe au plugin ou <code>null</code>
	 */
	default Icon getIcon() {
		return null;
	}

	/**
	 * Access to the Editor matching this Plugin.
	 */
	default String getEditorName() {
		// Every plugin reports this editor name unless it overrides the method.
		return "SATODEV"; //$NON-NLS-1$
	}

	/** Charge la configuration du plugin. Initialise les valeurs associées au plugin. */
	default void loadConfigAndInit() throws GrifException {
	}

	/**
	 * Retourne le numero Hasp associe a ce plugin.
	 * 
	 * @return le numero Hasp a tester, -1 par defaut.
	 * 
	 */
	default int getHaspID() {
		// -1 means no Hasp number is tied to the plugin by default.
		return -1;
	}

	/**
	 * Test si le plugin est compatible avec une version de logiciel et un module donne.
	 * 
	 * @apiNote tous les plugins sont compatibles par defaut.
	 *          <p>
	 * @param softYear l'annee du logiciel pour laquelle on veut tester la compatibilite.
	 *            <p>
	 * @param moduleID l'identifiant du module pour lequel on veut tester la compatibilite.
	 *            <p>
	 * @return <code>true</code> si le plugin est compatible avec une version de logiciel et un module donne.
	 */
	default boolean isCompatible(int softYear, String moduleID) {
		// Accepts any software year and module ID; plugins with limits must override this.
		return true;
	}

	/**
	 * Retourne l'UUID du plugin.
	 * 
	 * @return l'UUID du plugin
	 */
	default String getSecretUUID() {
		// No UUID by default; callers must accept a null result.
		return null;
	}

	/** Appelée à la sortie du logiciel. */
	default void exit() {
	}

	/**
	 * Permet d'obtenir un Fichier.<b>
	 * 
	 * Pour un chemin relatif, recherche<br>
	 * - dans le Home du Module pour l'utilisateur<br>
	 * - dans le repertoire d'execution du module<br>
	 * - dans les ressources du module<br>
	 * <br>
	 * Si aucun fichier n'est trouve, retourne <code>null</code>.
	 * 
	 * @param path Le chemin de la ressource
	 * @return Le File reference par le chemin ou <code>null</code> si aucun ne correspond
	 */
	static File getFile(String path) {
		// Only paths starting with "." go through the three lookups below; the second test is
		// already covered by the first, since ".." also starts with ".". Any other path, absolute
		// or relative, is checked once as given. A null path throws here.
		if ((path.startsWith(".") || path.startsWith(".."))) { //$NON-NLS-1$ //$NON-NLS-2$
			// On cherche dans le home de l'utilisateur
			File f = new File(GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath() + File.separator + path);
			// Each candidate must exist, be a regular file and be readable; a directory with the
			// same name is skipped and the search goes on.
			if (f.exists() && f.isFile() && f.canRead()) {
				return f;
			}
			// Second place searched: the module's execution directory, used only when the user's
			// home copy is absent.
			f = new File(GrifDirectories.getModuleExecutionPath() + File.separator + path);
			if (f.exists() && f.isFile() && f.canRead()) {
				return f;
			}
			// Last place searched: the application's resources. A null return from getResource
			// would throw on f.exists().
			f = GrifDirectories.getResource(Appl.getAppl().getClass(), path);
			if (f.exists() && f.isFile() && f.canRead()) {
				return f;
			}
		} else {
			File f = new File(path);
			if (f.exists() && f.isFile() && f.canRead()) {
				return f;
			}
		}
		// Reached when no candidate passes the checks.
		return null;
	}
}
