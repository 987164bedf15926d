/*
 * Defines the event-tree document on top of the boolean document. initDoc has definePattern build
 * the graphic manager, ETreeManager and ETreeMediator before it delegates to the superclass, and
 * the XML writer and handlers frame the file with the JaGrif-ETree root element. Static helpers
 * list and label the tool classes this document offers. After an option change, they also
 * reorganise every page of manager type 10.
 */
package ETree.Doc;

import Bool.Doc.BoolDocument;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Option.OptionsTools;

import ETree.Cmd.ECmdOrganisePage;
import ETree.Import.EXMLDocConnectHandler;
import ETree.Import.EXMLDocCreateHandler;
import ETree.Res.ResETree;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

public class EDoc extends BoolDocument {

    public static final String DOC_BASE_NAME = "ETree";
    public static final String XML_HEADER_NAME = "JaGrif-ETree";

    public EDoc() {
	super();
    }

    @Override
    public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder) {
	// Delegates to the array-based overload, passing one limit pair for this document type.
	return isSizeUnderDemoLimit(msgs, new int[]{6}, new int[]{43}, strictlyUnder);
    }

    protected void definePattern() {
	_graphicManager = new GraphManager(this);
	_logicalManager = new ETreeManager(this);
	_mediator = new ETreeMediator(this, _graphicManager, _logicalManager);
    }

    @Override
    public void initDoc() {
	// definePattern must run first, so that the managers exist before the page type is set and
	// before the graphic manager is registered as a logical listener.
	definePattern();
	_graphicManager.initGraphicPattern();
	// Marks the initial page with manager type 10, the same value doAfterOptionChanged checks when
	// it picks the pages to reorganise.
	_graphicManager.getCurrentPage().setMngType(10);
	_logicalManager.addLogicalListener(_graphicManager);
	super.initDoc();
    }

    @Override
    protected DocumentAction createDocAction() {
	return new EDocAction(this);
    }

    @Override
    public boolean allowPagePaste(GRIFMessages msgs, ToolGraph grf, Page dest, List<ToolGlue> selectedGlues) {
	boolean allowed = super.allowPagePaste(msgs, grf, dest, selectedGlues);
	if (allowed == false) {
	    return false;
	}
	// Once the base check passes, a page that already holds an initiating event still refuses a
	// pasted node or column, while it accepts any other graph.
	boolean alreadyContainETree = false;
	for (ToolGraph toolGraph : dest) {
	    if (toolGraph instanceof EToolInitEvt) {
		alreadyContainETree = true;
		break;
	    }
	}
	if (alreadyContainETree
		&& (grf instanceof EToolNode
		|| grf instanceof EToolColumn)) {
	    return false;
	}
	return true;
    }

    @Override
    public String getDtdLocation() {
	return "/Dtd/EDoc.dtd";
    }

    public static void defineETreeGlobalAction(BoxGlobalAction dlg) {
	dlg.addType(ELogInitEvt.getGlobalAction());
	dlg.addType(ELogBarrierLaw.getGlobalAction());
	dlg.addType(ELogSequence.getGlobalAction());
	dlg.addType(LogConsequence.getGlobalAction());
	dlg.addType(LogAcceptability.getGlobalAction());
	dlg.addType(LogMatrixModel.getGlobalAction());
    }

    @Override
    public void defineGlobalAction(BoxGlobalAction dlg) {
	defineETreeGlobalAction(dlg);
	super.defineGlobalAction(dlg);
    }

    @Override
    public String getBaseNameDoc() {
	return DOC_BASE_NAME;
    }

    @Override
    public String getExtNameDoc() {
	return "jetr";
    }

    @Override
    protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException {
	// Declares ISO-8859-15 encoding and a DOCTYPE that points at getDtdLocation, then opens the
	// root element and indents one level; writeFooterXML removes that indent and closes the same
	// root, so the two must stay paired.
	xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
	xmlIndent.write("<!DOCTYPE " + XML_HEADER_NAME + " SYSTEM \"file:");
	xmlIndent.write(getDtdLocation());
	xmlIndent.write("\">\n");
	xmlIndent.write("<" + XML_HEADER_NAME + ">\n");
	xmlIndent.addIndent(1);
	writeDtdVersion(xmlIndent);
    }

    @Override
    protected void writeFooterXML(IndentWriter xmlIndent) throws IOException {
	xmlIndent.addIndent(-1);
	xmlIndent.write("</" + XML_HEADER_NAME + ">");
    }

    @Override
    public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion, String doctype, int flag) throws SAXException {
	return new EXMLDocCreateHandler(this, version, baseVersion);
    }

    @Override
    public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, String version, String baseVersion, String doctype, int flag) throws SAXException {
	return new EXMLDocConnectHandler(create, version, baseVersion);
    }

    public static void doAfterOptionChanged(Document doc, OptionsTools oldOpt, OptionsTools newOpt) {
	// The same option object on both sides means nothing changed, so the reorganisation is
	// skipped.
	if (oldOpt == newOpt) {
	    return;
	}

	// mettre à jour la position des colonne des coupes de tous les pages 
	Page originalPage = doc.getGraphicManager().getCurrentPage();
	for (Page pg : doc.getGraphicManager().getPages()) {
	    int pageType = pg.getMngType();
	    if (pageType == 10) {
		ECmdOrganisePage cmd = new ECmdOrganisePage(doc);
		cmd.setCurrentPage(pg);
		cmd.firstdo();
	    }
	}
	doc.setCurrentPage(originalPage);
    }

    @Override
    public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
	// Base-class handling runs first, then the event-tree page reorganisation.
	super.doAfterOptionChanged(oldOpt, newOpt);
	doAfterOptionChanged(this, oldOpt, newOpt);
    }

    public static void getAvalaibleElements(Collection<Class> classes) {
	// Starts from the generic elements, then appends the five event-tree tool classes;
	// getElementFilterName has a matching resource label for each of them.
	Document.getAvalaibleElements(classes);
	classes.add(EToolInitEvt.class);
	classes.add(EToolNodeBarrier.class);
	classes.add(EToolSequence.class);
	classes.add(EToolBarrier.class);
	classes.add(EToolLink.class);
    }

    public static void getDefaultElements(Collection<Class> classes) {
	Document.getDefaultElements(classes);
    }

    public static String getElementFilterName(Class eltClass) {
	if (eltClass == EToolInitEvt.class) {
	    return ResETree.getString("MENU_ARBO_INIT_EVT");
	} else if (eltClass == EToolNodeBarrier.class) {
	    return ResETree.getString("MENU_ARBO_NODE");
	} else if (eltClass == EToolSequence.class) {
	    return ResETree.getString("MENU_ARBO_SEQUENCE");
	} else if (eltClass == EToolBarrier.class) {
	    return ResETree.getString("MENU_ARBO_BARRIER");
	} else if (eltClass == EToolLink.class) {
	    return ResETree.getString("MENU_ARBO_LINK");
	}
	// Any class outside the five event-tree tools falls back to the generic label lookup.
	return Document.getElementFilterName(eltClass);
    }

    @Override
    public List<Class> getAvalaibleElements() {
	// Each call builds a fresh list, filled by the static helper of the same name.
	List<Class> classes = new ArrayList<>();
	getAvalaibleElements(classes);
	return classes;
    }

    @Override
    public List<Class> getDefaultElements() {
	List<Class> classes = new ArrayList<>();
	getDefaultElements(classes);
	return classes;
    }

    @Override
    public String getElementName(Class eltClass) {
	return getElementFilterName(eltClass);
    }
}
