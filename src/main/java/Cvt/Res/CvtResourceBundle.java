package Cvt.Res;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Resource bundle of a cvt simulation app.
 * Manage a string bundle and a icon bundle.
 * Maybe a bi-level bundle with a specified parent. */
public class CvtResourceBundle {
	// baseName for bundles resources
	protected String   _strBaseName;
	protected String   _iconBaseName;
	protected Locale   _locale;
	protected CvtResourceBundle _parent;
	// resource bundles
	protected ResourceBundle _strings;
	protected ResourceBundle _icons;
	
	/** Bundle without parent. */
	public CvtResourceBundle (String baseName, String icon) {
		this(baseName, icon, null);
	}
	/** Bundle with a parent.
	 * first searchs keys in parent then it searchs in string/icon resource bundles if not found there */
	public CvtResourceBundle (String baseName, String icon, CvtResourceBundle parent) {
		// Bundles are not loaded here; getString and getImag find nothing locally until setLocale
		// has been called.
		_strBaseName  = baseName;
		_iconBaseName = icon;
		_parent       = parent;
		_locale       = null;
		_strings      = null;
		_icons        = null;
	}
	/** returns the base name of the most parent resources.
	 * used to update locales from a base class */
	public String getLastParent (){
		// Walks up to the top ancestor. With no parent, this bundle's own string base name is
		// returned.
		if(_parent!=null)return _parent.getLastParent();
		else return _strBaseName;
	}
	
	/** the main initialization function to use in Application main or in singleton compute... */
	public void setLocale(Locale loc){
		_locale = loc;
		// A null base name skips that bundle, leaving it null so lookups fall through to the
		// exception.
		if(_strBaseName!=null )
			_strings = ResourceBundle.getBundle(_strBaseName,_locale);
		if(_iconBaseName!=null)
			_icons = ResourceBundle.getBundle(_iconBaseName,_locale);
		// The locale propagates up the whole parent chain, so one call on the child initializes
		// every level.
		if(_parent!=null)_parent.setLocale(loc);
	}
	public Locale getLocale(){
		return _locale;
	}

	
	/** Returns a string given its key.
	 * First search in parent resources bundle and then in local bundle if parent is unset or missing resource.
	 * @param key string key
	 */
	public String getString (String key)
	{
		// The parent is tried first, so a parent key overrides the same key in this bundle. A
		// MissingResourceException from the parent is swallowed so the local bundle is tried next.
		if(_parent!=null)try{
			return _parent.getString(key);
		}catch(MissingResourceException ex){}
		if(_strings!=null)
			return _strings.getString(key);
		// Reached only when there is no loaded string bundle and the parent chain did not supply
		// the key.
		throw new MissingResourceException("Appl.getString(...)", this.getClass().getName(), key);
	}
	/** returns the image icon url path corresponding to its key in resource file.
	 * First search in parent resources bundle and then in local bundle if parent is unset or missing resource.
	 * @param key unique special name */
	public URL getImag (String key){
		if(_parent!=null)try{
			return _parent.getImag(key);
		}catch(MissingResourceException ex){}
		if(_icons!=null){
			// The icon bundle maps a key to a resource path. That path is then resolved by the
			// system class loader, so the result can be null if the path is not on the class path.
			String str = _icons.getString(key);
			return ClassLoader.getSystemResource(str);
		}
		throw new MissingResourceException("Appl.getImag(...)", this.getClass().getName(), key);
	}
}
