package Cvt.TableLog;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdEditLogAction;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Vue en table des actions (logicals de type 56) du document : catégorie, dates, responsables,
 * données impactées, hypothèses et fichiers. Les actions n'ont pas de représentation graphique :
 * elles s'éditent par leur boîte d'édition ({@link CmdEditLogAction}).
 */
public class PanelEditLogAction extends PanelEditLog
{
	/**
	 * @param appl l'application
	 */
	public PanelEditLogAction(Appl appl)
	{
		// Actions have no graphic, so the selection and graphic edit buttons are not shown.
		super(appl, true, false, false);
		// The icon is set after the parent constructor.
		_icon = ResIcon.getIcon("ACTIONS");
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new ModelTableLogAction(m_appl);
	}

	/**
	 * Edits the selected action in its dialog.
	 */
	@Override
	protected GrifAbstractAction createEditAction()
	{
		// Alt+Enter opens the selected action in its dialog.
		return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = getDocument();
				// With no document, or a read-only one, the action does nothing.
				if (doc == null || doc.isReadOnly())
				{
					return;
				}
				Logical log = getSelectedLog();
				if (log == null)
				{
					// The beep signals that no action is selected.
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				CmdEditLogAction cmd = new CmdEditLogAction(doc, log);
				// The command runs before it is recorded, so the undo history only holds a change
				// that was made.
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
	}
}
