package Bool.Doc;

import TalveVel.Doc.BDoc;
import TalveVel.Doc.BXMLDocConnectHandler;
import TalveVel.Doc.BXMLDocCreateHandler;

import Bool.BoolMultiAppl;
import Bool.Import.MultiBoolXMLDocConnectHandler;
import Bool.Import.MultiBoolXMLDocCreateHandler;
import Bool.SRS.OptionPrintSRS;

import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLDocCreateHandler;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionsTools;

import ETree.Doc.EDoc;
import ETree.Doc.EToolColumn;
import ETree.Doc.EToolNode;
import ETree.Import.EXMLDocConnectHandler;
import ETree.Import.EXMLDocCreateHandler;

import Torsalio.Doc.RDoc;
import Torsalio.Import.RXMLDocConnectHandler;
import Torsalio.Import.RXMLDocCreateHandler;

import Risk.Doc.DDoc;
import Risk.Import.DXMLDocConnectHandler;
import Risk.Import.DXMLDocCreateHandler;

import SIL.Doc.CCFLogListener;
import SIL.Doc.FailureModeLogListener;
import SIL.Doc.SDoc;
import SIL.Doc.SToolCourbe;
import SIL.Doc.ToolSIF;
import SIL.Doc.ToolSIFLogListener;
import SIL.Import.S2014XMLDocConnectHandler;
import SIL.Import.S2014XMLDocCreateHandler;
import SIL.Import.SXMLDocConnectHandler;
import SIL.Import.SXMLDocCreateHandler;

import Tree.Doc.TDoc;
import Tree.Import.TXMLDocConnectHandler;
import Tree.Import.TXMLDocCreateHandler;

import Util.Appl.Option.OptionToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXException;

/**
 * define a MultiBool Document
 *
 */
public class BoolMultiDoc extends BoolDocument {
		
	/** 
	 * Listeners for CCF properties changes
	 **/
	private CCFLogListener _ccfListener ;
	private FailureModeLogListener _failureModeListener ;
	
	/**
	 * prefix for modules pages
	 */
	public static final String BASE_PAGE_NAME_TREE = "FaultTree" ;
	public static final String BASE_PAGE_NAME_BLOC = "BlocDiagram" ;
	public static final String BASE_PAGE_NAME_SIL = "SafetyLoop" ;
	public static final String BASE_PAGE_NAME_ETREE = "EventTree" ;
	public static final String BASE_PAGE_NAME_TORSALIO = "ReliabilityNetwork" ; 
	public static final String BASE_PAGE_NAME_RISK = "RiskAnalysis" ; 
		
	public BoolMultiDoc() { super(); }


