/*
 * Provides a plugin for the "Petro" module that imports logicals from xlsx workbooks into the
 * document and caches each workbook's sheets as table models keyed by path. It declares one
 * logical property definition and reads and edits those properties through ImportExcelLogProps. A
 * configure/import action and an update action are offered as general actions and on the toolbar
 * of profile edit panels. Each action runs its commands with firstdo and then registers them on
 * the document for undo. The update action empties the cache first, so getTableByName reloads
 * every workbook afterwards.
 */
package Plugins.ImportExcel;

import Cvt.ApplProperties;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.PluginOptionsCreator;
import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;

import Petro.Tables.OPanelEditTabProfil;

import Plugins.ImportExcel.Box.ImportExcelConf.ImportExcelConfigPanel;
import Plugins.ImportExcel.Box.ImportExcelLogPropsEditPanel;
import Plugins.ImportExcel.Cmd.ImportExcelCmdCreateSourceFromProfiles;
import Plugins.ImportExcel.Cmd.ImportExcelCmdImportLogsFromDefines;
import Plugins.ImportExcel.Cmd.ImportExcelCmdUpdateDefines;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Exception.GrifException;
import Util.Export.Excel.BDDTablePOI;
import Util.Export.Excel.ExcelTablePOI;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

public class ImportExcelPlugin extends LogicalDefinePlugin
{
	/**
	 * Returned by getPluginVersion and written to the log with PLUGIN_ID when loadConfigAndInit
	 * runs.
	 */
	public static final String VERSION = "1.1.0.0";
	/**
	 * Key under which getInstance looks this plugin up in the PluginManager.
	 */
	public static final String PLUGIN_ID = "import-excel";

	public static final String ACTION_KEY_IMPORT = "grif.importexcel.import";
	public static final String ACTION_KEY_UPDATE = "grif.importexcel.update";

	private final ImportExcelOptionsCreator _optionsCreator = new ImportExcelOptionsCreator();

	/**
	 * Maps a path string, exactly as given to getTableByName or addData, to that workbook's
	 * sheet-name-to-table map, kept in insertion order. getTableByName, addData and
	 * clearCachedData share it, and getCachedData hands out the live map, so callers' edits change
	 * the cache.
	 */
	private Map<String, Map<String, TableModel>> _cacheData;
	
	public ImportExcelPlugin()
	{
		super();
		_cacheData = new LinkedHashMap<String, Map<String, TableModel>>();
	}
	
	/** Return all the cached data */
	public Map<String, Map<String, TableModel>> getCachedData()
	{
		return _cacheData;
	}

	/**
	 * The single entry maps type 107 to one definition holding the key "Args". manageLogical and
	 * getLogPropDefines read only this map, so a type is managed exactly when it is a key here.
	 */
	private static final Map<Integer, String[][]> __propDefines = new HashMap<Integer, String[][]>();
	static
	{
		__propDefines.put(107, new String[][]
		{{"Args"}});
	}

	@Override
	public boolean isCompatible(int softYear, String moduleID)
	{
		// Any module other than "Petro" is rejected whatever softYear is.
		if (!moduleID.equals("Petro"))
			return false;
		return true;
	}

	/** Returns the registered instance of this plugin. */
	public static ImportExcelPlugin getInstance()
	{
		// The cast succeeds only if the object registered under PLUGIN_ID is this class.
		return (ImportExcelPlugin) PluginManager.getInstance().getPlugin(PLUGIN_ID);
	}

	/** Returns the options of this plugin for the given database index. */
	public ApplProperties getOptions(ApplProperties props, String dbIdx)
	{
		return ImportExcelOptionsCreator.getIndexedOptions(props, dbIdx, false);
	}

	@Override
	public boolean manageLogical(int type)
	{
		// For example, manageLogical(107) is true and any other type is false, matching the static
		// map.
		return __propDefines.containsKey(type);
	}

	@Override
	public String[][] getLogPropDefines(int dataType)
	{
		return __propDefines.get(dataType);
	}

	@Override
	protected Map<Integer, String[][]> getLogPropDefines()
	{
		return __propDefines;
	}

