package Cvt.Cmd;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;

/**
 * Modification globale des objets du document (renommage, renumérotation, fusion, duplication, nommage
 * automatique) dans la boite de modification globale.
 * <p>
 * Les actions proposées sont données au constructeur (voir BoxGlobalAction.ACTION_xxx). La boite présente les
 * objets sélectionnés de la page courante ou, si {@link #setActionOnlySelect(boolean)} est appelé avec false, tous
 * les objets du document.
 */
public class CmdGlobalAction extends Command
{
	private final int[] _actions;
	private boolean _onlySelect = true;
	private Command _cmd;

	/**
	 * @param doc le document.
	 * @param actions les actions proposées par la boite.
	 */
	public CmdGlobalAction(Document doc, int[] actions)
	{
		super(doc);
		// Copied, so later changes to the caller's array do not change the offered actions. Null
		// means no actions.
		_actions = (actions == null) ? new int[0] : actions.clone();
	}

	/**
	 * @param onlySelect true pour ne traiter que la sélection, false pour tout le document.
	 */
	public void setActionOnlySelect(boolean onlySelect)
	{
		_onlySelect = onlySelect;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		withoutEffect = true;
		BoxGlobalAction dlg = new BoxGlobalAction(_doc.getAppl().getCurrentModal(), _doc, _actions);
		_doc.defineGlobalAction(dlg);
		boolean oldSelectedAll = _doc.isSelectedAllData();
		// The all-data flag holds only while the box is prepared. It is restored in finally, even
		// if preparation throws.
		_doc.setSelectedAllData(!_onlySelect);
		try
		{
			_doc.prepareGlobalAction(dlg, _onlySelect ? _page.iterator() : _grfManager.graphicIterator());
		}
		finally
		{
			_doc.setSelectedAllData(oldSelectedAll);
		}
		if (!dlg.DoModal())
			return;
		_cmd = dlg.getCommand();
		if (_cmd == null)
			return;
		_cmd.firstdo();
		// The command's effect is that of the inner command. Undo and redo use _cmd, which is
		// always set when there is an effect.
		withoutEffect = _cmd.noEffect();
		if (!withoutEffect)
		{
			_doc.setModified(true);
			refresh();
		}
	}

	@Override
	public void undo()
	{
		_cmd.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmd.redo();
		refresh();
	}
}
