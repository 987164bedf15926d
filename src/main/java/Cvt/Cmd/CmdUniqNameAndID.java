package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this command makes sure that on the whole diagram
 * - all nodes that should have a unique name, have it
 * - all nodes that should have a unique ID, have it
 */
public class CmdUniqNameAndID extends Command {
	private CmdArray _cmds;
	private boolean _addNoConflictMsg, _showMsg;

	GRIFMessages _msgs = new GRIFMessages();

	// List of logical to spread notification after commades are done.
	private Set<Logical> _updateAutonameLogs = new HashSet<>();
	// Log of the name was changed, an autoname using that name will need to redraw
	// certainly its related name
	private Set<Logical> _updatedNameLogs = new HashSet<>();

	/**
	 * constructor
	 */
	public CmdUniqNameAndID(Document doc, boolean addNoConflictMsg,
			boolean showMsgs) {
		super(doc);
		_cmds = new CmdArray(doc);
		_addNoConflictMsg = addNoConflictMsg;
		_showMsg = showMsgs;
	}

	/**
	 * An idspace is keyed by the highest type number in its group, so all types sharing an idspace
	 * map to one key.
	 */
	private static int getIdspaceKey(DataManager mng, int type) {
		return getIdspaceKey(mng.getDataTypesOfSameIdspace(type));
	}

	private static int getIdspaceKey(Set<Integer> idspaceTypes) {
		int maxTypeSpace = -1;
		for (Integer idspaceType : idspaceTypes) {
			maxTypeSpace = Math.max(maxTypeSpace, idspaceType.intValue());
		}
		return maxTypeSpace;
	}

	/**
	 * 
	 * @param logs : logicals to proceed (if empty --> renumber all logicals)
	 * @param mng
	 * @return : a map of orginal logicals with duplicated ID mapped with those
	 *         original logicals which uses the ID first (not removable)
	 */
	public static Map<Logical,Logical> getLogsWithConflictsID(Collection<Logical> logs, DataManager mng) {
		int[] types = mng.getRenumberableLogTypes();
		// Filter list of logs to proceed
		Iterator it = mng.getConcernedLogicals(logs, types).iterator();
		return getLogsWithConflictsID(it, mng);
	}

	/**
	 * 
	 * @param mng
	 * @return : a map of orginal logicals with duplicated ID mapped with those
	 *         original logicals which uses the ID first (not removable)
	 */
	public static Map<Logical,Logical> getLogsWithConflictsID(DataManager mng) {
		int[] types = mng.getRenumberableLogTypes();
		Iterator it = mng.iterator(types);
		return getLogsWithConflictsID(it, mng);
	}

	private final static Map<Logical, Logical> getLogsWithConflictsID(Iterator iter, DataManager mng) {

		Map<Logical,Logical> toBeRenumered = new HashMap<>();

		Map<Integer,Map<CvtLong,Logical>> id2LogByNameSpace = new HashMap<>();

		while (iter.hasNext()) {
			Logical logical = (Logical) iter.next();
			int type = logical.getDataType();
			int typeKey = getIdspaceKey(mng,type);
			Map<CvtLong,Logical> id2Log = id2LogByNameSpace.get(typeKey);
			if (id2Log == null) {
				id2Log = new HashMap<>();
				id2LogByNameSpace.put(typeKey, id2Log);
			}
			CvtLong id = (CvtLong) logical.getProperty("ID");
			// The first logical seen with an ID keeps it; each later duplicate maps to that first
			// holder. A null ID is also a valid key, so all null-ID logicals in one idspace
			// conflict.
			if (id2Log.containsKey(id)) {
				toBeRenumered.put(logical,id2Log.get(id));
			} else {
				id2Log.put(id, logical);
			}
		}

		return toBeRenumered;

	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();

		/* ID of logicals */

		mng.setTreeRankAccessible(false);

		Collection<Logical> toBeRenumered = getLogsWithConflictsID(mng).keySet();


		// Get last ID for each concerned namespace
		Map<Integer,Long> maxIdByIdSpace = new HashMap<>();
		for (Logical logical : toBeRenumered) {
			int type = logical.getDataType();
			int typeKey = getIdspaceKey(mng,type);
			Long id = maxIdByIdSpace.get(typeKey);
			if (id == null) {
				// Starts from the highest last ID across every type in the idspace. For example,
				// if the last IDs are 7 and 12, the new IDs are 13, 14, and so on.
				long maxIdSpace = -1;
				Set<Integer> namespaceTypes = mng.getDataTypesOfSameIdspace(type);
				for (Integer namespaceType : namespaceTypes) {
					maxIdSpace = Math.max(maxIdSpace, mng.getLastID(namespaceType));
				}
				maxIdByIdSpace.put(typeKey, maxIdSpace);
			}
		}

		mng.setTreeRankAccessible(true);

		// Now realloc duplicated id logs
		for (Logical logical : toBeRenumered) {
			int type = logical.getDataType();
			int typeKey = getIdspaceKey(mng,type);
			Long id = maxIdByIdSpace.get(typeKey);
			// Boxed increment: if the stored maximum is 12, id becomes 13 and is saved back for
			// the next duplicate.
			Long l = id;
			id = ++l;
			maxIdByIdSpace.put(typeKey, id);
			long oldId = logical.getLongProperty("ID");


			/*
			 * Only when autoname is allowed and the default auto name is used (ie: name and export ID are equal).
			 */
			boolean changeName = false;
			if (mng.isAutonameAllowed(logical) &&
					logical.getProperty("Name").equals(logical.getExportID())) {
				changeName = true;
				_updateAutonameLogs.add(logical);
			}

			CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc, logical, "ID", new CvtLong(id));
			cmd.firstdo();
			_cmds.add(cmd);

			if (changeName) {
				String newName = logical.getBaseName() + id;
				CmdLogChgDataProperty cmdName = new CmdLogChgDataProperty(_doc, logical, "Name", newName);
				cmdName.firstdo();
				_cmds.add(cmdName);
				_updatedNameLogs.add(logical);
			}

			GRIFMessageLog.addLogicalMessage(_msgs, logical, ResCvt.msgFormat("DLG_MSG_UNIQUE_NAME_NEW_ID", oldId, id), Loggeur.INFO);
		}

