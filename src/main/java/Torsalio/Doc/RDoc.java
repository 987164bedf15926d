package Torsalio.Doc;

import Bool.Doc.BoolDocument;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Import.XMLDocumentHandler;

import Torsalio.Import.RXMLDocConnectHandler;
import Torsalio.Import.RXMLDocCreateHandler;
import Torsalio.Res.ResTorsalio;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/** 
 * Main class for Torsalio documents.
 * A <code>Torsalio document</code> contains three elements types : reports, nodes and links.
 * @see RContextualActionsManager
 */

public class RDoc extends BoolDocument {
	
    
    static final long serialVersionUID = -1563950834843381172L;
    
        /**
     *Electronic name for the Torsalio document
     * */
    public static final String DOC_BASE_NAME = "Torsalio";

        /**
     *XML header name for the Torsalio document
     * */    
    public static final String XML_HEADER_NAME = "JaGrif-Torsalio";

    @Override
    public boolean isSizeUnderDemoLimit(GRIFMessages pMsgs, boolean strictlyUnder) {
        // One limit of 8 and one of 30 are passed as the demo thresholds for this document type.
        return isSizeUnderDemoLimit(
                pMsgs, 
                new int[] {8}, 
                new int[] {30},
                strictlyUnder);
    }
    
    
    //PattenrDp Protected initialisation
    protected void definePattern() {
        // Graphic manager must exist before the mediator, which is built from both managers.
        _graphicManager = new GraphManager(this);
        _logicalManager = new RNetManager(this);
        _mediator = new RNetMediator(this, _graphicManager, _logicalManager);
    }
    
    //PatternDp  Protected initialisation 
    @Override
    public void initDoc() {

        // Managers must be created before any of them is initialised or wired together below.
        definePattern();
        
        _graphicManager.initGraphicPattern();
        // The current page is given manager type 4 before listeners are attached and the parent
        // initialises.
        _graphicManager.getCurrentPage().setMngType(4);

        ((RNetManager) _logicalManager).addLogicalListener(_graphicManager);
        
        // Parent initialisation runs last, once the Torsalio managers and listener are in place.
        super.initDoc();
    }
    
    
    @Override    
    protected boolean isMocaCompatible() {
        return false;
    }

    //CmdsManager
    @Override
    protected DocumentAction createDocAction() {
        return new RDocAction(this);
    }

    /**
     *Returns the electronic name for the Torsalio document
     * @return the name as a String
     * */
    public String getBaseNameDoc() {
        return(DOC_BASE_NAME);
    }

    /**
     *Return the extension names when generating files
     * returns as a String, to be added after ".".
     * @return the name extension as a String
     * */
    public String getExtNameDoc() {
        return "jra";
    }

    //XML Writer
    /**
     *Writes the Xml file header in the <code>Writer</code>
     * @param xmlIndent the <code>Writer</code> where to write to
     * @throws IOException
     * */    
    @Override
    protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException {
        // Header declares iso-8859-15, so the writer must emit that encoding for the file to read
        // back.
        xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
        xmlIndent.write("<!DOCTYPE ");
        xmlIndent.write(XML_HEADER_NAME);
        xmlIndent.write(" SYSTEM \"file:");
        xmlIndent.write(getDtdLocation());
        xmlIndent.write("\">\n");
        xmlIndent.write("<");
        xmlIndent.write(XML_HEADER_NAME);
        xmlIndent.write(">\n");
        // Indent opened here is closed by writeFooterXML, which must stay paired with it.
        xmlIndent.addIndent(1);
        writeDtdVersion(xmlIndent);
    }

    @Override
    protected int getMaxDtdVersion(int	saveVer) {
        // The maximum DTD version is 9 whatever save version is requested.
        return 9;
    }

    @Override
    public String getDtdLocation() {
        return "/Dtd/RDoc.dtd";
    }

    /**
     *Writes the Xml file footer in the <code>Writer</code>
     * @param xmlIndent the <code>Writer</code> where to write to
     * @throws IOException
     * @see #writeHeaderXML(Util.IO.IndentWriter) */
    @Override    
    protected void writeFooterXML(IndentWriter xmlIndent) throws IOException {
        xmlIndent.addIndent(-1);
        xmlIndent.write("</");
        xmlIndent.write(XML_HEADER_NAME);
        xmlIndent.write(">");
    }

    
    
