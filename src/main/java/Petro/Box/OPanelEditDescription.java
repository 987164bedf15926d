package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Graphic.ToolGraph;
import Cvt.Images.CvtPanelOverrideImg;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.PetroDoc;
import Petro.Res.ResPetro;

import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Description : Boite d'attributs de la classe BlocRotatingMachine
 */
public class OPanelEditDescription extends CvtJPanel {
	
	// Id des controles pour les TU
	public static final String CHARACTERISTICS_TAB_TU = "CharacteristicsTabTU";
	public static final String START_UP_BUTTON_TU = "StartUpButtonTU";

    private DataManager _mng;
    private Logical _log;
    /**
     * Le panneau pour le cout d'indispo du bloc.
     */
    protected JComponent _headerPane;
    
    // Proprietes de pannes liés au temps et aux couts
    private JLabel _costLbl;
    protected CvtJTextField _costCtrl;
    protected JLabel _currencyCtrl;
    // La saisie de descriptions utilisateur
    protected OPanelEditFile _filePane;
    protected JTextArea _ctrlDesc;
    protected CvtPanelOverrideImg _panelOverrideImg;
    /**
     * Le tabbed pane des caractéristiques du bloc.
     */
    protected JTabbedPane _tabbedPane;
    
    // La capacité d'entrée du bloc.
    protected OPanelEditCapacityForProcess _capacityPanelForProcess; // Saisie de la capacité d'entrée du bloc
    protected JPanel _capacityPanelForUtility; // Saisie des proprietes d'une utility
    protected CvtJTextField _nkUtilityCtrl; // Capacité d'entrée pour une utility
    protected OPanelEditCapacityCalibration _flowPanel; // La plage de calibration de flow
    
    // Les panneaux pour les propriétés d'une simulations standard
    protected JCheckBox _withUtilitiesCtrl;
	protected JCheckBox _withDegradedFailureCtrl;

	protected JCheckBox _withCFCtrl;
	protected JCheckBox _withCCFCtrl;
	protected JCheckBox _withTeethingProblemsCtrl;
	protected JCheckBox _withPMCtrl;
	protected JCheckBox _withSIMOPSCtrl;
	protected JCheckBox _withAdditionalFailureCtrl;
	protected JCheckBox _withHiddenFailureCtrl;
	protected JCheckBox _perfectComponentCtrl;
	protected JCheckBox _ageingCompCtrl;
	protected JCheckBox _withBPCtrl;
	protected JCheckBox _withStartingPhaseCtrl;

	protected JPanel _priorityPanel;
	protected JLabel _priorityLabel;
	protected CvtJTextField _priorityCtrl;
	
	/**
     * Le panneau de saisie des contributions à une condition
     */
    protected OPanelEditContributions _condToContribPanel;
	
