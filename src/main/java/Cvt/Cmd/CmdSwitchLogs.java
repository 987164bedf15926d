/*
 * Merges one logical into another. firstdo copies the users of _src and refuses the merge when
 * _dst would end up in a loop with those users' parents. Otherwise it records, per parent, which
 * properties hold the user, then calls redo. redo moves each user from _src to _dst inside
 * modification events, takes _src's graphic off its page and removes _src from the data manager.
 * undo restores _src and its graphic first, then moves the users back. Both rely on the snapshot
 * fields that firstdo fills.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;
import Util.UniqFlag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class CmdSwitchLogs extends Command {

	/*
	 * In case there was no old value for a specific property.
	 */
	private static final String NO_VALUE = "NO_VALUE_" + UniqFlag.get();
	private Logical _src, _dst;
	private Collection<LogUser> _oldSrcUsers;
	private ToolGraph _oldSrcToolData = null;
	private int _oldSrcToolDataPgIdx = -1;
	private Page _oldSrcToolDataPg = null;

	/**
	 * Maps each user's parent to the property keys that point at the user. A set holding only
	 * NO_VALUE means one link had no key, so a whole-object event is sent for that parent.
	 */
	private Map<Logical, Set<String>> _parentsUsersModifiedProperties = new HashMap<>();

	public CmdSwitchLogs(Document doc, Logical src, Logical dst) {
		super(doc);
		_src = src;
		_dst = dst;
	}

	@Override
	public void firstdo() {

		// Keep old src users
		_oldSrcUsers = new ArrayList<>();
		if (_src.getUsers() != null) {
			_oldSrcUsers.addAll(_src.getUsers());
		}

		// Check for loop
		Set<Logical> oldParentUser = _oldSrcUsers.stream()
				.map(user -> user.getParent())
				.collect(Collectors.toSet());
		HashSet<Logical> usedByDst = new HashSet<>();
		_dst.findLogicalsUsed(usedByDst);
		usedByDst.retainAll(oldParentUser);

		// The merge goes on only if _dst uses none of the users' parents and is not one of them
		// itself. Otherwise a message is shown and the command is marked without effect.
		if (!(usedByDst.isEmpty() && !oldParentUser.contains(_dst))) {
			CvtOptionPane.showMessageDialog(getView(), ResCvt.msgFormat("DLG_MSG_PANEL_MERGE_DATA_LOOP_MF", _src, _dst));
			withoutEffect = true;
		} else {

			Mediator med = _doc.getMediator();
			ToolGraph tg = med.getGraph(_src);
			if (tg != null) {
				_oldSrcToolData = tg;
				_oldSrcToolDataPg = tg.getParentPage();

				// The page position is kept so that undo can insert the graphic back at the same
				// index.
				_oldSrcToolDataPgIdx = _oldSrcToolDataPg.indexOf(tg);
			}

			// fill _parentsUsersModifiedProperties
			for (LogUser user : _oldSrcUsers) {
				Logical parent = user.getParent();

				// A user may have no parent
				if (parent == null)
					continue;

				String propKey = parent.getKeyOfValue(user);
				Set<String> props = _parentsUsersModifiedProperties.get(parent);
				if (props == null) {
					props = new TreeSet<>();
					_parentsUsersModifiedProperties.put(parent, props);
				}

				// NO_VALUE always wins over keys. Keys "A" then null give {NO_VALUE}; null then
				// "A" keeps {NO_VALUE}.
				if (props.contains(NO_VALUE)) {
					// parent already marked as modified as a whole
				} else if (propKey == null) {
					props.clear();
					props.add(NO_VALUE);
				} else {
					props.add(propKey);
				}
			}

			redo();
		}
	}

	protected LogEvent createLogEvent(Logical log, String property, Object oldValue, Object newValue) {
		return new LogEventOneProp(log, property, oldValue, newValue);
	}

	@Override
	public void redo() {

		DataManager mng = _doc.getLogicalManager();

		for (LogUser user : _oldSrcUsers) {

			LogEvent logEvt;
			logEvt = createLogEvent(user);

			// The same event object brackets the move: willBeModified before it and modified after
			// it.
			if (logEvt != null)
				mng.willBeModified(logEvt);

			user.move(_src, _dst, true, true);

			if (logEvt != null)
				mng.modified(logEvt);
		}

		if (_oldSrcToolData != null) {
			// Removal works by the index stored in firstdo, so the page must be unchanged since
			// then.
			_oldSrcToolDataPg.remove(_oldSrcToolDataPgIdx);
			mng.getMediator().removeConnect(_oldSrcToolData, _src);
		}

		_src.fireUsedDetach();

		mng.removeLogical(_src);

		addClipArea();
		refresh();
		_doc.setModified(true);
	}

	@Override
	public void undo() {
		DataManager mng = _doc.getLogicalManager();

		// Steps run in the reverse order of redo: _src is registered and its graphic reconnected
		// before any user is moved back onto it.
		mng.addLogical(_src);

		_src.fireUsedAttach();

		if (_oldSrcToolData != null) {
			mng.getMediator().addConnect(_oldSrcToolData, _src);
			_oldSrcToolDataPg.insert(_oldSrcToolDataPgIdx, _oldSrcToolData);
		}

		for (LogUser user : _oldSrcUsers) {

			LogEvent logEvt;
			logEvt = createLogEvent(user);

			if (logEvt != null)
				mng.willBeModified(logEvt);

			user.move(_dst, _src, true, true);

			if (logEvt != null)
				mng.modified(logEvt);
		}

		addClipArea();
		refresh();
		_doc.setModified(true);

	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * The repaint area covers _src's graphic, if any, and the graphic of each user's parent.
	 */
	protected void addClipArea() {
		if (_oldSrcToolData != null)
			addClipArea(_oldSrcToolData);

		// Update users graph ClipArea
		Iterator itUser = _oldSrcUsers.iterator();
		while (itUser.hasNext()) {
			LogUser user = (LogUser) itUser.next();

			Logical parent = user.getParent();
			ToolGraph tg = _doc.getMediator().getGraph(parent);
			if (tg != null)
				addClipArea(tg);
		}
	}

	private LogEvent createLogEvent(LogUser user) {
		Logical parent = user.getParent();

		// Users with no parent have no entry here, so they get no event.
		Set<String> props = _parentsUsersModifiedProperties.get(parent);
		LogEvent logEvt = null;

		// props is never null for parents seen in firstdo. A user with no parent was skipped
		// there, so no event is created for one.
		if (props == null) {
			return null;
		} else if (props.contains(NO_VALUE)) {
			logEvt = new LogEvent(parent, false);
		} else {
			logEvt = new LogEventMultiProp(parent, props.toArray(new String[props.size()]));
		}
		return logEvt;
	}

}
