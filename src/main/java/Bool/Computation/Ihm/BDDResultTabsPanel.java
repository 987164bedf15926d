/*
 * Builds and refreshes the result tabs of a BDD case analysis: probability synthesis and sojourn
 * tables, importance factors, cuts for failure modes, components and systems, RAMS mean values and
 * cost. createTabPanels constructs every panel once, mostly with placeholder models, and registers
 * the top-level tabs in the inherited _allTabs. copyToCtrl then pulls current table models and
 * results from the case analysis, rebuilds the probability layout, and shows or hides tabs
 * according to the analysis parameters. applyDigitsFormater pushes one number format to the
 * tables, and onClosing detaches the models and trashes the cut and value panels. All of these
 * share the panel fields, so createTabPanels has to run before copyToCtrl or applyDigitsFormater,
 * which use several fields without a null check.
 */
package Bool.Computation.Ihm;

import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.UFIMIFOptionConfigurator;
import Bool.Res.ResAralia;

import Computation.Case.CAParams;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPointTimeValue;
import Computation.EngineComputeHelper;
import Computation.Ihm.CAResultDisplayPanel;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.table.TableModel;

//*****************************************************************
public class BDDResultTabsPanel extends CAResultTabsPanel {
//*****************************************************************


    //Proba
    private CvtJPanelWithTitleAndIcon _allProbaPanel;
     // Sojourn panels
     private CvtJTabbedPanelEX _probaSojournPanels;
     /**
      * Sojourn-time tables for the PR, UFI, LBDEQ and F results; copyToCtrl gives them real models
      * only when the "Scales" parameter is on and sets their model to null otherwise.
      */
     private CvtJXTablePanelResult _qSojournPanel;
     private CvtJXTablePanelResult _wSojournPanel;
     private CvtJXTablePanelResult _lbdEqSojournPanel;
     private CvtJXTablePanelResult _fSojournPanel;
     // Synthesis panels
     private CvtJTabbedPanelEX _probaSynthesisPanels;
     /**
      * Seven synthesis tables, one per result type (PR, PR_Back, AVAIL, UFI, LBDEQ, F, R); each
      * starts on a SynthesisTableModel over null results, and copyToCtrl replaces it with a model
      * over the current results of that type.
      */
     private CvtJXTablePanelResult _qSynthesisPanel;
     private CvtJXTablePanelResult _qBackSynthesisPanel;
     private CvtJXTablePanelResult _availSynthesisPanel;
     private CvtJXTablePanelResult _wSynthesisPanel;
     private CvtJXTablePanelResult _lbdEqSynthesisPanel;
     private CvtJXTablePanelResult _fSynthesisPanel;
     private CvtJXTablePanelResult _rSynthesisPanel;
     //Proba
     private CAResultDisplayPanel _probaPanel;

    //Importance Factors
    private CAResultDisplayPanel _allImportanceFactorsPanel;

    //Cuts
   private BDDCAResultCutsDisplayPanel _cuts;
   /**
    * Together with _cuts above, the failure-mode cuts of type PRODUCTS are shown as a details view
    * and a list view; _cutsByOrder holds their order synthesis and _minOrderByEvt the
    * shortest-product table.
    */
   private BDDCAResultCutsDisplayPanel _cutsList;
   private CAResultDisplayPanel _cutsByOrder;
    private CAResultDisplayPanel _minOrderByEvt;

   /**
    * Same details, list and by-order layout for component cuts (PRODUCTS_FOR_COMPS) and system
    * cuts (PRODUCTS_FOR_SYS); these panels are built with both probability and frequency display
    * switched off, whatever the parameters say.
    */
   private BDDCAResultCutsDisplayPanel _cutsComp;
   private BDDCAResultCutsDisplayPanel _cutsCompList;
   private CAResultDisplayPanel _cutsCompByOrder;
   private BDDCAResultCutsDisplayPanel _cutsSys;
   private BDDCAResultCutsDisplayPanel _cutsSysList;
   private CAResultDisplayPanel _cutsSysByOrder;

    //RAMS mean values
    private CvtJPanelWithTitleAndIcon _ramsMeanValuesTab;
    /**
     * Table placed inside _ramsMeanValuesTab; on each refresh it gets a new RAMSValuesTableModel
     * only if the "RamsMeanValues" parameter is set, and a null model otherwise.
     */
    private CvtJXTablePanelResult _ramsValuesPanel;

