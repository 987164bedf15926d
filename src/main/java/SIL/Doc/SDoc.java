package SIL.Doc;

import Bool.Doc.BoolDocument;

import Cvt.Box.BoxGlobalAction;
import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolCourbe;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.DataManager;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionsTools;
import Cvt.Option.PageFormatOption;
import Cvt.Res.ResCvt;
import Cvt.Util.SHA256;

import SIL.Import.S2014XMLDocConnectHandler;
import SIL.Import.S2014XMLDocCreateHandler;
import SIL.Import.SXMLDocConnectHandler;
import SIL.Import.SXMLDocCreateHandler;
import SIL.Res.ResSIL;

import Util.Appl.Option.OptionProvider;
import Util.Graphics.TextPaintConfiguration;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingConstants;

import org.xml.sax.SAXException;

/**
 * Class definition of a document for SIL application.
 * Defines graphical view : {@link GraphManager} and logical view : {@link SManager} of graphic elements.
 */
public class SDoc	extends BoolDocument {

    // Listeners
	private CCFLogListener _ccfListener;
	private FailureModeLogListener _failureModeListener;
	
	
	/**
	 * Document basename (displayed in windows title)
	 */
	public static final String DOC_BASE_NAME = "SIL";

	/**
	 * XML header name (like &lt;JaGrif-Sil&gt;)
	 */
	public static final String XML_HEADER_NAME = "JaGrif-Sil";
	
	/**
	 * Test if model under demo limits.
	 */
	public boolean isSizeUnderDemoLimit (GRIFMessages msgs, boolean strictlyUnder) {
		return isSizeUnderDemoLimit(msgs, this, strictlyUnder);
	}
	
	/**
	 * Test if model under demo limits.
	 */
	public static boolean isSizeUnderDemoLimit (GRIFMessages msgs, Document doc, boolean strictlyUnder) {
		
		// Demo limit : 2 sensors, 2 actuators
		DataManager logicalManager = (DataManager)doc.getLogicalManager();
		// With no logical manager there is nothing to count, so the model is taken as being under
		// the limit and no message is added.
		if (logicalManager==null) {
			return true;
		}
		// Only logical nodes of type 500 are counted; the same type code backs _globalActionComps.
		Collection comps = logicalManager.logicals(500);
		
		long nbSensors = comps.stream().filter(log -> log instanceof SLogComponentSensor).count();
		long nbActuatorss = comps.stream().filter(log -> log instanceof SLogComponentActuatorPrimSec).count();
		// The limit test depends on strictlyUnder: with it, at most 1 sensor and 1 actuator pass
		// (count < 2); without it, up to 2 of each pass (count < 3). Example: 2 sensors pass the
		// non-strict check but fail the strict one.
		boolean limitOK = nbSensors < (strictlyUnder?2:3) && nbActuatorss < (strictlyUnder?2:3);
		if (!limitOK) {
			// invalid
			StringBuilder limitText = new StringBuilder();
			// The message always states the limit as 2 sensors and 2 actuators, whatever
			// strictlyUnder is.
			limitText.append("2 ");
			limitText.append(ResSIL.getString("GLOBAL_SENSORS"));
			limitText.append(",2 ");
			limitText.append(ResSIL.getString("GLOBAL_ACTUATORS"));
			// Errors are added to msgs only when the limit is exceeded; the caller decides how to
			// report them.
			msgs.addError(ResCvt.msgFormat("DLG_MSG_EVAL_VERSION_MF", limitText));
		}
		return limitOK;
	}
	
	/**
	 * Defines pattern of document; mediator allows links between both managers, SManager
	 * defines possible logical elements.
	 */
	protected void definePattern () {
		// Both managers must exist before the mediator is built, because it links them.
		_graphicManager = new GraphManager(this);
		_logicalManager = new SManager(this);
		_mediator = new SMediator (this, _graphicManager, _logicalManager);
	}
	