		/* Name of logicals */

		mng.setTreeRankAccessible(false);
		int[] types = mng.getRenamableLogTypes();
		Iterator it = mng.iterator(types);
		Set<Logical> toBeRenamed = new HashSet<>();
		while (it.hasNext()) {
			Logical log = (Logical) it.next();
			Logical find = mng.findByNamespace(log.getDataType(), (String) log.getProperty("Name"));

			// findByNamespace returns one holder of the name; any other logical with that name is
			// a clash.
			if (log == find) {
				continue;
			}

			assert (find != null);

			// If result of find is different than log, it means they have the same
			// name.
			if (mng.isData(log)) {
				toBeRenamed.add(log);
			} else {
				toBeRenamed.add(find);
			}
		}
		mng.setTreeRankAccessible(true);

		for (Logical logical : toBeRenamed) {
			String oldName = (String) logical.getProperty("Name");
			String newName = getNewUniqueName(logical);
			CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc, logical, "Name", newName);
			cmd.firstdo();
			_cmds.add(cmd);
			_updatedNameLogs.add(logical);
			if (mng.isAutonameAllowed(logical))
				_updateAutonameLogs.add(logical);
			GRIFMessageLog.addLogicalMessage(_msgs, logical, ResCvt.msgFormat("DLG_MSG_UNIQUE_NAME_RENAMED_MF", oldName, newName), Loggeur.INFO);
		}

		// Update now autoname
		for (Logical log : _updateAutonameLogs) {
			log.updateAutoname();
		}

		if (_msgs.isEmpty() && _addNoConflictMsg)
			_msgs.addInfo(ResCvt.getString("DLG_MSG_UNIQUE_NAME_NO_CONFLICT"));
		if (_showMsg)
			GRIFMessagesBox.showMessages(getView(), _msgs);
	}

	/**
	 * 
	 * @return the messages from the operation
	 */
	public GRIFMessages getMessages() {
		return _msgs;
	}


	// A word followed by a number.
	private static Pattern _nameAndIDSeparator = Pattern.compile("([^0-9]*)([0-9]+)");


	/**
	 * 
	 * @param log
	 * @return a unique name for the logical using attribute Name or export ID
	 */
	public String getNewUniqueName(Logical log) {
		String actualName = (String) log.getProperty("Name");
		if("".equals(actualName))
			actualName=log.getExportID();

		DataManager mng = _doc.getLogicalManager();

		if (mng.isData(log)) {
			// For data, find an unused name for attributes. In case of duplication
			// add an integer as for shared logicals
			String newName = actualName + log.getBaseName();

			if (mng.findByNamespace(log.getDataType(), newName) == null)
				return newName;

			return mng.findAvailableNamespace(newName, log.getDataType(), 2 /* (assume there is an 1) */, null);
		} else {
			// The name must be entirely non-digits followed by digits, e.g. "Node12" gives prefix
			// "Node" and the search starts at 13. Integer.parseInt throws when the digits go past
			// int range.
			Matcher matcher = _nameAndIDSeparator.matcher(actualName);
			if (!matcher.matches())
				return mng.findAvailableNamespace(actualName, log.getDataType(), 2 /* (assume there is an 1) */, null);


			assert (matcher.groupCount() == 2);
			String prefix = matcher.group(1);
			String num = matcher.group(2);
			return mng.findAvailableNamespace(prefix, log.getDataType(), Integer.parseInt(num) + 1, null);
		}
	}

	/**
	 * Operation is undoable
	 */
	public boolean isUndoable() {
		return true;
	}

	/**
	 * Replays the sub-commands in order, then refreshes autonames, which depend on the restored
	 * properties.
	 */
	public void redo() {
		_cmds.redo();

		// Update autonames
		for (Logical log : _updateAutonameLogs) {
			log.updateAutoname();
		}

	}

	public void undo() {
		_cmds.undo();

		// Update autonames
		for (Logical log : _updateAutonameLogs) {
			log.updateAutoname();
		}

	}

	/**
	 * the logicals whose name was updated.
	 *
	 */
	public Set<Logical> getNameUpdatedLogs() {
		return _updatedNameLogs;
	}
}
