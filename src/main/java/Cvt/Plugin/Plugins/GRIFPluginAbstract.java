package Cvt.Plugin.Plugins;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.ApplProperties;
import Cvt.Document;
import Cvt.Plugin.PluginOptionsCreator;
import Cvt.Util.File.GrifDirectories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Classe réalisant les fonctionnalités de base pour les plugins de CVT.
 */
public abstract class GRIFPluginAbstract implements GRIFPlugin {
	
	public final ApplFrame getFrame() {
		return Appl.getAppl().getFrame();
	}

	public final Document getDocument() {
		return Appl.getAppl().getDocument();
	}

	protected PluginOptionsCreator getOptionsCreator() {
		return null;
	}

	/**
	 * Example: the plugin ID "Foo" gives the file name "Foo.properties".
	 */
	protected final String getConfigFileName() {
		return getPluginID() + ".properties"; //$NON-NLS-1$
	}

	protected final String getConfigFilePath() {
		String m_PropertiesPath = GrifDirectories.getPluginUserDir(getPluginID()) + File.separator + getConfigFileName();
		// A system property named after the config file name, e.g. -DFoo.properties=/path,
		// replaces the default path in the user plugin directory.
		m_PropertiesPath = System.getProperty(getConfigFileName(), m_PropertiesPath);
		return m_PropertiesPath;
	}

	/**
	 * Démarre la lecture des propriétés. Si le fichier stockant les options du plugin existe déjà,
	 * notifie les options lues.<br>
	 * Si le fichier stockant les options du plugin n'existe pas encore, crée le fichier avec les
	 * valeurs par défauts
	 */
	protected void initOptions() {
		// When the file is missing, the defaults are written, and writeProperties then notifies
		// optionChanged; when it exists, the file is read and notified. Either way optionChanged
		// is called exactly once.
		String m_PropertiesPath = getConfigFilePath();
		File userIni = new File(m_PropertiesPath);
		if (!userIni.exists()) {
			PluginOptionsCreator optionsCreator = getOptionsCreator();
			ApplProperties props = new ApplProperties();
			// Requires getOptionsCreator() to be overridden; with the default null this throws a
			// NullPointerException.
			optionsCreator.createOptions(props);
			writeProperties(props);
		} else {
			optionChanged(readProperties());
		}
	}

	/**
	 * Lecture des propriétés du fichier de sauvegarde plugin. Si le fichier existe, charge les valeurs de ce fichier dans l'objet retourné. Si une propriété est omise, reste à la valeur par défaut. 
	 * 
	 * @return les propriétés du plugins.
	 */
	protected final ApplProperties readProperties() {
		PluginOptionsCreator optionsCreator = getOptionsCreator();
		ApplProperties pluginsProps = new ApplProperties();
		// Defaults are filled in first, so keys missing from the file keep their default values
		// after load().
		optionsCreator.createOptions(pluginsProps);

		String m_PropertiesPath = getConfigFilePath();

		File userIni = new File(m_PropertiesPath);
		if (userIni.exists()) {
			// The input stream is closed when the block ends.
			try (FileInputStream in = new FileInputStream(m_PropertiesPath)) {

				/*
				 * Chargement du fichier
				 */
				pluginsProps.load(in);
			} catch (IOException e) {
				// A read error is only printed; the defaults, plus any keys loaded before the
				// failure, are still returned.
				e.printStackTrace();
			}
		}
		return pluginsProps;
	}

	/**
	 * Sauvegarde les propriétés données. Si le fichier de sauvegarde n'existe pas encore, il est crée.
	 * 
	 * @param props les propriétés à sauvegarder
	 */
	public final void writeProperties(ApplProperties props) {
		try {
			String m_PropertiesPath = getConfigFilePath();
			FileOutputStream os = new FileOutputStream(m_PropertiesPath);
			PrintWriter writer = new PrintWriter(os);
			// The file is overwritten completely; the header comment is the plugin name followed
			// by " properties".
			props.store(writer, getPluginName() + " properties"); //$NON-NLS-1$
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Listeners are notified even when the write failed.
		optionChanged(props);
	}

	/**
	 * Retourne les propriétés en cours du plugin.
	 * 
	 * @return les propriétés du plugin
	 */
	public final ApplProperties getOptions() {
		// Reads the file again on every call; nothing is cached.
		return readProperties();
	}

	public final void fireOptionChanged() {
		optionChanged(getOptions());
	}

	/**
	 * Appelé lorsque les preférences du plugin viennent d'être modifiées.
	 * 
	 * @param newProps les nouvelles options
	 */
	protected void optionChanged(ApplProperties newProps) {
	}

}
