package QuabeVan.Res;

import Cvt.Plugin.Res.ResPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * il faut donner a getResourceBundles la liste des BundleRessource contenant
 * les clés des ressources.
 *
 */
public class ResLauncher extends ResPlugin {

    /**
     * Bundle base name derived from this package; renaming or moving the package changes the name
     * that is looked up.
     */
    public static final String RESOURCES = ResLauncher.class.getPackage().getName() + ".LauncherStringResources";
    
    //Instance de ResLauncher
    private static ResLauncher __instance = new ResLauncher();

    /* string res key */
    public static final String GRIF = "GRIF"; //NOI18N

    /**
     * Each constant is a key into the launcher string bundle, and its value must match a key in
     * that bundle exactly.
     */
    public static final String HOME = "HOME"; //NOI18N
    public static final String NEWPROJ = "NEWPROJ"; //NOI18N
    public static final String OPEN = "OPEN"; //NOI18N
    public static final String SHARE = "SHARE"; //NOI18N
    public static final String SUPPORT = "SUPPORT"; //NOI18N
    public static final String DOCUMENTATION = "DOCUMENTATION"; //NOI18N
    public static final String COPYRIGHT = "COPYRIGHT"; //NOI18N
    public static final String BOOLEAN = "BOOLEAN"; //NOI18N
    public static final String SIMULATION = "SIMULATION"; //NOI18N
    public static final String MARKOVIAN = "MARKOVIAN"; //NOI18N
    public static final String RECENTPROJECT = "RECENTPROJECT"; //NOI18N
    /**
     * Several module keys share names with ResIconLauncher keys but belong to a different bundle.
     */
    public static final String ETREE = "ETREE"; //NOI18N
    public static final String TORSALIO = "TORSALIO"; //NOI18N
    public static final String RISK = "RISK"; //NOI18N
    public static final String SIL = "SIL"; //NOI18N
    public static final String TREE = "TREE"; //NOI18N
    public static final String BOOL = "BOOL"; //NOI18N
    public static final String TALVEVEL = "TALVEVEL"; //NOI18N
    public static final String BSTOCK = "BSTOCK"; //NOI18N    
    public static final String FLEX = "FLEX"; //NOI18N
    public static final String PETRO = "PETRO"; //NOI18N    
    public static final String PETRI = "PETRI"; //NOI18N
    public static final String MARKOV = "MARKOV"; //NOI18N


    public static final String MODULES = "MODULES"; //NOI18N

    //### SubContent ####
    public static final String RECENTLYOPENPROJECT = "RECENTLYOPENPROJECT"; //NOI18N

    public static final String LASTMODIFIEDFILE = "LASTMODIFIEDFILE"; //NOI18N
    public static final String SIZEFILE = "SIZEFILE"; //NOI18N

    public static final String LASTUPDATES = "LASTUPDATES";
    /**
     * Keys ending in _MF are message patterns, meant for msgFormat rather than getString.
     */
    public static final String LAST_AND_CURRENT_UPDATE_MF = "LAST_AND_CURRENT_UPDATE_MF";

    public static final String OPENPROJECTS = "OPENPROJECTS";
    /**
     * The text for this key is used with a module name after it, separated by a space.
     */
    public static final String OPEN_FROM = "OPEN_FROM";//+ " " + MODULE

    public static final String SHAREPROJECTS = "SHAREPROJECTS";

    /**
     * Used with a module name after it, as in "New : module".
     */
    public static final String NEWPROJECT = "NEWPROJECT"; // + " " + MODULE (ex : "New : module")

    // PUPUP MENU
    public static final String MODULE_ALREADY_OPEN_MF = "MODULE_ALREADY_OPEN_MF";