	@Override
	public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model)
	{
		return null;
	}

	@Override
	public List<GrifPluginAction> getTableCtxActions(CvtJXTableLog tableLog)
	{
		return null;
	}

	@Override
	public List<GrifPluginAction> getTableToolBarActions(PanelEditLog panelLog)
	{
		List<GrifPluginAction> actions;
		actions = new ArrayList<GrifPluginAction>();
		
		// Panels that are not profile edit panels get an empty list rather than null, unlike
		// getTableCtxActions.
		if (!(panelLog instanceof OPanelEditTabProfil))
		{
			return actions;
		}	
		actions.add(getActionConfigure());
		actions.add(getActionUpdate());
		return actions;
	}

	@Override
	public PluginLogProps readPluginsLogProps(Map attMap, XMLDocumentHandler helper) throws SAXParseException
	{
		// A new property object is built for each XML element and filled from its attributes.
		ImportExcelLogProps prop = new ImportExcelLogProps();
		prop.readAttributsXML(attMap, helper);
		return prop;
	}

	@Override
	public PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int dataType)
	{
		return new ImportExcelLogProps();
	}

	@Override
	protected PluginOptionsCreator getOptionsCreator()
	{
		return _optionsCreator;
	}

	@Override
	public List<GrifPluginAction> getActions()
	{
		List<GrifPluginAction> actions = new ArrayList<GrifPluginAction>();
		actions.add(getActionConfigure());
		actions.add(getActionUpdate());
		return actions;
	}

	@Override
	public String getPluginName()
	{
		return ResImportExcel.getString("IMPORT_EXCEL_PLUGIN_NAME");
	}

	@Override
	public String getPluginVersion()
	{
		return VERSION;
	}

	@Override
	public ResPlugin getResources()
	{
		return ResImportExcel.getInstance();
	}

	@Override
	public ResIconPlugin getIconResources()
	{
		return null;
	}

	@Override
	public String getPluginID()
	{
		return PLUGIN_ID;
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	@Override
	public GrifPluginDefineAction getDefineAction(Logical log, String propKey)
	{
		// not implemented
		return null;
	}

	@Override
	public Command getDefineActionCmd(Logical log, String propKey)
	{
		// not implemented
		return null;
	}

	@Override
	public Command getDefineActionCmd(Logical log, String propKey, Object nVal)
	{
		// not implemented
		return null;
	}

	@Override
	public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model, String propKeyPluginChoice)
	{
		// not implemented
		return null;
	}

	@Override
	public PluginLogPropsValueEditPanel getPanelEditLogPropsValue()
	{
		// A new edit panel is built on the current document each time.
		return new ImportExcelLogPropsEditPanel(getDocument(), false);
	}

	@Override
	public void loadConfigAndInit() throws GrifException
	{
		// The base configuration is loaded before the version is logged at CONFIG level.
		super.loadConfigAndInit();
		Loggeur.log(Loggeur.CONFIG, PLUGIN_ID + '=' + VERSION);
	}

	/**
	 * Returns the action that opens the import configuration and imports the logicals of
	 * the selected profiles.
	 */
	private GrifPluginAction getActionConfigure()
	{
		return new GrifPluginAction("IMPORT_EXCEL_ACTION_CONFIG")
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				ApplProperties props = ImportExcelPlugin.this.getOptions();
				ImportExcelConfigPanel panel = new ImportExcelConfigPanel(ImportExcelPlugin.this.getDocument());
				DefaultBoxDialogEx box = new DefaultBoxDialogEx(ImportExcelPlugin.this.getFrame(), panel);
				// A false result means the dialog was cancelled, so nothing is saved or imported.
				if (!box.DoModal())
				{// cancel
					return;
				}

				props = panel.getProperties();
				// The chosen settings are written before the profile check, so they persist even
				// when no profile is selected.
				ImportExcelPlugin.this.writeProperties(props);

				List<Profile> profiles = panel.getSelectedProfiles();
				if (profiles == null || profiles.isEmpty())
				{// no profiles chosen
					return;
				}

				//
				// Apply in command
				//
				ImportExcelCmdImportLogsFromDefines cmdImportLogs = new ImportExcelCmdImportLogsFromDefines(ImportExcelPlugin.this.getDocument());
				cmdImportLogs.setSelectedProfiles(profiles);
				// The import must run first because its created logicals are the input of the
				// source command.
				cmdImportLogs.firstdo();

				Map<PluginLogPropsValue, Logical> createdLogicals = cmdImportLogs.getCreatedLogicals();

				ImportExcelCmdCreateSourceFromProfiles cmdCreateSource = new ImportExcelCmdCreateSourceFromProfiles(ImportExcelPlugin.this.getDocument());
				cmdCreateSource.setCreatedProfiles(createdLogicals);
				cmdCreateSource.firstdo();

				CmdArray cmds = new CmdArray(ImportExcelPlugin.this.getDocument());
				cmds.add(cmdImportLogs);
				// The source command joins the group only when it changed something, and the group
				// is registered as a single undo step.
				if (!cmdCreateSource.noEffect())
				{
					cmds.add(cmdCreateSource);
				}
				ImportExcelPlugin.this.getDocument().addCommandUndo(cmds);
			}
			@Override
			public String getActionKey()
			{
				return ACTION_KEY_IMPORT;
			}
			
			@Override
			/**Hides the action from the common plugin menu*/
			public boolean isVisibleOnCommonPluginMenu()
			{
				return false;
			}
		};
	}

	private GrifPluginAction getActionUpdate()
	{
		return new GrifPluginAction("IMPORT_EXCEL_ACTION_UPDATE")
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Without a document there is nothing to update.
				if (ImportExcelPlugin.this.getDocument() == null)
					return;
				// Emptying the cache makes later getTableByName calls reload each workbook instead
				// of returning tables read before.
				ImportExcelPlugin.this.clearCachedData();
				ImportExcelCmdUpdateDefines cmd = new ImportExcelCmdUpdateDefines(ImportExcelPlugin.this.getDocument());
				cmd.firstdo();
				ImportExcelPlugin.this.getDocument().addCommandUndo(cmd);
			}

			@Override
			public String getActionKey()
			{
				return ACTION_KEY_UPDATE;
			}

			@Override
			/**Hides the action from the common plugin menu*/
			public boolean isVisibleOnCommonPluginMenu()
			{
				return false;
			}
		};
	}

	/** Clear all the data. It allows the data to be read again. */
	public void clearCachedData()
	{
		_cacheData.clear();
	}

	/**
	 * @return all the tables of the given xlsx file. Returns null if an error occured.
	 */
	public Map<String, TableModel> getTableByName(String pathFile)
	{

		// A cached path is returned at once, and only a miss opens the file.
		Map<String, TableModel> nameSheetToTable = _cacheData.get(pathFile);
		if (nameSheetToTable == null)
		{
			try
			{
				File f = GRIFPlugin.getFile(pathFile);
				// The check on the absolute path is case sensitive, so "data.XLSX" is rejected and
				// null is returned.
				if (!f.getAbsolutePath().endsWith(".xlsx"))
				{
					Loggeur.log(Loggeur.SEVERE, ResImportExcel.getString("IMPORT_EXCEL_LOGGEUR_NO_XLSX_FILE"));
					return null;
				}
				nameSheetToTable = new LinkedHashMap<String, TableModel>();

				// The sheet list is read only to reject a workbook with no sheets before the full
				// read, and nothing is cached on that path.
				String[] allTables = BDDTablePOI.getSheets(f);
				if (allTables.length == 0)
				{
					Loggeur.log(Loggeur.SEVERE, ResImportExcel.getString("IMPORT_EXCEL_LOGGEUR_EMPTY_XLSX"));
					return null;
				}
				GRIFMessages msgs = new GRIFMessages();
				// The tables are stored under the path string as given, so "a.xlsx" and "./a.xlsx"
				// become two separate cache entries.
				Map<String, TableModel> tableModels = ExcelTablePOI.readTables(f, msgs, true);
				_cacheData.put(pathFile, tableModels);
			}
			catch (Exception e)
			{
				// Any failure returns null without caching, so the next call for the same path
				// tries the read again.
				e.printStackTrace();
				return null;
			}
		}
		// read in cache
		nameSheetToTable = _cacheData.get(pathFile);
		assert nameSheetToTable != null;
		return nameSheetToTable;
	}

	/** Adds a new data into the cache. */
	public void addData(String pathFile, Map<String, TableModel> nameSheetToTable)
	{
		// These checks run only when assertions are enabled, and an existing entry for the same
		// path is replaced.
		assert pathFile != null;
		assert nameSheetToTable != null && !nameSheetToTable.isEmpty();
		_cacheData.put(pathFile, nameSheetToTable);
	}

	@Override
	public String getSecretUUID()
	{
		return null;
	}

}
