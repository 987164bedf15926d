package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.geom.Point2D;

/**
 * Création d'un groupe vide : une page de groupe et le graphique qui la représente sur la page de la commande.
 * <p>
 * Le nom est donné au constructeur ; un nom null est demandé à l'utilisateur, un nom vide est choisi
 * automatiquement. Un nom déjà porté par un groupe de la page est refusé. Le graphique du groupe est celui du
 * mode de création de la page (outil "Group").
 */
public class CmdCreateGroupEmpty extends Command
{
	/** Nom de base des groupes nommés automatiquement. */
	private static final String DEFAULT_GROUP_NAME = "Group";

	private String _name;
	private final Point2D _position;
	private Group _group;
	private CmdCreateGraph _cmdCreate;

	/**
	 * Groupe nommé par l'utilisateur, placé à la première place libre de la page.
	 *
	 * @param doc le document.
	 */
	public CmdCreateGroupEmpty(Document doc)
	{
		this(doc, null, null);
	}

	/**
	 * @param doc le document.
	 * @param name le nom du groupe : null pour le demander, vide pour un nom automatique.
	 * @param position la position du graphique du groupe, ou null pour la première place libre.
	 */
	public CmdCreateGroupEmpty(Document doc, String name, Point2D position)
	{
		super(doc);
		_name = name;
		_position = position;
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
		if (_name == null)
		{
			_name = CvtOptionPane.showInputDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_GROUP_NAME"));
			if (_name == null || _name.trim().isEmpty())
				return;
			_name = _name.trim();
		}
		else if (_name.trim().isEmpty())
		{
			_name = _page.findAvailableGroupName(DEFAULT_GROUP_NAME);
		}
		if (isGroupNameUsed(_page, _name))
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(),
					ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
			return;
		}
		_group = createGroup(_doc, _page, _name);
		ToolGroup toolGroup = _group.getToolGroup();
		toolGroup.setCoord((_position != null) ? _position : _page.findAvailablePlace());

		_cmdCreate = new CmdCreateGraph(_doc, toolGroup);
		_cmdCreate.setCurrentPage(_page);
		_cmdCreate.firstdo();
		withoutEffect = _cmdCreate.noEffect();
		if (withoutEffect)
			_group = null;
	}

	/**
	 * @return true si un groupe de la page porte déjà ce nom.
	 */
	static boolean isGroupNameUsed(Page page, String name)
	{
		for (ToolGraph tg : page)
		{
			if (tg instanceof ToolGroup && ((ToolGroup) tg).getGroup() != null
					&& name.equals(((ToolGroup) tg).getGroup().getName()))
				return true;
		}
		return false;
	}

	/**
	 * Crée une page de groupe, de même type et de même taille que sa page parente, avec son graphique (celui du
	 * mode de création de la page parente). Le graphique n'est pas encore ajouté à la page parente.
	 *
	 * @return le groupe, lié à son graphique.
	 */
	static Group createGroup(Document doc, Page parent, String name)
	{
		Group group = new Group(doc);
		group.copyPgInfo(parent);
		group.setName(name);
		group.setParentPage(parent);
		ToolGroup toolGroup = doc.getAppl().createNewToolGroup(group);
		group.setToolGroup(toolGroup);
		toolGroup.setParentDoc(doc);
		toolGroup.setParentPage(parent);
		toolGroup.updateRessources(null);
		return group;
	}

	@Override
	public void undo()
	{
		if (_doc.getCurrentPage() == _group || _group.isParentPageOf(_doc.getCurrentPage()))
			_doc.setCurrentPage(_page);
		_cmdCreate.undo();
	}

	@Override
	public void redo()
	{
		_cmdCreate.redo();
	}

	/**
	 * @return le groupe créé, ou null si la commande est sans effet.
	 */
	public Group getCreatedGroup()
	{
		return _group;
	}
}
