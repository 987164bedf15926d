/*
 * Loads the database plugin's images from its own resource bundle and caches them by key. getIcon
 * wraps the image in an ImageIcon, while getImage returns the raw image. Each method keeps a
 * separate map, and a key is looked up in the bundle only on its first request.
 */
package Plugins.DBCst.Res;

import Cvt.Plugin.Res.ResIconPlugin;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ResDBPluginIcon extends ResIconPlugin {

	//RESOURCES...
	public static final String RESOURCES = ResDBPluginIcon.class.getPackage().getName()+".DBPluginIconResources";


	@Override protected List<String> getResourceBundles(){
		List<String> ress=new ArrayList<String>();
		ress.add(RESOURCES);
		return ress;
	}

	private static ResDBPluginIcon __instance = new ResDBPluginIcon();
	public  static final ResIconPlugin getInstance() { return __instance; }

	//Icones
	public static final String LOGO                    = "LOGO";
	
	
	/**
	 * A null result is stored as well, and containsKey detects it, so a missing image is never
	 * looked up again.
	 */
	private static Map<String,ImageIcon>  __icons=new HashMap<String,ImageIcon>();
	private static Map<String,Image>  __images=new HashMap<String,Image>();	
	public  static final ImageIcon getIcon(final String key) {
		if(__icons.containsKey(key)) return __icons.get(key);
		ImageIcon ico=null;
		Image img=getInstance().getImageRes(key, true);
		if(img!=null){
			ico=new ImageIcon(img);
			// The size check runs only when assertions are enabled.
			assert(ico.getIconWidth() > 0 && ico.getIconHeight() > 0):"missing icon size "+key;
		}
		__icons.put(key,ico);
		return ico;		
	}
	public  static final Image getImage(final String key) {
		if(__images.containsKey(key)) return __images.get(key);
		Image img=getInstance().getImageRes(key, false);
		__images.put(key,img);
		return img;		
	}
}