    // Ouvrir la doc
    public static final String NO_SELECTION = "NO_SELECTION";
    public static final String NO_DOC_AVAILABLE_MF = "NO_DOC_AVAILABLE_MF";
    public static final String NO_DOC_FOUND_MF = "NO_DOC_FOUND_MF";
    // MAIL
    public static final String TITLE_MAIL_MF = "TITLE_MAIL_MF";
    public static final String BODY_MAIL_MF = "BODY_MAIL_MF";
    public static final String SELECT_MODULE_DOC = "SELECT_MODULE_DOC";
    /**
     * CHOOSE FILE WINDOW TITLE*
     */
    public static final String OPEN_DOCUMENTATION = "OPEN_DOCUMENTATION";

    // Ouvrir Fichier
    public static final String CANT_OPEN_FILE_ERROR = "CANT_OPEN_FILE_ERROR";
    public static final String CANT_OPEN_FILE_MF = "CANT_OPEN_FILE_MF";
    
    // Mettre à jour la licence
    public static final String UPDATE_LICENCE_TOOLTIP = "UPDATE_LICENCE_TOOLTIP";
    
    public static final String MENU_HELP_LICENSE_HL = "MENU_HELP_LICENSE_HL";
    public static final String MENU_HELP_LICENSE_SL = "MENU_HELP_LICENSE_SL";
    public static final String MENU_HELP_LICENSE_GENERATE = "MENU_HELP_LICENSE_GENERATE";
    public static final String MENU_HELP_LICENSE_APPLY = "MENU_HELP_LICENSE_APPLY";
    public static final String MENU_HELP_LICENSE_FINGERPRINT = "MENU_HELP_LICENSE_FINGERPRINT";
    public static final String MENU_HELP_LICENSE_CONF = "MENU_HELP_LICENSE_CONF";
    public static final String MENU_HELP_LICENSE_GENERATE_H2H = "MENU_HELP_LICENSE_GENERATE_H2H";
    public static final String MENU_HELP_LICENSE_GENERATE_H2H_TOOLTIP = "MENU_HELP_LICENSE_GENERATE_H2H_TOOLTIP";    
    
    // Licence controller messages
    public static final String LICENCE_ERROR_TITLE = "LICENCE_ERROR_TITLE";
    public static final String LICENCE_ERROR = "LICENCE_ERROR";
  
    // About Dialog Box message
    public static final String GRIF_TECHNOLOGY_LBL = "GRIF_TECHNOLOGY_LBL";
    
    // Language
    public static final String FRENCH_LGG = "FRENCH_LGG";
    public static final String ENGLISH_LGG = "ENGLISH_LGG";
    
    // BSTOCK Documentation Warning messages 
    public static final String DOC_ERROR_BSTOCK = "DOC_ERROR_BSTOCK";
    
   
    /**
    * @return  l'instance unique de ResLauncher.
    */
    public static final ResPlugin getInstance() {return __instance;}
    
    /**
    * Méthode appelée lorsqu'on appelle ResLauncher.getString(key).
    * @param key  Identifiant d'une ressource String.
    *
    * @return  Retourne le String associé à "key".
    */
    public static String getString(String key) {
        // Delegates to the single instance, so every lookup uses the bundles listed in
        // getResourceBundles.
        return __instance.getStringRes(key); 
    }
    
    /**
    * Méthode appelée lorsqu'on appelle ResLauncher.msgFormat(idPattern, arguments).
    *
    * @param idPattern  Identifiant d'un pattern de message.
    * @param arguments  Arguments, permettant de remplir le pattern de message.
    *
    * @return  Retourne un string avec les variables du pattern remplacé par
    *          la valeur correspondante dans <b>arguments </b>.
    */
    
    public static String msgFormat(String idPattern, Object... arguments)
   {return __instance.msgFormatRes(idPattern, arguments);}

    /**
     * Méthode appelée lorsqu'on appelle ResLauncher.getResourceBundles().
     *
     * @return  les clés des ressources.
     */
    @Override
    protected List<String> getResourceBundles() {
        // A new list on every call, holding only RESOURCES.
        List<String> ressources = new ArrayList<>();
        ressources.add(RESOURCES);
        return ressources;
    }
}
