/*
 * Keeps one computed case's identity, computation options, per-type result files,
 * engine-to-document connection maps and cached result targets, and writes the case to and reads
 * it from XML. The constructor takes an ID from a counter shared by all instances and installs the
 * default options. An engine helper fills the connection maps. getTarget then creates targets
 * through that helper and caches them by data type and engine ID, in a separate cache when the
 * computed document's own helper is the one asking. Result files are temporary files created on
 * first request, and loading and the computed document are handled by a provider helper. The class
 * also acts as a leaf node in a bank tree, so it can be shown and given a path there.
 */
package Computation.Case;

import Bool.Computation.AlbiziaEngineManager;

import Computation.Bank.BankNode;
import Computation.Bank.ResultBank;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.IO.DocumentWriter;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Collection.CvtCollections;
import Util.DigitsFormater;
import Util.File.FileUtility;
import Util.File.TemporaryFileCreator;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.RateUnit;
import Util.Math.TimeUnit;
import Util.Time.DurationCounter;
import Util.Xml.XMLEscape;
import Util.Xml.XMLUtils;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.xml.sax.SAXParseException;

public abstract class DefaultCaseAnalysis
implements CaseAnalysis {
	/**
	 * Shared by all instances; readExternalXML moves it past any imported ID, so IDs given out
	 * later stay above every ID read from a file.
	 */
	private static long __idCounter = 0;

	/**
	 * Warnings accumulated during the last computing.
	 */
	private StringBuffer _warnings = new StringBuffer();

	/**
	 * Empty by default; getDisplayedName shows a resource label instead when the name is blank.
	 */
	private String _name = "";
	protected Long _caseID;

	protected String _caseType;

	// Election du moteur pour le calcul.
	protected String _engineID;

	/**
	 * Used by getLastComputing only when the "Info-Date" info is absent; it is also the value
	 * written as the XML date attribute.
	 */
	@Deprecated
	private Date _lastComputing = null;

	/**
	 * When true, getTarget may switch to the computed-document caches, and the XML gets
	 * docembedded when a Doc file is registered; clearFiles resets it.
	 */
	private boolean _withComputedDoc = false;

	protected CAParams _params;

	/**
	 * Keys into _files; the type is also part of the temporary file's name prefix.
	 */
	public final static String
	FILE_RESULT 		= "Result",
	FILE_BIN			= "Bin",
	FILE_STDOUT 		= "StdOut",
	FILE_STDERR 		= "StdErr",
	FILE_DATA 			= "Data",
	FILE_INI			= "Ini",
	FILE_DOC			= "Doc",
	FILE_CONNEXIONS	= "Connexions";

	@Deprecated public final static String 	FILE_PARAMS	= "Params";

	/** Mapping fileType -> file */
	protected final Map<String,File> _files = new HashMap<>();

	/** Mapping N -> (engineID -> log) */
	protected final Map<Integer,Map<String,Logical>> _engineToDocMap = new HashMap<>();

	/**
	 * Reverse index of _engineToDocMap: for each logical, its engine IDs in insertion order, with
	 * duplicates skipped by addConnection.
	 */
	protected final Map<Logical, List<String>> _logsToEngine = new HashMap<>();

	/** Mapping N -> (engineID -> log) pour le document calcule. */
	protected final Map<Integer,Map<String,Logical>> _engineToDocMapComputedDoc = new HashMap<>();

	/**
	 * A TreeMap, so getParameters iterates names in sorted order.
	 */
	protected final Map<String,Double> _parameters = new TreeMap<>();

	/** Mapping logicalType -> (engineID -> CATarget) */
	private final Map<Integer,Map<String,CATarget>> _caTargets = new HashMap<>();

	/** Mapping logicalType -> (engineID -> CATarget) pour le document calcule. */
	private final Map<Integer,Map<String,CATarget>> _caTargetsComputedDoc = new HashMap<>();

	private final CaseAnalysisProviderHelper _providerHelper;

	/** Les targets creees par getTarget(). */
	private final Set<CATarget> _targetUsed = new TreeSet<>();

	/**
	 * The provider helper is built first with this instance; then the ID, chrono and a fresh
	 * CAParams are set, and the defaults are defined on those params.
	 */
	public DefaultCaseAnalysis() {
		_providerHelper 	= new CaseAnalysisProviderHelper(this);
		_caseID 				= getNextId();
		_chrono				= new DurationCounter();
		_params				= new CAParams();
		createDefaultOptionsComputation(_params);
	}

	/**
	 * Returns the value before incrementing, so the first case created gets ID 0.
	 */
	protected synchronized long getNextId() {return __idCounter++;}

	@Override
	public boolean equalsComputationOptions(CaseAnalysis ca) {
		// Only the computation options are compared; names, results and files are ignored.
		return getParams().equalsOptions(ca.getParams());
	}

	@Override
	public void addWarning(String warning) {
		// Appended with no separator, so the caller supplies any line break.
		_warnings.append(warning);
	}

	@Override
	public String getWarnings() {
		return _warnings.toString();
	}

	@Override
	public final void setName(String name) {
		assert name != null;
		_name = name;
	}

	@Override
	public final String getName() {return _name;}

	@Override
	public abstract CaseAnalysis clone();

	@Override
	public void copy(CaseAnalysis src) {
		// src must be a DefaultCaseAnalysis, or the cast throws ClassCastException; params are
		// cloned rather than shared.
		DefaultCaseAnalysis Src = (DefaultCaseAnalysis) src;
		_name				= Src._name;
		_caseType			= Src._caseType;
		_engineID			= Src._engineID;
		_lastComputing 	= Src._lastComputing;
		_params				= Src._params.clone();

		_chrono.copy(Src._chrono);
		CvtCollections.shallowCopy(Src._infos, _infos);
		CvtCollections.shallowCopy(Src._parameters, _parameters);
		CvtCollections.shallowCopy(Src._engineToDocMap, _engineToDocMap);
		CvtCollections.shallowCopy(Src._logsToEngine, _logsToEngine);
		CvtCollections.shallowCopy(Src._caTargets, _caTargets);

		// The computed-document maps are emptied rather than copied; getTarget and
		// addConnectionWithComputedDoc fill them again later.
		_engineToDocMapComputedDoc.clear();
		_caTargetsComputedDoc.clear();
		_withComputedDoc = Src._withComputedDoc;

		_providerHelper.copy(Src._providerHelper);

		_warnings = new StringBuffer(Src._warnings);

		// For each source file type whose file exists on disk, getFile creates or reuses this
		// case's own temporary file and the content is copied into it. An IOException is only
		// logged, and it ends the loop, so the remaining types are left uncopied.
		try {
			Set<Map.Entry<String,File>> entries = Src._files.entrySet();
			for (Map.Entry<String,File> entry : entries) {
				String key = entry.getKey();
				File srcFile = Src.getFile(key);
				if (srcFile != null && srcFile.exists()) {
					File fileForThisCase = getFile(key);
					FileUtility.copyFile(srcFile, fileForThisCase);
				}
			}
		} catch(IOException e) {
			Loggeur.log(e);
		}
	}

	/**
	 * Duration of the computation; it is reset by clearFiles, copied by copy and written into the
	 * XML.
	 */
	protected final DurationCounter _chrono;

	@Override
	public DurationCounter getChrono() {return _chrono;}

	@Deprecated
	public void setLastComputingDate(Long time){
		// A null time clears the stored date.
		if (time == null)
			_lastComputing = null;
		else
			_lastComputing = new Date(time.longValue());	
	}

	@Override
	public final Date getLastComputing() {
		// The "Info-Date" info, read as epoch milliseconds, takes precedence; once clearResults
		// empties the infos, this falls back to _lastComputing.
		Long infoDate = (Long) getInfo("Info-Date");

		if (infoDate != null)
			return new Date(infoDate.longValue());
		else
			return _lastComputing;
	}

	@Override
	public String getEngineVersion() {
		return (String) getInfo("Info-Engine-Version");
	}

	@Override
	public String getApplVersion() {
		return (String) getInfo("Info-Appl-Version");
	}

	/**
	 * Free-form metadata such as the date and versions; it is emptied by clearResults.
	 */
	private Map<String,Object> _infos = new HashMap<>();
	public void addInfo(String key, Object val) {
		_infos.put(key, val);
	}
	public Object getInfo(String key) {
		return _infos.get(key);
	}

	/**
	 * Bank node holding this case; it is used for the path, the display name and the result-bank
	 * lookup.
	 */
	private BankNode _parent;

	@Override
	public CAParams getParams() {
		return _params;
	}

	protected CaseAnalysisProviderHelper getProviderHelper() {
		return _providerHelper;
	}

	@Override
	public abstract void addResult(CAResult result);

	@Override
	public abstract CAResult getCAResult(Object... args);

	@Override
	public abstract String toXMLResultPath(Object... args);

	@Override
	public abstract Object[] fromXMLResultPath(String path, EngineComputeHelper helper);

	/**
	 * A single backslash, used between the segments of getPath.
	 */
	public final static String PATH_SEPARATOR = "\\";

	@Override
	public String getEngineID() {return _engineID;}

	@Override
	public void setEngineID(String engineID) { _engineID = engineID; }

	@Override
	public String getCAType() {
		return _caseType;
	}

	@Override
	public void setCAType(String catype) {
		_caseType = catype;
	}

	@Override
	public final Long getCAID() {
		return _caseID;
	}

	/** Reset the CA-ID. */
	@Override
	public final void resetID() {_caseID = getNextId();}

	@Override
	public final File getFile(String fileType) {
		// The first request creates a temporary file named from the class's simple name and the
		// type, with its extension from getFileExt, marked for deletion on exit. If creation
		// fails, null is returned and nothing is recorded, so the next call tries again. Later
		// requests for Doc or Connexions first wait for the provider helper's document thread.
		File file = _files.get(fileType);
		if (file == null) {
			try {
				file = TemporaryFileCreator.createTempFile(getClass().getSimpleName()+fileType, getFileExt(fileType));
			} catch (IOException e) {
				Loggeur.log(e);
				return null;
			}
			file.deleteOnExit();
			_files.put(fileType, file);
		} else if (FILE_DOC.equals(fileType) || FILE_CONNEXIONS.equals(fileType))
			getProviderHelper().waitDocThread();
		return file;
	}

	/** @return l'extension des fichiers en fonction du type */
	protected String getFileExt(String fileType) {
		// Only Bin gets ".bin"; every other type, unknown ones included, gets ".txt".
		if (FILE_BIN.equals(fileType))
			return ".bin";
		else
			return ".txt";
	}

	@Override
	public boolean existFile(String fileType){ return _files.get(fileType) != null;}

	/**
	 * A live view; removeFile and getFile change it.
	 */
	@Override
	public Set<String> getFileTypes(){ return _files.keySet(); }

	@Override
	public void clearFiles() {
		// Registrations are kept, and each file is emptied by deleting and recreating it; if
		// recreation fails, it is logged and the file stays registered but missing. The infos are
		// untouched, so getLastComputing may still return Info-Date.
		_chrono.reset();
		_lastComputing = null;

		Collection<File> files = _files.values();
		for (File file : files) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				Loggeur.log(e);
			}
		}
		_withComputedDoc = false;
	}

	@Override
	public void removeFile(String fileType) {
		// Deletes the file and forgets the mapping, so the next getFile for this type makes a new
		// temporary file.
		File file = _files.get(fileType);
		if (file != null)
			file.delete();
		_files.remove(fileType);
	}

	@Override
	public boolean withError(){
		// existFile is checked first so that getFile does not create an empty StdErr file just to
		// test it.
		return existFile(FILE_STDERR) && FileUtility.existAndNotEmpty(getFile(FILE_STDERR));
	}

	@Override
	public final void writeExternalXML(IndentWriter out, boolean writeDefaultValue)
		throws IOException {
		// With a DocumentWriter, nothing is written when exporting without results, or when only
		// new results are wanted and the case was never computed or the document file is newer.
		// Example: document modified at 2000 ms and case computed at 1500 ms means the case is
		// skipped.
		if (out instanceof DocumentWriter) {
			DocumentWriter writer = (DocumentWriter) out;
			if (writer.getExportWithoutResults())
				return;
			if (writer.getExportOnlyNewResults())
				if (getLastComputing() == null
						|| writer.getDoc().getFile().lastModified() > getLastComputing().getTime())
					return;
		}

		// Sinon écriture complète
		out.write("<ca engineid=\"");
		// The attributes are written in this order and readExternalXML reads them back by name;
		// only the name goes through XMLEscape.
		out.write(_engineID);
		out.write("\" caid=\"");
		out.write(String.valueOf(_caseID));
		out.write("\" name=\"");
		out.write(XMLEscape.toXML(_name));
		out.write("\" catype=\"");
		out.write(_caseType);
		out.write("\"");

		if (_withComputedDoc && existFile(FILE_DOC)) {
			out.write(" docembedded=\"true\"");
		}

		// Writes the _lastComputing field, not the Info-Date value that getLastComputing prefers.
		if (_lastComputing != null) {
			out.write(" date=\"");
			out.write(String.valueOf(_lastComputing.getTime()));
			out.write("\"");
		}
		out.write(">\n");
		// Child elements are indented one level, and the indent is restored before the closing
		// tag.
		out.addIndent(1);

		getProviderHelper().writeMap(out);
		out.write("\n");
		if (_chrono != null) {
			_chrono.writeXML(out);
			out.write("\n");
		}
		_params.writeExternalXML(out, writeDefaultValue);
		getProviderHelper().writeExternalFiles(out);
		out.addIndent(-1);
		out.write("</ca>");
	}

	@Override
	public final void readExternalXML(Map attribMap, XMLHelperReader helper)
		throws SAXParseException {
		// The name is read only when the base DTD version is 6 or higher; for older files the
		// current name is kept.
		if (helper.getBaseDtdVersion() >= 6)
			_name = helper.getAttribut(attribMap, "name");
		_engineID	  = helper.getAttribut(attribMap, "engineid");
		_caseType 	  = helper.getAttribut(attribMap, "catype");
		_caseID       = helper.getLongAttribut(attribMap, "caid");
		_withComputedDoc = XMLUtils.readBoolPropertyXML(attribMap, helper, "docembedded", false);

		// Example: counter at 5, imported caid 12 gives a counter of 13; with caid 3 it gives 6.
		__idCounter = Math.max(__idCounter, _caseID) + 1;

		Object date = attribMap.get("date");
		// The date must parse as a long, or Long.parseLong throws NumberFormatException.
		if (date != null)
			_lastComputing = new Date(Long.parseLong(date.toString()));

		// A case read this way is marked as not imported.
		setImported(false);
	}

	@Override
	public final Collection<CATarget> getAllTargets(int dataType) {
		// Reads only the normal cache, never the computed-document one, and returns a new list
		// each time.
		Map<String,CATarget> targets = _caTargets.get(dataType);
		if (targets == null)
			return new ArrayList<>();
		return new ArrayList<>(targets.values());
	}

	/**
	 * @param engineIDorName engineID est à privilégier pour l'IHM
	 */
	@Override
	public final CATarget getTarget(EngineComputeHelper helper, int dataTypeInEngine, String engineIDorName)
		throws WrongResultsComputationException {
		// Names are first turned into engine IDs. The computed-document cache is chosen only when
		// that document is enabled and loaded and its compute helper is the very same object as
		// the one passed in.
		String engineID = getEngineIdFromName(engineIDorName);
		Map<Integer,Map<String,CATarget>> cache = _caTargets;
		if (isWithComputedDoc() && isComputedDocLoaded()){
			Document computedDoc = getComputedDoc();
			if (computedDoc.getLogicalManager().getComputeHelper() == helper)
				cache = _caTargetsComputedDoc;
		}

		Map<String, CATarget> targets = cache.get(dataTypeInEngine);
		// The per-type map is created even when the lookup then fails.
		if (targets == null) {
			targets = new TreeMap<>();
			cache.put(dataTypeInEngine, targets);
		}

		CATarget existing = targets.get(engineID);
		// A cached target is returned even when helper is null; a cache miss with a null helper
		// throws.
		if (existing != null) {
			return existing;
		} else {
			if (helper == null)
				throw new WrongResultsComputationException(this, "unknown "+engineID);
			else {
				// The helper is told whether the target belongs to the computed document; each new
				// target is cached and recorded in _targetUsed, which
				// retainAllTargetsUsedInConnexionMap reads.
				CATarget newTgt = helper.createTarget(this, dataTypeInEngine, engineID, cache == _caTargetsComputedDoc);
				targets.put(engineID, newTgt);
				_targetUsed.add(newTgt);
				return newTgt;
			}
		}
	}


	/** Convertit un nom en engineID; l'identite par defaut. */
	public String getEngineIdFromName(String nameOrEngineID) { return nameOrEngineID; }

	@Override
	public final CATarget getTarget(EngineComputeHelper helper, String engineID)
		throws WrongResultsComputationException {
		int dataType = getDefaultDataType();
		// The -1 sentinel returns null without any lookup.
		if (dataType == -1) return null;
		return getTarget(helper, dataType, engineID);
	}

	/** @return le DataTarget cablé par défaut, -1 si il n'y en a pas. */
	protected int getDefaultDataType() {return 100;}

	@Override
	public void clearResults() {
		// Warnings, parameters, both target caches and infos are reset. The format logicals
		// gathered from the params by the RecupFL visitor are detached, then the provider helper
		// is cleared. Connection maps and files are left alone; clearConnectionMap and clearFiles
		// handle those.
		_warnings = new StringBuffer();
		_parameters.clear();
		_caTargets.clear();
		_caTargetsComputedDoc.clear();
		_infos.clear();
		CAParams params = getParams();
		if (params != null) {
			List<FormatLogicals> flsCAOptions = new ArrayList<>();
			RecupFL visitor = new RecupFL(flsCAOptions);
			params.compilFormat(visitor);
			for (FormatLogicals fl : flsCAOptions)
				fl.detachs();
		}

		_providerHelper.clear();
	}

	public void removeTarget(int dataType, CATarget target) {
		// Removes from the normal cache only, keyed by the target's engine ID.
		Map<String,CATarget> targets = _caTargets.get(dataType);
		if (targets != null)
			targets.remove(target.getEngineID());
	}

	// Partie reservée aux connexions entre moteur et logicals

	@Override
	public final Set<Integer> getComputedTypes() { return _engineToDocMap.keySet(); }

	@Override
	public final Set<String> getEngineIds(Integer type) {
		// An unknown type gives a new empty set; otherwise the result is the live key set.
		Map<String,Logical> map = _engineToDocMap.get(type);
		if (map == null)
			return new HashSet<>();
		else
			return map.keySet();
	}

	@Override
	public final List<String> getEngineIds(Logical log) { return _logsToEngine.get(log); }

	@Override
	public final String getEngineId(Integer type, Logical log) {
		Map<String,Logical> map = _engineToDocMap.get(type);
		if (map == null)
			return null;
		else {
			// A linear scan that matches by identity. If several engine IDs map to the same
			// logical, which one is found depends on HashMap iteration order.
			String found = null;
			for (Map.Entry<String,Logical> entry : map.entrySet()) {
				if (entry.getValue() == log) {
					found = entry.getKey();
					break;
				}
			}
			return found;
		}
	}

	@Override
	public final void addConnection(Integer type, String engineID, Logical log) {
		// Checked only with assertions enabled. Re-adding the same pair is allowed, but mapping an
		// engine ID to a different logical trips the second assertion. Example:
		// addConnection(1,"A",L) twice leaves {A→L} and the list [A].
		assert engineID != null && !engineID.isBlank()
		: "Empty engineID for log " + log.getUserUnderstandableName();
		Map<String,Logical> map = _engineToDocMap.get(type);
		if (map == null){
			map = new HashMap<>();
			_engineToDocMap.put(type, map);
		}
		Logical old = map.put(engineID, log);
		assert old == null || old == log;

		List<String> strings = _logsToEngine.get(log);
		if (strings == null) {
			strings = new ArrayList<>();
			_logsToEngine.put(log, strings);
		}
		if (!strings.contains(engineID))
			strings.add(engineID);
	}

	@Override
	public final Logical getLogical(Integer type, String engineID) { return getLogical(type, engineID, false); }

	/** Utilise _engineToDocMapComputedDoc si computedDoc est vrai;
	  * si ce type n'y est pas cable, recherche par nom dans le document calcule. */
	@Override
	public final Logical getLogical(Integer type, String engineID, boolean computedDoc) {
		// Name-to-ID translation applies only when the type has a map. The computed-document
		// fallback searches by the unquoted engineID instead, and for the normal map a missing
		// type gives null.
		Map<Integer,Map<String,Logical>> map = _engineToDocMap;
		if (computedDoc)
			map = _engineToDocMapComputedDoc;
		Map<String,Logical> logs = map.get(type);
		if (logs == null){
			if (computedDoc) {
				return getComputedDoc().getLogicalManager().findByName(type, AlbiziaEngineManager.unQuote(engineID));
			} else
				return null;
		} else {
			return logs.get(getEngineIdFromName(engineID));
		}
	}

	@Override
	public final void clearConnectionMap(){
		// Clears all three connection maps; target caches are kept.
		_engineToDocMap.clear();
		_logsToEngine.clear();
		_engineToDocMapComputedDoc.clear();
	}

	/** Remplit les tables de correspondance entre moteur et document via le helper. */
	@Override
	public final void createConnectionsMap(EngineComputeHelper helper) {
		helper.createConnectionMap(this);
	}

	/**
	 * Unlike addConnection, this does not update _logsToEngine, so getEngineIds(Logical) reflects
	 * normal connections only.
	 */
	public final void addConnectionWithComputedDoc(Integer type, String engineID, Logical log) {
		Map<String,Logical> map = _engineToDocMapComputedDoc.get(type);
		if (map == null) {
			map = new HashMap<>();
			_engineToDocMapComputedDoc.put(type, map);
		}
		Logical old = map.put(engineID, log);
		assert old == null || old == log;
	}

	/** Ne garde dans les connexions que les engineIDs des targets utilisees, puis reconstruit _logsToEngine. */
	@Override
	public void retainAllTargetsUsedInConnexionMap(){
		// Collects the engine IDs of every target that getTarget has created, from both caches.
		// Each type's map is restricted to those IDs, and the reverse index is rebuilt from what
		// remains. Type entries left empty stay in getComputedTypes. Example: used {A} with type 1
		// {A→L1, B→L2} gives {A→L1} and _logsToEngine {L1:[A]}.
		Set<String> eids = new HashSet<>();
		for (CATarget tgt : _targetUsed)
			eids.add(tgt.getEngineID());

		for (Map.Entry<Integer,Map<String,Logical>> entry : _engineToDocMap.entrySet()) {
			Map<String,Logical> map = entry.getValue();
			map.keySet().retainAll(eids);
		}
		_logsToEngine.clear();
		for (Map.Entry<Integer,Map<String,Logical>> entry : _engineToDocMap.entrySet())
			for (Map.Entry<String,Logical> e2 : entry.getValue().entrySet()) {
				Logical log = e2.getValue();
				List<String> logEids = _logsToEngine.get(log);
				if (logEids == null) {
					logEids = new ArrayList<>();
					_logsToEngine.put(log, logEids);
				}
				logEids.add(e2.getKey());
			}
	}

	@Override
	public BankNode getParent() {return _parent;}

	@Override
	public void setParent(BankNode parent) {_parent = parent;}

	/**
	 * Walks up the parents to the first ResultBank; null if there is none.
	 */
	public ResultBank getResultBank(){
		BankNode parent = getParent();
		while (parent != null){
			if (parent instanceof ResultBank)
				return (ResultBank) parent;
			parent = parent.getParent();
		}
		return null;
	}

	@Override
	public final String getPath() {
		// Example: parent path "Bank\Set" and name "Case1" give "Bank\Set\Case1"; with no parent,
		// or a parent whose path is null, only the name is returned.
		String me = getName();
		if (getParent() != null){
			String parentPath = getParent().getPath();
			if (parentPath != null) //le Parent peut etre null pour les pièces jointes...
				return parentPath + PATH_SEPARATOR + me;
		}
		return me;
	}

	/**
	 * As a leaf it has no children; addChild and removeChild do nothing.
	 */
	@Override
	public boolean isLeaf(){return true;}

	@Override
	public void addChild(BankNode son, int idx) {}

	@Override
	public void removeChild(int idx) {}

	@Override
	public Enumeration children() {return null;}

	@Override
	public boolean getAllowsChildren(){return false;}

	@Override
	public BankNode getChildAt(int childIndex){return null;}

	@Override
	public int getChildCount(){return 0;}

	@Override
	public Icon getDisplayedIcon(){return null;}

	@Override
	public String getDisplayedName(){
		// For a blank name: "<error>" when there is no parent, the default-case label when the
		// parent reports object type 4 and this is its first child, and otherwise the no-name
		// label.
		if (_name == null || _name.trim().length() == 0) {
			if (_parent == null){
				return "<error>";
			} else if (_parent.getObjectType() == 4 && _parent.getChildAt(0) == this){
				return ResCvt.getString("DLG_CASEANALYSIS_DEFAULT_CA");
			} else {
				return ResCvt.getString("DLG_CASEANALYSIS_NO_NAME");
			}
		} else {
			return getName();
		}
	}

	@Override
	public int getIndex(TreeNode node) {return -1;}

	@Override
	public int getObjectType(){return 3;}

	@Override
	public String getToolTip(MouseEvent e){
		// Display name, then the date with full weekday and month and then the time with zone,
		// each on its own line in the application locale, then the memory size if positive.
		StringBuffer sb = new StringBuffer();
		sb.append(getDisplayedName());
		Date lastComputeDate = getLastComputing();
		if (lastComputeDate != null) {
			sb.append("\n");
			sb.append(new SimpleDateFormat("EEEEE d MMMMM yyyy",
				Appl.getAppl().getLocale()).format(lastComputeDate));
			sb.append("\n");
			sb.append(new SimpleDateFormat("HH:mm:ss z",
				Appl.getAppl().getLocale()).format(lastComputeDate));
		}
		long size = getMemorySize();
		if (size > 0){
			sb.append("\n");
			sb.append(FileUtility.formatMemory(size));
		}
		return sb.toString();
	}

	@Override
	public void fillAllCA_Rec(Collection<CaseAnalysis> cases){cases.add(this);}

	@Override
	public String toString(){return getDisplayedName();}

	@Override
	public CaseAnalysis getLastComputingCaseAnalysis(){return this;}

	/**
	 * Cache for getMemorySize: the last computed total and the wall-clock time when it was taken.
	 */
	private long _memorySize = 0;
	private long _lastDateOfMemorySize = 0;

	@Override
	public long getMemorySize(){
		// Sums the registered file lengths only when the case is loaded, has a computing date, and
		// the cache is unset or older than that date. Example: computed at 1000 ms and queried at
		// 5000 ms gives a sum stamped 5000, which later calls reuse until a newer computation.
		// When the date disappears, the cache is reset to 0.
		if (isLoaded() && getLastComputing() != null &&
				(_lastDateOfMemorySize == 0 || _lastDateOfMemorySize < getLastComputing().getTime())){
			long mem = 0;
			for (File f : _files.values())
				mem += f.length();
			_memorySize = mem;
			_lastDateOfMemorySize = System.currentTimeMillis();
		} else if (_lastDateOfMemorySize != 0 && getLastComputing() == null){
			_memorySize = 0;
			_lastDateOfMemorySize = 0;
		}
		return _memorySize;
	}

	@Override
	public Double getParameterValue(String name){
		// Returns early because TreeMap.get(null) throws NullPointerException under natural
		// ordering.
		if (name == null) return null;
		return _parameters.get(name);
	}

	@Override
	public void addParameter(String name, double value){ _parameters.put(name, value); }

	@Override
	public Set<String> getParameters(){ return _parameters.keySet(); }

	/**
	 * Loading state, the import flag and the computed document are all held by the provider
	 * helper.
	 */
	@Override
	public boolean isLazy(DocumentProvider docProvider) { return getProviderHelper().isLazy(docProvider); }

	@Override
	public boolean isImported() { return getProviderHelper().isImported(); }

	@Override
	public void setImported(boolean isImported) { getProviderHelper().setImported(isImported);}

	@Override
	public boolean isLoaded() { return getProviderHelper().isLoaded(); }

	@Override
	public void setLoaded(boolean isLoaded) { getProviderHelper().setLoaded(isLoaded); }

	@Override
	public void loadEntity(XMLHelperReader helper, Document doc, GRIFMessages msgs) {
		getProviderHelper().loadEntity(helper, doc, msgs);
	}

	@Override
	public boolean isWithComputedDoc(){return _withComputedDoc;}

	@Override
	public void setWithComputedDoc(boolean withcomputedDoc) {_withComputedDoc = withcomputedDoc;}

	@Override
	public Document getComputedDoc(){ return getProviderHelper().getComputedDoc(); }

	@Override
	public boolean isComputedDocLoaded(){ return getProviderHelper().isComputedDocLoaded(); }

	public void writeDocFiles(Document doc){ getProviderHelper().writeDocFile(doc); }

	/**
	 * Applied to every new case's params by the constructor. The preferred units are stored as
	 * enum names.
	 */
	public static void createDefaultOptionsComputation(OptionsToolsInterface opts) {
		opts.defineProperty("Digits", "Format", new DigitsFormater());
		opts.defineProperty("db-cst", "identifier", "");
		opts.defineProperty("Appl", "LightBatch", false);

		opts.defineProperty("Display", "PreferredUnitRate", RateUnit.HOUR_1.name());
		opts.defineProperty("Display", "PreferredUnitTime", TimeUnit.HOUR.name());
	}
}
