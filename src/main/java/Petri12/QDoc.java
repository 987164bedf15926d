/*
 * Defines the Petri net document type. It wires the QNet logical manager and mediator, gives the
 * Petri base name and jpp extension, and writes the XML header and footer under the jagrif-doc
 * doctype. On reading, it picks the create and connect handlers for that doctype or for
 * JaGrif-Petri10. It also registers global-action types, builds a prototype selection that
 * includes flagged logicals, adds a default moca case analysis, and assembles the document options
 * and the simulation option menu. The _flag field, NORMAL from construction, turns off the demo
 * size limit and the moca case analysis for BIGDOC and PROTO documents.
 */
package Petri12;

import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.ApplOptionsCreator;
import Cvt.Box.BoxGlobalAction;
import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogVar;
import Cvt.DocumentAction;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolReport;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.Logical;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.SelectAction;

import Moca.MocaOptions;

import Petri.Doc.PDoc;
import Petri.PApplOptionsCreator;
import Petri.Simul.CentralizedSimul;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QNetMediator;
import Petri12.Import.QPXMLDocConnectHandler;
import Petri12.Import.QPXMLDocCreateHandler;
import Petri12.Import.QXMLDocConnectHandler;
import Petri12.Import.QXMLDocCreateHandler;

import Util.Appl.Option.OptionProvider;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.xml.sax.SAXException;

///////////////////////////////////////////////////////////////////////////
/**
 *	Le document pour les reseaux de Petri
 */
public class QDoc extends PDoc {
	