    //Cost
    private CvtJXTablePanelResult _costPanel;

    //Allocation
    private CvtJPanelWithTitleAndIcon _allocValuesTab;
    private CvtJXTablePanelResult _allocValuesPanel;

    //Mixing
   private CvtJTabbedPanelEX _cutsFailureModesTab;
   /**
    * Nested tab containers: _allCutsTab holds the failure-mode, component and system tabs, and
    * each of those holds its by-order, list and details views, plus the shortest-product view for
    * failure modes.
    */
   private CvtJTabbedPanelEX _cutsCompsTab;
   private CvtJTabbedPanelEX _cutsSysTab;
   private CvtJTabbedPanelEX _allCutsTab;


    //--------------------------------------------------------
    public BDDResultTabsPanel(Document doc, BDDDefaultCaseAnalysis ca) {
  //---------------------------------------------------------
        super(doc, ca);
    }

    /**
     * Narrows the inherited _ca. The constructor hands a BDDDefaultCaseAnalysis to the superclass,
     * and every call here relies on the field still holding that type; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    protected BDDDefaultCaseAnalysis getCA() {
        return (BDDDefaultCaseAnalysis)_ca;
    }
  //---------------------------------------------------------
    @Override
    protected String[][] getShowableFiles() {
  //---------------------------------------------------------
        return new String[][] {
        {"Result", "DLG_CASEANALYSIS_ENGINE_RESULTS"}
        };
    }

  //---------------------------------------------------------
    @Override
    protected void createTabPanels() {
  //---------------------------------------------------------
       // Proba
        _allProbaPanel = new CvtJPanelWithTitleAndIcon();
        // The proba tab is registered here while still empty. Its content is a split pane around
        // _probaPanel that copyToCtrl assembles, because the layout depends on the Scales
        // parameter.
        _allProbaPanel.setKeyTitle("DLG_RESULT_PROBA_TAB");
        // Starting model only; copyToCtrl swaps in a current one through initWithTableModel.
        _probaPanel = new CAResultDisplayPanel(getCA().getProbaTableModel());
        _allTabs.addAvailableTab(_allProbaPanel);
        //Importance Factor
        _allImportanceFactorsPanel = new CAResultDisplayPanel(getCA().getImportanceFactorTableModel());
        _allImportanceFactorsPanel.setKeyTitle("DLG_RESULT_FACTORS_TAB");
        _allTabs.addAvailableTab(_allImportanceFactorsPanel);

        // Synthesis panels
        //---------------------------------
        _probaSynthesisPanels = new CvtJTabbedPanelEX();
        // Q
        _qSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        // Each synthesis table starts on a model over null results, so the tabs exist before any
        // results are read. Titles come from the function key name of the matching result type.
        _qSynthesisPanel.setKeyTitle(BDDComputeTypes.PR.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_qSynthesisPanel);
        // Qback
        _qBackSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        _qBackSynthesisPanel.setKeyTitle(BDDComputeTypes.PR_Back.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_qBackSynthesisPanel);
        // Avail
        _availSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        _availSynthesisPanel.setKeyTitle(BDDComputeTypes.AVAIL.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_availSynthesisPanel);
        // w
        _wSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        _wSynthesisPanel.setKeyTitle(BDDComputeTypes.UFI.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_wSynthesisPanel);
        // lbdEq
        _lbdEqSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        _lbdEqSynthesisPanel.setKeyTitle(BDDComputeTypes.LBDEQ.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_lbdEqSynthesisPanel);
        // f
        _fSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        _fSynthesisPanel.setKeyTitle(BDDComputeTypes.F.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_fSynthesisPanel);
        // r
        _rSynthesisPanel = new CvtJXTablePanelResult(new SynthesisTableModel(null), false);
        _rSynthesisPanel.setKeyTitle(BDDComputeTypes.R.getFunctionKeyName());
        _probaSynthesisPanels.addAvailableTab(_rSynthesisPanel);
        // Sojourn panels
        _probaSojournPanels = new CvtJTabbedPanelEX();
        // Q
        _qSojournPanel = new CvtJXTablePanelResult(new SoujourTimeTableModel(null), false);
        // The sojourn tables mirror the synthesis ones for four result types only; there is no
        // PR_Back, AVAIL or R sojourn table.
        _qSojournPanel.setKeyTitle(BDDComputeTypes.PR.getFunctionKeyName());
        _probaSojournPanels.addAvailableTab(_qSojournPanel);
        // w
        _wSojournPanel = new CvtJXTablePanelResult(new SoujourTimeTableModel(null), false);
        _wSojournPanel.setKeyTitle(BDDComputeTypes.UFI.getFunctionKeyName());
        _probaSojournPanels.addAvailableTab(_wSojournPanel);
        // lbdEq
        _lbdEqSojournPanel = new CvtJXTablePanelResult(new SoujourTimeTableModel(null), false);
        _lbdEqSojournPanel.setKeyTitle(BDDComputeTypes.LBDEQ.getFunctionKeyName());
        _probaSojournPanels.addAvailableTab(_lbdEqSojournPanel);
        // f
        _fSojournPanel = new CvtJXTablePanelResult(new SoujourTimeTableModel(null), false);
        _fSojournPanel.setKeyTitle(BDDComputeTypes.F.getFunctionKeyName());
        _probaSojournPanels.addAvailableTab(_fSojournPanel);

        // Cuts
        //-------
        boolean displayProba = _ca.getParams().isProperty("Aralia", "CutsProba");
        // Both flags are read once here and passed only to the two failure-mode cut panels; the
        // component and system panels below receive false for both.
        boolean withFreq = _ca.getParams().isProperty("Aralia", "CutsW");
        // The fourth argument is true for the panels titled as details and false for the ones
        // titled as lists; the same pairing is repeated for components and systems.
        _cuts = new BDDCAResultCutsDisplayPanel(getDoc(), getCA(), BDDComputeTypes.PRODUCTS, true, displayProba, withFreq);
        _cuts.setKeyTitle("DLG_RESULT_CUTS_DETAILS");

        _cutsList = new BDDCAResultCutsDisplayPanel(getDoc(), getCA(), BDDComputeTypes.PRODUCTS, false, displayProba, withFreq);
        _cutsList.setKeyTitle("DLG_RESULT_CUTS_LIST");

        // The three by-order panels each start on their own CutsUnionsTableModel. copyToCtrl
        // replaces them with getCutsSyntheseTableModel(0L), (1L) and (2L) for failure modes,
        // components and systems respectively.
        _cutsByOrder = new CAResultDisplayPanel(new CutsUnionsTableModel(_ca));
        _cutsByOrder.setKeyTitle("DLG_RESULT_CUTS_SYNTHESIS");

        _minOrderByEvt = new CAResultDisplayPanel(new TargetCutsOrderTableModel());
        _minOrderByEvt.setKeyTitle("FUNCTION_SYMBOL_PRODUCTS_SHORTEST");

        _cutsComp = new BDDCAResultCutsDisplayPanel(getDoc(), getCA(), BDDComputeTypes.PRODUCTS_FOR_COMPS, true, false, false);
        _cutsComp.setKeyTitle("DLG_RESULT_CUTS_DETAILS");

        _cutsCompList = new BDDCAResultCutsDisplayPanel(getDoc(), getCA(), BDDComputeTypes.PRODUCTS_FOR_COMPS, false, false, false);
        _cutsCompList.setKeyTitle("DLG_RESULT_CUTS_LIST");

        _cutsCompByOrder = new CAResultDisplayPanel(new CutsUnionsTableModel(_ca));
        _cutsCompByOrder.setKeyTitle("DLG_RESULT_CUTS_SYNTHESIS_FOR_COMP");

        _cutsSys = new BDDCAResultCutsDisplayPanel(getDoc(), getCA(), BDDComputeTypes.PRODUCTS_FOR_SYS, true,  false, false);
        _cutsSys.setKeyTitle("DLG_RESULT_CUTS_DETAILS");

        _cutsSysList = new BDDCAResultCutsDisplayPanel(getDoc(), getCA(), BDDComputeTypes.PRODUCTS_FOR_SYS, false,  false, false);
        _cutsSysList.setKeyTitle("DLG_RESULT_CUTS_LIST");

        _cutsSysByOrder = new CAResultDisplayPanel(new CutsUnionsTableModel(_ca));
        _cutsSysByOrder.setKeyTitle("DLG_RESULT_CUTS_SYNTHESIS_FOR_SYS");

        // Mixing Tab
        _allCutsTab = new CvtJTabbedPanelEX();
        _allCutsTab.setKeyTitle("DLG_RESULT_CUTS");

        _cutsFailureModesTab = new CvtJTabbedPanelEX();
        _cutsFailureModesTab.setKeyTitle("DLG_RESULT_CUTS_FAILURE_MODE");
        // Within each group, the order of the addAvailableTab calls gives the tab order: synthesis
        // first, then list, then details.
        _cutsFailureModesTab.addAvailableTab(_cutsByOrder);
        _cutsFailureModesTab.addAvailableTab(_cutsList);
        _cutsFailureModesTab.addAvailableTab(_cuts);
        _cutsFailureModesTab.addAvailableTab(_minOrderByEvt);

        _cutsCompsTab = new CvtJTabbedPanelEX();
        _cutsCompsTab.setKeyTitle("DLG_RESULT_CUTS_COMPONENTS");
        _cutsCompsTab.addAvailableTab(_cutsCompByOrder);
        _cutsCompsTab.addAvailableTab(_cutsCompList);
        _cutsCompsTab.addAvailableTab(_cutsComp);

        _cutsSysTab = new CvtJTabbedPanelEX();
        _cutsSysTab.setKeyTitle("DLG_RESULT_CUTS_SYSTEMS");
        _cutsSysTab.addAvailableTab(_cutsSysByOrder);
        _cutsSysTab.addAvailableTab(_cutsSysList);
        _cutsSysTab.addAvailableTab(_cutsSys);

        _allCutsTab.addAvailableTab(_cutsFailureModesTab);
        _allCutsTab.addAvailableTab(_cutsCompsTab);
        _allCutsTab.addAvailableTab(_cutsSysTab);
        // Only the outer cuts container is registered in _allTabs; the three group tabs are
        // reached through it.
        _allTabs.addAvailableTab(_allCutsTab);

        // RAMS Mean Values
        _ramsMeanValuesTab = new CvtJPanelWithTitleAndIcon();
        _ramsMeanValuesTab.setKeyTitle("DLG_DATABOX_RAMSMEANVALUES_TITLE");
        _ramsValuesPanel = new CvtJXTablePanelResult(new RAMSValuesTableModel(getCA()));
        // GBC(0,0) with BOTH fill lets the table fill the whole titled panel.
        _ramsMeanValuesTab.add(_ramsValuesPanel, new GBC(0,0).setFill(GridBagConstraints.BOTH));
        _allTabs.addAvailableTab(_ramsMeanValuesTab);

        // Alloc Mean Values
        _allocValuesTab = new CvtJPanelWithTitleAndIcon();
        _allocValuesTab.setKeyTitle("DLG_DATABOX_ALLOC_TITLE");
        _allocValuesPanel = new CvtJXTablePanelResult(new AllocValuesTableModel(getCA()));
        _allocValuesTab.add(_allocValuesPanel, new GBC(0,0).setFill(GridBagConstraints.BOTH));

        // Cost Values
        _costPanel = new CvtJXTablePanelResult(new CostResultTableModel(getCA()), true);
        // The description is computed once, here, from the cost result present at creation time;
        // copyToCtrl toggles only the tab's visibility and does not refresh this text.
        _costPanel.setDescription(getCostDescription());
        _costPanel.setKeyTitle("GLOBAL_COSTS");
        _allTabs.addAvailableTab(_costPanel);
    }

    /**
     * Applies one number format to the result tables. _probaPanel and every panel after the
     * synthesis group are used without null checks, so this must follow createTabPanels. The
     * sojourn tables are formatted only when Scales is on, which is the only case in which
     * copyToCtrl gives them models.
     */
    @Override
    protected void applyDigitsFormater(DigitsFormater df) {
        _probaPanel.setDigitsFormater(df);
        if(withScales()) {
            if(_qSojournPanel != null)
                _qSojournPanel.setDigitsFormater(df);
            if(_wSojournPanel != null)
                _wSojournPanel.setDigitsFormater(df);
            if(_lbdEqSojournPanel != null)
                _lbdEqSojournPanel.setDigitsFormater(df);
            if(_fSojournPanel != null)
                _fSojournPanel.setDigitsFormater(df);
        }
        if(_qSynthesisPanel != null)
            _qSynthesisPanel.setDigitsFormater(df);
        if(_qBackSynthesisPanel != null)
            _qBackSynthesisPanel.setDigitsFormater(df);
        if(_availSynthesisPanel != null)
            _availSynthesisPanel.setDigitsFormater(df);
        if(_wSynthesisPanel != null)
            _wSynthesisPanel.setDigitsFormater(df);
        if(_lbdEqSynthesisPanel != null)
            _lbdEqSynthesisPanel.setDigitsFormater(df);
        if(_fSynthesisPanel != null)
            _fSynthesisPanel.setDigitsFormater(df);
        if(_rSynthesisPanel != null)
            _rSynthesisPanel.setDigitsFormater(df);
            _allImportanceFactorsPanel.setDigitsFormater(df);
            _cuts.setDigitsFormater(df);
            _cutsList.setDigitsFormater(df);
            _cutsByOrder.setDigitsFormater(df);
            _minOrderByEvt.setDigitsFormater(df);
            _cutsComp.setDigitsFormater(df);
            _cutsCompList.setDigitsFormater(df);
            _cutsCompByOrder.setDigitsFormater(df);
            _cutsSys.setDigitsFormater(df);
            _cutsSysList.setDigitsFormater(df);
            _cutsSysByOrder.setDigitsFormater(df);
            _ramsValuesPanel.setDigitsFormater(df);
            _allocValuesPanel.setDigitsFormater(df);
            _costPanel.setDigitsFormater(df);
        }

