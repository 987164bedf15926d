/*
 * Edit panel backed by OModelTableBlocProcessInput that offers no add action but adds a popup
 * entry creating tables from the sum of the selected sources. createActions stores that action in
 * the shared action map under ACTION_SUM_OF_SOURCES, and fillPopUp later fetches it by the same
 * key, so createActions must run before the popup is filled.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdCreateTabWithSumOfSrc;
import Petro.Doc.Blocs.OToolBlocProcessInput;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OPanelEditBlocProcessInput extends PanelEditLogWithUsers{
	
	

	private static final String ACTION_SUM_OF_SOURCES = "ACTION_SUM_OF_SOURCES";
	

	public OPanelEditBlocProcessInput(Appl appl){
		super(appl);
		_icon = OToolBlocProcessInput.getIcon(ToolIcon.IconConfiguration.TREENODE);
	}

	public OPanelEditBlocProcessInput(Appl appl, boolean withButtons, boolean displaySelection){
		super(appl, withButtons, displaySelection);
		_icon = OToolBlocProcessInput.getIcon(ToolIcon.IconConfiguration.TREENODE);
	}
	
	protected void createModelLog()
	{
		m_modelLog = new OModelTableBlocProcessInput(m_appl);
	}
	
	
	protected void createActions(){
		super.createActions();
		// The base actions are created first, then the sum action is added to the same map.
		_actionsMap.put(ACTION_SUM_OF_SOURCES,createSumOfSourcesAction());
	}
	
	protected GrifAbstractAction createAddAction(){ 
		return null; 
	}
	
	/*
	 * action de la création des tables pour les sources de process
	 */
	private GrifAbstractAction createSumOfSourcesAction(){
		return new GrifAbstractAction("DLG_PANEL_TABPROFILS_SUM_OF_SOURCES")
		{
			public void actionPerformed(ActionEvent e){
				Document doc = getDocument();
				if(doc==null) return;
				OCmdCreateTabWithSumOfSrc cmdCreate = new OCmdCreateTabWithSumOfSrc(doc);
				// The sources are the logicals selected when the action fires; the command runs
				// once and is registered for undo even if it had no effect.
				cmdCreate.setSources(getSelectedLogs());
				cmdCreate.firstdo();
				doc.addCommandUndo(cmdCreate);
			}
		};
	}
	
	
	protected JPopupMenu fillPopUp(JPopupMenu popupMenu){
		super.fillPopUp(popupMenu);
		// The sum entry is placed after the items the base popup adds.
		popupMenu.add(new JMenuItem(_actionsMap.get(ACTION_SUM_OF_SOURCES)));
		return popupMenu;
	}


}
