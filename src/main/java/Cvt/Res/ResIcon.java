/*
 * Resolves icon keys to image URLs through an ordered list of resource bundles, then loads and
 * caches the images. The bundle list is static shared state built lazily on the first lookup with
 * the default locale, either from the paths Appl supplies or from a fixed default list. A key is
 * looked up in each bundle in turn, and the first bundle that has it wins. When no bundle has the
 * key, the PluginManager is asked for the URL instead. Images are loaded through IconUtils at a
 * DPI-scaled size, and per-key maps keep each loaded icon and image for reuse. addBundles can only
 * be called after the list exists.
 */
package Cvt.Res;

import Cvt.Appl;
import Cvt.Plugin.PluginManager;
import Cvt.Res.Icon.ResizableColoredIcon;
import Cvt.Res.Icon.ToolRectangleIcon;

import Util.CvtDesktop;
import Util.IconUtils;
import Util.Logging.Loggeur;
import Util.Time.DurationCounter;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/** List of string icon resources to be constructed in a Single bundle and accessed with getString(). */
public class ResIcon {
	/** resource string bundle path i.e. : "Cvt.Res.CvtIconResources" */
	public static final String RESOURCES = ResIcon.class.getPackage().getName()+".CvtIconResources";
	/** List of a single resource bundle or more if another applicative package specified new resources */
	protected static ArrayList<ResourceBundle> _resBundles = null;
	/** String keys */
	public static final String UNKNOWN    = "PICTURE";
	/**
	 * Every constant is a key into the icon bundles, not a file path. Even values such as
	 * "duplicate.gif" or "Global.Edit" are keys, and the bundle entry holds the actual classpath
	 * path.
	 */
	public static final String DATABASE_PARAMS = "DATABASE_PARAMS";
	public static final String DATABASE_XML = "DATABASE_XML";
	public static final String FILE_XML = "FILE_XML";
	public static final String IMPORT = "IMPORT";
	public static final String ADD_NEW = "ADD_NEW";
	public static final String PLUS_RED = "PLUS_RED";
	public static final String NEW_FILE = "NEW_FILE";
	public static final String FILE = "FILE";
	public static final String NEW_PAGE = "NEW_PAGE";
	public static final String PAGE    = "PAGE";
	public static final String PAGE_U  = "PAGE_U";
	public static final String NEW_GROUP = "NEW_GROUP";
	public static final String GROUP   = "GROUP";
	public static final String DUPLICATE_16  = "duplicate.gif";
	public static final String OPTADD  = "OPTADD";
	public static final String INSERT_INTO_PAGE = "INSERT_INTO_PAGE";
	public static final String WARNING = "WARNING";
	public static final String WARNING_RED = "WARNING_RED";
	public static final String CHECKED_24  = "CHECKED_24";
	public static final String SAVE = "save.gif";
	public static final String OPEN = "open.gif";
    public static final String SORT= "SORT";
    public static final String SORT_FAST_UP= "SORT_FAST_UP";
    public static final String SORT_UP= "SORT_UP";
    public static final String SORT_DOWN= "SORT_DOWN";
    public static final String SORT_FAST_DOWN= "SORT_FAST_DOWN";
	public static final String SETTINGS= "SETTINGS";
	public static final String COMPUTE_MANAGER = "COMPUTE_MANAGER";
	public static final String COMPUTE_MANAGER_GREEN  = "COMPUTE_MANAGER_GREEN";
	public static final String COMPUTE_MANAGER_YELLOW = "COMPUTE_MANAGER_YELLOW";
	public static final String COMPUTE_MANAGER_RED    = "COMPUTE_MANAGER_RED";
	public static final String COMPUTE_MANAGER_PREPARE= "COMPUTE_MANAGER_PREPARE";
	public static final String BINOCULARS16= "BINOCULARS16";
	public static final String CURVE16= "CURVE16";
	public static final String RECYCLE= "RECYCLE";
	public static final String ADD_DOWN= "ADD_DOWN";
	public static final String COMPUTE_CONFIG= "COMPUTE_CONFIG";
	public static final String COMPUTE_CONFIG_AND_START= "COMPUTE_CONFIG_AND_START";
	public static final String COMPUTE_RESTART= "COMPUTE_RESTART";
	public static final String COMPUTE_MULTI= "COMPUTE_MULTI";
	public static final String PREVIEW = "PREVIEW";
	public static final String MENU_CONTEXTUEL = "MENU_CONTEXTUEL";
	public static final String UPDATE = "UPDATE";
	public static final String REFRESH = "REFRESH";
	public static final String RELOAD_16 = "RELOAD_16";
	public static final String REMOVE = "REMOVE";
	public static final String TRASH = "TRASH";
	public static final String COLS = "cols.gif";
	public static final String COLUMN_AUTO_HIDE = "COLUMN_AUTO_HIDE";
	public static final String COLS_SIMPLE = "COLS_SIMPLE";
	public static final String EYE = "EYE";
	public static final String ARROW_NEXT = "ARROW_NEXT";
	public static final String ARROW_PREV = "ARROW_PREV";
	public static final String COPY_FONT = "COPY_FONT";
	public static final String PASTE_FONT = "PASTE_FONT";
	public static final String SELECT_ALL = "SELECT_ALL";
	public static final String SELECT_NONE = "SELECT_NONE";
	public static final String DESKTOP_OPEN_FILE_16 = "DESKTOP_OPEN_FILE_16";
	public static final String DESKTOP_OPEN_FOLDER_16 = "DESKTOP_OPEN_FOLDER_16";
	public static final String FILES_16 = "FILES_16";
	public static final String NEW_FILES_16 = "NEW_FILES_16";
	public static final String FILES_CHANGE_16 = "FILES_CHANGE_16";
	public static final String ASSUMPTIONS_16 = "ASSUMPTIONS_16";
	public static final String EDIT_PROPERTIES_16 = "Global.Edit";
	public static final String TRAFFIC_LIGHT_16 = "TRAFFIC_LIGHT_16";
	public static final String ATTRIBUTS_16 = "ATTRIBUTS_16";
	public static final String SIGMA_MATRIX = "SIGMA_MATRIX";
	public static final String MAXIMIZE = "MAXIMIZE";
	public static final String MINIMIZE = "MINIMIZE";
	public static final String PLUGIN_16 = "PLUGIN_16";
	public static final String MAGNIFYING_GLASS = "MAGNIFYING_GLASS";
	public static final String LOADING_GIF = "LOADING_GIF";
	public static final String TABLE = "TABLE";
	public static final String TABLE_COLORED_HEADER = "TABLE_COLORED_HEADER";
	public static final String PLANNING = "PLANNING";
	public static final String PLANNING_CONFIG = "PLANNING_CONFIG";
	public static final String MATRIX_RISK = "MATRIX_RISK";
	public static final String EXPAND_SIMPLE = "EXPAND_SIMPLE";
	public static final String COLAPSE_SIMPLE = "COLAPSE_SIMPLE";
	public static final String ATTACHED_FILE = "ATTACHED_FILE";
	public static final String FLAG_RED_SMALL = "FLAG_RED_SMALL";
	public static final String FLAG_RED = "FLAG_RED";
	public static final String EXPORT_XLS = "EXPORT_XLS";
	public static final String FILTER_CCF      = "filter-ccf";
	public static final String FILTER_CCF_EMPTY= "filter-ccf-empty";
	public static final String FILTER_FORCED_FM= "filter-fm-forced";
	public static final String FILTER_SAFE_FM  = "filter-fm-safe";
	public static final String USER            = "user";
	/**
	 * PICTURE has the same value as UNKNOWN, so both resolve to the same bundle entry and share
	 * one cache slot in __icons and __images.
	 */
	public static final String PICTURE         = "PICTURE";
	public static final String PAGE_WRITTEN    = "PAGE_WRITTEN";
	public static final String CHAIN           = "CHAIN";
	public static final String UNCHAIN         = "UNCHAIN";
	public static final String DEGRADED_OPERATIONS = "DEGRADED_OPERATIONS";
	public static final String ACTIONS = "ACTIONS";
	public static final String COMPONENTS = "COMPONENTS";
	public static final String LAWS = "LAWS";
	public static final String DEBUG           = "DEBUG";

