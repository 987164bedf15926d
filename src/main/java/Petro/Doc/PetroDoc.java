/*
 * Builds and runs one document for the Petro family: initDoc wires a graphic manager, a
 * PetroManager logical manager and a mediator picked by the running application's ID, and
 * registers the graphic manager and two compute caches as listeners so logical changes reach them.
 * The same ID also selects demo size limits, the element classes offered, and whether BStock or
 * Flex mode is forced. Saving writes a DOCTYPE taken from the application, while loading picks
 * matching create and connect handlers by doctype. Option changes re-derive bloc settings, sync
 * the toggleBStock action, invalidate the caches when relevant keys differ, and refresh cost and
 * currency UI; trash detaches and drops the caches and export data.
 */
package Petro.Doc;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Appl;
import Cvt.Box.BoxGlobalAction;
import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionsTools;
import Cvt.Option.PropertyUtilityString2Table;
import Cvt.Res.ResIcon;
import Cvt.Util.File.GrifDirectories;

import Flex.Doc.UMediator;

import Moca.MocaOptions;

import Petro.Computation.OComputeCache;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OToolBlocPiquage;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.Blocs.OToolBlocProcessProfiled;
import Petro.Doc.Blocs.OToolBlocProcessSource;
import Petro.Doc.Blocs.OToolBlocRampUp;
import Petro.Doc.Blocs.OToolBlocTorch;
import Petro.Doc.Blocs.OToolBlocUtilityInput;
import Petro.Doc.Blocs.OToolBlocUtilityOutput;
import Petro.Doc.Blocs.OToolRotatingMachine;
import Petro.Doc.Connector.OToolConnectSep;
import Petro.Doc.Connector.OToolConnectTorch;
import Petro.Export.OExportPetri12DocumentData;
import Petro.Import.OBXMLDocConnectHandler;
import Petro.Import.OBXMLDocCreateHandler;
import Petro.Import.OKXMLDocConnectHandler;
import Petro.Import.OKXMLDocCreateHandler;
import Petro.Import.OXMLDocConnectHandler;
import Petro.Import.OXMLDocCreateHandler;
import Petro.OAppl;
import Petro.OGeneralInfo;
import Petro.Planning.Pdf.OptPrintPM;
import Petro.Planning.Pdf.OptPrintPMByComp;
import Petro.Res.ResPetro;
import Petro.Tables.OPanelEditBlocProcessOutput;

import Util.CvtDesktop;
import Util.File.FileUtility;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXException;

/**
 * Document for the Petro family of applications; behavior depends on the application ID (Flex,
 * Petro, SelbeNex), which selects mediator, available elements and export mode.
 */
public class PetroDoc extends Document {

	/**
	 * Created in the constructor; trash clears it and sets it to null, so getExportData returns
	 * null afterwards.
	 */
	private OExportPetri12DocumentData _exportDocumentData = null;
	/**
	 * Doctype that createXMLDocCreateHandler and createXMLDocConnectHandler route to the OK
	 * handler pair.
	 */
	public static final String BSTOK1_XML_HEADER_NAME = "JaGrif-BStoK";

	/**
	 * Only the general info and export data are built here; the managers, mediator and caches do
	 * not exist until initDoc runs.
	 */
	public PetroDoc() {
		super();
		_genInfo = new OGeneralInfo();
		_exportDocumentData = new OExportPetri12DocumentData(this);
	}

