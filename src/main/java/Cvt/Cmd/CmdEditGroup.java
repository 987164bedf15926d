package Cvt.Cmd;

import Cvt.Bloc.ToolGlueGroup;
import Cvt.Box.BoxEditGroup;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Renomme le groupe sélectionné (le groupe lui-même ou la colle qui l'entoure). Le nouveau nom est saisi dans la
 * boite d'édition des groupes ; il est refusé s'il est déjà porté par un autre groupe de la même page.
 */
public class CmdEditGroup extends Command
{
	private ToolGroup _toolGroup;
	private String _oldName;
	private String _newName;

	public CmdEditGroup(Document doc)
	{
		super(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * @return le groupe de la sélection de la page : le premier graphique s'il est un groupe, sinon le groupe d'une
	 *         colle de groupe sélectionnée ; null s'il n'y en a pas.
	 */
	static ToolGroup getSelectedToolGroup(Document doc, List<ToolGraph> selection)
	{
		if (!selection.isEmpty() && selection.get(0) instanceof ToolGroup)
			return (ToolGroup) selection.get(0);
		ToolGroup grp = null;
		for (ToolGraph tg : selection)
		{
			if (tg instanceof ToolGlueGroup)
				grp = ((ToolGlueGroup) tg).getToolGroup();
		}
		return grp;
	}

	@Override
	public void firstdo()
	{
		// Set first so that every early return below keeps the command out of the history. It is
		// cleared only once a new name is accepted.
		withoutEffect = true;
		_toolGroup = getSelectedToolGroup(_doc, _grfManager.getSelectedGraphs(_page));
		if (_toolGroup == null || _toolGroup.getGroup() == null)
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_VIEW_NO_GROUP"),
					ResCvt.getString("GLOBAL_WARNING"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		_oldName = _toolGroup.getGroup().getName();
		BoxEditGroup dlg = new BoxEditGroup(_doc.getAppl().getCurrentModal());
		dlg.setToolGroup(_toolGroup);
		if (!dlg.DoModal() || dlg._name == null)
			return;
		// The name is trimmed before comparing. A blank name or the unchanged name is dropped
		// without a message.
		_newName = dlg._name.trim();
		if (_newName.isEmpty() || _newName.equals(_oldName))
			return;
		// Uniqueness is only checked within the page that holds the group.
		if (CmdCreateGroupEmpty.isGroupNameUsed(_toolGroup.getParentPage(), _newName))
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(),
					ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
			return;
		}
		withoutEffect = false;
		setName(_newName);
	}

	private void setName(String name)
	{
		// The area is added before and after the rename, since the drawn group may change size
		// with its name and both areas must be repainted.
		addClipArea(_toolGroup);
		_toolGroup.getGroup().setName(name);
		_toolGroup.updateRessources(null);
		addClipArea(_toolGroup);
		_grfManager.fireGraphChange(_toolGroup.getParentPage(), _toolGroup);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo()
	{
		setName(_oldName);
	}

	@Override
	public void redo()
	{
		setName(_newName);
	}
}