	/** re-read bundles with local machine locale */
	public static void updateLocale(){
		// Each call replaces the list from scratch, so bundles appended through addBundles are not
		// kept after a reload.
		_resBundles = new ArrayList<ResourceBundle>();
		List<String> ressourcesPaths = Appl.getResourceIconsBundles();
		// Both a null result and an empty list from Appl fall back to the built-in path list.
		if(ressourcesPaths == null || ressourcesPaths.size()==0)ressourcesPaths=initWithAllString();
		for(int i=0; i< ressourcesPaths.size() ; i++){
			// getBundle throws MissingResourceException for an unknown base name; that stops the
			// loop and leaves the list holding only the bundles loaded before it.
			_resBundles.add(ResourceBundle.getBundle(ressourcesPaths.get(i),Locale.getDefault()));
		}
	}
	
	/**
	 * Order matters because getString returns the first match: keys in the Cvt bundle take
	 * priority over the same keys in any bundle listed after it.
	 */
	private static List<String> initWithAllString() {
		ArrayList<String> resBundlesStringPaths = new ArrayList<>();
		resBundlesStringPaths.add("Cvt.Res.CvtIconResources");
		resBundlesStringPaths.add("Bool.Res.BoolIconResources");
		resBundlesStringPaths.add("Tree.Res.TreeIconResources");
		resBundlesStringPaths.add("TalveVel.Res.BlocIconResources");
		resBundlesStringPaths.add("ETree.Res.EIconResources");
		
		resBundlesStringPaths.add("Torsalio.Res.TorsalioIconResources");
		
		resBundlesStringPaths.add("SIL.Res.SILIconResources");
		resBundlesStringPaths.add("Markov.Res.MarkovIconResources");
		resBundlesStringPaths.add("Petri.Res.PIconRes");
		resBundlesStringPaths.add("Petri12.Res.QIconRes");
		resBundlesStringPaths.add("Petro.Res.OIconResources");
		resBundlesStringPaths.add("Risk.Res.RiskIconResources");
		return resBundlesStringPaths;		
	}

