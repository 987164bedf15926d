package TalveVel.Doc;

import TalveVel.Res.ResTalveVel;

import Bool.Doc.BoolDocument;

import Cvt.Bloc.LogBloc;
import Cvt.Bloc.LogConnect;
import Cvt.Bloc.ToolBLink;
import Cvt.Bloc.ToolBlocId;
import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Res.ResCvt;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/** This class defines a TalveVel doc in term of a
 * {@link Cvt Document} associated with a
 * {@link BBlocManager network manager}.
 */
public class BDoc extends BoolDocument {
    /** Prefix of the name used for TalveVel document.
     * The complete prefix is the base name followed by
     * n where n is the doc number.
     */
    public static final String DOC_BASE_NAME = "TalveVel"; //$NON-NLS-1$

    /** Header name in saved files.
     */
    public final static String XML_HEADER_NAME = "JaGrif-TalveVel"; //$NON-NLS-1$

    @Override
    public boolean isSizeUnderDemoLimit(final GRIFMessages msgs, final boolean isModifInteresting) {
        // The single limits 8 and 20 are passed as one-entry arrays to the shared demo size check.
        return isSizeUnderDemoLimit(
                msgs, new int[] {8}, new int[] {20}, isModifInteresting);
    }

    /** Creates the graphic and logical managers and their mediator.
     */
    protected void definePattern() {
        // The mediator must come last because it takes both managers it links.
        _graphicManager = new GraphManager(this);
        _logicalManager = new BBlocManager(this);
        _mediator = new BBlocMediator(this, _graphicManager, _logicalManager);
    }

    // -----
    // Overload of Document
    // -----

    /** @see Document#initDoc */
    @Override
    public void initDoc() {
        // creation & initialisations of manager
        definePattern();
        // The graphic pattern is set up before the page type is set, and the listener is added
        // before the parent init runs, so logical events during init already reach the graphic
        // manager.
        _graphicManager.initGraphicPattern();
        _graphicManager.getCurrentPage().setMngType(3);
        _logicalManager.addLogicalListener(_graphicManager);
        super.initDoc();
    }

    /** @see Document#createDocAction */
    @Override
    protected DocumentAction createDocAction() {
        return new BDocAction(this);
    }

    @Override
    public String getBaseNameDoc() {
        return DOC_BASE_NAME;
    }

    @Override
    public String getExtNameDoc() {
        return "jbd";
    }

    @Override
    protected void writeHeaderXML(final IndentWriter xmlIndent) throws IOException {
        // File DTD
        xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n"); //$NON-NLS-1$
        // The DOCTYPE name and the root element both use XML_HEADER_NAME, so the two always match.
        xmlIndent.write("<!DOCTYPE "); //$NON-NLS-1$
        xmlIndent.write(XML_HEADER_NAME);
        xmlIndent.write(" SYSTEM \"file:"); //$NON-NLS-1$
        xmlIndent.write(getDtdLocation());
        xmlIndent.write("\">\n"); //$NON-NLS-1$

        xmlIndent.write("<"); //$NON-NLS-1$
        xmlIndent.write(XML_HEADER_NAME);
        xmlIndent.write(">\n"); //$NON-NLS-1$
        // The indent raised here is lowered again in writeFooterXML; the two must stay paired.
        xmlIndent.addIndent(1);

        writeDtdVersion(xmlIndent);
    }

    @Override
    public String getDtdLocation() {
        return "/Dtd/BDoc.dtd";
    }

    @Override
    protected void writeFooterXML(final IndentWriter xmlIndent) throws IOException {
        xmlIndent.addIndent(-1);
        xmlIndent.write("</"); //$NON-NLS-1$
        xmlIndent.write(XML_HEADER_NAME);
        xmlIndent.write(">"); //$NON-NLS-1$
    }

    @Override
    public XMLDocumentHandler createXMLDocCreateHandler(
            final String version,
            final String baseVersion,
            final String doctype,
            final int flag) throws SAXException {
        return new BXMLDocCreateHandler(this, version, baseVersion);
    }

    @Override
    public XMLDocumentHandler createXMLDocConnectHandler(
            final XMLDocumentHandler create,
            final String version,
            final String baseVersion,
            final String doctype,
            final int flag)  throws SAXException {
        return new BXMLDocConnectHandler(create, version, baseVersion);
    }

    @Override
    public void defineGlobalAction(final BoxGlobalAction dlg) {
        // The TalveVel actions are added before the inherited ones.
        defineTalveVelGlobalAction(dlg);
        super.defineGlobalAction(dlg);
    }

    /** Adds the TalveVel bloc and connector global actions to the dialog.
     */
    public static void defineTalveVelGlobalAction(final BoxGlobalAction dlg) {
        dlg.addType(LogBloc.getGlobalAction());
        dlg.addType(LogConnect.getGlobalAction());
    }

    /** This method is used to fill the collection with the name
     * of all the class name of the document that can be instancied
     * in the graphic document.
     */
    public static void getAvalaibleElements(final Collection<Class> list) {
        // The parent's elements come first, then the TalveVel tool classes.
        Document.getAvalaibleElements(list);
        list.add(BToolBloc.class);
        list.add(ToolBlocId.class);
        list.add(BToolConnect.class);
        list.add(BToolTagInput.class);
        list.add(BToolTagOutput.class);
        list.add(ToolBLink.class);
    }

    /** This method is used to fill the collection with the name of
     * all the class name of the document that can be instancied by
     * default. The other are instanciated only if they are present
     * in the saved file.
     */
    public static void getDefaultElements(final Collection<Class> list) {
        Document.getDefaultElements(list);
        // Compared with getAvalaibleElements, ToolBLink is left out here, so links are only
        // created when the saved file holds them.
        list.add(BToolBloc.class);
        list.add(ToolBlocId.class);
        list.add(BToolConnect.class);
        list.add(BToolTagInput.class);
        list.add(BToolTagOutput.class);
    }

    /** @return the display name of the filter for the given element class. */
    public static String getElementFilterName(final Class c) {
        // Classes are compared by identity, so a subclass of one of these tools falls through to
        // the parent name lookup.
        if (c == BToolBloc.class)
            return ResTalveVel.getString("DLG_ARBO_FILTER_BLOC");
        if (c == ToolBlocId.class)
            return ResTalveVel.getString("DLG_ARBO_FILTER_BLOC_ID");
        if (c == BToolConnect.class)
            return ResTalveVel.getString("DLG_ARBO_FILTER_CONN");
        if (c == BToolTagInput.class)
            return ResTalveVel.getString("DLG_ARBO_FILTER_TAG_INPUT");
        if (c == BToolTagOutput.class)
            return ResTalveVel.getString("DLG_ARBO_FILTER_TAG_OUTPUT");
        if (c == ToolBLink.class)
            return ResCvt.getString("GLOBAL_LINKS"); //$NON-NLS-1$
        return Document.getElementFilterName(c);
    }

    // -----
    // overloaded method in NavTree for UserView implementation
    // -----

    @Override
    public List<Class> getAvalaibleElements() {
        // A fresh list is built on each call, so callers may change it.
        List<Class> list = new ArrayList<Class>();
        BDoc.getAvalaibleElements(list);
        return list;
    }

    @Override
    public List<Class> getDefaultElements() {
        List<Class> list = new ArrayList<Class>();
        BDoc.getDefaultElements(list);
        return list;
    }

    @Override
    public String getElementName(final Class c) {
        return BDoc.getElementFilterName(c);
    }
}
