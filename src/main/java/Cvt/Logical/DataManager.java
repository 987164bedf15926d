package Cvt.Logical;

import Computation.EngineComputeHelper;

import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdDeleteToolData;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Evaluator.DefaultRecursiveEvaluator;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Evaluator.RecursiveEvaluator;
import Cvt.Graphic.ToolData;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Mediator;
import Cvt.Option.ComputeOptionListener;
import Cvt.Res.ResCvt;
import Cvt.Res.ResLogProp;
import Cvt.Script.ScriptItemList;
import Cvt.Script.ScriptItemTypeProvider;
import Cvt.Script.ScriptMode;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.UseMode.UseMode;
import Cvt.Util.Collection.TreeRankLog;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Collection.TreeRank;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtDimension;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;

import org.xml.sax.SAXParseException;

/**
 * <b>DataManager</b>.  
 * <span class="english">
 * DataManager.
 * This abstract class behaves like a collection of logics with some additional methods.
 * It is used across the project to access all logics available in a model or a network.
 * </span>
 */
public abstract class DataManager implements ScriptItemTypeProvider {
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public static final Pattern PARAM_PATTERN_SIMPLE_AUTORIZEDCHAR = Pattern.compile("[A-Za-z0-9_]");
	public static final Pattern PARAM_PATTERN_AUTORIZEDCHAR = Pattern.compile("[A-Za-z0-9_\\.\\-]");

	protected Document _doc;

	/** Collections de type [type de donn&eacute;e, collection des logiques de donn&eacute;es correspondantes] */
	protected Map<Integer, TreeRankLog> _datas = new HashMap<>();
	
	/** Logic type association definitions to their type ( @see LogTypeDefine ) */
	protected Map<Integer, LogTypeDefine> _defines = new HashMap<>();

	public DataManager() {
		this(null);
	}
	
	public DataManager(Document doc) {
		_doc = doc;

		// Instanciation des logics possibles, donc des jeux de donnees correspondants
		LogTypeDefineFactory factory = getFactory();
		List<LogTypeDefine> defines = factory.getDefines();
		for (LogTypeDefine define : defines) {
			addNewDataset(define);
		}
	}

	protected LogTypeDefineFactory getFactory() {
		return new LogTypeDefineFactory();
	}
	
	protected final void addNewDataset(LogTypeDefine define) {
		// Each data type gets its own TreeRankLog, built with the comparator and the uniqueness
		// flags of its definition.
		TreeRankLog old = _datas.put(define.getDataType(), new TreeRankLog(define.getTreeRankComparator(), define.isPropNameUnique(), define.isPropIdDefined()));
		// Each data type may be registered only once; a second definition for the same type would
		// replace the first.
		assert old == null;
		LogTypeDefine oldDef = _defines.put(define.getDataType(), define);
		assert oldDef == null;
	}
	
	public final Collection<LogTypeDefine> getLogTypeDefines() {
		return _defines.values();
	}

	/** Returns the global instance of the mediator. */
	public final Mediator getMediator() {
		return _doc.getMediator();
	}

	/** 
	 * Returns the document to which the datamanager is linked ...
	 */
	public final Document getDoc() {
		return _doc;
	}

	/** Return test network type */
	public abstract int getType();

	/** Returns the model name */
	public abstract String getModelName();

	public List<DataManager> getSubManagers() {
		return null;
	}

	public DataManager getSubManager(int mngType) {
		return this;
	}

	public final boolean isMultiManager() {
		return getSubManagers() != null;
	}

	public final boolean isManagerOfTheDoc() {
		// A manager with no document counts as the manager of its document.
		return getDoc() == null || getDoc().getLogicalManager() == this;
	}
	
	/** 
	 * Indicates if the data type is a link 
	 * ... 
	 */
	public abstract boolean isLink(int type);

	/** 
	 * Returns the type of data linked to a relational data type 
	 */
	public abstract int getLinkDataType(int type);

	/** 
	 * Initializes logics and / or types and / or in logics 
	 * ... 
	 */
	public void init() {
	}

	/**
	 * Called when closing the document (destruction)
	 */
	public void trash() {
		// The document reference is cleared first, so methods that go through _doc (getMediator,
		// the option lookups) fail after trash.
		_doc = null;
		for (Iterator<Logical> itLog = new LogicalIterator(); itLog.hasNext();) {
			Logical log = itLog.next();
			log.trash();
		}

		int[] types = getTypesLogical();
		for (int i = 0; i < types.length; i++) {
			TreeRank tr = collect(types[i]);
			if (tr != null) {
				tr.clear();
				tr = null;
			}
		}
	}

	/** 
	 * Writes the header of the logics export in XML 
	 * @param out output writer 
	 */
	public void writeHeaderXML(IndentWriter out) throws IOException {
		out.write("<logicals-manager next-id=\"");
		// The next $Create index is written into the header, so a reload continues numbering from
		// the same point.
		out.write(Long.toString(getNextIdx()));
		out.write("\">\n");
		out.addIndent(1);
	}

	/** 
	 * Write the logics export file end in XML 
	 * @param out output writer 
	 */
	public void writeFooterXML(IndentWriter out) throws IOException {
		out.addIndent(-1);
		out.write("</logicals-manager>");
	}

	public void writeExternalXML(IndentWriter out) throws IOException {
		writeExternalXML(out, 0);
	}

	/** 
	 * Writes the logic collection to the output writer XML format
	 * @param out output writer
     * @param type filter the corresponding logics type (0: no filter) 
	 */
	public void writeExternalXML(IndentWriter out, int type) throws IOException {
		writeHeaderXML(out);
		Iterator<? extends Logical> i = iterator(type);
		while (i.hasNext()) {
			Logical log = i.next();
			log.writeExternalXML(out);
			out.write("\n");
		}

		writeFooterXML(out);
	}

	public void exportData(IndentWriter out, int type) throws IOException {
		writeExternalXML(out, type);
	}

	public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException {
		Object value = attribMap.get("next-id");
		// The stored next-id is ignored when the file is appended to an existing document, so the
		// current numbering is kept.
		if (value != null && !helper.appendDoc()) {
			try {
				_nextCreateIdx = Long.parseLong(value.toString());
			} catch (NumberFormatException e) {
				throw new SAXParseException("Bad next-id", helper.getLocator());
			}
		}
	}

	/** Index for creation of next logic */
	private long _nextCreateIdx = 0;

	/** Returns the $Create index of the next logic to be created */
	public long getNextIdx() {
		return _nextCreateIdx;
	}

	/** 
	 * Returns the $Create index to attribute to the next logic
	 * and increment the index. If necessary all $Create indexes
	 * of the model are renumbered and a new index is returned.
	 * 
	 * @see #reaffectCreateIdx
	 */
	public long nextIdx() {
		// Renumbering starts while ten values are still free below Long.MAX_VALUE, so the
		// increment that follows can never overflow.
		if (_nextCreateIdx > Long.MAX_VALUE - 10)
			reaffectCreateIdx();
		return _nextCreateIdx++;
	}

	/** 
	 * Positions the $Create index at which the next logic will be created 
	 */
	public void setNextCreateIdx(long createIdx) {
		_nextCreateIdx = createIdx;
	}

