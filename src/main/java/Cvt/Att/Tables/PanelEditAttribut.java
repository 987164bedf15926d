package Cvt.Att.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Att.CmdCreateAttribut;
import Cvt.Att.CmdEditAttribut;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Vue en table des attributs (Logicals de type 108) du document : domaine, valeur par défaut,
 * contrainte et types de données liés. Les attributs n'ont pas de représentation graphique :
 * ils se créent et s'éditent par leur boîte d'édition.
 */
public class PanelEditAttribut extends PanelEditLog
{
	/**
	 * @param appl l'application
	 */
	public PanelEditAttribut(Appl appl)
	{
		// Attributes have no graphic, so the selection and graphic edit buttons are not shown.
		super(appl, true, false, false);
		// Icon of the attribute tab.
		_icon = ResIcon.getIcon("ATTRIBUTS_16");
	}

	@Override
	protected void createModelLog()
	{
		// Columns and rows come from the attribute table model.
		m_modelLog = new ModelTableAttribut(m_appl);
	}

	/**
	 * Creates a new attribute through its dialog.
	 */
	@Override
	protected GrifAbstractAction createAddAction()
	{
		return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = getDocument();
				// Nothing is created in a read-only document, and nothing happens without a
				// document.
				if (doc == null || doc.isReadOnly())
				{
					return;
				}
				CmdCreateAttribut cmd = new CmdCreateAttribut(doc);
				// firstdo performs the creation. Only a command that changed something goes on the
				// undo stack, so an abandoned creation leaves no empty undo step.
				cmd.firstdo();
				if (!cmd.noEffect())
				{
					doc.addCommandUndo(cmd);
				}
			}
		};
	}

	/**
	 * Edits the selected attribute in its dialog.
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
				if (doc == null || doc.isReadOnly())
				{
					return;
				}
				Logical log = getSelectedLog();
				// The selection may be empty or another kind of logical: beep and do nothing.
				if (!(log instanceof Attribut))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				CmdEditAttribut cmd = new CmdEditAttribut(doc, (Attribut) log);
				cmd.firstdo();
				// A cancelled edit is not recorded, so undo never replays a step that changed
				// nothing.
				if (!cmd.isCanceled())
				{
					doc.addCommandUndo(cmd);
				}
			}
		};
	}
}
