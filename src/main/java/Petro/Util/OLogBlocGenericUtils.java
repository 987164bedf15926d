/*
 * Helpers linking a bloc's generic properties to the Petri net prototype file it references. They
 * convert names between the PetriProp_ prefixed bloc keys and the bare prototype names, read and
 * write those properties, check them against the prototype, and load the prototype's exported
 * variables. The class also holds the reserved team, spare and CCF names, which getProtoProperties
 * and OGenericContentHelper both check against.
 */
package Petro.Util;

import Cvt.Images.DocImage;
import Cvt.Images.DocImagesList;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Xml.LogXMLUtils;

import Petri.Doc.PLogCst;

import Petri12.QDoc;

import Petro.Doc.OComponentWithRdp;
import Petro.Doc.PetroDoc;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OLogBlocGenericUtils {

	// Liste de variable associée au modèle
	public static final String PROP_MODEL_PREFIX = "PetriProp_";
	public static final String SWITCH_PREFIX = "PetriSwitchable_";
	public static final String ICON_PREFFIX = "ICON_";

	/**
	 * Strips the prefix by its length without checking that it is present: PetriProp_Flow gives
	 * Flow.
	 */
	public static final String toPetriPropName(String petroPropName) {
		return petroPropName.substring(PROP_MODEL_PREFIX.length());
	}

	public static final String toPetroPropName(String petriPropName) {
		return PROP_MODEL_PREFIX + petriPropName;
	}

	public static final String toPetriSwitchableName(String petroPropName) {
		return petroPropName.substring(SWITCH_PREFIX.length());
	}

	public static final String toPetroSwitchableName(String petriPropName) {
		return SWITCH_PREFIX + petriPropName;
	}

	/**
	 * Keeps only keys with the model prefix; each entry pairs the stored format with the
	 * switchable flag read under PetriSwitchable_ plus the same bare name.
	 */
	public static Map<String, GenericPropDefine> getModelProperties(Logical log) {
		Map<String, GenericPropDefine> map = new HashMap<String,GenericPropDefine>();
		for (String key : log.getPropertiesKeys()) {
			if (key.startsWith(PROP_MODEL_PREFIX)) {
				String petriProp = toPetriPropName(key);
				FormatLogicals define = log.getFLProperty(key);
				boolean switchable = log.getBoolProperty(toPetroSwitchableName(petriProp));

				map.put(key, new GenericPropDefine(define, switchable));
			}
		}

		return map;
	}

	/**
	 * Collects every problem instead of stopping at the first, except when the prototype cannot be
	 * loaded, which returns false at once.
	 */
	public static boolean isCorrect(OComponentWithRdp comp, GRIFMessages mess, OptionsToolsInterface opts) {
		boolean isCorrect = true;

		Logical log = (Logical) comp;
		PetroDoc pDoc = (PetroDoc) (log.getDoc());
		String petriFileName = comp.getPetriFilePath();

		QDoc qDoc = null;
		try {
			qDoc = pDoc.getExportData().getModel(petriFileName);
		} catch (GrifException e) {
			GRIFMessageLog.addLogicalError(mess, log, e.getLocalizedMessage());
			return false;
		}
		DataManager qMng = qDoc.getLogicalManager();

		Map<String,GenericPropDefine> map = getModelProperties(log);
		for (String propName : map.keySet()) {
			GenericPropDefine define = map.get(propName);

			String qPropName = toPetriPropName(propName);
			LogVar var = getProperty(qMng, qPropName);
			if (var == null) {
				GRIFMessageLog.addLogicalError(mess, log, qPropName + " - " + ResPetro.getString("VERIFY_BLOC_GEN_VAR_UNDEF"));
				isCorrect = false;
			} else {
				if (var.isBoolProperty("Intern")) {
					GRIFMessageLog.addLogicalError(mess, log, qPropName + " - " + ResPetro.getString("VERIFY_BLOC_GEN_VAR_PRIVATE"));
					isCorrect = false;
				}
			}

			// A variable that was not found is not a PLogCst, so it goes to the detach check.
			if (var instanceof PLogCst) {
				isCorrect &= OComponentUtils.isCorrectConstant(log, mess, opts, define.getDefine(), qPropName);
			} else {
				isCorrect &= OComponentUtils.isWithoutDetach(log, mess, opts, define.getDefine(), qPropName);
			}
		}

		return isCorrect;
	}

	/**
	 * Writes each model property, then its switchable flag under the PetriSwitchable_ key.
	 */
	public static void writeContentXML(Logical log, IndentWriter out) throws IOException {
		Map<String, GenericPropDefine> mapProps = getModelProperties(log);
		for (String key : mapProps.keySet()) {
			GenericPropDefine define = mapProps.get(key);
			LogXMLUtils.writeFLProperty(out, key, define.getDefine());

			String petriProp = toPetriPropName(key);
			XMLUtils.writeLogPropertyXML(out, toPetroSwitchableName(petriProp), new CvtBool(define.getSwitchable()));
		}
	}

	public static Collection<FormatLogicals> getFLs(Collection<GenericPropDefine> defines) {
		List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
		for (GenericPropDefine prop : defines) {
			fls.add(prop.getDefine());
		}
		return fls;
	}

	/**
	 * Maps each prefixed export name to its variable; returns an empty map for a null or empty
	 * file name, and throws when the model cannot load or when a public external export starts
	 * with a reserved name.
	 */
	public static Map<String, LogVar> getProtoProperties(PetroDoc pDoc, String fileName, int dataType, boolean withIntern) throws GrifException {
		assert (dataType == 101) || (dataType == 100);

		Map<String, LogVar> properties = new HashMap<>();

		if ((fileName == null) || (fileName.isEmpty())) {
			return properties;
		}

		QDoc qDoc = pDoc.getExportData().getModel(fileName);
		DataManager qMng = qDoc.getLogicalManager();

		Iterator<LogVar> it = (Iterator<LogVar>) qMng.iterator(dataType);
		while (it.hasNext()) {
			LogVar var = it.next();

			if ((!var.isBoolProperty("Intern")) && (var.isBoolProperty("Extern"))) {
				// Check if export is easily compatible with reserved keyword -> error
				Set<String> reservedPrefx = getReservedPrefixes(var.getExport());
				// Example: the export Spare_stock_p_Pump matches the spare set, and the message
				// lists all three spare names.
				if (reservedPrefx != null) {
					StringBuilder sb = new StringBuilder();
					for (String reservedPref : reservedPrefx) {
						sb.append(reservedPref);
						sb.append(" ,");
					}
					sb.setLength(sb.length() - 2);
					throw new GrifException(
							ResCvt.msgFormat("ERROR_PROP_EXTERNAL_WITH_RESERVED_PREF_MF", var.getExport(), sb.toString()));
				}
			}

			if ((!withIntern) && (var.isBoolProperty("Intern"))) continue;

			// Exports starting with an underscore are never returned, whether intern or not.
			if (!var.getExport().startsWith("_")) {
				properties.put(toPetroPropName(var.getExport()), var);
			}
		}

		return properties;
	}

	/**
	 * Returns null when the component has no file path or its prototype fails to load.
	 */
	public static DocImagesList getProtoImageList(PetroDoc pDoc, OComponentWithRdp log) {
		String jppProtoFile = log.getPetriFilePath();
		if (jppProtoFile == null) return null;

		QDoc qDoc = null;
		try {
			qDoc = pDoc.getExportData().getModel(jppProtoFile);
		} catch (GrifException e) {
			return null;
		}

		return qDoc.getGenInfo().getImages();
	}

	public static DocImage getProtoImage(PetroDoc pDoc, OComponentWithRdp log, String imgName) {
		DocImagesList imgs = getProtoImageList(pDoc, log);
		if (imgs == null) return null;

		return imgs.getWithName(imgName);
	}

	/**
	 * A missing Init property gives an empty string.
	 */
	public static String getProtoValue(LogVar var) {
		Object propInit = var.getProperty("Init");
		return (propInit == null ? "" : propInit.toString());
	}

	/**
	 * Searches data type 100 first, then 101; the cast fails if the found object is not a LogVar.
	 */
	public static LogVar getProperty(DataManager qMng, String petriPropName) {
		Logical log = qMng.findByName(100, petriPropName);
		if (log == null) {
			log = qMng.findByName(101, petriPropName);
		}

		return (LogVar) log;
	}

	//-------------- Ressource properties utils -----------------//

	private static Set<String> _teamProps = new HashSet<>();
	/**
	 * Filled once in the static block; the getters return these live sets, so every caller shares
	 * them.
	 */
	private static Set<String> _spareProps = new HashSet<>();
	private static Set<String> _ccfProps = new HashSet<>();
	private static Set<Set<String>> _reservedPrefixes = new HashSet<>();

	static {
		_teamProps.add("Team_Ask");
		_teamProps.add("Team_in");
		_teamProps.add("Team_Stop");

		_spareProps.add("Spare_stock_p");
		_spareProps.add("Spare_stock_r");
		_spareProps.add("Spare_waiting_comp");

		_ccfProps.add("Condition_to_CCF");

		_reservedPrefixes.add(_teamProps);
		_reservedPrefixes.add(_spareProps);
		_reservedPrefixes.add(_ccfProps);
	}

	public static Set<String> getTeamProperties() {
		return _teamProps;
	}

	public static Set<String> getSpareProperties() {
		return _spareProps;
	}

	public static Set<String> getCCFProperties() {
		return _ccfProps;
	}

	/**
	 * Returns the whole reserved set that holds a prefix of name, or null; no prefix is shared
	 * between sets, so at most one set can match.
	 */
	public static Set<String> getReservedPrefixes(String name) {
		if ((name == null) || (name.isEmpty())) return null;

		for (Set<String> reservedPrefixSet : _reservedPrefixes) {
			for (String reservedPrefix : reservedPrefixSet) {
				if (name.startsWith(reservedPrefix)) {
					return reservedPrefixSet;
				}
			}
		}

		return null;
	}

}
