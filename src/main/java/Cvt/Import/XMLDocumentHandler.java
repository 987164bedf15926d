package Cvt.Import;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Base des lecteurs de documents. Un document se lit en deux passes sur le même fichier :
 * <ol>
 * <li>la passe de création ({@link XMLDocCreateHandler}) crée les objets : informations générales,
 * options, pages et graphiques, Logicals vides;</li>
 * <li>la passe de connexion ({@link XMLDocConnectHandler}) lit les Logicals, qui peuvent se
 * référencer les uns les autres, les associations graphique/Logical (médiateur), les options
 * d'impression et la banque de résultats.</li>
 * </ol>
 * Le fichier est découpé en sections, enfants de l'élément racine : chacune correspond à un état
 * du lecteur ({@link #STATE_GENERAL_INFO}, {@link #STATE_OPTIONS} ...). Les éléments d'une section
 * sont passés aux méthodes {@code startXxx}/{@code endXxx} de son état, que les lecteurs des
 * modules redéfinissent.
 * <p>
 * Une partie seulement du document peut être lue : {@link #initState(int)} choisit la section lue
 * (0 pour tout le document) et {@link #endState(int)} la section à la fin de laquelle la lecture
 * s'arrête ({@link BreakParsingSAXException}).
 * <p>
 * Les objets lus sont rangés par leur identifiant dans le fichier ({@link #getLogicalsMap()},
 * {@link #getGraphicsMap()}); la passe de connexion partage ces tables avec la passe de création.
 */
public abstract class XMLDocumentHandler extends XMLVersionHandler implements XMLHelperReader {

	/** Tout le document */
	public static final int STATE_DOCUMENT = 0;
	/** Informations générales ({@code <general-info>}) */
	public static final int STATE_GENERAL_INFO = 1;
	/** Options du document ({@code <options>}) */
	public static final int STATE_OPTIONS = 2;
	/** Logicals ({@code <logicals-manager>}, ou racine {@code <grif-part>}) */
	public static final int STATE_LOGICALS = 3;
	/** Pages et graphiques ({@code <pages-manager>}) */
	public static final int STATE_GRAPHICS = 4;
	/** Associations graphique/Logical ({@code <mediator>}) */
	public static final int STATE_MEDIATOR = 5;
	/** Options d'impression ({@code <print-options>}) */
	public static final int STATE_PRINT_OPTIONS = 6;
	/** Banque de résultats ({@code <bank>}) */
	public static final int STATE_BANK = 7;
	/** Paramètres d'un cas d'analyse ({@code <caparams>}, dans la banque ou seuls dans un fichier) */
	public static final int STATE_CA_PARAMS = 9;

	/** Élément racine d'un fichier qui ne contient que des Logicals (modèle) */
	public static final String GRIF_PART = "grif-part";

	/** Clé (dans les attributs d'un élément) des attributs des éléments fils terminés */
	protected static final String ENDED_SONS_KEY = "@EndedSons";
	/** Clé (dans les attributs d'un élément) du Logical lu par cet élément */
	public static final String LOG_KEY = "@Log";
	/** Clé du porteur des propriétés lues par les éléments fils */
	public static final String LOG_PROP_PARENT_KEY = "@LogPropParent";

	/** Document lu */
	protected Document _doc;

	/** Logicals lus, par leur identifiant dans le fichier */
	protected Map<Long, Logical> _logicalsMap;
	/** Graphiques lus, par leur identifiant dans le fichier */
	protected Map<Long, ToolGraph> _graphicsMap;
	/** Pages racines lues, par leur ordre dans le fichier */
	protected Map<Integer, Page> _pagesMap;
	/** Pages lues (racines et groupes), par leur identifiant dans le fichier */
	protected Map<String, Page> _pagesById;
	/** Graphiques de groupe lus et la page qui les contient */
	protected Map<ToolGraph, Page> _groupsMap;

	/** Page des graphiques lus */
	protected Page _curPage = null;
	/** Le fichier est ajouté à un document : nouveaux identifiants de création */
	protected boolean _needNewID = false;
	/** La première page lue réutilise la première page du document */
	protected boolean _firstPage = true;
	/** Fournisseur du document (accès aux données externes : résultats, images) */
	protected DocumentProvider _documentProvider = null;

	/** Section lue (0 : tout le document) */
	protected int _startingState = STATE_DOCUMENT;
	/** Section à la fin de laquelle la lecture s'arrête (0 : fin du document) */
	protected int _endingState = STATE_DOCUMENT;
	/** Section courante */
	protected int _state = STATE_DOCUMENT;

	/** Profondeur (dans la pile des éléments) de l'élément de la section courante */
	private int _sectionDepth = -1;
	/** États à retrouver à la fin des sections imbriquées (paramètres d'un cas) */
	private final LinkedList<int[]> _statesStack = new LinkedList<>();
	/** Attributs de l'élément qui se termine (pour {@link #getSonsAttribut(String)}) */
	private Map _endedElement = null;

	/**
	 * Lecteur d'un document
	 * @param doc le document dans lequel les objets sont lus
	 * @param version version de la DTD du module à supposer
	 * @param baseVersion version de la DTD de base à supposer
	 */
	protected XMLDocumentHandler(Document doc, String version, String baseVersion) {
		super(version, baseVersion);
		_doc = doc;
		_logicalsMap = new HashMap<>();
		_graphicsMap = new HashMap<>();
		// Linked maps keep file order. attachGroups walks the groups in the order they were read.
		_pagesMap = new LinkedHashMap<>();
		_pagesById = new HashMap<>();
		_groupsMap = new LinkedHashMap<>();
	}

	/**
	 * Lecteur qui poursuit la lecture faite par un autre : il lit le même document et partage
	 * les objets déjà lus.
	 * @param helper le lecteur précédent (passe de création)
	 * @param version version de la DTD du module à supposer
	 * @param baseVersion version de la DTD de base à supposer
	 */
	protected XMLDocumentHandler(XMLHelperReader helper, String version, String baseVersion) {
		super(version, baseVersion);
		_doc = helper.getDoc();
		// The tables are the helper's own objects, not copies, so the connection pass sees
		// everything the creation pass created.
		_logicalsMap = helper.getLogicalsMap();
		_graphicsMap = helper.getGraphicsMap();
		_applVersion = helper.getApplVersion();
		if (helper instanceof XMLDocumentHandler) {
			XMLDocumentHandler src = (XMLDocumentHandler) helper;
			_pagesMap = src._pagesMap;
			_pagesById = src._pagesById;
			_groupsMap = src._groupsMap;
			_firstPage = src._firstPage;
			_needNewID = src._needNewID;
			_documentProvider = src._documentProvider;
			_curPage = src._curPage;
		} else {
			_pagesMap = new LinkedHashMap<>();
			_pagesById = new HashMap<>();
			_groupsMap = new LinkedHashMap<>();
			_needNewID = helper.appendDoc();
		}
	}

	// ----------------------------------------------------------------------------------
	// Paramètres de la lecture
	// ----------------------------------------------------------------------------------

	/** @param firstPage false pour que chaque page lue soit ajoutée au document */
	public void setFirstPage(boolean firstPage) {
		_firstPage = firstPage;
	}

	/** @param needNewID true si le fichier est ajouté à un document (nouveaux identifiants) */
	public void setNeedNewID(boolean needNewID) {
		_needNewID = needNewID;
	}

	/** @param provider le fournisseur du document lu */
	public void setDocumentProvider(DocumentProvider provider) {
		_documentProvider = provider;
	}

	public DocumentProvider getDocumentProvider() {
		return _documentProvider;
	}

	/** @param page la page qui reçoit les graphiques lus */
	public void setCurPage(Page page) {
		_curPage = page;
	}

	/** @param state la section à lire (0 pour tout le document) */
	public void initState(int state) {
		_startingState = state;
		// The sections are found from the root of the file; only the parameters of a case can be
		// read from a file that holds nothing else (their element is then the root).
		_state = state == STATE_CA_PARAMS ? state : STATE_DOCUMENT;
		_sectionDepth = -1;
		_statesStack.clear();
	}

	/** @param state la section à la fin de laquelle la lecture s'arrête (0 : fin du document) */
	public void endState(int state) {
		_endingState = state;
	}

	@Override
	public int getStartingState() {
		return _startingState;
	}

	public int getEndingState() {
		return _endingState;
	}

	public int getState() {
		return _state;
	}

	/** Change la section courante */
	public void changeState(int state) {
		_state = state;
	}

	// ----------------------------------------------------------------------------------
	// XMLHelperReader
	// ----------------------------------------------------------------------------------

	@Override
	public Document getDoc() {
		return _doc;
	}

	@Override
	public boolean appendDoc() {
		return _needNewID;
	}

	@Override
	public Page getCurPage() {
		// Before any page is read, graphics go to the document's current page.
		if (_curPage == null && _doc != null)
			return _doc.getCurrentPage();
		return _curPage;
	}

	@Override
	public Map<Long, Logical> getLogicalsMap() {
		return _logicalsMap;
	}

	@Override
	public Map<Long, ToolGraph> getGraphicsMap() {
		return _graphicsMap;
	}

	/** @return les pages racines lues, par leur ordre dans le fichier (0 pour la première) */
	public Map<Integer, Page> getPagesMap() {
		return _pagesMap;
	}

	/** @return le Logical lu par un élément (rangé dans ses attributs), ou null */
	public Logical getLogical(Map attribMap) {
		Object log = attribMap.get(LOG_KEY);
		return log instanceof Logical ? (Logical) log : null;
	}

	/**
	 * @return le gestionnaire de Logicals de la section lue (celui du type donné par l'élément
	 *         {@code <logicals-manager type="..">} d'un document à plusieurs gestionnaires)
	 */
	protected DataManager getCurrentManager() {
		// The nearest "@Mng" in the father's attributes wins, so a sub-manager chosen by a
		// logicals-manager element applies to its children.
		Object mng = getFatherAttribut("@Mng");
		if (mng instanceof DataManager)
			return (DataManager) mng;
		return _doc.getLogicalManager();
	}

	// ----------------------------------------------------------------------------------
	// Pile des éléments
	// ----------------------------------------------------------------------------------

	/** Empile un élément (un élément artificiel peut être empilé avant une lecture) */
	@Override
	public void pushElement(String name, Map attribs) {
		super.pushElement(name, attribs);
	}

	/** Dépile un élément */
	@Override
	public Map popElement(String name) {
		return super.popElement(name);
	}

	/**
	 * Cherche une valeur dans les attributs des fils de l'élément qui se termine (du plus récent au
	 * plus ancien) : les fils y laissent leurs résultats ("@Result", "@Law" ...).
	 * @return la valeur, ou null
	 */
	public Object getSonsAttribut(String key) {
		// Only set while an element's end is being dispatched; outside that, this returns null.
		Map ended = _endedElement;
		if (ended == null)
			return null;
		Object sons = ended.get(ENDED_SONS_KEY);
		if (!(sons instanceof List))
			return null;
		List list = (List) sons;
		// The latest son wins. For sons {@Result:a}, {@Law:b}, {@Result:c}, key "@Result" gives c.
		for (int i = list.size() - 1; i >= 0; i--) {
			Object val = ((Map) list.get(i)).get(key);
			if (val != null)
				return val;
		}
		return null;
	}

	/** @return les attributs des fils terminés d'un élément, dans leur ordre */
	protected List<Map> getEndedSons(Map attribMap) {
		Object sons = attribMap.get(ENDED_SONS_KEY);
		if (sons instanceof List)
			return (List<Map>) sons;
		// The empty list is not stored, so adding to it changes nothing in the element.
		return new ArrayList<>();
	}

	// ----------------------------------------------------------------------------------
	// Sections
	// ----------------------------------------------------------------------------------

	/**
	 * @return la section que commence un élément enfant de la racine, -1 si ce n'en est pas une
	 */
	protected int getSectionState(String name) {
		switch (name) {
		case "general-info":
			return STATE_GENERAL_INFO;
		case "options":
			return STATE_OPTIONS;
		case "logicals-manager":
			return STATE_LOGICALS;
		case "pages-manager":
			return STATE_GRAPHICS;
		case "mediator":
			return STATE_MEDIATOR;
		case "print-options":
			return STATE_PRINT_OPTIONS;
		case "bank":
			return STATE_BANK;
		default:
			return -1;
		}
	}

	/** @return true si les éléments de cette section sont lus */
	protected boolean isStateRead(int state) {
		// Elements at document level are never dispatched.
		if (state == STATE_DOCUMENT)
			return false;
		if (_startingState == STATE_DOCUMENT)
			return true;
		// Reading the bank also reads the case parameters nested in it.
		if (_startingState == STATE_BANK)
			return state == STATE_BANK || state == STATE_CA_PARAMS;
		return state == _startingState;
	}

	@Override
	protected void startEntity(String name, Map attribMap) throws SAXException {
		super.startEntity(name, attribMap);
		// Depth counts this element: the root is 1 and section elements are 2.
		int depth = _elementsStack.size();
		if (depth == 1 && GRIF_PART.equals(name)) {
			enterSection(STATE_LOGICALS, depth);
		} else if ("caparams".equals(name)) {
			enterSection(STATE_CA_PARAMS, depth);
		} else if (depth == 2 && _state == STATE_DOCUMENT) {
			int section = getSectionState(name);
			if (section > 0)
				enterSection(section, depth);
		}
		if (isStateRead(_state))
			dispatchStart(_state, name, attribMap);
	}

	@Override
	protected void endEntity(String name, Map attribMap) throws SAXException {
		super.endEntity(name, attribMap);
		if (attribMap == null)
			return;
		// The element has already left the stack, hence the +1 to get the depth it had when it
		// started.
		int depth = _elementsStack.size() + 1;
		int state = _state;
		Map previousEnded = _endedElement;
		// While dispatched, this element is the one whose sons getSonsAttribut searches. The
		// finally restores the previous one even if the handler throws.
		_endedElement = attribMap;
		try {
			if (isStateRead(state))
				dispatchEnd(state, name, attribMap);
		} finally {
			_endedElement = previousEnded;
		}
		// The element keeps its own sons only while it is read; it hands itself to its father.
		attribMap.remove(ENDED_SONS_KEY);
		if (!_elementsStack.isEmpty()) {
			// The head of the stack is the father of the element that ended.
			Map father = _elementsStack.getFirst();
			List sons = (List) father.get(ENDED_SONS_KEY);
			if (sons == null) {
				sons = new ArrayList();
				father.put(ENDED_SONS_KEY, sons);
			}
			sons.add(attribMap);
		}
		// The section closes only when the element that opened it ends.
		if (depth == _sectionDepth)
			leaveSection(state);
	}

	private void enterSection(int state, int depth) {
		// State and depth are saved together, so a nested caparams section returns to the
		// enclosing bank section and its depth.
		_statesStack.addFirst(new int[] { _state, _sectionDepth });
		_state = state;
		_sectionDepth = depth;
	}

	private void leaveSection(int state) throws SAXException {
		int[] previous = _statesStack.isEmpty() ? new int[] { STATE_DOCUMENT, -1 } : _statesStack.removeFirst();
		// endSection runs before any stop, so groups are attached even when reading ends at the
		// graphics section.
		if (isStateRead(state))
			endSection(state);
		_state = previous[0];
		_sectionDepth = previous[1];
		// State is restored before the stop is thrown, so the handler is left at the enclosing
		// level.
		if (_endingState != STATE_DOCUMENT && state == _endingState)
			throw new BreakParsingSAXException();
	}

	/**
	 * Fin d'une section lue (avant l'arrêt éventuel de la lecture)
	 * @param state la section terminée
	 */
	protected void endSection(int state) throws SAXException {
		if (state == STATE_GRAPHICS)
			attachGroups();
	}

	/**
	 * Range chaque graphique de groupe lu dans sa page : le groupe a cette page pour parente et la
	 * page contient le graphique.
	 */
	protected void attachGroups() {
		// A copy of the entries is walked so that setParentPage and add cannot disturb the
		// iteration.
		for (Map.Entry<ToolGraph, Page> entry : new ArrayList<>(_groupsMap.entrySet())) {
			ToolGraph tg = entry.getKey();
			Page page = entry.getValue();
			if (tg == null || page == null)
				continue;
			if (tg instanceof ToolGroup) {
				Group group = ((ToolGroup) tg).getGroup();
				// A group is never made its own parent page.
				if (group != null && group != page)
					group.setParentPage(page);
			}
			if (tg.getParentPage() != page)
				tg.setParentPage(page);
			// The graphic is added only if absent, so running this twice does not duplicate it.
			if (page.indexOf(tg) < 0)
				page.add(tg);
		}
		// Cleared so a later graphics section attaches only its own groups.
		_groupsMap.clear();
	}

	private void dispatchStart(int state, String name, Map attribMap) throws SAXException {
		switch (state) {
		case STATE_GENERAL_INFO:
			startGeneralInfo(name, attribMap);
			break;
		case STATE_OPTIONS:
			startOptions(name, attribMap);
			break;
		case STATE_LOGICALS:
			startLogical(name, attribMap);
			break;
		case STATE_GRAPHICS:
			startGraphic(name, attribMap);
			break;
		case STATE_MEDIATOR:
			startMediators(name, attribMap);
			break;
		case STATE_PRINT_OPTIONS:
			startPrintOptions(name, attribMap);
			break;
		case STATE_BANK:
			startBank(name, attribMap);
			break;
		case STATE_CA_PARAMS:
			startCAParams(name, attribMap);
			break;
		default:
			break;
		}
	}

	private void dispatchEnd(int state, String name, Map attribMap) throws SAXException {
		switch (state) {
		case STATE_GENERAL_INFO:
			endGeneralInfo(name, attribMap);
			break;
		case STATE_OPTIONS:
			endOptions(name, attribMap);
			break;
		case STATE_LOGICALS:
			endLogical(name, attribMap);
			break;
		case STATE_GRAPHICS:
			endGraphic(name, attribMap);
			break;
		case STATE_MEDIATOR:
			endMediators(name, attribMap);
			break;
		case STATE_PRINT_OPTIONS:
			endPrintOptions(name, attribMap);
			break;
		case STATE_BANK:
			endBank(name, attribMap);
			break;
		case STATE_CA_PARAMS:
			endCAParams(name, attribMap);
			break;
		default:
			break;
		}
	}

	// ----------------------------------------------------------------------------------
	// Éléments des sections : rien n'est lu par défaut
	// ----------------------------------------------------------------------------------

	protected void startGeneralInfo(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de création
	}

	protected void endGeneralInfo(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de création
	}

	protected void startOptions(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de création
	}

	protected void endOptions(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de création
	}

	protected void startLogical(String realName, Map attribMap) throws SAXException {
		// lu par les passes
	}

	protected void endLogical(String realName, Map attribMap) throws SAXException {
		// lu par les passes
	}

	protected void startGraphic(String realName, Map attribMap) throws SAXException {
		// lu par les passes
	}

	protected void endGraphic(String realName, Map attribMap) throws SAXException {
		// lu par les passes
	}

	protected void startMediators(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void endMediators(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void startPrintOptions(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void endPrintOptions(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void startBank(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void endBank(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void startCAParams(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	protected void endCAParams(String realName, Map attribMap) throws SAXException {
		// section lue par la passe de connexion
	}

	// ----------------------------------------------------------------------------------
	// Fin de la lecture
	// ----------------------------------------------------------------------------------

	/**
	 * Libère ce qui a servi à la lecture.
	 * @param onlyUnused true pour ne libérer que ce qui n'est plus utile (les tables des objets lus
	 *        restent disponibles), false pour tout libérer
	 */
	public void clean(boolean onlyUnused) {
		// The pages are padded with empty slots when the graphics are placed by index; a graphic
		// that could not be read leaves an empty slot, removed here.
		if (_doc != null && _doc.getGraphicManager() != null) {
			Iterator<Page> pages = _doc.getGraphicManager().pageIterator();
			// Pages are copied first so the page iterator is not walked while slots are removed.
			List<Page> all = new ArrayList<>();
			while (pages.hasNext())
				all.add(pages.next());
			for (Page page : all) {
				int idx;
				// The index is searched again after each removal, because removing shifts the
				// remaining slots.
				while ((idx = page.indexOf(null)) >= 0) {
					Loggeur.log(Loggeur.FINE, "Empty graphic slot " + idx + " removed from page " + page.getName());
					page.remove(idx);
				}
			}
		}
		_elementsStack.clear();
		_statesStack.clear();
		_endedElement = null;
		// With onlyUnused, the tables of objects read stay available, for example to a connection
		// pass sharing them.
		if (!onlyUnused) {
			_logicalsMap.clear();
			_graphicsMap.clear();
			_pagesMap.clear();
			_pagesById.clear();
			_groupsMap.clear();
			_curPage = null;
		}
	}
}
