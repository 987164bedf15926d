package Risk;

import Bool.ApplAralia;
import Bool.AraliaOptions;
import Bool.Law.ArlLawManager;
import Bool.Tables.PanelEditAcceptability;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;
import Bool.Tables.PanelEditMatrixModel;

import Computation.Bank.BankTreeModel;
import Computation.Bank.BankTreeWithSynthesis;
import Computation.Bank.ResultBankPanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.CentralizedMode;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Law.LawManager;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.UseMode.UseMode;
import Cvt.Util.File.GrifDirectories;
import Cvt.View;

import ETree.Courbe.RiskMatrixToolCourbe;
import ETree.Doc.BarrierMode;
import ETree.EApplOptionsCreator;
import ETree.Res.ResETree;
import ETree.Tables.EPanelEditConsequenceCoeff;

import Risk.Computation.AlbiziaEngineManagerRisk;
import Risk.Computation.DResultDisplayer;
import Risk.Doc.DDoc;
import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolLink;
import Risk.Doc.DToolState;
import Risk.Import.DImportFileHazop;
import Risk.Res.DToolBarrierIcon;
import Risk.Res.DToolStateIcon;
import Risk.Res.ResRisk;
import Risk.Tables.DPanelEditBarrier;
import Risk.Tables.DPanelEditLopa;
import Risk.Tables.DPanelEditStates;
import Risk.Tables.DPanelResBarrierSol;
import Risk.Tables.DPanelResVerifER;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DAppl extends ApplAralia {
public static final String	LOPA_PANEL_KEY				= "LOPA";
public static final String	TOOL_ID_STATE				= "RiskState";
public static final String	TOOL_ID_BARRIER				= "RiskBarrier";
public static final String	TOOL_ID_CONDI_BARRIER				= "ConditionnelEvent";
public static final String	TOOL_ID_ENABLING_EVENT_BARRIER				= "EnablingEvent";
public static final String	TOOL_ID_RISKMATRIX				= "RiskMatrix";
public static final String	PANEL_INFO_STATES			= "GLOBAL_RISK_STATE_INTERN";
public static final String	PANEL_INFO_BARRIER			= "GLOBAL_BARRIER";
public static final String	PANEL_INFO_BARRIER_CONDITIONAL			= "GLOBAL_BARRIER_CONDITIONAL";
public static final String	PANEL_INFO_BARRIER_ENABLING_EVENT			= "GLOBAL_BARRIER_ENABLING_EVENT";
public static final String	PANEL_INFO_LOPA				= "GLOBAL_LOPA";
public static final String	PANEL_INFO_CONSEQUENCE_COEFF		= "MENU_NET_COEFFS";
public static final String	PANEL_INFO_ACCEPTABILITY		= "MENU_ACCEPTABILITIES_LEVEL";
public static final String	PANEL_INFO_MATRIX_MODEL			= "MENU_MATRIX_MODEL";
public static final String	PANEL_RES_VERIF_ER			= "MENU_PANEL_VERIF_ER";
public static final String	PANEL_RES_BARRIER_SOL			= "MENU_PANEL_BARRIER_SOL";

/**
 * Returned by getSpecificKeysPanel; LOPA, consequence coefficients, ER check and barrier solution
 * panels are built by createDApplSpecifPanelInfo but not listed here.
 */
public static final String[]	RISK_SPECIFIC_PANELS_KEYS		= { PANEL_INFO_STATES,PANEL_INFO_BARRIER,PANEL_INFO_BARRIER_CONDITIONAL, PANEL_INFO_BARRIER_ENABLING_EVENT, PANEL_INFO_ACCEPTABILITY,PANEL_INFO_MATRIX_MODEL };

/**********************
 * Gestion des menus *
 **********************/
public static void main(final String[] args) { run(new DAppl(),args); }

/**
 * Methode pour obtenir le suffixe des documents ouvrables (i.e. *.xml, *.rt, ...)
 */
public String getOpenSuffix()		{ return "*.jri"; }

/**
 * Methode pour obtenir le type du document (i.e. "RDoc")
 */
public String getDocType(final int version) { return "DDoc"; }

/**
 * Methode pour obtenir l'identificateur de l'application (i.e. "Torsalio")
 */
public String getID()				{ return "Risk"; }

/**
 * Methode pour obtenir le nom de l'icone de l'application
 */
public String getApplIconKey()			{ return "Risk.svg"; }

/**
 * Methode pour obtenir le numero d'identification du produit
 */
public int getModuleHaspID()			{ return 25; }

/**
 * Methode pour creer les modes de travail de cette application
 */
public void createModes() {
	final CentralizedMode		modes= getModes();
	final ToolsMode	mode;
	
	modes.addMode(mode= new ToolsMode("create","MENU_MODE_EDIT",modes));
	fillModes(mode);
	}


/**
 * To fill mode after add tools
 */
public static void fillModes(final ToolsMode mode) {
	// Default tools come first; the Group tool is built through defineTool, which falls through to
	// Appl.defineTool, and the cast fails if that is not a ToolGroup.
	DefaultToolCreator.addDefaultToolsToMode(mode,(ToolGroup)defineTool("Group"));
	

	// Every tool registered here must also be known to defineTool, which supplies its instance.
	mode.addTool(TOOL_ID_STATE,defineTool(TOOL_ID_STATE),"GLOBAL_RISK_STATE","CREATE_STATE",null,
		new DToolStateIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
		
	mode.addTool(TOOL_ID_BARRIER,defineTool(TOOL_ID_BARRIER),"GLOBAL_BARRIER","CREATE_BARRIER",null,
		new  DToolBarrierIcon(ApplFrame.getToolModeSize(),ApplFrame.getToolModeSize(),false,BarrierMode.BARRIER));
	
	// Conditional and enabling-event barriers share the same tool class and differ only by
	// BarrierMode, in both tool and icon.
	mode.addTool(TOOL_ID_CONDI_BARRIER,defineTool(TOOL_ID_CONDI_BARRIER),"GLOBAL_BARRIER_CONDITIONAL","Tree.Diagramme.Saisie.Porte",null,
			new DToolBarrierIcon(ApplFrame.getToolModeSize(),ApplFrame.getToolModeSize(),false,BarrierMode.CONDITIONAL_MODIFIER));
	
	mode.addTool(TOOL_ID_ENABLING_EVENT_BARRIER,defineTool(TOOL_ID_ENABLING_EVENT_BARRIER),"GLOBAL_BARRIER_ENABLING_EVENT","Tree.Diagramme.Saisie.Porte",null,
			new DToolBarrierIcon(ApplFrame.getToolModeSize(),ApplFrame.getToolModeSize(),false,BarrierMode.ENABLING_EVENT));
	
	
	mode.addTool("Link",defineTool("Link"),"GLOBAL_LINKS","CREATE_LINK",null,
		new ToolLinkIcon(ApplFrame.getToolModeSize(),ApplFrame.getToolModeSize(),false,true));
	mode.addTool(TOOL_ID_RISKMATRIX,defineTool(TOOL_ID_RISKMATRIX),"MENU_NET_RISK_MATRIX", "Diagramme.Saisie.Matrix",null,
			 ResIcon.getIcon("MATRIX_RISK", ApplFrame.getToolModeSize()));
	

	// The order of these calls is the order of the user tools; the (String) cast on null selects
	// the String overload of addUserTool.
	mode.addUserTool("Select");
	mode.addUserTool("Group");
	mode.addUserTool((String)null);
	mode.addUserTool(TOOL_ID_STATE);
	mode.addUserTool(TOOL_ID_BARRIER);
	mode.addUserTool(TOOL_ID_CONDI_BARRIER);
	mode.addUserTool(TOOL_ID_ENABLING_EVENT_BARRIER);
	mode.addUserTool("Link");
	mode.addUserTool((String)null);
	mode.addUserTool(TOOL_ID_RISKMATRIX);
	mode.addUserTool((String)null);
	mode.addUserTool(DefaultToolCreator.getDrawingCommentsID());
	mode.addUserTool(DefaultToolCreator.getDrawingToolsID());
	mode.addUserTool("Picture");
	mode.addUserTool("Courbe");
	
	// Select is the current tool when the mode starts.
	mode.setCurrentTool("Select");
}


/**
 * Methode pour obtenir l'outil correspondant a la cle
 * @param key la constante definissant l'outil
 * @return l'outil ou null si inconnu
 */
public static ToolGraph defineTool(final String key) {
	
	// Key must not be null: the first three tests tolerate it, but it then reaches key.equals
	// below.
	if (TOOL_ID_STATE.equals(key)) {
		return new DToolState();
	}
	else if (TOOL_ID_BARRIER.equals(key)) {
		return new DToolBarrier(BarrierMode.BARRIER);
	}else if ("Link".equals(key)) {
		return new DToolLink();
	}
	else if (key.equals(TOOL_ID_CONDI_BARRIER)) {
		return new DToolBarrier(BarrierMode.CONDITIONAL_MODIFIER);
	}else if (key.equals(TOOL_ID_ENABLING_EVENT_BARRIER)) {
		return new DToolBarrier(BarrierMode.ENABLING_EVENT);
	} 
	else if (TOOL_ID_RISKMATRIX.equals(key)) {
		return new RiskMatrixToolCourbe();
	}
		
	// Unmatched keys, including "Group" and "Select", are resolved by Appl.defineTool.
	return Appl.defineTool(key);
}

/**
 * To define the Doc class name
 */
protected String defineDocClassName() {
	// Canonical name string: moving or renaming DDoc changes this value.
	return DDoc.class.getCanonicalName();
}

/**
 * Methode pour obtenir la derniere version de DTD autorisee par cette application pour le type documents
 */
public int getMaxDtdVersion(final int documentType) {
	// The same limit of 2 applies to every document type.
	return 2;
	}


/**
 * Methode pour obtenir un nouvel objet 'vue'
 * @return la vue cree
 */
protected View createApplView() {
	return new DView(this);
	}
	


/**
 * Initializes the frame before displaying it.
 * @param frame The frame to initialize 
 */
protected void initApplFrame(final ApplFrame frame) {
	final PanelEditLog	panLopa;
	// Base frame is initialised before the LOPA panel is added and the split positions are set.
	super.initApplFrame(frame);
	
	/* panneau LOPA au bas de la fenetre */
	panLopa= (PanelEditLog)createPanelInfo(PANEL_INFO_LOPA);
	// The cast holds because createDApplSpecifPanelInfo builds a DPanelEditLopa held as a
	// PanelEditLog for this key.
	addLggChgListener(panLopa);
	// Keeps at least 200 pixels of height for the panel in the split.
	panLopa.setMinimumSize(new Dimension(0,200));
	frame.addAvailablePanel(LOPA_PANEL_KEY,panLopa);
	// Drawing view on top, LOPA panel below; "viewScroll" must match the key under which the view
	// is registered.
	frame.setComponentPosition(ApplFrame.CENTER_SPLIT_TOP, "viewScroll");
	frame.setComponentPosition(ApplFrame.CENTER_SPLIT_BOTTOM, LOPA_PANEL_KEY);

	addArboTemplate();
	}

/**
 * Modele de matrice de risque fourni avec l'application
 * @return file
 */
protected File getTotalDefaultTemplate() {
	final File	file= GrifDirectories.getBuiltInTemplateDir();

	// Built-in template file; its existence is not checked here.
	return new File(file,"TotalEnergies_risk_matrix.jri");
	}

/**
 * Methode  definissant les managers necessaires a l application
 */
@Override
protected void defineManager() {
	super.defineManager();
	LawManager.addManager(new ArlLawManager());
}

/* ****************************************
 *  Computation manager et moteurs de calculs
 *******************************************/
/**
 * To create the computational manager pour ALARP / RISK
 */
protected void createComputeManager() {
	super.createComputeManager();
	// The Risk engine manager is added to the compute manager set up by super.
	_computeManager.addEngineManager(new AlbiziaEngineManagerRisk());
}



/************************
 * Res. statiques & Cie *
 ************************/
protected void defineRessources() {
	// Risk and ETree paths are appended before super.defineRessources() runs, so they come before
	// any paths it adds afterwards.
	_resBundlesStringPaths.add(ResRisk.RESOURCES);
	_resBundlesStringPaths.add(ResETree.RESOURCES);
	_resBundlesIconsPaths.add("Risk.Res.RiskIconResources");
	_resBundlesIconsPaths.add("ETree.Res.EIconResources");
	_resBundlesLogPropsPaths.add("Risk.Res.RiskLogPropResources");
	_resBundlesLogPropsPaths.add("ETree.Res.EDocbookResources");
	_resDocBookPaths.add("Risk.Res.RiskDocbookResources");
	_resDocBookPaths.add("ETree.Res.EDocbookResources");
	super.defineRessources();
	}

/**********************
 * Options statiques 
 **********************/
/**
 * Methode pour creer les options de l'applications
 */
protected void createOptionsTools() {
	super.createOptionsTools();
	// ETree options first, then Risk options, then risk matrix options, all after the base
	// options.
	EApplOptionsCreator.createETreeRiskApplOptions(_optionManager,_optAppl,_optTools);
	DApplOptionsCreator.createApplOptions(_optionManager,_optAppl,_optTools);
	AraliaOptions.addRiskMatrixOptions(_optionManager, _optTools);
}

/****************
 * Panneaux-Log *
 ****************/
/**
 * Methode pour obtenir le panneau d'information associe au type
 * @param type le type de panneau d'informations
 * @return le panneau associe ou null si inconnu
 */
protected JComponent createPanelInfo(final String type) {
	JPanel	panSpecif;
	PanelEditLog	res;

	/* 1ere etape : panneaux specifiques a Risk */
	if((panSpecif=createDApplSpecifPanelInfo(type,this))!=null)
		return panSpecif;
			
	/* 2eme etape on continue avec aralia */
	if(type.equals("DLG_EDIT_LAWS")) {
		res= new PanelEditLaw(this, 48,300);
		res.init();
		// The client property gives the default frame size for this panel, here 800 by 400.
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(800,400));
		return res;
		}
	else if(type.equals("DLG_EDIT_RESULT_BANK")) {
		final ResultBankPanel	bank;
		bank= new ResultBankPanel(this,new BankTreeWithSynthesis(new BankTreeModel(),  this, new DResultDisplayer()));
		bank.registerDocumentChanging();
		bank.putClientProperty("Cvt.Frame.defSize",new Dimension(300,300));
		return bank;
		}
	else if(type.equals("MENU_NET_DEGRADED_OPERATION")) {
		res= new PanelEditDegradedOperation(this, 48);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return res;
		}
	/* Ressource courante de Cvt */
	return super.createPanelInfo(type);
	}


/**
 * Methode pour obtenir le panneau d'information associe au type specifique a Risk
 * @param type le type de panneau d'informations
 * @return le panneau associe ou null si inconnu
 */
public static JPanel createDApplSpecifPanelInfo(final String type, final Appl appl) {
	// Returns null for an unknown type, which lets createPanelInfo fall through; type must not be
	// null past the first test.
	PanelEditLog	res;
	

	/*------------------*
	 | Panneaux de Log  |
	 *------------------*/

	if(PANEL_INFO_LOPA.equals(type)) {
		res= new  DPanelEditLopa(appl);
		res.init();
		return res;
		}
		
	
	else if(type.equals(PANEL_INFO_STATES)){
		res= new DPanelEditStates(appl);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(300,300));
		return res;
		}
		
	
	else if (type.equals(PANEL_INFO_BARRIER)){
		// Only the plain barrier panel is built with true.
		res= new DPanelEditBarrier(appl, true,BarrierMode.BARRIER);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return res;
		}	
	else if (type.equals(PANEL_INFO_BARRIER_CONDITIONAL)){
		
		res= new DPanelEditBarrier(appl, false, BarrierMode.CONDITIONAL_MODIFIER);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return res;
		}
	else if (type.equals(PANEL_INFO_BARRIER_ENABLING_EVENT)){
		
		res= new DPanelEditBarrier(appl, false, BarrierMode.ENABLING_EVENT);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return res;
		}
	
	else if (type.equals(PANEL_INFO_ACCEPTABILITY)){
		
		res= new PanelEditAcceptability(appl);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return res;
		}
	else if (type.equals(PANEL_INFO_MATRIX_MODEL)){
		res= new PanelEditMatrixModel(appl);
		res.init();
		res.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return res;
		}
	else if(type.equals(PANEL_INFO_CONSEQUENCE_COEFF)) {
		final EPanelEditConsequenceCoeff	pan= new EPanelEditConsequenceCoeff(appl);

		// Unlike its neighbours, this panel gets no default frame size.
		pan.init();
		return pan;
		}
	else if(type.equals(PANEL_RES_VERIF_ER)) {
		final DPanelResVerifER pan= new DPanelResVerifER(appl);
		pan.init();
		pan.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return pan;
		}
	else if (type.equals(PANEL_RES_BARRIER_SOL)) {
		final DPanelResBarrierSol	pan= new DPanelResBarrierSol(appl);

		pan.init();
		pan.putClientProperty("Cvt.Frame.defSize",new Dimension(550,300));
		return pan;
		}

	return null;
	}