	/**
	 * Initialisation of the document :
	 * - definition of logical and graphical managers,
	 * - definition of listeners. 
	 */
	public void initDoc() {
		// The managers are created first; every step below uses _graphicManager or
		// _logicalManager.
		definePattern();
				
        //**************************************
		// On definit le noeud arborescent global
		_graphicManager.initGraphicPattern();
		
		//**************************************
        _graphicManager.getCurrentPage().setMngType(2); 
        
		//**************************************
		// Le gestionnaire graphique suit les modifications logiques
		_logicalManager.addLogicalListener(_graphicManager);
		
		//**************************************
		// Listeners
		_logicalManager.addLogicalListener(new ToolSIFLogListener());
		_logicalManager.addLogicalListener(new SInvalidateListener(this));

		// The two listeners are kept in fields so doAfterOptionChanged can move them from the old
		// options to the new ones.
		_ccfListener = new CCFLogListener(this);
		_failureModeListener = new FailureModeLogListener(this);
		_logicalManager.addLogicalListener(_ccfListener);
		_logicalManager.addLogicalListener(_failureModeListener);
		
		
		// The base initialisation runs only after all SIL listeners are registered.
		super.initDoc();
		setCache(null);
	}


	@Override
	protected boolean isMocaCompatible() {
		return false;
	}
	
    @Override
	protected DocumentAction createDocAction () {
		return new SDocAction(this);
	}
	
    /**
	 * Returns basename document (base of name displayed)
	 */
	public String getBaseNameDoc () {
		return DOC_BASE_NAME;
	}

	/**
	 * Returns extension of native format
	 */
	public String getExtNameDoc () {
        return "sil";
	}

	
	/**
	 * Writes XML document header with constant strings. 
	 */
	protected void writeHeaderXML (IndentWriter xmlIndent) throws IOException {
		// The declared encoding must match the encoding of the writer behind xmlIndent.
		xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
		xmlIndent.write("<!DOCTYPE " + XML_HEADER_NAME + " SYSTEM \"file:");
		xmlIndent.write(getDtdLocation());
		xmlIndent.write("\">\n");
		xmlIndent.write("<" + XML_HEADER_NAME + ">\n");
		// The indent added here is removed in writeFooterXML; both methods must stay paired.
		xmlIndent.addIndent(+1);
		writeDtdVersion(xmlIndent);
	}
	
	/**
	 * Gets DTD root, relative to current plugin
	 */
	public String getDtdLocation() {
		return "/Dtd/SDoc.dtd";
	}

	
	/**
	 * Writes XML document footer with constant strings.
	 */
	protected void writeFooterXML (IndentWriter xmlIndent) throws IOException {
		xmlIndent.write("<checksum value=\"");
		// The checksum is computed over the document when the footer is written, so it must be the
		// last element before the closing tag.
		xmlIndent.write(SHA256.generateCheckSum(this));
		xmlIndent.write("\"/>\n");
		xmlIndent.addIndent(-1);

		xmlIndent.write("</" + XML_HEADER_NAME + ">");
	}
	

	//*********************************************
	// LIAISONS XML - DOCUMENT
	//*********************************************
	
