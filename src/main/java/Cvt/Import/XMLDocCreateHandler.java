package Cvt.Import;

import Cvt.Assumption.LogAssumption;
import Cvt.Att.Attribut;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.File.LogFile;
import Cvt.GeneralInfo;
import Cvt.Graphic.AbstractToolLine;
import Cvt.Graphic.Group;
import Cvt.Graphic.LinkPoint;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolEllipse;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLine;
import Cvt.Graphic.ToolPage;
import Cvt.Graphic.ToolPolygon;
import Cvt.Graphic.ToolRectangle;
import Cvt.Images.DocImage;
import Cvt.Images.ToolNodeImagesList;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogAction;
import Cvt.Logical.LogComment;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.LogPage;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.ModificationMadeByUser;
import Cvt.Util.Draw.LinePaintConfiguration;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Bean.CvtLong;
import Util.File.TemporaryFileCreator;
import Util.Graphics.TextPaintConfiguration;
import Util.Logging.Loggeur;
import Util.Math.CvtDimension;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Première passe de la lecture d'un document : elle crée les objets du document.
 * <ul>
 * <li>les informations générales et leurs images, les options du document;</li>
 * <li>les pages et leurs graphiques ({@link #createGraphic(String, Map)}), avec leurs styles;</li>
 * <li>les Logicals, vides ({@link #createLogical(String, Map)}) : ils sont rangés par leur
 * identifiant et ne sont lus que par la seconde passe ({@link XMLDocConnectHandler}), lorsque tous
 * les Logicals qu'ils peuvent référencer existent;</li>
 * <li>le contenu des graphiques (courbes et style) des Logicals {@link CourbeControleur}.</li>
 * </ul>
 * Les lecteurs des modules ajoutent leurs graphiques et leurs Logicals en redéfinissant
 * {@link #createGraphic(String, Map)} et {@link #createLogical(String, Map)}.
 */
public class XMLDocCreateHandler extends XMLDocumentHandler {

	/** Éléments de la section des Logicals qui ne sont jamais des Logicals */
	protected static final Set<String> NOT_LOGICAL_ELEMENTS = new HashSet<>(Arrays.asList("dtd-version", "license", "lf", "arg",
			"args", "propfl", "proplaw", "law", "param", "lawfactor", "logprop", "script-item", "plugin-props", CourbeData.XML_ELEMENT,
			CourbeData.XML_GENERIC, "style", "options", "option", CourbeStyleOptions.XML_ELEMENT, "constraint"));

	/** Versions de l'historique lues dans les informations générales */
	private List<String> _histoRead = null;

	/** Courbes lues d'un graphique, en attente de son style */
	private final Map<CourbeControleur, List<CourbeData>> _pendingCourbes = new IdentityHashMap<>();

	/**
	 * Creation pass on a fresh document. The tables of objects read start empty here and are
	 * handed to the connection pass afterwards.
	 */
	public XMLDocCreateHandler(Document doc, String version, String baseVersion) {
		super(doc, version, baseVersion);
	}

	/**
	 * Continues a previous reader's work on the same document and shares the tables it filled.
	 */
	public XMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion) {
		super(helper, version, baseVersion);
	}

	// ----------------------------------------------------------------------------------
	// Informations générales
	// ----------------------------------------------------------------------------------

	@Override
	protected void startGeneralInfo(String realName, Map attribMap) throws SAXException {
		// Histo and modification elements are only read inside the general-info section. Any histo
		// element met before its general-info start is dropped, because the list is still null
		// then.
		GeneralInfo info = _doc.getGenInfo();
		if ("general-info".equals(realName)) {
			Object val = attribMap.get("name");
			if (val != null)
				info.setName(val.toString());
			val = attribMap.get("version");
			if (val != null)
				info.setVersion(val.toString());
			val = attribMap.get("pid");
			if (val != null)
				info.setPid(val.toString());
			val = attribMap.get("author");
			if (val != null)
				info.setAuthor(val.toString());
			val = attribMap.get("date");
			if (val != null)
				info.setDate(val.toString());
			// The list lives from the start of general-info to its end; endGeneralInfo merges it
			// into the history and then resets it to null.
			_histoRead = new ArrayList<>();
		} else if ("histo".equals(realName)) {
			Object appl = attribMap.get("appl");
			if (appl != null && _histoRead != null)
				_histoRead.add(appl.toString());
		} else if ("modification".equals(realName)) {
			ModificationMadeByUser modif = new ModificationMadeByUser();
			// A modification without a date gets 0. Missing user, description and versions become
			// empty strings, never null.
			Long date = getLongAttribut(attribMap, "date", Long.valueOf(0L));
			modif.setDate(date.longValue());
			modif.setUserName(getAttribut(attribMap, "user", ""));
			Object desc = attribMap.get("desc");
			modif.setDesc(desc == null ? "" : desc.toString());
			modif.setVersionUser(getAttribut(attribMap, "vuser", ""));
			modif.setVersionSoftware(getAttribut(attribMap, "vsoft", ""));
			info.addModification(modif);
		}
	}

	@Override
	protected void endGeneralInfo(String realName, Map attribMap) throws SAXException {
		GeneralInfo info = _doc.getGenInfo();
		if ("comment".equals(realName)) {
			Object chars = attribMap.get(CHAR_KEY);
			info.setComment(chars == null ? "" : chars.toString());
		} else if ("image".equals(realName)) {
			DocImage img = readImage(attribMap);
			if (img != null)
				info.getImages().addImageKeepingID(img);
		} else if ("general-info".equals(realName)) {
			// The versions read come first; the version that wrote the file was added before reading.
			List<String> histo = new ArrayList<>();
			if (_histoRead != null)
				histo.addAll(_histoRead);
			String[] current = info.getHisto();
			if (current != null)
				histo.addAll(Arrays.asList(current));
			// For example, if the file lists histo A then B and the document already holds C, the
			// history becomes A, B, C.
			info.setHisto(histo);
			_histoRead = null;
		}
	}

	/**
	 * Lit une image du document : son contenu est dans l'élément (base 64) ou, dans un document
	 * compressé, dans une entrée séparée lue par le lecteur de données du fournisseur.
	 */
	protected DocImage readImage(Map attribMap) throws SAXParseException {
		DocImage img = new DocImage();
		Object chars = attribMap.get(CHAR_KEY);
		// Text made only of whitespace counts as absent. It is then removed so readXML does not
		// take the blank text as the image content.
		boolean inline = chars != null && !chars.toString().trim().isEmpty();
		if (!inline)
			attribMap.remove(CHAR_KEY);
		img.readXML(attribMap, this);
		if (inline)
			return img;
		DocumentProvider.DataReader reader = _documentProvider == null ? null : _documentProvider.getDataReader();
		// Without a reader, or with the plain XML reader, the content could only have been inline.
		// The image is returned without content.
		if (reader == null || reader instanceof DocumentProviderXML.DataReaderXML)
			return img;
		try {
			// The temporary file name starts with "img" followed by the image id, for example
			// "img12" for id 12, and ends with ".png".
			File tmp = TemporaryFileCreator.createTempFile("img" + img.getId(), ".png");
			// The entity must be opened before its data is read and closed afterwards, around the
			// single readData call.
			reader.startEntity(img);
			reader.readData(new DocumentProvider.LazyDocumentData(img, DocImage.getURI(img), null, tmp));
			reader.endEntity(img);
			img.setTmpFile(tmp);
			img.loadEntity(this, _doc, getMessages());
		} catch (Exception e) {
			Loggeur.log(e);
			getMessages().addWarning(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return img;
	}

	// ----------------------------------------------------------------------------------
	// Options
	// ----------------------------------------------------------------------------------

	@Override
	protected void endOptions(String realName, Map attribMap) throws SAXException {
		if ("option".equals(realName)) {
			try {
				// A failing option is only logged, so the options after it are still read.
				_doc.getDocOptions().readExternalXML(attribMap, this);
			} catch (Exception e) {
				Loggeur.log(Loggeur.WARNING, "Option " + attribMap.get("key") + "/" + attribMap.get("id") + ": " + e.getMessage());
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// Logicals
	// ----------------------------------------------------------------------------------

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		if ("logicals-manager".equals(realName)) {
			DataManager mng = _doc.getLogicalManager();
			// The type attribute only selects a sub-manager when the manager is a multi-manager;
			// otherwise it is ignored.
			Long type = getLongAttribut(attribMap, "type", null);
			if (type != null && mng.isMultiManager())
				mng = mng.getSubManager(type.intValue());
			// Child elements find this manager through getCurrentManager, which looks up "@Mng" in
			// the father's attributes.
			attribMap.put("@Mng", mng);
			mng.readExternalXML(attribMap, this);
			return;
		}
		// This must run before the NOT_LOGICAL_ELEMENTS test. That set includes the curve,
		// generic, style, options and curve options names, so testing it first would drop every
		// curve and chart style.
		if (startCourbeContent(realName, attribMap))
			return;
		if (NOT_LOGICAL_ELEMENTS.contains(realName))
			return;
		// Only elements carrying a creation index can be logicals.
		if (attribMap.get("id") == null)
			return;
		// An element with an id whose name createLogical does not know yields null and is silently
		// skipped.
		Logical log = createLogical(realName, attribMap);
		if (log != null)
			registerLogical(log, attribMap);
	}

	@Override
	protected void endLogical(String realName, Map attribMap) throws SAXException {
		// Curve content is checked first so that the end of a curve or a style is never taken for
		// the end of a Logical.
		if (endCourbeContent(realName, attribMap))
			return;
		Logical log = getLogical(attribMap);
		// Curves still waiting when their controller ends are added now, whether or not a style
		// element came.
		if (log instanceof CourbeControleur)
			flushCourbes((CourbeControleur) log);
	}

	/**
	 * Range un Logical créé : index de création ($Create), document, table des Logicals lus (par
	 * l'identifiant du fichier) et attributs de l'élément (pour les éléments fils).
	 */
	protected void registerLogical(Logical log, Map attribMap) throws SAXParseException {
		Long id = getLongAttribut(attribMap, "id", null);
		if (id == null)
			return;
		// When the file is appended to a document, the creation index comes from the manager so it
		// does not collide with existing ones. Otherwise the file's id is reused. The table key is
		// always the file id, because the connection pass resolves references by that id.
		long createIdx = _needNewID ? getCurrentManager().nextIdx() : id.longValue();
		log.setProperty(Logical.PROP_CREATE, new CvtLong(createIdx));
		log.setDocOnly(_doc);
		_logicalsMap.put(id, log);
		// Children find their Logical under LOG_KEY; getCourbeControleur relies on this for curves
		// and styles.
		attribMap.put(LOG_KEY, log);
	}

	/**
	 * Crée un Logical vide d'après le nom de son élément.
	 * @param realName le nom de l'élément
	 * @param attribMap ses attributs
	 * @return le Logical, ou null si l'élément n'est pas un Logical connu
	 */
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		switch (realName) {
		case "cst": {
			String name = getAttribut(attribMap, "name", "");
			// A missing or unparsable value gives 0.0. Leading and trailing spaces are accepted.
			double value = 0.0;
			Object val = attribMap.get("val");
			if (val != null) {
				try {
					value = Double.parseDouble(val.toString().trim());
				} catch (NumberFormatException e) {
					value = 0.0;
				}
			}
			return getCurrentManager().createVar(name, Double.valueOf(value), CvtDomain.FLOAT, CvtDimension.OTHER, true);
		}
		case LogComment.ID_XML:
			return new LogComment();
		case LogDynaField.ID_XML:
			return new LogDynaField();
		case "util": {
			Object type = attribMap.get("t");
			// A util element with no "t" attribute is taken as a curve controller. Any other "t"
			// value yields null.
			if (type == null || CourbeControleur.ID_XML.equals(type.toString()))
				return new CourbeControleur();
			return null;
		}
		case Attribut.ID_XML:
			return new Attribut();
		case LogFile.ID_XML:
			return new LogFile();
		case LogAssumption.ID_XML:
			return new LogAssumption();
		case LogAction.ID_XML:
			return new LogAction();
		case LogPage.ID_XML:
			return new LogPage();
		case LogZoneGeo.ID_XML:
			return new LogZoneGeo();
		default:
			return null;
		}
	}

	// ----------------------------------------------------------------------------------
	// Contenu des graphiques (courbes)
	// ----------------------------------------------------------------------------------

	/**
	 * @param type le type de style lu ("line", "bar" ...)
	 * @return un nouveau style de ce type, ou null s'il est inconnu
	 */
	protected CourbesStyle createCourbeStyle(String type) {
		CourbesStyle style = CourbeControleur.getStyle(type);
		// The clone keeps the options read for this chart off the instance returned by getStyle.
		return style == null ? null : style.clone();
	}

	private CourbeControleur getCourbeControleur() {
		Object log = getFatherAttribut(LOG_KEY);
		return log instanceof CourbeControleur ? (CourbeControleur) log : null;
	}

	private boolean startCourbeContent(String realName, Map attribMap) throws SAXException {
		if (CourbeData.XML_ELEMENT.equals(realName)) {
			// Outside a controller the element is not consumed here. startLogical then drops it
			// anyway, because the name is in NOT_LOGICAL_ELEMENTS.
			if (getCourbeControleur() == null)
				return false;
			CourbeData data = CourbeData.createFromXMLType(getAttribut(attribMap, "type", ""));
			if (data == null) {
				getMessages().addWarning("Unknown curve type " + attribMap.get("type"));
				// The element is consumed but no "@CourbeData" is stored. Its generic sons then
				// fall through and are dropped by NOT_LOGICAL_ELEMENTS, and nothing is queued at
				// its end.
				return true;
			}
			data.readExternalXML(attribMap);
			data.setDoc(_doc);
			attribMap.put("@CourbeData", data);
			return true;
		}
		if (CourbeData.XML_GENERIC.equals(realName)) {
			Object data = getFatherAttribut("@CourbeData");
			if (data instanceof CourbeData)
				((CourbeData) data).readGenericXML(attribMap);
			// Returns true whenever a curve is stored in the father, even when the stored value is
			// not a CourbeData.
			return data != null;
		}
		if ("style".equals(realName)) {
			CourbeControleur ctrl = getCourbeControleur();
			if (ctrl == null)
				return false;
			CourbesStyle style = createCourbeStyle(getAttribut(attribMap, "type", ""));
			if (style == null) {
				getMessages().addWarning("Unknown chart style " + attribMap.get("type"));
				// With an unknown type, the options that follow are read into the controller's
				// current style.
				style = ctrl.getStyle();
			} else {
				ctrl.setStyle(style);
			}
			// Curves read before the style are added only once the style is in place. Curves read
			// later wait until the controller ends.
			flushCourbes(ctrl);
			attribMap.put("@Style", style);
			return true;
		}
		if (CourbeStyleOptions.XML_ELEMENT.equals(realName)) {
			Object style = getFatherAttribut("@Style");
			if (!(style instanceof CourbesStyle))
				return false;
			Long id = getLongAttribut(attribMap, "id", null);
			CourbeStyleOptions opts = id == null ? null : ((CourbesStyle) style).getCourbeOptions(id.longValue());
			if (opts != null)
				attribMap.put("@CourbeOptions", opts);
			else
				attribMap.put("@CourbeOptionsSkip", Boolean.TRUE);
			return true;
		}
		if ("options".equals(realName))
			return getFatherAttribut("@Style") != null;
		return false;
	}

	private boolean endCourbeContent(String realName, Map attribMap) throws SAXException {
		if (CourbeData.XML_ELEMENT.equals(realName)) {
			Object data = attribMap.get("@CourbeData");
			CourbeControleur ctrl = getCourbeControleur();
			if (data instanceof CourbeData && ctrl != null)
				_pendingCourbes.computeIfAbsent(ctrl, k -> new ArrayList<>()).add((CourbeData) data);
			return data != null || ctrl != null;
		}
		if ("option".equals(realName)) {
			// The skip test comes first, before the general options of the style are tried as a
			// fallback.
			if (getFatherAttribut("@CourbeOptionsSkip") != null)
				return true;
			Object target = getFatherAttribut("@CourbeOptions");
			if (target == null) {
				Object style = getFatherAttribut("@Style");
				if (style instanceof CourbesStyle)
					target = ((CourbesStyle) style).getOptions();
			}
			if (target instanceof Cvt.Option.OptionsTools) {
				try {
					((Cvt.Option.OptionsTools) target).readExternalXML(attribMap, this);
				} catch (Exception e) {
					Loggeur.log(Loggeur.WARNING, "Chart option " + attribMap.get("key") + "/" + attribMap.get("id") + ": " + e.getMessage());
				}
				return true;
			}
			return false;
		}
		return "style".equals(realName) && attribMap.get("@Style") != null;
	}

	/** Ajoute au graphique les courbes lues qui attendaient son style */
	private void flushCourbes(CourbeControleur ctrl) {
		// Removing the list means each curve is added once, even though a controller can be
		// flushed both at its style start and at its own end.
		List<CourbeData> datas = _pendingCourbes.remove(ctrl);
		if (datas == null)
			return;
		for (CourbeData data : datas)
			ctrl.addDataKeepingID(data);
	}

	// ----------------------------------------------------------------------------------
	// Pages et graphiques
	// ----------------------------------------------------------------------------------

	@Override
	protected void startGraphic(String realName, Map attribMap) throws SAXException {
		switch (realName) {
		case "pages-manager":
			_doc.getGraphicManager().readExternalXML(attribMap, this);
			break;
		case "page":
			startPage(attribMap);
			break;
		case "grf":
			startGrf(attribMap);
			break;
		case TextPaintConfiguration.ID_XML: {
			ToolGraph tg = getCurrentGraph();
			if (tg != null) {
				TextPaintConfiguration cfg = new TextPaintConfiguration();
				cfg.readExternalXML(attribMap, this);
				// A configuration without an id is stored under slot 0.
				tg.setFontCfg(cfg, getLongAttribut(attribMap, "id", Long.valueOf(0L)).intValue());
			}
			break;
		}
		case ShapePaintConfiguration.ID_XML: {
			ToolGraph tg = getCurrentGraph();
			if (tg != null) {
				int cfgID = getLongAttribut(attribMap, "id", Long.valueOf(0L)).intValue();
				ShapePaintConfiguration old = tg.getShapePaintCfg(cfgID);
				// An existing configuration is cloned and then overlaid. Attributes absent from
				// the element keep their previous values, and the stored instance is not changed
				// in place.
				ShapePaintConfiguration cfg = old == null ? new ShapePaintConfiguration() : old.clone();
				cfg.readExternalXML(attribMap, this);
				tg.setShapePaintCfg(cfg, cfgID);
			}
			break;
		}
		case "line-style": {
			ToolGraph tg = getCurrentGraph();
			if (tg instanceof ToolLine) {
				LinePaintConfiguration cfg = new LinePaintConfiguration();
				cfg.readExternalXML(attribMap, this);
				((ToolLine) tg).setConfiguration(cfg);
			}
			break;
		}
		case "pt": {
			// Points are collected in the enclosing grf element's attributes and applied when that
			// element ends.
			Map grf = getFatherEntity("grf");
			if (grf != null) {
				List<LinkPoint> points = (List<LinkPoint>) grf.get("@Points");
				if (points == null) {
					points = new ArrayList<>();
					grf.put("@Points", points);
				}
				points.add(new LinkPoint(getFloatAttribut(attribMap, "x").doubleValue(), getFloatAttribut(attribMap, "y").doubleValue()));
			}
			break;
		}
		case ToolNodeImagesList.ID_XML: {
			ToolGraph tg = getCurrentGraph();
			if (tg instanceof ToolDraw) {
				ToolNodeImagesList images = new ToolNodeImagesList();
				images.readExternalXML(attribMap, this, _doc.getGenInfo().getImages());
				((ToolDraw) tg).setImagesList(images);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void endGraphic(String realName, Map attribMap) throws SAXException {
		if ("grf".equals(realName)) {
			Object tg = attribMap.get("@Grf");
			Object points = attribMap.get("@Points");
			// Fewer than two points leave the line's own link points unchanged.
			if (tg instanceof AbstractToolLine && points instanceof List && ((List) points).size() >= 2)
				((AbstractToolLine) tg).setLinkPoints((List<LinkPoint>) points, true);
		}
	}

	/** @return le graphique de l'élément {@code <grf>} englobant, ou null */
	protected ToolGraph getCurrentGraph() {
		Object tg = getFatherAttribut("@Grf");
		return tg instanceof ToolGraph ? (ToolGraph) tg : null;
	}

	/**
	 * Une page : celle d'un groupe déjà lu (même identifiant que l'attribut "pge" de son
	 * graphique), ou une page racine; la première page racine reprend la première page du document
	 * s'il en a une ({@link #setFirstPage(boolean)}).
	 */
	private void startPage(Map attribMap) throws SAXException {
		String id = getAttribut(attribMap, "id", "");
		// An empty id never matches a known page.
		Page known = id.isEmpty() ? null : _pagesById.get(id);
		// A page whose id equals the "pge" attribute of a group graphic already read is the group
		// itself. It is read into the group and not counted among the root pages.
		if (known instanceof Group) {
			known.readExternalXML(attribMap, this);
			_curPage = known;
			attribMap.put("@Page", known);
			return;
		}
		// The index is the number of root pages read so far, so the first root page gets 0.
		int idx = _pagesMap.size();
		Page page;
		boolean isNew;
		// The document's first page is reused only for the first root page, only when not
		// appending, and only if the document has a page.
		if (_firstPage && !_needNewID && idx == 0 && _doc.getPages().size() > 0) {
			page = _doc.pageAt(0);
			isNew = false;
		} else {
			page = new Page(_doc);
			isNew = true;
		}
		page.readExternalXML(attribMap, this);
		// A reused page is already in the manager, so only new pages are added.
		if (isNew)
			_doc.getGraphicManager().addPage(page);
		_pagesMap.put(idx, page);
		if (!id.isEmpty())
			_pagesById.put(id, page);
		_curPage = page;
		attribMap.put("@Page", page);
	}

	/**
	 * @return la page qui reçoit les graphiques d'une page non lue (ignorée par le lecteur d'un
	 *         module) : elle n'est pas dans le document, les graphiques y attendent d'être rangés
	 */
	private Page getUnreadPage() {
		if (_unreadPage == null)
			_unreadPage = new Page(_doc);
		return _unreadPage;
	}

	/** Page des graphiques des pages non lues */
	private Page _unreadPage = null;

	/** Un graphique : créé d'après son type ("t"), lu puis rangé par son identifiant */
	private void startGrf(Map attribMap) throws SAXException {
		// The graphics of a page that a module handler did not read are kept out of the pages.
		Map pageElement = getFatherEntity("page");
		// A page element without "@Page" was not read by startPage, so its graphics go to a page
		// that stays out of the document.
		if (pageElement != null && pageElement.get("@Page") == null)
			_curPage = getUnreadPage();
		String type = getAttribut(attribMap, "t", "");
		ToolGraph tg = createGraphic(type, attribMap);
		if (tg == null) {
			Loggeur.log(Loggeur.WARNING, "Unknown graphic type " + type);
			return;
		}
		// A module's createGraphic may return a group graphic without a group; one is created so
		// that getGroup below is never null.
		if (tg instanceof ToolGroup && ((ToolGroup) tg).getGroup() == null) {
			Group group = new Group(_doc);
			((ToolGroup) tg).setGroup(group);
			group.setToolGroup((ToolGroup) tg);
		}
		// The graphic is read only after its group is set, so reading it can use the group.
		tg.readExternalXML(attribMap, this);
		Long id = getLongAttribut(attribMap, "id", null);
		if (id != null)
			_graphicsMap.put(id, tg);
		attribMap.put("@Grf", tg);
		if (tg instanceof ToolGroup) {
			Group group = ((ToolGroup) tg).getGroup();
			String pge = getAttribut(attribMap, "pge", "");
			if (!pge.isEmpty())
				_pagesById.put(pge, group);
			// The group graphic is recorded with its page and attached by attachGroups at the end
			// of the graphics section.
			_groupsMap.put(tg, getCurPage());
		}
	}

	/**
	 * Crée un graphique vide d'après son type (attribut "t" de l'élément {@code <grf>}).
	 * @return le graphique, ou null si le type est inconnu
	 */
	protected ToolGraph createGraphic(String type, Map attribMap) {
		switch (type) {
		case "cmt":
			return new ToolComment();
		case "dyn":
			return new ToolDynaField();
		case "grp": {
			Group group = new Group(_doc);
			ToolGroup tg = new ToolGroup(group);
			group.setToolGroup(tg);
			return tg;
		}
		case "polygon":
			return new ToolPolygon();
		case "page-info":
			return new ToolPage();
		case "line":
			return new ToolLine();
		case "rect":
			return new ToolRectangle();
		case "circle":
			return new ToolEllipse(true);
		case "ellipse":
			return new ToolEllipse(false);
		case CourbeControleur.ID_XML:
			return new ToolCourbe();
		case ToolGlue.ID_XML:
			return new ToolGlue();
		default:
			return null;
		}
	}

	@Override
	public void clean(boolean onlyUnused) {
		super.clean(onlyUnused);
		// Curves still waiting are dropped, so they are never added to a controller.
		_pendingCourbes.clear();
		_histoRead = null;
	}
}
