package Cvt.Cmd;

import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Document;

/**
 * Bascule l'état d'une action à cocher et applique l'effet qui lui est lié (voir
 * {@link #doOthersActions(boolean)}). L'annulation remet l'état précédent et son effet.
 */
public abstract class CmdActionEnable extends Command
{
	private final GrifAbstractCheckAction _action;
	private boolean _oldSelection;

	/**
	 * @param doc le document.
	 * @param action l'action à cocher dont l'état est basculé.
	 */
	public CmdActionEnable(Document doc, GrifAbstractCheckAction action)
	{
		super(doc);
		_action = action;
	}

	/**
	 * Applique l'effet lié à l'état de l'action.
	 *
	 * @param newSelectionMode le nouvel état de l'action.
	 */
	protected abstract void doOthersActions(boolean newSelectionMode);

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// The state is read once, at first execution. Redo and undo then switch between this value
		// and its opposite, whatever the action shows in between.
		_oldSelection = _action.isSelected();
		redo();
	}

	@Override
	public void redo()
	{
		apply(!_oldSelection);
	}

	@Override
	public void undo()
	{
		apply(_oldSelection);
	}

	/**
	 * Shared by redo and undo, so both set the action state, run its effect, mark the document
	 * modified and repaint.
	 */
	private void apply(boolean selected)
	{
		_action.refreshSelect(selected);
		doOthersActions(selected);
		_doc.setModified(true);
		refresh();
	}
}
