package Cvt.Graphic;

/**
 * Evénement de modification des pages et des graphiques, transmis aux {@link GraphListener}.
 * <p>
 * Le gestionnaire des graphiques réutilise le même événement pour chaque notification : il ne doit
 * être lu que pendant l'appel.
 */
public class GraphEvent {

	/** Page concernée (la page du graphique, ou la page ajoutée / retirée / modifiée) */
	Page _page;

	/** Graphique concerné, <code>null</code> pour un événement de page */
	ToolGraph _graph;

	/** Index du graphique dans sa page, ou de la page dans le document */
	int _index;

	/**
	 * Fields are package-visible and not final because the same event is reused for every
	 * notification. A listener that keeps the page, graph or index must copy it during the call.
	 */
	public GraphEvent(Page page, ToolGraph graph, int index) {
		_page = page;
		_graph = graph;
		_index = index;
	}

	/**
	 * @return la page concernée.
	 */
	public Page getPage() {
		return _page;
	}

	/**
	 * @return le graphique concerné, <code>null</code> pour un événement de page.
	 */
	public ToolGraph getToolGraph() {
		return _graph;
	}

	/**
	 * @return l'index du graphique dans sa page (événement de graphique) ou de la page dans le
	 *         document (événement de page) ; pour un retrait, l'index avant le retrait.
	 */
	public int getIndex() {
		return _index;
	}

	@Override
	public String toString() {
		return "GraphEvent[page=" + _page + ", graph=" + _graph + ", index=" + _index + "]";
	}
}
