package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;

/**
 * Changement du nom d'une page (page racine ou page de groupe). Le nom n'est pas vérifié ici : c'est le rôle de
 * l'appelant.
 */
public class CmdPageRename extends Command
{
	private final Page _renamedPage;
	private final String _newName;
	private String _oldName;

	/**
	 * @param doc le document.
	 * @param page la page renommée.
	 * @param newName le nouveau nom.
	 */
	public CmdPageRename(Document doc, Page page, String newName)
	{
		super(doc);
		_renamedPage = page;
		_newName = newName;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// A null page, a null name or the current name changes nothing, and _oldName stays null.
		if (_renamedPage == null || _newName == null || _newName.equals(_renamedPage.getName()))
		{
			withoutEffect = true;
			return;
		}
		_oldName = _renamedPage.getName();
		redo();
	}

	@Override
	public void redo()
	{
		setName(_newName);
	}

	@Override
	public void undo()
	{
		setName(_oldName);
	}

	private void setName(String name)
	{
		_renamedPage.setName(name);
		if (_renamedPage instanceof Group)
		{
			Group group = (Group) _renamedPage;
			if (group.getToolGroup() != null)
			{
				// The clip area is added before and after the update, so both the old and the new
				// extent of the group graphic are repainted.
				addClipArea(group.getToolGroup());
				group.getToolGroup().updateRessources(null);
				addClipArea(group.getToolGroup());
				_grfManager.fireGraphChange(group.getParentPage(), group.getToolGroup());
			}
		}
		else
		{
			// A page that is not a group is announced as a page change.
			_grfManager.firePageChange(_renamedPage);
		}
		_doc.setModified(true);
		refresh(false);
	}
}
