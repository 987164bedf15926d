package Cvt.Assumption;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Assumption.Cmd.CmdEditLogAssumption;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Vue en table des hypothèses (Logicals de type 110) du document. Les hypothèses n'ont pas de
 * représentation graphique : elles s'éditent par leur boîte d'édition ({@link CmdEditLogAssumption}).
 */
public class PanelEditLogAssumption extends PanelEditLog
{
	/**
	 * @param appl l'application
	 */
	public PanelEditLogAssumption(Appl appl)
	{
		// Assumptions have no graphic, so the selection and graphic edit buttons are not shown.
		super(appl, true, false, false);
		_icon = ResIcon.getIcon("ASSUMPTIONS_16");
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new ModelTableLogAssumption(m_appl);
	}

	/**
	 * Edits the selected assumption in its dialog.
	 */
	@Override
	protected GrifAbstractAction createEditAction()
	{
		return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = getDocument();
				// With no document, or a read-only one, nothing happens. Only a selection that is
				// not an assumption beeps.
				if (doc == null || doc.isReadOnly())
				{
					return;
				}
				Logical log = getSelectedLog();
				if (!(log instanceof LogAssumption))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				CmdEditLogAssumption cmd = new CmdEditLogAssumption(doc, (LogAssumption) log);
				// The command is run before it goes on the undo list, so the list only holds
				// commands that have been done.
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
	}
}
