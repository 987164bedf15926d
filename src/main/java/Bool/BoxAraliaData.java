/*
 * Edits the "Aralia" and "Bool" sections of the option set held in optAralia through a dialog with
 * five tabs: probability, cut sets and products, importance factors, general options and memory.
 * The caller fills the public fields optAralia, targetList, selLogList, mng and
 * displayProductMode. doCreate builds the tabs, copyToCtrl loads each property into its control,
 * and copyFromCtrl writes the controls back, checks numeric fields and can stop with
 * DialogException or UserInterruptException. The probability tab and the importance-factor tab
 * each own a BDDComputePanel for computation times, time unit and uncertainty settings, and the
 * three target combos share fillTargetLabel to describe the logicals a target covers. The UFI,
 * scale and lambda DCC buttons open sub-dialogs and write into optAralia as soon as the sub-dialog
 * is confirmed, independently of copyFromCtrl.
 */
package Bool;

import Bool.Computation.ComputationTarget;
import Bool.Computation.Ihm.AlbiziaAdvancedCfgPanel;
import Bool.Computation.Ihm.BDDScaleConfigBox;
import Bool.Computation.Ihm.MIFAlgoComboBox;
import Bool.Computation.Ihm.UFIConfigPanel;
import Bool.Doc.BFRCCFType;
import Bool.Doc.DagVariable;
import Bool.Doc.LambdaComputationMethod;
import Bool.Ihm.LambdaDCCPanel;
import Bool.Res.ResAralia;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;
import Util.Logging.GRIFMessages;
import Util.Math.Interval;
import Util.Math.TimeUnit;
import Util.Swing.ComponentTitledBorder;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Txt.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Boite d'ï¿½dition des propriï¿½tï¿½s de l'analyseur ALBIZIA
 *
 */
public class BoxAraliaData extends BoxDialogEX {
   
   /** Combo pour choisir sur quelle(s) variable(s) on calcul les produits */
   protected JComboBoxForEnum _targetProductsComboBox;

   /** Label dï¿½crivant la liste des variables utilisï¿½e selon la selection de _targetsProductsComboBox */
   protected JLabel _targetProductsLabel;

   /** Combo pour choisir sur quelle(s) variable(s) on calcul les facteurs d'importance */
   protected JComboBoxForEnum _targetIFComboBox;

   /** Label dï¿½crivant la liste des variables utilisï¿½e selon la selection de _targetsIFComboBox */
   protected JLabel _targetIFLabel;

   /**
    * Sentinel first entry of the cut-set algorithm combo. Choosing it sets the CutsetsAutoCfg flag
    * and leaves CutsetsAlgo untouched, instead of storing an algorithm name.
    */
   private static final String AUTO_CUTSETS = "Auto";
   /**
    * Offers AUTO_CUTSETS, "MCS" and "PI". A stored CutsetsAlgo value matching none of them leaves
    * the current selection as it is, because a non-editable JComboBox ignores items that are not
    * in its model.
    */
   private JComboBox<String> _cutsetAlgoCbbx;
   /**
    * Maximum number of cuts; copyFromCtrl reads it as a long, checked against
    * Interval.POSITIV_INTERVAL, into CutsnumberMax.
    */
   protected CvtJTextField _cutsMaxJTF;
   protected JCheckBox _cutsNumberCheckBox;
   protected JCheckBox _cutsSynthesysCheckBox;
   /**
    * Master switch of the cut list, drawn as the title of _insideCutsListPanel. updateCutListPanel
    * derives the enabled state of every nested cut-list control from it.
    */
   protected JCheckBox _cutsListCheckBox;
   /**
    * Container whose enabled state follows _cutsListCheckBox; it holds the proba, frequency, time,
    * minimum-by-event and filter controls.
    */
   private JPanel _insideCutsListPanel;
   protected JCheckBox _cutsProbaCheckBox;
   /**
    * Together with _cutsTimeJTF, enabled by updateCutsTime only while the cut list is on and
    * either the probability or the frequency checkbox is selected.
    */
   protected JLabel _cutsTimeLbl;
   protected CvtJTextField _cutsTimeJTF;
   protected JCheckBox _cutsMinimumByEvt;
   protected JCheckBox _cutsFreqCheckBox;
   /**
    * Selected maps to the "ARP4761A_GRIF" value of WCutsAlgo and unselected to "LM21"; it is
    * enabled only while the cut list and the frequency checkbox are both on.
    */
   protected JCheckBox _cutsFreqApproxCheckBox;

   /**
    * Turns on truncation of the cut list by order or by probability. When it is off, both
    * CutsetTruncatedOrder and CutsetTruncatedProba are stored as -1.
    */
   private JCheckBox _withFilterCuts;
   private JPanel _insideFilterCutsPanel;
   private JRadioButton _withFilterOrder;
   /**
    * Raw combo of Long values 1 to 10. copyFromCtrl casts its selection to Long, so it must keep
    * holding Long objects.
    */
   private JComboBox _truncatedOrderCbbx;
   private JRadioButton _withFilterProba;
   /**
    * Minimum probability for truncation, read back within Interval.PROBABILITY and accepted only
    * when cut probabilities are also requested.
    */
   private CvtJTextField _probaFilterCtrl;

   /**
    * Product-type section; copyToCtrl enables it only when displayProductMode is true.
    */
   protected CvtJPanel _variableModeForProductPanel;
   protected JCheckBox _productsWithFailureModes;
   protected JCheckBox _productsWithComponents;
   protected JCheckBox _productsWithSystems;
   
   protected JCheckBox _productsSavedAsXML;

   /**
    * Time, unit and uncertainty settings of the importance-factor tab. It is built with
    * forIFOptions set to true, and its mean checkbox is hidden.
    */
   private BDDComputePanel _computeIFPanel;
   protected JCheckBox _factorMifCheckBox;
   protected JCheckBox _factorCifCheckBox;
   protected JCheckBox _factorDifCheckBox;
   protected JCheckBox _factorRawCheckBox;
   protected JCheckBox _factorRrwCheckBox;
   protected JCheckBox _factorBPCheckBox;
   protected JCheckBox _factorManualMifAlgoCheckBox;
   /**
    * Algorithm choice for MIF, enabled only while _factorManualMifAlgoCheckBox is selected; it is
    * saved through getAlgo into MIFTypeMIF.
    */
   protected MIFAlgoComboBox _factorMifAlgo;

   /**
    * Advanced settings panel that runs its own setOptions, copyToCtrl and copyFromCtrl on
    * optAralia inside this dialog's round trip.
    */
   private AlbiziaAdvancedCfgPanel _advAlbiPanel;
   /** Combo pour choisir sur quelle(s) variable(s) on calcul la proba */
   protected JComboBoxForEnum _targetProbaComboBox;

   /** Label dï¿½crivant la liste des variables utilisï¿½e selon la selection de _targetsProbaComboBox */
   protected JLabel _targetProbaLabel;

   /**
    * Time, unit and uncertainty settings of the probability tab, built with forIFOptions set to
    * false.
    */
   private BDDComputePanel _computeProbaPanel;
   protected JCheckBox _probabilityCheckBox;
   protected JCheckBox _availabilityCheckBox;
   protected JCheckBox _probawCheckBox;
   /**
    * Opens UFIConfigPanel; enabled only while _probawCheckBox is selected, and its tooltip
    * describes the current UFI settings.
    */
   protected JButton   _UFIConfig;
   protected JCheckBox _probalbdeqCheckBox;
   protected JCheckBox _probaRCheckBox;
   protected JCheckBox _probaFCheckBox;
   protected JCheckBox _scaleActivationCheckBox;
   protected JButton   _scaleConfig;
   /**
    * Holds the strings "Mean" and "Max", stored verbatim under RamsDefault.
    */
   protected JComboBox _computeRAMSValueTypeCombo;
   /**
    * Titled by _computeRAMSMeanValues through a ComponentTitledBorder; its enabled state follows
    * that checkbox.
    */
   protected CvtJPanel _activateRAMSPanel;

   private JCheckBox _maxRiskChbx;
   private JCheckBox _simpliedExpDormant;
   private CvtJLabel _lambdaDCCDescLbl;
   private JCheckBox _simpliedDCCForTestedLaw;

   /**
    * Options for the external JVM, saved verbatim as text under Externaljvmoptions.
    */
   private JTextField  _externalJVMoptionJTF;
   private JCheckBox _externalJVMCheckBox;
   private JCheckBox _useDigitsFormatCB;
   private JCheckBox _limiteNumberPtsCB;
   private JCheckBox _limitQuantilesPtsCB;
   private JCheckBox _revisedRiskOnly;
   /**
    * Titled by _externalJVMCheckBox; enabled only while that checkbox is selected.
    */
   private JPanel _jvmPanel;
   
   /**
    * Degree-of-freedom fields for observation uncertainty; both are read back as longs where zero
    * is allowed.
    */
   private CvtJTextField _degreeOfFreedomJTF;
   private CvtJTextField _degreeOfFreedomIfNoObsJTF;
   /**
    * Alpha and beta fields, read back as doubles with no interval, so any parsable number is
    * accepted.
    */
   private CvtJTextField _modAlphaJTF;
   private CvtJTextField _modBetaJTF;
   /**
    * Choice among BFRCCFType values, stored as the selected enum item under BFRAlgo.
    */
   private JComboBoxForEnum _BFRAlgo;
   
   /**
    * When selected, copyFromCtrl also forces Probability, Probaw, Probalbdeq, Mean and Sum to
    * true.
    */
   private JCheckBox _computeRAMSMeanValues;
   /**
    * Option set edited by the dialog. It is read when doCreate builds the BDDComputePanels, and by
    * copyToCtrl, copyFromCtrl and the sub-dialog buttons, which change it directly.
    */
   public OptionsToolsInterface optAralia;
   /**
    * Variables the user currently has selected. They are listed for TARGET_SELECTED and handed to
    * AraliaOptions.setTargetsSelected on save; null disables that listing.
    */
   public List<DagVariable> selLogList;
   /**
    * Targets offered by all three target combos and by BDDScaleConfigBox; null is treated as an
    * empty array.
    */
   public ComputationTarget [] targetList;

   public BoxAraliaData(Window parent) {
      super(parent);
   }

   @Override
	public String getJavaHelpID() {
	   return "Calculs.Albizia.V2V4";
	}

