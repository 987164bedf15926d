/*
 * Shows SIL components in an editable table, where each subclass supplies the table model and an
 * isInclude test that picks the component kinds shown. Rows pass a development row filter that
 * drops any component with a boolean reference found through SManager, then applies isInclude. The
 * column filter locks column 0, and also column 3 when the Display/Nickname option is off; these
 * locks are reapplied on creation and on each document refresh. The popup menu gains XML and
 * spreadsheet submenus whose actions build one command per selected component, run it at once and
 * push all of them as a single undo step. updateActions enables or disables these actions from the
 * selection's lock flags, identical-to links and classes.
 */
package SIL.Tables;

import Bool.BooleanReference;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithDelegatesWithGroupedColUtils;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import SIL.Cmd.SCmdEditComponent;
import SIL.Cmd.SCmdSifUseBDD;
import SIL.Cmd.SCmdSifUseModel;
import SIL.Cmd.SCmdUnlockBDD;
import SIL.Doc.SLogComponent;
import SIL.Doc.SManager;
import SIL.Res.ResSIL;

import Util.File.FileChooserUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/** panel to edit sif components
 * it add new columns managment compare to PanelEditLogWithUsers */
public abstract class SPanelEditAbstract extends PanelEditLogWithUsers {
	
	/**
	 * Keys into _actionsMap: createActions stores the actions under these keys, and fillPopUp and
	 * updateActions look them up with the same keys.
	 */
	protected static final String ACTION_USE_MODEL_XML = "UseModelXML";
	protected static final String ACTION_CONNECT_MODEL_XML = "ConnectModelXML";
	protected static final String ACTION_DISCONNECT_MODEL_XML = "DisconnectModelXML";
	protected static final String ACTION_USE_MODEL_EXCEL = "UseModelEXCEL";
	protected static final String ACTION_CONNECT_MODEL_EXCEL = "ConnectModelEXCEL";
	protected static final String ACTION_DISCONNECT_MODEL_EXCEL = "DisconnectModelEXCEL";

	public SPanelEditAbstract(Appl appl) {
		super(appl);
	}
	
	/**
	 * Each subclass assigns m_modelLog here; createTable casts the model it receives to
	 * SModelTableComponentWithDelegatesAbstract.
	 */
	@Override
	protected abstract void createModelLog();
	