    //XML Readers
    /**
     * Creates an XMLHandler adapted to generating elements in the document.
     * @return an <code>XMLDocumentsHandler</code> 
     * @throws SAXException 
     * @see Cvt.Import.XMLDocumentHandler
     * */
    @Override
    public XMLDocumentHandler createXMLDocCreateHandler(String pInVersion, String pCoreDocVersion, String pOtherDocVersions, int	pMap2Version) 
    throws SAXException {
            // Only the input and core versions reach the Torsalio handlers; other document versions
            // and the map version are not used.
            return new RXMLDocCreateHandler(this, pInVersion, pCoreDocVersion);
    }

    @Override
    public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, String pInVersion, String pCoreDocVersion, String pOtherDocVersions, int	pMap2Version) 
    throws SAXException {
            return new RXMLDocConnectHandler(create, pInVersion, pCoreDocVersion);
    }


    static public void defineTorsalioGlobalAction(BoxGlobalAction boxGlobalAction) {
        boxGlobalAction.addType(RLogNode.getGlobalAction());
        boxGlobalAction.addType(RLogLink.getGlobalAction());
    }

    /**
     * Adds the Torsalio specific <code>GlobalActionType</code>s (nodes and links) to the dialog box,
     * then the ones of the parent document.
     * @param boxGlobalAction the <code>BoxGlobalAction</code> to which generated actions shall be added
     * @see BoxGlobalAction
     * */
    @Override
    public void defineGlobalAction(BoxGlobalAction boxGlobalAction) {
        // Torsalio node and link actions are added before the parent's, so they come first in the
        // dialog.
        defineTorsalioGlobalAction(boxGlobalAction);
        super.defineGlobalAction(boxGlobalAction);
    }




    /** Gets the every allowed elements submenus for this type of document. 
     * @param pElts the element collection to fill in
     * @see #getAvalaibleElements(Collection)
     * @see #getDefaultElements(Collection)
     * */
    public static void getAvalaibleElements(Collection<Class> pElts) {
        // Parent elements are added first, followed by nodes, links and reports; the default list
        // below follows the same order.
        Document.getAvalaibleElements(pElts);
        pElts.add(RToolNode.class);
        pElts.add(RToolLink.class);
        pElts.add(RToolReport.class);
    }



    /** Gets the default elements for Torsalio type of document. 
     * @param pElts the element collection to fill in
     * @see #getAvalaibleElements(Collection)
     * @see #getDefaultElements(Collection)
     * */
    public static void getDefaultElements(Collection<Class> pElts) {
        Document.getDefaultElements(pElts);
        pElts.add(RToolNode.class);
        pElts.add(RToolLink.class);
        pElts.add(RToolReport.class);
    }


    /** Get the string associated with the submenu displayed in the elements filter. 
     * @param pClass the key for this submenu lookup
     * @see #getAvalaibleElements(Collection)
     * */
    public static String getElementFilterName(Class pClass) {
        if (pClass == RToolNode.class)   return(ResTorsalio.getString("GLOBAL_NODES"));
        if (pClass == RToolLink.class)   return(ResTorsalio.getString("GLOBAL_LINKS"));
        if(pClass == RToolReport.class)  return(ResTorsalio.getString("GLOBAL_REPORTS")); 
        // Classes other than the three Torsalio ones get the generic filter name.
        return(Document.getElementFilterName(pClass));
    }





    /** Allowed Elements.
     *  @see #getElementFilterName(Class)
     **/
    @Override    
    public List<Class> getAvalaibleElements() {
        List<Class> res = new ArrayList<Class>();
        getAvalaibleElements(res);
        return(res);
    }



    /** Default Elements.
     *  @see #getElementFilterName(Class)
     **/
    @Override    
    public List<Class> getDefaultElements() {
        List<Class> res = new ArrayList<Class>();
        getDefaultElements(res);
        return(res);
    }


    /** Element name.
     *  @see #getElementFilterName(Class)
     **/
    @Override    
    public String getElementName(Class pClass) {
        return(getElementFilterName(pClass));
    }


}
