package Cvt.Update;

import Aladdin.CvtHasp;

import Cvt.Appl;
import Cvt.Box.Update.GRIFUpdatesBox;
import Cvt.GRIFVersions;
import Cvt.Launcher.QuabeVan;
import Cvt.Launcher.GRIFSetup;
import Cvt.Launcher.LockUtility;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.Appl.Application;
import Util.CvtDesktop;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Update.ApplicationCloser;
import Util.Update.Applyer.ResUpdateApplyer;
import Util.Update.UpdateDownloader;
import Util.Update.UpdateManager;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class GRIFUpdateManager extends UpdateManager { 
	
	private Application _appl;

	private PluginUpdateManager _pluginMng;
	
	// variables de la vue
	private String _lastDeployedUpdate;
	
	private Map<Integer, String> _mapLggToUpdates;
	
	private static GRIFUpdateManager __instance;
	
	public static final GRIFUpdateManager getInstance() {
		if(__instance == null) __instance = new GRIFUpdateManager();
		return __instance;
	}

	private GRIFUpdateManager() {}
	
	/**
	 * Initie le gestionnaire de mise a jour.
	 * @param appl
	 * @param module le module pour lequel les mises a jours s'appliquent.
	 */
	public void init(Application appl, String module) {
		this._appl = appl;
		//Récupération des informations GRIFSetup	
		GRIFSetup setup = GRIFSetup.getInstance();
		Properties setupProperties = setup.getProperties();
				
		_softwareDirectory = GrifDirectories.getGRIFInstallDir();
		StringBuilder yearPath = new StringBuilder();
		yearPath.append(setupProperties.getProperty("Network.UpdateWebSite"));
		yearPath.append("/updates/");
		// The year is fixed in the path, giving a URL such as <site>/updates/2023/COM.
		yearPath.append(2023);
				
		// The full licence reads its files from the TOTAL folder, others from COM; updates.xml
		// sits one level above both.
		if (CvtHasp.getInstance().isVersionFullTotal())
			_remoteDirUrl = yearPath.toString() + "/TOTAL";
		else
			_remoteDirUrl = yearPath.toString() + "/COM";
			
		_versionsUpdateUrl = yearPath.toString() + "/updates.xml";
		
		if(module != null)
			_lockFile = LockUtility.getLockFile(module);
		
		File updateInstallDir = new File(GrifDirectories.getGRIFBinDir(), "Update");

		File grifUserHome = GrifDirectories.getGrifHomeForUser();
		_updateDirectory = new File(grifUserHome,"Updates");
		_updateDirectory.mkdir();
		
		//repertoire des sauvegardes
		_backupDirectory =  new File(updateInstallDir, "Backups");
		_backupDirectory.mkdir();
		
		//selon le système d'exploitation la constante sera differente (c'est le script qui s'execute)
		String scriptName = null;
		if (CvtDesktop.isWindows()) {
			File f = new File(_softwareDirectory, "test");
			boolean canWrite;
			
			// The write test creates a real file because canWrite on the folder alone is not taken
			// as enough; the file's existence decides, and it is removed afterwards.
			try {
				f.createNewFile();
			} catch (IOException e) {
			} finally {
				canWrite = f.exists();
				
				if(canWrite) {
					f.delete();
				}
			}
			
			// Without write access to the install folder the admin script is chosen so the update
			// can still be written.
			if(_softwareDirectory.canWrite() && canWrite) {
				// si on a les droits
				scriptName = "Update.bat";
			} else { 
				// si on a pas les droits
				scriptName = "Update-admin.bat"; 
			}
		} else if (CvtDesktop.isLinux()) {
			scriptName = "Update.sh";
		} else if (CvtDesktop.isMacos()) {
			scriptName = "Update-macos";
		}
		
		// On a platform matched by none of the tests scriptName stays null and the starter is the
		// folder itself.
		_updateApplyerStarter = new File(updateInstallDir, scriptName);

		// version installée
		_localSoftwareVersion = "15.17.0.0";
		
		/// partie mise a jour des plugins
		_pluginMng = new PluginUpdateManager(_softwareDirectory, _localSoftwareVersion, _updateApplyerStarter, _updateDirectory);
		_pluginMng.init();
	}
				
	/**
	 * Cette fonction est appelée lorsque que l'on veut vraiment installer la nouvelle version du logiciel,
	 * l'utilisateur doit être prevenu de quitter le logiciel pour démarrer la mise à jour.
	 */
	public void startUpdateProcess() {
		Set<String> openedModules = new HashSet<>();
		for(String module : QuabeVan.getListModules()) {
			List<File> files = LockUtility.refreshLock(module);
			if(files != null && !files.isEmpty()) {
				openedModules.add(module);
			}
		}
		// The current application holds a lock too, so more than one locked module means another
		// one is open; it is removed from the list before showing the rest.
		if(openedModules.size() > 1) {
			if(_appl instanceof Appl)
				openedModules.remove(((Appl) _appl).getID());
			else
				openedModules.remove("GRIF-Launcher");
				
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(ResCvt.getString("DLG_UPDATE_ERROR_OPENED_MODULES")).append("<br>");
			for(String openedModule : openedModules) {
				sb.append(openedModule).append(',');
			}
			// Drops the last comma of the module list.
			sb.setLength(sb.length() - 1);
			sb.append("</html>");
			CvtOptionPane.showMessageDialog(_appl.getFrame(), sb.toString());
		} else {
			super.startUpdateProcess(_appl.getFrame(), new GRIFCloser(_appl));
		}
	}
	
	@Override
	protected void startUpdate(Component comp, UpdateDownloader downloader, ApplicationCloser closer) {
		// Download and apply run off the event thread so the interface stays responsive; errors
		// are logged and shown.
		Thread updateThread = new Thread(() -> {
			try {
				// telechargement
				download(downloader);
				
				// mise a jour des plugins
				_pluginMng.setUpdateDirectoryForThisVersion(_updateDirectoryForThisVersion);
				// Plugins are fetched into the folder of this software version before asking to
				// restart, so one restart applies both.
				_pluginMng.startUpdateProcess(comp, closer);
				
				// mise à jour
				askForRestartAndApply(downloader, closer);
			} catch (Exception e) {
				Loggeur.log(e);
				CvtOptionPane.showMessageDialog(comp, e);
			}
			// The lock is released whether the update succeeded or failed.
			removeLock();
		});
		updateThread.setPriority(4);
		updateThread.start();
	}
	
	public static class GRIFCloser implements ApplicationCloser {
		
		private Application _appl;
		
		public GRIFCloser(Application appl) {
			this._appl = appl;
		}
		
		@Override
		public void closeAppl() {
			// Exit runs on the event thread since it is called from the update thread.
			EventQueue.invokeLater(() -> {
				if(_appl instanceof Appl) {
					((Appl) _appl).selectedExit();
				}
			});
		}
	}
	
	////////////////////////////////////////////// VUE
		
	public void askForUpdate(Appl appl) {
		// on initie le gestionnaire avec la fenetre appelante
		if(_appl == null) init(appl, appl.getID());
		
		// test la connexion (le test peut prendre du temps, pensez a ajouter un panneau avec un message pour solliciter l'attente de l'utilisateur)
		if(!checkConnection(appl)) {	
			return;
		}
		
		String lastDeployedUpdate = (_lastDeployedUpdate == null)? "15.17.0.0" : _lastDeployedUpdate;
		
		// Only a deployed version strictly above the installed one offers an update; with no known
		// deployed version the two are equal and nothing is proposed.
		boolean newVersion = GRIFVersions.compareTo(lastDeployedUpdate, "15.17.0.0") > 0;
		
		if(!newVersion) {
			CvtOptionPane.showMessageDialog(appl.getFrame(), ResUpdateApplyer.msgFormat("UPDATE_ALREADY_UP_TO_DATE", lastDeployedUpdate));
			return;
		}
		
		GRIFUpdatesBox box = new GRIFUpdatesBox(appl, lastDeployedUpdate, _mapLggToUpdates);
		if(box.DoModal())
			startUpdateProcess();
	}
	
	private boolean checkConnection(Appl appl) {
		//check de la connexion pour les mises à jours
		try(Socket socket = new Socket()) {
			int port = 80;
			
			InetSocketAddress socketAddress = new InetSocketAddress("updates.example", port);
			// The connection attempt gives up after 3000 ms.
			socket.connect(socketAddress, 3000);
			return true;
		} catch(IOException unknownHost) {
			unknownHost.printStackTrace();
		}
		CvtOptionPane.showMessageDialog(appl.getFrame(), ResCvt.getString("GLOBAL_CANT_CONNECT_TO_SERVER"), ResUpdateApplyer.getString("UPDATE_ERROR"), //$NON-NLS-1$ //$NON-NLS-2$
				2);
		
		return false;
	}
	
	public void setUpdates(String lastDeployedUpdate, Map<Integer, String> mapLggToUpdates) {
		_lastDeployedUpdate = lastDeployedUpdate;
		_mapLggToUpdates = mapLggToUpdates;
	}

}
