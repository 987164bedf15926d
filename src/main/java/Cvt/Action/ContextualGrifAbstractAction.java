package Cvt.Action;

import Cvt.Graphic.ToolGraph;
import Cvt.Res.ResIcon;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action d'un menu contextuel qui agit sur le document courant et sur les graphiques choisis
 * ({@link #_selection}) au moment de l'ouverture du menu.
 */
public abstract class ContextualGrifAbstractAction extends DocGrifAbstractAction implements GrifContextualAction
{
	private static final long serialVersionUID = 1L;

	/** Les graphiques choisis. */
	protected List<ToolGraph> _selection = new ArrayList<ToolGraph>();
	/** Le point du clic qui a ouvert le menu. */
	protected Point _originalPoint;

	public ContextualGrifAbstractAction(String name, Icon icon, KeyStroke keyStroke)
	{
		super(name, icon, keyStroke);
	}

	/**
	 * Action dont l'icone est donnee par sa cle dans {@link ResIcon}. Le parametre est un Object (et
	 * non un String) pour que les appels {@code (nom, null, null)} restent sans ambiguite : ils vont au
	 * constructeur qui prend une {@link Icon}.
	 *
	 * @param iconKey la cle (String) de l'icone dans {@link ResIcon}, une {@link Icon}, ou null pour une
	 *            action sans icone
	 */
	public ContextualGrifAbstractAction(String name, Object iconKey, KeyStroke keyStroke)
	{
		// An Icon is used as it is, null gives no icon, and any other object is turned into a key
		// by toString and looked up in ResIcon.
		this(name, iconKey instanceof Icon ? (Icon) iconKey : iconKey == null ? null : ResIcon.getIcon(iconKey.toString()), keyStroke);
	}

	public ContextualGrifAbstractAction(String name, Icon icon)
	{
		super(name, icon);
	}

	public ContextualGrifAbstractAction(String name)
	{
		super(name);
	}

	@Override
	public void setSelection(List<ToolGraph> selection)
	{
		// The list is copied, so later changes to the caller's list do not reach the action; null
		// becomes an empty list, so the selection is never null.
		_selection = selection == null ? new ArrayList<ToolGraph>() : new ArrayList<ToolGraph>(selection);
	}

	/**
	 * @return les graphiques choisis
	 */
	public List<ToolGraph> getSelection()
	{
		// This is the action's own list: changes made to it change the selection.
		return _selection;
	}

	/**
	 * @return le premier graphique choisi, ou null si rien n'est choisi
	 */
	public ToolGraph getFirst()
	{
		// An empty selection gives null instead of an exception.
		return _selection.isEmpty() ? null : _selection.get(0);
	}

	@Override
	public void setOriginalPoint(Point point)
	{
		// Kept as given; stays null until a menu sets it.
		_originalPoint = point;
	}

	/**
	 * @return le point du clic qui a ouvert le menu
	 */
	public Point getOriginalPoint()
	{
		return _originalPoint;
	}
}
