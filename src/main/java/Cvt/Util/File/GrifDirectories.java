package Cvt.Util.File;

import Cvt.Appl;

import Util.CvtDesktop;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe permettant de récupérer les répertoires de GRIF :
 * <ul>
 *   <li>Le répertoire d'installation des plugins</li>
 * </ul>
 */
public abstract class GrifDirectories {

	//-------------------------------- Constants ----------------------------------------//

	/** Nom du répertoire GRIF dans le HOME de l'utilisateur. */
	public static final String GRIF_HOME_DIR_NAME = "GRIF";
	/** Nom du répertoire d'installation des outils de GRIF. */
	public static final String GRIF_TOOLS_DIR     = "Tools";
	/** Nom du répertoire d'installation des plugins de GRIF. */
	public static final String GRIF_PLUGINS_DIR   = "Plugins";
	/** Nom du répertoire pour les fichiers de logs. */
	public static final String LOG_DIR            = "log";
	/** Nom du répertoire pour les templates. */
	private static final String TEMPLATES         = "Templates";

	private static final String TOTAL_DEFAULT_TEMPLATE = "TOTAL-default";
	
	/** Nom de la propriété système indiquant le chemin du module exécuté. */
	public static final String MODULE_PATH_SYS_VAR = "modulePath"; //$NON-NLS-1$

	//-------------------------------- Constructors -------------------------------------//

	/**
	 * Constructeur privé
	 */
	private GrifDirectories() {
	}	
	
    /**
     * Returns the "modulePath" system property; when it is missing or empty it is set to "." so
     * that later calls and other readers of the property see the same value.
     */
    public static String getModuleExecutionPath() {
        final String modulePath = System.getProperty(MODULE_PATH_SYS_VAR);
        if(modulePath == null || modulePath.length() == 0) {
            System.setProperty(MODULE_PATH_SYS_VAR, "."); //$NON-NLS-1$
            return "."; //$NON-NLS-1$
        }
        return modulePath;
    }
	//-------------------------------- Access -------------------------------------------//

    public static File getGRIFBinDir() {
        try {
			// The canonical form is resolved first, so a relative "." still yields a real parent
			// directory, which getParentFile() on the raw path would not give.
			return new File(GrifDirectories.getModuleExecutionPath()).getCanonicalFile().getParentFile();
		} catch (IOException e) {
			// On an I/O failure the error is logged and the current directory is used in its
			// place; callers never get null here.
			Loggeur.log(e);
		}
        //ne devrait pas arriver.... donc si jamais ca arrive pas de solution...
        return new File(".");
    }

    /**
     * A bin directory named "run" is itself the install directory; otherwise Windows goes one
     * level up, and other systems keep the bin directory.
     */
    public static File getGRIFInstallDir() {
        final File bin = getGRIFBinDir();
        if("run".equals(bin.getName()))
        	return bin;
        if(CvtDesktop.isWindows())
        	return bin.getParentFile();
        return bin;
    }

    public static File getLibDir(){
    	return new File(getGRIFBinDir(),"Lib");
    }
    public static File getLibGrifJar(){
    	return new File(getLibDir(),"grif.jar");
    }
    
    /**
     * Renvoie le répertoire d'installation des plugins.
     * ajoute le répertoire s'il n'existe pas.
     * @return le répertoire d'installation des plugins.
     */
    public static File getPluginInstallDir() {
        // Returns null when the module path cannot be resolved or when the Plugins directory
        // cannot be created, so callers must check.
        File module = null;
        try {
			module = new File(getModuleExecutionPath()).getCanonicalFile();
		} catch (IOException e) {
			Loggeur.log(e);
			return null;
		}
        // The Plugins directory is a sibling of the module directory, not a child of it.
        final File pluginDir = new File(module.getParent(), GRIF_PLUGINS_DIR);
        if (!pluginDir.exists()) {
        	final boolean created = pluginDir.mkdirs();
        	if(!created)
        		return null;
        }
        return pluginDir;
    }

	/**
	 * Renvoie le répertoire "de base" d'un plugin, un répertoire créé dans le répertoire d'installation des plugins.
	 * @return le répertoire de base d'un plugin.
	 */
	public static File getPluginInstallDir(final String pluginID) {
		// getPluginInstallDir() can return null; new File(null, id) then resolves pluginID against
		// the current directory.
		final File pluginInstallDir = getPluginInstallDir();
		final File pluginHome = new File(pluginInstallDir, pluginID);
		if(!pluginHome.exists()) {
			// The result of mkdir() is ignored, and only the last level is created, so the
			// returned directory may not exist.
			pluginHome.mkdir();
		}		
		return pluginHome;
	}	

