package Petri.Doc;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.LogCst;

import Petri.Import.PXMLDocConnectHandler;
import Petri.Import.PXMLDocCreateHandler;
import Petri.Res.ResPetri;
import Petri.Simul.CentralizedSimul;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Defines the contents of a Petri document. 
 *
 */
public class PDoc extends Document
{
  public static final String TITLE_PARAMS_ERROR = "Appl.Error.Title";
  public static final String TITLE_ERROR = "Appl.Error.Title";
  static public final int SIZE_OF_COMPLEX_DOC = 5000;
  protected static final String FILE_SAVE_AS  = "Command.SaveAs";
  protected static final String TITLE_OUTPUT_ALREADY_USED = "ApplPetri.Error.Ouput.Already.Used";
  public static final String XML_HEADER_NAME_PETRI10 = "JaGrif-Petri10";

  /**
   * true if this document is of a reasonable size for the demo version.
   */
  public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder)
  {
    // Both limit pairs go to the general size check unchanged, and strictlyUnder is passed on as
    // given.
    return isSizeUnderDemoLimit(msgs, 
                                new int[] { 10, 10 }, 
                                new int[] { 3, 4}, strictlyUnder);
  }

  /**
   * Adds the classes used by the Petri nets.
   */
  protected void definePattern()
  { 
    // The graphic manager and the logical manager are created before the mediator, because the
    // mediator's constructor takes both of them.
    _graphicManager = new GraphManager(this);
    _logicalManager = new PNetManager(this);
    _mediator = new PNetMediator(this, _graphicManager, _logicalManager);
  }

  /**
   * Creates the Petri net graphic pattern.
   */
  public void initDoc()
  {
    // definePattern must run first: initGraphicPattern and the PNetManager cast below use the
    // managers it creates.
    definePattern();
    _graphicManager.initGraphicPattern();
    // page type of a Petri net
    _graphicManager.getCurrentPage().setMngType(6);
    ((PNetManager)_logicalManager).addLogicalListener(_graphicManager);
    // The base initialisation runs last, once the managers, the page type and the listener are all
    // in place.
    super.initDoc();
  }

  protected DocumentAction createDocAction() 
  { return new PDocAction(this); }
  
  public String getBaseNameDoc() 
  { return "Petri"; }

  public String getExtNameDoc() 
  { return "jpn"; }

  protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException
  { 
    // The declared iso-8859-15 encoding must match the encoding of the underlying writer, or
    // non-ASCII names will be read back wrongly.
    xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
    // The DOCTYPE name must equal the root element opened below and closed in writeFooterXML.
    xmlIndent.write("<!DOCTYPE "+XML_HEADER_NAME_PETRI10+" SYSTEM \"file:");
    xmlIndent.write(getDtdLocation());
    xmlIndent.write("\">\n");
    xmlIndent.write("<JaGrif-Petri10>\n");
    // This indent is undone by writeFooterXML, so the two methods must stay paired.
    xmlIndent.addIndent(1);
    writeDtdVersion(xmlIndent);
  }

  public String getDtdLocation()
  { return "/Dtd/PDoc.dtd"; }
  
  protected void writeFooterXML(IndentWriter xmlIndent) throws IOException
  { 
    xmlIndent.addIndent(-1);
    xmlIndent.write("</JaGrif-Petri10>");
  }
 
  //********************************************************************//
  
  // XML CREATE HANDLER
  public XMLDocumentHandler createXMLDocCreateHandler(String mainDtdVer,
                                                      String baseDtdVer,
                                                      String rootName,
                                                      int status) throws SAXException
  {
    // Only the DTD versions are passed on; rootName and status are ignored here.
    return new PXMLDocCreateHandler(this, mainDtdVer, baseDtdVer);
  }
  
  // XML CONNECT HANDLER
  public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler dch,
                                                       String mainDtdVer, 
                                                       String baseDtdVer, 
                                                       String rootName,
                                                       int status) throws SAXException
  {
    return new PXMLDocConnectHandler(dch, mainDtdVer, baseDtdVer);
  }

  // buttons defined in the simulation window for fixed elements
  public void defineSimulBooleanOptions(CentralizedSimul centralizedSimul)
  {
    centralizedSimul.createOptionAction("Run");
    centralizedSimul.createOptionMenu("PrepareFire");
    centralizedSimul.createOptionSeparator();
    centralizedSimul.createOptionAction("Graphic");
    centralizedSimul.createOptionAction("Histo");
    centralizedSimul.createOptionAction("Redirect");
  }
  
  // Petri-spécific modification
  /**
   * Undo and Redo are only permitted in Create Mode.
   */ 
  public boolean isCommandUndoPossible()
  {
    // Undo is refused outside create mode, even when the history holds steps.
    boolean create = _appl.getCurrentMode().isCreateMode();
    if (!create) return false;
    return super.isCommandUndoPossible();
  }
  
  public boolean isCommandRedoPossible()
  {
    boolean create = _appl.getCurrentMode().isCreateMode();
    if (!create) return false;
    return super.isCommandRedoPossible();
  }
  
  // GLOBAL ACTIONS
  
  /**
   * Adds the global actions of this document to the dialog box ({@code dlg}):
   * <pre>
   * requirements : dlg != null
   * </pre>
   */
  public void defineGlobalAction(BoxGlobalAction dlg)
  { 
    // Types are added as places, transitions, variables and constants, with the base document's
    // types added last.
    dlg.addType(PLogPlace.getGlobalAction());
    defineGlobalActionTrans(dlg);
    defineGlobalActionVar(dlg);
    defineGlobalActionCst(dlg);
    super.defineGlobalAction(dlg);
  }

  public void defineGlobalActionCst(BoxGlobalAction dlg)
  { 
    dlg.addType(LogCst.getGlobalAction());
  }
 
  public void defineGlobalActionVar(BoxGlobalAction dlg)
  { 
    dlg.addType(PLogMsg.getGlobalAction());
  }
 
  public void defineGlobalActionTrans(BoxGlobalAction dlg)
  { 
    dlg.addType(PLogTrans.getGlobalAction());
  }
 
  /**
   * Fills {@code classes} with logical and graphical elements classes which can be used
   * in this kind of document.
   */
  public static void getAvalaibleElements(Collection<Class> classes)
  {
    // The base document's elements are added first, then the four Petri tools.
    Document.getAvalaibleElements(classes);
    classes.add(PToolTrans.class);
    classes.add(PToolPlace.class);
    classes.add(PToolReport.class);
    classes.add(PToolLink.class);
  }
  
  /**
   * Fills {@code classes} with the classes of the elements
   * currently checked in the arborescent view of a <I>JanusGrif</I>
   * document.
   */
  public static void getDefaultElements(Collection<Class> classes)
  {
    // PToolLink is left out here, so arcs are available but not checked by default.
    Document.getDefaultElements(classes);
    classes.add(PToolTrans.class);
    classes.add(PToolPlace.class);
    classes.add(PToolReport.class);
  }
  
  /**
   * The displayed name of a class filter (for example in filters tree).
   */
  public static String getElementFilterName(Class eltClass)
  {
    // Transitions, places and reports need an exact class match, but any PToolLink subclass maps
    // to the arc filter. Other classes fall back to the base name.
    if (eltClass == PToolTrans.class)
      return ResPetri.getString("DLG_ARBO_FILTER_TRANS");
    else if (eltClass == PToolPlace.class)
      return ResPetri.getString("DLG_ARBO_FILTER_PLACES");
    else if (eltClass == PToolReport.class)
      return ResPetri.getString("DLG_ARBO_FILTER_REPORT");
    else if (PToolLink.class.isAssignableFrom(eltClass))
      return ResPetri.getString("DLG_ARBO_FILTER_ARC");
    else 
      return Document.getElementFilterName(eltClass);
  }
  
  public List<Class> getAvalaibleElements()
  {
    // A new list is built on each call, so callers may modify it freely.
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

  public String getElementName(Class eltClass)
  { return getElementFilterName(eltClass); }
}