   @Override
   protected void doCreate() {
      // Keeps the five tabs usable when the user shrinks the dialog; pack later grows it to the
      // preferred size if that is larger.
      setMinimumSize(new Dimension(550, 600));
      setTitle(ResAralia.getString("DLG_DATABOX_BOX_TITLE"));

      // Tab order is probability, cuts, factors, options, memory. The create methods also assign
      // the fields that copyToCtrl reads, so every tab must be built before loading.
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.add(createProbaPanel(), ResAralia.getString("DLG_DATABOX_TAB_PROBA_TITLE"));
      tabbedPane.add(createCutsPanel(), ResAralia.getString("DLG_DATABOX_TAB_CUTS_TITLE"));
      tabbedPane.add(createFactorsPanel(), ResAralia.getString("DLG_DATABOX_TAB_FACTORS_TITLE"));
      tabbedPane.add(createOptionsPanel(), ResCvt.getString("GLOBAL_OPTIONS"));
      tabbedPane.add(createMemoryPanel(), ResCvt.getString("GLOBAL_MEMORY"));
      // _root comes from the base dialog; the tabs fill its centre and the root then becomes the
      // content.
      _root.add(tabbedPane, BorderLayout.CENTER);

      getContentPane().add(_root);
      // Buttons are added before pack so their size counts, and centring follows pack so it uses
      // the final size.
      addButtons();
      pack();
      setResizable(true);
      centerBox();
	}