	/**
	 * Renvoie le répertoire défini dans le HOME utilisateur pour ce plugin.
	 * @return le répertoire utilisateur du plugin.
	 */
	public static File getPluginUserDir(final String pluginID) {
		// Going through getModuleHomeForUser also creates the GRIF home, the version folder,
		// Plugins and its "log" subfolder as a side effect.
		final File pluginUserDir = getModuleHomeForUser(GRIF_PLUGINS_DIR);
		final File pluginHome    = new File(pluginUserDir, pluginID);
		if(!pluginHome.exists()) {
			pluginHome.mkdir();
		}		
		return pluginHome;
	}	

    /**
     * Unlike the plugin directory, the Tools directory is never created here; null is returned
     * only when canonicalisation fails.
     */
    public static File getToolsInstallDir() {
        File module = null;
        try {
			module = new File(getModuleExecutionPath()).getCanonicalFile();
		} catch (IOException e) {
			Loggeur.log(e);
			return null;
		}
        return new File(module.getParent(), GRIF_TOOLS_DIR);
    }
    
    
    /**
     * The resulting path is <user home>/GRIF/2023; each level is created on its own with mkdir(),
     * and failures are ignored.
     */
    public static File getGrifHomeForUser(){
        final String userDir = CvtDesktop.getUserHome();
    	final File homeUser = new File(userDir);
    	final File grifHome = new File(homeUser, GRIF_HOME_DIR_NAME);
    	if(!grifHome.exists())
    		grifHome.mkdir();
    	//ajout du répertoire pour la version de GRIF.
    	final File grifVersion = new File(grifHome, String.valueOf(2023));
    	if(!grifVersion.exists())
    		grifVersion.mkdir();
        return grifVersion;
    }    
    /**
     * Retourne le répertoire du HOME dédié à un appli de grif.<br>
     * @return le répertoire du HOME dédié à un appli de grif.
     */
    public static File getModuleHomeForUser(String applID) {
    	// Every call also makes sure a "log" subfolder exists next to the module's user data.
    	final File moduleHomeUser = new File(getGrifHomeForUser(), applID);
    	if(!moduleHomeUser.exists())
    		moduleHomeUser.mkdir();
    	//Ajout du dossier de "log" s'il n'existe pas :
    	final File logDir = new File(moduleHomeUser, LOG_DIR);
    	if(!logDir.exists())
    		logDir.mkdir();
    	
        return moduleHomeUser;
    }    
    /**
     * Renvoie le répertoire des templates de documents de l'utilisateur pour cette appli.
     * @return répertoire des templates de documents de l'utilisateur pour cette appli.
     */
    public static File getUserTemplateDir(String applID) {
        final File templatesDir = new File(getModuleHomeForUser(applID), TEMPLATES);
        if( !templatesDir.exists() )
        	templatesDir.mkdir();        
        return templatesDir;
    }    
    /**
     * Renvoie le répertoire des templates présents dans l'exécutable GRIF.
     * @return répertoire dans l'exécutable GRIF des templates.
     */
    public static File getBuiltInTemplateDir() {
        // The Templates folder sits under the module execution path and is created there if it is
        // absent.
        final File templatesDir = new File(getModuleExecutionPath(), TEMPLATES);
        if( !templatesDir.exists() )
        	templatesDir.mkdir();        
        return templatesDir;
    } 
    
