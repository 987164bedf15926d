/*
 * Holds one shared Properties object loaded from a setup.ini file and saves it back. getIniFile
 * chooses the file: a path given in a system property, otherwise a per-user file. The user file is
 * refreshed from the install-wide file when it is missing or older than that file.
 * copyUserPropertiesInInstall goes the other way, copying the user file over the install file,
 * after which other users' older files are refreshed on their next lookup. getInstance creates and
 * loads the instance once, and initConfig replaces every property and saves.
 */
package Cvt.Launcher;

import Aladdin.CvtHasp;

import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.CvtDesktop;
import Util.EnumWithDesc;
import Util.File.FileUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Classe qui permet de charger le fichier setup.ini et de le sauvegarder.
 */
public class GRIFSetup {
    
    /**
     * Names a system property giving an ini path; when it is set and not blank, the user and
     * install lookup is skipped.
     */
    public static final String SYSTEM_PROP_HASP_INI = "grif.config.file";
    
    private static final String SETUP_FILE_NAME = "setup.ini";
    public static final String FILE_ASSOC_BAT ="GRIF-File-Association.bat";
    public static final String FILE_ASSOC_EXE = "GRIF-File-Association.exe";
    public static final String FILE_ASSOC_INSTALL_EXE = "GRIF-File-Association-Install.exe";
    
    private final Properties _props = new Properties();
    
    
    public static final String OPTION_SETUP_LANGUAGE = "Appl.Language";
    @Deprecated
    public static final String OPTION_SETUP_FILEASSOC = "Appl.FileAssociation";
    public static final String OPTION_SETUP_NET = "Options.Netkey";
    public static final String OPTION_SETUP_NETIPAUTO = "Options.NetIpAuto";
    public static final String OPTION_SETUP_NETIP = "Options.NetIp";
    public static final String OPTION_NETWORK = "Network";
    public static final String OPTION_NETWORK_MODE = "Network.Mode";
    public static final String OPTION_NETWORK_USE_PROXY = "Network.UseProxy";
    public static final String OPTION_NETWORK_PROXY_ADD = "Network.ProxyAdd";
    public static final String OPTION_NETWORK_PROXY_PORT = "Network.ProxyPort";
    public static final String OPTION_NETWORK_PROXY_LOGIN = "Network.ProxyLogin";
    public static final String OPTION_NETWORK_PROXY_PASS = "Network.ProxyPass";
    public static final String OPTION_NETWORK_UPDATE_WEBSITE = "Network.UpdateWebSite";
    public static final String OPTION_NB_HOURS_PER_YEAR = "Options.YearLength";
    public static final String OPTION_PLUGIN_GRIFMONITORING_IGNORE = "plugin.grifmonitoring.ignore";
    public static final String OPTION_LICENCE_TYPE = "Options.LicenceType";


    public enum LicenceType implements EnumWithDesc {
        PACKAGE("GLOBAL_PACKAGE"),
        MODULE ("GLOBAL_MODULE")
        ;

        /**
         * The resource key whose localized string getDesc returns.
         */
        private String _ress;

        LicenceType(String ress){
            _ress=ress;
        }

        @Override
        public String getDesc() {
            return ResCvt.getString(_ress);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }
    }
    
    private static GRIFSetup __instance = null;

    private GRIFSetup() {
    }

    /**
     * Obtenir l'instance de la classe GRIFSetup
     * et charger le fichier setup.ini
     *
     * @return setup
     */
    public static GRIFSetup getInstance() {
        return getInstance(false);
    }
    
    /**
     * Obtenir l'instance de la classe GRIFSetup
     * et charger le fichier setup.ini
     *
     * @param fromLauncher
     * @return setup
     */
    public static GRIFSetup getInstance(boolean fromLauncher) {
        // Only the first call loads the file, so its fromLauncher decides the path; later values
        // are ignored.
        if (__instance == null) {
            __instance = new GRIFSetup();
            // charge le parametrage des la premiere creation de l'instance
            __instance.loadProperties(fromLauncher);
        }
        return __instance;
    }

    /**
     * Charger le fichier setup.ini
     */
    private void loadProperties(boolean fromLauncher) {
        File iniOfInstall = null;
    	try {
			iniOfInstall  = getIniFile(fromLauncher);
		} catch (IOException e) {
			Loggeur.log(Loggeur.SEVERE, e.getMessage());
			CvtOptionPane.showMessageDialog(null,e.getMessage());
			// Returning here leaves the properties empty, because the defaults below are skipped.
			return;
		}
    	boolean loaded = false;
        // lecture du fichier setup.ini
        if (iniOfInstall.exists()) {
            try (FileInputStream in = new FileInputStream(iniOfInstall)) {
                _props.load(in);
                loaded = true;
            } catch (Exception e) {
                Loggeur.log(Loggeur.SEVERE, e.getMessage());
                CvtOptionPane.showMessageDialog(null, e.getMessage());
            }
        }
        // These defaults apply when the file is absent or fails to load; 8760 is 365 × 24 hours.
        // They overwrite those five keys even if a failed load left other entries.
        if (!loaded) {
            _props.put(OPTION_SETUP_NET, "false");
            _props.put(OPTION_SETUP_NETIPAUTO, "false");
            _props.put(OPTION_SETUP_NETIP, "127.0.0.1");
            _props.put(GRIFSetup.OPTION_LICENCE_TYPE, LicenceType.PACKAGE.name());
            _props.put(OPTION_NB_HOURS_PER_YEAR, "8760");
        }
    }

