package Cvt.Update;

import Cvt.GRIFVersions;
import Cvt.Launcher.GRIFSetup;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.GRIFPlugin;

import Util.Logging.Loggeur;
import Util.Update.ApplicationCloser;
import Util.Update.UpdateDownloader;
import Util.Update.UpdateManager;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Properties;

/**
 * class qui gere les mises a jours des plugins.
 */
public class PluginUpdateManager extends UpdateManager { 

	private String _pluginPath;
	
	private GRIFPlugin _currentPlugin;
	
	public PluginUpdateManager(File softwareDir, String localSoftwareVers, File updateApplyerStarter, File updateDir) {
		_softwareDirectory = softwareDir;
		_localSoftwareVersion = localSoftwareVers;
		_updateApplyerStarter = updateApplyerStarter;
		_updateDirectory = updateDir;
	}
	
	public void init() {
		//Récupération des informations GRIFSetup
		GRIFSetup setup = GRIFSetup.getInstance();
		Properties setupProperties = setup.getProperties();

		//chemin où sont stockees les mise a jours des plugins
		StringBuilder pluginsPath = new StringBuilder();
		pluginsPath.append(setupProperties.getProperty("Network.UpdateWebSite"));
		pluginsPath.append("/plugin-updates/");

		_pluginPath = pluginsPath.toString();
	}
	
	@Override
	public void startUpdateProcess(Component comp, ApplicationCloser closer) {
		//Recuperation de tous les plugins
		PluginManager mng = PluginManager.getInstance();
		Collection<GRIFPlugin> plugins = mng.getPlugins();
		
		for(GRIFPlugin plugin :plugins) {
			// Plugins without an UUID have no remote folder and are skipped.
			if(plugin.getSecretUUID() == null) continue; // si le plugin n'a pas d'UUID, alors il manque d'infos pour lancer une mise à jour et le télécharger
				
			// initDownloader reads _currentPlugin, so it must be set before createDownloader.
			_currentPlugin = plugin;
			UpdateDownloader downloader = createDownloader();
			String remoteVersion = null;
			
			try {
				remoteVersion = downloader.getRemoteVersion(false);
			} catch (Exception e) {
				Loggeur.log(e);
			}
			
			// _localSoftwareVersion now holds this plugin's version, set by initDownloader; only a
			// strictly newer remote version is downloaded.
			if(remoteVersion == null || GRIFVersions.compareTo(remoteVersion, _localSoftwareVersion) <= 0)
				continue;
					
			
			//Le plugin présente bien une mise à jour distante 
			//on télécharge la nouvelle version si une nouvelle version présente
			try {
				// A failed download is logged and the next plugin is still tried.
				download(downloader);
			} catch(Exception ex) {
				Loggeur.log(ex);
			}
		}
	}
	
	@Override
	protected void initDownloader(UpdateDownloader downloader) {
		StringBuilder sb = new StringBuilder();
		sb.append(_pluginPath);
		sb.append(2023);
		sb.append('/');
		sb.append(_currentPlugin.getSecretUUID());
		_remoteDirUrl = sb.toString();
		sb.append("/update.xml");
		_versionsUpdateUrl = sb.toString();
			
		// This overwrites the software version given at construction, so each plugin is compared
		// with its own version.
		_localSoftwareVersion = _currentPlugin.getPluginVersion();
		
		downloader.setForPlugins(true);
		
		super.initDownloader(downloader);
	}
}
