package Bool.SRS;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Logical.Logical;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DToolBarrier;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Inserts barriers in the current page of a risk analysis from barriers of the data (the table of
 * the barriers): a barrier node is created for each barrier that has none, at a free place of the
 * page, and refers to it ("BarrierIntern"). The barriers that already have a node are skipped.
 */
public class CmdCreateBarrierFromLaw extends Command
{
	private final List<ELogBarrierLaw> _laws;
	private final CmdArray _cmds;
	private final List<DLogBarrierNode> _created = new ArrayList<>();

	/**
	 * @param doc the document
	 * @param laws the barriers of the data to insert
	 */
	public CmdCreateBarrierFromLaw(final Document doc, final List<ELogBarrierLaw> laws)
	{
		super(doc);
		// The list is copied, so later changes to the caller's list do not change what is
		// inserted. A null list gives an empty one, and the command then has no effect.
		_laws = laws == null ? new ArrayList<>() : new ArrayList<>(laws);
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		final Page page = _doc.getCurrentPage();
		for (final ELogBarrierLaw law : _laws)
		{
			if (hasNode(law))
				continue;
			// A barrier with no mode is drawn as a plain barrier.
			final BarrierMode mode = law.getBarrierMode() == null ? BarrierMode.BARRIER : law.getBarrierMode();
			final DToolBarrier tool = new DToolBarrier(mode);
			// With no current page the node is placed at the origin.
			final Point2D pt = page == null ? new Point2D.Double(0, 0) : page.findAvailablePlace();
			tool.setCoord(pt.getX(), pt.getY());
			final CmdCreateNode cmdCreate = new CmdCreateNode(_doc, tool);
			// Each sub-command is done at once and kept in _cmds, so undo and redo replay the
			// whole insertion. The node must exist before the link is made.
			cmdCreate.firstdo();
			_cmds.add(cmdCreate);
			final Logical created = cmdCreate.getCreatedLog();
			// A created element that is not a barrier node gets no link and is not counted, but
			// its creation stays in _cmds.
			if (!(created instanceof DLogBarrierNode))
				continue;
			final CmdLogModifierFormatLogical cmdLink = new CmdLogModifierFormatLogical(_doc, created,
					DLogBarrierNode.PROP_BARRIER_INTERN, law);
			cmdLink.firstdo();
			_cmds.add(cmdLink);
			_created.add((DLogBarrierNode) created);
		}
		if (_created.isEmpty())
			withoutEffect = true;
		else
			refresh();
	}

	/** @return true when a barrier node of the document already refers to the barrier */
	private static boolean hasNode(final ELogBarrierLaw law)
	{
		for (final DLogBarrierNode node : law.getUsers(DLogBarrierNode.class))
		{
			// Only nodes still held by their document's data count. A user that was removed does
			// not stop a new node from being created.
			if (node.getDoc() != null && node.getDoc().getLogicalManager().containsData(node))
				return true;
		}
		return false;
	}

	/** @return the barrier nodes created */
	public List<DLogBarrierNode> getCreatedNodes()
	{
		return _created;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
