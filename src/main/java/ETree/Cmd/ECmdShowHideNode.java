package ETree.Cmd;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolNode;

import ETree.Doc.EToolNode;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Collapses or expands the branches after a node of an event tree: the nodes after it are hidden
 * (the first of them then shows "...") or shown again. Expanding a collapsed node shows it too.
 * The page is laid out again.
 */
public class ECmdShowHideNode extends Command {

	private final EToolNode _node;
	private final boolean _hide;
	/**
	 * State before the command of every node after _node, plus _node itself when it is being
	 * expanded while hidden. Undo puts these states back.
	 */
	private final Map<EToolNode, Boolean> _oldStates = new IdentityHashMap<EToolNode, Boolean>();
	private ECmdOrganisePage _organise;

	/**
	 * @param doc the document
	 * @param node the node
	 * @param hide true to collapse the branches after the node, false to expand them
	 */
	public ECmdShowHideNode(Document doc, EToolNode node, boolean hide) {
		super(doc);
		_node = node;
		_hide = hide;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	private void collect(ToolNode node) {
		for (ToolNode next : node.getNexts()) {
			// The map check stops nodes reached by several paths from being visited twice.
			if (next instanceof EToolNode && !_oldStates.containsKey(next)) {
				_oldStates.put((EToolNode) next, Boolean.valueOf(((EToolNode) next).getHidden()));
				collect(next);
			}
		}
	}

	@Override
	public void firstdo() {
		if (_node == null) {
			withoutEffect = true;
			return;
		}
		// Adding the collapsed node here makes it shown again along with the nodes after it.
		if (!_hide && _node.getHidden())
			_oldStates.put(_node, Boolean.TRUE);
		collect(_node);
		boolean change = false;
		// The command has no effect when every recorded node already has the target state, or when
		// no node follows.
		for (Boolean old : _oldStates.values()) {
			if (old.booleanValue() != _hide)
				change = true;
		}
		if (!change) {
			withoutEffect = true;
			return;
		}
		apply(true);
		// The layout is a nested command. Undo reverts it before the states, and redo replays it
		// after them.
		_organise = new ECmdOrganisePage(_doc);
		_organise.setCurrentPage(_node.getParentPage());
		_organise.firstdo();
	}

	private void apply(boolean newState) {
		for (Map.Entry<EToolNode, Boolean> entry : _oldStates.entrySet()) {
			boolean hidden = newState ? _hide : entry.getValue().booleanValue();
			entry.getKey().setHidden(hidden);
			entry.getKey().updateRessources(null);
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		if (_organise != null)
			_organise.undo();
		apply(false);
	}

	@Override
	public void redo() {
		apply(true);
		if (_organise != null)
			_organise.redo();
	}
}
