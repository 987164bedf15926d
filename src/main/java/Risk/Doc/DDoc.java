/*
 * Defines the risk network document on top of the Boolean document base. initDoc builds a graphic
 * manager, a DNetManager logical manager and a DNetMediator joining them, then finishes the
 * graphic setup and hands over to the inherited initialisation. Saving writes an XML prolog, a
 * DOCTYPE pointing at getDtdLocation and a JaGrif-Risk root element; loading goes through the
 * DXMLDocCreateHandler and DXMLDocConnectHandler pair. The class also registers global-action
 * types, the three risk tool classes and their display names, refreshes open panels after relevant
 * option changes, and adds risk print options.
 */
package Risk.Doc;

import Bool.Doc.BoolDocument;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;

import Cvt.Appl;
import Cvt.Box.BoxGlobalAction;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Export.Pdf.Options.OptPrintRiskMatrice;
import Cvt.Export.Pdf.Options.OptPrintRiskResults;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.GraphManager;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemComboEnumToString;
import Cvt.Option.OptionsTools;
import Cvt.TableLog.PanelEditLog;

import ETree.Doc.ELogBarrierLaw;
import ETree.Res.ResETree;

import Risk.Import.DXMLDocConnectHandler;
import Risk.Import.DXMLDocCreateHandler;
import Risk.Res.ResRisk;

import Util.Appl.Option.OptionProvider;
import Util.Bean.CvtColor;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.RateUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Risk network document
 */
public class DDoc extends BoolDocument {
    public static final String DOC_BASE_NAME = "Risk"; //$NON-NLS-1$
	/**
	 * header of xml document
	 */
	public static final String XML_HEADER_NAME = "JaGrif-Risk";  //$NON-NLS-1$

	/**
	 * 		 Use to check limit of DEMOversion
	 */ 
	public boolean isSizeUnderDemoLimit(GRIFMessages msgs,boolean strictlyUnder)
	{ 
		// The two limit arrays are fixed for this document type; how each entry is compared with
		// the document size is decided by the inherited overload.
		return isSizeUnderDemoLimit(msgs,
				new int[] { 5,5},
				new int[] {300,48},  
				strictlyUnder);
	}

	/**
	 * initialisation of graphic manager and logic manager
	 */
	protected void definePattern() { 
		// The mediator takes both managers, so it has to be created after them.
		_graphicManager = new GraphManager(this);
		_logicalManager = new DNetManager(this);
		_mediator =new DNetMediator(this,_graphicManager, _logicalManager);
	}

	
	/**
	 * initalisation of document : logical and graphical references
	 */
	public void initDoc() {
		// definePattern must run first, because the managers used on the following lines are
		// created there.
		definePattern();
		_graphicManager.initGraphicPattern();
		_graphicManager.getCurrentPage().setMngType(12);

		// The graphic manager listens to the logical manager so that logical changes reach the
		// drawing; it is registered before the inherited initialisation runs.
		_logicalManager.addLogicalListener(_graphicManager);	
		super.initDoc();
		
	}
	@Override
	protected DocumentAction createDocAction() {
		// DDocAction supplies the risk-specific delete and paste commands and the makeCCE enabling
		// rule.
		return new DDocAction(this);
	}
	public String getBaseNameDoc() {
		return DOC_BASE_NAME;
	}
	public String getExtNameDoc() {
		return "jri"; //$NON-NLS-1$
	}
	/** @return maximum DTD version written on save
	 */
	protected int getMaxDtdVersion(int stateMode) {
		// stateMode is ignored, so every save mode writes DTD version 2.
		return 2;
	}

	
	/**
	 * Writes the prolog in iso-8859-15, a DOCTYPE with a "file:" prefix on getDtdLocation, and the
	 * opening root tag. It then adds one indent level for nested content and writes the DTD
	 * version; writeFooterXML removes that level, so the two must stay paired.
	 */
	protected void writeHeaderXML(IndentWriter xmlIndent)throws IOException  {
		xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n"); //$NON-NLS-1$
		xmlIndent.write("<!DOCTYPE "+XML_HEADER_NAME+" SYSTEM \"file:");//$NON-NLS-1$ //$NON-NLS-2$
		xmlIndent.write(getDtdLocation()); 
		xmlIndent.write("\">\n");//$NON-NLS-1$
		xmlIndent.write("<"+XML_HEADER_NAME+">\n"); //$NON-NLS-1$ //$NON-NLS-2$	
		xmlIndent.addIndent(1);
		writeDtdVersion(xmlIndent);
	}
	public String getDtdLocation() {
		return "/Dtd/DDoc.dtd"; //$NON-NLS-1$
	}
	protected void writeFooterXML(IndentWriter xmlIndent)throws IOException  {
		xmlIndent.addIndent(-1);
		xmlIndent.write("</"+XML_HEADER_NAME+">");  //$NON-NLS-1$//$NON-NLS-2$
		
	}
	/**
	 * atts and typeStateVersion are not used; the handler is built only from this document, the
	 * namespace and the element name.
	 */
	public XMLDocumentHandler createXMLDocCreateHandler(
			final String namespace,
			final String qName,
			final String atts, int typeStateVersion) throws SAXException {
		return new DXMLDocCreateHandler(this, namespace, qName);
	}
	/**
	 * The connect handler receives the creation handler, so it can work on the elements that
	 * handler built.
	 */
	public XMLDocumentHandler createXMLDocConnectHandler(final XMLDocumentHandler handlerCreate,  	final String namespace,
			final String qName,
			final String atts, int typeStateVersion) throws SAXException {
		return new DXMLDocConnectHandler(handlerCreate, namespace,qName);
	}
	/**
	 * add elements type of Deterministic to Global Action dialogue
	 */