	/**
	 * Creates  {@link SXMLDocCreateHandler} or {@link S2014XMLDocCreateHandler} according to specified model version.
	 */
	public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion, String doctype, int flag) throws SAXException {
		
		// version must be a decimal integer, otherwise NumberFormatException is thrown. DTD
		// versions below 5 use the 2014 handlers, and 5 and above use the current ones. Example:
		// "4" selects S2014XMLDocCreateHandler.
		int dtdVersion = Integer.parseInt(version);
		if (dtdVersion < 5) {
			return new S2014XMLDocCreateHandler(this, version, baseVersion);
		} else {
			return new SXMLDocCreateHandler(this, version, baseVersion);
		}
	}
	

	/**
	 * Creates {@link SXMLDocConnectHandler} or {@link S2014XMLDocConnectHandler} according to specified model version.
	 */
	public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, String version, String baseVersion, String doctype, int flag) throws SAXException {
		
		// Uses the same version split as createXMLDocCreateHandler, so the create and connect
		// handlers always come from the same generation.
		int dtdVersion = Integer.parseInt(version);
		if (dtdVersion < 5) {
			return new S2014XMLDocConnectHandler (create, version, baseVersion);
		} else {
			return new SXMLDocConnectHandler (create, version, baseVersion);
		}
	}
	
	/**
	 * Global action type for component logical nodes.
	 */
	protected static GlobalActionType _globalActionComps = new GlobalActionTypeForLogNodes(500);
	
	/**
	 * Define global action for SIL logical nodes.
	 */
	public static void defineSILGlobalAction (BoxGlobalAction dlg) {

		dlg.addType(_globalActionComps);
	}
	
	/**
	 * Creates the global panel action and construct specific elements.
	 */
	public void defineGlobalAction(BoxGlobalAction dlg) {
		// The SIL component type is added before the base types, which fixes its position in the
		// dialog.
		defineSILGlobalAction(dlg);
		super.defineGlobalAction(dlg);
	}
	

	public boolean allowGroupWalking () {
		return true;
	}

	/**
	 * method redefined for doing nothing if page choosed if already on the page (to optimize).
	 */
	public boolean setCurrentPage(Page pg) {
		// Returns false and does nothing when pg is already the current page.
		if (_graphicManager.getCurrentPage() == pg)
			return false;
		return super.setCurrentPage(pg);
	}
	
	
	/**
	 * Returns Classes of all available elements of SIL document : {@link ToolSIF} and 
	 * {@link ToolCourbe}.
	 * @see #getDefaultElements(Collection)  
	 */
	public static void getAvalaibleElements(Collection<Class> classes) {
		getDefaultElements(classes);
	}
	
	/**
	 * Returns Classes of all available elements of SIL document : {@link ToolSIF} and 
	 * {@link ToolCourbe}.
	 * @see #getAvalaibleElements(Collection)  
	 */
	public static void getDefaultElements(Collection<Class> classes) {
		classes.add(ToolSIF.class);
		classes.add(ToolCourbe.class);
	}
	
    /**
     * Returns display name of the given element class.
     */
    public static String getElementFilterName(Class eltClass) {
    	
    	// Only ToolSIF has a SIL-specific name; every other class falls back to the generic
    	// document name.
    	if (eltClass == ToolSIF.class) {
        	return ResSIL.getString("MENU_ARBO_SSIF");
        } 
    	return Document.getElementFilterName(eltClass);
    }
    
    public List<Class> getAvalaibleElements() {    	
    	List<Class> classes = new ArrayList<Class>();
        getAvalaibleElements(classes);
    	return classes;
    }

    public List<Class> getDefaultElements() {    	
    	List<Class> classes = new ArrayList<Class>();
        getDefaultElements(classes);
    	return classes;
    }

    public String getElementName(Class eltClass) {
    	return getElementFilterName(eltClass);
    }

    /** 
	 * Define default output properties
	 * to keep this by default order.
	 */

	protected void definePrintOptions () {
		
		_printOptions.setPrintPageFormat(new PageFormatOption (createDefaultPageFormat()));
		_printOptions.setDisplayDate(false);
		_printOptions.setDisplayVersion(true);
		
		_printOptions.setDisplayBorder(false);
		// Header text is aligned to the top and footer text to the bottom, both in 7-point black
		// SansSerif.
		_printOptions.setHeaderTxtConf(new TextPaintConfiguration(Color.BLACK, "SansSerif", false, false, 7).setYAlignment(SwingConstants.TOP));
		_printOptions.setFooterTxtConf(new TextPaintConfiguration(Color.BLACK, "SansSerif", false, false, 7).setYAlignment(SwingConstants.BOTTOM));
		
        PrintableOptions opts = _printOptions.getOptionPrintables();
        definePrintOptions(opts, this);
	}
	
	   /** 
		 * Define options to properly export SIL document to PDF. 
		 */

	public static void definePrintOptions (PrintableOptions opts, OptionProvider provider) {
		

		OptionItem optSystems = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_SYSTEMS_PDF", "Export", "Systems", true);
		optSystems.setDocDescription("OPTION_EXPORT_SYSTEMS_PDF_DESC");
		opts.defineProperty(optSystems, Boolean.valueOf(true));
		optSystems.setOptionProvider(provider);

		OptionItem optSpurious = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_SPURIOUS_PDF", "Export", "Spurious", true);
		optSpurious.setDocDescription("OPTION_EXPORT_SPURIOUS_PDF_DESC");
		opts.defineProperty(optSpurious, false);
		optSpurious.setOptionProvider(provider);
		
		OptionItem optSommary = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_SUMMARY_PDF", "Export", "Summary", true);
		optSommary.setDocDescription("OPTION_EXPORT_SUMMARY_PDF_DESC");
		opts.defineProperty(optSommary, true);
		optSommary.setOptionProvider(provider);

		OptionItem optTest= new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_TEST_PERIODS_PDF", "Export", "TestPeriods", true);
		optTest.setDocDescription("OPTION_EXPORT_TEST_PERIODS_PDF_DESC");
		opts.defineProperty(optTest, true);
		optTest.setOptionProvider(provider);
        
		OptionItem optSoj = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_SOJOURNTIME_PDF", "Export", "SojournTime", true);
		// The sojourn-time option reuses the test-periods description key.
		optSoj.setDocDescription("OPTION_EXPORT_TEST_PERIODS_PDF_DESC");
		opts.defineProperty(optSoj, true);
		optSoj.setOptionProvider(provider);
		
		OptionItem optActionPlan = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_ACTIONPLAN_PDF", "Export", "ActionPlan", true);
		optActionPlan.setDocDescription("OPTION_EXPORT_ACTIONPLAN_PDF_DESC");
		opts.defineProperty(optActionPlan, true);
		optActionPlan.setOptionProvider(provider);
		
		// This option is shown only while the document's Display/Nickname option is enabled.
		OptionItem optNickname = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_NICKNAME_PDF", "Export", "Nickname", true) {
			public boolean isVisible() {
				return provider.getDocOptions().isProperty("Display","Nickname");
			} 
		};
		optNickname.setDocDescription("OPTION_EXPORT_NICKNAME_PDF_DESC");
		opts.defineProperty(optNickname, false);
		optNickname.setOptionProvider(provider);

		
		OptionItem optImgUser = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_IMAGE_PDF", "Export", "ExportImg", true);
		optImgUser.setDocDescription("OPTION_EXPORT_IMAGE_PDF_DESC");
		opts.defineProperty(optImgUser, false);
		optImgUser.setOptionProvider(provider);

		
		OptionItem optAttrs = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_ATTRS_PDF", "Export", "ExportAtt", true);
		optAttrs.setDocDescription("OPTION_EXPORT_ATTRS_PDF");
		opts.defineProperty(optAttrs, true);
		optAttrs.setOptionProvider(provider);
		
		
		OptionItem optFiles = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 2, "OPTION_EXPORT_FILES_PDF", "Export", "ExportDocFiles", true);
		optFiles.setDocDescription("OPTION_EXPORT_FILES_PDF_DESC");
		opts.defineProperty(optFiles, false);
		optFiles.setOptionProvider(provider);
	}



	private PageFormat createDefaultPageFormat() {
		
		PageFormat pf = new PageFormat();
		pf.setOrientation(PageFormat.PORTRAIT);
		// 0.0353 cm is one typographic point (1/72 inch), so dividing centimetres by it gives
		// points. Example: 21 cm / 0.0353 is about 595 points, the width of A4.
		double dpt_to_cm = 0.0353;
		Paper paper = new Paper();
		double w = 21/dpt_to_cm;
		double h = 29.7/dpt_to_cm;
		paper.setSize(w,  h);
		double margin = 1.2/dpt_to_cm;
		double marginBottom = 1.8/dpt_to_cm;
		// The left, right and top margins are 1.2 cm and the bottom margin is 1.8 cm. Example: the
		// height is 29.7 - 3.0 = 26.7 cm expressed in points.
		paper.setImageableArea(margin, margin, w-2*margin, h-(margin+marginBottom));
		pf.setPaper(paper);
		return pf;
	}
	


	@Override
	public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
		super.doAfterOptionChanged(oldOpt, newOpt);
		// When both options are the same object, listeners are neither moved nor notified.
		if (oldOpt == newOpt)
			return;
		if (oldOpt != null) {
			// retrait des listeners sur les options 
			oldOpt.removeOptionsToolsListener(_ccfListener);
			oldOpt.removeOptionsToolsListener(_failureModeListener);
		}
		if (newOpt != null) {
			// ajout des listeners sur les options 
			newOpt.addOptionsToolsListener(_ccfListener);
			newOpt.addOptionsToolsListener(_failureModeListener);
		}

		// prise en compte des nouvelles options
		_ccfListener.optionsChanged();
		_failureModeListener.optionsChanged();
	}
	
}