public String[] getKeysExternalPanel() {
	final List<String>	res;
	
	// Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove would
	// throw UnsupportedOperationException.
	res= new ArrayList<>();
	res.addAll(Arrays.asList(super.getKeysExternalPanel()));
	// Removes the first occurrence only; an absent key leaves the list unchanged.
	res.remove("MENU_NET_SYS_COMPS");
	return res.toArray(new String[] {});
	}

protected String[] getKeysTabbedPanel() {
	final List<String>	res;
	
	res= new ArrayList<>();
	res.addAll(Arrays.asList(super.getKeysTabbedPanel()));
	// Same exclusion as for the external panels.
	res.remove("MENU_NET_SYS_COMPS");

	return res.toArray(new String[] {});
	}
	
/**
 * Panneaux specifiques a Risk, crees par createPanelInfo()
 * @return les panels specifiques
 */
@Override
protected String[] getSpecificKeysPanel(final boolean forTabbedPanel) {
	// The flag is ignored; the public static array itself is returned, so a caller that modifies
	// it changes it for every later call.
	return RISK_SPECIFIC_PANELS_KEYS;
	}

@Override
protected void createActions() {
	super.createActions();
	// Adds to the action map already filled by super.createActions().
	fillActions(this,_actionMap);
	}

public static void fillActions(final Appl appl,final GrifActionMap map) {
	final DApplActionsCreator	creator;

	creator= new DApplActionsCreator(appl,map);
	creator.createApplActions();
	}