	/**
	 * include only concert logical.
	 */
	@Override
	protected final void createCtrlLog() {
		// The base control setup runs first, and then the development row filter is installed on
		// the table returned by getTable().
		super.createCtrlLog();
		// A row is kept only if SManager finds no boolean reference for the component or its
		// parents, and isInclude accepts it; for example, a sensor that has a reference is hidden
		// even in the sensor panel.
		getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>(){
			//only one log by actuator/sensor++
			@Override
			public boolean include(Entry<? extends ModelTableLog, 
					? extends Integer> entry) {
				// Every logical in the model is cast to SLogComponent, so a model row holding any
				// other type fails here.
				SLogComponent log = (SLogComponent) entry.getModel().getLogical(entry.getIdentifier());
				BooleanReference ref = SManager.getBooleanReferenceIncludeParents(log);
				if(ref != null) {
					return false;
				}
				if(isInclude(log)) {
					return true;
				}
				return false;
			}});
	}
	
	/**
	 * Called for each row only after the reference check has passed; return true to show the row.
	 */
	protected abstract boolean isInclude(SLogComponent log);
	
	@Override
	public final void doCreate() {
		super.doCreate();
		// Column locks are applied after the base creation step, so they act on the column filter
		// of the newly built table.
		updateFilters();
	}
	
	/** active, and not modifiable filters  */
	private final void updateFilters() {
		CvtJXTableColumnFilter colFiler = getTable().getColumnFilter();
		// The selection is copied into a new list, so edits do not touch the filter's own
		// collection. Because the variable is typed as Collection, remove(0) and remove(3) remove
		// the Integer values 0 and 3, not positions.
		Collection<Integer> selectedColumns = new ArrayList<Integer>(colFiler.getSelectedColumns());
		ArrayList<Integer> unmodifiableColumns = new ArrayList<Integer>();
		//allways show descriptor
		selectedColumns.remove(0);
		unmodifiableColumns.add(0);
		
		//display Nickname
		if(!m_appl.getDocOptions().isProperty("Display", "Nickname")) { 
			// Runs only when the Display/Nickname document option is not set; column 3 is then
			// taken out of the selection and locked like column 0.
			selectedColumns.remove(3);
			unmodifiableColumns.add(3);
		}
		
		colFiler.setSelectedColums(selectedColumns);
		colFiler.setUnmodifiableColumns(unmodifiableColumns);
		// The edited filter is set back on the table so that the new selection and locks take
		// effect.
		getTable().setColumnFilter(colFiler);
	}
	
	@Override
	protected GrifAbstractAction createEditAction() {
		return new GrifAbstractAction("GLOBAL_EDIT",
				ResIcon.getIcon("Global.Edit"),KeyStroke.getKeyStroke("alt ENTER") ){
			@Override
			public void actionPerformed(ActionEvent e) {
				Document doc = getDocument();
				if(doc == null) {
					return;
				}
				Logical log = getSelectedLog();
				if(log == null) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				
				SCmdEditComponent cmd = new SCmdEditComponent(doc, (SLogComponent) log);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
			
		};
	}
	@Override
	protected boolean withDelAction() {
		return false;
	}
	
	@Override
	protected final GrifAbstractAction createSwitchAction() {
		return null;
	}
	
	@Override
	protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
		// Builds the grouped-column table that _groups works with.
		return new CvtJXTableLogWithGroupedCol((SModelTableComponentWithDelegatesAbstract) model);
	}
	
	@Override
	protected void refreshDoc(Document doc) {
		super.refreshDoc(doc);
		// After the base refresh, the column groups are refreshed and the column locks are
		// reapplied for the new document.
		_groups.refreshDoc();
		updateFilters();
	}
	
	/** action manager for column display */
	@Override
	protected GrifAbstractAction createColsAction() {
		// The column-manager action comes from _groups, so that grouped columns are managed
		// together.
		return _groups.createActionColumnManager();
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		_groups.refreshUI();
	}
	
	@Override
	protected void createActions() {
		super.createActions();
		// The use and connect actions share a name key and differ only by icon and the lock flag,
		// false or true.
		_actionsMap.put(ACTION_USE_MODEL_XML,createUseXMLModel("DLG_MODEL_USE_SPECIF_MODEL"
				, "open.gif",false));
		_actionsMap.put(ACTION_CONNECT_MODEL_XML,createUseXMLModel("DLG_SIFCOMP_MODEL_CREATE_LOCK_TO_FILE"
				, "CHAIN",true));
		

		// Both disconnect actions, XML and spreadsheet, are built by createUnlockAction, so each
		// one issues SCmdUnlockBDD commands.
		_actionsMap.put(ACTION_DISCONNECT_MODEL_XML,createUnlockAction("DLG_SIFCOMP_MODEL_DELETE_LOCK_TO_FILE"));
		
		_actionsMap.put(ACTION_USE_MODEL_EXCEL,createUseBDDComp("DLG_MODEL_USE_SPECIF_MODEL"
				, "open.gif",false));
		
		_actionsMap.put(ACTION_CONNECT_MODEL_EXCEL,createUseBDDComp("DLG_SIFCOMP_MODEL_CREATE_LOCK_TO_FILE"
				, "CHAIN", true));
		_actionsMap.put(ACTION_DISCONNECT_MODEL_EXCEL,createUnlockAction("DLG_SIFCOMP_MODEL_DELETE_LOCK_TO_FILE"));
	}
	
	/** creates action to import or lock nickname/default value of component to an xml model */
	private GrifAbstractAction createUseXMLModel(String actionNameKey, String actionIconKey, final boolean lock) {
		// Asks once for an XML file, starting in the first selected component's default model
		// folder. If the user cancels, nothing happens. Otherwise each selected component gets its
		// own SCmdSifUseModel with that file and the lock flag, run at once, and all of them are
		// pushed together as one undo step.
		return new GrifAbstractAction(actionNameKey, ResIcon.getIcon(actionIconKey)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Logical> logs = getSelectedLogs();
				if(logs == null || logs.isEmpty()) {
					return;
				}
				
				Document doc = getDocument();
				final CmdArray cmds = new CmdArray(getDocument());
				File f = FileChooserUtility.chooserOpenFile(SPanelEditAbstract.this, "*.xml"
						, ((SLogComponent)logs.get(0)).getDefaultModelDir().getAbsolutePath());
				if(f == null) {
					return;
				}
				for(Logical log : logs) {
					SCmdSifUseModel lockToModel = new SCmdSifUseModel(doc, (SLogComponent) log);
					lockToModel.setModelFile(f);
					lockToModel.setLockToFile(lock);
					lockToModel.setParentComponent(SPanelEditAbstract.this);
					lockToModel.firstdo();
					cmds.add(lockToModel);
				}
				doc.addCommandUndo(cmds);
			}
		};
	}
	
	
	/** creates action to import or lock nickname/default value of component to a spreedsheet document */
	private GrifAbstractAction createUseBDDComp(String actionNameKey, String actionIconKey, boolean lock) {
		// Unlike the XML variant, no file is chosen here. Each SCmdSifUseBDD gets the lock flag
		// and this panel as its parent component, is run at once, and is grouped into the same
		// single undo step.
		return new GrifAbstractAction(actionNameKey, ResIcon.getIcon(actionIconKey)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Logical> logs = getSelectedLogs();
				if(logs == null || logs.isEmpty()) {
					return;
				}
				
				Document doc = getDocument();
				CmdArray cmds = new CmdArray(getDocument());
				
				for(Logical log : logs) {
					SCmdSifUseBDD lockToModel = new SCmdSifUseBDD(doc, (SLogComponent) log);
					lockToModel.setLockToFile(lock);
					lockToModel.setParentComponent(SPanelEditAbstract.this);
					lockToModel.firstdo();
					cmds.add(lockToModel);
				}
				doc.addCommandUndo(cmds);
			}
		};
	}
	
	/** creates action to unlock specified components */
	private GrifAbstractAction createUnlockAction(String actionNameKey) {
		// Issues one SCmdUnlockBDD per selected component and groups them into one undo step; an
		// empty selection does nothing.
		return new GrifAbstractAction(actionNameKey, ResIcon.getIcon("UNCHAIN")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Logical> logs = getSelectedLogs();
				if(logs == null || logs.isEmpty()) {
					return;
				}
				
				Document doc = getDocument();
				CmdArray cmds = new CmdArray(getDocument());
				
				for(Logical log : logs) {
					SCmdUnlockBDD cmd = new SCmdUnlockBDD(doc, (SLogComponent) log);
					cmd.firstdo();
					cmds.add(cmd);
				}
				doc.addCommandUndo(cmds);
			}
		};
	}
	

	
	
	
	
	@Override
	protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu) {
		// Two submenus are appended after the base items. Their actions are looked up by key, so
		// createActions must already have run.
		JPopupMenu menu = super.fillPopUp(iPopupMenu);
		
		JMenu xmlMenu = new JMenu(ResSIL.getString("DLG_SIFCOMP_MODEL_XML_MENU"));
		xmlMenu.setIcon(ResIcon.getIcon("FILE_XML"));
		xmlMenu.add((Action) getActions().get(ACTION_USE_MODEL_XML));
		xmlMenu.add((Action) getActions().get(ACTION_CONNECT_MODEL_XML));
		xmlMenu.add((Action) getActions().get(ACTION_DISCONNECT_MODEL_XML));
		menu.add(xmlMenu);
		
		JMenu xcelMenu = new JMenu(ResSIL.getString("DLG_SIFCOMP_MODEL_EXCEL_MENU"));
		xcelMenu.setIcon(ResIcon.getIcon("BDDComponents.gif"));
		xcelMenu.add((Action) getActions().get(ACTION_USE_MODEL_EXCEL));
		xcelMenu.add((Action) getActions().get(ACTION_CONNECT_MODEL_EXCEL));
		xcelMenu.add((Action) getActions().get(ACTION_DISCONNECT_MODEL_EXCEL));
		menu.add(xcelMenu);
		
		return menu;
	}
	
	/** action attached to saves. it creates a menus choose between txt/pdf/excel export */
	@Override
	protected GrifAbstractAction createSaveAction() {
		// Opens a popup of five export actions that are looked up by string keys, which are
		// expected to be registered in _actionsMap.
		return new GrifAbstractAction("GLOBAL_SAVE_AS",ResIcon.getIcon("save.gif")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPopupMenu saveMenu = new JPopupMenu();
				saveMenu.add((Action) _actionsMap.get("ACTION_SAVEAS_TXT_FULL"));
				saveMenu.add((Action) _actionsMap.get("ACTION_SAVEAS_TXT_PARTIAL"));
				saveMenu.add((Action) _actionsMap.get("ACTION_SAVEAS_PDF_FULL"));
				saveMenu.add((Action) _actionsMap.get("ACTION_SAVEAS_PDF_PARTIAL"));
				saveMenu.add((Action) _actionsMap.get("ACTION_SAVEAS_EXCEL_PARTIAL"));
				
				// The source component's x and y are taken from its own parent but used as a
				// position inside this panel.
				saveMenu.show(SPanelEditAbstract.this, ((Component)e.getSource()).getX(), 
						((Component)e.getSource()).getY());
			}
		};
	}
	
	@Override
	public void updateActions() {
		// With an empty selection the method returns right after the base update, leaving these
		// six actions as they were.
		super.updateActions();	
		
		boolean oneLogLocked = false;
		boolean oneLogIdentical = false;
		
		List<Logical> logs = getSelectedLogs();
		if(logs == null || logs.size() == 0) {
			return;
		}
		
		// Classes are compared exactly, so a subclass of the first selected component's class
		// counts as a different type.
		Class firstClass = logs.get(0).getClass();
		boolean sameDataTypes = true;
		for(Logical log : logs) {
			oneLogLocked |= log.getBoolProperty("Lock");
			SLogComponent comp = (SLogComponent)log;
			SLogComponent compSrc = comp.getIdenticalTo();
			oneLogIdentical |= compSrc != null;
			sameDataTypes &= comp.getClass().equals(firstClass);
		}
			
		// Use and connect need all selected components of one class, none locked and none
		// identical to another. For example, two sensors with one of them locked disable use and
		// connect but enable both disconnect actions. A sensor and a solver, neither locked,
		// disable all six.
		getActions().get(ACTION_USE_MODEL_EXCEL).setEnabled(sameDataTypes
				&& !oneLogLocked && !oneLogIdentical);
		getActions().get(ACTION_USE_MODEL_XML).setEnabled(sameDataTypes 
				&& !oneLogLocked && !oneLogIdentical);
		
		getActions().get(ACTION_CONNECT_MODEL_EXCEL).setEnabled(sameDataTypes 
				&& !oneLogLocked && !oneLogIdentical);
		getActions().get(ACTION_CONNECT_MODEL_XML).setEnabled(sameDataTypes 
				&& !oneLogLocked && !oneLogIdentical);
		
		getActions().get(ACTION_DISCONNECT_MODEL_EXCEL).setEnabled(oneLogLocked);
		getActions().get(ACTION_DISCONNECT_MODEL_XML).setEnabled(oneLogLocked);
	}

	/** manager to consider sif components fields columns as grouped columns */
	private CvtJXTableLogWithDelegatesWithGroupedColUtils _groups = new CvtJXTableLogWithDelegatesWithGroupedColUtils() {
		
		@Override
		protected boolean isAValidColumn(TableModel model,int index) {
			// Columns are matched by their localized header text, so a change in the resource
			// strings changes which columns are grouped.
			String columnName = model.getColumnName(index);
			return !columnName.equals(ResCvt.getString("GLOBAL_ID"))
				&& !columnName.equals(ResSIL.getString("TABLEMODEL_NICKNAME"));
		}

		@Override
		protected CvtJXTable getTable() {
			return SPanelEditAbstract.this.getTable();
		}

		@Override
		protected JPanel getRootPanel() {
			return _rootPanel;
		}

		@Override
		protected Container getButtonsContainer() {
			return _buts;
		}
		
	};
}
