/*
 * Serves launcher icons and images by string key through one shared instance whose only bundle is
 * the launcher icon bundle named by RESOURCES. getIcon and getImage both ask that instance's
 * inherited getImageRes for the image, passing a different flag, and keep the result per key in
 * two separate static maps. The first lookup of a key therefore decides what every later call with
 * that key returns.
 */
package QuabeVan.Res;

import Cvt.Plugin.Res.ResIconPlugin;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * il faut donner a getResourceBundles la liste des BundleRessource contenant les clés des ressources.
 *
 */
public class ResIconLauncher extends ResIconPlugin {

    /**
     * Built from the package name, so it resolves to QuabeVan.Res.LauncherIconResources and
     * follows the class if the package is renamed.
     */
    public static final String RESOURCES = ResIconLauncher.class.getPackage().getName() + ".LauncherIconResources";

    public static final String GRIFICON = "GRIFICON"; //NOI18N
    public static final String GRIF = "GRIF"; //NOI18N
    public static final String BOOLMULTI = "BOOLMULTI"; //NOI18N
    public static final String ETREE = "ETREE"; //NOI18N
    public static final String TORSALIO = "TORSALIO"; //NOI18N
    public static final String RISK = "RISK"; //NOI18N
    public static final String SIL = "SIL"; //NOI18N
    public static final String TREE = "TREE"; //NOI18N
    public static final String TALVEVEL = "TALVEVEL"; //NOI18N
    public static final String BSTOCK = "BSTOCK"; //NOI18N
    public static final String FLEX = "FLEX"; //NOI18N
    public static final String PETRO = "PETRO"; //NOI18N
    public static final String PETRI = "PETRI"; //NOI18N
    public static final String MARKOV = "MARKOV"; //NOI18N
    public static final String ALL_MODULES = "ALL_MODULES"; //NOI18N
    public static final String FOLDER = "FOLDER"; //NOI18N
    public static final String CONFIGURATE_LICENCE = "CONFIGURATE_LICENCE";//NOI18N
    public static final String TOTALENERGIESLOGO = "TOTALENERGIESLOGO";//NOI18N
    public static final String FRENCH_LGG = "FRENCH_LGG";//NOI18N
    public static final String ENGLISH_LGG = "ENGLISH_LGG";//NOI18N
    
    @Override
    protected List<String> getResourceBundles() {
        // A new single-element list is built on each call, and RESOURCES is the only bundle
        // searched for icon keys.
        List<String> ress = new ArrayList<>();
        ress.add(RESOURCES);
        return ress;
    }

    private static ResIconLauncher __instance = new ResIconLauncher();

    public static final ResIconLauncher getInstance() {
        return __instance;
    }
    
    private static Map<String, ImageIcon> __icons = new HashMap<>();
    private static Map<String, Image> __images = new HashMap<>();

    public static final ImageIcon getIcon(String key) {
        // Uses containsKey rather than a null check on get, because a key whose image was not
        // found is stored as null and must not be looked up again.
        if (__icons.containsKey(key)) {
            return __icons.get(key);
        }
        ImageIcon ico = null;
        Image img = getInstance().getImageRes(key, true);
        if (img != null) {
            ico = new ImageIcon(img);
            // Checked only when assertions are enabled; it flags an image that loaded with no
            // width or height.
            assert ((ico.getIconWidth() > 0) && (ico.getIconHeight() > 0)) : "missing icon size " + key;
        }
        __icons.put(key, ico);
        return ico;
    }

    public static final Image getImage(String key) {
        if (__images.containsKey(key)) {
            return __images.get(key);
        }
        // Cached apart from icons, since this lookup passes false to getImageRes where getIcon
        // passes true.
        Image img = getInstance().getImageRes(key, false);
        __images.put(key, img);
        return img;
    }
}
