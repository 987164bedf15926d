/*
 * Adds a second table below the edit panel that lists the users of the logical selected in the
 * main table. The two tables sit in a vertical split pane. Selecting rows in the main table,
 * changing the document, showing the panel or selecting a logical all reset the users model's
 * source. Actions on the users table (edit, multi-edit) get their enabled state from the selected
 * user's graph. The main table also gets a type-hierarchy action and a switch action that
 * redirects several selected logicals to one of them as a single undoable step.
 */
package Cvt.TableLog;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.LogicalsHierarchyPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdSwitchLogs;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialogEX;
import Util.Event.CvtEvent;
import Util.Exception.DialogException;
import Util.Swing.CvtOptionPane;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

public abstract class PanelEditLogWithUsers extends PanelEditLog
{
	/**
	 * Model of the users table; its source is the logical whose users are listed, and null empties
	 * it.
	 */
	protected ModelTableUsers	m_modelUsers;
	protected JTable					m_tableUsers;

	protected CvtSplitPane 		_split;

	/** Refreshes the users table when the document changes; removed by trash */
	private ChangeListener		_usersDocListener;


	public PanelEditLogWithUsers(Appl appl)
	{
		super(appl);
	}

	public PanelEditLogWithUsers(Appl appl, boolean withButtons, boolean displaySelection)
	{
		super(appl, withButtons, displaySelection);
	}

	public PanelEditLogWithUsers(Appl appl, boolean withButtons, boolean displaySelectionButton, boolean displayEditButton)
	{
		super(appl, withButtons, displaySelectionButton, displayEditButton);
	}


	protected void createModelUsers()
	{
		m_modelUsers = new DefaultModelTableUsers();
	}