	/** add specific resources to the current resources list. The resource bundles have to be read before calling this method */
	public static void addBundles(List<String> ressourcesPaths, ClassLoader classLoader){
		// Throws NullPointerException if no lookup or updateLocale call has built _resBundles yet.
		// New bundles go to the end, so on a duplicate key an earlier bundle still wins. The given
		// class loader lets bundles come from outside the system class path.
		for(int i=0; i< ressourcesPaths.size() ; i++){
			_resBundles.add(ResourceBundle.getBundle(ressourcesPaths.get(i),Locale.getDefault(), classLoader));
		}
	}
	
	/** returns a string given its key, null if no bundle has it */
	private static String getString(String key){
		// Lazy initialisation: the first lookup loads the bundles with the default locale.
		if(_resBundles==null)updateLocale();
		for(int i=0 ; i < _resBundles.size() ; i++){
			try{
				// first found is returned.
				return _resBundles.get(i).getString(key);
			}catch(MissingResourceException ex){
			}
		}
		// A null result here is what makes getURLIcon turn to the PluginManager.
		return null;
	}
	/** returns the image icon url path corresponding to its key in resource file.
	 * @param key unique special name */
	public static URL getURLIcon(String key){
		final String str = getString(key);
		// The plugin URL is returned as is, so it may itself be null, which getImageRes then logs.
		if(str==null)return PluginManager.getInstance().getURLIcon(key);
		assert str!=null : "no "+key;
		// The bundle value is resolved as a path on the system class path; with assertions
		// disabled, a missing file simply returns null.
		final URL res = ClassLoader.getSystemResource(str);
		assert (res!=null) : "no "+str ;
		return res ;
	}
	/**
	 * Returns the locale of the icon (country-langage).
	 * Returns null if the locale is independant.
	 * @param icon icon to treat
	 * @return the locale of the icon, null if independant
	 */
	public static String getLoc(ImageIcon icon){
		// Always returns null; the icon argument is never read.
		return null;
	}
	/**
	 * Both maps also store null for keys that failed to load, so a missing key is not looked up
	 * again or logged again on later calls.
	 */
	private static Map<String,ImageIcon> __icons = new HashMap<>();
	private static Map<String,Image>     __images= new HashMap<>();
	/** get icon image corresponding to the res code in current locale. */
	public static ImageIcon getIcon(String key) {
		// containsKey is used rather than a null test, so a cached null still counts as a hit.
		if(__icons.containsKey(key))return __icons.get(key);
		
		ImageIcon ico = null;
		// The size is fixed at the first request for a key; later calls return that cached icon
		// even if getIconSize would now give a different value.
		final Image img = getImageRes(key, getIconSize());
		if(img!=null){
			ico = new ImageIcon(img);
		}
		__icons.put(key,ico);
		return ico;
	}
	/** get a scaled svg icon */
	public static ResizableColoredIcon getSvgIcon(String key){
		// Any exception while building the SVG, including one caused by a null URL, yields a
		// ToolRectangleIcon placeholder instead.
		try {
			return new SVGIcon(getURLIcon(key), getIconSize(), getIconSize());
		} catch (Exception e) {
			return new ToolRectangleIcon();
		}		
	}
	/** get icon image corresponding to the res code in current locale. */
	public static ImageIcon getIcon(String key, int specificSize) {
		// This overload bypasses __icons, so each call reloads the image at the requested size.
		ImageIcon ico = null;
		final Image img = getImageRes(key, specificSize);
		if(img!=null){
			ico = new ImageIcon(img);
		}
		return ico;
	}
	
