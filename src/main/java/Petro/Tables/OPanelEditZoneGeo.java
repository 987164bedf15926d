/*
 * Table panel for geographic zones built on PanelEditLogWithUsers, with OModelTableZoneGeo as its
 * model. Add and edit build OCmdCreateZoneGeo or OCmdEditZoneGeo, run them with firstdo and
 * register them for undo, while duplication is delegated to a DuplicationAction working on this
 * panel.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdCreateZoneGeo;
import Petro.Cmd.OCmdEditZoneGeo;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * @see PanelEditLogWithUsers
 */
public class OPanelEditZoneGeo extends PanelEditLogWithUsers
{
	public OPanelEditZoneGeo(Appl appl)
	{
		super(appl, true, false, true);
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new OModelTableZoneGeo(m_appl);
	}

	/**
	 * Action de duplication.
	 * 
	 */
	@Override
	protected GrifAbstractAction createDuplicateAction()
	{
		return new DuplicationAction(this);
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

				List<Logical> logs = getSelectedLogs();
				
				// Editing needs exactly one selected zone: with none, or with two or more, the
				// user hears a beep and nothing changes.
				if (logs.size() != 1) 
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				// The selected logical is cast to LogZoneGeo, so every row of this model must hold
				// one.
				OCmdEditZoneGeo cmd = new OCmdEditZoneGeo(doc, (LogZoneGeo)logs.get(0));
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
	}

	@Override
	protected GrifAbstractAction createAddAction()
	{
		GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = m_appl.getDocument();
				if (doc == null)
					return;

				OCmdCreateZoneGeo cmd = new OCmdCreateZoneGeo(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
		return add;
	}



	
}
