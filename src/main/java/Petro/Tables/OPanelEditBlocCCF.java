/*
 * Edit panel backed by OModelTableBlocCCF whose add action creates a new logical through an
 * undoable command and selects it.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdCreateCCF;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;

import java.awt.event.ActionEvent;

public class OPanelEditBlocCCF extends PanelEditLogWithUsers{

	public OPanelEditBlocCCF(Appl appl)
	{
		super(appl);
		_icon = OToolBlocRessourceCCF.getIcon(ToolIcon.IconConfiguration.TREENODE);
	}
	
	protected void createModelLog()
	{
		m_modelLog = new OModelTableBlocCCF(m_appl);
	}
		
	protected GrifAbstractAction createAddAction()
	{
		GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD",ResIcon.getIcon("ADD_NEW"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Does nothing when no document is open.
				if(m_appl.getDocument()==null)
					return;
				Document doc = m_appl.getDocument();
				OCmdCreateCCF cmd = new OCmdCreateCCF(doc);
				// The command runs once through firstdo; the created logical is selected only when
				// the command had an effect, and the command is registered for undo in either
				// case.
				cmd.firstdo();
				if(!cmd.noEffect())
					select(cmd.getCreatedLog());
				doc.addCommandUndo(cmd);
			}
		};
		return add;
	}
	
}