	/**
     * Initialisation IHM.
     */
	public void doCreate(){

		// 1- la zone de description
		// Saisie du cout d'indispo du bloc
        this._costLbl = new JLabel(ResPetro.getString("DLG_EDIT_EQUIPMENT_COST"));
        this._costLbl.setToolTipText(ResPetro.getString("DLG_EDIT_EQUIPMENT_COST_TOOLTIP"));
        
        _costCtrl = new CvtJTextField();
        _costCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_EQUIPMENT_COST_TOOLTIP"));
        _currencyCtrl = new JLabel("$");
        
        CvtJPanel costPanel = new CvtJPanel();
        costPanel.add( _costCtrl, new GBC( 0, 0 ).setFill( GBC.HORIZONTAL ).setWeight( 100, 0 ) );
        costPanel.add( _currencyCtrl, new GBC( 1, 0 ).setFill( GBC.HORIZONTAL ).setWeight( 0,  0 ).setInsets(0, 10, 0, 10) );
        
        // on l'ajoute à l'entête
        
        _headerPane.add( _costLbl);
        // _headerPane and _filePane are never created in this class, so a subclass or caller must
        // assign both before doCreate runs, or these adds and the final layout throw a
        // NullPointerException.
        _headerPane.add( costPanel );
        
        // declaration de la zone de description
		_panelOverrideImg=new CvtPanelOverrideImg();
		_panelOverrideImg.setLabelRessourceKey("DLG_EDIT_TAB_DESCRIPTION_OVERRIDE_IMG");
		_panelOverrideImg.setDisplayZoomCtrls(true);
		_panelOverrideImg.doCreate();

		// le tabbedPane
        _tabbedPane=new JTabbedPane();
        _tabbedPane.setName(CHARACTERISTICS_TAB_TU); // Pour les TU

        _capacityPanelForUtility = createCapacityPanelForUtility();
        
        // zone de spécification de la capacité en entrée si process
        _flowPanel = new OPanelEditCapacityCalibration(); // Saisie de la plage de calibration de flow
        _capacityPanelForProcess = new OPanelEditCapacityForProcess(_flowPanel);
        _capacityPanelForProcess.doCreate();
        
        // panel qui contient la zone de capacité si vraie utility ou si process la capacité d'entrée
        CvtJPanel capacityAnfFlowTypePanel = new CvtJPanel();        
        // The utility panel and the process panel share grid cell (0,0); init always shows one and
        // hides the other, so they never overlap on screen.
        capacityAnfFlowTypePanel.add(_capacityPanelForUtility, new GBC( 0, 0 ).setInsets( 5, 5, 5, 0 ).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight( 100, 100 ) );
        capacityAnfFlowTypePanel.add(_capacityPanelForProcess, new GBC( 0, 0 ).setInsets( 5, 5, 5, 0 ).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight( 100, 100 ) );
        // The calibration panel sits under the shared cell and is shown only in the process case,
        // following the same switch in init.
        capacityAnfFlowTypePanel.add(_flowPanel, new GBC( 0, 1 ).setInsets( 0, 5, 5, 5 ).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight( 100, 100 ) );
        
        this._tabbedPane.add( ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_TAB_CAPACITY"), capacityAnfFlowTypePanel );

        // Saisie des attributs
        JPanel panelConf2=new CvtJPanel();                

        // les attributs optionnels
		_withCFCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_CF")); 
		_withUtilitiesCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_UTILITIES"));         
		_withDegradedFailureCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_DEGRADEDFAILURE"));         
		_withCCFCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_CCF"));          
		_withTeethingProblemsCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_TEETHING"));         
		_withPMCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_PM"));         
		_withSIMOPSCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_SIMOPS"));         
		_withSIMOPSCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_TOOLTIP"));
		_withAdditionalFailureCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_ADDITIONAL_FAILURES"));  
		_withAdditionalFailureCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_ADDITIONAL_FAILURES_TOOLTIP")); 
 		_withHiddenFailureCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_HIDEN")); 
 		_withHiddenFailureCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_WITH_HIDEN_TOOLTIP"));   
 		_perfectComponentCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_PERFECT_COMPONENT")); 
 		_perfectComponentCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_PERFECT_COMPONENT_TOOLTIP"));   
 		_ageingCompCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_AGEING_COMPONENT"));
 		_ageingCompCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_AGEING_COMPONENT_TOOLTIP"));
 		_withBPCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_BY_PASS"));
 		_withBPCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_BY_PASS_TOOLTIP"));
 		_withStartingPhaseCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_START"));
 		_withStartingPhaseCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_START_TOOLTIP"));
 		_withStartingPhaseCtrl.setName(START_UP_BUTTON_TU); // Pour les TU
 		int y=0;
 		// A negative top inset of -5 pulls each checkbox row up against the one above; only the
 		// first row keeps a 2 pixel gap.
 		int h=-5;
 		
        // on les ajoute au panneau
		panelConf2.add( _perfectComponentCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( 2, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		// The checkboxes fill two columns, and y only grows after the second column, so each pair
		// shares a row; the start-up box ends up alone on the last row.
		panelConf2.add( _withUtilitiesCtrl, new GBC( 1, y++ ).setAnchor(GBC.WEST).setInsets( 2, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
        panelConf2.add( _withCFCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withCCFCtrl, new GBC( 1, y++ ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withDegradedFailureCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withTeethingProblemsCtrl, new GBC( 1, y++ ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withAdditionalFailureCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withSIMOPSCtrl, new GBC( 1, y++ ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withHiddenFailureCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withPMCtrl, new GBC( 1, y++ ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withBPCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _ageingCompCtrl, new GBC( 1, y++ ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );
		panelConf2.add( _withStartingPhaseCtrl, new GBC( 0, y ).setAnchor(GBC.WEST).setInsets( h, 0, 0, 0 ).setFill( GBC.NONE ).setWeight( 100, 0 ) );

		
		// priorité sur le sequencement
		_priorityPanel = new CvtJPanel();
	    _priorityPanel.setBorder( BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_PRIO_TITLE")));
	    _priorityLabel = new CvtJLabel(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_PRIO_LABEL"));
	    _priorityLabel.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_PRIO_TOOLTIP")); 
	    _priorityCtrl = new CvtJTextField();
	    _priorityCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_PRIO_TOOLTIP"));
	    
	    // ajout des components dans le panneau
	    _priorityPanel.add( _priorityLabel, new GBC( 0, 0 ).setFill( GBC.NONE ).setWeight( 0, 0 ).setAnchor(GBC.WEST).setInsets( 2, 5, 2, 5 ) );
	    _priorityPanel.add( _priorityCtrl, new GBC( 1, 0 ).setFill( GBC.HORIZONTAL ).setAnchor(GBC.WEST).setInsets( 2, 5, 2, 5 ) );

	    // attributs supplémentaires
		JPanel attributsPanel=new CvtJPanel();
		attributsPanel.add( panelConf2,  new GBC( 0, 0 ).setInsets( 0, 2, 0, 2 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );
		// Row 1 is left empty, so GridBagLayout places the priority panel directly under the
		// checkbox grid.
		attributsPanel.add( _priorityPanel,  new GBC( 0, 2 ).setInsets( 0, 5, 5, 5 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );
		this._tabbedPane.add( ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_TAB_ATTIBUTS"), attributsPanel );

		
	    // La zone de contributions
        this._condToContribPanel = new OPanelEditContributions();
        _condToContribPanel.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS_TOOLTIP"));
		this._tabbedPane.addTab(ResPetro.getString("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS"), this._condToContribPanel);

		// Declaration de la zone de description
		JPanel panelDesc=new CvtJPanel();
        panelDesc.add(new JLabel(ResCvt.getString("GLOBAL_DESCRIPTION")),  new GBC( 0, 0 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );
        // The description area is created inline here, so _ctrlDesc stays null until doCreate has
        // run.
        panelDesc.add( new JScrollPane(this._ctrlDesc=new CvtJTextArea(3,10)),  new GBC( 0, 1 ).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight( 100, 100 ) );


		// Ajout des panneaux 

	    int grdy=0;
	    // grdy sets the top-to-bottom order: header, image override, file, description, tabs; only
	    // the description row gets vertical weight and takes the extra height.
	    add( _headerPane,  new GBC( 0, grdy++ ).setInsets( 5, 5, 5, 5 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );
		add( _panelOverrideImg,  new GBC( 0, grdy++ ).setInsets( 0, 2, 0, 2 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );
	    add( _filePane,  new GBC( 0, grdy++ ).setInsets( 0, 2, 5, 2 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );
	    add( panelDesc,  new GBC( 0, grdy++ ).setInsets( 0, 5, 5, 5 ).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight( 100, 100 ) );
	    add( _tabbedPane,  new GBC( 0, grdy++ ).setInsets( 0, 2, 0, 2 ).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight( 100, 0 ) );

	}

	/**
	 * L'initialisation finale avec les parametres : le mediateur et le bloc.
	 * @param mng
	 * @param log
	 * @param otherCmds
	 */
	public void init(DataManager mng, Logical log, CmdArray otherCmds) {
		
		this._mng=mng; // le dataManager
		this._log=log; // le bloc
		OLogRotatingMachine rotatingMachine = (OLogRotatingMachine)log;

		// Init du controle cout
		CvtTextComponentFactory.init(_costCtrl, _mng);
		// TIPS Systeme : propagation de la devise du document utilisateurs depuis les options du document...
		OptionsTools opts = _mng.getDoc().getDocOptions();
   		// The currency label starts as "$" from doCreate and is replaced here by the document's
   		// Currency option.
   		this._currencyCtrl.setText(opts.getStrProperty("Options","Currency")); // $ ou euros, par defaut est dollars

   		// on verifie si les couts sont actifs
   		boolean withCost = ((PetroDoc)_mng.getDoc()).withCosts();
		// When the document has costs turned off, the cost label, field and currency are all
		// hidden together.
		this._costLbl.setVisible( withCost );
		this._costCtrl.setVisible( withCost );
   		this._currencyCtrl.setVisible( withCost );
   		
   		// Init du controle de surcharge de l'image
   		this._panelOverrideImg.init(_mng.getDoc(),otherCmds);
   		
		// Init de la zone de description detaillée
		this._filePane.setVisible(true);

		// On distingue le cas des utilities
		if(rotatingMachine.isUtility()) {		
	        // The utility capacity field is bound to the data manager only in the utility case; in
	        // the process case it stays unbound and hidden.
	        CvtTextComponentFactory.init(_nkUtilityCtrl, _mng);	
	       this._capacityPanelForProcess.setVisible(false);
	        this._flowPanel.setVisible(false); 
	        this._capacityPanelForUtility.setVisible(true);
		} else {
       	   // on le masque
	       this._capacityPanelForUtility.setVisible(false);
	       
	       // On récupère le mediateur graphique pour préparer le bloc source
	       ToolGraph tg=_mng.getMediator().getGraph(log);

	       // The process capacity panel gets the graphic mediator of this block, which is needed
	       // to prepare its source block.
	       this._capacityPanelForProcess.init(_mng,tg, otherCmds);
	       this._capacityPanelForProcess.setVisible(true);
	       // la plage de calibration
	       this._flowPanel.init(_mng);
	       this._flowPanel.setVisible(true);
		}

	}
	
	/** Création du panel dédié aux utilities 
	 */
	private JPanel createCapacityPanelForUtility() {
		this._nkUtilityCtrl = new CvtJTextField();        
        // Setting both the minimum and preferred width keeps the field at 200 pixels, since its
        // fill is NONE.
        _nkUtilityCtrl.setPreferredSize(new Dimension(200,20));
        _nkUtilityCtrl.setMinimumSize(new Dimension(200,20));
        _nkUtilityCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_TRUE_DESC"));
        final int y = 0; // Y
        CvtJPanel capacityPanelForUtility = new CvtJPanel();
        capacityPanelForUtility.add( new JLabel(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_TRUE")),  new GBC( 0, y ).setInsets( 5, 0, 0, 11 ).setAnchor(GBC.WEST).setWeight( 0, 0 ).setFill(GBC.NONE) );
        capacityPanelForUtility.add( _nkUtilityCtrl,  new GBC( 1, y ).setInsets( 5, 10, 0, 5 ).setAnchor(GBC.WEST).setWeight( 100, 0 ).setFill(GBC.NONE) );
        
        return capacityPanelForUtility;
	}
}
