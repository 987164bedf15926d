package Cvt.Cmd.CopyPaste;

import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

/**
 * Mémorisation d'un graphique d'une sélection (copie, coupe, suppression) : le graphique, sa place dans sa page,
 * sa logique et, pour un indicateur, le noeud observé.
 * <p>
 * Lors d'un collage, <code>_son</code> reçoit le graphique créé dans le document de destination.
 * <p>
 * One memorized graphic of a selection.
 */
public class InfoGraph
{
	/** Le graphique mémorisé. */
	public final ToolGraph _grf;
	/** La place du graphique dans sa page au moment de la mémorisation. */
	public final int _idx;
	/** La logique du graphique (null si le graphique n'en a pas). */
	public Logical _log;
	/** Le graphique créé par le collage (null hors collage). */
	public ToolGraph _son;
	/** Pour un indicateur : le noeud observé. */
	public NodeObservable _obs;
	/**
	 * Faux pour un graphique ajouté à la sélection parce que sa logique est utilisée par la sélection (il n'est
	 * collé que dans un autre document).
	 */
	public boolean _userSelection = true;

	/** La page d'appartenance (pour savoir si le collage est inter-documents). */
	InfoPage _infoPage;

	/**
	 * @param idx la place du graphique dans sa page.
	 * @param grf le graphique.
	 */
	public InfoGraph(int idx, ToolGraph grf)
	{
		_idx = idx;
		_grf = grf;
	}

	/**
	 * @return vrai si le graphique doit être collé : choisi par l'utilisateur, ou ajouté à la sélection (logique
	 *         utilisée) pour un collage dans un autre document.
	 */
	public boolean copy()
	{
		// A graphic chosen by the user is always pasted. One added for its logical is pasted only
		// when the paste goes to another document.
		if (_userSelection)
			return true;
		// Before the graphic's page is added to a selection, an added graphic counts as a
		// same-document paste and is not pasted.
		InfoSelect select = _infoPage == null ? null : _infoPage._infoSelect;
		return select != null && select.isInterDocPaste();
	}

	@Override
	public String toString()
	{
		return "InfoGraph[" + _idx + ", " + _grf + (_userSelection ? "" : ", extended") + "]";
	}
}
