/*
 * Fetches and caches Swing icons for the DB SIL components plugin from the plugin's own icon
 * bundle. The first call for a key loads the image through the shared singleton. Every later call
 * returns the cached icon from a static map.
 */
package Plugins.DBSilComponents.Res;

import Cvt.Plugin.Res.ResIconPlugin;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ResDBSilCompsPluginIcon extends ResIconPlugin{

	public static final String RESOURCES = ResDBSilCompsPluginIcon.class.getPackage().getName() + ".DBSilCompsPluginIconResources";
	
	// ============================================================
	// cle de dictionnaire
	
	/** LOGO du plugin. */
	public static final String LOGO         = "LOGO";
	public static final String DB_ADD       = "DB_ADD";
	public static final String DB_DEL       = "DB_DEL";
	
	private static ResDBSilCompsPluginIcon __instance = new ResDBSilCompsPluginIcon();
	
	@Override
	protected List<String> getResourceBundles(){
		List<String> ress = new ArrayList<String>();
		ress.add(RESOURCES);
		return ress;
	}

    public static final ResIconPlugin getInstance() { return __instance; } 
    
	// ============================================================================================
	// STATIC UTILITY
	
	private static Map<String, ImageIcon> __icons = new HashMap<>();
	/**
	 * Returns the cached icon for a key. A key whose image could not be loaded is cached as null,
	 * so that failure is returned again without another lookup.
	 */
	public static final ImageIcon getIcon(String key) {
		if (__icons.containsKey(key))
			return __icons.get(key);
		ImageIcon ico = null;
		Image img = getInstance().getImageRes(key, true);
		if (img != null) {
			ico = new ImageIcon(img);
			// With assertions enabled, an image that loads but yields a zero width or height fails
			// here and names the key.
			assert ico.getIconWidth() > 0 && ico.getIconHeight() > 0 : "missing icon size "+key;
		}
		// The result is stored even when it is null, which is why the lookup above uses
		// containsKey rather than a null check on get.
		__icons.put(key, ico);
		return ico;
	}
	
}
