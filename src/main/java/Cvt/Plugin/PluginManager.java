package Cvt.Plugin;

import Aladdin.CvtHasp;
import Aladdin.HaspException;

import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.Plugins.ActionPlugin;
import Cvt.Plugin.Plugins.ContextualActionPlugin;
import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Plugin.Plugins.LogicalActionPlugin;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Plugins.TEPluginUtils;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.TableLog.PanelEditLog;

import Util.Exception.GrifUIException;
import Util.File.FileCopyUtility;
import Util.File.TemporaryFileCreator;
import Util.LanguageChangeListener;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PluginManager implements LanguageChangeListener
{
	

	private static PluginManager _pluginMng = null;


	/**
	 * Get the unique instance of the plugin manager
	 *
	 * @return The plugin manager
	 */
	public static synchronized PluginManager getInstance() {
		if (_pluginMng == null)
			_pluginMng = new PluginManager();
		return _pluginMng;
	}
	
	private final Map<String, GRIFPlugin> _allPlugins = new HashMap<>();
	private final List<ActionPlugin> _simpleActions = new ArrayList<>();
	private final List<ContextualActionPlugin> _contextualActions = new ArrayList<>();
	private final List<LogicalActionPlugin> _logicalActions = new ArrayList<>();
	private final ObjectFactory _objectFactory = new ObjectFactory();

	// PluginID -> (ActionKey -> Action)
	private final Map<String, Map<String, GrifPluginAction>> _actions = new HashMap<String, Map<String, GrifPluginAction>>();


	
	
	public void loadPlugins(GRIFMessages msgs)
	{
		PluginLoader loader = new PluginLoader();
		Appl appl = Appl.getAppl();

		try {
			final ClassLoader child = loader.loadPlugins();
			
			// Plugin classes come from this child loader, so it is set as the context loader
			// before any plugin runs.
			Thread.currentThread().setContextClassLoader(child);
			
			Collection<GRIFPlugin> plugins = loader.getPlugins();
			for (GRIFPlugin plugin : plugins) {
				try {

					long startTime = System.currentTimeMillis();
					
					// check that this plugin can be loaded with the current version
					if (!plugin.isCompatible(2023, appl.getID()))
					{
						Loggeur.log(Loggeur.INFO, "The " + plugin.getPluginID() + " plugin is not compatible with current version");
						continue;
					}

					int haspID = plugin.getHaspID();
					// A haspID of -1 means no licence check; a full total version also skips it.
					if (haspID != -1 && !CvtHasp.getInstance().isVersionFullTotal()) {
						try {
							CvtHasp.getInstance().login(null, haspID);
						} catch (HaspException e) {
							StringBuilder sb = new StringBuilder();
							sb.append("Plugin license not found for:")
										.append(plugin.getPluginID())
										.append(".")
										.append("\nHasp login refused for haspID: ")
										.append(haspID)
										.append(".\n")
										.append(e.getMessage());
							msgs.addWarning(sb.toString());
							continue;
						}
						
						// Check TEPlugin validity date
						if ((haspID == 8) && (!TEPluginUtils.isTEPluginValid(2023))) {
							msgs.addWarning(plugin.getPluginID() + " : TE-Plugin license expired.");
							continue;
						}
					}

					plugin.loadConfigAndInit();
					
					long endTime = System.currentTimeMillis();

					StringBuilder sb = new StringBuilder();
					sb.append("Plugin loaded ").append(plugin.getPluginID());
					sb.append("(").append(plugin.getPluginVersion()).append(") in ");
					sb.append(endTime - startTime).append("ms");
					
					Loggeur.log(Level.INFO, sb.toString());

					// Only plugins that passed every check and initialised without error are
					// registered and reached by later calls.
					this.addPlugin(plugin);
				} catch (Throwable e) {
					msgs.addWarning("Plugin can not be loaded:" + plugin.getPluginID());
					Loggeur.log(e);
				}
			}
		} catch (Throwable e) {
			msgs.addException(e);
		}
	}
	
	public void loadJars(ClassLoader parentClassLoader, File libDir) {

		PluginLoader loader = new PluginLoader();

		try {

			final ClassLoader child = loader.addToClassPath(parentClassLoader, libDir);
			Thread.currentThread().setContextClassLoader(child);

		} catch (Throwable e) {

			Loggeur.log(e);
		}
	}
	
	private void addPlugin(GRIFPlugin plugin) {
		// A second plugin with the same ID replaces the first in this map but is still added to
		// the type lists below.
		this._allPlugins.put(plugin.getPluginID(), plugin);
		if (plugin instanceof ActionPlugin) {
			this._simpleActions.add((ActionPlugin) plugin);
		}
		if (plugin instanceof ContextualActionPlugin) {
			this._contextualActions.add((ContextualActionPlugin) plugin);
		}
		if (plugin instanceof LogicalActionPlugin) {
			this._logicalActions.add((LogicalActionPlugin) plugin);
		}
	}

	public Collection<GRIFPlugin> getPlugins()
	{
		return this._allPlugins.values();
	}

	public GRIFPlugin getPlugin(String pluginID)
	{
		return this._allPlugins.get(pluginID);
	}
	
	public boolean hasPlugin(String pluginID)
	{
		return this._allPlugins.containsKey(pluginID);
	}
	
	public List<ActionPlugin> getSimpleActionPlugins()
	{
		return this._simpleActions;
	}
	
	public List<ContextualActionPlugin> getContextualActionPlugins()
	{
		return this._contextualActions;
	}
	
	public List<LogicalActionPlugin> getLogicalActionPlugins()
	{
		return this._logicalActions;
	}
	
	public List<LogicalActionPlugin> getLogicalActionPlugins(int dataType)
	{
		List<LogicalActionPlugin> lst = new ArrayList<>();
		for (LogicalActionPlugin pl: this._logicalActions) {
			if (pl.manageLogical(dataType))
			{
				lst.add(pl);
			}
		}
		return lst;
	}
	
	public List<LogicalDefinePlugin> getLogicalDefinePlugins(int dataType)
	{
		List<LogicalDefinePlugin> lst = new ArrayList<>();
		for (LogicalActionPlugin pl: this._logicalActions) {
			if (pl.manageLogical(dataType) && pl instanceof LogicalDefinePlugin)
			{
				lst.add((LogicalDefinePlugin)pl);
			}
		}
		return lst;
	}
	
	public Map<String, List<LogicalDefinePlugin>> getPluginDefines(int dataType)
	{
		// Goes through the singleton rather than this; with one instance it is the same object.
		List<LogicalDefinePlugin> plugins = PluginManager.getInstance().getLogicalDefinePlugins(dataType);
		
		// key: logical property to define, value: list of plugins which 'can' define this property
		Map<String, List<LogicalDefinePlugin>> pluginsByPropKeyPluginChoice = new HashMap<>();
		for (LogicalDefinePlugin plugin: plugins) {
			String[][] properties = plugin.getLogPropDefines(dataType);
			if (properties == null) {
				continue;
			}
			
			for (String[] group : properties) {
				// Only the first entry of each group is used as the property key; an empty group
				// throws.
				String propKeyPluginChoice = LogicalDefinePlugin.getLogPropKeyPluginChoice(dataType, group[0]);

				List<LogicalDefinePlugin> plugs = pluginsByPropKeyPluginChoice.get(propKeyPluginChoice);
				if (plugs == null) {
					plugs = new ArrayList<>();
					pluginsByPropKeyPluginChoice.put(propKeyPluginChoice, plugs);
				}
				plugs.add(plugin);
			}
		}
		
		return pluginsByPropKeyPluginChoice;
	}

	/**
	 * get the plugins that can define a logical
	 * Eg : the logical attributes can be defined by more thant one plugin among (Logical Define and Geofoncier)
	 */
	public List<LogicalDefinePlugin> getPluginDefines(int dataType, String propKeyDefined) {

		String propKeyPluginChoice = LogicalDefinePlugin.getLogPropKeyPluginChoice(dataType, propKeyDefined);
		Map<String, List<LogicalDefinePlugin>> pluginsByPropKeyPluginChoice = this.getPluginDefines(dataType);

		final List<LogicalDefinePlugin> plugins = pluginsByPropKeyPluginChoice.get(propKeyPluginChoice);
		// Returns null, not an empty list, when no plugin can define the property.
		return plugins;
	}
	
	/**
	 * Get a plugin action using the pluginID of this action
	 * @param pluginID string id of the plugin that returned this action
	 * @param actionID string id of the action to get
	 * @return the action corresponding to the pluginID or null if not found.
	 */
	public GrifPluginAction getAction(String pluginID, String actionID)
	{
		// Get actions of the plugin 
		GRIFPlugin p = this.getPlugin(pluginID);

		// Also returns null until createActions has filled the action map.
		if (p != null && p instanceof ActionPlugin) {
			if (!this._actions.containsKey(pluginID))
				return null;

			return this._actions.get(pluginID).get(actionID);
			
		} else {
			return null;
		}
	}

	public void updateLocale(Locale lgg)
	{
		for (GRIFPlugin plugin: this.getPlugins()) {
			if (plugin.getResources() != null)
				plugin.getResources().updateLocale(lgg);
		}
	}
	
	@Override
	public void refreshUI()
	{
		for (GRIFPlugin plugin: this.getPlugins())
			plugin.refreshUI();
	}


	public  void createActions(GrifActionMap actionMap)
	{
		// cleanup of previous actions
		final List<ActionPlugin> plugins = this.getSimpleActionPlugins();
		// Clearing first drops actions of plugins no longer listed; actions already put in
		// actionMap stay there.
		this._actions.clear();
		

		// create actions for the menu
		for (int i=0; i<plugins.size(); i++) {
			ActionPlugin plugin = plugins.get(i);

			Map<String, GrifPluginAction> map = new HashMap<String, GrifPluginAction>();
			
			List<GrifPluginAction> actions = plugin.getActions();
			if (actions != null) {
				for (GrifPluginAction action: actions) {
					actionMap.addAction(action.getActionKey(), action);
					map.put(action.getActionKey(), action);
				}
			}

			// The actions of this plugin are associated to its id
			this._actions.put(plugin.getPluginID(), map);
		}

	}
	
	// may be more parameter may be ad hoc function needed the contextual
	public  void createActionsContextual(JPopupMenu popup, Integer selectionType)
	{
		Map<GRIFPlugin, List<? extends GrifPluginAction>> map = new HashMap<>();

		List<ContextualActionPlugin> plugins = this.getContextualActionPlugins();
		for (int i=0; i<plugins.size(); i++) {
			ContextualActionPlugin plugin = plugins.get(i);
			List<GrifPluginAction> actions = plugin.getContextualAction(selectionType);
			map.put(plugin, actions);
		}
		
		fillPopupMenu(popup, map);
	}
	
	public void createActionsPanelEditLog(JPopupMenu popup, PanelEditLog panel)
	{
		Map<GRIFPlugin, List<? extends GrifPluginAction>> map = new HashMap<>();

		List<LogicalActionPlugin> plugins = this.getLogicalActionPlugins();
		for (int i=0; i<plugins.size(); i++) {
			LogicalActionPlugin plugin = plugins.get(i);
			List<GrifPluginAction> actions = plugin.getTableToolBarActions(panel);
			map.put(plugin, actions);
		}
		
		fillPopupMenu(popup, map);
	}
	
	private void fillPopupMenu(JPopupMenu popup, Map<GRIFPlugin, List<? extends GrifPluginAction>> actions) {
		// The order of submenus follows the HashMap and is not stable.
		for (Map.Entry<GRIFPlugin, List<? extends GrifPluginAction>> entry : actions.entrySet()) {
			GRIFPlugin plugin = entry.getKey();
			List<? extends GrifPluginAction> plugActions = entry.getValue();
			
			if (plugActions == null || plugActions.isEmpty()) {
				continue;
			}
			
			JMenu submenu = new JMenu(plugin.getPluginName());
			submenu.setIcon(plugin.getIcon());
			
			for (int j=0; j<plugActions.size(); j++) {
				GrifPluginAction gpAct = plugActions.get(j);
				submenu.add(gpAct);
			}
			popup.add(submenu);
		}
	}
	
	public void createActionsPluginsMenu(JMenu menu) throws GrifUIException {
		for (Map.Entry<String, Map<String, GrifPluginAction>> v : this._actions.entrySet()) {
			Map<String, GrifPluginAction> actions = v.getValue();
			if (actions == null || actions.isEmpty()) {
				continue;
			}
			
			GRIFPlugin actionPlugin = this.getPlugin(v.getKey());
			// Assumes every key in the action map still names a loaded plugin, or this throws.
			JMenu menuForPlugin = new JMenu(actionPlugin.getPluginName());
			menuForPlugin.setIcon(actionPlugin.getIcon());
			
			for (GrifPluginAction grifPluginAction : actions.values()) {
				if (grifPluginAction.isVisibleOnCommonPluginMenu()) {
					grifPluginAction.addTo(menuForPlugin);
				}
			}
			// Plugin menus with no visible action are not added.
			if (menuForPlugin.getItemCount() > 0) {
				menu.add(menuForPlugin);
			}
		}
	}
	
	public void createActionsPluginsMenu(JComponent bar) throws GrifUIException
	{
		for (Map<String, GrifPluginAction> v : this._actions.values()) {
			for (GrifPluginAction grifPluginAction : v.values()) {
				if (grifPluginAction.isVisibleOnCommonPluginMenu()) {
					grifPluginAction.addTo(bar);
				}
			}
		}
	}

	/**
	 * return the string of resource with the specified key
	 * The value of the String depend of the language selected in the GRIF AppCVT user preferences
	 * A Warning log is emitted of no resource are correctly defined for this key
	 *
	 * @param key key of the string resource
	 * @return the string in the current language.
	 */
	public String getString(String key)
	{
		assert key != null;
		assert !key.isEmpty();
		
		// The asserts only act when assertions are on; without them null or empty keys return
		// null.
		if (key == null || key.isEmpty()) {
			return null;
		}
		
		String res = findString(key);
		if (res != null) {
			return res;
		}
		Loggeur.log(Loggeur.WARNING, "Resource not defined: " + key);
		// A missing key is shown in square brackets so it stands out in the interface.
		return "[" + key + "]";
	}

	/**
	 * return the string of resource with the specified key or null
	 * The value of the String depend of the language selected in the GRIF AppCVT user preferences
	 *
	 * @param key key of the string resource
	 * @return the string in the current language. or null if not found
	 */
	public String findString(String key)
	{
		assert key != null;
		assert !key.isEmpty();
		
		if (key == null || key.isEmpty()) {
			return null;
		}
		
		// The first plugin holding the key wins, in the unspecified order of the plugin map.
		for (GRIFPlugin plugin: this.getPlugins()) {
			
			ResPlugin resPugin = plugin.getResources();
			if (resPugin == null) {
				continue;
			}
			
			String res = resPugin.findStringRes(key);
			if (res != null) {
				return res;
			}
		}
		
		return null;
	}

	/**
	 * return the string of resource icon with the specified key
	 * A Warning log is emitted of no resource are correctly defined for this key
	 *
	 * @param key key of the string resource
	 * @return the string of the icon
	 */
	public String getStringIco(String key)
	{
		assert key != null;
		assert !key.isEmpty();
		
		if (key == null || key.isEmpty()) {
			return null;
		}
		
		String res = findStringIco(key);
		if (res != null) {
			return res;
		}
		Loggeur.log(Loggeur.WARNING, "Resource ico not defined: " + key);
		return "[" + key + "]";
	}

	/**
	 * return the string of resource icon with the specified key or null
	 *
	 * @param key key of the string resource
	 * @return the string of the icon or null
	 */
	public String findStringIco(String key)
	{
		assert key != null;
		assert !key.isEmpty();
		
		if (key == null || key.isEmpty()) {
			return null;
		}
		
		for (GRIFPlugin plugin: this.getPlugins()) {
			
			ResIconPlugin resPugin = plugin.getIconResources();
			if (resPugin == null) {
				continue;
			}
			
			String res = resPugin.getString(key);
			if (res != null) {
				return res;
			}
		}
		
		return null;
	}

	/**
	 * return the URL for the resource icon with the specified key or null
	 *
	 * @param key key of the string resource
	 * @return the URL of the icon.
	 */
	public URL getURLIcon(String key) {
		String str = getStringIco(key);
		// Si c'est null c'est qu'il n'a pas déclaré la ressource
		assert str != null : "no " + key;
		// The icon path is looked up through the application class loader, not a plugin loader.
		URL res = Appl.class.getClassLoader().getResource(str);
		assert res != null : "no " + str;
		return res;
	}

	public void exit()
	{
		for (GRIFPlugin plugin: this.getPlugins()) {
			plugin.exit();
		}
	}
	
	
	public File getResourceFileCopy(Class clazz, String path) {
		return getResourceFileCopy(clazz, path, true);
	}
	
	/**
	 * Create a copy of the given file in resource (plugin mainly), deleted on exit of the application if requested
	 * Possible to handle specific class loader : Eg from a plugin but a url or an inputStream preferably
	 * 
	 * @param path path to the resource file
	 * @return a copy of the resource file or null if the operation failed
	 */
	public File getResourceFileCopy(Class clazz, String path, boolean deleteOnExit) {
		
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = clazz.getClassLoader().getResourceAsStream(path);
			
			// For "img/logo.png" the prefix is "logo" and the suffix ".png", keeping the extension
			// on the temporary file.
			String filename = FileSystems.getDefault().getPath(path).getFileName().toString();
			
			String pref = filename;
			String suff = "";
			
			int extIdx = filename.lastIndexOf(".");
			if (extIdx > -1) {
				pref = filename.substring(0, extIdx);
				suff = filename.substring(extIdx);
			}
			
			File tmpFile = TemporaryFileCreator.createTempFile(pref, suff, deleteOnExit);
			
			os = new FileOutputStream(tmpFile);
			
			// A missing resource gives a null stream, so the copy fails and null is returned.
			FileCopyUtility.copy(is, os);
			
			return tmpFile;
		} catch (Exception e) {
			Loggeur.log(e);
		} finally {
			// Both streams are closed here whatever happened; errors on close are ignored.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception ex) {}
		}
		return null;
	}
	
	
	/**
	 * Create a copy of the given file in resource (plugin mainly) and delete it on exit of the application
	 * 
	 * @param path path to the resource file
	 * @return a copy of the resource file or null if the operation failed
	 */
	public File getResourceFileCopy(String path) {
		return getResourceFileCopy(Appl.class, path);
	}
	
	/**
	 * @return the global ObjectFactory
	 */
	public ObjectFactory getObjectFactory()
	{
		return _objectFactory;
	}
	
	/**
	 * Get define action from a Logical and a properties from a plugin which add it.
	 * 
	 * @param pluginID id of the plugin which court this action.
	 * @param log logical for which we win this action
	 * @param propKey the field or property field that this define want to calculate
	 * @return the action that will define the source property in the logical from other field values 
	 */
	public GrifPluginDefineAction getDefineAction(String pluginID, Logical log, String propKey) {

		GRIFPlugin plugin = this.getPlugin(pluginID);

		if (plugin instanceof LogicalDefinePlugin) {
			return ((LogicalDefinePlugin) plugin).getDefineAction(log, propKey);
		}
		return null;
	}
	
	/**
	 * Get define command from a Logical and a properties from a plugin which add it.
	 * 
	 * @param pluginID id of the plugin which court this action.
	 * @param log logical for which we define a propKey
	 * @param propKey the field or property field that this define want to calculate
	 * @return the add definition command
	 */
	public Command getDefineActionCmd(String pluginID, Logical log, String propKey) {
		
		GRIFPlugin plugin = this.getPlugin(pluginID);

		if (plugin instanceof LogicalDefinePlugin) {
			return ((LogicalDefinePlugin) plugin).getDefineActionCmd(log, propKey);
		}
		return null;
	}
	
	/**
	 * Get define command from a Logical and a properties from a plugin which add it.
	 * 
	 * @param pluginID id of the plugin which court this action.
	 * @param log logical for which we define a propKey
	 * @param propKey the field or property field that this define want to calculate
	 * @param nVal new value to set
	 * @return the add definition command
	 */
	public Command getDefineActionCmd(String pluginID, Logical log, String propKey, Object nVal) {

		GRIFPlugin plugin = this.getPlugin(pluginID);

		if (plugin instanceof LogicalDefinePlugin) {
			return ((LogicalDefinePlugin) plugin).getDefineActionCmd(log, propKey, nVal);
		}
		return null;
	}
	
	/**
	 * get the define plugin if one plugin can define the property key of a logical
	 * The action will show a popup menu of the define actions if more than one plugin define a 
	 * property or run a single action if only one plugin can define the logical.
	 * 
	 * @param log Logical to define
	 * @param propKey property to define of the logical...
	 * 
	 * @return a listener to launch a define action for a property of a Logical, or showing an error if no plugin can define the property
	 */
	public ActionListener createDefineActions(Logical log, String propKey) {
		
		List<LogicalActionPlugin> plugins = this.getLogicalActionPlugins(log.getDataType());
		List<GrifPluginDefineAction> actions = new ArrayList<>();
		for (LogicalActionPlugin pl : plugins) {
			if (pl instanceof LogicalDefinePlugin) {
				// Null actions returned by the plugin are skipped.
				GrifPluginDefineAction action = ((LogicalDefinePlugin)pl).getDefineAction(log, propKey);
				if (action != null) {
					actions.add(action);
				}
			}
		}
		
		if (actions.isEmpty()) {
			return new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					CvtOptionPane.showErrorDialog((Component)e.getSource(), "no plugin found");
				}
			};
		} else if (actions.size() == 1) {
			return new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					actions.get(0).actionPerformed(e);
				}
			};
		}
		
		final JPopupMenu menu = new JPopupMenu();
		for (GrifPluginDefineAction action : actions) {
			menu.add(new JMenuItem(action));
		}
		return new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
            	// The popup opens 3 pixels right and down from the top left of the source
            	// component.
            	menu.show((Component)e.getSource(), 3, 3);
			}
		};
	}
}