	/** get icon image corresponding to the res code in current locale. */
	public static final Image getImage(String key){
		if(__images.containsKey(key))return __images.get(key);
		// Size -1 is passed unchanged to IconUtils, and the result is cached in __images, which is
		// separate from the icon cache.
		final Image img  = getImageRes(key, -1);
		__images.put(key, img);
		return img;
	}
	public static Image getImageRes(String key, int size) {
		URL url = getURLIcon(key);
		// A missing URL is logged as SEVERE and turned into null, and getIcon and getImage then
		// cache that null.
		if(url == null){
			Loggeur.log(Level.SEVERE,"image not found "+key);
			return null;
		}
		return IconUtils.getImageRes(url, size);
	}
	
	public static int getIconSize(){
		// 20 is the base size given to CvtDesktop.getDpiScaledValue. The result is used as the
		// size of cached icons and as both width and height of SVG icons.
		return CvtDesktop.getDpiScaledValue(20);
	}
	
	public static String getKeys(){
		final TreeSet<String> keys = new TreeSet<String>();
		if(_resBundles==null)updateLocale();
		for(int i=0; i< _resBundles.size(); i++){
			keys.addAll(_resBundles.get(i).keySet());
		}
		return null;
	}

	/**
	 * Times 120 loads of the SAVE image at size 20. getImageRes does not use the caches, so every
	 * pass does a full lookup and load.
	 */
	public static void main(String[] args) {
		final DurationCounter chrono = new DurationCounter();
		chrono.start();
		for (int i = 0; i < 120; i++) {

			ResIcon.getImageRes(ResIcon.SAVE,20);
		}
		chrono.stop();
		chrono.displayDuration();
	}


}
