/*
 * Specializes a Boolean document for trees. It builds a graphic manager, a tree logical manager
 * and a mediator that joins them, and it sets the file extension, the XML root element and the
 * handlers that rebuild a document from XML. initDoc must run definePattern before any other step
 * touches the managers. writeHeaderXML opens the root element and raises the indent by one, and
 * writeFooterXML lowers it and closes the element, so the two must be used as a pair. Static
 * helpers add the event, gate and report element classes to the generic lists and map each class
 * to a display name.
 */
package Tree.Doc;

import Bool.Doc.BoolDocument;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Import.XMLDocumentHandler;

import Tree.Import.TXMLDocConnectHandler;
import Tree.Import.TXMLDocCreateHandler;
import Tree.Res.ResTree;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

public class TDoc extends BoolDocument {

    public static final String DOC_BASE_NAME = "Tree";
    /**
     * Used both as the DOCTYPE name and as the root tag, which is opened in the header and closed
     * in the footer.
     */
    public static final String XML_HEADER_NAME = "JaGrif-Tree";

    /**
     * Vérifie si le doc ne dépasse pas les limitations de la démo
     *
     * Limitation quant à la version démo :
     *  6 : nombre max de logiques   (y compris gates)
     * 10 : nombre max d'evenements  (y compris gates)
     */
    @Override
    public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder) {
        // The limits go in one-element arrays for the parent's array-based overload, the logical
        // count first and then the event count; strictlyUnder is passed on unchanged.
        return isSizeUnderDemoLimit(msgs,new int[] {6},new int[] {10}, strictlyUnder);
    }

    // -----------------------------------
    // DEFINITION DU PATRON DE CONCEPTION
    // -----------------------------------
    protected void definePattern() {
        // The mediator is built last because it needs both managers.
        _graphicManager = new GraphManager(this);
        _logicalManager = new TreeManager(this);
        _mediator = new TreeMediator(this,_graphicManager,_logicalManager);
    }

    @Override
    public void initDoc() {
        // Builds fresh managers first, so every later step works on the objects created here; a
        // second call replaces them.
        definePattern();
        _graphicManager.initGraphicPattern();
        // The current page is read only after initGraphicPattern has set up the graphic side.
        _graphicManager.getCurrentPage().setMngType(1);
        // The graphic manager is made a listener of the logical manager before the parent's
        // initialization runs.
        _logicalManager.addLogicalListener(_graphicManager);
        super.initDoc();
    }

    @Override
    protected DocumentAction createDocAction() {
        return new TDocAction(this);
    }

    @Override
    public String getBaseNameDoc() {
        return DOC_BASE_NAME;
    }

    @Override
    public String getExtNameDoc() {
        // The extension is given without a leading dot.
        return "jtr";
    }

    // ----------------
    // XML EXPORT
    // ----------------
    @Override
    protected void writeHeaderXML(IndentWriter xmlIndent)
            throws IOException {
        xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
        // The system id is "file:" followed by getDtdLocation, for example file:/Dtd/TDoc.dtd.
        xmlIndent.write("<!DOCTYPE "+ XML_HEADER_NAME+" SYSTEM \"file:");
        xmlIndent.write(getDtdLocation());
        xmlIndent.write("\">\n");
        xmlIndent.write("<"+XML_HEADER_NAME+">\n");
        // Content written after the root tag is indented one level deeper; writeFooterXML takes
        // this level back.
        xmlIndent.addIndent(1);
        writeDtdVersion(xmlIndent);
    }

    @Override
    public String getDtdLocation() {
        return "/Dtd/TDoc.dtd";
    }

    @Override
    protected void writeFooterXML(IndentWriter xmlIndent)
            throws IOException {
        // The indent is lowered before the closing tag so that it lines up with the opening root
        // tag.
        xmlIndent.addIndent(-1);
        xmlIndent.write("</"+XML_HEADER_NAME+">");
    }

    // ---------------------------------------------
    // XML IMPORT
    // ---------------------------------------------

    @Override
    public XMLDocumentHandler createXMLDocCreateHandler(String version,
            String baseVersion, String doctype, int flag)
            throws SAXException {
        // doctype and flag are ignored; the handler is bound to this document.
        return new TXMLDocCreateHandler(this, version, baseVersion);
    }

    @Override
    public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create,
            String version,
            String baseVersion,
            String doctype,
            int flag)
            throws SAXException {
        // This handler is built on the create handler it is given, not on this document; doctype
        // and flag are unused.
        return new TXMLDocConnectHandler(create, version, baseVersion);
    }

    //-----------------------------------------------------
    // ACTION GLOBALE
    //-----------------------------------------------------
    public static void defineTreeGlobalAction(BoxGlobalAction dlg) {

        // Type gate
        dlg.addType(LogGate.getGlobalAction());

        // Type evenement
        dlg.addType(LogEvt.getGlobalAction());

    }


    @Override
    public void defineGlobalAction(BoxGlobalAction dlg) {
        // The tree types are added before the parent adds its own definitions.
        defineTreeGlobalAction(dlg);
        super.defineGlobalAction(dlg);
    }
    
    
        /**
     * Récupère les classes d'éléments graphiques génériques disponibles pour le document.
     * @param classElements la liste des classes qui sera complétée
     */
    public static void getAvalaibleElements(Collection<Class> classElements) {
        // The generic classes come first and the four tree classes follow; duplicates are not
        // checked.
        Document.getAvalaibleElements(classElements);
        classElements.add(ToolEvent.class);
        classElements.add(ToolGate.class);
        classElements.add(TReportEvent.class);
        classElements.add(TReportGate.class);        
    }

    /**
     * Récupère les classes d'éléments graphiques génériques sélectionnées par défaut lors de la création d'éléments.
     * @param classElements la liste des classes qui sera complétée
     */
    public static void getDefaultElements(Collection<Class> classElements) {
        Document.getDefaultElements(classElements);
        classElements.add(ToolEvent.class);
        classElements.add(ToolGate.class);
        classElements.add(TReportEvent.class);
        classElements.add(TReportGate.class);
    } 
    
    
    /**
     * Retourne le nom affiche à l'utilisateur d'une classe d'élement graphique
     */
    public static String getElementFilterName(Class eltClass) {
        // Classes are compared by identity; any other class falls back to the generic naming.
        if (eltClass==ToolEvent.class) return ResTree.getString("DLG_ARBO_FILTER_EVENTS");
        else if (eltClass==ToolGate.class) return ResTree.getString("DLG_ARBO_FILTER_GATES");
        else if (eltClass==TReportEvent.class) return ResTree.getString("MENU_NET_REPORT_EVENT");
        else if (eltClass==TReportGate.class) return ResTree.getString("MENU_NET_REPORT_GATE"); 
        else return Document.getElementFilterName(eltClass);
    }  
    
    @Override
    public List<Class> getAvalaibleElements() {
        // A new list is built on each call, so callers may change it freely.
        List<Class> classElements = new ArrayList<Class>();
        getAvalaibleElements(classElements);
        return classElements;      
    }

    @Override
    public List<Class> getDefaultElements() {
        List<Class> classElements = new ArrayList<Class>();
        getDefaultElements(classElements);
        return classElements;     
    }      
    
    @Override
    public String getElementName(Class eltClass) {
        return getElementFilterName(eltClass);
    }  
    
}