	@Override
	public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder) {
		// With Flex, the second limit pair is {20, 69} instead of {20, 21}. When no application is
		// registered, the non-Flex limits apply.
		if (Appl.getAppl() != null && Appl.getAppl().getID().equals("Flex"))
			return isSizeUnderDemoLimit(msgs, new int[] { 10, 10 }, new int[] { 20, 69 }, strictlyUnder);
		else
			return isSizeUnderDemoLimit(msgs, new int[] { 10, 10 }, new int[] { 20, 21 }, strictlyUnder);
	}

	@Override
	public void initDoc() {
		// The graphic and logical managers must exist before the mediator, which is constructed
		// with both of them.
		_graphicManager = new GraphManager(this);
		_logicalManager = new PetroManager(this);
		if (getAppl().getID().equals("Flex"))
			_mediator = new UMediator(this, _graphicManager, _logicalManager);
		else
			_mediator = new PetroMediator(this, _graphicManager, _logicalManager);

		_graphicManager.initGraphicPattern();
		// The page type set below is the value allowPageMoving and allowPagePaste compare across
		// pages; getIcon treats only type 1001 specially.
		_graphicManager.getCurrentPage().setMngType(11);
		_graphicManager.getCurrentPage().setPageType(1000);
		// The graphic manager is notified of logical model changes from here on.
		_logicalManager.addLogicalListener(_graphicManager);
		_cacheCompute = new OComputeCache();
		// Both caches listen to the logical manager and are set up before super.initDoc() runs;
		// trash removes these listeners.
		getLogicalManager().addLogicalListener(_cacheCompute);
		_cacheSimul = new OComputeCache();
		getLogicalManager().addLogicalListener(_cacheSimul);

		super.initDoc();

	}

	@Override
	protected DocumentAction createDocAction() {
		return new PetroDocAction(this);
	}

	@Override
	protected void definePrintOptions() {
		// Adds two boolean print options in the Print section before the base options: PMByComp
		// defaults to false and PM defaults to true.
		PrintableOptions opts = _printOptions.getOptionPrintables();
		OptionItem printPMByComp = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 3,
				"DLG_PRINT_OPTIONS_PM_BY_COMP", "Print", "PMByComp", true);
		printPMByComp.setDocDescription("DLG_PRINT_OPTIONS_PM_BY_COMP_TOOLTIP");
		opts.defineProperty(printPMByComp, new OptPrintPMByComp(), new Boolean(false));

		OptionItem printPM = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 3,
				"DLG_PRINT_OPTIONS_PM", "Print", "PM", true);
		printPM.setDocDescription("DLG_PRINT_OPTIONS_PM_TOOLTIP");
		opts.defineProperty(printPM, new OptPrintPM(), new Boolean(true));
		super.definePrintOptions();

	}

	@Override
	public void trash() {
		// Listeners are removed before the caches are invalidated and dropped, so no logical event
		// reaches a cache after it is cleared. After trash, both cache getters return null.
		getLogicalManager().removeLogicalListener(_cacheCompute);
		getLogicalManager().removeLogicalListener(_cacheSimul);
		_cacheCompute.invalidComputeCache();
		_cacheCompute = null;
		_cacheSimul.invalidComputeCache();
		_cacheSimul = null;
		_exportDocumentData.clear();
		_exportDocumentData = null;
		super.trash();
	}

	@Override
	protected void createResultBank() {
		// After the base bank exists, an empty "default" case analysis from the "moca" engine is
		// registered as the default for "moca".
		super.createResultBank();
		EngineManager moca = ComputeManager.getEngine("moca");
		CaseAnalysis caMoca = moca.createEmptyCaseAnalysis("default");
		getResultBank().addDefautCaseAnalysis(caMoca, "moca");
	}

	public OExportPetri12DocumentData getExportData() {
		return _exportDocumentData;
	}

	/**
	 * SelbeNex is always in BStock mode; other applications follow the Export/bstock option.
	 */
	public boolean isBStockMode() {
		// SelbeNex always returns true here; any other application depends on the Export/bstock
		// document option.
		if (Appl.getAppl().getID().equals("SelbeNex"))
			return true;
		return getDocOptions().isProperty("Export", "bstock");
	}

	public boolean isFlexMode() {
		// Flex always returns true; any other application depends on the Export/process document
		// option.
		if (Appl.getAppl().getID().equals("Flex"))
			return true;
		return getDocOptions().isProperty("Export", "process");
	}

	/**
	 * Retourne la valeur de la propriete dtdLocation.
	 * 
	 * @return Valeur de la propriete dtdLocation
	 */
	@Override
	public String getDtdLocation() {
		return ((OAppl) Appl.getAppl()).getDtdLocation();
	}

	/**
	 * Retourne la valeur de la propriete baseNameDoc.
	 * 
	 * @return Valeur de la propriete baseNameDoc
	 */
	@Override
	public String getBaseNameDoc() {
		return ((OAppl) Appl.getAppl()).getBaseNameDoc();
	}

	/**
	 * Retourne la valeur de la propriete extNameDoc.
	 * 
	 * @return Valeur de la propriete extNameDoc
	 */
	@Override
	public String getExtNameDoc() {
		return ((OAppl) Appl.getAppl()).getExtNameDoc();
	}



	/**
	 * Retourne la valeur de la propriete xml.
	 * 
	 * @return Valeur de la propriete xml
	 */
	public String getXMLHeader() {
		return ((OAppl) Appl.getAppl()).getXMLHeader();
	}

	@Override
	protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException {
		// Writes an iso-8859-15 declaration and a DOCTYPE whose root name is getXMLHeader() and
		// whose SYSTEM id is "file:" plus the DTD location. For example, header "H" and location
		// "/d/a.dtd" give <!DOCTYPE H SYSTEM "file:/d/a.dtd">. The root element is then opened
		// with one level of indent.
		xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n"); //$NON-NLS-1$
		xmlIndent.write("<!DOCTYPE " + this.getXMLHeader() + " SYSTEM \"file:"); //$NON-NLS-1$
		xmlIndent.write(this.getDtdLocation());
		xmlIndent.write("\">\n"); //$NON-NLS-1$
		xmlIndent.write("<" + this.getXMLHeader() + ">\n"); //$NON-NLS-1$
		xmlIndent.addIndent(1);
		writeDtdVersion(xmlIndent);
	}

	@Override
	protected void writeFooterXML(IndentWriter xmlIndent) throws IOException {
		// Undoes the indent added by writeHeaderXML and closes the same root name, so both methods
		// must use the same header.
		xmlIndent.addIndent(-1);
		xmlIndent.write("</" + this.getXMLHeader() + ">"); //$NON-NLS-1$

	}

	@Override
	public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion,
			String doctype, int flag) throws SAXException {
		// A doctype equal to the application header or "grif-part" uses the default handler.
		// "JaGrif-TalveVel" and BSTOK1_XML_HEADER_NAME get dedicated handlers. Any other doctype
		// fails the assertion when assertions are enabled; otherwise it falls back to the default
		// handler.
		if (!doctype.equals(this.getXMLHeader()) && !doctype.equals("grif-part")) { //TODO , faire des contants de "grif-part"
			if (doctype.equals("JaGrif-TalveVel"))
				return new OBXMLDocCreateHandler(this, version, baseVersion);
			else if (doctype.equals(BSTOK1_XML_HEADER_NAME))
				return new OKXMLDocCreateHandler(this, version, baseVersion);
			else {
				assert false;
				return new OXMLDocCreateHandler(this, version, baseVersion);
			}
		} else
			return new OXMLDocCreateHandler(this, version, baseVersion);
	}

	@Override
	public XMLDocumentHandler createXMLDocConnectHandler(
			XMLDocumentHandler create,
			String version, String baseVersion,
			String doctype, int flag) throws SAXException {
		// Mirrors the dispatch in createXMLDocCreateHandler and receives the create handler, so
		// the two doctype tests must stay in step.
		if (!doctype.equals(this.getXMLHeader()) && !doctype.equals("grif-part")) {
			if (doctype.equals("JaGrif-TalveVel"))
				return new OBXMLDocConnectHandler(create, version, baseVersion);
			else if (doctype.equals(BSTOK1_XML_HEADER_NAME))
				return new OKXMLDocConnectHandler(create, version, baseVersion);
			else {
				assert false;
				return new OXMLDocConnectHandler(create, version, baseVersion);
			}
		} else
			return new OXMLDocConnectHandler(create, version, baseVersion);
	}

	@Override
	public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
		super.doAfterOptionChanged(oldOpt, newOpt);

		OptionsTools docOpts = getDocOptions();
		// The packed option is split by PropertyUtilityString2Table: element 0 is parsed as the
		// activate flag, and elements 1 and 2 as the first and last counts. A non-numeric count
		// throws NumberFormatException.
		String opt = (String) newOpt.getProperty("Bloc", "LimitedCharacters");
		if (opt != null) {
			String[] opts = PropertyUtilityString2Table.createObject(opt);
			docOpts.setProperty("Bloc", "LimitedCharactersActivate", Boolean.parseBoolean(opts[0]));
			docOpts.setProperty("Bloc", "LimitedCharactersNbFirst", Long.parseLong(opts[1]));
			docOpts.setProperty("Bloc", "LimitedCharactersNbLast", Long.parseLong(opts[2]));
		}
		GrifAbstractCheckAction action = (GrifAbstractCheckAction) Appl.getAppl().getAction(
				"toggleBStock");
		// The action's selection follows the Export/bstock option stored in the document options.
		boolean show = docOpts.isProperty("Export", "bstock");
		action.refreshSelect(show);

		Set<String> optionsKeys = newOpt.getKeys();
		for (String keyAndID : optionsKeys) {
			// By operator precedence this reads (Moca or Simul prefix AND cache-invalidating
			// option) OR Export prefix, so every Export key is compared.
			if ((keyAndID.startsWith("Moca") || keyAndID
							.startsWith("Simul"))
					&& (MocaOptions.isCacheInvalidatingOption(keyAndID))
					|| keyAndID.startsWith("Export")) {
				// With no previous options, the old value is null, so any non-null new value
				// counts as changed and invalidates the caches.
				Object oldAlbiOption = (oldOpt == null ? null : oldOpt.get(keyAndID));
				Object newAlbiOption = (newOpt.get(keyAndID));
				if (!newAlbiOption.equals(oldAlbiOption)) {
					// A single differing key is enough: both caches are cleared and the scan
					// stops.
					invalideComputeCache();
					break;
				}
			}
		}
		String oldCurrency = (oldOpt == null ? null : (String) oldOpt
				.getProperty("Options", "Currency"));
		String newCurrency = (String) newOpt.getProperty("Options", "Currency");
		// The UI refreshes on first application (oldOpt null) or when a non-null new currency
		// differs. For example, "EUR" to "USD" refreshes, while a new null currency does not.
		if (oldOpt == null || newCurrency != null && !newCurrency.equals(oldCurrency)) {
			getAppl().refreshUI();
		}

		boolean oldWithCost = (oldOpt == null ? false : oldOpt.isProperty("Moca", "CostsEnable"));
		boolean newWithCost = (newOpt.isProperty("Moca", "CostsEnable"));
		// Runs on first application or when CostsEnable flips. The editCosts command follows the
		// new value, and in GUI mode the edit panel for tab 72 rebuilds its model.
		if (oldOpt == null || (oldWithCost != newWithCost)) {
			getAppl().setEnabledCommand("editCosts", (newWithCost));
			if (!CvtDesktop.isConsoleMode()) {
				OPanelEditBlocProcessOutput panel = (OPanelEditBlocProcessOutput) getAppl()
						.getTabbedPanelEdit(72);
				panel.rebuildModel();
			}
			getAppl().refreshUI();

		}

	}

	/**
	 * Fonction utilitaire
	 * 
	 * @param classes
	 *       ensemble des classes où les classes derivees seront ajoutees.
	 */
	public static void getDefaultElements(Collection<Class> classes) {
		// Adds only what Document's static helper adds.
		Document.getDefaultElements(classes);
	}

	/**
	 * Retourne le nom d'une classe pour le filtrage. Il doit correspondre a
	 * celui present dans le menu de filtrage
	 * 
	 * @param eltClass
	 *       la classe de l'objet a filtrer
	 * @return son nom.
	 */
	public static String getElementFilterName(Class eltClass) {
		// Classes are matched by exact identity, so a subclass of any listed class falls through
		// to Document's naming.
		if (eltClass == OToolRotatingMachine.class) {
			return ResPetro.getString("MENU_ARBO_ROTATINGMACHINE");
		} else {
			if (eltClass == OToolBlocRessource.class)
				return ResPetro.getString("MENU_ARBO_BLOC_RESSOURCE");
			else {
				if (eltClass == OToolBloc.class)
					return ResPetro.getString("MENU_ARBO_BLOC_OTHER");
				else {
					if (eltClass == OToolConnect.class)
						return ResPetro.getString("MENU_ARBO_CONNECTOR");
					else {
						if (eltClass == OToolLink.class)
							return ResPetro.getString("MENU_ARBO_LINK");
						else
							return Document.getElementFilterName(eltClass);
					}
				}
			}
		}
	}

	/**
	 * Retourne la liste des elements qu'un document peut contenir
	 * 
	 * @return les classes possibles
	 */
	@Override
	public List<Class> getAvalaibleElements() {
		List<Class> classes = new ArrayList<Class>();
		// Starts from Document's element list before the Petro-specific adjustments below.
		Document.getAvalaibleElements(classes);
		// The base link class is replaced by the Petro link. Rotating machines and plain blocs are
		// offered only in Petro and SelbeNex.
		classes.remove(ToolLink.class);
		classes.add(OToolLink.class);
		classes.add(OToolConnect.class);
		if (getAppl().getID() == ("Petro") || getAppl().getID() == "SelbeNex") {
			classes.add(OToolRotatingMachine.class);
			classes.add(OToolBloc.class);
		}
		// The resource bloc is offered in every application and is added last.
		classes.add(OToolBlocRessource.class);
		return classes;
	}

	/**
	 * Retourne la liste des elements qu'un document peut contenir par defaut
	 * 
	 * @return les classes par defaut
	 */
	@Override
	public List<Class> getDefaultElements() {
		List<Class> classes = new ArrayList<Class>();
		// Uses the static helper, which delegates to Document.
		getDefaultElements(classes);
		return classes;
	}

	/**
	 * Retourne le nom d'une classe pour l'arborescence. Il doit correspondre a
	 * celui present dans le menu de filtrage
	 * 
	 * @param eltClass
	 *       la classe de l'objet
	 * @return son nom.
	 */
	@Override
	public String getElementName(Class eltClass) {
		// The tree name is the filter name, so tree labels and the filter menu stay consistent.
		return getElementFilterName(eltClass);
	}

	/**
	 * Permet de savoir si on peut deplacer des objets graphiques (via cut/past)
	 * sur une autre page.
	 * 
	 * @param msgs
	 *       le resultat
	 * @param grfs
	 *       les objets a deplacer
	 * @param dest
	 *       la page de destination
	 * @return <code>true</code> si le deplacement se passe bien,
	 *         <code>false</code> sinon.
	 */
	@Override
	public boolean allowPageMoving(GRIFMessages msgs, Collection<ToolGraph> grfs, Page dest) {
		// every object must come from a page of the same type as the destination,
		// then the parent method decides
		int destPageType = dest.getPageType();
		// Graphs without a parent page are skipped. For example, a graph on a page of type 1001
		// moved to a page of type 1000 is refused before the base check runs.
		for(ToolGraph toolGraph : grfs){
			Page src = toolGraph.getParentPage();
			if((src != null) && (src.getPageType() != destPageType))
				return false; 
		}
		return super.allowPageMoving(msgs, grfs, dest);
	}

	/**
	 * <p>
	 * Permet de savoir si on peut coller des objets (via cut/past) sur une autre
	 * page.
	 * </p>
	 * <p>
	 * Appelle aussi super.allowPagePaste(param) afin de bien realiser tous les
	 * tests necessaires.
	 * </p>
	 */
	@Override
	public boolean allowPagePaste(GRIFMessages msgs, ToolGraph grf, Page dest,
			List<ToolGlue> selectedGlues) {
		// The base checks run first; the Petro rules below can only narrow the result.
		boolean allowed = super.allowPagePaste(msgs, grf, dest, selectedGlues);
		if (!allowed)
			return false;

		Page src = grf.getParentPage();
		assert src != null;
		// Pasting within the same page type is always allowed once the base check passes; the
		// rules below apply only across page types.
		if (src.getPageType() == dest.getPageType())
			return true;

		if (grf instanceof OToolTagInput || grf instanceof OToolTagOutput)
			return false;
		else if (grf instanceof OBlocToolGroup) {
			OBlocToolGroup tgg = (OBlocToolGroup) grf;
			Set<OLogRotatingMachine> logs = tgg.getNkLogicalReferences();
			// A group may cross page types only if it references no rotating machines.
			return logs.isEmpty();
		} else if (grf instanceof OToolBlocProcessInput ||
				(grf instanceof OToolBlocProcessOutput) ||
				(grf instanceof OToolBlocProcessProfiled) ||
				(grf instanceof OToolBlocProcessSource) ||
				(grf instanceof OToolBlocRampUp) ||
				(grf instanceof OToolBlocTorch) ||
				(grf instanceof OToolConnectTorch) ||
				(grf instanceof OToolConnectSep) ||
				(grf instanceof OToolBlocPiquage))
			return false;
		else if (grf instanceof OToolBlocUtilityInput || grf instanceof OToolBlocUtilityOutput)
			return false;

		// Any class not listed above may be pasted across page types.
		return true;
	}

	/**
	 * Built on the first defineGlobalAction call with one entry per component type from
	 * PetroManager, then reused by later calls.
	 */
	private GlobalActionType[] __componentsGlobalActions = null;

	@Override
	public void defineGlobalAction(BoxGlobalAction dlg) {
		dlg.addType(OLogVar.getGlobalAction());
		dlg.addType(LogCst.getGlobalAction());
		if (__componentsGlobalActions == null) {
			int[] dataTypes = ((PetroManager) getLogicalManager()).getComponentTypes();
			__componentsGlobalActions = new GlobalActionType[dataTypes.length];
			for (int i = 0; i < dataTypes.length; i++)
				__componentsGlobalActions[i] = new GlobalActionTypeForLogNodes(dataTypes[i]);
		}
		for (GlobalActionType action : __componentsGlobalActions)
			dlg.addType(action);
		super.defineGlobalAction(dlg);
	}

	/**
	 * Both caches are created in initDoc, listen to logical changes, and are null before initDoc
	 * and after trash.
	 */
	private OComputeCache _cacheCompute = null;
	private OComputeCache _cacheSimul = null;

	/**
	 * @return the Compute of type Moca
	 */
	public OComputeCache getCacheCompute() {
		return _cacheCompute;
	}

	/**
	 * @return the Compute of type Simul
	 */
	public OComputeCache getCacheSimul() {
		return _cacheSimul;
	}

	public void invalideComputeCache() {
		// Clears both caches together; doAfterOptionChanged calls this when a relevant option
		// changes.
		_cacheCompute.invalidComputeCache();
		_cacheSimul.invalidComputeCache();
	}

	public boolean isSimulMode() {
		// Simulation mode is read from the application's current mode for this document.
		return getAppl().getCurrentMode().isMode(this, "simul");
	}

	public boolean isTabsFlow() {
		// Returns true unless the Export/ConvertFlowTabsToVars option is set.
		return !getDocOptions().isProperty("Export", "ConvertFlowTabsToVars");
	}

	public boolean withCosts() {
		return getDocOptions().isProperty("Moca", "CostsEnable");
	}

	public boolean withDetailedCosts() {
		return getDocOptions().isProperty("Moca", "CostsDetailedEnable");
	}

	public LogZoneGeo getDefaultZoneGeo() {
		// Returns the first zone of logical type 54 whose Default property is true, or null if
		// none is marked.
		for (Iterator<LogZoneGeo> it = (Iterator<LogZoneGeo>) getLogicalManager().iterator(54); it
				.hasNext();) {
			LogZoneGeo zg = it.next();
			if (zg.getBoolProperty("Default"))
				return zg;
		}
		return null;
	}

	@Override
	public Set<File> getExternalsDependancies() {
		Set<File> files = new HashSet<File>();
		PetroManager mng = (PetroManager) getLogicalManager();
		// Only generic rotating machines (logical type 80) contribute a file.
		for (Iterator<? extends Logical> it = mng.iterator(80); it
				.hasNext();) {
			OLogRotatingMachine rot = (OLogRotatingMachine) it.next();
			if (rot.isGeneric()) {
				// Only the name returned by FileUtility.getFileName is kept, and it is resolved in
				// the user's module directory for the running application rather than at the
				// stored path.
				String fileName = FileUtility.getFileName(rot.getPetriFilePath());
				File blocFile = new File(GrifDirectories.getModuleHomeForUser(
						Appl.getAppl().getID()).getAbsolutePath()
						+ File.separator + fileName);
				files.add(blocFile);
			}
		}
		// Every component in the 70–92 type range contributes its file the same way; the HashSet
		// merges components that resolve to the same path.
		for (Iterator<? extends Logical> it = mng.iterator(70, 92); it.hasNext();) {
			OComponentWithRdp comp = (OComponentWithRdp) it.next();
			String fileName = FileUtility.getFileName(comp.getPetriFilePath());
			File blocFile = new File(GrifDirectories.getModuleHomeForUser(
					Appl.getAppl().getID()).getAbsolutePath()
					+ File.separator + fileName);
			files.add(blocFile);
		}
		return files;
	}

	/**
	 * Loaded once when the class is loaded and shared by all documents.
	 */
	private static Icon __pgIconUtil = ResIcon.getIcon("PAGE_U");

	@Override
	public Icon getIcon(int mngType, int pgType) {
		// Page type 1001 gets the utility icon; every other type uses the base icon.
		if (pgType == 1001)
			return __pgIconUtil;
		return super.getIcon(mngType, pgType);
	}

}