  /**
   * Builds an HTML summary of the computation settings: the MIF algorithm, the UFI method for the
   * initiator and normal parts, and whether the BDD was rebuilt. Every option is read from the
   * "Aralia" group of the analysis parameters.
   */
  @Override
    protected String getHTMLInfo() {
        final CAParams opts = getCA().getParams();
        final StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        // The MIF algorithm is stored as a Long code, and UFIMIFOptionConfigurator turns it into a
        // display name.
        Long milAlfo = opts.getLongProperty("Aralia", "MIFTypeMIF");
        sb.append("MIF=" + UFIMIFOptionConfigurator.getMIFAlgoName(milAlfo)); 
        sb.append("<br>");
        sb.append("<br>");
        sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_INITIATOR_PART_TITLE"));
        sb.append(":<br>");
        boolean ufiNormInitiPArt = opts.isProperty("Aralia", "UFINormInit");
        boolean ufiWithout = opts.isProperty("Aralia", "UFIWithoutInit");
        sb.append("&nbsp;&nbsp;UFI=");
        // When UFINormInit is set, the initiator part shows the MIF label plus the algorithm named
        // by MIFTypeUFIInit. Otherwise it shows the BDD label, and MIFTypeUFIInit is not read.
        if(ufiNormInitiPArt) {
          Long milAlgoUFIInitPart = opts.getLongProperty("Aralia", "MIFTypeUFIInit");
          sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_MIF")+" "+UFIMIFOptionConfigurator.getMIFAlgoName(milAlgoUFIInitPart));
        } else {
            sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_BDD"));
        }
        sb.append("<br>&nbsp;&nbsp;");
        // String concatenation prints the ufiWithout flag as the literal true or false.
        sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_UFI_WITHOUT") + "&nbsp;=&nbsp;" + ufiWithout);
        sb.append("<br>");

        sb.append("<br>");
        sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_NORMAL_PART_TITLE"));
        sb.append(":<br>");
        sb.append("&nbsp;&nbsp;UFI=");
        boolean ufiNormNormalPart = opts.isProperty("Aralia", "UFINormNormal");
        // Same choice as for the initiator part, driven by UFINormNormal and MIFTypeUFINormal.
        if(ufiNormNormalPart) {
            Long milAlgoUFINormalPart = opts.getLongProperty("Aralia", "MIFTypeUFINormal");
            sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_MIF")+" "+UFIMIFOptionConfigurator.getMIFAlgoName(milAlgoUFINormalPart));
        } else
            sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_BDD"));

        sb.append("<br>");
        sb.append("<br>");
        sb.append("BDD reconstructed=");
        // The flag is negated: an analysis computed with a cached BDD shows "BDD
        // reconstructed=false", and one that rebuilt its BDD shows true.
        sb.append(!getCA().isComputedWithCachedBDD());
        sb.append("<br>");

        sb.append("</html>");

        return sb.toString();
    }