	/**
	 * Renumber the $Create indexes of logics present in all collections
	 * The numbering is in the order of creation of the logics.
	 */
	public void reaffectCreateIdx() {
		// The document history is discarded before any $Create value is rewritten.
		_doc.trashHisto();

		// Logics are ordered by $Create and then by hashCode. A TreeSet keeps only one of two
		// elements that compare equal, so the second key stops two logics with the same $Create
		// from collapsing into one.
		TreeSet set = new TreeSet<>(new Comparator() {
			@Override
			public int compare(Object first, Object second) {
				long result = 0;
				if (first == second)
					return 0;
				CvtLong aL = (CvtLong) ((Logical) first).getProperty("$Create");
				CvtLong bL = (CvtLong) ((Logical) second).getProperty("$Create");
				result = aL.Long() - bL.Long();
				if (result != 0)
					return (int) result;
				result = first.hashCode() - second.hashCode();
				assert result != 0;
				return (int) result;
			}
		});

		Iterator i = iterator(0);
		while (i.hasNext()) {
			Logical log = (Logical) i.next();
			assert log.getProperty("$Create") != null;
			set.add(log);
		}

		i = set.iterator();
		// Renumbering starts at the "reaffectStart" system property, or 0 when it is not set.
		// Example: $Create values 7, 20 and 500 with start 0 become 0, 1 and 2, and the next index
		// is 3.
		long startRenumCreate = Long.getLong("reaffectStart", 0);
		long cpt = startRenumCreate;
		while (i.hasNext()) {
			Logical log = (Logical) i.next();
			CvtLong cur = (CvtLong) log.getProperty("$Create");
			if (cur != null)
				cur.setValue(cpt);
			cpt++;
		}

		// The next index is set just past the last renumbered value, so it equals the start plus
		// the number of logics.
		_nextCreateIdx = startRenumCreate + set.size();
	}

	/** Modeled logic to perform research and test on the INdex $Create  */
    private final Logical _testLog = new LogCst();

	/** Checks if the $Create index is already used by another log */
	public boolean verifyCreateIdxNotUsed(CvtLong createIdx) {
		int[] types = getTypesLogical();
        // A single shared probe logic carries the $Create value being searched for. A match
        // depends on each collection's comparator treating it as equal to a stored logic.
        _testLog.setProperty("$Create", createIdx);
		for (int i = 0; i < types.length; i++) {
			int type = types[i];
			TreeRank tr = collect(type);
	        if (tr.contains(_testLog)) {
				Loggeur.log(Loggeur.SEVERE, "CreateIdx already in datamanager :" + createIdx);
				return false;
			}
		}
		return true;
	}

	/** List of types to skip on name or ID verification for collage */
	protected List<Integer> getSkippingConflictList() {
		return null;
	}

	/** Checks whether names and IDs are unique, optional in options */
	public boolean verifyUniqNameAndID() {
		Boolean uniqueOption = (Boolean) _doc.getAppl().getApplOptions().getProperty("Paste", "Nonameconflict");
		// When the paste option disables name conflicts, the check always succeeds.
		if (uniqueOption == false)
			return true;

		int[] types = getTypesLogical();
		for (int i = 0; i < types.length; i++) {
			int type = types[i];
			// These listed types and all link types are never checked, nor are the types from
			// getSkippingConflictList.
			if (type == LogCst.DATA_TYPE || type == 100 || isLink(type) || type == 104 || type == 102 || type == 103
					|| (getSkippingConflictList() != null && getSkippingConflictList().contains(type)))
				continue;

			// IDs and names must be unique only within one type. The first duplicate found makes
			// the whole check fail.
			Map<CvtLong, Logical> id2Log = new HashMap<>();
			Collection<Logical> logs = logicals(type);
			if (logs != null) {
				for (Logical log : logs) {
					CvtLong id = (CvtLong) log.getProperty("ID");
					Logical existing = id2Log.get(id);
					if (existing == null)
						id2Log.put(id, log);
					else
						return false;
				}

				Map<String, Logical> name2Log = new HashMap<>();
				for (Logical log : logs) {
					String name = (String) log.getProperty("Name");
					Logical existing = name2Log.get(name);
					if (existing == null)
						name2Log.put(name, log);
					else
						return false;
				}
			}
		}
		return true;
	}

	public final boolean addLogical(Logical log) {
		boolean ret = false;
		LogEvent event = new LogEvent(log, false); // Propagation du manager ?
		// Listeners hear willBeAdded before the collection is looked up. For a type without a
		// collection the method returns false and no added event follows.
		willBeAdded(event);
		TreeRank set = collect(log.getDataType());
		if (set == null) {
			return false;
		}

		ret = set.add(log);
		// The index is taken after insertion, so listeners receive the logic's sorted position.
		event.setIndex(set.indice(log));
		addLogicalExt(log);
		added(event);
		return ret;
	}

	@Deprecated
	/**
	 * For testing and migration toward the new mechanisms, its use in the classes is prohibited
	 */
	public final boolean addLogical(Logical... logs) {
		boolean ret = false;
		LogEvent[] events = new LogEvent[logs.length];

		for (int i = 0; i < logs.length; i++) {
			Logical data = logs[i];
			events[i] = new LogEvent(data, false); // Propagation du manager ?
		}

		willBeAdded(events);
		for (int i = 0; i < logs.length; i++) {
			Logical data = logs[i];
			TreeRank set = collect(data.getDataType());
			if (set != null) {
				// With several logics, the return value reflects only the last logic whose type
				// has a collection.
				ret = set.add(data);
				events[i].setIndex(set.indice(data));
				addLogicalExt(data);
			}
		}
		added(events);
		return ret;
	}

	/** 
	 * Informs that the logical has been added to the architecture 
	 * This method must be overloaded for doing additional elements 
	 */
	public void addLogicalExt(Logical log) {
	}

	public final boolean removeLogical(Logical log) {
		boolean ret = false;
		TreeRank set = collect(log.getDataType());
		LogEvent event = null;
		if (set == null) {
			event = new LogEvent(log, -1);
		} else {
			// The index is captured before removal, so listeners get the position the logic still
			// had; it is -1 when the type has no collection.
			event = new LogEvent(log, set.indice(log));
		}

		willBeRemoved(event);
		// removeLogicalExt runs while the logic is still in its collection.
		removeLogicalExt(log);
		if (set != null) {
			ret = set.remove(log);
		}
		removed(event);
		return ret;
	}

	@Deprecated
	/**
	 * For testing and migration toward the new mechanisms, its use in the classes is prohibited
	 */
	public final boolean removeLogical(Logical... logs) {
		boolean ret = false;
		List<LogEvent> eventsList = new ArrayList<>();

		for (int i = 0; i < logs.length; i++) {
			Logical data = logs[i];
			TreeRank set = collect(data.getDataType());
			if (set == null) {
				eventsList.add(new LogEvent(data, -1));
			} else {
				eventsList.add(new LogEvent(data, set.indice(data)));
			}
		}

		// All willBeRemoved notifications go out before anything is removed, and removed is sent
		// once at the end.
		LogEvent[] events = eventsList.toArray(new LogEvent[0]);

		willBeRemoved(events);
		for (int i = 0; i < events.length; i++) {
			Logical data = events[i].getLogical();
			removeLogicalExt(data);
			TreeRank set = collect(data.getDataType());
			if (set != null) {
				ret = set.remove(data);
			}
		}

		removed(events);
		return ret;
	}

	/** 
	 * Informs that the logic has been removed from the architecture 
	 * This method must be overloaded to perform additional elements 
	 */
	public void removeLogicalExt(Logical log) {
	}