/**
 * to init new Document with specific data from preference 
 */
@Override
protected void initNewDoc(final Document doc) {
	super.initNewDoc(doc);
	// Runs after the base initialisation, so the matrix data is applied on top of it.
	initDocWithMatrixe(doc);
}

@Override
protected ContextualActionsManager createContextualActionManager() {
	return new DContextualActionsManager(this);
}

@Override
protected Logical getLogDisplayableOnView(final Logical logic) {
	// A detailed LOPA entry is shown on the view through the object returned by getCI().
	if(logic instanceof DLogLopaDetailed)
		return ((DLogLopaDetailed)logic).getCI();
	return super.getLogDisplayableOnView(logic);
}


/**
 * to open possibly file from different file type than *.jri
 */
@Override
public boolean selectedOpen(final File file, final String prop, final boolean openAsBackup) {
	// Lower-cased once so the extension tests below ignore case.
	final String lowerCaseName = file.getAbsolutePath().toLowerCase();
	// The PHAPRO property forces a Hazop import whatever the extension; an .xml file is imported
	// only if it is recognised as PHA-Pro XML.
	if (("PHAPRO".equals(prop)) || ((lowerCaseName.endsWith(".xml")) && DImportFileHazop.isPHAProXMLFile(file))){
		return new DImportFileHazop(this).importInNewDoc(file);
		}
	else if (file.getAbsolutePath().toLowerCase().endsWith("jri")){
		// Any path ending in "jri" goes to the base open; every other file returns false without
		// being opened.
		return super.selectedOpen(file,prop,openAsBackup);
	}else return false;
}

/**
 * Fournisseur de tables pour l'export PDF
 * return Table Provider
 */
@Override 
public TableProviderExportPDF getTableProviderExportPDF() {
	// Created on first use, then the same provider is returned on every call.
	if(_tableProvider==null)
		_tableProvider= new DTableProviderExportPDF();
	
	return _tableProvider;
	}


@Override
protected UseMode[] getAvailableUseModes() {
	// Fresh instances on every call, default mode first.
	return new UseMode[] {new UseModeRiskDefault(), 
			      new UseModeRiskOmega25() 
	};

	}


}	// DAppl
