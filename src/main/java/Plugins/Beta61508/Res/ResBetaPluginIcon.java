package Plugins.Beta61508.Res;

import Cvt.Plugin.Res.ResIconPlugin;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Ressources des icones du plug-in
 *
 */
public class ResBetaPluginIcon extends ResIconPlugin {

    /** Fichier de ressources */
    public static final String RESOURCES = ResBetaPluginIcon.class.getPackage().getName() + ".BetaPluginIconResources";
    /** Logo du plugin Beta */
    public static final String LOGO = "LOGO";

    /** Instance unique */
    private static ResBetaPluginIcon __instance = new ResBetaPluginIcon();
    /**
     * The icon bundle is the only source used for image lookup.
     */
    @Override
    protected List<String> getResourceBundles() {
        List<String> ress = new ArrayList<String>();
        ress.add(RESOURCES);
        return ress;
    }

    /** Instance */
    public static final ResIconPlugin getInstance() {
        return __instance;
    }
    // Caches d'icônes
    private static Map<String, ImageIcon> __icons = new HashMap<String, ImageIcon>();
    private static Map<String, Image> __images = new HashMap<String, Image>();

    /**
     * Récupère une icone dans le cache, si elle n'est pas dans le cache la charge depuis les ressources du plugin
     *
     * @param key la clé de l'icône
     * @return l'icône
     */
    public static final ImageIcon getIcon(String key) {
        // A missing image is cached as null too, so a failed load is not retried on later calls.
        if (__icons.containsKey(key)) {
            return __icons.get(key);
        } else {
            ImageIcon ico = null;
            Image img = getInstance().getImageRes(key, true);
            if (img != null) {
                ico = new ImageIcon(img);
                // Runs only when assertions are enabled; it checks that the loaded image produced
                // an icon of non-zero size.
                assert ((ico.getIconWidth()>0 && ico.getIconHeight()>0))
                    : "missing icon size "+key;
            }
            __icons.put(key, ico);
            return ico;
        }
    }

    /**
     * Récupère une image dans le cache, si elle n'est pas dans le cache la charge depuis les ressources du plugin
     *
     * @param key la clé de l'image
     * @return l'image, non "scalée"
     */
    public static final Image getImage(String key) {
        if (__images.containsKey(key)) {
            return __images.get(key);
        } else {
            // Uses the unscaled variant (false), while getIcon asks for true; the two caches
            // therefore never share entries.
            Image img = getInstance().getImageRes(key, false);
            __images.put(key, img);
            return img;
        }
    }
}