	public void defineGlobalAction(BoxGlobalAction dlg) {
	    // DLogState types are added first, then barrier law, consequence, acceptability and matrix
	    // model, and the inherited types last.
	    defineRiskGlobalAction(dlg);
		 dlg.addType(ELogBarrierLaw.getGlobalAction());
		 dlg.addType(LogConsequence.getGlobalAction());
		 dlg.addType(LogAcceptability.getGlobalAction());
		 dlg.addType(LogMatrixModel.getGlobalAction());  
		 super.defineGlobalAction(dlg);
	}
	
	
	 /**
	  * Add {@link DLogState} to actions propovided to the end user. 
	  * @param dlg
	  */
	public static void defineRiskGlobalAction(BoxGlobalAction dlg ) {
		 // Static, so it can be called with any BoxGlobalAction dialog without an instance of this
		 // document.
		 dlg.addType(DLogState.getGlobalAction()); 
	}

	@Override
	public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
		super.doAfterOptionChanged(oldOpt, newOpt);
		// A null oldOpt is treated as a first application: the UI is refreshed and the comparisons
		// below, which read oldOpt, are skipped.
		if (oldOpt == null) {
			Appl.getAppl().getModes().refreshUI();
			return;
		} 
		// The barrier colour is compared only when both option sets hold the key, and the UI is
		// refreshed only if the colour differs.
		if (oldOpt.hasProperty("RiskBarrierNode","Type1.Col") && newOpt.hasProperty("RiskBarrierNode","Type1.Col")) {//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			CvtColor oldColorType1 = (CvtColor) oldOpt.getProperty("RiskBarrierNode","Type1.Col"); //$NON-NLS-1$//$NON-NLS-2$
			CvtColor newColorType1 = (CvtColor) newOpt.getProperty("RiskBarrierNode","Type1.Col"); //$NON-NLS-1$//$NON-NLS-2$
			if (!oldColorType1.equals(newColorType1)) Appl.getAppl().getModes().refreshUI();
		} 
		if (oldOpt.hasProperty("Display","PreferredUnitRate")) { //$NON-NLS-1$//$NON-NLS-2$
			RateUnit oldMin = RateUnit.getUnit((String) oldOpt.getProperty("Display","PreferredUnitRate")); //$NON-NLS-1$//$NON-NLS-2$
			RateUnit newMin = RateUnit.getUnit((String) newOpt.getProperty("Display","PreferredUnitRate")); //$NON-NLS-1$//$NON-NLS-2$
			// Units come from RateUnit.getUnit and are compared by reference. On a change, each of
			// the two log-editing panels is refreshed if getFrame returns it.
			if (oldMin !=newMin) {
				Appl.ExternalPane paneER= Appl.getAppl().getFrame("MENU_PANEL_VERIF_ER",false); //$NON-NLS-1$
				if (paneER!=null)
					((PanelEditLog) paneER._content).refreshUI();

				Appl.ExternalPane paneSol= Appl.getAppl().getFrame("MENU_PANEL_BARRIER_SOL",false); //$NON-NLS-1$
				if (paneSol!=null)
					((PanelEditLog) paneSol._content).refreshUI();
			}
			
		}
	}

	/**
	 * Fills the given collection with the inherited elements, then the state, barrier and link
	 * tools. getDefaultElements currently adds the same three classes.
	 */
	public static void getAvalaibleElements(Collection<Class> classes  ) {  
		Document.getAvalaibleElements(classes);
		classes.add(DToolState.class); 
		classes.add(DToolBarrier.class);
		classes.add(DToolLink.class); 
	}

	public static void getDefaultElements(Collection<Class> classes  ) {  
		Document.getDefaultElements(classes);
		classes.add(DToolState.class);  
		classes.add(DToolBarrier.class);
		classes.add(DToolLink.class); 
	}
	/**
	 * State and link names come from ResRisk and the barrier name from ResETree; any other class
	 * falls back to the Document naming.
	 */
	public static String getElementFilterName(Class eltClass) {
	     if (eltClass==DToolState.class)
	    	return ResRisk.getString("GLOBAL_RISK_STATE"); //$NON-NLS-1$
	     if (eltClass==DToolLink.class)
	  	    	return ResRisk.getString("GLOBAL_LINKS");  //$NON-NLS-1$
	     if (eltClass==DToolBarrier.class)
	  	    	return ResETree.getString("GLOBAL_BARRIER");  //$NON-NLS-1$

	     return Document.getElementFilterName(eltClass);
	}
	@Override
	public List<Class> getAvalaibleElements() {
		// Each call builds a new list, so callers may modify the result.
		List<Class> classes = new ArrayList<Class>();
		getAvalaibleElements(classes);
		return classes;
	}
	@Override
	public List<Class> getDefaultElements() {
		List<Class> classes = new ArrayList<Class>();
		getDefaultElements(classes);
		return classes;
	}
	@Override
	public String getElementName(Class eltClass) {
		return getElementFilterName(eltClass);
	}
	/**
	 * Print options for risk results and risk matrix
	 * @param opts
	 */
	public static void definePrintOptions(PrintableOptions opts, OptionProvider optP) {
			// Check box in the DLG_PRINT_OPTIONS group, stored under Print/PrintRiskResults, with
			// a default of true.
			OptionItem printName=new OptionItemCheckBool(
					"DLG_PRINT_OPTIONS",    //$NON-NLS-1$
					3,
					"DLG_PRINT_OPTIONS_RESULTS_RISK",  //$NON-NLS-1$
					"Print","PrintRiskResults", true);  //$NON-NLS-1$//$NON-NLS-2$
			printName.setDocDescription("DLG_PRINT_OPTIONS_RESULTS_RISK_TOOLTIP"); //$NON-NLS-1$

			opts.defineProperty(printName,new OptPrintRiskResults(),false);
			
			// Combo box listing every PrintResultType value, stored under Print/PrintRiskMatrix.
			printName=new OptionItemComboEnumToString(
					"DLG_PRINT_OPTIONS",     //$NON-NLS-1$
					3,
					"DLG_PRINT_OPTIONS_MATRIX",  //$NON-NLS-1$
					"Print","PrintRiskMatrix",OptPrintRiskMatrice.PrintResultType.values());  //$NON-NLS-1$//$NON-NLS-2$
			printName.setDocDescription("DLG_PRINT_OPTIONS_MATRIX_TOOLTIP"); //$NON-NLS-1$

			// The default is given as the constant's name, BOTH, as a string.
			opts.defineProperty(printName,new OptPrintRiskMatrice(),OptPrintRiskMatrice.PrintResultType.BOTH.name());
		}
	protected void definePrintOptions() {
		super.definePrintOptions();
		// The inherited print options are defined first, and the two risk items are then added to
		// the same printable options, with this document as provider.
		PrintableOptions opts = _printOptions.getOptionPrintables();
		
		definePrintOptions(opts,this);
	}

}
