/*
 * Customises the inherited profile-table panel with its own table model and with add, edit,
 * import, summing and full-XML-export actions that build Petro commands. Actions are built once in
 * createActions and kept in _actionsMap by string key; fillPopUp, updateActions and the
 * add-multiple button menu all read them back from that map. Each action that changes the document
 * does nothing when no document is open; otherwise it runs its command with firstdo and then
 * passes it to the document with addCommandUndo.
 */
package Petro.Tables;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Export.CmdExportDatasXML;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.ModelTableLog;

import Petri12.Doc.QLogTabProfils;
import Petri12.Tables.QPanelEditTabProfil;

import Petro.Cmd.OCmdCreateTabProfils;
import Petro.Cmd.OCmdCreateTabWithSum;
import Petro.Cmd.OCmdCreateTabWithSumOfSrc;
import Petro.Cmd.OCmdEditTabProfils;
import Petro.Cmd.OCmdImportQLogTabProfils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class OPanelEditTabProfil extends QPanelEditTabProfil
{
	public OPanelEditTabProfil(Appl appl)
	{
		super(appl);
	}

	
	@Override
	protected void createModelLog()
	{
		// The import action later casts m_modelLog back to OModelTableTabProfil, so this model
		// type must stay in step with that cast.
		m_modelLog = new OModelTableTabProfil(m_appl);
	}

	
	@Override
	protected JPopupMenu fillPopUp(JPopupMenu popupMenu)
	{
		super.fillPopUp(popupMenu);
		// Keys in _actionsMap may map to null (see createActions), so the sum item is only added
		// when an action is actually stored.
		if (null!=_actionsMap.get(ACTION_SUM_OF_PROFILS))
			popupMenu.add(new JMenuItem(_actionsMap.get(ACTION_SUM_OF_PROFILS)));
		
		return popupMenu;
	}


	/**
	 * Map keys for the two summing actions; only the profile sum also appears in the table popup.
	 */
	protected static final String ACTION_SUM_OF_PROFILS="ACTION_SUM_OF_PROFILS";
	protected static final String ACTION_SUM_OF_SOURCES="ACTION_SUM_OF_SOURCES";

	
	@Override
	protected void createActions()
	{
		super.createActions();
		// indication qu'il n'y a pas ce type d'operations
		_actionsMap.put("ACTION_USE_PROFIL", null);
		_actionsMap.put("ACTION_USE_PROFIL_AUTO_VAR", null);
		// Registered here so fillPopUp, updateActions and the add-multiple menu can look them up
		// by key.
		_actionsMap.put(ACTION_SUM_OF_PROFILS, createSumOfProfilAction());
		_actionsMap.put(ACTION_SUM_OF_SOURCES, createSumOfSourcesAction());
	}

	
	/** Met a jour les actions
	 */
	@Override
	public void updateActions()
	{
		super.updateActions();
		int r = getTable().getSelectedRowInModel();	
		// Editing stays enabled only if the parent enabled it and the logical of the selected
		// model row is not locked by the "Args" plugin; the logical is cast to WithPluginDefine,
		// so every row of this model must implement it.
		_actionsMap.get("ACTION_EDIT").setEnabled(
				_actionsMap.get("ACTION_EDIT").isEnabled() && 
				! ((WithPluginDefine)this.getModel().getLogical(r)).isLockedByPlugin("Args"));
		
		int n = getTable().getSelectedRowCount();
		// Summing needs several profiles: with one selected row the action is disabled, with two
		// or more it is enabled.
		_actionsMap.get(ACTION_SUM_OF_PROFILS).setEnabled(n>1);
	}
	

	/** Bouton d'action pour ajouter des tableaux supplementaires */
	@Override
	protected GrifAbstractAction createAddMultipleAction()
	{
		return new DocGrifAbstractAction("DLG_PANEL_DATA_MULTIPLE_ADD", ResIcon.getIcon("OPTADD"))
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent ae)
			{
				// The event source is cast to JButton, and the menu opens at its bottom-right
				// corner (x = button width, y = button height).
				JButton source = (JButton)ae.getSource();
				JPopupMenu menu = new JPopupMenu();
				menu.add(_actionsMap.get(ACTION_SUM_OF_PROFILS));
				menu.add(_actionsMap.get(ACTION_SUM_OF_SOURCES));
				menu.show(source,source.getWidth(),source.getHeight());
			}
		};
	}
	
	
	private GrifAbstractAction createSumOfProfilAction()
	{
		GrifAbstractAction act = new GrifAbstractAction("DLG_PANEL_TABPROFILS_SUM_OF_PROFILS")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = getDocument();

				if (doc == null)
				{	// nop
					return;
				}
				OCmdCreateTabWithSum cmdCreate = new OCmdCreateTabWithSum(doc);
				// The currently selected logicals are handed to the command as the tables to add
				// together.
				cmdCreate.setTabs(getSelectedLogs());
				cmdCreate.firstdo();
				doc.addCommandUndo(cmdCreate);
			}
		};
		return act;    
	}
	
	
	private GrifAbstractAction createSumOfSourcesAction()
	{
		GrifAbstractAction act = new GrifAbstractAction("DLG_PANEL_TABPROFILS_SUM_OF_SOURCES")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = getDocument();

				if (doc == null)
				{	// nop
					return;
				}
				OCmdCreateTabWithSumOfSrc cmdCreate = new OCmdCreateTabWithSumOfSrc(doc);
				cmdCreate.firstdo();
				doc.addCommandUndo(cmdCreate);
			}
		};
		return act;    
	}

	
	/**
	 * Ajout d'un profil
	 *
	 */
	@Override
	protected GrifAbstractAction createAddAction()
	{
		GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = getDocument();

				if (doc == null)
				{	// nop
					return;
				}
				OCmdCreateTabProfils cmdCreate = new OCmdCreateTabProfils(doc);
				cmdCreate.firstdo();
				doc.addCommandUndo(cmdCreate);
			}
		};
		return add;

	}
	

	/** Action d'edition
	 */
	@Override
	protected GrifAbstractAction createEditAction()
	{
		return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = m_appl.getDocument();
				if (doc == null)
					return;
				QLogTabProfils tab = (QLogTabProfils) getSelectedLog();
				if (tab == null)
					return;

				// Locked tables are refused here as well as being disabled in updateActions.
				if (tab.isLockedByPlugin("Args"))
					return;

				OCmdEditTabProfils cmdEdit = new OCmdEditTabProfils(doc, tab);
				cmdEdit.firstdo();
				doc.addCommandUndo(cmdEdit);
			}
		};
	}
	

	/** Action d'import
	 */
	@Override
	protected GrifAbstractAction createImportAction()
	{
		GrifAbstractAction popupaction = new GrifAbstractAction("GLOBAL_OPEN", ResIcon.getIcon("open.gif"))
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				JPopupMenu saveMenu = new JPopupMenu();
				saveMenu.add(_actionsMap.get("ACTION_OPEN_TXT"));
				saveMenu.add(_actionsMap.get("ACTION_OPEN_XML"));
				// The menu is shown in this panel's coordinates at the source component's x and y,
				// which are relative to that component's parent.
				saveMenu.show(OPanelEditTabProfil.this, ((Component) e.getSource()).getX(), ((Component) e.getSource()).getY());
			}
		};
		return popupaction;
	}


	/** Action d'import
	 */
	@Override
	protected GrifAbstractAction createImportTxtAction()
	{
		GrifAbstractAction popupaction = new GrifAbstractAction("DLG_PANEL_OPEN_TXT")
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				Document doc = getDocument();

				if (doc == null)
				{	// nop
					return;
				}
				// The import command receives the panel's own model, relying on the
				// OModelTableTabProfil created in createModelLog.
				OCmdImportQLogTabProfils cmd = new OCmdImportQLogTabProfils(doc, (OModelTableTabProfil) m_modelLog);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
		return popupaction;
	}

	@Override
	protected GrifAbstractAction createSaveAsXMLFullAction()
	{
		GrifAbstractAction act = new GrifAbstractAction("DLG_PANEL_TABPROFILS_SAVE_AS_XML_FULL")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (m_modelLog.getRowCount()==0)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				
				Document doc = m_appl.getDocument();
				
				// exportation
				CmdExportDatasXML cmd = new CmdExportDatasXML(doc, ((ModelTableLog)m_modelLog).getType())
					{
					@Override
					protected boolean verifyExportation(int type, StringBuffer message)
					{
						// Export is refused at the first logical of this type that is a time-value
						// profile using logicals; its export name and a warning are appended to
						// message, and later offenders are not reported.
						for (Iterator it2 = _doc.getLogicalManager().iterator(type); it2.hasNext();)
						{
							QLogTabProfils tmpLog = (QLogTabProfils) it2.next();
							if (tmpLog.isTimeValueProfile() && tmpLog.useLogicals())
							{
								message.append(tmpLog.getExport() + " : "+ ResCvt.getString("DLG_MSG_EXPORT_NOT_SIMPLE_DATA"));
								message.append("\n");
								return false;
							}
						}
						return true;
					}
				};
				// The export is run directly and, unlike the editing commands, is not added to the
				// undo list.
				cmd.firstdo();
			}
		};
		return act;
	}

	
}