	/**
	 * Document modes held in _flag; QDocAction updates commands only for NORMAL documents.
	 */
	public final static int NORMAL = 0;
	public final static int BIGDOC = 1;
	public final static int PROTO = 2;
	static final long serialVersionUID = -5645678363141418185L;
	//-----------------------------------------------------------------------
	public QDoc() {super();
		_flag = NORMAL;
	}
	//-----------------------------------------------------------------------
	@Override
	public boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder) {
		// BIGDOC and PROTO documents skip the demo check and are always reported as under the
		// limit.
		if ((_flag == BIGDOC) || (_flag == PROTO)) {
			return true;
		}
		// The size and level bounds are passed as two-element arrays to the inherited overload
		// together with strictlyUnder.
		final int[] maxSize = new int[]{10, 10};
		final int[] maxLevel = new int[]{3, 4};
		return isSizeUnderDemoLimit(msgs, maxSize, maxLevel, strictlyUnder);
	}
	//-----------------------------------------------------------------------
	@Override
	protected void definePattern() {
		
		// Created in dependency order: the mediator comes last because its constructor takes both
		// managers.
		_graphicManager = new GraphManager(this);
		_logicalManager = new QNetManager(this);
		_mediator = new QNetMediator(this, _graphicManager, _logicalManager);
		
	}
	//-----------------------------------------------------------------------
	@Override
	protected DocumentAction createDocAction() {
		return new QDocAction(this);
	}
	//-----------------------------------------------------------------------
	@Override
	public String getBaseNameDoc() {
		return "Petri";
	}
	@Override
	public String getExtNameDoc() {
		return "jpp";
	}
	///////////////////////////////////////////////////////////////////////////
	public final static String XML_HEADER_NAME_PETRI12 = "jagrif-doc";

	@Override
	protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException {
		
		// Writes the XML declaration, then a DOCTYPE whose system ID is file: followed by
		// getDtdLocation, giving file:/Dtd/QDoc.dtd, then opens the root element.
		xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
		xmlIndent.write("<!DOCTYPE " + XML_HEADER_NAME_PETRI12 + " SYSTEM \"" + "file:");
		xmlIndent.write(getDtdLocation()); xmlIndent.write("\">\n");
		xmlIndent.write(  '<' + XML_HEADER_NAME_PETRI12 + ">\n");
		// The indent raised here after the root opens is lowered by one in writeFooterXML before
		// the root closes, so the two must stay paired.
		xmlIndent.addIndent(1);
		writeDtdVersion(xmlIndent);
			
	}
	//--------------------------------------------------------------------
	@Override
	public String getDtdLocation() {
		return "/Dtd/QDoc.dtd";
	}
	//------------------------------------------------------------------------
	@Override
	protected int getMaxDtdVersion(int flag)
	{return 16; // la version de la grammaire DTD pour la classe Doc et ses
		// derivees
	}
	//---------------------------------------------------------------------
	@Override
	protected void writeFooterXML(IndentWriter xmlIndent) throws IOException {
		xmlIndent.addIndent(-1); xmlIndent.write( "</" + XML_HEADER_NAME_PETRI12 + '>');
	}	
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * Le type de borne globales pour les variables
	 */
	protected static GlobalActionType _globalActionVar = new GlobalActionTypeForLogVar(100);

	/**
	 * Le type de borne globales pour les parametres
	 */
	protected static GlobalActionType _globalActionCst = new GlobalActionTypeForLogVar(101);


	/**
	 * Each dialog receives the same static type instance, not a new one per call.
	 */
	@Override
	public void defineGlobalActionCst(BoxGlobalAction dlg) {
		dlg.addType(_globalActionCst);
	}
	@Override
	public void defineGlobalActionVar(BoxGlobalAction dlg) {
		dlg.addType(_globalActionVar);
	}

	@Override
	public void defineGlobalActionTrans(BoxGlobalAction dlg) {
		dlg.addType(QLogTrans.getGlobalAction());
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion, 
			String doctype, int flag) throws SAXException {
		// Chooses handlers by doctype: jagrif-doc gets the Q handlers and JaGrif-Petri10 the QP
		// handlers; any other doctype fails the assertion when assertions are enabled and returns
		// null otherwise.
		if (doctype.equals(XML_HEADER_NAME_PETRI12)) {
			return new QXMLDocCreateHandler(this, version, baseVersion);	
		}
		if (doctype.equals("JaGrif-Petri10")) {
			return new QPXMLDocCreateHandler(this, version, baseVersion);	
		}
		assert false;
		return null;
	}
	//------------------------------------------------------------------------
	@Override
	public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, 
			String version, String baseVersion, String doctype, int flag) throws SAXException {
		// Accepts the same two doctypes as createXMLDocCreateHandler and receives the create
		// handler built there.
		if (doctype.equals(XML_HEADER_NAME_PETRI12)) {
			return new QXMLDocConnectHandler(create, version, baseVersion);	
		}
		if (doctype.equals("JaGrif-Petri10")) {
			return new QPXMLDocConnectHandler(create, version, baseVersion);	
		}
		assert false;
		return null;
	}
	//------------------------------------------------------------------------
	public void preparePrototype(SelectAction sel, Iterator i) {
		// Works in three passes: clear the flag of every logical from iterator(0), mark the
		// logicals reached from each selected graphic, then add every marked logical to the
		// selection.
		Iterator y = getLogicalManager().iterator(0);
		while (y.hasNext()) {
			Logical log = (Logical)y.next();
			log.setFlag(0L);
		}
		while (i.hasNext()) {
    		ToolGraph grf = (ToolGraph)i.next();
			if (grf.isSelected() ) {
    			sel.addSelect(grf);
					// A selected shortcut also selects its source graphic, and the logical looked
					// up and marked is the source's.
					if (grf instanceof ToolReport){
						grf = ((ToolReport)grf).getSource();
						sel.addSelect(grf);
					}
					Logical log = _mediator.getLogical(grf);
					if (log != null){
							// Marks with flag 1; the last pass selects logicals whose flag equals
							// 1, so the reset in the first pass keeps marks left by earlier calls
							// out of the selection.
							log.propageFlag(1);
					}
			}
		}
		y = getLogicalManager().iterator(0);
		while (y.hasNext()) {
			Logical log = (Logical)y.next();
			if (log.getFlag() == 1L)
			{
				sel.addSelect(log);
			}
		}
	}
	//-------------------------------------------------------------
	@Override
	protected void createResultBank(){
		super.createResultBank();
		
		// Only documents whose flag is neither PROTO nor BIGDOC get a moca case analysis named
		// default on top of what the parent creates.
		if ((getFlag() != PROTO) && (getFlag() != BIGDOC)){
			EngineManager moca = ComputeManager.getEngine("moca");
			CaseAnalysis caMoca = moca.createEmptyCaseAnalysis("default");
			getResultBank().addDefautCaseAnalysis(caMoca, "moca"); //$NON-NLS-1$
		}
	}
	//-------------------------------------------------------------
	public void initWithQApplOption() {
		//###################################
		final OptionsTools qdocOpts = new OptionsTools();
		// Both option sets are captured by the anonymous provider, so the manager and all the
		// creators below work on these same two instances.
		final OptionsTools qApplOpts = new OptionsTools();
		OptionManager optManager = new OptionManager(new OptionProvider() {
			@Override
			public OptionsTools getOptionsTools(int type) {
				// Type 1 returns the application options, type 2 the document options, and any
				// other type returns null.
				switch (type) {
				case 1:
					return qApplOpts;
				case 2:
					return qdocOpts;
				default:
					return null;
				}
			}
			@Override
			public OptionsTools getDocOptions() {
				return qdocOpts;
			}
			@Override
			public OptionsTools getApplOptions() {
				return qApplOpts;
			}
		});
		// qApplOpts is filled only by this first creator; every later call adds to qdocOpts, which
		// alone is stored as the document options.
		ApplOptionsCreator.createApplOptions(optManager, qApplOpts, qdocOpts, null);
		MocaOptions.addSimulOptions(optManager, qdocOpts); 
		// Path options and all the others
		// go into the new document options.
		MocaOptions.addMocaPathOptions(optManager, qdocOpts);
		MocaOptions.addComputationOptions(qdocOpts);
		PApplOptionsCreator.createApplOptions(optManager, qdocOpts);
		QApplOptionsCreator.createApplOptions(optManager, qdocOpts);
		
		// Replaces the document's option tools with the set built above.
		_optTools = qdocOpts;
	}

	@Override
	public void defineSimulBooleanOptions(CentralizedSimul centralizedSimul) {
		centralizedSimul.createOptionAction("Run");  //$NON-NLS-1$
		// AutoFireTransSupSimul is offered only when a simulated document exists and its Simul
		// options have AutoFireTransSup set.
		boolean withAutoFireTransForced = false;
		if (centralizedSimul.getSimulateDoc() != null) {
			withAutoFireTransForced = centralizedSimul.getSimulateDoc()
					.getDocOptions().isProperty("Simul", "AutoFireTransSup");
		}
		if (withAutoFireTransForced) {
			centralizedSimul
					.createOptionAction("AutoFireTransSupSimul"); //$NON-NLS-1$
		}
		centralizedSimul.createOptionAction("ChoiceDelay"); //$NON-NLS-1$
		centralizedSimul.createOptionAction("Determinist"); //$NON-NLS-1$
		centralizedSimul.createOptionMenu("PrepareFire"); //$NON-NLS-1$
		centralizedSimul.createOptionSeparator();
		centralizedSimul.createOptionAction("Graphic"); //$NON-NLS-1$
		centralizedSimul.createOptionAction("IsConstantDelay"); //$NON-NLS-1$
		centralizedSimul.createOptionAction("Redirect"); //$NON-NLS-1$
	}
	
	/**
	 * Indique s'il s'agit d'une instance de Document en mode
	 * de simulation
	 * @return True si on est en mode simulation
	 */
	public boolean isSimulMode() {
		return getAppl().getCurrentMode().isMode(this, "simul"); 
	}
	@Override
	protected String getStatistics(int dataType) {
		// Les tables : nombre de tables et nombre total de cellules
		if (dataType == 105){
			StringBuffer sb = new StringBuffer();
			Collection<Logical> logs = getLogicalManager().logicals(dataType);
			// With no tables the method returns an empty string, so the statistics gain no table
			// line.
			if (logs.size() == 0) {
				return ""; //$NON-NLS-1$
			}
			int cellsCount = 0;
			for(Logical log : logs){
				// Every logical of this data type is cast to QLogTab, and each table's argument
				// count is added to the cell total.
				QLogTab tab = (QLogTab)log;
				cellsCount += tab.getArgsCount();
			}
			// For example, three tables with 4, 6 and 2 arguments produce " - 3 " followed by the
			// type name, then " (12) cells" and a newline.
			sb.append(" - "); //$NON-NLS-1$
			sb.append(logs.size());
			sb.append(" "); //$NON-NLS-1$
			sb.append(getLogicalManager().getTypeName(dataType));
			sb.append(" ("); //$NON-NLS-1$
			sb.append(cellsCount);
			sb.append(") cells");
			sb.append("\n"); //$NON-NLS-1$
			return sb.toString();
		}
		return super.getStatistics(dataType);
	}
}
///////////////////////////////////////////////////////////////////////////////
