/*
 * Lets the user pick one numeric cell from the component database tables and records where it
 * lives (database path, row id, SIL family, column code and update time) in a cloned value.
 * copyToCtrl loads the shared connection manager keyed "DbSilCompsBDD_ID", gives its provider a
 * clone of the plugin options and reselects the previously stored cell. copyFromCtrl checks the
 * selection, writes it into the value, trashes documents of databases dropped from the edited
 * options and saves those options. setValue and copyToCtrl are expected to run before
 * copyFromCtrl, since _val and _opts are assigned only there.
 */
package Plugins.DBSilComponents.Box;

import Cvt.Appl;
import Cvt.ApplProperties;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Plugin.Box.PluginLogCstValueEditPanel;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Res.ResCvt;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Swing.table.CvtJXTable;

import Plugins.DBSilComponents.DBSilCompsBDDProvider;
import Plugins.DBSilComponents.DBSilCompsPlugin;
import Plugins.DBSilComponents.DBSilCompsPluginOptionsCreator;
import Plugins.DBSilComponents.Res.ResDBSilCompsPlugin;
import Plugins.DBSilComponents.Res.ResDBSilCompsPluginIcon;

import SIL.BDD.BDDProvider;
import SIL.BDD.BDDTableModel;
import SIL.BDD.SManagerBDDConnexion;
import SIL.BDD.SPanelBDDTabbedPane;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Date;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 
 * The command edit box for the component database plugin
 * 
 */
public class DBSilCompsLogPropsEditPanel extends PluginLogCstValueEditPanel
{
	/**
	 * label for the current db name
	 */
	private JLabel _currentDBLbl;
	
	/**the options, for the plugin, that we edit here*/
	private ApplProperties _opts;
	/** The box parameter */
	private PluginLogPropsValue _val;
	/** The passed bdd panel */
	private SPanelBDDTabbedPane _pane;
	/** the unique instance of the box */
	private static DefaultBoxDialogEx __mngBddBox;
	/**
	 * Refresh code recorded when __mngBddBox was last built; getMngBDD passes it to
	 * Appl.needRefresh to decide whether the box must be rebuilt.
	 */
	private static int __needRefresh;
	
	/**
	 * 
	 * @see Cvt.Plugin.Box.PluginLogCstValueEditPanel#setValue(Cvt.Plugin.Props.PluginLogPropsValue)
	 */
	@Override
	public void setValue(PluginLogPropsValue value)
	{
		// Keeps a clone rather than the passed object; copyFromCtrl writes its properties into
		// this clone, which getValue returns.
		_val = value.clone();
	}
	
	/**
	 * 
	 * @see Cvt.Plugin.Box.PluginLogCstValueEditPanel#getValue()
	 */
	@Override
	public PluginLogPropsValue getValue()
	{
		return _val;
	}
	