	/**
	 * Check if document is under max size license
	 * @param msgs list of messages to be completed
	 */
	public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder) {
		boolean underLimit = SDoc.isSizeUnderDemoLimit(msgs, this, strictlyUnder) ;

		// Every check is combined with &= so that all of them run and each one can add its own
		// messages to msgs, even after an earlier check has failed.
		underLimit &= isSizeUnderDemoLimit(msgs, new int[]{8}, new int[]{20}, strictlyUnder) ;
		underLimit &= isSizeUnderDemoLimit(msgs, new int[]{6}, new int[]{43}, strictlyUnder) ;
		underLimit &= isSizeUnderDemoLimit(msgs, new int[]{8}, new int[]{30}, strictlyUnder) ;
		underLimit &= isSizeUnderDemoLimit(msgs, new int[]{5, 5}, new int[]{300, 48}, strictlyUnder) ;
		underLimit &= isSizeUnderDemoLimit(msgs, new int[]{6}, new int[]{10}, strictlyUnder) ;

		return underLimit ;
	}

	/**
	 * get Dtd location path
	 * @return the Dtd location
	 */
	public String getDtdLocation() { return "/Dtd/MultiBool.dtd" ; }

	/** Init Doc after create and before Set Document */

	public void initDoc() {
		// The managers must exist before the listeners below are registered on the logical
		// manager, so definePattern runs first.
		definePattern() ;
		_graphicManager.initGraphicPattern();
		_logicalManager.addLogicalListener(_graphicManager) ;
		
		_logicalManager.addLogicalListener(new ToolSIFLogListener()) ;

		_ccfListener = new CCFLogListener(this);
		_failureModeListener = new FailureModeLogListener(this) ;
		_logicalManager.addLogicalListener(_ccfListener);
		_logicalManager.addLogicalListener(_failureModeListener) ;

		// The first page is always a fault-tree page (module type 1). Its name must match the
		// numbering used by getNewPageName.
		Page firstPage = _graphicManager.getCurrentPage();
		firstPage.setMngType(1) ;
		firstPage.setName("FaultTree 1") ;

		// The base initialisation runs last, after the pattern and listeners are in place.
		super.initDoc();        
	}

	private void definePattern() {
		_graphicManager = new GraphManager(this);
		_logicalManager = new BoolMultiManager(this) ;
		_mediator = new BoolMultiMediator(this,_logicalManager,_graphicManager) ;
	}

	/**
	 * create a DocumentAction for this document
	 * @return the DocumentActionembded in Monitor
	 */
	protected DocumentAction createDocAction() {
		return new BoolMultiDocAction(this);
	}

	/**
	 * return the prefix for new page name of given module
	 * @param mngType the type of module
	 */
	public String getPagePrefix(int mngType) { return getNewPageName(mngType) ; }
	
	/**
	 * return a new Page name of given module
	 * @param mngType the type of module
	 * @return the new Page name
	 */
	public String getNewPageName(int mngType) {
		// The number is one more than the count of existing pages of the same module. For example,
		// two fault-tree pages give "FaultTree 3". After a deletion the number can repeat an
		// existing name.
		int n = 1 ;	
		for (Page pg : _graphicManager.getPages())
			if (pg.getMngType() == mngType)
				n++ ; 
		switch (mngType) {
		case 1 : return BASE_PAGE_NAME_TREE + " " + n ;
		case 2 : return BASE_PAGE_NAME_SIL  +  " " + n ;
		case 3 : return BASE_PAGE_NAME_BLOC +  " " + n ;
		case 4 : return BASE_PAGE_NAME_TORSALIO  +  " " + n ;
		case 10 : return BASE_PAGE_NAME_ETREE  +  " " + n ;
		case 12 : return BASE_PAGE_NAME_RISK  +  " " + n ;
		// Unknown module types give null.
		default : return null ;
		}
	}

	
	/**
	 * set current page
	 * @param pg the page to set in current
	 * @return false if current page does not change
	 */
	public boolean setCurrentPage(Page pg) {
		// Returns false without validating when the page is already current, so reselecting a page
		// never triggers panel validation.
		if (_graphicManager.getCurrentPage() == pg) return false ;
		
		Logical currentSif = getCurrentSif() ;
		ToolGraph toolSif = getMediator().getGraph(currentSif) ;
		// Leaving a page that shows a SIF requires its panels to validate first. When validation
		// fails, the switch is refused and the current page stays.
		if (currentSif != null && toolSif != null) {
			boolean valid = ((BoolMultiAppl) getAppl()).validatePanels() ;
			if (!valid) return false ;
		}
		return super.setCurrentPage(pg) ;
	}
	
	/**
	 * @param grf the graphic to paste
	 * @param dest the destination page
	 * @return true if object can be pasted in page
	 */
	public boolean allowPagePaste(GRIFMessages msgs, ToolGraph grf, Page dest, List<ToolGlue> selectedGlues) {
		boolean allowed = super.allowPagePaste(msgs, grf, dest, selectedGlues) ;
		if (!allowed) return false ;
		
		Page src = grf.getParentPage() ;
		if (src != null) {
			// Paste is allowed only between pages of the same module and page type. Graphics with
			// no parent page skip this test.
			if (src.getMngType() != dest.getMngType()) return false ; 
			if (src.getPageType() != dest.getPageType())  return false ; 
		}
		
		// SIF and curve graphics, as well as event-tree nodes and columns, can only be pasted onto
		// an empty page.
		if (dest.size() > 0 && (grf instanceof ToolSIF || grf instanceof SToolCourbe))
			return false ;
		
		if (dest.size() > 0 && (grf instanceof EToolNode || grf instanceof EToolColumn))
			return false ;

		return true ;
	}

	/**
	 * @param mngType the page manager type (depends on module)
	 * @param pgType the page type
	 * @return the Icon of page
	 */
	public Icon getIcon(int mngType, int pgType) {
		// The page type is ignored; the icon depends only on the module.
		return BoolMultiAppl.getModulePageIcon(mngType) ;
	} 

	/**
	 * create and return the available Element classes of all modules
	 */
	public List<Class> getAvalaibleElements() {
		// A LinkedHashSet removes duplicates while keeping registration order, so the list follows
		// the module order below.
		LinkedHashSet<Class> classes = new LinkedHashSet<Class>() ;
		
		Document.getAvalaibleElements(classes) ;
		TDoc.getAvalaibleElements(classes) ;
		BDoc.getAvalaibleElements(classes) ;
		SDoc.getAvalaibleElements(classes) ;
		EDoc.getAvalaibleElements(classes) ;
		RDoc.getAvalaibleElements(classes) ;
		DDoc.getAvalaibleElements(classes) ;
		return new ArrayList(classes) ;
	}

	/**
	 * create and return the default Element class
	 */
	public List<Class> getDefaultElements() {
		// A HashSet is used here, so the order of the returned list is not defined.
		Set<Class> classes = new HashSet<Class>() ;

		Document.getDefaultElements(classes) ;
		TDoc.getDefaultElements(classes) ;
		BDoc.getDefaultElements(classes) ;
		SDoc.getDefaultElements(classes) ;
		EDoc.getDefaultElements(classes) ;
		RDoc.getDefaultElements(classes) ;
		DDoc.getDefaultElements(classes) ;
		return new ArrayList(classes) ;
	}


	private String getEltNameWithModule(String baseDocName, String eltName) {
		StringBuffer sb = new StringBuffer() ;
		sb.append(baseDocName) ;
		sb.append(" - ") ;
		sb.append(eltName) ;
		return sb.toString() ;
	}

	/**
	 * @return the name of an element class
	 */
	public String getElementName(Class eltClass) {
		// Common Document classes are named without a prefix. Otherwise the first module that
		// knows the class names it, as "Module - name". An empty string means no module knows the
		// class.
		String name = Document.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return name ;
		
		name  = TDoc.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return getEltNameWithModule("Tree", name) ;

		name  = BDoc.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return getEltNameWithModule("TalveVel", name) ;

		name  = SDoc.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return  getEltNameWithModule("SIL", name) ;

		name  = EDoc.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return  getEltNameWithModule("ETree", name) ;

		name  = RDoc.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return  getEltNameWithModule("Torsalio", name) ;

		name  = DDoc.getElementFilterName(eltClass) ;
		if (name != null && !name.isEmpty()) return  getEltNameWithModule("Risk", name) ;

		return "" ;
	}



	/**
	 * @param doctype return a specific XMLDocumentHandler
	 * @return a Create XMLDocumentHandler for specific doctype
	 * @throws SAXException if failed to create the handler
	 */
	public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion, String doctype, int level) throws SAXException {
		if (doctype.equals("JaGrif-MultiBool"))
			return new MultiBoolXMLDocCreateHandler(this, version, baseVersion);

		else if (doctype.equals("JaGrif-Tree")) {
			XMLDocCreateHandler create = new TXMLDocCreateHandler(this, version, baseVersion) ;
			// Imported module files must not create their own first page, because the multi
			// document already has one, created in initDoc.
			create.setFirstPage(false) ;
			return create ;
		}

		else if (doctype.equals("JaGrif-TalveVel")) {
			XMLDocCreateHandler create = new BXMLDocCreateHandler(this, version, baseVersion) ;
			create.setFirstPage(false) ;
			return create ;
		}

		else if (doctype.equals("JaGrif-ETree")) {
			XMLDocCreateHandler create =  new EXMLDocCreateHandler(this, version, baseVersion) ;
			create.setFirstPage(false) ;
			return create ;
		}

		else if (doctype.equals("JaGrif-Torsalio")) {
			XMLDocCreateHandler create =  new RXMLDocCreateHandler(this, version, baseVersion) ;
			create.setFirstPage(false) ;
			return create ;
		}

		else if (doctype.equals("JaGrif-Risk")) {
			XMLDocCreateHandler create =  new DXMLDocCreateHandler(this, version, baseVersion) ;
			create.setFirstPage(false) ;
			return create ;
		}

		else if (doctype.equals("JaGrif-Sil") ||
				doctype.equals("grif-part")) {
			int dtdVersion = Integer.parseInt(version) ;
			// Documents whose DTD version is below 5 are read by the older S2014 create handler;
			// later versions use the current SIL handler. Integer.parseInt throws
			// NumberFormatException when the version string is not a plain integer, so a SIL file
			// with a malformed version fails here.
			if (dtdVersion < 5) {
				XMLDocCreateHandler create =  new S2014XMLDocCreateHandler(this, version, baseVersion) ;
				create.setFirstPage(false) ;
				return create ;
			}
			XMLDocCreateHandler create =  new SXMLDocCreateHandler(this, version, baseVersion) ;
			create.setFirstPage(false) ;
			return create ;
		}
		
		else return null ;
	}

	/**
	 * @param doctype return a specific XMLDocumentHandler 
	 * @return a Connect XMLDocumentHandler for specific doctype
	 * @throws SAXException if fails to create the handler
	 */
	public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, String version, String baseVersion, String doctype, int level) throws SAXException {

		if (doctype.equals("JaGrif-MultiBool"))
			return new MultiBoolXMLDocConnectHandler(create, version, baseVersion) ;

		else if (doctype.equals("JaGrif-Tree"))
			return new TXMLDocConnectHandler(create, version, baseVersion) ;

		else if (doctype.equals("JaGrif-TalveVel"))
			return new BXMLDocConnectHandler(create, version, baseVersion) ;

		else if (doctype.equals("JaGrif-ETree"))
			return new EXMLDocConnectHandler(create, version, baseVersion) ;

		else if (doctype.equals("JaGrif-Torsalio"))
			return new RXMLDocConnectHandler(create, version, baseVersion) ;

		else if (doctype.equals("JaGrif-Risk")) 
			return new DXMLDocConnectHandler(create, version, baseVersion) ;

		else if (doctype.equals("JaGrif-Sil") ||
				doctype.equals("grif-part")) {
			// The version threshold must stay equal to the one in createXMLDocCreateHandler, so
			// that the connect handler belongs to the same format generation as its create
			// handler.
			int dtdVersion = Integer.parseInt(version) ;
			if (dtdVersion < 5)
				return new S2014XMLDocConnectHandler(create, version, baseVersion) ;
			return new SXMLDocConnectHandler(create, version, baseVersion) ;
		}

		else return null ;
	}

	/**
	 * @return the basename for new Documents
	 */
	public String getBaseNameDoc() { return "Bool" ; }

	/**
	 * @return the file extension of document
	 */
	public String getExtNameDoc() { return "bool" ; }

	/**
	 * write header element for saveXML
	 * @param xmlIndent the IndentWriter for write in XML
	 * @throws IOException if failed to format and write
	 */
	protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException {
		// The declared encoding must match the encoding actually used by the writer.
		xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n") ;
		xmlIndent.write("<!DOCTYPE ") ;
		xmlIndent.write("JaGrif-MultiBool") ;
		xmlIndent.write(" SYSTEM \"file:") ;
		xmlIndent.write(getDtdLocation()) ;
		xmlIndent.write("\">\n") ;
		xmlIndent.write("<") ;
		xmlIndent.write("JaGrif-MultiBool");
		xmlIndent.write(">\n");
		// The indent opened here is closed by writeFooterXML, so the two methods must always be
		// called as a pair.
		xmlIndent.addIndent(+1) ;
		writeDtdVersion(xmlIndent) ;
	}

	/**
	 * write footer element for saveXML
	 * @param xmlIndent the IndentWriter for write in XML
	 * @throws IOException if failed to format and write
	 */
	protected void writeFooterXML(IndentWriter xmlIndent) throws IOException {
		xmlIndent.addIndent(-1) ;
		xmlIndent.write("</") ;
		xmlIndent.write("JaGrif-MultiBool");
		xmlIndent.write(">");
	}

	/**
	 * do some operations to init Global Action dialog
	 * @param dlg dialog in which the GlobalActions will be loaded
	 */
	public void defineGlobalAction(BoxGlobalAction dlg) {
		super.defineGlobalAction(dlg);
		BDoc.defineTalveVelGlobalAction(dlg) ;	
		EDoc.defineETreeGlobalAction(dlg) ;
		RDoc.defineTorsalioGlobalAction(dlg) ;
		SDoc.defineSILGlobalAction(dlg) ;
		TDoc.defineTreeGlobalAction(dlg) ;
		DDoc.defineRiskGlobalAction(dlg) ;
	}

	/**
	 * do some action when new (or re-define) OptionsTools, for update components from options
	 */
	public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
		super.doAfterOptionChanged(oldOpt, newOpt) ;
		EDoc.doAfterOptionChanged(this, oldOpt, newOpt) ;
		// EDoc is updated even when the options object has not changed; listener registration is
		// moved only when a different OptionsTools instance is installed.
		if (oldOpt == newOpt) return ;
		
		// The listeners are detached from the old options before being attached to the new ones,
		// so that neither object keeps notifying them.
		if (oldOpt != null) {
			oldOpt.removeOptionsToolsListener(_ccfListener);
			oldOpt.removeOptionsToolsListener(_failureModeListener);
		}
		if (newOpt != null) {
			newOpt.addOptionsToolsListener(_ccfListener);
			newOpt.addOptionsToolsListener(_failureModeListener);	
		}

		// Both listeners are refreshed after being attached, so that their state reflects newOpt
		// at once rather than waiting for the next option event.
		_ccfListener.optionsChanged() ;
		_failureModeListener.optionsChanged() ;
	}	
	
	
	/** 
	 * Define all options for print
	 */
 	protected void definePrintOptions() {
		super.definePrintOptions();
	
		PrintableOptions opts = _printOptions.getOptionPrintables() ;

		SDoc.definePrintOptions(opts, this) ;
		DDoc.definePrintOptions(opts, this) ;

		// The SRS print option is defined here for the whole multi document. updatePrintOptionsSIL
		// hides it on SIL pages.
		OptionItem srs = new OptionItemCheckBool("DLG_PRINT_OPTIONS", 3, 
				"OPTION_PRINT_SRS", "Print", 
				"PrintSRS", true) ;
		srs.setDocDescription("OPTION_PRINT_SRS_TOOLTIP") ;
		opts.defineProperty(srs, new OptionPrintSRS(), false) ;

		// Type 9 matches no case, so the initial state is the default layout with the SIL-only
		// export items hidden.
		updatePrintOptions(opts, 9) ;
	}
 	
 	/**
 	 * Update print options visibility for this mngType
 	 * @param opts
 	 * @param mngType
 	 */
 	public void updatePrintOptions(PrintableOptions opts, int mngType) {
 		switch (mngType) {
 			case 2: updatePrintOptionsSIL(opts, true) ; break ;
 			case 12: updatePrintOptionsRisk(opts, true) ; break ;
 			// Every module other than SIL and Risk takes the non-SIL layout. The Risk branch never
 			// resets the Export items, so switching from SIL straight to Risk leaves those items
 			// as they were.
 			default: updatePrintOptionsSIL(opts, false) ; break ;
 		}
 	}
 	
 	/**
 	 * The Print and Export groups are toggled in opposite directions. Each key must exist in opts,
 	 * because getOptionItem's result is dereferenced with no null check.
 	 */
 	private void updatePrintOptionsSIL(PrintableOptions opts, boolean visible) {
		opts.getOptionItem("Print", "TrackModif")
			.setVisible(!visible) ;
		opts.getOptionItem("Print", "PageIndex")
			.setVisible(!visible) ;
		opts.getOptionItem("Print", "TOC")
			.setVisible(!visible) ;
		opts.getOptionItem("Print", "PrintRiskResults")
			.setVisible(!visible) ;
		opts.getOptionItem("Print", "PrintRiskMatrix")
			.setVisible(!visible) ;
		opts.getOptionItem("Print", "PrintSRS")
			.setVisible(!visible) ;
		
		opts.getOptionItem("Export", "Systems")
			.setVisible(visible) ;
		opts.getOptionItem("Export", "Spurious")
			.setVisible(visible) ;
		opts.getOptionItem("Export", "Summary")
			.setVisible(visible) ;
		opts.getOptionItem("Export", "TestPeriods")
			.setVisible(visible) ;
		opts.getOptionItem("Export", "SojournTime")
			.setVisible(visible) ;
		opts.getOptionItem("Export", "ActionPlan")
			.setVisible(visible) ;
		opts.getOptionItem("Export", "ExportDocFiles")
			.setVisible(visible) ;
	}
 	
 	private void updatePrintOptionsRisk(PrintableOptions opts, boolean visible) {
		Iterator<? extends OptionToolsInterface> it = opts.iterator() ;
		while (it.hasNext()) {
			OptionToolsInterface option = it.next() ;
			OptionItem optionItem = opts.getOptionItem(option.getKey(), option.getID()) ;
			if (optionItem != null && optionItem.getPanel() != null)
				optionItem.setVisible(!visible || optionItem.getID().equals("PrintRiskMatrix")) ;
		}
	}
 	
}