	public void copyData(int type, Logical data, Logical src) {
		TreeRank set = collect(type);
		if (set == null) {
			return;
		}
		// The event index is the logic's position before the copy; copyKeepingCreate leaves its
		// $Create value untouched.
		LogEvent evt = new LogEvent(data, set.indice(data));
		willBeModified(evt);
		data.copyKeepingCreate(src);
		modified(evt);
	}

	public boolean containsData(Logical data) {
		if (data == null) {
			return false;
		}
		TreeRank set = collect(data.getDataType());

		if (set != null) {
			return set.contains(data);
		}
		// A logic whose type has no collection is reported as contained.
		return true;
	}

	public void switchLogs(Logical src, Logical dst, boolean attach, boolean updateParentData) {
		assert (src != dst);

		// The users are copied first because moving a user from src may change src's own user list
		// during the loop.
		Collection<LogUser> users = new ArrayList<>();
		if (src.getUsers() != null)
			users.addAll(src.getUsers());

		for (Iterator itUser = users.iterator(); itUser.hasNext();) {
			LogUser user = (LogUser) itUser.next();
			user.move(src, dst, attach, updateParentData);
		}

		// src is removed only after every user has been moved to dst, and is detached afterwards.
		removeLogical(src);
		src.fireUsedDetach(); // Superfluous for a logical cst?
		src.fireUsersDetach();
	}

	//--------- Enumeration and collections of logics ---------

	/**
	 * Iterator on the collection of logics
	 *
	 */
	private class LogicalIterator implements Iterator<Logical> {
		/** Type index */
		protected int _idx;

		/** Types of the logics present (type 0 corresponds to all) */
		protected int[] _types;

		/** Current iterator */
		protected Iterator<? extends Logical> _cur;

		private LogicalIterator() {
			_types = getTypesLogical();
			_idx = 0;
			_cur = null;
		}

		private LogicalIterator(int[] types) {
			_types = types;
			_idx = 0;
			_cur = null;
		}

		public boolean hasNext() {
			// hasNext loads the iterator of the next type and recurses past empty types, so next
			// must only be called after hasNext returned true.
			if (_cur != null && _cur.hasNext()) {
				return true;
			} else if (_idx < _types.length) {
				_cur = iterator(_types[_idx]);
				_idx++;
				return hasNext();
			}
			return false;
		}

		public Logical next() {
			return (Logical) _cur.next();
		}

		public void remove() {
			_cur.remove();
		}
	}

	/**
	 * Collection of the logics present
	 *
	 */
	private class LogicalCollection extends AbstractCollection<Logical> {
		protected int[] _types;

		private LogicalCollection() {
			_types = getTypesLogical();
		}

		private LogicalCollection(int[] types) {
			_types = types;
		}

		public Iterator<Logical> iterator() {
			return new LogicalIterator(_types);
		}

		public int size() {
			int size = 0;
			for (int i = 0; i < _types.length; i++) {
				size += DataManager.this.size(_types[i]);
			}
			return size;
		}
	}

	/**
	 * Method returning an iterator to browse all logics of this model 
	 */
	public final Iterator<? extends Logical> iterator() {
		return new LogicalIterator();
	}

	/** 
	 * Method returning iterator to browse the logics of this type (type 0 means that all types are selected)
	 * @param type Logic type (0: all) 
	 */
	public final Iterator<? extends Logical> iterator(int type) {
		if (type == 0)
			return new LogicalIterator();
		TreeRank tr = collect(type);
		if (tr != null)
			return tr.iterator();
		else {
			// An unknown type gives an empty iterator instead of null.
			return new Iterator<Logical>() {

				@Override
				public boolean hasNext() {
					return false;
				}

				@Override
				public Logical next() {
					return null;
				}

				@Override
				public void remove() {
				}
			};
		}
	}

	/** 
	 * Method returning iterator to browse the logics of these types (type 0 meaning that all types are selected) 
     * @param types Logic types (all types deactivates types filtering) 
	 */
	public final Iterator<? extends Logical> iterator(int... types) {
		return new LogicalIterator(types);
	}

	/**
	 * Method returning iterator to browse the logics of these types (type 0 meaning that all types are selected)
	 *
	 * @param types Logic types (all types deactivates types filtering)
	 */
	public final Iterator<? extends Logical> iterator(Set<Integer> types) {
		int i = 0;
		int[] typesInt = new int[types.size()];
		for (Integer type : types) {
			typesInt[i++] = type;
		}
		return new LogicalIterator(typesInt);
	}

	/**
	 * Method returning the list of logics of this type in an unmodifiable collection 
	 */
	public final Collection logicals(int type) {
		assert type != 0; // logicals(types) should be called.
		TreeRank collection = collect(type);
		// An unknown type returns null, not an empty collection.
		if (collection == null)
			return null;
		return Collections.unmodifiableCollection(collection);
	}

	/**
	 * Method returning the list of these types of logics in an unmodifiable collection 
	 */
	public Collection logicals(final int... types) {
		// Type 0 is not accepted here; the types must be listed explicitly.
		assert types != null && types[0] != 0;
		return Collections.unmodifiableCollection(new LogicalCollection(types));
	}

	/** 
	 * Method returning the number of logics of this type (0 types for all) 
	 */
	public final int size(int type) {
		// Type 0 adds up the sizes of every registered type.
		if (type == 0) {
			int count = 0;
			int[] types = getTypesLogical();
			for (int i = 0; i < types.length; i++)
				count += size(types[i]);
			return count;
		}
		TreeRank set = collect(type);
		if (set != null)
			return set.size();
		return 0;
	}

	/** 
	 * Method indicating whether there is a logic of a particular type (0 meaning that all types are selected) 
	 * @param type Type of array to inspect (0 means all)
	 */
	public final boolean isEmpty(int type) {
		if (type == 0) {
			int[] types = getTypesLogical();
			for (int i = 0; i < types.length; i++) {
				TreeRank set = collect(types[i]);
				if (set != null) {
					if (set.isEmpty() == false)
						return false;
				}
			}
			return true;
		}
		TreeRank set = collect(type);
		if (set == null)
			return true;
		return set.isEmpty();
	}

	/** 
	 * Returns the log at the index position 
	 * @param type Type of corresponding logics 
	 * @param idx index of the logic to be returned 
	 */
	public final Logical get(int type, int idx) {
		TreeRank set = collect(type);
		if (set != null) {
			Object result = set.get(idx);
			if (result != null)
				return (Logical) result;
		}
		return null;
	}

	/** 
	 * Returns the index of the logic specified as an argument (-1 if it is not present in the collection)
	 * @param type type of the collection of logics to search 
	 */
	public final int indice(int type, Logical src) {
		TreeRank set = collect(type);
		if (set != null)
			return set.indice(src);
		return -1; // Pas dans la collection de son type et pourtant ...
	}

	/** 
	 * Check if the logic is present in the collection
	 * @param type type of the collection of logics to search 
	 */
	public final boolean contains(int type, Logical src) {
		TreeRank set = collect(type);
		if (set != null) {
			return set.contains(src);
		}
		return false;
	}