   /** Crï¿½e les contrï¿½les du panel "probabilitï¿½" */
   private JPanel createProbaPanel() {
      // Grid row counter: each section is added at the current row and the counter advances,
      // stacking sections vertically.
      int yProba = 0;
      JPanel probaPanel = new CvtJPanel();

      JPanel targetPanel = new CvtJPanel();
      JLabel targetLabel = new JLabel(ResAralia.getString("DLG_DATABOX_TARGET"));
      _targetProbaComboBox = new JComboBoxForEnum();
      // Refreshes the description label whenever the user picks another target; loading in
      // copyToCtrl refreshes it explicitly.
      _targetProbaComboBox.addUserActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            fillTargetLabel(_targetProbaComboBox, _targetProbaLabel);
         }
      });
      _targetProbaLabel = new JLabel();
      // Only this label gets a plain border; the cut and factor labels are wrapped in scroll panes
      // instead.
      _targetProbaLabel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
      targetPanel.add(targetLabel, new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 0, 0, 0).setWeight(0, 0));
      targetPanel.add(_targetProbaComboBox, new GBC(1,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 10, 0, 0).setWeight(0, 0));
      targetPanel.add(_targetProbaLabel, new GBC(2,0).setAnchor(GBC.WEST).setFill(GBC.BOTH).setInsets(0, 10, 0, 0));
      probaPanel.add(targetPanel, new GBC(0,yProba++).setInsets(5).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));

      // The false flag is passed on to BoolUncertaintyOptionsPanel to mark probability settings
      // rather than importance-factor settings.
      _computeProbaPanel = new BDDComputePanel(false);
      probaPanel.add(_computeProbaPanel, new GBC(0,yProba++).setInsets(2).setFill(GBC.HORIZONTAL));

      JPanel pane = new JPanel(new GridBagLayout());
      pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResAralia.getString("DLG_DATABOX_COMPUTATION_TYPES")));
      int yComputeType = 0;
      // Check boxes of the computation types. Several are forced on at save time when RAMS mean
      // values are requested.
      _probabilityCheckBox  = new JCheckBox(ResAralia.getString("DLG_DATABOX_PROBABILITY"));
      _availabilityCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_AVAILABILITY"));;
      _probawCheckBox       = new JCheckBox(ResAralia.getString("DLG_DATABOX_PROBAW"));
      // An ItemListener fires only when the state changes, so copyToCtrl also sets the UFI
      // button's enabled state directly after loading.
      _probawCheckBox.addItemListener(new ItemListener() {               
         @Override
         public void itemStateChanged(ItemEvent e) {
            _UFIConfig.setEnabled(_probawCheckBox.isSelected());
         }
      });
      _probalbdeqCheckBox   = new JCheckBox(ResAralia.getString("DLG_DATABOX_PROBALBDEQ"));
      _probalbdeqCheckBox.setToolTipText(ResAralia.getString("DLG_DATABOX_PROBALBDEQ_TOOLTIP"));
      _probaRCheckBox       = new JCheckBox(ResAralia.getString("DLG_DATABOX_PROBARELIABILITY"));
      _probaRCheckBox.setToolTipText(ResAralia.getString("DLG_DATABOX_PROBARELIABILITY_TOOLTIP"));
      _probaFCheckBox       = new JCheckBox(ResAralia.getString("DLG_DATABOX_PROBAUNRELIABILITY"));
      _probaFCheckBox.setToolTipText(ResAralia.getString("DLG_DATABOX_PROBAUNRELIABILITY_TOOLTIP"));
      _scaleActivationCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_SCALES_ACTIVATION"));
      _scaleActivationCheckBox.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            _scaleConfig.setEnabled(_scaleActivationCheckBox.isSelected());
         }
      });
      _UFIConfig = new JButton(ResAralia.getString("DLG_DATABOX_PROBAW_CONFIG"));
      _UFIConfig.addActionListener(new ActionListener() {               
         @Override
         public void actionPerformed(ActionEvent e) {
            // The sub-panel edits a clone, so cancelling returns without touching optAralia. Only
            // a confirmed dialog copies the clone back and refreshes the button tooltip from the
            // new settings.
            UFIConfigPanel ufiPanel = new UFIConfigPanel();
            ufiPanel.setOptions(optAralia.clone());
            DefaultBoxDialogEx box = new DefaultBoxDialogEx(BoxAraliaData.this, ufiPanel);
            if (!box.DoModal())
               return;
            optAralia.copy(ufiPanel.getOptions(), true);
            _UFIConfig.setToolTipText(AraliaOptions.getUFIConfigDescription(optAralia));
         }
      });
      _scaleConfig = new JButton(ResAralia.getString("DLG_DATABOX_SCALES_CONFIG"));
      _scaleConfig.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            BDDScaleConfigBox configBox = new BDDScaleConfigBox(BoxAraliaData.this);
            // A null targetList becomes an empty array so the scale box always receives an array.
            configBox.targetList = (BoxAraliaData.this.targetList == null) ? new ComputationTarget[0] : BoxAraliaData.this.targetList;
            // The scale box also works on a clone, which is copied back into optAralia only when
            // DoModal returns true.
            configBox.options = optAralia.clone();
            if (configBox.DoModal())
               optAralia.copy(configBox.options, false);
         }
      });
      _activateRAMSPanel = new CvtJPanel(new GridBagLayout());
      _computeRAMSMeanValues = new JCheckBox(ResAralia.getString("DLG_DATABOX_RAMSMEANVALUES_COMPUTE_VALUES"));
      _computeRAMSMeanValues.setToolTipText(ResAralia.getString("DLG_DATABOX_RAMSMEANVALUES_COMPUTE_VALUES_TOOLTIP"));
      // A button's ChangeListener also fires on rollover and press changes, so the panel's enabled
      // state is simply recomputed from isSelected each time.
      _computeRAMSMeanValues.addChangeListener(new ChangeListener(){

         @Override
         public void stateChanged(ChangeEvent e) {
            _activateRAMSPanel.setEnabled(_computeRAMSMeanValues.isSelected());
         }
      });
      CvtJPanel line1 = new CvtJPanel();
      line1.add(new JLabel(ResAralia.getString("DLG_DATABOX_RAMSMEANVALUES_COMPUTE_TYPES")), new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0));
      // Item strings match the values stored under RamsDefault, so copyToCtrl can select them with
      // setSelectedItem.
      _computeRAMSValueTypeCombo =  new JComboBox<>(new Object[] {"Mean", "Max"});
      line1.add(_computeRAMSValueTypeCombo, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(0, 5, 0, 5));
      _activateRAMSPanel.add(line1, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL));
      // Puts the RAMS checkbox into the panel's border, which makes it the panel's title.
      _activateRAMSPanel.setBorder(new ComponentTitledBorder(_computeRAMSMeanValues, _activateRAMSPanel));

      // Two-column grid: paired adds share a row and the counter advances on the second one. The
      // rows are probability/availability, frequency/UFI, lbdeq, unreliability/reliability,
      // scales/config and the RAMS panel.
      pane.add(_probabilityCheckBox, new GBC(0, yComputeType, 1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_availabilityCheckBox, new GBC(1, yComputeType++, 1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_probawCheckBox, new GBC(0, yComputeType).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_UFIConfig, new GBC(1, yComputeType++).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5, 10, 0, 0));
      // Spans both columns because it has no companion control.
      pane.add(_probalbdeqCheckBox, new GBC(0, yComputeType++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_probaFCheckBox, new GBC(0, yComputeType, 1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_probaRCheckBox, new GBC(1, yComputeType++, 1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_scaleActivationCheckBox, new GBC(0, yComputeType).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));
      pane.add(_scaleConfig, new GBC(1, yComputeType++).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5, 10, 0, 5));
      // The RAMS panel spans both columns on the last row of the computation-type grid.
      pane.add(_activateRAMSPanel, new GBC(0, yComputeType++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0));

      // The computation-type box goes below the target row and the BDD compute panel.
      probaPanel.add(pane, new GBC(0,yProba++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(1));

      return probaPanel;
   }

   /** Crï¿½e les contrï¿½les du panel "coupes" */
   private JPanel createCutsPanel() {
      JPanel cutsPanel = new JPanel(new GridBagLayout());
      JPanel targetPanel = new CvtJPanel();
      JLabel targetLabel = new JLabel(ResAralia.getString("DLG_DATABOX_TARGET"));
      _targetProductsComboBox = new JComboBoxForEnum();
      _targetProductsComboBox.addUserActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            fillTargetLabel(_targetProductsComboBox, _targetProductsLabel);
         }
      });
      _targetProductsLabel = new JLabel();
      targetPanel.add(targetLabel, new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 0, 0, 0).setWeight(0, 0));
      targetPanel.add(_targetProductsComboBox, new GBC(1,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 10, 0, 0).setWeight(0, 0));
      // The label sits in a scroll pane so a long list can scroll. updateTextLabel still measures
      // the label's own width to decide between a full list and a summary.
      targetPanel.add(new JScrollPane(_targetProductsLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), new GBC(2,0).setAnchor(GBC.WEST).setFill(GBC.BOTH).setInsets(0, 10, 0, 0));
      cutsPanel.add(targetPanel, new GBC(0,0).setInsets(5).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));

      JPanel productOptionsPane = new CvtJPanel();
      productOptionsPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCvt.getString("GLOBAL_OPTIONS")));

      JLabel cutsMaxLbl = new JLabel(ResAralia.getString("DLG_DATABOX_CUTS_MAX_NUMBER"));
      cutsMaxLbl.setToolTipText(ResAralia.getString("DLG_DATABOX_CUTS_MAX_NUMBER_TOOLTIP"));
      _cutsMaxJTF = new CvtJTextField(8);
      _cutsMaxJTF.setToolTipText(ResAralia.getString("DLG_DATABOX_CUTS_MAX_NUMBER_TOOLTIP"));
      JLabel algoLbl = new JLabel(ResAralia.getString("DLG_DATABOXADV_ZBDD_ALGO"));
      // The first entry is the Auto sentinel, which copyFromCtrl maps to CutsetsAutoCfg.
      _cutsetAlgoCbbx = new JComboBox<>(new String[] {AUTO_CUTSETS, "MCS", "PI"});
      
      _cutsNumberCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_CUTSNUMBER"));
      _cutsSynthesysCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_CUTSSYNTHESYS"));
      _cutsListCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_CUTSLIST"));
      _cutsProbaCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_CUTS_WITHPROBA"));
      // Requesting cut probabilities changes whether a mission time is needed, so only the time
      // controls are recomputed.
      _cutsProbaCheckBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCutsTime();
         }
      });
      _cutsTimeLbl = new JLabel(ResAralia.getString("DLG_DATABOX_CUTS_TIME"));
      _cutsTimeJTF = new CvtJTextField(8);
      _cutsTimeJTF.setEditable(true);
      _cutsFreqCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_CUTS_WITHFREQ"));
      // Frequencies affect both the time field and the approximation checkbox, so both helpers
      // run.
      _cutsFreqCheckBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCutsTime();
            updateCutsApprox();
         }
      });
      _cutsFreqApproxCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_CUTS_FREQ_APPROX"));
      _cutsFreqApproxCheckBox.setToolTipText(ResAralia.getString("DLG_DATABOX_CUTS_FREQ_APPROX_TOOLTIP"));

      _cutsMinimumByEvt = new JCheckBox(ResAralia.getString("DLG_DATABOX_PRODUCTS_MIN_OREDER_BY_EVT"));
      _cutsMinimumByEvt.setToolTipText(ResAralia.getString("DLG_DATABOX_PRODUCTS_MIN_OREDER_BY_EVT_TOOLTIP"));
      //RadioButton order de troncature en ordre ou proba minim
      _withFilterCuts = new JCheckBox(ResAralia.getString("DLG_DATABOX_WITH_FILTER_CUTS"));
      _withFilterCuts.setToolTipText(ResAralia.getString("DLG_DATABOX_WITH_FILTER_CUTS_TOOLTIP"));
      _insideFilterCutsPanel = new CvtJPanel();
      _withFilterOrder = new JRadioButton(ResAralia.getString("DLG_DATABOX_WITH_FILTER_CUTS_ORDER"));
      _withFilterOrder.setToolTipText(ResAralia.getString("DLG_DATABOX_WITH_FILTER_CUTS_ORDER_TOOLTIP"));
      // Both radio listeners recompute both controls, because selecting one radio in the
      // ButtonGroup deselects the other. For example, clicking "proba" enables the probability
      // field and disables the order combo.
      _withFilterOrder.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            _truncatedOrderCbbx.setEnabled(_withFilterOrder.isSelected());
            _probaFilterCtrl.setEnabled(_withFilterProba.isSelected());
         }
      });
      // Builds orders 1 to 10: index 0 holds 1L and index 9 holds 10L.
      Long[] ordersValues = new Long[10];
      for (int i = 0; i < ordersValues.length; i++) {
         ordersValues[i] = Long.valueOf(i + 1);
      }
      _truncatedOrderCbbx = new JComboBox<>(ordersValues);
      _withFilterProba = new JRadioButton(ResAralia.getString("DLG_DATABOX_WITH_FILTER_CUTS_PROBA"));
      _withFilterProba.setToolTipText(ResAralia.getString("DLG_DATABOX_WITH_FILTER_CUTS_PROBA_TOOLTIP"));
      _withFilterProba.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            _truncatedOrderCbbx.setEnabled(_withFilterOrder.isSelected());
            _probaFilterCtrl.setEnabled(_withFilterProba.isSelected());
         }
      });
      _probaFilterCtrl = new CvtJTextField(5);
      
      // The ButtonGroup makes order and probability filtering exclusive. Order is selected by
      // default so one of them is always chosen.
      ButtonGroup grp = new ButtonGroup();
      grp.add(_withFilterOrder);
      grp.add(_withFilterProba);
      _withFilterOrder.setSelected(true);
      
      _insideFilterCutsPanel.add(_withFilterOrder, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(0, 0).setAnchor(GBC.WEST));
      _insideFilterCutsPanel.add(_truncatedOrderCbbx, new GBC(1, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST));
      _insideFilterCutsPanel.add(_withFilterProba, new GBC(0, 1).setFill(GBC.HORIZONTAL).setWeight(0, 0).setAnchor(GBC.WEST));
      _insideFilterCutsPanel.add(_probaFilterCtrl, new GBC(1, 1).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST));
      // Starts disabled; updateCutListPanel enables it once both the cut list and the filter are
      // on.
      _insideFilterCutsPanel.setEnabled(false);
      _insideFilterCutsPanel.setBorder(new ComponentTitledBorder(_withFilterCuts, _insideFilterCutsPanel, BorderFactory.createEtchedBorder()));
      // The filter checkbox goes through updateCutListPanel so the order combo and the probability
      // field follow it as well.
      _withFilterCuts.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCutListPanel();
         }
      });

      JPanel timePanel = new CvtJPanel();
      timePanel.add(_cutsTimeLbl, new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
      timePanel.add(_cutsTimeJTF, new GBC(1,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2, 5, 2, 2));
      // The unit label is fixed to hours, since CutsTime is saved as a bare number. Its default
      // when the list is off is TimeUnit.getHoursInAYear.
      timePanel.add(new JLabel(TimeUnit.HOUR.getSymbol()), new GBC(2,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(2));

      _insideCutsListPanel = new CvtJPanel();
      int y = 0;

      _insideCutsListPanel.add(_cutsProbaCheckBox, new GBC(0,y++).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2, 7, 2, 2));
      _insideCutsListPanel.add(_cutsFreqCheckBox, new GBC(0,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(2, 7, 2, 2));
      // Spans two columns and uses a 22-pixel left inset so the approximation box appears indented
      // under the frequency box.
      _insideCutsListPanel.add(_cutsFreqApproxCheckBox, new GBC(0,y++, 2,1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 22, 2, 2));
      // The time panel takes column 1 across rows 0 and 1, beside the probability and frequency
      // checkboxes.
      _insideCutsListPanel.add(timePanel, new GBC(1,0, 1,2).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(2, 7, 2, 2));

      _insideCutsListPanel.add(_cutsMinimumByEvt, new GBC(0,y++, 2,1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(2, 7, 2, 2));
      _insideCutsListPanel.add(_insideFilterCutsPanel, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(2));

      // Makes the cut-list checkbox the title of its own panel, the same pattern as the RAMS and
      // JVM panels.
      _insideCutsListPanel.setBorder(new ComponentTitledBorder(_cutsListCheckBox, _insideCutsListPanel, BorderFactory.createEtchedBorder()));
      // Toggling the cut list reruns the whole enable cascade.
      _cutsListCheckBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCutListPanel();
         }
      });

      int y1 = 0;
      // Options grid: algorithm row, maximum-count row, then full-width checkboxes and the
      // cut-list panel spanning two columns.
      productOptionsPane.add(algoLbl, new GBC(0, y1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2, 7, 2, 2));
      productOptionsPane.add(_cutsetAlgoCbbx, new GBC(1, y1++).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(2, 7, 2, 2));
      productOptionsPane.add(cutsMaxLbl, new GBC(0, y1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2, 7, 2, 2));
      productOptionsPane.add(_cutsMaxJTF, new GBC(1, y1++).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(2, 7, 2, 2));
      productOptionsPane.add(_cutsNumberCheckBox, new GBC(0, y1++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 6, 0, 0));
      productOptionsPane.add(_cutsSynthesysCheckBox, new GBC(0, y1++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 6, 0, 0));
      productOptionsPane.add(_insideCutsListPanel, new GBC(0, y1++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 1, 1, 1));

      _variableModeForProductPanel = new CvtJPanel();
      _variableModeForProductPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResAralia.getString("DLG_DATABOX_PRODUCTS_TYPES")));

      // Tooltips are wrapped to HTML so long descriptions break over several lines.
      _productsWithFailureModes = new JCheckBox(ResAralia.getString("DLG_DATABOX_PRODUCTS_WITH_FAILURE_MODE"));
      _productsWithFailureModes.setToolTipText(TextWrapper.wrapToHtml(ResAralia.getString("DLG_DATABOX_PRODUCTS_WITH_FAILURE_MODE_TOOLTIP")));
      _productsWithComponents = new JCheckBox(ResAralia.getString("DLG_DATABOX_PRODUCTS_WITH_COMPONENTS"));
      _productsWithComponents.setToolTipText(TextWrapper.wrapToHtml(ResAralia.getString("DLG_DATABOX_PRODUCTS_WITH_COMPONENTS_TOOLTIP")));
      _productsWithSystems = new JCheckBox(ResAralia.getString("DLG_DATABOX_PRODUCTS_WITH_SYSTEMS"));
      _productsWithSystems.setToolTipText(TextWrapper.wrapToHtml(ResAralia.getString("DLG_DATABOX_PRODUCTS_WITH_SYSTEMS_TOOLTIP")));

      _variableModeForProductPanel.add(_productsWithFailureModes, new GBC(0,0).setAnchor(GBC.WEST));
      _variableModeForProductPanel.add(_productsWithComponents, new GBC(0,1).setAnchor(GBC.WEST).setInsets(5, 0, 0, 0));
      _variableModeForProductPanel.add(_productsWithSystems, new GBC(0,2).setAnchor(GBC.WEST).setInsets(5, 0, 0, 0));

      _productsSavedAsXML = new JCheckBox(ResAralia.getString("DLG_DATABOX_PRODUCTS_XML"));
      _productsSavedAsXML.setToolTipText(TextWrapper.wrapToHtml(ResAralia.getString("DLG_DATABOX_PRODUCTS_XML_TOOLTIP")));
      
      cutsPanel.add(productOptionsPane, new GBC(0,1).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(1).setWeight(100, 0));
      cutsPanel.add(_variableModeForProductPanel, new GBC(0,2).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(1).setWeight(100, 0));
      cutsPanel.add(_productsSavedAsXML, new GBC(0,3).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(1).setWeight(100, 0));
      // Empty panel at the bottom of the cuts tab, below the XML checkbox.
      cutsPanel.add(new JPanel(), new GBC(0,4).setFill(GBC.BOTH));

      return cutsPanel;
   }

   /**
    * The approximation only applies to frequencies in a cut list, so it is enabled only when both
    * of those checkboxes are on.
    */
   private void updateCutsApprox() {
      boolean en = _cutsListCheckBox.isSelected() && _cutsFreqCheckBox.isSelected();
      _cutsFreqApproxCheckBox.setEnabled(en);
   }

   /**
    * For example, list on with proba off and frequency on enables the time field; list off
    * disables it whatever the other two boxes say.
    */
   private void updateCutsTime() {
      boolean en = _cutsListCheckBox.isSelected() && (_cutsProbaCheckBox.isSelected() || _cutsFreqCheckBox.isSelected());
      _cutsTimeLbl.setEnabled(en);
      _cutsTimeJTF.setEnabled(en);
   }

   /**
    * Applies the cut-list enable cascade: each nested control is enabled only when all its parents
    * are. For example, the order combo needs the list, the filter and the order radio. The time
    * and approximation helpers then run so the whole panel stays consistent.
    */
   private void updateCutListPanel() {
      _insideCutsListPanel.setEnabled(_cutsListCheckBox.isSelected());
      boolean isCutsListCBSelected = _cutsListCheckBox.isSelected();
      _withFilterCuts.setEnabled(isCutsListCBSelected);
      _insideFilterCutsPanel.setEnabled(_cutsListCheckBox.isSelected() && _withFilterCuts.isSelected());
      _truncatedOrderCbbx.setEnabled(_cutsListCheckBox.isSelected() && _withFilterCuts.isSelected() && _withFilterOrder.isSelected());

      _probaFilterCtrl.setEnabled(_cutsListCheckBox.isSelected() && _withFilterCuts.isSelected() && _withFilterProba.isSelected());
      updateCutsTime();
      updateCutsApprox();
   }

   /** Crï¿½e les contrï¿½les du panel "facteurs d'importance" */
   private JPanel createFactorsPanel() {
      // Row counter for the factors tab sections: target row, compute panel, factor types, filler.
      int yIF = 0;
      JPanel factorsPanel = new JPanel(new GridBagLayout());

      JPanel targetPanel = new CvtJPanel();
      JLabel targetLabel = new JLabel(ResAralia.getString("DLG_DATABOX_TARGET"));
      _targetIFComboBox = new JComboBoxForEnum();
      // Same target-label refresh as on the probability tab, applied to the importance-factor
      // target.
      _targetIFComboBox.addUserActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            fillTargetLabel(_targetIFComboBox, _targetIFLabel);
         }
      });
      _targetIFLabel = new JLabel();
      targetPanel.add(targetLabel, new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 0, 0, 0).setWeight(0, 0));
      targetPanel.add(_targetIFComboBox, new GBC(1,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 10, 0, 0).setWeight(0, 0));
      targetPanel.add(new JScrollPane(_targetIFLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
            new GBC(2,0).setAnchor(GBC.WEST).setFill(GBC.BOTH).setInsets(0, 10, 0, 0));
      factorsPanel.add(targetPanel, new GBC(0,yIF++).setInsets(5).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));

      // The true flag marks these as importance-factor settings for the uncertainty panel;
      // copyToCtrl also hides this panel's mean checkbox.
      _computeIFPanel = new BDDComputePanel(true);
      factorsPanel.add(_computeIFPanel, new GBC(0,yIF++).setInsets(2).setFill(GBC.HORIZONTAL));

      JPanel typeOfIFPanel = new JPanel(new GridBagLayout());
      typeOfIFPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResAralia.getString("DLG_DATABOX_COMPUTATION_TYPES")));
      int y = 0;

      _factorMifCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_MIF"));
      _factorCifCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_CIF"));
      _factorDifCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_DIF"));
      _factorRawCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_RAW"));
      _factorRrwCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_RRW"));
      _factorBPCheckBox  = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_BP") );

      // The first column holds MIF, CIF and DIF on rows 0 to 2; y is then reset so RAW, RRW and BP
      // fill the same rows in column 1.
      typeOfIFPanel.add(_factorMifCheckBox, new GBC(0,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 0, 0, 0));
      typeOfIFPanel.add(_factorCifCheckBox, new GBC(0,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 0, 0, 0));
      typeOfIFPanel.add(_factorDifCheckBox, new GBC(0,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 0, 0, 0));

      y = 0;
      typeOfIFPanel.add(_factorRawCheckBox, new GBC(1,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 0, 0, 0));
      typeOfIFPanel.add(_factorRrwCheckBox, new GBC(1,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 0, 0, 0));
      typeOfIFPanel.add(_factorBPCheckBox,  new GBC(1,y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 0, 0, 0));

      // Row 3 sits below both columns and spans them for the manual MIF algorithm line.
      y = 3;
      JPanel manualMIFPanel = new CvtJPanel();
      _factorManualMifAlgoCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_FACTOR_MANUAL_MIF_ALGO"));
      // The MIF algorithm combo is usable only when manual selection is checked; copyToCtrl sets
      // the same state directly after loading.
      _factorManualMifAlgoCheckBox.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            _factorMifAlgo.setEnabled(_factorManualMifAlgoCheckBox.isSelected());
         }
      });
      _factorMifAlgo = new MIFAlgoComboBox();
      manualMIFPanel.add(_factorManualMifAlgoCheckBox, new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5, 0, 0, 0));
      manualMIFPanel.add(_factorMifAlgo, new GBC(1,0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 0, 0, 0));
      typeOfIFPanel.add(manualMIFPanel, new GBC(0,y,2,1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 0, 0, 0));

      factorsPanel.add(typeOfIFPanel, new GBC(0,yIF++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(1));
      // Filler with a large vertical weight that takes the extra height and keeps the factor
      // controls at the top.
      factorsPanel.add(new JPanel(), new GBC(0,yIF++).setFill(GBC.BOTH).setWeight(100, 1000));

      return factorsPanel;
   }

   /** Crï¿½e les contrï¿½les du panel "options" */
   private JPanel createOptionsPanel() {
      int y = 0;
      CvtJPanel options = new CvtJPanel();
      
      _advAlbiPanel = new AlbiziaAdvancedCfgPanel();
      // The advanced panel builds its own controls here, before it is added and before copyToCtrl
      // loads it.
      _advAlbiPanel.doCreate();
      options.add(_advAlbiPanel, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.BOTH).setInsets(5).setWeight(100, 0));
      y++;
      
      _maxRiskChbx = new JCheckBox(ResAralia.getString("DLG_DATABOX_OPTIONS_RISK_MAX"));
      // Tooltips here use TextWrapper.toHtml instead of wrapToHtml.
      _maxRiskChbx.setToolTipText(TextWrapper.toHtml(ResAralia.getString("DLG_DATABOX_OPTIONS_RISK_MAX_TOOLTIP")));
      options.add(_maxRiskChbx, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 15).setWeight(100, 0).setFill(GBC.HORIZONTAL));
      y++;

      _simpliedExpDormant = new JCheckBox(ResAralia.getString("DLG_DATABOX_OPTIONS_SIMPLIFIED_EXP_DORM"));
      _simpliedExpDormant.setToolTipText(TextWrapper.toHtml(ResAralia.getString("DLG_DATABOX_OPTIONS_SIMPLIFIED_EXP_DORM_TOOLTIP")));
      options.add(_simpliedExpDormant, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 15).setWeight(100, 0).setFill(GBC.HORIZONTAL));
      y++;
      
      // First uncertainty block: degrees of freedom with and without observations, each read back
      // as a long of at least zero.
      JPanel incertLawObsPanel = new CvtJPanel();      
      incertLawObsPanel.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_LAW_OBS")));
      CvtJLabel freedomDegree = new CvtJLabel(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS"));
      freedomDegree.setToolTipText(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_TOOLTIP"));
      _degreeOfFreedomJTF = new CvtJTextField(5);
      incertLawObsPanel.add(freedomDegree,new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(0, 5, 0, 0));
      incertLawObsPanel.add(_degreeOfFreedomJTF, new GBC(1, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(300, 0));
      CvtJLabel freedomDegreeNoObs = new CvtJLabel(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_ZERO_OBS"));
      freedomDegreeNoObs.setToolTipText(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_ZERO_OBS_TOOLTIP"));
      _degreeOfFreedomIfNoObsJTF = new CvtJTextField(5);
      incertLawObsPanel.add(freedomDegreeNoObs,new GBC(0, 2).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(0, 5, 0, 0));
      incertLawObsPanel.add(_degreeOfFreedomIfNoObsJTF, new GBC(1, 2).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(300, 0));
      options.add(incertLawObsPanel, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 10).setWeight(100, 0));
      y++;
      
      // Second uncertainty block: alpha and beta, read back as doubles into RateBetaModAlpha and
      // RateBetaModBeta.
      JPanel incertLawObsPanel1 = new CvtJPanel();      
      incertLawObsPanel1.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_LAW_OBS_THETA")));
      CvtJLabel freedomDegree1 = new CvtJLabel(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_ALPHA"));
      freedomDegree1.setToolTipText(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_ALPHA_TOOLTIP"));      
      _modAlphaJTF = new CvtJTextField(5);
      incertLawObsPanel1.add(freedomDegree1,new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(0, 5, 0, 0));
      incertLawObsPanel1.add(_modAlphaJTF, new GBC(1, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(300, 0));
      CvtJLabel freedomDegreeNoObs1 = new CvtJLabel(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_BETA"));
      freedomDegreeNoObs1.setToolTipText(ResAralia.getString("DLG_DATABOX_OPTIONS_UNCERTAINTY_OBS_BETA_TOOLTIP"));   
      _modBetaJTF = new CvtJTextField(5);
      incertLawObsPanel1.add(freedomDegreeNoObs1,new GBC(0, 2).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(0, 5, 0, 0));
      incertLawObsPanel1.add(_modBetaJTF, new GBC(1, 2).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(300, 0));
      options.add(incertLawObsPanel1, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 10).setWeight(100, 0));
      y++;
      
      // CCF transformation block: the simplified-test checkbox plus the lambda DCC method line.
      JPanel dccPanel = new CvtJPanel();
      dccPanel.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_DATABOX_OPTIONS_CCF_TRANSFO")));
      _simpliedDCCForTestedLaw = new JCheckBox(ResAralia.getString("DLG_DATABOX_OPTIONS_SIMPLIFIED_DCC_TESTED_LAW"));
      _simpliedDCCForTestedLaw.setToolTipText(ResAralia.getString("DLG_DATABOX_OPTIONS_SIMPLIFIED_DCC_TESTED_LAW_TOOLTIP"));
      dccPanel.add(_simpliedDCCForTestedLaw, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL));

      JPanel lambdaDCCPanel = new CvtJPanel();
      JLabel lambdaDCCLbl = new CvtJLabel(ResAralia.getString("DLG_DCC_LAMBDA_COMPUTATION_OPTION_LABEL"));
      _lambdaDCCDescLbl = new CvtJLabel("");
      JButton lambdaDCCButton = new JButton("...");
      // Reads the current method from "Bool"/"LambdaDCCComputation" and edits it in
      // LambdaDCCPanel. On OK it writes the choice straight into optAralia and refreshes the
      // description label; cancel returns with nothing changed.
      lambdaDCCButton.addActionListener(new ActionListener() {         
         @Override
         public void actionPerformed(ActionEvent e) {
            LambdaDCCPanel  lbdPanel = new LambdaDCCPanel();
            lbdPanel.setMethod( ((LambdaComputationMethod) optAralia.getProperty("Bool", "LambdaDCCComputation")));
            DefaultBoxDialogEx box = new DefaultBoxDialogEx(BoxAraliaData.this, lbdPanel);
            box.setTitle(ResAralia.getString("DLG_DCC_LAMBDA_COMPUTATION_OPTION_LABEL"));
            if(!box.DoModal())
               return;
            
            optAralia.setProperty("Bool", "LambdaDCCComputation",lbdPanel.getMethod());
            updateLambdaDCCDesc();
         }         
      });
      lambdaDCCPanel.add(lambdaDCCLbl, new GBC(0,0).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
      lambdaDCCPanel.add(_lambdaDCCDescLbl, new GBC(1,0).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE).setInsets(0, 5, 0, 10));
      lambdaDCCPanel.add(lambdaDCCButton, new GBC(2,0).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
      // Empty panel in column 3 that takes the spare width so the label, description and button
      // stay left.
      lambdaDCCPanel.add(new JPanel(), new GBC(3,0).setFill(GBC.HORIZONTAL));
      dccPanel.add(lambdaDCCPanel, new GBC(0,1).setAnchor(GBC.WEST).setFill(GBC.BOTH).setWeight(100, 0).setInsets(2, 5, 2, 2));
      options.add(dccPanel, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 15).setWeight(100, 0));
      y++;
      
      JPanel bfrPanel = new CvtJPanel();
      CvtJLabel bfrAlgoLabel = new CvtJLabel(ResAralia.getString("DLG_LAW_BFR_ALGO"));
      // Offers every BFRCCFType value; copyToCtrl selects the stored enum item.
      _BFRAlgo = new JComboBoxForEnum(BFRCCFType.values());
      bfrPanel.add(bfrAlgoLabel, new GBC(0,1).setAnchor(GBC.WEST).setFill(GBC.BOTH).setWeight(100, 0));
      bfrPanel.add(_BFRAlgo, new GBC(1,1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2, 5, 2, 2));
      
      // Neither fill nor weight, so the BFR line keeps its preferred size.
      options.add(bfrPanel, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5, 15, 5, 15).setWeight(0, 0));
      y++;
      // Bottom filler with a large vertical weight that pushes the options to the top of the tab.
      options.add(new JPanel(), new GBC(0,y).setFill(GBC.BOTH).setWeight(100, 1000));
      
      return options;
   }

   /** Crï¿½e les contrï¿½les du panel "Mï¿½moire" */
   private JPanel createMemoryPanel() {
      CvtJPanel memoryPanel = new CvtJPanel();
      int y = 0;

      _externalJVMCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_OPTIONS_EXTERNAL_JVM"));
      _jvmPanel = new CvtJPanel();
      JLabel jvmLbl = new JLabel(ResAralia.getString("DLG_DATABOX_OPTIONS_EXTERNAL_JVM_OPTIONS"));
      _externalJVMoptionJTF= new CvtJTextField();                
      _jvmPanel.add(jvmLbl, new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
      _jvmPanel.add(_externalJVMoptionJTF, new GBC(1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(300, 0));
      // The JVM options panel is enabled only while an external JVM is requested; copyToCtrl sets
      // the same state directly.
      _externalJVMCheckBox.addActionListener(new ActionListener() {                
         @Override
         public void actionPerformed(ActionEvent e) {
            _jvmPanel.setEnabled(_externalJVMCheckBox.isSelected());                   
         }
      });
      // Makes the external-JVM checkbox the title of the options panel.
      _jvmPanel.setBorder(new ComponentTitledBorder(_externalJVMCheckBox, _jvmPanel, BorderFactory.createEtchedBorder()));
      memoryPanel.add(_jvmPanel, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 15).setWeight(100, 0));
       y++;
       
       // Stored under "Bool"/"UseDigitsFormater"; the memory checkboxes alternate between the
       // "Bool" and "Aralia" sections, and each one's key and section must match in copyToCtrl and
       // copyFromCtrl.
       _useDigitsFormatCB = new JCheckBox(ResCvt.getString("OPTION_DIGITSFORMAT_USE_FOR_RESULT"));
       _useDigitsFormatCB.setToolTipText(ResCvt.getString("OPTION_DIGITSFORMAT_USE_FOR_RESULT_TOOLTIP"));
       memoryPanel.add(_useDigitsFormatCB, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 15).setWeight(100, 0));
       
       _limiteNumberPtsCB = new JCheckBox(ResCvt.getString("OPTION_LIMIT_NUMBER_POINTS_RESULT"));
       _limiteNumberPtsCB.setToolTipText(ResCvt.getString("OPTION_LIMIT_NUMBER_POINTS_RESULT_DESC"));
       memoryPanel.add(_limiteNumberPtsCB, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 15).setWeight(100, 0));
       
       // Unlike its neighbour, this one is stored under the "Aralia" section.
       _limitQuantilesPtsCB = new JCheckBox(ResCvt.getString("OPTION_LIMIT_QUANTILES_POINTS_RESULT"));
       _limitQuantilesPtsCB.setToolTipText(ResCvt.getString("OPTION_LIMIT_QUANTILES_POINTS_RESULT_DESC"));
      memoryPanel.add(_limitQuantilesPtsCB, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 15).setWeight(100, 0));
       
      _revisedRiskOnly = new JCheckBox(ResCvt.getString("DLG_DATABOX_MEMORY_LIMIT_TO_REVISED_RISK"));
      _revisedRiskOnly.setToolTipText(ResCvt.getString("DLG_DATABOX_MEMORY_LIMIT_TO_REVISED_RISK_TOOLTIP"));
      memoryPanel.add(_revisedRiskOnly, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 10, 5, 15).setWeight(100, 0));
      // Bottom filler that keeps the memory options at the top of the tab.
      memoryPanel.add(new JPanel(), new GBC(0,y).setFill(GBC.BOTH).setWeight(100, 1000));
      return memoryPanel;
   }

   /**
    * Reads the method from options, which must be non-null here since getDesc is called on it.
    * validate re-lays out the panel because the description text can change width.
    */
   private void updateLambdaDCCDesc() {
      LambdaComputationMethod method = (LambdaComputationMethod) optAralia.getProperty("Bool", "LambdaDCCComputation");
      _lambdaDCCDescLbl.setText(method.getDesc());
      _lambdaDCCDescLbl.setToolTipText(TextWrapper.wrapToHtml(method.getToolTip()));
      validate(); 
   }

   /**
    * Chooses which logicals a target covers and hands them to updateTextLabel. TARGET_SELECTED
    * uses selLogList, the observed targets collect logicals whose target property is true, and
    * every other case clears the label.
    */
   protected void fillTargetLabel(JComboBox targetCombo, JLabel labelToUpdate) {
      ComputationTarget tgt = (ComputationTarget) targetCombo.getSelectedItem();
      if (tgt != null) {
         if ((ComputationTarget.TARGET_SELECTED == tgt) && (this.selLogList != null)) {
            // The selected DagVariables are cast one by one to Logical so they fit
            // updateTextLabel's parameter.
            List<Logical> logs = selLogList.stream().map(e -> (Logical)e).collect(Collectors.toList());
            updateTextLabel(labelToUpdate, logs);
            return;
         } else if (isComputationTargetObserved(tgt)) {
            updateTextLabel(labelToUpdate, getListLogicals(tgt.getPropertyName()));
            return;
         } 
      }
      // Empty text and no tooltip for a null selection, an unobserved target, or a missing
      // selection list.
      labelToUpdate.setText("");
      labelToUpdate.setToolTipText(null);
   }

   /**
    * Only TARGET_OBSERVED, TARGET_OBSERVED_CUTS and TARGET_OBSERVED_TIME_SPENT are resolved
    * through a per-logical property.
    */
   private boolean isComputationTargetObserved(ComputationTarget tgt) {
      switch (tgt) {
         case TARGET_OBSERVED     :
         case TARGET_OBSERVED_CUTS:
         case TARGET_OBSERVED_TIME_SPENT:
            return true;
         default: return false;
      }
   }

   /**
    * Walks every logical of mng and keeps those whose given property is a CvtBool set to true.
    * Logicals without the property are skipped, and a null mng yields an empty list.
    */
   private List<Logical> getListLogicals(String property) {
      List<Logical> list = new ArrayList<>();
      if (mng == null)
         return list;
      for (Iterator<? extends Logical> iterator = mng.iterator(); iterator.hasNext();) {
         Logical log = iterator.next();
         Object prop = log.getProperty(property);
         // The property must hold a CvtBool when present; otherwise the cast fails.
         if (prop != null && ((CvtBool) prop).Bool())
            list.add(log);
      }
      return list;
   }

   /**
    * Shows either the comma-separated names or, when they don't fit, a count per data type. An
    * empty or null list clears the label.
    */
   private void updateTextLabel(JLabel label, List<Logical> list) {
      if ( ( list == null || list.isEmpty() ) ) {
         label.setText("");
         label.setToolTipText(null);
         return;
      }
      StringBuilder sb = new StringBuilder();
      // LinkedHashMap keeps data types in order of first appearance, so the summary lists types in
      // the same order as the names.
      Map<Integer, Integer> map = new LinkedHashMap<>();
      for (Logical log : list) {
         // Counts logicals per data type: a missing key starts at 0 and is then incremented. For
         // example, types 1, 1, 2 give {1:2, 2:1}.
         if (map.get(log.getDataType()) == null)
            map.put(log.getDataType(), 0);
         map.put(log.getDataType(), map.get(log.getDataType())+1);
         sb.append(log.getProperty("Name"));
         sb.append(", ");
      }
      // Drops the trailing ", " left by the loop; the list is non-empty here, so at least one
      // separator exists.
      sb.setLength(sb.length() - 2);
      String result = sb.toString();
      // Before the label is laid out getWidth returns 0, so any non-empty text counts as too wide
      // and the summary form is used whenever mng is set.
      int labelWidth = label.getWidth();

      int sizeStr = label.getFontMetrics(label.getFont()).stringWidth(result);
      // For example, names "A, B, C" wider than the label with types {1:2, 2:1} give the summary
      // "T1:2   T2:1", where each type name comes from mng.getTypeName. Without mng the full list
      // is shown even when it overflows.
      if (sizeStr >= labelWidth && mng != null) {
         StringBuilder sbSynthese = new StringBuilder();
         for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            String dataName = mng.getTypeName(entry.getKey());
            sbSynthese.append(dataName);
            sbSynthese.append(':');
            sbSynthese.append(entry.getValue());
            sbSynthese.append("   ");
         }
         // Removes the three trailing spaces that separate summary entries.
         sbSynthese.setLength(sbSynthese.length()-3);
         label.setText(sbSynthese.toString());
         // When the summary itself overflows, the tooltip shows the summary and the full list on
         // two HTML lines; otherwise the tooltip holds just the full list.
         if (labelWidth < label.getFontMetrics(label.getFont()).stringWidth(sbSynthese.toString())) {
            StringBuilder finalResult = new StringBuilder();
            finalResult.append("<html>");
            finalResult.append(sbSynthese.toString());
            finalResult.append("<br>");
            finalResult.append(sb.toString());
            label.setToolTipText(finalResult.toString());
         } else
            label.setToolTipText(sb.toString());
      } else {
         // The full list fits, so it is shown directly and no tooltip is needed.
         label.setText(result);
         label.setToolTipText(null);
      }
   }

   /** Panel composite utilisï¿½e dans le box pour le choix des temps de calcul par BDD */
   class BDDComputePanel extends CvtJPanel {
      /** Panneau contenant le champ et le controle pour la sï¿½lection des temps de calcul  */
      private final ArlTimeSelectionPanel _timeSelPanel;
      /** Indique si on utilise des intervalles de temps discontinus pour le calcul */
      private final JCheckBox _discontCheckBox;
      /** Indique si on utilise les calculs de moyenne et de sommation pour le calcul */
      private final JCheckBox _meanAndSumCheckBox;
      /** Combo de choix de l'unitï¿½ pour le temps */
      private final JComboBoxForEnum _unitComboBox;
      /** Label pour la combo */
      private final JLabel _unitLabel;
      /** Panel pour la saisie des paramï¿½tres d'incertitude. */
      private final BoolUncertaintyOptionsPanel _uncertaintyPanel;

      /**
       * Builds the shared time section (time selection, discontinuous flag, unit, and a mean/sum
       * checkbox) above an uncertainty panel. The owning dialog reaches into its private fields
       * directly during load and save.
       */
      public BDDComputePanel(boolean forIFOptions) {
         JPanel times = new CvtJPanel();
         times.setBorder(BorderFactory.createTitledBorder(
                         BorderFactory.createEtchedBorder(), ResAralia.getString("DLG_DATABOX_COMPUTATION_TIMES")));
         int y = 0;
         // The anonymous subclass ties the discontinuous checkbox to the time mode. Auto mode
         // forces it selected and locks it, while the "at" and "from-to-step" modes unlock it
         // without changing its selection.
         _timeSelPanel = new ArlTimeSelectionPanel() {         
            @Override
            protected void selectAt() {
               super.selectAt();
               _discontCheckBox.setEnabled(true);
            }
            
            @Override
            protected void selectFromToStep() {
               super.selectFromToStep();
               _discontCheckBox.setEnabled(true);
            }
            
            @Override
            protected void selectAuto() {
               super.selectAuto();
               _discontCheckBox.setSelected(true);
               _discontCheckBox.setEnabled(false);
            }
         };
         _timeSelPanel.create(false, false);
         _discontCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_DISCONT"));
         // The unit combo offers TimeUnit.getUsualUnits; the chosen unit is saved by its enum
         // name.
         _unitComboBox = new JComboBoxForEnum(TimeUnit.getUsualUnits());
         _unitLabel = new JLabel(ResAralia.getString("DLG_DATABOX_TIMES_UNIT"));
         CvtJPanel discontAndunit = new CvtJPanel(new GridBagLayout());
         // The discontinuous flag takes the spare width on the left, and the unit label and combo
         // are pushed to the right.
         discontAndunit.add(_discontCheckBox, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5, 0, 5, 15));
         discontAndunit.add(_unitLabel, new GBC(1, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
         discontAndunit.add(_unitComboBox, new GBC(2, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5, 0, 5, 5));

         _meanAndSumCheckBox = new JCheckBox(ResAralia.getString("DLG_DATABOX_MEAN"));
         times.add(_timeSelPanel, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 0, 0, 0));
         times.add(discontAndunit, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 0));
         times.add(_meanAndSumCheckBox, new GBC(0, y++).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5, 5, 0, 0));

         // forIFOptions is passed through so the uncertainty panel knows which tab it serves.
         _uncertaintyPanel = new BoolUncertaintyOptionsPanel(forIFOptions);
         // Uses optAralia as it is when the dialog is built; copyToCtrl passes it again before
         // loading, so later reassignment of optAralia is picked up.
         _uncertaintyPanel.setOptions(optAralia);
         _uncertaintyPanel.packParentBox();

         this.add(times, new GBC(0,0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 0, 0, 0));
         this.add(_uncertaintyPanel, new GBC(0,1).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setInsets(2, 2, 0, 2));
      }
   }

   /**
    * When false, the product-type checkboxes are disabled on load, and copyFromCtrl only forces
    * ProductsFailureMode to true, leaving the component and system flags unchanged.
    */
   public boolean displayProductMode = false;

   /**
    * Source of the logicals for observed targets and of data-type names for label summaries; null
    * gives empty observed lists and disables summaries.
    */
   public DataManager mng;

   /**
    * Returns the target whose ordinal equals the stored index, or the first item when none
    * matches. The array must hold at least one element, since the fallback reads index 0. For
    * example, a stored value of 2 with items of ordinals 0 and 2 yields the second item, and a
    * stored 5 yields the first.
    */
   private static final ComputationTarget getItem(ComputationTarget[] items, int targetIdx) {
      for (ComputationTarget target : items)
         if (target.ordinal()==targetIdx)
            return target;
      return items[0];
   }

   @Override
   protected void copyToCtrl() {      
      // A null targetList gives an empty model for all three combos.
      ComputationTarget[] items = (targetList == null) ? new ComputationTarget[0] : targetList;
      
      // Targets are stored as a Long ordinal, which is what copyFromCtrl writes back.
      int target = ((Long)optAralia.getProperty("Aralia", "Target")).intValue();
      _targetProbaComboBox.setModel(new DefaultComboBoxModel(items));
      _targetProbaComboBox.setSelectedItemCvt(getItem(items, target));
      // Each label is refreshed explicitly after the combo gets its model and selection.
      fillTargetLabel(_targetProbaComboBox, _targetProbaLabel);

      target = ((Long)optAralia.getProperty("Aralia", "TargetsIF")).intValue();
      _targetIFComboBox.setModel(new DefaultComboBoxModel(items));
      _targetIFComboBox.setSelectedItemCvt(getItem(items, target));
      fillTargetLabel(_targetIFComboBox, _targetIFLabel);

      target = ((Long)optAralia.getProperty("Aralia", "TargetsProduct")).intValue();
      _targetProductsComboBox.setModel(new DefaultComboBoxModel(items));
      _targetProductsComboBox.setSelectedItemCvt(getItem(items, target));
      fillTargetLabel(_targetProductsComboBox, _targetProductsLabel);

      // Panel Proba
      _computeProbaPanel._timeSelPanel.setComputeTimeSt(optAralia.getProperty("Aralia", "Times").toString());
      TimeUnit unitPooba = TimeUnit.getUnit(optAralia.getProperty("Aralia", "TimesUnit").toString());
      _computeProbaPanel._unitComboBox.setSelectedItemCvt(unitPooba);
      _computeProbaPanel._timeSelPanel.copyToCtrl();
      // A times string containing "auto" forces the discontinuous flag on, matching what
      // selectAuto does when the user picks auto mode.
      boolean modeAuto = _computeProbaPanel._timeSelPanel.getComputeTimeSt().contains("auto");
      _computeProbaPanel._discontCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Discont")||modeAuto);
      _computeProbaPanel._meanAndSumCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Mean"));
      _computeProbaPanel._uncertaintyPanel.setOptions(optAralia);
      _computeProbaPanel._uncertaintyPanel.copyToCtrl();
      _probabilityCheckBox.setSelected(optAralia.isProperty("Aralia", "Probability"));
      _availabilityCheckBox.setSelected(optAralia.isProperty("Aralia", "Availability"));
      _probawCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Probaw"));
      // Set directly because the ItemListener may not fire if the checkbox state did not change.
      _UFIConfig.setEnabled(_probawCheckBox.isSelected());
      _UFIConfig.setToolTipText(AraliaOptions.getUFIConfigDescription(optAralia));
      _probalbdeqCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Probalbdeq"));
      _probaRCheckBox.setSelected(optAralia.isProperty("Aralia", "ProbaR"));
      _probaFCheckBox.setSelected(optAralia.isProperty("Aralia", "ProbaF"));
      _scaleActivationCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Scales"));
      _scaleConfig.setEnabled(_scaleActivationCheckBox.isSelected());

      // onglet coupes et produits
      _cutsMaxJTF.setText(optAralia.getProperty("Aralia", "CutsnumberMax").toString());
      // Auto configuration selects the sentinel entry; otherwise the stored algorithm string is
      // selected if the combo contains it.
      if (optAralia.isProperty("Aralia","CutsetsAutoCfg")) {
         _cutsetAlgoCbbx.setSelectedItem(AUTO_CUTSETS);
      }
      else {
         _cutsetAlgoCbbx.setSelectedItem(optAralia.getProperty("Aralia", "CutsetsAlgo"));
      }

      _cutsNumberCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Cutsnumber"));
      _cutsSynthesysCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "Cutssynthesys"));
      boolean withProba =  optAralia.isProperty("Aralia", "CutsProba");
      _cutsProbaCheckBox.setSelected(withProba);
      // Provisional: updateCutListPanel below recomputes the time field from the list, proba and
      // frequency checkboxes.
      _cutsTimeJTF.setEnabled(withProba);
      _cutsTimeJTF.setText(optAralia.getProperty("Aralia", "CutsTime").toString());    
      _cutsMinimumByEvt.setSelected(optAralia.isProperty("Aralia", "ShortestCutSynt"));
      _cutsFreqCheckBox.setSelected(optAralia.isProperty("Aralia", "CutsW"));
      // Only the exact value "LM21" unchecks the approximation; any other or missing value checks
      // it.
      boolean lm21 = "LM21".equals(optAralia.getProperty("Aralia", "WCutsAlgo"));
      _cutsFreqApproxCheckBox.setSelected(!lm21);

      // -1 means no truncation. An order filter wins over a probability filter when both are
      // stored.
      int filterOrder = (int)optAralia.getLongProperty("Aralia", "CutsetTruncatedOrder");
      double filterProba = optAralia.getFloatProperty("Aralia", "CutsetTruncatedProba");
      // For example, order 3 with proba 1e-6 selects the order radio and item 3, and leaves the
      // proba text unloaded; order -1 with proba 1e-6 selects the proba radio with text "1.0E-6".
      if (filterOrder > -1) {
        _withFilterOrder.setSelected(true);
        // the combo holds Long values
        _truncatedOrderCbbx.setSelectedItem(Long.valueOf(filterOrder));
      }
      else if (filterProba > -1.0) {
        _withFilterProba.setSelected(true);
        _probaFilterCtrl.setText(String.valueOf(filterProba));
      }
      // The filter checkbox is on whenever either stored value differs from -1.
      boolean withFilter = filterOrder > -1 || filterProba > -1.0;
      _withFilterCuts.setSelected(withFilter);
      
      boolean withCutsList = (Boolean)optAralia.getProperty("Aralia", "Cutslist");
      _cutsListCheckBox.setSelected(withCutsList);
      // Runs after the filter and list checkboxes are both set, so the enable cascade sees the
      // loaded states.
      updateCutListPanel();

      _productsWithFailureModes.setSelected(optAralia.isProperty("Aralia", "ProductsFailureMode"));
      _productsWithComponents.setSelected(optAralia.isProperty("Aralia", "ProductsFailureComponent"));
      _productsWithSystems.setSelected(optAralia.isProperty("Aralia", "ProductsFailureSystems"));
      // Only the enabled state depends on displayProductMode; the three checkboxes are loaded in
      // either case.
      _variableModeForProductPanel.setEnabled(displayProductMode);
      _productsSavedAsXML.setSelected(optAralia.isProperty("Aralia", "CutsXML"));

      // Panel IF
      _computeIFPanel._timeSelPanel.setComputeTimeSt(optAralia.getProperty("Aralia", "TimesIF").toString());
      // The key "TimesUniIFt" is also used by copyFromCtrl; both sides must use the same spelling
      // for the unit to round-trip.
      TimeUnit unitIF = TimeUnit.getUnit(optAralia.getProperty("Aralia", "TimesUniIFt").toString());
      _computeIFPanel._unitComboBox.setSelectedItemCvt(unitIF);
      _computeIFPanel._timeSelPanel.copyToCtrl();
      // Unlike the probability panel, the stored flag is not combined here with an "auto" times
      // string.
      _computeIFPanel._discontCheckBox.setSelected((Boolean)optAralia.getProperty("Aralia", "DiscontIF"));
      // Mean and sum apply only to the probability tab, so the importance-factor panel hides its
      // checkbox.
      _computeIFPanel._meanAndSumCheckBox.setVisible(false);
      _computeIFPanel._uncertaintyPanel.setOptions(optAralia);
      _computeIFPanel._uncertaintyPanel.copyToCtrl();
      _factorMifCheckBox.setSelected(optAralia.isProperty("Aralia", "Factormif"));
      _factorCifCheckBox.setSelected(optAralia.isProperty("Aralia", "Factorcif"));
      _factorDifCheckBox.setSelected(optAralia.isProperty("Aralia", "Factordif"));
      _factorRawCheckBox.setSelected(optAralia.isProperty("Aralia", "Factorraw"));
      _factorRrwCheckBox.setSelected(optAralia.isProperty("Aralia", "Factorrrw"));
      _factorBPCheckBox.setSelected (optAralia.isProperty("Aralia", "Factorbp") );

      boolean manualMIF = optAralia.isProperty("Aralia" ,"MIFManualAlgoMIF");
      _factorManualMifAlgoCheckBox.setSelected(manualMIF);
      // The stored long is narrowed to int for the combo selection.
      _factorMifAlgo.setSelectedItemCvt(Long.valueOf(optAralia.getLongProperty("Aralia","MIFTypeMIF")).intValue());
      _factorMifAlgo.setEnabled(manualMIF);
      // The JVM panel's enabled state is set explicitly, since the ActionListener reacts only to
      // user clicks.
      boolean withExternalJVM = optAralia.isProperty("Aralia", "Externaljvm");
      _externalJVMCheckBox.setSelected(withExternalJVM);
      _jvmPanel.setEnabled(withExternalJVM);
      _externalJVMoptionJTF.setText(optAralia.getProperty("Aralia", "Externaljvmoptions").toString());
      _useDigitsFormatCB.setSelected(optAralia.isProperty("Bool", "UseDigitsFormater"));
      _limiteNumberPtsCB.setSelected(optAralia.isProperty("Bool", "LimitNumberPointsInResult"));
      _limitQuantilesPtsCB.setSelected(optAralia.isProperty("Aralia", "LimitQuantilesPointsResult"));
      _revisedRiskOnly.setSelected(optAralia.isProperty("Bool", "ComputeOnlyRevisedRisk"));
       
      _maxRiskChbx.setSelected(optAralia.isProperty("Bool", "RiskCompMax"));
      _simpliedExpDormant.setSelected(optAralia.isProperty("Aralia", "ExpDormSimplified"));
      _simpliedDCCForTestedLaw.setSelected(optAralia.isProperty("Bool", "SimplifyTestParam"));
      // The advanced panel gets the option set before loading its own controls.
      _advAlbiPanel.setOptions(optAralia);
      _advAlbiPanel.copyToCtrl();
      
      // Runs after optAralia is known, so the lambda DCC label reflects the stored method.
      updateLambdaDCCDesc();
      
      _computeRAMSMeanValues.setSelected(optAralia.isProperty("Aralia", "RamsMeanValues"));
      // A stored value other than "Mean" or "Max" leaves the non-editable combo on its current
      // item.
      _computeRAMSValueTypeCombo.setSelectedItem(optAralia.getProperty("Aralia", "RamsDefault").toString());
      
      // Set explicitly so the panel matches the loaded checkbox even if no change event fired.
      _activateRAMSPanel.setEnabled(_computeRAMSMeanValues.isSelected());
      
      // String.valueOf turns a null property into the text "null".
      _degreeOfFreedomJTF.setText(String.valueOf(optAralia.getProperty("Aralia", "ObsUncertFreeDom")));
      _degreeOfFreedomIfNoObsJTF.setText(String.valueOf(optAralia.getProperty("Aralia", "ObsUncertFreeDomNoObs")));
      
      _modAlphaJTF.setText(String.valueOf(optAralia.getProperty("Aralia", "RateBetaModAlpha")));
      _modBetaJTF.setText(String.valueOf(optAralia.getProperty("Aralia", "RateBetaModBeta")));
      _BFRAlgo.setSelectedItemCvt(optAralia.getProperty("Aralia", "BFRAlgo"));
      // Repacks so the dialog fits labels and texts that loading may have widened.
      pack();
   }

   @Override
   protected void copyFromCtrl() throws DialogException {      
      // RAMS mean values need probabilities, frequencies and mean/sum results, so several
      // properties below are ORed with this flag.
      boolean ramsMeanValues = _computeRAMSMeanValues.isSelected();
      optAralia.setProperty("Aralia", "RamsMeanValues", ramsMeanValues);
      optAralia.setProperty("Aralia", "RamsDefault", _computeRAMSValueTypeCombo.getSelectedItem());
            
      // Saves the current selection with the options, whichever target is chosen.
      AraliaOptions.setTargetsSelected(optAralia, selLogList);
      
      ComputationTarget target = (ComputationTarget) _targetProbaComboBox.getSelectedItem();
      // Saved as the ordinal widened to long, the form that copyToCtrl and getItem read back.
      optAralia.setProperty("Aralia", "Target", (long)target.ordinal());
      
      // Panel Proba
      _computeProbaPanel._timeSelPanel.copyFromCtrl();
      // The time panel's copyFromCtrl just before must run first, so getComputeTimeSt returns the
      // edited text.
      optAralia.setProperty("Aralia", "Times", _computeProbaPanel._timeSelPanel.getComputeTimeSt());
      optAralia.setProperty("Aralia", "TimesUnit", ((TimeUnit)_computeProbaPanel._unitComboBox.getSelectedItem()).name());
      optAralia.setProperty("Aralia", "Discont", _computeProbaPanel._discontCheckBox.isSelected());
      // Mean and Sum share one expression. For example, only ProbaR checked still sets both to
      // true, because reliability and unreliability need them.
      optAralia.setProperty("Aralia", "Mean",
            ramsMeanValues
            || _computeProbaPanel._meanAndSumCheckBox.isSelected()
            || _probaRCheckBox.isSelected()
            || _probaFCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Sum",
            ramsMeanValues
            || _computeProbaPanel._meanAndSumCheckBox.isSelected()
            || _probaRCheckBox.isSelected()
            || _probaFCheckBox.isSelected());
      _computeProbaPanel._uncertaintyPanel.copyFromCtrl();
      // Probability, Probaw and Probalbdeq are saved as true when RAMS mean values are on, even if
      // their boxes are unchecked.
      optAralia.setProperty("Aralia", "Probability", ramsMeanValues || _probabilityCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Availability", _availabilityCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Probaw", ramsMeanValues || _probawCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Probalbdeq", ramsMeanValues || _probalbdeqCheckBox.isSelected());
      optAralia.setProperty("Aralia", "ProbaR", _probaRCheckBox.isSelected());
      optAralia.setProperty("Aralia", "ProbaF", _probaFCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Scales", _scaleActivationCheckBox.isSelected());
      
      
      // The maximum cut count is read against Interval.POSITIV_INTERVAL with the generic error
      // message; properties written above are already in optAralia at this point.
      long maxcut = _cutsMaxJTF.getLong(Interval.POSITIV_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
      optAralia.setProperty("Aralia", "CutsnumberMax", maxcut);
      // The Auto sentinel sets only the flag; a previously stored CutsetsAlgo is left as it was.
      if (_cutsetAlgoCbbx.getSelectedItem().equals(AUTO_CUTSETS)) {
         optAralia.setProperty("Aralia", "CutsetsAutoCfg", true);
      }
      else {
         optAralia.setProperty("Aralia", "CutsetsAutoCfg", false);
         optAralia.setProperty("Aralia", "CutsetsAlgo",  _cutsetAlgoCbbx.getSelectedItem());
      }

      ComputationTarget target1 = (ComputationTarget)_targetProductsComboBox.getSelectedItem();
      // Product target saved as its ordinal, like the other two targets.
      optAralia.setProperty("Aralia", "TargetsProduct", (long)target1.ordinal());
      optAralia.setProperty("Aralia", "Cutsnumber", _cutsNumberCheckBox.isSelected());


      // Panel Hors compute / productlist
      optAralia.setProperty("Aralia", "Cutssynthesys", _cutsSynthesysCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Cutslist", _cutsListCheckBox.isSelected());
      // The detailed cut-list settings are saved only when the list is requested; otherwise
      // defaults are written in the else branch.
      if (_cutsListCheckBox.isSelected()) {
        // cutslists
         optAralia.setProperty("Aralia", "CutsProba", _cutsProbaCheckBox.isSelected());
         // The time is validated as a positive double and stored as a string.
         optAralia.setProperty("Aralia", "CutsTime", _cutsTimeJTF.getDoubleString(Interval.POSITIV_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
         optAralia.setProperty("Aralia", "ShortestCutSynt", _cutsMinimumByEvt.isSelected());
         optAralia.setProperty("Aralia", "CutsW", _cutsFreqCheckBox.isSelected());
         boolean approx = Boolean.valueOf(_cutsFreqApproxCheckBox.isSelected());
         // Checked means "ARP4761A_GRIF" and unchecked means "LM21", the inverse of the test in
         // copyToCtrl.
         optAralia.setProperty("Aralia", "WCutsAlgo", approx ? "ARP4761A_GRIF" : "LM21");
         if (_withFilterCuts.isSelected()) {
           // Order filtering stores the chosen Long; probability filtering stores -1 here so only
           // one filter stays active.
           optAralia.setProperty("Aralia", "CutsetTruncatedOrder", _withFilterOrder.isSelected() ? ((Long)_truncatedOrderCbbx.getSelectedItem()).longValue():-1L);
           double proba = -1.0;
           if (_withFilterProba.isSelected()) {
             // A probability filter is read within Interval.PROBABILITY and needs cut
             // probabilities. Without them a DialogException is thrown with the proba checkbox as
             // its control, after the order value has already been written.
             proba =   _probaFilterCtrl.getDouble(Interval.PROBABILITY, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
             if (!_cutsProbaCheckBox.isSelected())
               throw new DialogException(ResAralia.getString("MSG_DATABOX_FILTER_WITHOUT_PROBA"), _cutsProbaCheckBox);
           }
           // Stays -1 unless the probability radio is chosen.
           optAralia.setProperty("Aralia", "CutsetTruncatedProba", proba);
         }
         else {
            // Filter off: both sentinels are reset to -1.
            optAralia.setProperty("Aralia", "CutsetTruncatedOrder", -1L);
            optAralia.setProperty("Aralia", "CutsetTruncatedProba", -1.0);
         }
      }
      else {            
         // safe default
         optAralia.setProperty("Aralia", "CutsW", false);
         // Defaults when there is no cut list: no probabilities or frequencies, a mission time of
         // one year in hours as a string, and no filters. WCutsAlgo keeps its previous value.
         optAralia.setProperty("Aralia", "CutsProba", false);
         optAralia.setProperty("Aralia", "CutsTime", new String(String.valueOf(TimeUnit.getHoursInAYear())));
         optAralia.setProperty("Aralia", "ShortestCutSynt", false);
         optAralia.setProperty("Aralia", "CutsetTruncatedOrder", -1L);
         optAralia.setProperty("Aralia", "CutsetTruncatedProba", -1.0);
      }

      if (displayProductMode) {
         // The three product-type flags are saved only when they were editable.
         optAralia.setProperty("Aralia", "ProductsFailureMode", _productsWithFailureModes.isSelected());
         optAralia.setProperty("Aralia", "ProductsFailureComponent", _productsWithComponents.isSelected());
         optAralia.setProperty("Aralia", "ProductsFailureSystems", _productsWithSystems.isSelected());
      }
      else // valeurs par dï¿½faut de l'action.
         optAralia.setProperty("Aralia", "ProductsFailureMode", true);
      // The XML flag is saved regardless of displayProductMode.
      optAralia.setProperty("Aralia", "CutsXML", _productsSavedAsXML.isSelected());

         // Panel Facteurs Importance
      ComputationTarget target2 = (ComputationTarget) _targetIFComboBox.getSelectedItem();
      // Importance-factor target saved as its ordinal.
      optAralia.setProperty("Aralia", "TargetsIF", (long)target2.ordinal());
      _computeIFPanel._timeSelPanel.copyFromCtrl();
      // Read after the importance-factor time panel's copyFromCtrl, for the same reason as on the
      // probability panel.
      optAralia.setProperty("Aralia", "TimesIF", _computeIFPanel._timeSelPanel.getComputeTimeSt());
      // Same "TimesUniIFt" key as used for loading.
      optAralia.setProperty("Aralia", "TimesUniIFt", ((TimeUnit)_computeIFPanel._unitComboBox.getSelectedItem()).name());
      optAralia.setProperty("Aralia", "DiscontIF", _computeIFPanel._discontCheckBox.isSelected());
      _computeIFPanel._uncertaintyPanel.copyFromCtrl();
      optAralia.setProperty("Aralia", "Factormif",  _factorMifCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Factorcif",  _factorCifCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Factordif",  _factorDifCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Factorraw",  _factorRawCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Factorrrw",  _factorRrwCheckBox.isSelected());
      optAralia.setProperty("Aralia", "Factorbp",   _factorBPCheckBox.isSelected() );
      optAralia.setProperty("Aralia", "MIFManualAlgoMIF", _factorManualMifAlgoCheckBox.isSelected());
      // Saved from getAlgo whether or not manual selection is on; the MIFManualAlgoMIF flag tells
      // the two cases apart.
      optAralia.setProperty("Aralia", "MIFTypeMIF",_factorMifAlgo.getAlgo());  
      
      // Panel Mï¿½moire      
      optAralia.setProperty("Aralia", "Externaljvm", _externalJVMCheckBox.isSelected());
      // The JVM options text is saved even when the external JVM is off.
      optAralia.setProperty("Aralia", "Externaljvmoptions", _externalJVMoptionJTF.getText());
      optAralia.setProperty("Bool", "UseDigitsFormater", _useDigitsFormatCB.isSelected());
      optAralia.setProperty("Bool", "LimitNumberPointsInResult", _limiteNumberPtsCB.isSelected());
      optAralia.setProperty("Aralia", "LimitQuantilesPointsResult", _limitQuantilesPtsCB.isSelected());
      optAralia.setProperty("Bool", "ComputeOnlyRevisedRisk", _revisedRiskOnly.isSelected());
       
      // Panel Options
      optAralia.setProperty("Bool", "RiskCompMax", _maxRiskChbx.isSelected());
      optAralia.setProperty("Aralia", "ExpDormSimplified", _simpliedExpDormant.isSelected());
      optAralia.setProperty("Bool", "SimplifyTestParam", _simpliedDCCForTestedLaw.isSelected());
      // Degrees of freedom may be zero but not negative.
      optAralia.setProperty("Aralia", "ObsUncertFreeDom", _degreeOfFreedomJTF.getLong(Interval.POSITIV_OR_NULL_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
      optAralia.setProperty("Aralia", "ObsUncertFreeDomNoObs", _degreeOfFreedomIfNoObsJTF.getLong(Interval.POSITIV_OR_NULL_INTERVAL, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
            
      // No interval is given, so alpha and beta accept any parsable double.
      optAralia.setProperty("Aralia", "RateBetaModAlpha", _modAlphaJTF.getDouble(null, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));
      optAralia.setProperty("Aralia", "RateBetaModBeta", _modBetaJTF.getDouble(null, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR")));   
      optAralia.setProperty("Aralia", "BFRAlgo", _BFRAlgo.getSelectedItem());
      
      // The advanced panel writes its own properties into the same optAralia.
      _advAlbiPanel.copyFromCtrl();
      
      // Reads the probability tab's times after they were saved, for the consistency checks below.
      String times = _computeProbaPanel._timeSelPanel.getComputeTimeSt();
      boolean needManyPoints = _computeProbaPanel._meanAndSumCheckBox.isSelected() || ramsMeanValues;
      // For example, times "8760" contain no "auto" and count one instant, so requesting mean
      // values gives a warning; an auto string never counts as a single point.
      boolean onlyOnePoint = !times.contains("auto") && TimeUnit.getTimeCount(times) < 2;
      GRIFMessages msgs = new GRIFMessages();
      if (needManyPoints && onlyOnePoint) {
        msgs.addWarning(ResAralia.getString("MSG_DATABOX_ONETIME_WITH_MEAN"));
      }
      // Reliability, unreliability, frequency and lbdeq need a computation at time 0. For example,
      // times starting at 100 with ProbaR checked give an error.
      boolean needsAvailabilityAtT0 = _probaRCheckBox.isSelected() || _probaFCheckBox.isSelected() || _probawCheckBox.isSelected() || _probalbdeqCheckBox.isSelected();
      double minTime = TimeUnit.getMinimumTimeWithoutUnit(times);
      if (needsAvailabilityAtT0 && minTime > 0.0) {
        msgs.addError(ResAralia.getString("MSG_DATABOX_FIAB_WITHOUT_TIME_0"));
      }
      // Warnings and errors are shown together, and any non-zero result of the message box aborts
      // with UserInterruptException. Every property above has already been written to optAralia by
      // then.
      int res = GRIFMessagesBox.showMessages(this, msgs);
      if (res != 0) 
         throw new UserInterruptException();
   }


}
