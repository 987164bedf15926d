/*
 * Tabbed result view for a Markov case analysis, split into a states group (per-target probability
 * and sojourn tables) and a system group (Eff, UnEff, Avail, Unavail, W and LbdEq tables).
 * createTabPanels builds every panel once. copyToCtrl replaces their models with fresh ones from
 * the analysis, hideEmptyTabs hides option-dependent system tables, and onClosing detaches all
 * models.
 */
package Markov.Computation;

import Computation.Ihm.CAResultDisplayPanel;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.DigitsFormater;

/**
 * The tab panels
 */
public class MCAResultTabsPanel extends CAResultTabsPanel {
  private CAResultDisplayPanel _probas;

  private CAResultDisplayPanel _soujourn;

  private CvtJXTablePanelResult _effPanel;

  private CvtJXTablePanelResult _unEffPanel;

  private CvtJXTablePanelResult _availPanel;

  private CvtJXTablePanelResult _unavailPanel;

  private CvtJXTablePanelResult _LbdEqPanel;

  private CvtJXTablePanelResult _wPanel;

  /**
   * Groups the state-level tables; added to the top-level tabs before the system group.
   */
  private CvtJTabbedPanelEX _statesTabs;

  /**
   * Groups the system-level tables; hidden as a whole once it reports no tabs.
   */
  private CvtJTabbedPanelEX _systemTabs;

  public MCAResultTabsPanel(Document doc, MCaseAnalysis ca) {
    super(doc, ca);
  }

  @Override
  protected MCaseAnalysis getCA() {
    return (MCaseAnalysis) _ca;
  }

  @Override
  protected String[][] getShowableFiles() {
    // Each row pairs a file short name with a resource key.
    return new String[][] {
        {
            "Result", "DLG_CASEANALYSIS_ENGINE_RESULTS"
        },
        {
            "StdErr", "DLG_CASEANALYSIS_RESULTBOX_STDERR"
        }
    };
  }

  @Override
  protected void createTabPanels() {
    _statesTabs = new CvtJTabbedPanelEX();
    _statesTabs.setKeyTitle("GLOBAL_STATES");

    // Each analysis getter builds a new table model from the results held at call time.
    _probas = new CAResultDisplayPanel(getCA().getProbaTableModel());
    _probas.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_PROBA");
    _statesTabs.addAvailableTab(_probas);
    _soujourn = new CAResultDisplayPanel(getCA().getSojournTableModel());
    _soujourn.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_SOJOURN");
    _statesTabs.addAvailableTab(_soujourn);
    _allTabs.addAvailableTab(_statesTabs);

    _systemTabs = new CvtJTabbedPanelEX();
    _systemTabs.setKeyTitle("GLOBAL_SYSTEM");

    _effPanel = new CvtJXTablePanelResult(getCA().getEffTableModel());
    _effPanel.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_EFF");
    _systemTabs.addAvailableTab(_effPanel);

    _unEffPanel = new CvtJXTablePanelResult(getCA().getUnEffTableModel());
    _unEffPanel.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_UNEFF");
    _systemTabs.addAvailableTab(_unEffPanel);

    _availPanel = new CvtJXTablePanelResult(getCA().getAvailTableModel());
    _availPanel.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_AVAIL");
    _systemTabs.addAvailableTab(_availPanel);

    _unavailPanel = new CvtJXTablePanelResult(getCA().getUnavailTableModel());
    _unavailPanel.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_UNAVAIL");
    _systemTabs.addAvailableTab(_unavailPanel);

    // W is added before LbdEq, so the tab order differs from the field order.
    _wPanel = new CvtJXTablePanelResult(getCA().getWTableModel());
    _wPanel.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_W");
    _systemTabs.addAvailableTab(_wPanel);

    _LbdEqPanel = new CvtJXTablePanelResult(getCA().getLbdEqTableModel());
    _LbdEqPanel.setKeyTitle("DLG_CASEANALYSIS_COMPUTE_TYPE_LBDEQ");
    _systemTabs.addAvailableTab(_LbdEqPanel);

    _allTabs.addAvailableTab(_systemTabs);
  }

  @Override
  public void copyToCtrl() {
    // Fresh models pick up results added since the panels were built; the primary column is set
    // again after each swap.
    _probas.setTableModel(getCA().getProbaTableModel());
    _probas.setPrimaryColumn(0);
    _soujourn.setTableModel(getCA().getSojournTableModel());
    _soujourn.setPrimaryColumn(0);
    _effPanel.setModel(getCA().getEffTableModel());
    _unEffPanel.setModel(getCA().getUnEffTableModel());
    _availPanel.setModel(getCA().getAvailTableModel());
    _unavailPanel.setModel(getCA().getUnavailTableModel());
    _LbdEqPanel.setModel(getCA().getLbdEqTableModel());
    _wPanel.setModel(getCA().getWTableModel());
    // The base refresh runs only after all eight models have been replaced.
    super.copyToCtrl();
  }

  @Override
  protected void hideEmptyTabs() {
    super.hideEmptyTabs();

    // Only these three system tables depend on options from the "Mark" group; Eff, Avail and W
    // stay visible.
    if (!getCA().getParams().isProperty("Mark", "UnAvail")) {
      _systemTabs.hideTab(_unavailPanel);
    }
    if (!getCA().getParams().isProperty("Mark", "UuEff")) {
      _systemTabs.hideTab(_unEffPanel);
    }
    if (!getCA().getParams().isProperty("Mark", "LbdEq")) {
      _systemTabs.hideTab(_LbdEqPanel);
    }

    // For example, if all three options are off and the base step hid the rest, the count is 0 and
    // the whole system group is hidden.
    if (_systemTabs.getTabCount() == 0) {
      _allTabs.hideTab(_systemTabs);
    }
  }

  @Override
  public void applyDigitsFormater(DigitsFormater df) {
    // The same formatter goes to all eight panels, so every table shows numbers with matching
    // digits.
    _probas.setDigitsFormater(df);
    _soujourn.setDigitsFormater(df);
    _effPanel.setDigitsFormater(df);
    _unEffPanel.setDigitsFormater(df);
    _availPanel.setDigitsFormater(df);
    _unavailPanel.setDigitsFormater(df);
    _wPanel.setDigitsFormater(df);
    _LbdEqPanel.setDigitsFormater(df);
  }

  @Override
  public void onClosing() {
    // Setting each model to null drops the panels' references to result data before the base close
    // runs.
    _probas.setTableModel(null);
    _soujourn.setTableModel(null);
    _effPanel.setModel(null);
    _unEffPanel.setModel(null);
    _availPanel.setModel(null);
    _unavailPanel.setModel(null);
    _wPanel.setModel(null);
    _LbdEqPanel.setModel(null);
    super.onClosing();
  }

  @Override
  protected String getHTMLInfo() {
    // The analysis builds this HTML from its Epsilon, EpsilonXPR and Dtratio options.
    return getCA().getHTMLInfo();
  }

}