    /**
     * The parameter is read again on each call, so applyDigitsFormater and copyToCtrl both follow
     * its current value.
     */
    private boolean withScales() {
        return getCA().getParams().isProperty("Aralia", "Scales");
    }

    /**
     * Default column choice: primary column 0, secondary column 1.
     */
    private void initWithTableModel(CAResultDisplayPanel panel, TableModel model) {
        initWithTableModel(panel, model, 0, 1);
    }
    /**
     * The listeners are detached while the model and the secondary column change, so they do not
     * react to that intermediate state. The primary column is set only after they are re-attached,
     * so their reaction to it already sees the new model and secondary column.
     */
    private void initWithTableModel(CAResultDisplayPanel panel, TableModel model, int primaryIndex, int secondaryIndex) {
        panel.removeListeners();
        panel.setTableModel(model);
        panel.setSecondaryColumn(secondaryIndex);
        panel.addListeners();
        panel.setPrimaryColumn(primaryIndex);
    }
  //---------------------------------------------------------
    @Override
    public void copyToCtrl() {
  //---------------------------------------------------------
        // Proba
        _allProbaPanel.removeAll();
        // The proba panel was emptied just above, so each refresh adds exactly one new split pane
        // instead of stacking another one onto the old layout.
        initWithTableModel(_probaPanel, getCA().getProbaTableModel());

        // One synthesis model per result type, each built from the results the case analysis holds
        // right now.
        SynthesisTableModel modelPrSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.PR));
        SynthesisTableModel modelPrBackSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.PR_Back));
        SynthesisTableModel modelAvailSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.AVAIL));
        SynthesisTableModel modelWSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.UFI));
        SynthesisTableModel modelLbdEqSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.LBDEQ));
        SynthesisTableModel modelRSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.R));
        SynthesisTableModel modelFSynthesis = new SynthesisTableModel(getCA().getCAResults(BDDComputeTypes.F));
        // When the analysis uses tries, the story count, confidence-interval percentage and
        // position go to the PR, AVAIL, UFI, LBDEQ, R and F synthesis models; the PR_Back model is
        // not given them.
        if(getCA().withTriesProba()) {
            // Stories
            long nbTries = getCA().getNumberOfStories();
            double percentIC = getCA().getICPercentProba();
            long position =  getCA().getPosition();
            modelPrSynthesis.setTries(nbTries, percentIC, position);
            modelAvailSynthesis.setTries(nbTries, percentIC, position);
            modelWSynthesis.setTries(nbTries, percentIC, position);
            modelLbdEqSynthesis.setTries(nbTries, percentIC, position);
            modelRSynthesis.setTries(nbTries, percentIC, position);
            modelFSynthesis.setTries(nbTries, percentIC, position);
        }
        _qSynthesisPanel.setModel(modelPrSynthesis);
        _qBackSynthesisPanel.setModel(modelPrBackSynthesis);
        _availSynthesisPanel.setModel(modelAvailSynthesis);
        _wSynthesisPanel.setModel(modelWSynthesis);
        _lbdEqSynthesisPanel.setModel(modelLbdEqSynthesis);
        _fSynthesisPanel.setModel(modelFSynthesis);
        _rSynthesisPanel.setModel(modelRSynthesis);

        String title = ResAralia.getString("DLG_RESULT_PROBA_SYNTHESIS");
        // A 5-pixel empty margin is placed outside the titled border.
        _probaSynthesisPanels.setBorder(BorderFactory.createCompoundBorder
                                        (BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                        BorderFactory.createTitledBorder(title)));
        // Synthesis tabs go on top and the probability table below, with the divider 150 pixels
        // down. This pane becomes either the whole proba tab or the lower half of the sojourn
        // split.
        final CvtSplitPane splitSynthesisProba = new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, _probaSynthesisPanels, _probaPanel);
        splitSynthesisProba.setOneTouchExpandable(true);
        splitSynthesisProba.setDividerLocation(150);
        // Scale or not
        if(withScales()) {
            _qSojournPanel.setModel(new SoujourTimeTableModel(getCA().getCAResults(BDDComputeTypes.PR)));
            _qSojournPanel.setPercentForAllButFirstCol();
            _wSojournPanel.setModel(new SoujourTimeTableModel(getCA().getCAResults(BDDComputeTypes.UFI)));
            _wSojournPanel.setPercentForAllButFirstCol();
            _lbdEqSojournPanel.setModel(new SoujourTimeTableModel(getCA().getCAResults(BDDComputeTypes.LBDEQ)));
            _lbdEqSojournPanel.setPercentForAllButFirstCol();
            _fSojournPanel.setModel(new SoujourTimeTableModel(getCA().getCAResults(BDDComputeTypes.F)));
            _fSojournPanel.setPercentForAllButFirstCol();
            String titleSojourn = ResAralia.getString("DLG_RESULT_PROBA_SOJOURN");
            _probaSojournPanels.setBorder(BorderFactory.createCompoundBorder
                                            (BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                            BorderFactory.createTitledBorder(titleSojourn)));
            final CvtSplitPane split = new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, _probaSojournPanels, splitSynthesisProba);
            split.setOneTouchExpandable(true);
            split.setDividerLocation(150);
            _allProbaPanel.add(split, new GBC(0,0).setFill(GridBagConstraints.BOTH));
        } else {
            // Without scales, the sojourn models are cleared so they keep no results, and the
            // proba tab holds the synthesis split alone.
            _qSojournPanel.setModel(null);
            _wSojournPanel.setModel(null);
            _lbdEqSojournPanel.setModel(null);
            _fSojournPanel.setModel(null);
            _allProbaPanel.add(splitSynthesisProba, new GBC(0,0).setFill(GridBagConstraints.BOTH));
        }

        // The children were removed and re-added after the panel may already be displayed, so
        // revalidate makes Swing lay the panel out again.
        _allProbaPanel.revalidate();
       //ImportancesFactors
       initWithTableModel(_allImportanceFactorsPanel, getCA().getImportanceFactorTableModel());

       // Cuts
       initWithTableModel(_cutsByOrder, getCA().getCutsSyntheseTableModel(0L), 0, 0);
       // The by-order tables use column 0 as both primary and secondary. The shortest-product
       // table passes -1 as its secondary column.
       initWithTableModel(_minOrderByEvt, getCA().getMinOrderByEvtTableModel(), 0, -1);
       initWithTableModel(_cutsCompByOrder, getCA().getCutsSyntheseTableModel(1L), 0, 0);
       initWithTableModel(_cutsSysByOrder, getCA().getCutsSyntheseTableModel(2L), 0, 0);
       // Each cut panel refreshes itself from the case analysis it received when it was
       // constructed.
       _cuts.copyToCtrl();                                      // FMEA
       _cutsList.copyToCtrl();
       _cutsComp.copyToCtrl(); 															//COMPOS
       _cutsCompList.copyToCtrl();
       _cutsSys.copyToCtrl();                                   // SYS
       _cutsSysList.copyToCtrl();

       // Empty tabs are hidden only after every model and cut panel has been refreshed, so the
       // check sees the new contents.
       _allCutsTab.hideEmptyTabs();
       _probaSojournPanels.hideEmptyTabs();
       _probaSynthesisPanels.hideEmptyTabs();
       //RAMS mean values
       if(getCA().getParams().isProperty("Aralia", "RamsMeanValues")) {
         _allTabs.showTab(_ramsMeanValuesTab);
         _ramsValuesPanel.setModel(new RAMSValuesTableModel(getCA()));
       } else {
          _allTabs.hideTab(_ramsMeanValuesTab);
         _ramsValuesPanel.setModel(null);
       }

         //Alloc values
      _allTabs.hideTab(_allocValuesTab);
        _allocValuesPanel.setModel(null);

      // The cost tab's visibility follows withCost(), but its description text was fixed in
      // createTabPanels.
      if(getCA().withCost()) {
           _allTabs.showTab(_costPanel);
      } else {
         _allTabs.hideTab(_costPanel);
      }
        // The superclass refresh runs last, once every tab here has its current models.
        super.copyToCtrl();
    }

  //---------------------------------------------------------------------
  @Override
  public void onClosing() {
      // Drops the model of every table and trashes the cut and value panels. Each call is guarded
      // because any field that createTabPanels never set is still null.
      if(_qSojournPanel != null)
          _qSojournPanel.setModel(null);
      if(_wSojournPanel != null)
          _wSojournPanel.setModel(null);
      if(_lbdEqSojournPanel != null)
          _lbdEqSojournPanel.setModel(null);
      if(_fSojournPanel != null)
          _fSojournPanel.setModel(null);
      if(_qSynthesisPanel != null)
          _qSynthesisPanel.setModel(null);
      if(_qBackSynthesisPanel != null)
          _qBackSynthesisPanel.setModel(null);
      if(_availSynthesisPanel != null)
          _availSynthesisPanel.setModel(null);
      if(_wSynthesisPanel != null)
          _wSynthesisPanel.setModel(null);
      if(_lbdEqSynthesisPanel != null)
          _lbdEqSynthesisPanel.setModel(null);
      if(_fSynthesisPanel != null)
          _fSynthesisPanel.setModel(null);
      if(_rSynthesisPanel != null)
          _rSynthesisPanel.setModel(null);
      // The CAResultDisplayPanel instances release their model through setTableModel, while the
      // table panels above use setModel.
      if(_probaPanel != null)
          _probaPanel.setTableModel(null);
      if(_allImportanceFactorsPanel != null)
          _allImportanceFactorsPanel.setTableModel(null);
      if(_cutsByOrder != null)
          _cutsByOrder.setTableModel(null);
      if(_minOrderByEvt != null)
          _minOrderByEvt.setTableModel(null);
      if(_cutsCompByOrder != null)
          _cutsCompByOrder.setTableModel(null);
      if(_cutsSysByOrder != null)
          _cutsSysByOrder.setTableModel(null);
      if(_cuts != null)
          _cuts.trash();
      if(_cutsList != null)
          _cutsList.trash();
      if(_cutsComp != null)
             _cutsComp.trash();
       if(_cutsCompList != null)
          _cutsCompList.trash();
      if(_cutsSys != null)
             _cutsSys.trash();
       if(_cutsSysList != null)
          _cutsSysList.trash();
      if(_ramsValuesPanel != null)
         _ramsValuesPanel.trash();
      if(_allocValuesPanel != null)
         _allocValuesPanel.trash();

        // The superclass closing runs after this class has released its own panels.
        super.onClosing();
    }
    
  /**
   * Returns null when cost is off or no usable result exists. Otherwise it formats the total cost
   * and the cost per unit of mission time through the DLG_RESULT_COST_TOTAL_MF message.
   */
  private String getCostDescription() {
    final BDDDefaultCaseAnalysis ca = getCA();
    if(!ca.withCost())
      return null;
    final EngineComputeHelper helper = getDoc().getLogicalManager().getComputeHelper();
    try {
      // The cost target is looked up by the name "Sum_of_Costs" through the document's compute
      // helper; a failed lookup that throws GrifException is handled by the catch below.
      CATarget tgt = ca.getTarget(helper, "Sum_of_Costs");
      final CAResult<CAPointTimeValue> result = ca.getCAResult(100, BDDComputeTypes.COST_ALL, tgt);
      // A missing result and a missing last point both raise GrifException, so they share the
      // logging path below and both yield null.
      if(result == null)
        throw new GrifException("No result found for Costs.");
      final CAPointTimeValue pt = result.getLast();
      if(pt == null)
        throw new GrifException("No result found for Costs.");
      // The last point supplies both the mission time and the total cost. For example, cost 1200
      // at time 8760 gives a total of 1200 and a rate of 1200/8760 ≈ 0.137. A time of 0 gives
      // Infinity (or NaN when the cost is also 0), since this is double division.
      double missionTime = pt.getTimeInDouble();
      double cost = pt.getValue();
      // The formatter comes from the analysis parameters, not from the one passed to
      // applyDigitsFormater.
      final DigitsFormater formatter = _ca.getParams().getFormater();
      return ResCvt.msgFormat("DLG_RESULT_COST_TOTAL_MF",
          formatter.format(cost),
          formatter.format(cost / missionTime));
    } catch(GrifException error) {
      // The error is logged at SEVERE, and the cost panel then gets no description.
      Loggeur.log(Level.SEVERE, error.getMessage());
      return null;
    }
  }
  

//*****************************************************************
}
