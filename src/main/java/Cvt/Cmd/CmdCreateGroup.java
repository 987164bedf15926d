package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Regroupe les graphiques sélectionnés de la page de la commande dans une nouvelle page de groupe ; le graphique
 * du groupe prend leur place, au centre de la sélection.
 * <p>
 * La sélection doit être un sous-graphe autonome (aucun lien vers un graphique non sélectionné). Le nom du groupe
 * est donné au constructeur ou demandé à l'utilisateur ; un nom déjà porté par un groupe de la page est refusé.
 */
public class CmdCreateGroup extends CmdPageUtility
{
	private String _name;
	private Group _group;
	private CmdCreateGraph _cmdCreate;

	/**
	 * Groupe nommé par l'utilisateur.
	 *
	 * @param doc le document.
	 */
	public CmdCreateGroup(Document doc)
	{
		this(doc, null);
	}

	/**
	 * @param doc le document.
	 * @param name le nom du groupe, ou null pour le demander.
	 */
	public CmdCreateGroup(Document doc, String name)
	{
		super(doc);
		_name = name;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// The selection is read first. The command stays without effect through every refusal
		// below.
		recupSelect();
		withoutEffect = true;
		if (_graphics.isEmpty())
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_VIEW_NO_SELECTION"),
					ResCvt.getString("GLOBAL_WARNING"), 0);
			return;
		}
		if (!isSubGraph())
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_VIEW_NOT_CONNEX"),
					ResCvt.getString("GLOBAL_WARNING"), 0);
			return;
		}
		if (_name == null)
		{
			_name = CvtOptionPane.showInputDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_GROUP_NAME"));
			// Cancelling the dialog or giving a blank name ends the command silently.
			if (_name == null || _name.trim().isEmpty())
				return;
			_name = _name.trim();
		}
		// The name is checked after trimming, with the same rule as for an empty group.
		if (CmdCreateGroupEmpty.isGroupNameUsed(_page, _name))
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(),
					ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
			return;
		}

		List<ToolGraph> graphs = new ArrayList<ToolGraph>();
		for (IndexingGraph ig : _graphics)
		{
			graphs.add(ig.graf);
		}
		// The group must exist before the move check, which needs the target group. On refusal it
		// is dropped, so getGroup() returns null.
		_group = CmdCreateGroupEmpty.createGroup(_doc, _page, _name);

		GRIFMessages msgs = new GRIFMessages();
		if (!_doc.allowPageMoving(msgs, graphs, _group))
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(),
					ResCvt.getString("VERIFY_MOVING_NOT_ALLOWED") + "\n" + msgs.getMessages());
			_group = null;
			return;
		}

		// The group takes the place of its content.
		ToolGroup toolGroup = _group.getToolGroup();
		// The group graphic is centred on the selection. For example, bounds centred at (200, 100)
		// and a 40 x 20 group graphic give the coordinates (180, 90).
		Rectangle2D bounds = _grfManager.getAlignBounds(graphs);
		if (bounds != null)
		{
			toolGroup.setCoord(bounds.getCenterX() - toolGroup.getWidth() / 2.,
					bounds.getCenterY() - toolGroup.getHeight() / 2.);
		}
		// The nested command adds the group graphic now, and undo and redo replay it.
		_cmdCreate = new CmdCreateGraph(_doc, toolGroup);
		_cmdCreate.setCurrentPage(_page);
		_cmdCreate.firstdo();
		// The content is moved into the group only after the group graphic is on the page; undo
		// reverses this order.
		myRedo(_group);
		withoutEffect = false;
		_doc.setModified(true);
		refresh(false);
	}

	@Override
	public void redo()
	{
		_cmdCreate.redo();
		myRedo(_group);
		_doc.setModified(true);
		refresh(false);
	}

	@Override
	public void undo()
	{
		// If the view shows the group or a page inside it, it switches to the parent page before
		// the group is undone.
		if (_doc.getCurrentPage() == _group || _group.isParentPageOf(_doc.getCurrentPage()))
			_doc.setCurrentPage(_page);
		myUndo(_group);
		_cmdCreate.undo();
		_doc.setModified(true);
		refresh();
	}

	/**
	 * @return le groupe créé, ou null si la commande est sans effet.
	 */
	public Group getGroup()
	{
		return _group;
	}
}
