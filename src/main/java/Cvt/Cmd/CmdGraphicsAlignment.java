package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Alignement des graphiques sélectionnés de la page (les liens suivent leurs noeuds).
 * <p>
 * Le type d'alignement est : 0 à gauche, 1 centré horizontalement, 2 à droite, 3 en haut, 4 centré
 * verticalement, 5 en bas ; la référence est le rectangle qui englobe la sélection. Par défaut les cadres des
 * graphiques (leur rectangle d'alignement) sont alignés ; la seconde forme aligne les graphiques avec leurs
 * champs de texte (rectangle complet). Un graphique collé est aligné avec toute sa colle.
 */
public class CmdGraphicsAlignment extends Command
{
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_TOP = 3;
	public static final int ALIGN_MIDDLE = 4;
	public static final int ALIGN_BOTTOM = 5;

	private final int _type;
	private final boolean _withFields;
	private final List<ToolGraph> _graphs = new ArrayList<ToolGraph>();
	private final List<double[]> _moves = new ArrayList<double[]>();

	/**
	 * @param doc le document.
	 * @param type le type d'alignement (ALIGN_xxx).
	 */
	public CmdGraphicsAlignment(Document doc, int type)
	{
		this(doc, type, false);
	}

	/**
	 * @param doc le document.
	 * @param type le type d'alignement (ALIGN_xxx).
	 * @param withFields true pour aligner les graphiques avec leurs champs de texte.
	 */
	public CmdGraphicsAlignment(Document doc, int type, boolean withFields)
	{
		super(doc);
		_type = type;
		_withFields = withFields;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	private Rectangle2D getBounds(ToolGraph tg)
	{
		return _withFields ? tg.getBounds(true) : tg.getAlignBounds();
	}

	@Override
	public void firstdo()
	{
		// Links are skipped because they follow their nodes. A glued graphic is replaced by its
		// top glue. The set keeps selection order and holds a glue once, even when several of its
		// members are selected.
		Set<ToolGraph> graphs = new LinkedHashSet<ToolGraph>();
		for (ToolGraph tg : _grfManager.getSelectedGraphs(_page))
		{
			if (tg instanceof ToolLink)
				continue;
			graphs.add(tg.isInGlue() ? (ToolGraph) tg.getTopGlue() : tg);
		}
		// At least two graphics are needed: a single one already fills the reference rectangle.
		if (graphs.size() < 2)
		{
			withoutEffect = true;
			return;
		}
		// The reference is the union of all the bounds, and graphics without bounds are ignored.
		// For example, bounds spanning x 10 to 30 and x 50 to 80 give a reference from 10 to 80;
		// ALIGN_RIGHT then moves the first graphic by 50.
		Rectangle2D ref = null;
		for (ToolGraph tg : graphs)
		{
			Rectangle2D bounds = getBounds(tg);
			if (bounds == null)
				continue;
			// A new rectangle is made, so that ref.add never grows a graphic's own bounds.
			if (ref == null)
				ref = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
			else
				ref.add(bounds);
		}
		if (ref == null)
		{
			withoutEffect = true;
			return;
		}
		for (ToolGraph tg : graphs)
		{
			Rectangle2D b = getBounds(tg);
			if (b == null)
				continue;
			double dx = 0.;
			double dy = 0.;
			switch (_type)
			{
				case ALIGN_LEFT:
					dx = ref.getMinX() - b.getMinX();
					break;
				case ALIGN_CENTER:
					dx = ref.getCenterX() - b.getCenterX();
					break;
				case ALIGN_RIGHT:
					dx = ref.getMaxX() - b.getMaxX();
					break;
				case ALIGN_TOP:
					dy = ref.getMinY() - b.getMinY();
					break;
				case ALIGN_MIDDLE:
					dy = ref.getCenterY() - b.getCenterY();
					break;
				case ALIGN_BOTTOM:
					dy = ref.getMaxY() - b.getMaxY();
					break;
				// An unknown type gives a zero move. No graphic is then recorded and the command
				// is without effect.
				default:
					break;
			}
			// Only graphics that really move are recorded, keeping _graphs and _moves
			// index-aligned.
			if (dx != 0. || dy != 0.)
			{
				_graphs.add(tg);
				_moves.add(new double[] { dx, dy });
			}
		}
		if (_graphs.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo()
	{
		move(1.);
	}

	@Override
	public void undo()
	{
		move(-1.);
	}

	/**
	 * A sign of 1 applies the moves and -1 reverses them. Links are clipped before and after,
	 * since their ends follow the moved nodes.
	 */
	private void move(double sign)
	{
		Set<ToolLink> links = CmdGraphicsTranslate.collectLinks(_graphs);
		addClipArea(_graphs);
		addClipArea(links);
		for (int i = 0; i < _graphs.size(); i++)
		{
			double[] d = _moves.get(i);
			_graphs.get(i).translate(sign * d[0], sign * d[1], false);
		}
		for (ToolLink link : links)
		{
			link.updateRessources(null);
		}
		addClipArea(_graphs);
		addClipArea(links);
		_doc.setModified(true);
		refresh();
	}
}
