package Cvt.Cmd.CopyPaste;

import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Les graphiques mémorisés d'une page, rangés par place croissante dans la page (la suppression les retire
 * dans l'ordre inverse, l'annulation les remet dans l'ordre).
 * <p>
 * Lors d'un collage, <code>_son</code> reçoit la page de destination.
 * <p>
 * The memorized graphics of one page, sorted by index.
 */
public class InfoPage implements Iterable<InfoGraph>
{
	/** La page d'origine. */
	public final Page _pge;
	/** La page de destination du collage (null hors collage). */
	public Page _son;

	private final List<InfoGraph> _graphs = new ArrayList<>();

	/** La sélection d'appartenance. */
	InfoSelect _infoSelect;

	/**
	 * @param pge la page d'origine.
	 */
	public InfoPage(Page pge)
	{
		_pge = pge;
	}

	/**
	 * Mémorise un graphique, à sa place (ordre croissant).
	 *
	 * @param idx la place du graphique dans la page.
	 * @param grf le graphique.
	 * @return la mémorisation créée.
	 */
	public InfoGraph add(int idx, ToolGraph grf)
	{
		InfoGraph iGrf = new InfoGraph(idx, grf);
		// This back link lets copy() reach the selection to learn whether the paste goes to
		// another document.
		iGrf._infoPage = this;
		// The scan stops on an index not greater than idx, so equal indexes keep insertion order.
		// For example, adding 3 to [1, 4, 7] stops at pos 1 and gives [1, 3, 4, 7].
		int pos = _graphs.size();
		// Usually added in increasing order: the insertion point is searched from the end.
		while (pos > 0 && _graphs.get(pos - 1)._idx > idx)
			pos--;
		_graphs.add(pos, iGrf);
		return iGrf;
	}

	/** @return le nombre de graphiques mémorisés. */
	public int size()
	{
		return _graphs.size();
	}

	/**
	 * @param i le rang (ordre croissant des places).
	 * @return la mémorisation.
	 */
	public InfoGraph get(int i)
	{
		return _graphs.get(i);
	}

	/**
	 * @param grf un graphique.
	 * @return sa mémorisation dans cette page, ou null.
	 */
	public InfoGraph find(ToolGraph grf)
	{
		// Compares by identity, not equals.
		for (InfoGraph iGrf : _graphs)
			if (iGrf._grf == grf)
				return iGrf;
		return null;
	}

	@Override
	public Iterator<InfoGraph> iterator()
	{
		// The view is read-only, so callers cannot upset the index order through remove().
		return Collections.unmodifiableList(_graphs).iterator();
	}

	@Override
	public String toString()
	{
		return "InfoPage[" + _pge + ", " + _graphs.size() + " graphs]";
	}
}
