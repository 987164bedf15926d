package Cvt.Action;

import Cvt.Graphic.ToolGraph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action a cocher d'un menu contextuel : elle recoit les graphiques choisis ({@link #_selection}) et
 * le point du clic au moment de l'ouverture du menu.
 */
public abstract class GrifAbstractCheckActionContextual extends GrifAbstractCheckAction implements GrifContextualAction
{
	private static final long serialVersionUID = 1L;

	/** Les graphiques choisis. */
	protected List<ToolGraph> _selection = new ArrayList<ToolGraph>();
	/** Le point du clic qui a ouvert le menu. */
	protected Point _originalPoint;

	public GrifAbstractCheckActionContextual(String keyName, Icon icon, KeyStroke keyStroke)
	{
		super(keyName, icon, keyStroke);
	}

	public GrifAbstractCheckActionContextual(String name)
	{
		super(name);
	}

	@Override
	public void setSelection(List<ToolGraph> selection)
	{
		// Copied, so the caller's list can change afterwards; null becomes an empty list.
		_selection = selection == null ? new ArrayList<ToolGraph>() : new ArrayList<ToolGraph>(selection);
	}

	@Override
	public void setOriginalPoint(Point point)
	{
		// The Point object is kept, not copied: later changes to it show here.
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
