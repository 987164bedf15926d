package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * Changement de la taille d'une page.
 * <p>
 * La nouvelle taille est soit l'ancienne multipliée par un facteur, soit une dimension donnée (multipliée par un
 * facteur), soit, sans dimension, la taille qui contient tous les graphiques de la page avec une marge (jamais
 * moins que la taille standard des pages du document).
 */
public class CmdPageResize extends Command
{
	/** Marge laissée autour des graphiques quand la page est ajustée à son contenu. */
	private static final int MARGIN = 50;

	private final Page _resizedPage;
	private final Dimension _dim;
	private final double _factor;
	/** Faux quand la taille de référence est l'ancienne taille de la page. */
	private final boolean _fromDim;
	private Dimension _oldSize;
	private Dimension _newSize;

	/**
	 * Multiplie la taille de la page par un facteur.
	 *
	 * @param doc le document.
	 * @param page la page.
	 * @param factor le facteur (1.25 agrandit d'un quart).
	 */
	public CmdPageResize(Document doc, Page page, double factor)
	{
		this(doc, page, null, factor, false);
	}

	/**
	 * Donne une taille à la page.
	 *
	 * @param doc le document.
	 * @param page la page.
	 * @param dim la nouvelle taille, ou null pour ajuster la page à son contenu.
	 */
	public CmdPageResize(Document doc, Page page, Dimension dim)
	{
		this(doc, page, dim, 1., true);
	}

	/**
	 * Donne à la page une taille multipliée par un facteur.
	 *
	 * @param doc le document.
	 * @param page la page.
	 * @param dim la taille de référence, ou null pour la taille qui ajuste la page à son contenu.
	 * @param factor le facteur appliqué à cette taille.
	 */
	public CmdPageResize(Document doc, Page page, Dimension dim, double factor)
	{
		this(doc, page, dim, factor, true);
	}

	private CmdPageResize(Document doc, Page page, Dimension dim, double factor, boolean fromDim)
	{
		super(doc);
		_resizedPage = page;
		// A copy of dim, so later changes by the caller do not reach the command; dim is ignored
		// when the old size is the base.
		_dim = fromDim ? ((dim == null) ? null : new Dimension(dim)) : null;
		_factor = factor;
		_fromDim = fromDim;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		if (_resizedPage == null)
		{
			withoutEffect = true;
			return;
		}
		// Kept as a separate Dimension so undo restores the size read here.
		_oldSize = new Dimension(_resizedPage.getSize());
		Dimension base;
		if (!_fromDim)
			base = _oldSize;
		else if (_dim != null)
			base = _dim;
		else
			base = getContentSize();
		// Each side is rounded to the nearest integer: 800x600 with factor 1.25 gives 1000x750.
		_newSize = new Dimension((int) Math.round(base.width * _factor), (int) Math.round(base.height * _factor));
		// A factor of zero or less, or a result rounding to zero, is refused like an unchanged
		// size.
		if (_newSize.width <= 0 || _newSize.height <= 0 || _newSize.equals(_oldSize))
		{
			withoutEffect = true;
			return;
		}
		redo();
	}

	/**
	 * @return la taille qui contient tous les graphiques de la page et leur marge, au moins la taille standard.
	 */
	private Dimension getContentSize()
	{
		Dimension std = _doc.getStandardSizePage();
		int width = std.width;
		int height = std.height;
		for (ToolGraph tg : _resizedPage)
		{
			Rectangle2D bounds = tg.getBounds(true);
			// Graphics without bounds do not widen the page.
			if (bounds == null)
				continue;
			// A graphic ending at x = 912.3 gives ceil 913 + 50 = 963, but never less than the
			// standard width.
			width = Math.max(width, (int) Math.ceil(bounds.getMaxX()) + MARGIN);
			height = Math.max(height, (int) Math.ceil(bounds.getMaxY()) + MARGIN);
		}
		return new Dimension(width, height);
	}

	@Override
	public void redo()
	{
		setSize(_newSize);
	}

	@Override
	public void undo()
	{
		setSize(_oldSize);
	}

	private void setSize(Dimension size)
	{
		// The page gets its own copy, so the stored old and new sizes are never shared with it.
		_resizedPage.setSize(new Dimension(size));
		if (_resizedPage instanceof Group)
		{
			Group group = (Group) _resizedPage;
			if (group.getToolGroup() != null)
			{
				// For a group page, its graphic in the parent page is updated and redrawn.
				group.getToolGroup().updateRessources(null);
				_grfManager.fireGraphChange(group.getParentPage(), group.getToolGroup());
			}
		}
		else
		{
			_grfManager.firePageChange(_resizedPage);
		}
		_doc.setModified(true);
		updateAllView();
		refresh(false);
	}
}
