/*
 * Provides the table-editing panel for table logicals. It puts a PModelTableTab model into the
 * inherited log panel and supplies add, duplicate, save and open actions. createActions stores the
 * extra XML export action and the text and XML import actions in _actionsMap. The Save and Open
 * buttons build popups that look those actions up by key, so createActions must have run before
 * either button is used. Add and both imports run a command with firstdo and then register it on
 * the document's undo list. The XML export runs its command without registering it.
 */
package Petri.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Export.CmdExportDatasXML;
import Cvt.Import.CmdImportDatasXML;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petri.Doc.PLogTab;
import Petri.Doc.PNetManager;
import Petri.Res.ResPetri;

import Petri12.Cmd.QCmdImportPLogTab;
import Petri12.Tables.QModelTableTab;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.table.TableCellEditor;

public class PPanelEditTab extends PanelEditLogWithUsers{
	
	protected TableCellEditor _argsEditor;
	protected TableCellEditor _argEditor;
	/**
	 * Keys under which createActions stores the text and XML import actions; the Open popup reads
	 * them back by the same constants.
	 */
	protected static final String ACTION_OPEN_TXT = "ACTION_OPEN_TXT";
	protected static final String ACTION_OPEN_XML = "ACTION_OPEN_XML";
public PPanelEditTab(Appl appl) {
		super(appl,true,false);
	}
	
	public PPanelEditTab(Appl appl, boolean withButtons, boolean displaySelectionButton, boolean displayEditButton) {
		super(appl, withButtons, displaySelectionButton, displayEditButton);
	}


	@Override
	protected void createModelLog() {
		// The model lives in the inherited m_modelLog. The text import later casts it to
		// QModelTableTab and the XML actions cast it to ModelTableLog, so any replacement model
		// must fit those types.
		m_modelLog=new PModelTableTab(m_appl);
	}
	
	@Override
	protected GrifAbstractAction createDuplicateAction() {
		return new DuplicationAction(this);
	}
	
