package Cvt.Import;

import Computation.Bank.BankNode;
import Computation.Bank.ResultBank;
import Computation.Bank.ResultBankDir;
import Computation.Batch.DefaultModelModifier;
import Computation.Batch.ModelModifiers;
import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.Case.CaseAnalysisProviderHelper;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Att.AttConstraint;
import Cvt.Att.Attribut;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Cmd.CommandAutoFactory;
import Cvt.Courbe.CourbeControleur;
import Cvt.Export.PrintOptionCA;
import Cvt.File.LogFile;
import Cvt.Export.PrintOptionDataTable;
import Cvt.Export.PrintOptions;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamFile;
import Cvt.Law.ParamLaw;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamOpt;
import Cvt.Law.ParamValue;
import Cvt.Law.ParamWithUnit;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Plugin.Props.PluginLogProps;

import Util.Bean.CloneableLogProperties;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Time.CounterStep;
import Util.Xml.XMLEscape;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Seconde passe de la lecture d'un document : les objets créés par la première passe
 * ({@link XMLDocCreateHandler}) sont lus et reliés.
 * <ul>
 * <li>les Logicals sont lus ({@link #readLogical(Map)}) avec leurs propriétés composées :
 * expressions ({@code <propfl>}, {@code <lf>}), lois ({@code <proplaw>}, {@code <law>}),
 * propriétés d'objets ({@code <logprop>}), valeurs associées, propriétés des plugins;</li>
 * <li>les Logicals sont rangés dans le gestionnaire ({@link #addDataToManager(int, Logical)}), par
 * le médiateur pour ceux qui ont un graphique;</li>
 * <li>les options d'impression, la banque de résultats et les paramètres des cas;</li>
 * <li>en fin de document, le modèle est ajusté ({@link #adjustModelBeforeEndDocument()},
 * {@link #adjustModel(boolean)}) et les résultats non différés sont chargés.</li>
 * </ul>
 * Les lecteurs des modules lisent leurs Logicals en redéfinissant {@link #startLogical(String, Map)}
 * et {@link #endLogical(String, Map)}.
 */
public class XMLDocConnectHandler extends XMLDocumentHandler {

	/** Logicals communs, lus et rangés dans le gestionnaire par ce lecteur */
	protected static final Set<String> BASE_LOGICAL_ELEMENTS = new HashSet<>(Arrays.asList("cst", "comment", "dynafield", "util",
			Attribut.ID_XML, "file", "assumption", "action", "page-info", "zonegeo"));

	/** Clé de la liste des Logicals désignés par les éléments {@code <arg>} d'un {@code <lf>} */
	private static final String ARGS_KEY = "@Args";
	/** Clé du résultat d'un élément (expression) */
	public static final String RESULT_KEY = "@Result";
	/** Clé de la loi lue par un élément {@code <law>} */
	public static final String LAW_KEY = "@Law";

	/** Cas d'analyse dont les résultats sont à charger en fin de document */
	private final List<CaseAnalysis> _casToLoad = new ArrayList<>();

	public XMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion) {
		super(helper, version, baseVersion);
	}

	// ----------------------------------------------------------------------------------
	// Logicals
	// ----------------------------------------------------------------------------------

	/**
	 * Lit un Logical créé par la première passe (il est cherché par l'identifiant de l'élément).
	 * Le Logical est rangé dans les attributs de l'élément : les éléments fils lui donnent leurs
	 * propriétés. Un élément déjà lu n'est pas relu.
	 * @return le Logical lu, ou null s'il est inconnu
	 */
	public Logical readLogical(Map attribMap) throws SAXException {
		Object read = attribMap.get(LOG_KEY);
		if (read instanceof Logical)
			return (Logical) read;
		Long id = getLongAttribut(attribMap, "id", null);
		Logical log = id == null ? null : _logicalsMap.get(id);
		if (log == null) {
			getMessages().addWarning("Unknown element " + attribMap.get(NAME_KEY) + " " + id + " (line " + getLocator().getLineNumber() + ")");
			return null;
		}
		attribMap.put(LOG_KEY, log);
		attribMap.put(LOG_PROP_PARENT_KEY, log);
		log.readExternalXML(attribMap, this);
		return log;
	}

	/**
	 * Ajoute un Logical lu au gestionnaire de Logicals du document, s'il n'y est pas déjà. Dans un
	 * document multiple, le gestionnaire du document range lui-même chaque type de donnée dans la
	 * collection du sous-gestionnaire qui le gère (ou dans la sienne pour les données partagées) ;
	 * l'ajout passe par lui, seul à prévenir les écouteurs du document.
	 * @param dataType le type de donnée du Logical
	 * @param log le Logical (null est ignoré)
	 */
	public void addDataToManager(int dataType, Logical log) {
		if (log == null)
			return;
		DataManager mng = _doc.getLogicalManager();
		if (!mng.containsData(log))
			mng.addLogical(log);
	}

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		switch (realName) {
		case "logicals-manager": {
			DataManager mng = _doc.getLogicalManager();
			Long type = getLongAttribut(attribMap, "type", null);
			if (type != null && mng.isMultiManager())
				mng = mng.getSubManager(type.intValue());
			attribMap.put("@Mng", mng);
			break;
		}
		case "lf":
			attribMap.put(ARGS_KEY, new ArrayList<Logical>());
			break;
		case "arg": {
			Object args = getFatherAttribut(ARGS_KEY);
			Long id = getLongAttribut(attribMap, "id", null);
			Logical log = id == null ? null : _logicalsMap.get(id);
			if (log == null)
				Loggeur.log(Loggeur.WARNING, "Expression argument " + id + " not found");
			if (args instanceof List)
				((List) args).add(log);
			break;
		}
		case "law":
			attribMap.put("@Params", new ArrayList<Param>());
			attribMap.put("@LawMng", getLawManager(attribMap));
			break;
		case "logprop":
			startLogProp(attribMap);
			break;
		case PluginLogProps.XML_ELEMENT: {
			Object log = getFatherAttribut(LOG_KEY);
			String key = PluginLogProps.getPropKeyXML(attribMap);
			PluginLogProps props = PluginLogProps.readPluginPropsXML(attribMap, this);
			if (log instanceof Logical && key != null && props != null)
				((Logical) log).setProperty(key, props);
			break;
		}
		case "constraint": {
			Object log = getFatherAttribut(LOG_KEY);
			AttConstraint constraint = AttConstraint.readExternalXML(attribMap, this);
			if (log instanceof Logical && constraint != null)
				((Logical) log).setProperty(Attribut.PROP_CONSTRAINT, constraint);
			break;
		}
		default:
			if (BASE_LOGICAL_ELEMENTS.contains(realName))
				readLogical(attribMap);
			break;
		}
	}

	@Override
	protected void endLogical(String realName, Map attribMap) throws SAXException {
		switch (realName) {
		case "lf":
		case "law":
			endLawOrFL(realName, attribMap);
			break;
		case "param":
			endParam(attribMap);
			break;
		case "lawfactor":
			if (getSonsAttribut(RESULT_KEY) != null)
				attribMap.put("@Factor", getSonsAttribut(RESULT_KEY));
			break;
		case "propfl": {
			Object parent = getFatherAttribut(LOG_PROP_PARENT_KEY);
			Object fl = getSonsAttribut(RESULT_KEY);
			if (parent instanceof LogPropParent) {
				FormatLogicals value = fl instanceof FormatLogicals ? (FormatLogicals) fl : new FormatLogicals("");
				Object log = getFatherAttribut(LOG_KEY);
				if (log instanceof Logical)
					value.setParent((Logical) log);
				((LogPropParent) parent).setProperty(getAttribut(attribMap, "name"), value);
			}
			break;
		}
		case "proplaw": {
			Object parent = getFatherAttribut(LOG_PROP_PARENT_KEY);
			Object law = getSonsAttribut(LAW_KEY);
			if (parent instanceof LogPropParent && law != null)
				((LogPropParent) parent).setProperty(getAttribut(attribMap, "name"), law);
			break;
		}
		case "logprop":
			endLogProp(attribMap);
			break;
		case "logicals-manager":
			if (_startingState == STATE_LOGICALS)
				finishLogicals();
			break;
		case GRIF_PART:
			finishLogicals();
			break;
		default:
			if (BASE_LOGICAL_ELEMENTS.contains(realName)) {
				Logical log = getLogical(attribMap);
				if (log instanceof LogFile) {
					try {
						((LogFile) log).readDataXML(attribMap, getDataReader());
					} catch (Exception e) {
						Loggeur.log(e);
						getMessages().addWarning(log.getUserUnderstandableName() + ": " + e.getMessage());
					}
				}
				if (log != null)
					addDataToManager(log.getDataType(), log);
			}
			break;
		}
	}

	/**
	 * Termine un élément {@code <lf>} (une expression, rangée sous "@Result") ou {@code <law>} (une
	 * loi, rangée sous "@Law").
	 */
	public void endLawOrFL(String realName, Map attribMap) throws SAXException {
		if ("lf".equals(realName)) {
			Object code = attribMap.get("code");
			String text = code == null ? "" : code.toString();
			List<Logical> args = (List<Logical>) attribMap.get(ARGS_KEY);
			FormatLogicals fl = (args == null || args.isEmpty()) ? new FormatLogicals(text) : new FormatLogicals(text, args);
			attribMap.put(RESULT_KEY, fl);
		} else if ("law".equals(realName)) {
			attribMap.put(LAW_KEY, readLaw(attribMap));
		}
	}

	/** @return le gestionnaire de lois désigné par l'attribut "mng" d'un élément {@code <law>} */
	private LawManager getLawManager(Map attribMap) throws SAXParseException {
		String mngID = getAttribut(attribMap, "mng", "");
		LawManager mng = LawManager.getManager(mngID);
		if (mng == null)
			throw new SAXParseException("Unknown law manager '" + mngID + "'", getLocator());
		return mng;
	}

	/** Crée la loi d'un élément {@code <law>} terminé, avec les paramètres lus */
	private Law readLaw(Map attribMap) throws SAXException {
		LawManager mng = (LawManager) attribMap.get("@LawMng");
		if (mng == null)
			mng = getLawManager(attribMap);
		String key = getAttribut(attribMap, "key", "");
		int lawID = key.isEmpty() ? -1 : mng.findIdLawFromXmlKey(key);
		if (lawID < 0)
			lawID = getLongAttribut(attribMap, "id", Long.valueOf(-1L)).intValue();
		boolean known = false;
		for (int id : mng.getLaws()) {
			if (id == lawID) {
				known = true;
				break;
			}
		}
		if (!known)
			throw new SAXParseException("Unknown law " + key + " (" + lawID + ") for " + mng.getID(), getLocator());
		Law law = mng.createLaw(lawID);
		if (law == null)
			law = new Law(lawID, mng);
		for (Param param : (List<Param>) attribMap.get("@Params")) {
			if (law.getParamWithID(param.getID()) != null)
				law.setParamWithID(param.getID(), param);
			else
				Loggeur.log(Loggeur.WARNING, "Law " + key + ": unknown parameter " + param.getID());
		}
		Object factor = getSonsAttribut("@Factor");
		if (factor instanceof FormatLogicals)
			law.setFactorModifier((FormatLogicals) factor);
		return law;
	}

	/** Crée le paramètre d'un élément {@code <param>} terminé et l'ajoute à ceux de sa loi */
	private void endParam(Map attribMap) throws SAXException {
		Object mngObj = getFatherAttribut("@LawMng");
		Object params = getFatherAttribut("@Params");
		if (!(mngObj instanceof LawManager) || !(params instanceof List))
			return;
		LawManager mng = (LawManager) mngObj;
		int id = getLongAttribut(attribMap, "id").intValue();
		String type = getAttribut(attribMap, "type", Param.XML_TYPE_VALUE);
		Param param;
		switch (type) {
		case Param.XML_TYPE_NAMED: {
			Object fl = getSonsAttribut(RESULT_KEY);
			param = new ParamNamed(id, mng, fl instanceof FormatLogicals ? (FormatLogicals) fl : new FormatLogicals(""));
			break;
		}
		case Param.XML_TYPE_FILE: {
			ParamFile file = new ParamFile(id, mng);
			file.setFilePath(getAttribut(attribMap, "path", ""));
			Object engine = attribMap.get("engine");
			file.setEngineString(engine == null ? null : engine.toString());
			Object disc = attribMap.get("disc");
			file.setDiscontinuities(disc == null ? null : disc.toString());
			file.setLastPreprocTime(getLongAttribut(attribMap, "preproc", Long.valueOf(0L)).longValue());
			param = file;
			break;
		}
		case Param.XML_TYPE_OPT:
			param = new ParamOpt(id, mng);
			break;
		case Param.XML_TYPE_LAW: {
			Object law = getSonsAttribut(LAW_KEY);
			if (!(law instanceof Law))
				throw new SAXParseException("Law parameter " + id + " without law", getLocator());
			param = new ParamLaw(id, mng, (Law) law);
			break;
		}
		default:
			param = new ParamValue(id, mng, getFloatAttribut(attribMap, "value", Double.valueOf(0.0)).doubleValue());
			break;
		}
		if (param instanceof ParamWithUnit && attribMap.get("unit") != null) {
			CvtUnit unit = ParamWithUnit.unitFromXML(attribMap.get("unit").toString());
			if (unit != null)
				((ParamWithUnit) param).setUnit(unit);
		}
		((List<Param>) params).add(param);
	}

	/**
	 * Début d'une propriété {@code <logprop>} : l'objet est créé d'après sa classe (sans classe,
	 * c'est un texte). Une valeur composée (valeur associée) reçoit les propriétés de ses fils.
	 */
	private void startLogProp(Map attribMap) throws SAXParseException {
		Object prop;
		if (attribMap.get("class") == null) {
			Object value = attribMap.get("value");
			prop = value == null ? null : XMLEscape.fromXML(value.toString(), true);
		} else {
			prop = CloneableLogProperties.createProperty(attribMap, this);
		}
		if (prop == null)
			return;
		attribMap.put("@LogProp", prop);
		if (prop instanceof LogPropParent)
			attribMap.put(LOG_PROP_PARENT_KEY, prop);
		if (prop instanceof AssocValues)
			attribMap.put("@AssocValues", prop);
	}

	/** Fin d'une propriété {@code <logprop>} : elle est donnée à son porteur */
	private void endLogProp(Map attribMap) throws SAXException {
		Object prop = attribMap.get("@LogProp");
		Object result = getSonsAttribut(RESULT_KEY);
		// A complex expression property is read by its <lf> son.
		if (prop instanceof FormatLogicals && result instanceof FormatLogicals)
			prop = result;
		if (prop == null)
			return;
		Map father = _elementsStack.isEmpty() ? null : (Map) _elementsStack.getFirst();
		if (father != null && father.get("@AssocValues") instanceof AssocValues && prop instanceof AssocValue) {
			((AssocValues) father.get("@AssocValues")).add((AssocValue) prop);
			return;
		}
		Object parent = getFatherAttribut(LOG_PROP_PARENT_KEY);
		if (parent instanceof CmdLogModifier) {
			((CmdLogModifier) parent).addLogProp(prop);
			return;
		}
		if (!(parent instanceof LogPropParent))
			return;
		if (prop instanceof FormatLogicals) {
			Object log = getFatherAttribut(LOG_KEY);
			if (log instanceof Logical)
				((FormatLogicals) prop).setParent((Logical) log);
		}
		((LogPropParent) parent).setProperty(getAttribut(attribMap, "name"), prop);
	}

	/**
	 * Fin d'une lecture limitée aux Logicals (modèle) : les Logicals lus sont rangés dans le
	 * gestionnaire et reliés, aucune association graphique ne les rangeant.
	 */
	protected void finishLogicals() {
		for (Logical log : new ArrayList<>(_logicalsMap.values()))
			addDataToManager(log.getDataType(), log);
		connectLogicals();
	}

	/** Donne aux expressions des Logicals lus leur Logical parent et inscrit leurs utilisateurs */
	protected void connectLogicals() {
		DataManager mng = _doc.getLogicalManager();
		for (Logical log : new ArrayList<>(_logicalsMap.values())) {
			if (!mng.containsData(log))
				continue;
			final Logical parent = log;
			log.compilFormat(fl -> {
				if (fl != null && fl.getParent() == null)
					fl.setParent(parent);
				return true;
			});
			log.fireUsedAttach();
		}
	}

	// ----------------------------------------------------------------------------------
	// Graphiques
	// ----------------------------------------------------------------------------------

	@Override
	protected void startGraphic(String realName, Map attribMap) throws SAXException {
		if ("page".equals(realName)) {
			String id = getAttribut(attribMap, "id", "");
			Page page = id.isEmpty() ? null : _pagesById.get(id);
			if (page != null)
				_curPage = page;
		} else if ("grf".equals(realName)) {
			// A glue refers to graphics that may be written after it, and so does a link given
			// another end after its creation: they are read again once all graphics exist.
			Long id = getLongAttribut(attribMap, "id", null);
			ToolGraph tg = id == null ? null : _graphicsMap.get(id);
			boolean unconnectedLink = tg instanceof ToolLink && attribMap.get("dst") != null
					&& (((ToolLink) tg).getSource() == null || ((ToolLink) tg).getDestination() == null);
			if (tg != null && (ToolGlue.ID_XML.equals(attribMap.get("t")) || unconnectedLink))
				tg.readExternalXML(attribMap, this);
		}
	}

	// ----------------------------------------------------------------------------------
	// Médiateur
	// ----------------------------------------------------------------------------------

	@Override
	protected void endMediators(String realName, Map attribMap) throws SAXException {
		if (!"med".equals(realName))
			return;
		Long grf = getLongAttribut(attribMap, "grf", null);
		Long logID = getLongAttribut(attribMap, "log", null);
		ToolGraph tg = grf == null ? null : _graphicsMap.get(grf);
		Logical log = logID == null ? null : _logicalsMap.get(logID);
		if (tg == null || log == null) {
			Loggeur.log(Loggeur.WARNING, "Mediator: graphic " + grf + " or logical " + logID + " not found");
			return;
		}
		_doc.getMediator().addLogical(tg, log);
	}

	// ----------------------------------------------------------------------------------
	// Options d'impression
	// ----------------------------------------------------------------------------------

	@Override
	protected void startPrintOptions(String realName, Map attribMap) throws SAXException {
		PrintOptions options = _doc.getPrintOptions();
		if (PrintOptions.XML_ELEMENT.equals(realName)) {
			options.readExternalXML(attribMap);
			options.getPrintOptionCA().clear();
			options.getPrintOptionDataTable().clear();
		} else if (PrintOptions.XML_PAGEFORMAT.equals(realName)) {
			options.readPageFormatXML(attribMap);
		} else if (PrintOptions.XML_PAGE.equals(realName)) {
			options.readPageXML(attribMap);
		} else if (PrintOptionDataTable.XML_ELEMENT.equals(realName)) {
			PrintOptionDataTable table = PrintOptionDataTable.readExternalXML(attribMap, null);
			if (table != null)
				options.getPrintOptionDataTable().add(table);
		} else if (PrintOptionCA.XML_ELEMENT.equals(realName)) {
			options.getPrintOptionCA().add(PrintOptionCA.readExternalXML(attribMap));
		}
	}

	@Override
	protected void endPrintOptions(String realName, Map attribMap) throws SAXException {
		if ("printer-option".equals(realName)) {
			try {
				_doc.getPrintOptions().getOptionPrintables().readExternalXML(attribMap, this);
			} catch (Exception e) {
				Loggeur.log(Loggeur.WARNING, "Print option " + attribMap.get("key") + "/" + attribMap.get("id") + ": " + e.getMessage());
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// Banque de résultats
	// ----------------------------------------------------------------------------------

	/** @return le lecteur des données externes (fichiers de résultats) du fournisseur du document */
	protected DocumentProvider.DataReader getDataReader() {
		DocumentProvider.DataReader reader = _documentProvider == null ? null : _documentProvider.getDataReader();
		return reader != null ? reader : new DocumentProviderXML.DataReaderXML(null);
	}

	@Override
	protected void startBank(String realName, Map attribMap) throws SAXException {
		if (getFatherAttribut("@SkipCA") != null)
			return;
		switch (realName) {
		case "bank": {
			ResultBank bank = _doc.getResultBank();
			bank.readExternalXML(attribMap, this);
			attribMap.put("@BankNode", bank);
			attribMap.put("@BankIdx", new int[] { 0 });
			break;
		}
		case "bankdir": {
			BankNode parent = (BankNode) getFatherAttribut("@BankNode");
			if (parent == null)
				return;
			nextTopLevelIndex(parent);
			ResultBankDir dir = new ResultBankDir();
			dir.readExternalXML(attribMap, this);
			dir.setParent(parent);
			parent.addChild(dir, parent.getChildCount());
			attribMap.put("@BankNode", dir);
			break;
		}
		case "ca":
			startCA(attribMap);
			break;
		case "ca-map":
			attribMap.put("@MAPTYPE", getLongAttribut(attribMap, "type"));
			break;
		case "ca-map-entry": {
			CaseAnalysis ca = (CaseAnalysis) getFatherAttribut("@CA");
			Object type = getFatherAttribut("@MAPTYPE");
			Long logID = getLongAttribut(attribMap, "log", null);
			Logical log = logID == null ? null : _logicalsMap.get(logID);
			if (ca != null && type instanceof Long && log != null)
				ca.addConnection(Integer.valueOf(((Long) type).intValue()), getAttribut(attribMap, "engine"), log);
			break;
		}
		case "duration-counter": {
			CaseAnalysis ca = (CaseAnalysis) getFatherAttribut("@CA");
			if (ca != null && "ca".equals(getFatherName()) && ca.getChrono() != null) {
				ca.getChrono().readXML(attribMap, this);
				attribMap.put("@Chrono", ca.getChrono());
			}
			break;
		}
		case "counter-step": {
			Map father = (Map) _elementsStack.get(1);
			Object chrono = father.get("@Chrono");
			if (chrono instanceof Util.Time.DurationCounter) {
				Long duration = getLongAttribut(attribMap, "duration", Long.valueOf(0L));
				((Util.Time.DurationCounter) chrono).addStepFromXML(new CounterStep(getAttribut(attribMap, "name", ""), duration.longValue()));
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void endBank(String realName, Map attribMap) throws SAXException {
		if ("result-file".equals(realName)) {
			if (getFatherAttribut("@SkipCA") == null)
				readResultFile(attribMap);
		} else if ("ca".equals(realName)) {
			Object ca = attribMap.get("@CA");
			Object reader = attribMap.get("@DataReader");
			if (ca instanceof CaseAnalysis && reader instanceof DocumentProvider.DataReader) {
				((DocumentProvider.DataReader) reader).endEntity((CaseAnalysis) ca);
				if (((CaseAnalysis) ca).isImported())
					_casToLoad.add((CaseAnalysis) ca);
			}
		}
	}

	/** Avance le rang des noeuds lus à la racine de la banque; @return le rang du noeud lu, -1 hors racine */
	private int nextTopLevelIndex(BankNode parent) {
		if (!(parent instanceof ResultBank))
			return -1;
		Object idx = getFatherAttribut("@BankIdx");
		if (!(idx instanceof int[]))
			return -1;
		return ((int[]) idx)[0]++;
	}

	/**
	 * Un cas d'analyse : les cas par défaut du document (à la racine de la banque, même rang et
	 * même moteur) sont relus, les autres sont créés par leur moteur.
	 */
	private void startCA(Map attribMap) throws SAXException {
		BankNode parent = (BankNode) getFatherAttribut("@BankNode");
		if (parent == null)
			return;
		ResultBank bank = _doc.getResultBank();
		String engineID = getAttribut(attribMap, "engineid", "");
		int idx = nextTopLevelIndex(parent);
		CaseAnalysis ca = null;
		if (idx >= 0 && idx < parent.getChildCount()) {
			BankNode existing = parent.getChildAt(idx);
			if (existing instanceof CaseAnalysis && engineID.equals(((CaseAnalysis) existing).getEngineID()))
				ca = (CaseAnalysis) existing;
		}
		boolean isNew = ca == null;
		if (isNew) {
			EngineManager engine = ComputeManager.getEngine(engineID);
			if (engine == null) {
				getMessages().addWarning("Unknown computation engine " + engineID + ": case " + attribMap.get("name") + " ignored");
				attribMap.put("@SkipCA", Boolean.TRUE);
				return;
			}
			ca = engine.createEmptyCaseAnalysis(getAttribut(attribMap, "catype", CaseAnalysis.DEFAULT));
		}
		ca.readExternalXML(attribMap, this);
		if (isNew)
			bank.addCase(ca, parent);
		attribMap.put("@CA", ca);
		DocumentProvider.DataReader reader = getDataReader();
		reader.startEntity(ca);
		attribMap.put("@DataReader", reader);
	}

	/** Un fichier de résultats d'un cas : rendu au lecteur de données (en ligne ou dans l'archive) */
	private void readResultFile(Map attribMap) throws SAXException {
		Object ca = getFatherAttribut("@CA");
		Object reader = getFatherAttribut("@DataReader");
		if (!(ca instanceof CaseAnalysis) || !(reader instanceof DocumentProvider.DataReader))
			return;
		CaseAnalysis caseAnalysis = (CaseAnalysis) ca;
		String fileType = getAttribut(attribMap, "fileType");
		File local = caseAnalysis.getFile(fileType);
		if (local == null) {
			getMessages().addWarning("Result file " + fileType + " of " + caseAnalysis.getName() + " cannot be created");
			return;
		}
		Object chars = attribMap.get(CHAR_KEY);
		String content = chars == null ? "" : chars.toString().replaceAll("\\s", "");
		DocumentProvider.LazyDocumentData data = new DocumentProvider.LazyDocumentData(caseAnalysis,
				CaseAnalysisProviderHelper.getURI(caseAnalysis, fileType), content.isEmpty() ? null : content, local);
		try {
			((DocumentProvider.DataReader) reader).readData(data);
		} catch (Exception e) {
			Loggeur.log(e);
			getMessages().addWarning(fileType + " (" + caseAnalysis.getName() + "): " + e.getMessage());
		}
	}

	// ----------------------------------------------------------------------------------
	// Paramètres d'un cas
	// ----------------------------------------------------------------------------------

	@Override
	protected void startCAParams(String realName, Map attribMap) throws SAXException {
		if (getFatherAttribut("@SkipCA") != null)
			return;
		switch (realName) {
		case "caparams": {
			Object ca = getFatherAttribut("@CA");
			if (ca instanceof CaseAnalysis)
				attribMap.put("@CAParams", ((CaseAnalysis) ca).getParams());
			break;
		}
		case "modifiers":
			attribMap.put("@Modifiers", new ModelModifiers());
			break;
		case "modifier-cmd": {
			String className = getAttribut(attribMap, "class");
			Command cmd = CommandAutoFactory.getFactory(_doc).createCommand(className, _doc);
			if (cmd instanceof CmdLogModifier) {
				((CmdLogModifier) cmd).readCommandXML(attribMap, this);
				attribMap.put("@LogProp", cmd);
				attribMap.put(LOG_PROP_PARENT_KEY, cmd);
			} else {
				Loggeur.log(Loggeur.SEVERE, "No modifier class for " + className);
			}
			break;
		}
		case "logprop":
			startLogProp(attribMap);
			break;
		default:
			break;
		}
	}

	@Override
	protected void endCAParams(String realName, Map attribMap) throws SAXException {
		if (getFatherAttribut("@SkipCA") != null)
			return;
		Object params = getFatherAttribut("@CAParams");
		switch (realName) {
		case "option":
			if (params instanceof CAParams) {
				try {
					((CAParams) params).readOptionXML(attribMap, this);
				} catch (Exception e) {
					Loggeur.log(Loggeur.WARNING, "Case option " + attribMap.get("key") + "/" + attribMap.get("id") + ": " + e.getMessage());
				}
			}
			break;
		case "modifier": {
			Object cmd = getSonsAttribut("@LogProp");
			Object modifiers = getFatherAttribut("@Modifiers");
			if (cmd instanceof CmdLogModifier && modifiers instanceof ModelModifiers)
				((ModelModifiers) modifiers).addModifier(new DefaultModelModifier((CmdLogModifier) cmd));
			break;
		}
		case "modifiers":
			if (params instanceof CAParams && attribMap.get("@Modifiers") instanceof ModelModifiers)
				((CAParams) params).setModelModifier((ModelModifiers) attribMap.get("@Modifiers"));
			break;
		case "logprop":
			endLogProp(attribMap);
			break;
		default:
			break;
		}
	}

	// ----------------------------------------------------------------------------------
	// Fin du document
	// ----------------------------------------------------------------------------------

	/** @return false pour ne pas charger les résultats lus (formats dont les résultats sont obsolètes) */
	protected boolean parseResult() {
		return true;
	}

	/**
	 * Fin du document : le modèle est relié, les résultats non différés sont chargés puis le modèle
	 * est ajusté. Rien n'est fait pour une lecture partielle.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (_startingState != STATE_DOCUMENT)
			return;
		adjustModelBeforeEndDocument();
		loadResults();
		adjustModel(false);
	}

	/**
	 * Relie le modèle lu : les expressions reçoivent leur Logical parent et les Logicals utilisés
	 * connaissent leurs utilisateurs. Les lecteurs des modules y ajoutent leurs corrections.
	 */
	public void adjustModelBeforeEndDocument() {
		connectLogicals();
	}

	/** Charge les résultats des cas lus qui ne sont pas différés */
	protected void loadResults() {
		if (!parseResult()) {
			_casToLoad.clear();
			return;
		}
		for (CaseAnalysis ca : _casToLoad) {
			try {
				ca.loadEntity(this, _doc, getMessages());
			} catch (RuntimeException e) {
				Loggeur.log(e);
				getMessages().addWarning(ca.getName() + ": " + e.getMessage());
			}
		}
		_casToLoad.clear();
	}

	/**
	 * Ajuste le document lu : les utilisateurs de la banque (graphiques, options) retrouvent leurs
	 * cas, les options d'impression leurs cas, et les graphiques mettent à jour leurs ressources.
	 * @param specificToModule true pour ne faire que les ajustements propres au module (rien ici)
	 */
	public void adjustModel(boolean specificToModule) {
		if (specificToModule)
			return;
		GRIFMessages msgs = getMessages();
		ResultBank bank = _doc.getResultBank();
		Iterator<? extends Logical> charts = _doc.getLogicalManager().iterator(104);
		while (charts.hasNext()) {
			Logical chart = charts.next();
			if (chart instanceof CourbeControleur) {
				try {
					((CourbeControleur) chart).initialize();
				} catch (RuntimeException e) {
					Loggeur.log(e);
				}
			}
		}
		if (bank != null) {
			bank.notifyUsers(_doc, msgs);
			for (PrintOptionCA ca : _doc.getPrintOptions().getPrintOptionCA())
				ca.resolve(bank);
		}
		_doc.getDocOptions().initialiseCaseAfterOpenning(_doc, msgs);
		Iterator<Page> pages = _doc.getGraphicManager().pageIterator();
		while (pages.hasNext()) {
			Page page = pages.next();
			for (int i = 0; i < page.size(); i++) {
				ToolGraph tg = page.get(i);
				if (tg == null)
					continue;
				try {
					tg.updateRessources(null);
				} catch (RuntimeException e) {
					Loggeur.log(Loggeur.FINE, "updateRessources " + tg.getClass().getSimpleName() + ": " + e);
				}
			}
		}
	}

	@Override
	public void clean(boolean onlyUnused) {
		super.clean(onlyUnused);
		_casToLoad.clear();
	}
}
