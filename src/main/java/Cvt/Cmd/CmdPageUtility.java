package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * mother class used to build commands used for pages both nodes and edges selection.
 *
 * needed to store more deeply subGraph information like a final size of a select to initiate.
 * if only CmdArray was used, several deleted graphics will be shutdown inside each justified group factorized without memorizing that graphics are no more together.
 */

public abstract class CmdPageUtility extends Command {

	// edges and nodes linked with selected edges and nodes, testable edges before doing the command.
	protected ArrayList<IndexingGraph> _graphics = new ArrayList<>();

	/**
	 * constructor
	 */
	public CmdPageUtility(Document doc) {
		super(doc);
	}

	/**
	 * retrieve each selected graphic and store it to take his index before transferring him.
	 * 
	 */
	protected void recupSelect() {

		// Collects selected graphics in ascending page order, so _graphics holds strictly
		// increasing indices; myRedo and myUndo depend on that order.
		for (int j = 0; j < _page.size(); j++) {
			ToolGraph grf = _page.get(j);
			if (grf.isSelected())
				_graphics.add(new IndexingGraph(grf, j));
		}

	}

	/**
	 * Basic searcher used to see if a graphic is linked to only graphics to move.
	 */
	private boolean contains(ToolGraph tg) {
		// Compares by identity, not equals, and the scan is linear, so isSubGraph costs about n
		// times the number of links.
		for (IndexingGraph igrf : _graphics)
			if (igrf.graf == tg)
				return true;

		return false;
	}

	/**
	 * checks if all connections are inside of an auto-sufficient sub set , return a boolean that informs about it.
	 * return true for auto-sufficient sub set, or only a few schemas.
	 */
	protected boolean isSubGraph() {
		// Nodes pass only if every attached ToolLink is also collected; links pass only if both
		// ends are collected. An empty collection counts as a subgraph.
		Iterator i = _graphics.iterator();
		while (i.hasNext()) {
			IndexingGraph ig = (IndexingGraph) i.next();
			if (ig.graf instanceof ToolNode) {
				Iterator in = ((ToolNode) ig.graf).getObservers()
						.iterator();
				while (in.hasNext()) {
					NodeObserver obs = (NodeObserver) (in.next());
					if (obs instanceof ToolLink) {
						if (!contains((ToolLink) obs))
							return false;
					}
				}
			} else if (ig.graf instanceof ToolLink) {
				if (!contains(((ToolLink) ig.graf).getSource()))
					return false;
				if (!contains(((ToolLink) ig.graf).getDestination()))
					return false;
			}
		}
		return true;
	}

	/**
	 * Redoes the command : add graphs from a page to an other page
	 */
	protected void myRedo(Page to) {

		int idx = to.size();


		// Walks backwards so that removing a higher index never shifts the lower indices still to
		// remove. Inserting each one at the same idx puts them on the target page in their first
		// order.
		for (int i = _graphics.size() - 1; i >= 0 ; i--) {
			IndexingGraph ig = _graphics.get(i);
			addClipArea(ig.graf.getBounds());

			_page.remove(ig.idx);

			ig.graf.setParentPage(to);

			to.add(idx, ig.graf);

			_grfManager.setSelected(ig.graf, true);

		}

	}

	/**
	 * Undoes the command : remove graph of a page and recles them to thecorrect page.
	 */
	protected void myUndo(Page from) {

		// re-add graphics in the Right sequence
		for (int i = 0; i < _graphics.size() ; i++) {
			IndexingGraph ig = _graphics.get(i);
			addClipArea(ig.graf.getBounds());

			// Items are restored in ascending order, so each saved index is valid once all the
			// lower ones are back in place.
			from.remove(ig.graf);

			ig.graf.setParentPage(_page);

			_page.add(ig.idx, ig.graf);

			_grfManager.setSelected(ig.graf, true);
		}
	}

	public String toString() {
		return _graphics == null ? "null" : _graphics.toString();
	}
}