	/**
	 * 
	 * @see Util.Swing.CvtJPanel#doCreate()
	 */
	@Override
	public void doCreate()
	{
		JPanel bddPanel = new CvtJPanel();
		_currentDBLbl = new JLabel();
		JButton dbBtn = new JButton(ResDBSilCompsPluginIcon.getIcon("LOGO"));
		// The button starts hidden; when clicked it opens the database management box through
		// chgDataBase.
		dbBtn.setVisible(false);
		dbBtn.addActionListener(e -> chgDataBase());
		dbBtn.setToolTipText(ResDBSilCompsPlugin.getString("DB_SIL_CHANGE_DATABASE"));
		bddPanel.add(_currentDBLbl, new GBC(0, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0).setAnchor(GridBagConstraints.WEST));
		bddPanel.add(dbBtn, new GBC(1, 0).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GridBagConstraints.EAST));
		// The pane uses the same connection id as every SManagerBDDConnexion lookup in this class,
		// so it shows the tables of that shared manager.
		_pane = new SPanelBDDTabbedPane("DbSilCompsBDD_ID");
		_pane.init(false);
		add(bddPanel, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.NORTHWEST).setInsets(5));
		add(_pane, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setAnchor(GridBagConstraints.CENTER).setInsets(5));		
	}
	/**
	 * 
	 * @see Cvt.Plugin.Box.PluginLogCstValueEditPanel#copyToCtrl()
	 */
	@Override
	public void copyToCtrl()
	{
		SManagerBDDConnexion mngBDD = SManagerBDDConnexion.getInstance("DbSilCompsBDD_ID");
		DBSilCompsBDDProvider provider = (DBSilCompsBDDProvider)mngBDD.getProvider();
		// The provider works on a clone of the plugin options, so database changes made during the
		// dialog stay local until copyFromCtrl writes _opts.
		ApplProperties opts = (ApplProperties)DBSilCompsPlugin.getInstance().getOptions().clone();
		_opts = opts;
		provider.setOptions(opts);
		String currentPath = provider.getBDDCurrentPath();
		GRIFMessages msgs = new GRIFMessages();
		if(!mngBDD.isLoaded())
			mngBDD.updateBDDManager(this,currentPath,msgs);
		mngBDD.forceRefreshDoc(mngBDD.getBDDDocument());
		String logPropDB = (String)_val.getProperty("database");
		CvtLong logPropID = (CvtLong)_val.getProperty("id");
		String logPropSilFamily = (String)_val.getProperty("silFamily");
		String code = (String)_val.getProperty("code");
		PanelEditLog panel = null;
		CvtJXTable table = null;
		int idxCol = -1;
		int idxRow = -1;
		// Reselection happens only when all four stored properties are present and the strings are
		// non-empty; otherwise the three family panels are just refreshed.
		if(     logPropDB != null && logPropDB.isEmpty()==false
				&& logPropID != null
				&& logPropSilFamily != null && logPropSilFamily.isEmpty()==false
				&& code != null && code.isEmpty() == false)
		{
			// A value saved against another database file makes that file current and loads it if
			// the manager reports nothing loaded.
			if(logPropDB.equals(currentPath)==false)
			{
				provider.setBDDCurrentPath(logPropDB);
				mngBDD.forceRefreshDoc(mngBDD.getBDDDocument());
				if(mngBDD.isLoaded()==false)
					mngBDD.updateBDDManager(this,logPropDB,msgs);
			}
			else
			{
            	updatePanels(provider);
			}
			_pane.setSelectedTab(logPropSilFamily);
			panel = mngBDD.getProvider().getBDDPanel(Appl.getAppl(), logPropSilFamily);
	        table = panel.getTable();
	        BDDTableModel model = (BDDTableModel)table.getModel();
	        idxCol = model.getColumnIndex(code);
	        idxRow = -1;
	        // Linear search of model column 0, compared as strings, for the stored id; for
	        // example, a stored id of 42 matches a cell whose text is "42", and the first match
	        // wins.
	        for(int row = 0 ; row < model.getRowCount() ; row ++)
	        {
	        	Object val = model.getValueAt(row, 0);
	        	if(val == null) continue;
	        	if(val.toString().equals(logPropID.toString()))
	        	{
	        		idxRow = row;
	        		break;
	        	}
	        }
	        // Model indices become view indices because sorting or moved columns can reorder the
	        // table; idxRow stays -1 when no row matched.
	        idxCol = table.convertColumnIndexToView(idxCol);
	        if(idxRow != -1)
	        	idxRow = table.convertRowIndexToView(idxRow);
	        table.scrollRectToVisible(table.getCellRect(idxRow, idxCol, true));
		}
		else
		{
        	updatePanels(provider);
		}
		updateDatabasePathLbl(provider.getBDDCurrentPath());
        // Selection is applied after the label update and only when both a row and a column were
        // found.
        if(table != null && idxRow != -1 && idxCol != -1)
        {
        	table.setRowSelectionInterval(idxRow, idxRow);
        	table.setColumnSelectionInterval(idxCol, idxCol);
        }
	}
	
    /**
     * Tells the solver, sensor and actuator panels that their models changed so they redisplay the
     * loaded data.
     */
    private void updatePanels(BDDProvider provider)
    {
       	provider.getBDDPanel(Appl.getAppl(), "DLG_BDD_SOLVERS").modelChanged();
        provider.getBDDPanel(Appl.getAppl(), "DLG_BDD_SENSORS").modelChanged();
        provider.getBDDPanel(Appl.getAppl(), "DLG_BDD_ACTUATORS").modelChanged();
    }
	
	
	/**
	 * 
	 * @see Cvt.Plugin.Box.PluginLogCstValueEditPanel#copyFromCtrl()
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		SManagerBDDConnexion mngBDD = SManagerBDDConnexion.getInstance("DbSilCompsBDD_ID");
		DBSilCompsBDDProvider provider = (DBSilCompsBDDProvider)mngBDD.getProvider();
		// The selected tab id is used both as the family key for getBDDPanel and as the stored
		// "silFamily".
		String familySIL = _pane.getSelectedTabID();
		PanelEditLog panel = provider.getBDDPanel(Appl.getAppl(), familySIL);
		CvtJXTable table = panel.getTable();
		int selectedCol = table.getSelectedColumn();
		int selectedRow = table.getSelectedRow();
		// With no selected cell, either index is -1 and the no-value error is thrown instead.
		if(selectedCol != -1 && selectedRow != -1)
		{
			BDDTableModel model = (BDDTableModel)panel.getTable().getModel();
			selectedCol = table.convertColumnIndexToModel(selectedCol);
			selectedRow = table.convertRowIndexToModel(selectedRow);
			Object value = model.getValueAt(selectedRow, selectedCol);
			Object id = model.getValueAt(selectedRow, 0);
			String code = model.getColumnCode(selectedCol);
			try
			{
				// Only cells whose text parses as a number are accepted; a null cell is sent to
				// the same error through a NumberFormatException.
				if(value == null)
					throw new NumberFormatException();
				CvtNumber.parseDouble(value.toString());
			}
			catch(NumberFormatException error)
			{
				throw new DialogException(ResDBSilCompsPlugin.getString("DB_SIL_ERROR_NOT_A_NUMBER"), this);
			}
			// These are the properties copyToCtrl reads back to reselect the cell; "lastupdate"
			// holds the current time in milliseconds.
			_val.setProperty("database", provider.getBDDCurrentPath());
			_val.setProperty("id", new CvtLong(id));
			_val.setProperty("silFamily", familySIL);
			_val.setProperty("code", code);
			_val.setProperty("lastupdate", new CvtLong(new Date().getTime()));
			// updateDocuments must run before writeProperties, because it reads the plugin's saved
			// options as the old set to compare with the edited ones.
			provider.setOptions(null);
			updateDocuments(mngBDD);
			DBSilCompsPlugin.getInstance().writeProperties(_opts);
		}
		else throw new DialogException(ResDBSilCompsPlugin.getString("DB_SIL_ERROR_NO_VALUE_SELECTED"), this);
	}
	/**
	 * 
	 * @see Cvt.Plugin.Box.PluginLogValueEditPanel#onCancel()
	 */
	@Override
	public void onCancel()
	{
		SManagerBDDConnexion mngBDD = SManagerBDDConnexion.getInstance("DbSilCompsBDD_ID");
		DBSilCompsBDDProvider provider = (DBSilCompsBDDProvider)mngBDD.getProvider();
		// Cancelling only detaches the options clone from the provider; nothing is written to the
		// plugin.
		provider.setOptions(null);
	}
	/**
	 * 
	 * @see Cvt.Plugin.Box.PluginLogValueEditPanel#getLogName()
	 */
	@Override
	public String getLogName() {
		return null;
	}
	
	private void chgDataBase()
	{
		DefaultBoxDialogEx box = getMngBDD(this);
		DBSilCompsBDDMngPanel panel = (DBSilCompsBDDMngPanel)box.getPanel();
		// The management panel receives this dialog's options clone, not the plugin's saved
		// options.
		panel.setOptions(_opts);
		SManagerBDDConnexion mngBDD = SManagerBDDConnexion.getInstance("DbSilCompsBDD_ID");
		BDDProvider provider = mngBDD.getProvider();
		if(box.DoModal())
		{
			GRIFMessages msgs = new GRIFMessages();
			mngBDD.forceRefreshDoc(mngBDD.getBDDDocument());
			mngBDD.updateBDDManager(this,provider.getBDDCurrentPath(),msgs);
			// If loading reported any message, the messages are shown and the path label is left
			// unchanged.
			if(msgs.isEmpty() == false)
			{
				GRIFMessagesBox.showMessages(this,msgs);
				return;
			}
			updateDatabasePathLbl(mngBDD.getProvider().getBDDCurrentPath());
		}
	}
	
	private static DefaultBoxDialogEx getMngBDD(Component parent)
    {
        // One box is shared by all instances and rebuilt when it is missing or the application
        // reports a refresh since __needRefresh was recorded; its owner window comes from the
        // caller that builds it.
        if (__mngBddBox == null || Appl.getAppl().needRefresh(__mngBddBox, __needRefresh))
        {
        	__needRefresh = Appl.getAppl().getCodeRefresh();
            __mngBddBox = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(parent),
                                                   new DBSilCompsBDDMngPanel(),
                                                   ResDBSilCompsPlugin.getString("DB_SIL_ADMIN"));
        }
        return __mngBddBox;
    }
	
	private void updateDatabasePathLbl(String currentDBPath)
	{
		File f = new File(currentDBPath);
		// A path that does not exist on disk clears both the label text and the tooltip.
		if(f.exists()== false)
		{
			_currentDBLbl.setText("");
			_currentDBLbl.setToolTipText(null);
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(ResCvt.getString("GLOBAL_NAME")).append(" : ").append(f.getName()).append("<br>");
		sb.append(ResCvt.getString("DLG_FILE_PATH")).append(" : ").append(currentDBPath).append("<br>");
		sb.append(ResCvt.getString("GLOBAL_LAST_UPDATE")).append(" : ");
		Date d = new Date(f.lastModified());
		sb.append(Appl.getAppl().getSimpleDateFormat().format(d)).append("<br>");
		sb.append("</html>");
		// The label shows only the file name, while the tooltip lists name, full path and last
		// modification date as HTML lines.
		_currentDBLbl.setText(ResDBSilCompsPlugin.msgFormat("DB_SIL_CURRENT_PATH_MF",f.getName()));
		_currentDBLbl.setToolTipText(sb.toString());
	}
	
	/**
	 * Trashes the documents of the databases that are no longer in the edited options
	 */
	private void updateDocuments(SManagerBDDConnexion mngBDD)
	{
		ApplProperties newOpts = _opts;
		ApplProperties oldOpts = DBSilCompsPlugin.getInstance().getOptions();
		Set<String> newDbPaths = DBSilCompsPluginOptionsCreator.getDatabasePaths(newOpts);
		Set<String> oldDbPaths = DBSilCompsPluginOptionsCreator.getDatabasePaths(oldOpts);
		// What remains are paths in the saved options but not in the edited ones; for example, old
		// {a, b} and new {b, c} leave {a}, so only a's document is trashed.
		oldDbPaths.removeAll(newDbPaths);
		for(String dbToRemove : oldDbPaths)
		{
			mngBDD.trashBDDDocument(dbToRemove);
		}
	}
}
