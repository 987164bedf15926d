package Tree.ArboLog;

import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTreeModelLazyLog;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Model of the logical tree of a fault tree document: under the manager, the top gates and the
 * events linked to no gate; under a gate, its inputs. The tree is loaded as it is expanded.
 * <p>
 * A change of the structure (an element or a link added or removed, a change of a link) reloads
 * the tree; a change of the properties of an element refreshes its nodes only.
 * @see TTreeEX
 */
public class TLogTreeModel extends CvtTreeModelLazyLog {

	static final long serialVersionUID = 1L;

	/** Data type of the gates */
	private static final int GATE = 11;
	/** Data type of the events */
	private static final int EVENT = 10;
	/** Data type of the links */
	private static final int LINK = 12;

	/** True while a reload is waiting to be done */
	private volatile boolean _reloadPending = false;

	public TLogTreeModel() {
		super();
	}

	@Override
	protected int getMngType() {
		return 1;
	}

	/**
	 * Reloads the tree once, after the current changes.
	 */
	private void scheduleReload() {
		// Changes made before the deferred reload runs schedule only one reload.
		if (_reloadPending)
			return;
		_reloadPending = true;
		Runnable reload = new Runnable() {
			@Override
			public void run() {
				// The flag is cleared before reloading, so a change made during the reload
				// schedules a new one.
				_reloadPending = false;
				// The model may have lost its manager before the deferred reload runs.
				if (_dataManager != null)
					reload();
			}
		};
		SwingUtilities.invokeLater(reload);
	}

	private static boolean isTreeElement(Logical log) {
		if (log == null)
			return false;
		int type = log.getDataType();
		return type == GATE || type == EVENT || type == LINK;
	}

	@Override
	public void added(LogEvent... evts) {
		for (LogEvent evt : evts) {
			if (isTreeElement(evt.getLogical())) {
				scheduleReload();
				return;
			}
		}
	}

	@Override
	public void removed(LogEvent... evts) {
		// A removal is handled like an addition: any gate, event or link reloads the tree.
		added(evts);
	}

	@Override
	public void modified(LogEvent... evts) {
		for (LogEvent evt : evts) {
			Logical log = evt.getLogical();
			if (log == null)
				continue;
			// A changed link alters the structure, so it reloads the tree instead of refreshing a
			// node.
			if (log.getDataType() == LINK) {
				scheduleReload();
				return;
			}
			if (log instanceof Cvt.Arbo.CvtTreeUserObject) {
				final Cvt.Arbo.CvtTreeUserObject obj = (Cvt.Arbo.CvtTreeUserObject) log;
				Runnable refresh = new Runnable() {
					@Override
					public void run() {
						List<CvtDefaultMutableTreeNode> nodes = getNodes(obj);
						if (nodes != null) {
							for (CvtDefaultMutableTreeNode node : nodes)
								nodeChanged(node);
						}
					}
				};
				// The refresh runs at once on the event thread, and is deferred to it otherwise,
				// since Swing models change on that thread.
				if (SwingUtilities.isEventDispatchThread())
					refresh.run();
				else
					SwingUtilities.invokeLater(refresh);
			}
		}
	}

	@Override
	public void modified(int index) {
		// Here index is a data type; other types do not alter the tree.
		if (index == GATE || index == EVENT || index == LINK)
			scheduleReload();
	}

	@Override
	public void structureChange(int type) {
		scheduleReload();
	}
}