    /**
     * Renvoie le template de GRIF designé comme le template par défaut.
     * @param source le dossier duquel va être recherché ce template, non récursif.
     * @param docExtension l'extension de document recherché.
     * @return le template à utiliser par défaut et null si aucun template n'a été trouvé.
     */
    public static File getTotalDefaultTemplate(File source, String docExtension){
    	// Only the direct children are scanned; the first name that ends with docExtension and
    	// starts with TOTAL-default is returned, in whatever order listFiles() gives.
    	if( !source.isDirectory() )
    		return null;
    	
    	File file;
    	// listFiles() can return null on an I/O error even for a directory, which would throw
    	// here.
    	for( final File element : source.listFiles() ){
    		file = element;
    		//si le fichier n'est pas ayant une extension de document.
    		if(!file.getName().endsWith(docExtension))
    			continue;    		
    		if(file.getName().startsWith(TOTAL_DEFAULT_TEMPLATE))
    			return file;
    	}    	
    	return null;
    }
	/**
	 * Returns an empty list, never null, when source is not a directory; matching only looks at
	 * the end of the name.
	 */
	public static List<File> getDocFiles(File source, String docExtension){
		List<File> docs = new ArrayList<>();
		if( !source.isDirectory() )
			return docs;
		
		File file;
		for( final File element : source.listFiles() ){
			file = element;
			//si le fichier est ayant une extension de document.
			if(file.getName().endsWith(docExtension))
				docs.add(file);
		}
		return docs;
	}
    /**
     * Récupère la ressource donnée par le nom.
     * @param c la classe relativement à laquelle la ressource est recherchée.
     * @param fileName le nom de la ressource à récupérer.
     * @return un objet {@link File} correspondant à la resource dont le chemin est celui de l'URL de la ressource sur le disque, relativement à la classe fournie en paramètre.
     * et <code>null</code> en cas d'erreur.
     */
    public static File getResource(final Class c, final String fileName){
        // The resource is converted to a File only when its URL is a file: URI; a resource inside
        // a jar makes new File(uri) throw IllegalArgumentException, which is logged and gives null.
        final URL url = c.getResource(fileName);
        // With assertions on, a missing resource fails here; without them the method returns null.
        assert url != null :"ressource non trouvée : ("+ c.getCanonicalName() +") " + fileName;
        if( url == null )
            return null;
        try {
        	final URI uri = url.toURI();
        	final File f = new File(uri);
        	assert f.exists() : "File does not exist : " + fileName;
            return f;
        } catch (URISyntaxException | IllegalArgumentException e) {
			Loggeur.log(e);
        }
        return null;
    }



    /**
     * Renvoie le répertoire de documentation html pour l'appli en cours dans GRIF.
     * @return le répertoire de documentation html en cours.
     */
    public static File getModuleDocHTMLFolder(){
    	Appl appl = Appl.getAppl();
    	// Language code 0 selects French; any other value falls back to English.
    	boolean isFr = appl.getLanguage() == 0;
        final StringBuilder sb = new StringBuilder();
        // The result is <module path>/Help/<fr|en>/html/.
        sb.append(GrifDirectories.getModuleExecutionPath());
        sb.append("/Help/");
        sb.append(isFr ? "fr" : "en");
        sb.append("/html/");
        return new File(sb.toString());
    }
    
    /**
     * Renvoie le fichier de documentation html pour l'appli en cours dans GRIF.
     * @return le fichier de documentation html en cours.
     */
    public static File getModuleDocHTMLFile(){
    	Appl appl = Appl.getAppl();
    	boolean isFr = appl.getLanguage() == 0;
        final StringBuilder sb = new StringBuilder();
        // The folder's toString() has no trailing separator, hence the explicit '/', giving for
        // example Help/fr/html/<ID>_fr.html.
        sb.append(getModuleDocHTMLFolder());
        sb.append('/');
        sb.append(appl.getID());
        sb.append('_');
        sb.append(isFr ? "fr" : "en");
        sb.append(".html");
        return new File(sb.toString());
    }
    
    /**
     * Renvoie le répertoire de documentation html pour l'installateur de GRIF.
     * @return le répertoire de documentation html en cours.
     */
    private static File getInstallationDocHTMLFolder(boolean isFr){
    	// The return value is ignored; only the language passed as a parameter decides the folder.
    	Appl.getAppl();
        final StringBuilder sb = new StringBuilder();
        sb.append(getGRIFBinDir());
        sb.append("/Installation/Help/");
        sb.append(isFr ? "fr" : "en");
        sb.append("/html/");
        return new File(sb.toString());
    }
    
    /**
     * Renvoie le fichier de documentation html pour l'installateur de GRIF.
     * @return le fichier de documentation html en cours.
     */
    public static File getInstallationDocHTMLFile(){
    	Appl appl = Appl.getAppl();
    	boolean isFr = appl.getLanguage() == 0;
        final StringBuilder sb = new StringBuilder();
        sb.append(getInstallationDocHTMLFolder(isFr));
        sb.append("/Installation");
        sb.append('_');
        sb.append(isFr ? "fr" : "en");
        sb.append(".html");
        return new File(sb.toString());
    }
    
}