    /**
     * retourner les properties du fichier setup.ini
     *
     * @return properties
     */
    public Properties getProperties() {
        return _props;
    }

    /**
     * Sauvegarder le fichier setup.ini
     * * @throws IOException
     */
    public void saveProperties() throws IOException{
    	saveProperties(false);
    }

	public void saveProperties(boolean fromLauncher) throws IOException {
		// getIniFile can first copy a newer install file over the user file; the store then
		// overwrites that file with the in-memory properties.
		final File iniOfInstall = getIniFile(fromLauncher);
        try (FileOutputStream out = new FileOutputStream(iniOfInstall)) {
            _props.store(out, "");
        }
    }

    /**
     * Makes the user file the install-wide one. The install file's newer modification time is what
     * makes getIniFile copy it into users' files later. On failure, a dialog names both paths and
     * false is returned.
     */
    public boolean copyUserPropertiesInInstall(boolean fromLauncher) {
        File userFile = getUserIniFile();
        File installFile = getInstallIniFile(fromLauncher);
        try {
            FileUtility.copyFile(userFile, installFile);
        } catch (IOException e) {
            CvtOptionPane.showErrorDialog(null, ResCvt.msgFormat("OPTION_APPLY_FOR_ALL_USER_MSG",installFile.getAbsolutePath(), userFile.getAbsolutePath()));
            return false;
        }
        return true;
    }

    private static File getUserIniFile(){
        return new File(GrifDirectories.getGrifHomeForUser(), SETUP_FILE_NAME);
    }

    private static File getInstallIniFile(boolean fromLauncher){
        // With fromLauncher, Bin is resolved against the working directory instead of the GRIF bin
        // directory.
        final File parentFile = fromLauncher ? new File("./Bin/"):GrifDirectories.getGRIFBinDir();
        final File launcherDIr = new File(parentFile, "GRIF-Launcher");
        return new File(launcherDIr, SETUP_FILE_NAME);
    }

    public static File getIniFile(boolean fromLauncher) throws IOException{
        String configFile = System.getProperty(SYSTEM_PROP_HASP_INI);
        if (configFile != null && !configFile.isBlank()) {
            return new File(configFile);
        }
        File userFile = getUserIniFile();
        File installFile = getInstallIniFile(fromLauncher);
        // When neither file exists, the user path is returned although no file is there; the first
        // save creates it.
        if(!userFile.exists() && !installFile.exists()){
            return userFile;
        }
        if(!userFile.exists()){
            FileUtility.copyFile(installFile, userFile);
            return userFile;
        }
        // For example, a user file modified at 100 and an install file modified at 200 means the
        // install copy wins. At equal times the user file is kept.
        if(userFile.lastModified() < installFile.lastModified()) {
            FileUtility.copyFile(installFile, userFile);
            return userFile;
        }
        return userFile;
    }

    @Deprecated
    public static void main(String[] args) {
        GRIFSetupBoxAction.main(args);
    }

	public boolean initConfig(Properties props) {
		return initConfig(props, false);        
    }
    
    /**
     * props must be a separate object. clear runs first, so passing getProperties() itself would
     * save an empty file.
     */
    public boolean initConfig(Properties props, boolean fromLauncher) {
    	final Properties setupProperties = getProperties();
        setupProperties.clear();
        setupProperties.putAll(props);
        try {
            saveProperties(fromLauncher);
        } catch (IOException e) {
            Loggeur.log(e);
            CvtOptionPane.showErrorDialog(null, e.getMessage());
            return false;
        }
        return true;
	}

    public boolean withGRIFMonitoringPlugin(){
        Boolean grifMonitoringIgnore = Boolean.valueOf(getProperties().getProperty(
                GRIFSetup.OPTION_PLUGIN_GRIFMONITORING_IGNORE, Boolean.FALSE.toString()));
        // Returns false in either TU mode, or for a full standard version with the ignore flag
        // set. For example, outside TU mode, on full standard, with the flag absent (read as
        // false), the result is true.
        return !(CvtDesktop.isTUMode() || CvtDesktop.isExternalTUMode() ||
                (CvtHasp.getInstance().isVersionFullStandard() && grifMonitoringIgnore));
    }
}