	@Override
	protected GrifAbstractAction createAddAction()
	{
		// Proposes the next free id, one above the highest existing one, and keeps prompting until
		// the user enters an id that parses and is not yet used. For example, if the last id is 7,
		// the prompt shows "8". Typing "abc" shows the id error and prompts again. Typing an
		// existing "3" shows the already-exists message and prompts again.
		return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
			
			public void actionPerformed(ActionEvent e) {
				// Without an open document there is nothing to add the table to.
				if(m_appl.getDocument() == null)
					return;
				
				PNetManager mng= (PNetManager) getManager();
				
				// 105 is the data type of tables
				long id = mng.getLastID(105)+1;
				String name;
				Logical log=null;
				
				boolean again = false;
				do
				{
					again = false;
					name = CvtOptionPane.showInputDialog(PPanelEditTab.this,ResPetri.getString("DLG_TABS_ADD_NAME"), Long.toString(id));
					// Cancel (null) or an empty answer aborts without creating anything.
					if(name == null || name.length() ==0)
						return;
					try
					{
						// If parsing fails, id keeps its previous value, so the next prompt offers
						// the same default again.
						id = Long.parseLong(name);
					} catch(NumberFormatException exc)
					{
						CvtOptionPane.showMessageDialog(PPanelEditTab.this,ResCvt.getString("VERIFY_GLOBAL_ID_ERROR"));
						again = true;
						continue;
					}
					// Rejects an id already taken by a table, so duplicates never reach the add
					// command.
					log=mng.findByIdspace(105, new CvtLong(id));
					if(log != null)
					{
						CvtOptionPane.showMessageDialog(PPanelEditTab.this, ResCvt.getString("VERIFY_DATA_ID_ALREADY_EXISTS"));
						again = true;
					}
				}while(again);
				
				// Once the loop ends, id has parsed and is unused.
				log = new PLogTab(id);

				Document doc=m_appl.getDocument();
				CmdLogDataAdd cmd=new CmdLogDataAdd(doc, mng,log);
				// firstdo performs the insertion; registering the command afterwards makes the add
				// undoable.
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
	}
	
	@Override
	protected void createActions(){
		super.createActions();

		// The Save popup reads this entry back under the same literal key, so both strings must
		// match.
		_actionsMap.put("ACTION_SAVEAS_XML_FULL", createSaveAsXMLFullAction());
		_actionsMap.put(ACTION_OPEN_TXT, createImportTxtAction());
		_actionsMap.put(ACTION_OPEN_XML, createImportXmlAction());
	}
	
	@Override
	protected GrifAbstractAction createSaveAction()
	{
		GrifAbstractAction action=new GrifAbstractAction("GLOBAL_SAVE_AS",ResIcon.getIcon("save.gif")) {
			public void actionPerformed(ActionEvent e) {

				// A new popup is built on each click from four map entries. A key with no entry
				// would pass null to add.
				JPopupMenu saveMenu=new JPopupMenu();

				saveMenu.add((Action)_actionsMap.get("ACTION_SAVEAS_TXT_FULL"));
				saveMenu.add((Action)_actionsMap.get("ACTION_SAVEAS_PDF_FULL"));
				saveMenu.add((Action)_actionsMap.get("ACTION_SAVEAS_XML_FULL"));
				saveMenu.add((Action)_actionsMap.get("ACTION_SAVEAS_EXCEL_FULL"));

				// The clicked component's x/y within its parent are used as the popup position
				// relative to this panel.
				saveMenu.show(PPanelEditTab.this, ((Component)e.getSource()).getX(),((Component)e.getSource()).getY());
			}
		};

		return action;
	}
	
	protected GrifAbstractAction createSaveAsXMLFullAction()
	{
		GrifAbstractAction action=new GrifAbstractAction("DLG_PANEL_SAVE_AS_XML_FULL") {

			public void actionPerformed(ActionEvent e) {
				// With an empty table there is nothing to export, so the panel only beeps.
				if(m_modelLog.getRowCount() == 0)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				
				Document doc=m_appl.getDocument();
				
				// The export is limited to this table's data type, taken from the model. Unlike
				// the imports, it is not added to the undo list.
				CmdExportDatasXML cmd=new CmdExportDatasXML(doc, ((ModelTableLog)m_modelLog).getType());
				cmd.firstdo();
			}
		};

		return action;
	}
	
	@Override
	protected GrifAbstractAction createImportAction()
	{
		GrifAbstractAction action=new GrifAbstractAction("GLOBAL_OPEN",ResIcon.getIcon("open.gif")) {
			public void actionPerformed(ActionEvent e) {

				JPopupMenu saveMenu=new JPopupMenu();

				saveMenu.add((Action)_actionsMap.get(ACTION_OPEN_TXT));
				saveMenu.add((Action)_actionsMap.get(ACTION_OPEN_XML));

				saveMenu.show(PPanelEditTab.this, ((Component)e.getSource()).getX(),((Component)e.getSource()).getY());
			}
		};

		return action;
	}
	
	protected GrifAbstractAction createImportTxtAction()
	{
		GrifAbstractAction action=new GrifAbstractAction("DLG_PANEL_OPEN_TXT") {

			public void actionPerformed(ActionEvent e) {
								
				// Requires m_modelLog to be a QModelTableTab; otherwise the cast throws
				// ClassCastException before any import happens.
				QCmdImportPLogTab cmd = new QCmdImportPLogTab(m_appl.getDocument(), (QModelTableTab) m_modelLog);
				cmd.firstdo();
				m_appl.getDocument().addCommandUndo(cmd);
			}
		};

		return action;
	}
	
	protected GrifAbstractAction createImportXmlAction()
	{
		GrifAbstractAction action=new GrifAbstractAction("DLG_PANEL_OPEN_XML") {

			public void actionPerformed(ActionEvent e) {
								
				// Imports only this table's data type, passed as a one-element array.
				CmdImportDatasXML cmd=new CmdImportDatasXML(m_appl.getDocument(), new int[] {((ModelTableLog)m_modelLog).getType() });
				cmd.firstdo();
				m_appl.getDocument().addCommandUndo(cmd);
			}
		};

		return action;
	}
}
