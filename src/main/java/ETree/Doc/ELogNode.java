package ETree.Doc;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Node of an event tree: the initiating event ({@link ELogInitEvt}), a branching node of a barrier
 * column ({@link ELogNodeBarrier}) or the end of a branch ({@link ELogSequence}). A node lies in
 * a column ("Column"); its outgoing links are its branches.
 */
public abstract class ELogNode extends LogNode {

	static final long serialVersionUID = 1L;

	/** Column of the node */
	public static final String PROP_COLUMN = "Column";

	protected ELogNode() {
		super();
	}

	/**
	 * @return the column of the node, null when it has none
	 */
	public ELogColumn getColumn() {
		Logical col = getLogicalUsed(PROP_COLUMN);
		return col instanceof ELogColumn ? (ELogColumn) col : null;
	}

	/**
	 * @return the outgoing links of the node, the success first and then the failures by their
	 *         number
	 */
	public List<ELogLink> getBranches() {
		List<ELogLink> branches = new ArrayList<ELogLink>();
		for (LogLink link : getOutLinks()) {
			if (link instanceof ELogLink)
				branches.add((ELogLink) link);
		}
		// The success, type 0, comes first. List.sort is stable, so links with the same type keep
		// the order of getOutLinks.
		branches.sort(Comparator.comparingLong(ELogLink::getSuccessType));
		return branches;
	}

	/**
	 * @return the link arriving at the node, null for the initiating event
	 */
	public ELogLink getInLink() {
		// Only the first ELogLink arriving is returned, and other incoming links are ignored.
		for (LogLink link : getInLinks()) {
			if (link instanceof ELogLink)
				return (ELogLink) link;
		}
		return null;
	}

	/**
	 * @return the node before this one in the tree, null for the initiating event
	 */
	public ELogNode getParentNode() {
		ELogLink in = getInLink();
		// The result is null when there is no incoming link or its source is not a node of the
		// tree.
		return in == null || !(in.getSrc() instanceof ELogNode) ? null : (ELogNode) in.getSrc();
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		// The column is compiled so that its reference is resolved along with the node.
		FormatLogicals col = getFLProperty(PROP_COLUMN);
		if (col != null)
			lfc.action(col);
	}

	/**
	 * Writes the column of the node.
	 */
	protected void writeColumnXML(IndentWriter out) throws IOException {
		writeFLRessource(out, PROP_COLUMN);
	}
}