	protected void createTableUsers()
	{
		// Requires m_modelUsers to exist already; createCtrlUsers calls createModelUsers first.
		m_tableUsers = new JTable(m_modelUsers);

		m_tableUsers.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		m_tableUsers.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

		ListSelectionModel selMod = m_tableUsers.getSelectionModel();

		selMod.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selMod.addListSelectionListener(e ->
				{
					// Acts only once a selection gesture ends, so actions and popup states are
					// recomputed once per change rather than for each intermediate event.
					if (! e.getValueIsAdjusting())
					{
						updateActionsUsers();
						SwingUtils.updateParentsMenuStates(m_tableUsers.getComponentPopupMenu());
					}
				}
			);

		m_tableUsers.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// A single left click shows the user logical in the application; a double
					// click navigates to its row in its own table, and Ctrl plus double click is
					// ignored.
					if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1)
					{
						Logical	log 		= getSelectedUserLog();
						if (log == null)
							return;

						m_appl.displayLogical(log, true, false, true, true);
					}
					else if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
					{
						if (CvtEvent.isCtrlDown(e))
							return;

						Logical	log 		= getSelectedUserLog();
						if (log == null)
							return;

						boolean show = m_appl.displayLogicalOnTable(log);
						// False means the logical could not be shown on its table, which the
						// message attributes to filtering.
						if (! show)
						{
							CvtOptionPane.showMessageDialog(m_tableUsers, ResCvt.getString("DLG_NAVIGATE_USERS_FILTERED"));
						}
					}

				}
			}
		);	// end of AddMouseListener(...)

		// Actions must exist before the popup is filled, because fillPopUpUsers reads them from
		// _actionsMapUsers.
		createActionsUsers();

		JPopupMenu	popupUsers	= new JPopupMenu();
		fillPopUpUsers(popupUsers);
		m_tableUsers.setComponentPopupMenu(popupUsers);
	}


	protected Logical getSelectedUserLog()
	{
		// Only the first selected row is used; the view index is converted so the right model row
		// is read when the table is sorted or filtered.
		int	idx	= m_tableUsers.getSelectedRow();

		if (idx >= 0)
		{
			return m_modelUsers.getLogical(m_tableUsers.convertRowIndexToModel(idx));
		}

		return null;
	}

	/**
	 * 
	 * @return the selected logicals of the users table, empty when no selection
	 */
	protected List<Logical> getSelectedUserLogs()
	{
		// Each selected view row is converted to a model index, so the list follows the visual
		// selection order; with no selection the list is empty.
		List<Logical> logicals = new ArrayList<Logical>();
		int[]  idx = m_tableUsers.getSelectedRows();
		if (idx.length < 0)
		{
			return null;
		}
		for(int i=0; i<idx.length; i++)
		{
			logicals.add(m_modelUsers.getLogical(m_tableUsers.convertRowIndexToModel(idx[i])));
		}
		return logicals;
	}


	/**
	 * Set width size according constants
	 */
	protected void resizeTableUsers()
	{
		// Preferred widths for the first two columns; the loop stops at whichever is shorter, the
		// column count or this array, so extra columns keep their defaults.
		int[]				size	= {30, 80};

		TableColumnModel cols	= m_tableUsers.getColumnModel();

		for (int i = 0; i < cols.getColumnCount() && i < size.length; i++)
		{
			cols.getColumn(i).setPreferredWidth(size[i]);
		}
	}


	protected Component createCtrlUsers()
	{
		// The model is built before the listeners and the table, since both use it.
		createModelUsers();

		ListSelectionModel selMod	= getTable().getSelectionModel();

		selMod.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Each completed selection in the main table makes the users table list the users of the
		// selected logical, or nothing when getSelectedLog returns null.
		selMod.addListSelectionListener(e ->
				{
					if (e.getValueIsAdjusting())
					{
						return;
					}
					Logical	log	= getSelectedLog();
					m_modelUsers.setSource(log);
				}
			);

		// refresh IHM when document is changed
		_usersDocListener = e ->
			{
				// Hidden panels skip the refresh; setVisible resynchronises the model when the
				// panel is shown again.
				if (!isVisible())
				{
					return	;
				}

				// The source is cleared before the current selection is set again, so the model is
				// reloaded even when the selected logical has not changed.
				m_modelUsers.setSource(null);
				m_modelUsers.setSource(getSelectedLog());
			};
		m_appl.getDoc().addChangeListener(_usersDocListener);

		createTableUsers();
		return m_tableUsers;
	}


	@Override
	public void doCreate()
	{
		super.doCreate();
		// Create bottom main panel
		JPanel		south		= new JPanel(new BorderLayout());
		// createCtrlUsers is called here, after super.doCreate, so getTable already returns the
		// main table when its selection listener is attached.
		JScrollPane	jspSouth	= new JScrollPane(createCtrlUsers());
		south.add(jspSouth, BorderLayout.CENTER);
		Dimension	minimumSize	= getDimensionCtrlUsers();
		jspSouth.setPreferredSize(minimumSize);
		jspSouth.setMinimumSize(minimumSize);

		//  Add Split Pane
		_split	= new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, _rootPanel, south);
		// A weight of 1.0 gives all extra height to the top panel, so the users area stays near
		// its 100x100 preferred size when the window grows.
		_split.setResizeWeight(1.0);
		add(_split, new GBC(0, 0).setFill(GridBagConstraints.BOTH));

		setTableListener();

		resizeTableUsers();

		refreshUserPopUp();
	}


	@Override
	protected void addInfoBottom(int y)
	{
		// The info label goes at the bottom of the root panel, which sits inside the split's top
		// half, not below the split.
		if (withInfoBottom())
		{
			createBottomInfo();
			_rootPanel.add(_bottomInfoLabel, BorderLayout.SOUTH);
		}
	}


	@Override
	protected void addRoot()
	{
	}


	public void hideUser()
	{
		// Takes the root panel out of the split and puts it back directly in this panel, which
		// drops the users table from the layout.
		_split.removeAll();

		remove(_split);
		add(_rootPanel, new GBC(0, 0).setFill(GridBagConstraints.BOTH));
	}


	protected Dimension getDimensionCtrlUsers()
	{
		return new Dimension(100, 100);
	}


	@Override
	public void setVisible(boolean visible)
	{
		// Only a hidden-to-visible change resynchronises the model; a source from another document
		// is dropped and the model stays empty.
		if (visible && ! isVisible())
		{
			Logical oldSrc = m_modelUsers.getSource();
			m_modelUsers.setSource(null);

			// synchronize models
			if (oldSrc != null && oldSrc.getDoc() == getDocument())
			{
				m_modelUsers.setSource(oldSrc);
			}
		}

		super.setVisible(visible);
	}


	@Override
	protected void refreshDoc(Document doc)
	{
		// Cleared before the superclass refresh so the users table does not keep listing users of
		// a logical from the previous document.
		m_modelUsers.setSource(null);
		super.refreshDoc(doc);
	}


	public void dispose()
	{
		m_modelUsers.setSource(null);
	}


	@Override
	public void trash()
	{
		m_appl.getDoc().removeChangeListener(_usersDocListener);
		super.trash();
	}


	@Override
	public boolean select(Logical log)
	{
		// The users table follows the new logical only when the superclass reports that it was
		// shown.
		boolean show = super.select(log);
		if (show)
		{
			m_modelUsers.setSource(log);
		}
		return show;
	}

	//	Show, from logical, type hierarchy with similarities.
	private static Cvt.Box.DefaultBoxDialogEx	__dlgHierachy	= null;
	/**
	 * Both fields are static, so all panels share one hierarchy dialog; it is rebuilt only when
	 * appl.needRefresh reports a change against the refresh code saved here.
	 */
	private static int				__codeRefresh	= -1;

	protected DefaultBoxDialogEx getBoxLogicalsHierarchy()
	{
		Appl		appl			= m_appl;
		Window	currentModal	= appl.getCurrentModal();

		if (appl.needRefresh(__dlgHierachy, __codeRefresh))
		{
			__dlgHierachy	= new DefaultBoxDialogEx(currentModal, 
				new LogicalsHierarchyPanel());
			__codeRefresh		= appl.getCodeRefresh();
		}

		return	__dlgHierachy;
	}

	protected static final String	ACTION_OPEN_TYPE_HIERARCHY		= "ACTION_OPEN_TYPE_HIERARCHY";	// NOI18N
	protected static final String ACTION_SWITCH_MERGE = "ACTION_SWITCH_MERGE";
	private AbstractButton _switchBut = null;
	@Override
	protected void createActions()
	{
		super.createActions();

		_actionsMap.put(ACTION_OPEN_TYPE_HIERARCHY, createOpenTypeHierarchy());
		_actionsMap.put(ACTION_SWITCH_MERGE, createSwitchAction());
	}


	@Override
	protected void addMidActions(JToolBar but)
	{
		super.addMidActions(but);

		// May return null, in which case nothing is added and updateActions leaves the button
		// alone.
		_switchBut = createButton(ACTION_SWITCH_MERGE);
		if (_switchBut != null)
		{
			but.add(_switchBut);
		}
	}


	@Override
	public void updateActions()
	{
		super.updateActions();
		int nbOfRow = getTable().getSelectedRows().length;
		boolean	create	= isModificationAllowed();
		DataManager mng = getManager();
		// Switching needs a manager, a ModelTableLog model and a type the manager reports as
		// switchable; for any other model the button is hidden.
		boolean switchActionEnabled = (mng!= null && getModel() instanceof ModelTableLog && mng.isSwitchable(((ModelTableLog) getModel()).getType()));
		
		if (_switchBut != null)
			_switchBut.setVisible(switchActionEnabled);
		
		GrifAbstractAction switchAction = _actionsMap.get(ACTION_SWITCH_MERGE);
		if (switchAction != null)
			switchAction.setEnabled(create && nbOfRow > 1 && switchActionEnabled);
	}


	//	Global action to open type hiererarchy.
	//
	protected GrifAbstractAction createOpenTypeHierarchy() {
		return new GrifAbstractAction("DLG_OPEN_TYPE_HIERARCHY", 
				ResIcon.getIcon("type_hierarchy.gif"),
				KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.ALT_DOWN_MASK))
		{
			public void actionPerformed(ActionEvent e)
			{
				Document		doc		= m_appl.getDocument();

				if (doc == null)
				{
					return;
				}

				// Uses only the first selected logical as the hierarchy root; with no selection it
				// beeps and returns.
				Logical log	= getSelectedLog();

				if (log == null)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				// Init panel
				DefaultBoxDialogEx box	= getBoxLogicalsHierarchy();
				LogicalsHierarchyPanel	panel	= (LogicalsHierarchyPanel)box.getPanel();

				panel._logRoot	= log;

				// Display it
				box.DoVisible();
			}
		};
	}
	
	protected GrifAbstractAction createSwitchAction()
	{
		final GrifAbstractAction switchAbstractAction = new GrifAbstractAction("DLG_EDIT_SWITCH", 
			ResIcon.getIcon("CHAIN"))
			{
				public void actionPerformed(ActionEvent e)
				{
					Document doc = m_appl.getDocument();
					if (doc == null)
					{
						return;
					}
					
					List<Logical> selectedLogs = getSelectedLogs();
					if (selectedLogs.isEmpty() || selectedLogs.size() < 2)
					{
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					
					Logical defaultUsed = null;
					
					// prefer the first selected logical that has users
					for (Logical log : selectedLogs)
					{
						if (log.getUsers() != null && log.getUsers().size() > 0)
						{
							defaultUsed = log;
							break;
						}
					}
					if (defaultUsed == null)
					{
						defaultUsed = selectedLogs.get(0);
					}
					
					BoxSelectSwitchData box = new BoxSelectSwitchData(getParentBox());
					box._selection = defaultUsed;
					box._selectedItems = selectedLogs;
					
					// The dialog reads _selectedItems while building its combo, so both fields are
					// set before DoModal.
					if (!box.DoModal()) 	//if cancel
						return;
					
					defaultUsed = box._selection;
					
					// Each other logical gets a switch command toward the chosen target, run at
					// once by firstdo; for three selected logicals two commands are grouped into a
					// single undo step.
					CmdArray cmds = new CmdArray(doc);

					for (Logical log : selectedLogs)
					{
						if (log == defaultUsed)
							continue;
						
						CmdSwitchLogs cmd = new CmdSwitchLogs(doc, log, defaultUsed);
						cmd.firstdo();
						cmds.add(cmd);
					}
					doc.addCommandUndo(cmds);
				}		
			};
		return switchAbstractAction;
	}
	
	/**
	 * Modal combo dialog that lets the user pick which of the selected logicals the others are
	 * switched to; its fields must be set before it is shown.
	 */
	private class BoxSelectSwitchData extends BoxDialogEX
	{
		protected List<Logical> _selectedItems;
		protected Logical _selection;
		private JComboBox _selectionCtrl;

		public BoxSelectSwitchData(JDialog parent)
		{
			super(parent);
		}

		public BoxSelectSwitchData(JFrame parent)
		{
			super(parent);
		}

		public BoxSelectSwitchData(Window parent)
		{
			super(parent);
		}

		@Override
		protected void doCreate()
		{			
			JLabel lbl = new JLabel(ResCvt.getString("DLG_EDIT_SWITCH_SELECT"));
			_selectionCtrl = new JComboBox(new DefaultComboBoxModel(_selectedItems.toArray()));
			
			JPanel pane = new JPanel();
			pane.add(lbl);
			pane.add(_selectionCtrl);
			
			classicInit(pane);
		}

		@Override
		protected void copyToCtrl()
		{
			super.copyToCtrl();
			_selectionCtrl.setSelectedItem(_selection);
		}

		@Override
		protected void copyFromCtrl() throws DialogException
		{
			super.copyFromCtrl();
			_selection = (Logical) _selectionCtrl.getSelectedItem();
		}
	}
	
	@Override
	protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu)
	{
		if (null != iPopupMenu)
		{
			// The hierarchy and switch items are added first, so they come before the entries
			// added by the superclass; a null menu is passed on unchanged.
			if (null != _actionsMap.get(ACTION_OPEN_TYPE_HIERARCHY))
				iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_OPEN_TYPE_HIERARCHY)));
			if (null != _actionsMap.get(ACTION_SWITCH_MERGE))
				iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_SWITCH_MERGE)));
		}
		return super.fillPopUp(iPopupMenu) ;
	}


	protected JPopupMenu fillPopUpUsers(JPopupMenu popupMenu)
	{
		// Looks up the actions by the keys used in createActionsUsers, so createActionsUsers must
		// run first.
		popupMenu.add(new JMenuItem(_actionsMapUsers.get("ACTION_EDIT")));
		
		final JMenu multiEditMenu = new JMenu(ResCvt.getString("DLG_MULTIEDIT"));
		multiEditMenu.setIcon(ResIcon.getIcon("multiEdit.gif"));
		multiEditMenu.add(new JMenuItem(_actionsMapUsers.get("multiEditAllCols")));
		multiEditMenu.add(new JMenuItem(_actionsMapUsers.get("multiEditFilteredCols")));
		popupMenu.add(multiEditMenu);
		return popupMenu;
	}


	protected void updateActionsUsers()
	{
		if(!isPropertiesModificable())
		{
			// With no document, no graph for the selected user or a graph that forbids property
			// changes, every users action is disabled.
			for(final GrifAbstractAction a : _actionsMapUsers.values())
			{
				a.setEnabled(false);
			}
			return;
		}else
		{
			for(final GrifAbstractAction a : _actionsMapUsers.values())
			{
				a.setEnabled(true);
			}
			// After all actions are enabled, the two multi-edit actions are narrowed again to
			// selections of more than one row.
			boolean multiEdit = getSelectedUserLogs().size()>1;
			_actionsMapUsers.get("multiEditAllCols").setEnabled(multiEdit);
			_actionsMapUsers.get("multiEditFilteredCols").setEnabled(multiEdit);
		}
	}
	protected final Map<String, GrifAbstractAction> _actionsMapUsers = new HashMap<String, GrifAbstractAction>();
	
	protected void createActionsUsers()
	{
		_actionsMapUsers.put("ACTION_EDIT", createEditUserAction());
		_actionsMapUsers.put("multiEditAllCols", createActionTableUsersMultiEditAllCols());
		_actionsMapUsers.put("multiEditFilteredCols", createActionTableUsersMultiEditVisibleCols());
	}
	
	@Override
	public void refreshUI() 
	{
		super.refreshUI();
		refreshUserPopUp();
	}

	private void refreshUserPopUp() 
	{
		// Returns while the users table has not been built yet, for example when refreshUI runs
		// before doCreate.
		if (m_tableUsers == null)
			return;
		
		JPopupMenu	popupUsers	= new JPopupMenu();
		fillPopUpUsers(popupUsers);
		m_tableUsers.setComponentPopupMenu(popupUsers);
		m_tableUsers.revalidate();
	}
	private GrifAbstractAction createActionTableUsersMultiEditAllCols()
	{
		return new GrifAbstractAction("DLG_MULTIEDIT")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				multiEditOnTableUsers(false);
			}

		};
	}
	private GrifAbstractAction createActionTableUsersMultiEditVisibleCols()
	{
		return new GrifAbstractAction("DLG_MULTIEDIT_ONVISIBLECOLS")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				multiEditOnTableUsers(true);
			}

		};
	}
	private void multiEditOnTableUsers(boolean filteredCols)
	{
		List<Logical> logs = getSelectedUserLogs();
		if(logs == null || logs.isEmpty())
		{
			return;
		}

		// Every selected user must share the first one's data type; for types 3, 3, 5 the message
		// is shown and nothing is edited.
		int type = logs.get(0).getDataType();

		for (Logical log : logs)
		{
			if(type != log.getDataType())
			{
				CvtOptionPane.showMessageDialog(null, ResCvt.getString("DLG_MSG_MULTIEDIT_NOT_POSSIBLE_ON_DIF_TYPE"));
				return;
			}
		}
		
		PanelEditLog logPanel = m_appl.getTabbedPanelEdit(type);
		if(logPanel != null)
		{
			Document doc = (logs.get(0)).getDoc();
			// The target panel's user row filter is cleared and its model reloaded with the
			// logicals' document before the multi-edit runs on it.
			logPanel.getTable().setUserRowFilter(null);
			ModelTableLog model = (ModelTableLog) logPanel.getTable().getModel();
			model.refreshDoc(doc);

			logPanel.actionMultiEdit(doc, logs, filteredCols);
		} 
	}

	/**
	 * 
	 * @return true if the graph of the logical selected in the users table can be modified else return false
	 */
	private boolean isPropertiesModificable()
	{
		Document	doc	= m_appl.getDocument();

		if (doc == null)
		{
			return false;
		}
		
		Logical	log	= getSelectedUserLog();

		// The graph is looked up for the first selected user logical; true only when that graph
		// exists and allows property changes.
		ToolGraph grf	= doc.getMediator().getGraph(log);
		if(grf == null)
			return false;

		if(grf.isPropertiesModificable())
			return true;
		
		return false;
	}

	protected GrifAbstractAction createEditUserAction()
	{
		GrifAbstractAction acte	= 
			new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), 
				KeyStroke.getKeyStroke("alt ENTER"))
		{
				public void actionPerformed(ActionEvent e)
				{
					Document	doc	= m_appl.getDocument();

					if (doc == null)
					{
						return;
					}

					Logical		log	= getSelectedUserLog();

					ToolGraph	grf	= doc.getMediator().getGraph(log);
					if(grf == null)
						return;

					// Properties are edited only when the graph allows it and the document is not
					// read-only.
					if (grf.isPropertiesModificable() && ! doc.isReadOnly())
					{
						grf.setProperties();
					}
				}
		};

		return acte;
	}

}
