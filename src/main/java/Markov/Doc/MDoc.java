/*
 * Defines the Markov document type on top of the generic Document. It wires a graphic manager and
 * a Markov logical manager together through a mediator, names and saves documents, and picks the
 * XML handlers used to read them back. initDoc builds the managers before any of them is used.
 * createResultBank registers a default empty case analysis taken from a named Markov engine. The
 * static element methods extend the base lists with the Markov node and link tools, and the
 * instance methods wrap those results in fresh lists.
 */
package Markov.Doc;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.LogCst;

import Markov.Computation.MComputeTypes;
import Markov.Import.MXMLDocConnectHandler;
import Markov.Import.MXMLDocCreateHandler;
import Markov.Res.ResMarkov;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

public class MDoc extends Document
{
    static final long serialVersionUID = 6945696422522141307L;
    /*
    ///////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////
    */
    public static final String UNAVAIL_PROP = MComputeTypes.UNAVAIL.getCode();
    public static final String OK_PROP = MComputeTypes.LBDEQ.getCode();
    public static final String EFF_PROP = MComputeTypes.EFF.getCode();
    public static final String UNEFF_PROP = MComputeTypes.UNEFF.getCode();
    public static final String PROP1_PROP = "Prop1.";
    public static final String PROP2_PROP = "Prop2.";
    public static final String PROP3_PROP = "Prop3.";
    public static final int SIZE_OF_COMPLEX_DOC = 100;
    public static final String DOC_BASE_NAME = "Markov";

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Demonstration activation
    //
    ///////////////////////////////////////////////////////////////
    */
    public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder)
    {
        // Delegates to the base check with single-element limit arrays and passes strictlyUnder
        // through unchanged.
        return isSizeUnderDemoLimit(msgs, new int[] { 6 }, new int[] { 30 }, strictlyUnder);
    }


    /*
    ///////////////////////////////////////////////////////////////
    //
    // Overrides the Document class
    //
    ///////////////////////////////////////////////////////////////
    */
    protected void definePattern()
    {
        // Each call creates fresh managers and a fresh mediator, replacing any earlier ones.
        _graphicManager = new GraphManager(this);
        _logicalManager = new MNetManager(this);
        // assure the mediator link the graph and logical managers
        _mediator = new MMediator(this, _graphicManager, _logicalManager);
    }

    /**
     * Creates all nessary DocAction for the DocMenu.
     */
    protected DocumentAction createDocAction()
    {
        return new MDocAction(this);
    }

    public void initDoc()
    {
        // definePattern must run first, because the graphic and logical manager fields are set
        // only there and the next calls dereference them.
        definePattern();
        _graphicManager.initGraphicPattern();
        // manager type of a Markov page
        _graphicManager.getCurrentPage().setMngType(5);
        ((MNetManager) _logicalManager).addLogicalListener(_graphicManager);
        super.initDoc();
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Document naming
    //
    ///////////////////////////////////////////////////////////////
    */
    public String getPagePrefix()
    {
        return "Model ";
    }

    public String getBaseNameDoc()
    {
        return DOC_BASE_NAME;
    }

    public String getExtNameDoc()
    {
        return "jma";
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Class methods
    //
    ///////////////////////////////////////////////////////////////
    */
    protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException
    {
        // The header opens the root element and adds one indent level, and writeFooterXML undoes
        // both, so the two must always be written as a pair around the body.
        xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
        xmlIndent.write("<!DOCTYPE JaGrif-Markov SYSTEM \"file:");
        // The DOCTYPE refers to a file URL built from getDtdLocation.
        xmlIndent.write(getDtdLocation());
        xmlIndent.write("\">\n");
        xmlIndent.write("<JaGrif-Markov>\n");
        xmlIndent.addIndent(1);
        writeDtdVersion(xmlIndent);
    }

    public String getDtdLocation()
    {
        return "/Dtd/MDoc.dtd";
    }

    protected void writeFooterXML(IndentWriter xmlIndent) throws IOException
    {
        xmlIndent.addIndent(-1);
        xmlIndent.write("</JaGrif-Markov>");
    }

    public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion, String doctype, int flag) throws SAXException
    {
        // Only the two version strings reach the handler; doctype and flag are ignored.
        return new MXMLDocCreateHandler(this, version, baseVersion);
    }

    public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, String version, String baseVersion, String doctype, int flag) throws SAXException
    {
        // The create handler must be one produced by createXMLDocCreateHandler, or this cast
        // throws ClassCastException.
        return new MXMLDocConnectHandler((MXMLDocCreateHandler) create, version, baseVersion);
    }

    public void defineGlobalAction(BoxGlobalAction dlg)
    {
        // The Markov state and constant global actions are registered before the base ones.
        dlg.addType(MLogNode.getGlobalAction());
        dlg.addType(LogCst.getGlobalAction());
        super.defineGlobalAction(dlg);
    }

    protected void createResultBank()
    {
        super.createResultBank();
        // add by default the built-in engine...
        EngineManager xprMng = ComputeManager.getEngine("albiziaMarkov");
        CaseAnalysis mcase = xprMng.createEmptyCaseAnalysis("default");
        getResultBank().addDefautCaseAnalysis(mcase, "albiziaMarkov");
    }


    /*
    ///////////////////////////////////////////////////////////////
    //
    // Class methods for defining elements
    //
    ///////////////////////////////////////////////////////////////
    */
    public static void getAvalaibleElements(Collection<Class> classes)
    {
        // Base elements come first, followed by the Markov node tool and then the link tool.
        Document.getAvalaibleElements(classes);
        classes.add(MToolNode.class);
        classes.add(MToolLink.class);
    }

    public static void getDefaultElements(Collection<Class> classes)
    {
        Document.getDefaultElements(classes);
    }

    public static String getElementFilterName(Class eltClass)
    {
        // Only the node tool gets a Markov-specific filter name; every other class, the link tool
        // included, falls back to the base name.
        if (eltClass == MToolNode.class)
            return ResMarkov.getString("GLOBAL_STATES");
        else
            return Document.getElementFilterName(eltClass);
    }

    public List<Class> getAvalaibleElements()
    {
        // Each call builds a new list, so a caller may change it without affecting other callers.
        List<Class> classes = new ArrayList<Class>();
        getAvalaibleElements(classes);
        return classes;
    }

    public List<Class> getDefaultElements()
    {
        List<Class> classes = new ArrayList<Class>();
        getDefaultElements(classes);
        return classes;
    }

    /**
     * Returns the name of the element
     * @param eltClass the class to get the name
     * @return the name
     */
    public String getElementName(Class eltClass)
    {
        return getElementFilterName(eltClass);
    }
}