	/** 
	 * Search for a logic by its host name space. For example, a constant, a ppf and an odd are in the list. 
	 * Thus, we can not search for a constant named myName and test later for its logical no ppf exists for the same name. 
	 * @param type type rank
	 * @param name Logical name sought 
	 * @return Logic or null (if no result)
	 */
	public final Logical findByNamespace(int type, String name) {
		// All types sharing the namespace are searched, and the first match wins. By default a
		// type's namespace contains only itself.
		Set<Integer> namespace = getDataTypesOfSameNamespace(type);
		Logical ret = null;
		for (int dataType : namespace) {
			ret = findByName(dataType, name);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	/** 
	 * Search for a logic by its ID among the types sharing the same ID space
	 */
	public final Logical findByIdspace(int type, CvtLong id) {
		Set<Integer> idspace = getDataTypesOfSameIdspace(type);
		Logical ret = null;
		for (int dataType : idspace) {
			ret = findById(dataType, id);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	public Set<Integer> getDataTypesOfSameNamespace(int dataType) {
		Set<Integer> set = new HashSet<>();
		set.add(dataType);
		return set;
	}

	public Set<Integer> getDataTypesOfSameIdspace(int dataType) {
		Set<Integer> set = new HashSet<>();
		set.add(dataType);
		return set;
	}

	public final Logical findByExport(int type, String name) {
		for (Iterator it = iterator(type); it.hasNext();) {
			Logical log = (Logical) it.next();
			if (log.getExport().equalsIgnoreCase(name))
				return log;
		}
		return null;
	}

	/** Search for a logic by its name 
	 * and returns it or returns null if it doesn't exist */
	public final Logical findByName(int type, String name) {
		if (type == 0) {
			Logical log = null;
			int[] types = getTypesLogical();
			for (int dataType : types) {
				log = findByName(dataType, name);
				if (log != null)
					return log;
			}
			return null;
		}
		TreeRankLog tr = collect(type);
		if (tr == null)
			return null;
		return tr.findByName(name);
	}

	/** 
	 * Search for a log by its ID and returns it, or returns null if it does not exist 
	 */
	public final Logical findById(int type, CvtLong id) {
		if (type == 0) {
			Logical log = null;
			int[] types = getTypesLogical();
			for (int dataType : types) {
				log = findById(dataType, id);
				if (log != null)
					return log;
			}
			return null;
		}
		TreeRankLog tr = collect(type);
		if (tr == null)
			return null;
		return tr.findById(id);
	}

	/** 
	 * Search for an ID logic and returns it, or returns null if it does not exist 
	 */
	public final Logical findById(int type, long id) {
		if (type == 0) {
			Logical log = null;
			int[] types = getTypesLogical();
			for (int dataType : types) {
				log = findById(dataType, id);
				if (log != null)
					return log;
			}
			return null;
		}
		TreeRankLog tr = collect(type);
		if (tr == null)
			return null;
		return tr.findById(id);
	}

	/** 
	 * Search for a logic by its $Create index, and returns it or returns null if it does not exist 
	 */
	public final Logical findByCreate(int type, long create) {
		for (Iterator it = iterator(type); it.hasNext();) {
			Logical log = (Logical) it.next();
			if (log.getLongProperty("$Create").longValue() == create)
				return log;
		}
		return null;
	}

	/** 
	 * Searching for an available variable name based on a base name 
	 * @param baseName    Base name
	 * @param type        type of logics in which to search 
	 * @param startIdx    starting index 
	 * @return available name 
	 */
	public final String findAvailableName(String baseName, int type, long startIdx) {
		return findAvailableName(baseName, type, startIdx, null);
	}

	/** 
	 * Searching for an available variable name based on a base name 
	 * @param baseName   Base name
	 * @param type       type of logic to search 
	 * @param startIdx   starting index 
	 * @return available name
	 */
	public String findAvailableName(String baseName, int type, long startIdx, Collection<String> forbidenNames) {
		String newName = baseName + startIdx;
		long num = startIdx;
		// The loop ends at the first candidate that is neither used in the type nor in
		// forbidenNames.
		while (findByName(type, newName) != null || (forbidenNames != null && forbidenNames.contains(newName))) {
			StringBuffer sb = new StringBuffer();
			sb.append(baseName);
			sb.append(String.valueOf(num));
			newName = sb.toString();
			num++;
		}
		return newName;
	}

	/** 
	 * Searching for an available namespace name based on a base name 
	 * @param baseName   Base name
	 * @param type       Type of logic to search 
	 * @param startIdx   starting index 
	 * @return available name 
	 */
	public String findAvailableNamespace(String baseName, int type, long startIdx, Collection<String> forbidenNames) {
		String newName = baseName + startIdx;
		long num = startIdx;
		// Same search as findAvailableName, but a candidate counts as used if any type in the
		// namespace already holds it.
		while (findByNamespace(type, newName) != null || (forbidenNames != null && forbidenNames.contains(newName))) {
			StringBuffer sb = new StringBuffer();
			sb.append(baseName);
			sb.append(String.valueOf(num));
			newName = sb.toString();
			num++;
		}
		return newName;
	}

	private static Pattern _nameAndIDSeparator = Pattern.compile("^(.*[^0-9])([0-9]+)$");
	private static final String UNDERSCORE_SUFFY = "_";

	/** 
	 * Search for a nonexistent logic name from his current name
	 * @param actualName Name to be tested
	 * @param type type of logic to inspect 
	 * @return name that does not correspond to an existing data
	 */
	public String getNewName(String actualName, int type) {
		return getNewName(actualName, type, null, _nameAndIDSeparator);
	}

	/** 
	 * Same as {@link #getNewName(String, int)}, also avoiding the forbidden names
	 */
	public String getNewName(String actualName, int type, Collection<String> forbiddenNames) {
		return getNewName(actualName, type, forbiddenNames, _nameAndIDSeparator);
	}
	private String getNewName(String actualName, int type, Collection<String> forbiddenNames, Pattern specPattern) {
		// A name that is free and not forbidden is returned unchanged.
		if (findByName(type, actualName) == null && !(forbiddenNames != null && forbiddenNames.contains(actualName))) {
			return actualName;
		} else {
			// The pattern splits a name into a prefix ending in a non-digit and a trailing number.
			// Example: if "Pump12" is taken, the search starts at "Pump13". A name made only of
			// digits, such as "123", does not match.
			Matcher matcher = specPattern.matcher(actualName);
			if (!matcher.matches()) {
				// A name without a trailing number gets the type's separator and numbering from 2.
				// Example: "Pump" becomes "Pump_2" when that name is free.
				return findAvailableName((actualName + getAllowedSeperatorForDataType(type)), type, 2, forbiddenNames);
			}
			assert (matcher.groupCount() == 2);
			String prefix = matcher.group(1);
			String num = matcher.group(2);
			return findAvailableName(prefix, type, Integer.parseInt(num) + 1, forbiddenNames);
		}
	}

	public String getAllowedSeperatorForDataType(int dataType) {
		return UNDERSCORE_SUFFY;
	}

	/** 
	 * Normalize the desired name to ensure that it is in the alphabet allowed 
	 * (unauthorized characters are replaced by the type's separator)
	 */
	public String normalizeName(int type, String name) {
		// A null name becomes the literal string "null".
		if (name == null)
			return "null";

		if (name.isEmpty())
			return "";

		String normalizedName = unQuote(name);

		if (normalizedName.isEmpty())
			return "";

		// A name that already fits the type's pattern is returned as is.
		Pattern pattern = getPattern(type);
		if (pattern.matcher(normalizedName).matches())
			return normalizedName;

		String replacement = getAllowedSeperatorForDataType(type);

		// Only these two types are rewritten here; every other type keeps its unquoted name.
		if (type == LogCst.DATA_TYPE || type == 108) {
			StringBuilder newName = new StringBuilder();
			// When the first character does not fit the pattern, "Cst" plus the separator is put
			// in front so the result starts with a legal character.
			if (normalizedName.isEmpty() || !pattern.matcher(normalizedName.substring(0, 1)).matches()) {
				newName.append("Cst");
				newName.append(replacement);
			}
			for (int i = 0; i < normalizedName.length(); i++) {
				String charact = normalizedName.substring(i, i + 1);
				// Each character outside the allowed set is replaced by the separator.
				if (!getParamAutorizedChar().matcher(charact).matches())
					newName.append(replacement);
				else
					newName.append(charact);
			}
			return newName.toString();
		}
		assert false : normalizedName + "n'est pas un nom correct pour le type " + type + "et rien n'est impl\u00e9ment\u00e9 pour normaliserLeNom";
		return normalizedName;
	}

	protected Pattern getParamAutorizedChar() {
		return PARAM_PATTERN_AUTORIZEDCHAR;
	}

	/** 
	 * Removes the initial quote (' or `) and the last character.
	 * If the string does not start with a quote it is returned unchanged.
	 */
	public static String unQuote(String name) {
		if (name.isEmpty()) {
			assert false;
			return name;
		}
		if (name.charAt(0) != '\'' && name.charAt(0) != '`') {
			return name;
		}
		int lenght = name.length();
		// A lone quote character unquotes to the empty string. Example: "'abc'" gives "abc".
		if (lenght < 2)
			return "";
		return name.substring(1, name.length() - 1);
	}

	/** 
	 * Checks that the export names are unique, reporting the duplicates 
	 */
	public static boolean verifyExport(SortedSet set, GRIFMessages mess, String defMess) {
		return verifyExport(set.iterator(), mess, defMess);
	}

	/** 
	 * Checks that the export names are unique, reporting the duplicates 
	 */
	public static boolean verifyExport(Iterator<Logical> i, GRIFMessages mess, String defMess) {
		boolean result = true;

		HashMap<String, Logical> map = new HashMap<>();
		while (i.hasNext()) {
			Logical cur = i.next();
			String exportName = cur.getExport();
			// Both logics of a duplicate pair are reported, and checking continues so every
			// duplicate gets a message.
			Logical existingWithSameExport = map.put(exportName, cur);
			if (existingWithSameExport != null) {
				result = false;
				GRIFMessageLog.addLogicalError(mess, existingWithSameExport, defMess + " : " + exportName);
				GRIFMessageLog.addLogicalError(mess, cur, defMess + " : " + exportName);
				// The same object met twice means it is stored twice, which is logged separately.
				if (existingWithSameExport == cur)
					Loggeur.log(Loggeur.SEVERE, "Logical with export " + exportName + " is twice in manager");
			}
		}
		return result;
	}

	/** Method responsible for supplying a list of objects used in autocompletion. */
    public Collection<Object> getCompletionList() {
		return getCstCompletionList();
	}

	public final Collection<Object> getCstCompletionList() {
		return logicals(new int[]{LogCst.DATA_TYPE});
	}

	public final int[] getRenumberableLogTypes() {
		return _defines.values().stream().filter(LogTypeDefine::isRenumberable).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	public final int[] getRenamableLogTypes() {
		return _defines.values().stream().filter(LogTypeDefine::isRenamable).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	public int[] getTypesLogical() {
		return _defines.keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	public final Collection<Logical> collectAll() {
		Collection<Logical> collec = new LinkedHashSet<>();
		for (int type : getTypesLogical()) {
			collec.addAll(collect(type));
		}
		return collec;
	}

	public TreeRankLog collect(int type) {
		assert type != 0;
        return _datas.get(type);
    }

	public final Pattern getPattern(int type) {
		LogTypeDefine def = _defines.get(type);
		// An unknown type gets a pattern that matches only the empty string.
		return def == null ? Pattern.compile("") : def.getNamePattern();
	}

	public final String getPatternUserFriendly(int type) {
		LogTypeDefine def = _defines.get(type);
		return def == null ? "" : def.getNamePatternDescKey();
	}

	/** Information about the validity of the name of a logical */
	public boolean verifyNameCharacters(int type, String sval) {
        // Names beginning or ending with a space are forbidden
        if (!sval.isEmpty()) {
            // A name must not begin or end with a space, whatever the type's pattern allows.
            if (sval.charAt(0) == ' ')
                return false;
            if (sval.charAt(sval.length() - 1) == ' ')
                return false;
        }
		return getPattern(type).matcher(sval).matches();
	}

	public boolean isKeyWord(int type, String name) {
		// "true" and "false" are reserved in any letter case.
		if (name.equalsIgnoreCase(TRUE) || name.equalsIgnoreCase(FALSE))
			return true;
		return false;
	}

	/** Verification of the name of the logical */
	public final boolean verifyName(int type, String sval) {
		if (sval == null)
			return false;
		return verifyNameCharacters(type, sval) && !isKeyWord(type, sval);
	}

	/** Verification of the name of the logical */
	public final boolean verifyName(GRIFMessages mess, Logical log, String name) {
		int type = log.getDataType();
		if (name == null) {
			GRIFMessageLog.addLogicalError(mess, log, ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
			return false;
		}
		if (!verifyNameCharacters(type, name)) {
			String descKey = getPatternUserFriendly(type);
			// The type's own description of its naming rule is used when one exists; otherwise a
			// generic message that includes the name.
			String desc = descKey == null ? ResCvt.msgFormat("VERIFY_GLOBAL_NAME_ERROR_MF", name) : ResCvt.getString(descKey);
			GRIFMessageLog.addLogicalError(mess, log, desc);
			return false;
		}
		if (isKeyWord(type, name)) {
			GRIFMessageLog.addLogicalError(mess, log, ResCvt.getString("VERIFY_GLOBAL_NAME_KEYWORD_ERROR"));
			return false;
		}
		return true;
	}

    /** Verification of the identifiers of logics of the same data type
     * @param logs logics concerned by the verification 
     */
	public final boolean verifyIDConflict(Collection<Logical> logs, GRIFMessages mess, int type) {
		Collection<Logical> concernedLogs = getConcernedLogicals(logs, type);
		if (concernedLogs == null)
			return true;
		Set<CvtLong> uniqIDs = new LinkedHashSet<>(concernedLogs.size());
		for (Logical log : concernedLogs) {
			CvtLong cvtLong = (CvtLong) log.getProperty("ID");
			// Only the first duplicate ID is reported before the check fails.
			boolean added = uniqIDs.add(cvtLong);
			if (!added) {
				GRIFMessageLog.addLogicalError(mess, log, ResCvt.msgFormat("VERIFY_ID_CONFLICT_AUTO_RENUM_MF", cvtLong, getTypeName(type)));
				return false;
			}
		}
		return true;
	}

	public abstract boolean isEmptyManager();

	/** 
	 * Information on the validity of the model compared to the rules it contains 
	 * (implementation using the isCorrect method of logics) 
	 */
	public final boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		return verifyLogicals(collectAll(), mess, opts);
	}

	/** 
	 * Information about the validity of a set of logics 
	 * @return test result (true if no errors, false otherwise) 
	 */
	public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
		assert isManagerOfTheDoc();
		if (_doc.isComputationForbiden(mess))
			return false;

		if (this.isEmptyManager()) { // Minimal visual test before compilation
			mess.addError(ResCvt.getString("VERIFY_EMPTY_MODEL"));
			return false;
		}

		boolean result = true;

		// All checks run even after an earlier one fails, so the messages collect every problem
		// found.
		result &= UseMode.getMode(_doc).verifyLogicalsMode(_doc, logs, mess, opts);

		result &= isCorrectLogicals(logs, mess, opts);

		validateCheckers(logs, mess);

		// Any message left in mess, including one added by a checker, makes the result false.
		if (!mess.isEmpty()) {
			result = false;
		}
		return result;
	}

	private boolean isCorrectLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = true;
		for (Iterator<Logical> iterator = logs.iterator(); iterator.hasNext();) {
			Logical log = iterator.next();
			result &= log.isCorrect(mess, opts);
		}
		return result;
	}

	private void validateCheckers(Collection<Logical> logs, GRIFMessages msgs) {
		logs.forEach(log -> {
			// Every logic's type must have a definition; a type without one fails here.
			_defines.get(log.getDataType()).getCheckers().forEach(checker -> {
		        if (checker.canCheck(log)) {
		            checker.check(log, msgs);
		        }
		    });
        });
	}

	// --------- Methods on the types of the logics ---------
	// ---------           One entry per type        ---------
	public final boolean isData(Logical log) {
		return isData(log.getDataType());
	}

	public final boolean isData(int type) {
		assert _defines.get(type) != null : "undefine type " + type;
		return _defines.get(type).isData();
	}

	public final boolean isDataRenamer(int type) {
		return _defines.get(type).isWithDataRenamer();
	}

	public final boolean isSwitchable(int type) {
		return _defines.get(type).isSwitchable();
	}

	public final boolean isAutonameAllowed(Logical log) {
		return isAutonameAllowed(log.getDataType());
	}

	public final boolean isAutonameAllowed(int type) {
		return _defines.get(type).isAutonameAllowed();
	}

    /** Indicates the last Identifier used for a particular logic type */
	public final long getLastID(int type) {
		TreeRank tr = collect(type);
		// An unknown type returns -1; a type whose logics have no IDs returns 0.
		if (tr == null)
			return -1;
		if (tr instanceof TreeRankLog)
			return ((TreeRankLog) tr).getLastId();
		long maxId = 0;
		for (Iterator it = iterator(type); it.hasNext();) {
			Logical log = (Logical) it.next();
			maxId = Math.max(maxId, ((CvtLong) log.getProperty("ID")).Long());
		}
		return maxId;
	}

	public final long getLastIDSpace(int type) {
		long lastID = 0;
		for (int dataType : getDataTypesOfSameIdspace(type)) {
			// The largest last ID over all types sharing the ID space, and never less than 0.
			lastID = Math.max(lastID, getLastID(dataType));
		}
		return lastID;
	}

	public final int[] getCleanableType() {
		return _defines.values().stream().filter(LogTypeDefine::isCleanable).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	/**
	 * Create a command to remove all the resources attached to a logical. <br>
	 * Example, delete a LogfuncPPF linked to a document graphics (which the command takes care) and presently used in a functional logical. <br>
	 * This method is generic to all logics, and overrides the cases that need it.
	 */
	public CmdArray createCleaningCmds(Collection<Logical> logsToDelete) {
		CmdArray cmds = new CmdArray(_doc);
		for (Logical log : logsToDelete) {
			ToolGraph tg = getMediator().getGraph(log);
			// A logic with a graphic is deleted through its graphic command; otherwise it is
			// deleted directly from the manager.
			assert tg == null || tg instanceof ToolData;
			if (tg != null) {
				CmdDeleteToolData delGrf = new CmdDeleteToolData(_doc, (ToolData) tg);
				cmds.add(delGrf);
			} else {
				CmdLogDataDel del = new CmdLogDataDel(_doc, this, log);
				cmds.add(del);
			}
		}
		return cmds;
	}

	public final String getTypeName(int type) {
		LogTypeDefine def = _defines.get(type);
		String resKey = def == null ? null : def.getTypeNameKey();
		return resKey == null ? "" : ResCvt.getString(resKey);
	}

	@Override
	public final String getTypeShortName(int type) {
		LogTypeDefine def = _defines.get(type);
		String res = def == null ? null : def.getShortName();
		return res == null ? "" : res;
	}

	public final boolean isScriptDisplayable(int type) {
		LogTypeDefine def = _defines.get(type);
		return def == null ? false : def.isScriptDisplayable();
	}

	@Override
	public final int getShortNametype(String shortName) {
		String lowerCaseShortname = shortName.toLowerCase();

		for (LogTypeDefine logTypeDefine : _defines.values()) {
			if (lowerCaseShortname.equals(logTypeDefine.getShortName())) {
				return logTypeDefine.getDataType();
			}
		}

		// Short names are compared in lower case; -1 means no type has that short name.
		return -1;
	}

	public final int[] getTypesForStat() {
		return _defines.values().stream().filter(LogTypeDefine::isWithStatistics).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	public final int[] getTypesForBatchModifier() {
		return _defines.values().stream().filter(LogTypeDefine::isWithBatchModifier).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	public final int[] getTypesForAttributs() {
		return _defines.values().stream().filter(LogTypeDefine::isWithAttribut).mapToInt(LogTypeDefine::getDataType).toArray();
	}

    public final int[] getTypesForNotPrint() {
		return _defines.values().stream().filter(LogTypeDefine::isNotPDFPrintableAsData).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	public final int[] getTypesComparable() {
		int[] typesLogicals = getTypesLogical();
		int[] typesNonComparable = getTypesNonComparable();

		if (typesNonComparable != null && typesNonComparable.length != 0) {
			// The array size relies on every non-comparable type also being a registered type,
			// which holds because both lists come from _defines.
			int[] typesComparable = new int[typesLogicals.length - typesNonComparable.length];

			int k = 0;

			for (int i = 0; i < typesLogicals.length; i++) {
				boolean comparable = true;

				for (int j = 0; j < typesNonComparable.length; j++) {
					if (typesNonComparable[j] == typesLogicals[i]) {
						comparable = false;
					}
				}
				if (comparable) {
					typesComparable[k++] = typesLogicals[i];
				}
			}

			return typesComparable;
		} else {
			return typesLogicals;
		}
	}

	public final int[] getTypesNonComparable() {
		return _defines.values().stream().filter(LogTypeDefine::isNotComparable).mapToInt(LogTypeDefine::getDataType).toArray();
	}

	public final ModelTableLogDocListener createTableModel(int dataType) {
		Class<? extends ModelTableLog> clModel = _defines.get(dataType).getTableModel();
		if (clModel == null) {
			return null;
		}
		try {
			// The table model class must have a constructor that takes an Appl.
			return (ModelTableLogDocListener)clModel.getDeclaredConstructor(Appl.class).newInstance(getDoc() == null ? null : getDoc().getAppl());
		} catch (Exception e) {
			Loggeur.log(e);
			assert false;
			return null;
		}

	}

	private Map<Integer, ModelTableLogDocListener> _cachePropertyNames = new HashMap<>();
	/** Retrieve names from edit panel tab if possible. */
	public final String getPropertyName(int dataType, String propKey) {
		if (propKey == null)
			return null;
		ModelTableLogDocListener model = null;
		if (_cachePropertyNames.containsKey(dataType)) {
			model = _cachePropertyNames.get(dataType);
		} else {
			PanelEditLog panel = _doc.getAppl().getTabbedPanelEdit(dataType);
			if (panel != null) {
				model = panel.getModel();
			} else {
				model = createTableModel(dataType);
			}
			// A null model is cached as well, so the lookup is not retried for that type.
			_cachePropertyNames.put(dataType, model);
		}

		int idx = model == null ? -1 : model.getColumnIdxForProp(propKey);
		if (idx < 0) {
			// With no table column for the property, its name comes from the property resources.
			return ResLogProp.getString(ResLogProp.getLogPropCode(propKey));
		}
		return model.getColumnName(idx);
	}

	public LogVar createVar(String name, Double value, CvtDomain domain, CvtDimension dim, boolean cst) {
		assert (cst);
		assert (domain == CvtDomain.FLOAT);
		return new LogCst(name, value.doubleValue(), dim);
	}

	// --------- Methods related to modifications of the logics collections ---------
    private final EventListenerList _listenerList = new EventListenerList();

	/** Adds a DataManager listener, to be notified of
	 * changes of the logics 
     * @param l Listener  */
	public final void addLogicalListener(LogListener l) {
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				// A listener that is already registered is logged and not added again.
				if (l == (LogListener) listeners[i + 1]) {
					Loggeur.log(Loggeur.SEVERE, "NetManager::addLogicalListener(l) with l already added ...");
					return;
				}
			}
		}

		_listenerList.add(LogListener.class, l);
	}

	/**
	 * @param l	Listener
	 */
	public final void removeLogicalListener(LogListener l) {
		_listenerList.remove(LogListener.class, l);
	}

	private void fireRefresh(LogListener listener, LogEvent... evts) {
		assert isManagerOfTheDoc();
		// Each distinct type among the events is refreshed once.
		Set<Integer> types = new HashSet<>();
		for (LogEvent evt : evts) {
			Logical log = evt.getLogical();
			if (log != null) {
				types.add(log.getDataType());
			}
		}
		for (Integer integer : types) {
			int type = integer;
			try {
				listener.modified(type);
			} catch (Exception e) {
				logListenerError(e);
			}
		}

	}

	/** Message one or more logics about is to be added */
	public final void willBeAdded(LogEvent... evts) {
		assert isManagerOfTheDoc();
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				LogListener listener = (LogListener) listeners[i + 1];
				try {
					listener.willBeAdded(evts);
				} catch (Exception e) {
					logListenerError(e);
					// A listener that throws is sent a per-type modified call instead, so it can
					// still refresh.
					fireRefresh(listener, evts);
				}
			}
		}
	}

	/** Message one or more logics have been added */
    public void added(LogEvent... evts) {
		assert isManagerOfTheDoc();
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				LogListener listener = (LogListener) listeners[i + 1];
				try {
					listener.added(evts);
				} catch (Exception e) {
					logListenerError(e);
					fireRefresh(listener, evts);
				}
			}
		}
	}

	/** Message one or more logics is to be removed */
	public final void willBeRemoved(LogEvent... evts) {
		assert isManagerOfTheDoc();
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				LogListener listener = (LogListener) listeners[i + 1];
				try {
					listener.willBeRemoved(evts);
				} catch (Exception e) {
					logListenerError(e);
					fireRefresh(listener, evts);
				}
			}
		}
	}

	/** Message one or more logics have been removed */
	public void removed(LogEvent... evts) {
		assert isManagerOfTheDoc();
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				LogListener listener = (LogListener) listeners[i + 1];
				try {
					listener.removed(evts);
				} catch (Exception e) {
					logListenerError(e);
					fireRefresh(listener, evts);
				}
			}
		}
	}

	/** Messages one or more logics is about to change */
	public final void willBeModified(LogEvent... evts) {
		assert isManagerOfTheDoc();
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				LogListener listener = (LogListener) listeners[i + 1];
				try {
					listener.willBeModified(evts);
				} catch (Exception e) {
					logListenerError(e);
					fireRefresh(listener, evts);
				}
			}
		}
	}

	/** Logical has changed. This method does not perform any calculations. */
	public final void modified(LogEvent... evts) {
		assert isManagerOfTheDoc();
		for (int i = 0; i < evts.length; i++) {
			// Users of the logic are told about the change before the manager's listeners.
			if (evts[i].getNeedRefreshParentUsers()) {
				try {
					evts[i].getLogical().fireUsersChange();
				} catch (Exception e) {
					logListenerError(e);
				}
			}
		}

		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				LogListener listener = (LogListener) listeners[i + 1];
				try {
					listener.modified(evts);
				} catch (Exception e) {
					logListenerError(e);
					fireRefresh(listener, evts);
				}
			}
		}
	}

	/**
	 * One or more logics has changed. This method does not perform any calculation. 
	 * @param type Type of the logical modified 
	 */
	public final void fireLogicalModified(int type) {
		assert isManagerOfTheDoc();

		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				try {
					((LogListener) listeners[i + 1]).modified(type);
				} catch (Exception e) {
					logListenerError(e);
				}
			}
		}
	}

	public final void fireLogicalModified(Logical log, String... props) {
		LogEvent evt;
		if (props == null) {
			// Null props means the whole logic changed; a single property gets a lighter
			// one-property event.
			evt = new LogEvent(log, true);
		} else if (props.length == 1) {
			evt = new LogEventOneProp(log, props[0]);
		} else {
			evt = new LogEventMultiProp(log, props);
		}
		modified(evt);
	}

	/**
	 * Structure on only one type of log has been modified 
	 * @param type Type of the log that has been modified. Method of the interface LogListener
	 */
	public final void fireLogicalStructureChange(int type) {
		assert isManagerOfTheDoc();
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LogListener.class) {
				try {
					((LogListener) listeners[i + 1]).structureChange(type);
				} catch (Exception e) {
					logListenerError(e);
				}
			}
		}
	}

	protected final void logListenerError(Exception e) {
		/**
		 * Silent handling of error during spread of logical change events
		 * TODO Should be notified of updating warning
		 */
		Loggeur.log(e);
		// With assertions enabled, a listener failure raises an AssertionError after it has been
		// logged.
		assert (false);
	}
    
    //-------------ComputeOption-------------
	/** Add ComputeOptionListener */
	public void addComputeOptionListener(ComputeOptionListener l) {
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ComputeOptionListener.class) {
				if (l == (ComputeOptionListener) listeners[i + 1]) {
					Loggeur.log(Loggeur.SEVERE, "NetManager::addComputeOptionsListener(l) with l already added ...");
					return;
				}
			}
		}

		_listenerList.add(ComputeOptionListener.class, l);
	}

	/** Removes ComputeOptionListener */
	public void removeComputeOptionListener(ComputeOptionListener l) {
		_listenerList.remove(ComputeOptionListener.class, l);
	}

	/** Computing modification option Modification of options that impact the calculation 
	 * Method of the ComputeOptionListener interface */
	public void fireComputeOptionChangeAll() {
		Object[] listeners = _listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Unlike the logic events, exceptions thrown here are not caught.
			if (listeners[i] == ComputeOptionListener.class) {
				((ComputeOptionListener) listeners[i + 1]).changeComputeOptionAll();
			}
		}
	}

	// --------- Drop, dump and debug ---------
	public void dump(IndentWriter wr) throws IOException {
		wr.write(getClass().getSimpleName());
		wr.write(":");
		wr.write(String.valueOf(hashCode()));
		wr.write("\n");
		for (Iterator<? extends Logical> it = iterator(0); it.hasNext();) {
			Logical logical = it.next();
			if (logical != null) {
				logical.dump(wr);
			}
			wr.write("\n");
		}
	}

	/** 
	 * Anonymises all logics by replacing name, code, and 
	 * all string attributes
	 */
	public final void anonymise() {
		int[] types = getTypesLogical();
		for (int i = 0; i < types.length; i++) {
			int type = types[i];
			// The logics are copied first because removeLogical changes the collection during the
			// loop.
			Iterator<Logical> it = new LinkedList<>(logicals(type)).iterator();
			int dataIdx = 1;

			while (it.hasNext()) {
				Logical log = it.next();
				if (type == 109) {
					removeLogical(log);
				}
				// Data logics get IDs numbered from 1 within each type, and their export ID as
				// name.
				if (isData(log)) {
					((CvtLong) log.getProperty("ID")).setValue(dataIdx++);
					log.setProperty("Name", log.getExportID());
				} else {
					// A non-data logic with an empty name keeps it; otherwise the export ID
					// replaces the name, and auto-naming is turned on where allowed.
					if (((String) log.getProperty("Name")).length() != 0) {
						log.setProperty("Name", log.getExportID());

						if (isAutonameAllowed(log)) {
							log.setProperty("AutoName", new CvtBool(true));
						}
					}
				}

				log.setProperty("Desc", "");

				if (type == 102) {
					log.setProperty("Desc", log.getExportID());
				}
				if (type == 103) {
					log.setProperty("FLCode", new FormatLogicals(""));
					log.setProperty("ScriptCode", "");

				}
				if (type == 104) {
					((CourbeControleur) log).anonymise();
				}
				if (type == 110) {
					log.setProperty("Info", "");
				}
			}
			// Listeners get one modified notice per type once that type is done.
			fireLogicalModified(type);
		}
	}

	/** 
	 * Marks all logics with the passed flag (0 means every type)
	 * @param flag porte-drapeau flag
	 */
	public void setFlagLogicals(long flag) {
		setFlagLogicals(flag, 0);
	}

	/** 
	 * Marks all logics of these types with the flag (0 means every type)
	 * @param flag porte-drapeau flag
     * @param dataTypes Types  Logics
	 */
	public final void setFlagLogicals(long flag, int... dataTypes) {
		for (Iterator<? extends Logical> it = iterator(dataTypes); it.hasNext();) {
			Logical log = it.next();
			log.setFlag(flag);
		}
	}

	/** 
	 * Removes a flag on logics of these types
	 * @param flag porte-drapeau flag
	 * @param dataTypes Types  Logics
	 */
	public final void resetFlagBinLogicals(long flag, int... dataTypes) {
		for (Iterator<? extends Logical> it = iterator(dataTypes); it.hasNext();) {
			Logical log = it.next();
			log.resetFlagBin(flag);
		}
	}

	public final void printFlags(String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("<--");
		sb.append(title);
		sb.append("-->\n");

		for (Iterator<? extends Logical> it = iterator(getTypesLogical()); it.hasNext();) {
			Logical log = it.next();
			sb.append(log.getUserUnderstandableName());
			sb.append("-");
			sb.append(log.getProperty("$Create"));
			sb.append("=");
			sb.append(log.getFlag());
			sb.append("\n");
		}

		Loggeur.log(Loggeur.FINER, sb.toString());
	}

	/**
	 * Rewrites eval with recursive formulas.
	 * @return the evaluator
     */
	public RecursiveEvaluator getRecursiveEvaluator() {
		return new DefaultRecursiveEvaluator(getEvaluateHelper(), this);
	}

	/**
	 * Rewrite to return the evaluation assistant specific to the implementation.
	 * @return the implementation
	 */
	public abstract EvaluateHelper getEvaluateHelper();

	/**
	 * Rewrite to return FLVerifyHelper specific to implementation / language.
	 * @return the verified
     */
	public abstract FormatLogsVerifyHelper getSyntaxVerifyHelper();

	/**
	 * Rewriting to return the assistant for the compilation of logics specific to the implementation.
	 * @return the compiler assistant
     */
	public abstract FormatLogsCompileHelper getCompileHelper();

	/** 
	 * Rewriting to return the engine assistant dependent implementation.
	 * @return the engine
     */
	public abstract EngineComputeHelper getComputeHelper();
	
	private int _treeRankAccessibleLevel = 0;

	/**
	 * Desynchronization or synchronization of TreeRank between main thread and scripted threads (Pen, etc ...) 
	 * <b>Ne doit etre appeler que sur le main thread, et prealablement a tout l'enchainement complet des modifications</b>
	 */
	public final void setTreeRankAccessible(boolean enable) {
		int[] dataTypes = getTypesLogical();
		ArrayList<TreeRankLog> treeRanks = new ArrayList<>();
		for (int dataType : dataTypes) {
			TreeRank treeRank = collect(dataType);
			if (treeRank != null && treeRank instanceof TreeRankLog) {
				treeRanks.add((TreeRankLog) treeRank);
			}
		}
		// Calls nest. Only the outermost disable and the matching last enable switch the
		// TreeRanks. Example: two disables followed by one enable leave them inaccessible.
		if (!enable) {
			if (_treeRankAccessibleLevel == 0) {
				for (TreeRankLog tr : treeRanks) {
					tr.initWithTreeRank();
					tr.setTreeRankAccessible(false);
				}
			}
			_treeRankAccessibleLevel++;
		} else {
			_treeRankAccessibleLevel--;
			if (_treeRankAccessibleLevel == 0) {
				for (TreeRankLog tr : treeRanks) {
					tr.setTreeRankAccessible(true);
				}
			}
		}
	}

	/**	 
	 * Collects all the attributes on the simulation types
	 */
	public Collection<Attribut> collectAttributs(int... types) {
		assert types != null && types.length > 0;
		// A leading 0 returns the whole attribute collection, without any filtering.
		if (types[0] == 0)
			return collect(108);

		Set<Attribut> collect = new LinkedHashSet<>();
		for (Iterator<Logical> it = (Iterator<Logical>) iterator(108); it.hasNext();) {
			Attribut att = (Attribut) it.next();
			List<Integer> types2 = att.getLinkedDataTypes();
			for (int i : types) {
				// An attribute is kept if it is linked to at least one of the requested types, and
				// appears only once.
				if (types2.contains(i)) {
					collect.add(att);
					break;
				}
			}
		}
		return collect;
	}

	/**
	 * Collecting the logics of these types
	 *
	 * @return the logics of logs belonging to these types
	 */
	public final Collection<Logical> getConcernedLogicals(Collection<Logical> logs, int... types) {
		Collection<Logical> allLogs = new LinkedHashSet<>();
		for (int i : types) {
			Collection<Logical> collect = collect(i);
			if (collect != null)
				allLogs.addAll(collect);
		}

		// Only the given logics that belong to the listed types are kept, in the order of the
		// manager's collections.
		allLogs.retainAll(logs);
		return allLogs;
	}
	
	/**
	 * Get the description fields of the logical (logic types can have several properties
	 * containing description text)
	 */
	public List<String> getDescriptionFields() {
		return Arrays.asList("Desc");
	}

	public Set<ScriptMode> getScriptModes(int type) {
		Set<ScriptMode> modes = new LinkedHashSet<>();
		modes.add(ScriptItemList.MODE_DEFAULT);
		return modes;
	}
}
