/*
 * Shows the results of a Moca computation on observed variables as tabs. createTabPanels builds
 * seven table panels inside one variables tab group, copyToCtrl then gives each panel a table
 * model taken from the case, and hideEmptyTabs hides each panel whose model is null or has no
 * rows, and the group itself when no sub-tab is left. onClosing drops the models again.
 * getHTMLInfo writes an HTML summary of the history count, delay, compute times, seeds and
 * warnings.
 */
package Moca.Computation.Ihm;

import Computation.Case.CAParams;
import Computation.Ihm.CAResultDisplayPanel;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Moca.Computation.MocaCaseAnalysisForVars;
import Moca.MocaOptions;
import Moca.ResMoca;

import Util.DigitsFormater;

import java.util.List;

/**
 * Onglets des resultats d'un calcul Moca sur des variables observees : statistiques aux instants,
 * histogrammes (valeurs par histoire, pas fixe, classes equiprobables, intervalles definis),
 * chronogrammes et convergence, puis les onglets des sous-classes ({@link #addOtherTabs()}), les
 * fichiers du calcul et les informations.
 */
public class MocaResultTabsPanel extends CAResultTabsPanel
{
  /**
   * Group holding the seven panels below as sub-tabs; it is itself one tab of _allTabs.
   */
  private CvtJTabbedPanelEX _varTabs;
  private CAResultDisplayPanel _statPanel;
  private CAResultDisplayPanel _hstPanel;
  private CAResultDisplayPanel _hstFixPanel;
  private CAResultDisplayPanel _hstEquiPanel;
  private CAResultDisplayPanel _hstDefPanel;
  private CAResultDisplayPanel _chronoPanel;
  private CAResultDisplayPanel _convergencePanel;

  public MocaResultTabsPanel(Document doc, MocaCaseAnalysisForVars ca)
  {
    super(doc, ca);
  }

  @Override
  protected MocaCaseAnalysisForVars getCA()
  {
    return (MocaCaseAnalysisForVars)_ca;
  }

  /**
   * Panels start with no table model; copyToCtrl supplies it.
   */
  private static CAResultDisplayPanel createPanel(String key)
  {
    CAResultDisplayPanel panel = new CAResultDisplayPanel(null);
    panel.setKeyTitle(key);
    return panel;
  }

  /**
   * Final so subclasses keep the variable tabs; they add their own through addOtherTabs, which
   * runs after the variable group has been added to _allTabs.
   */
  @Override
  protected final void createTabPanels()
  {
    _varTabs = new CvtJTabbedPanelEX();
    _varTabs.setKeyTitle("DLG_RESULT_VARIABLES");
    _statPanel = createPanel("DLG_RESULT_STATISTICS");
    _hstPanel = createPanel("DLG_RESULT_HISTOGRAM");
    _hstFixPanel = createPanel("DLG_RESULT_HISTOGRAM_FIX_STEP");
    _hstEquiPanel = createPanel("DLG_RESULT_HISTOGRAM_EQUIPROBA");
    _hstDefPanel = createPanel("DLG_RESULT_HISTOGRAM_DEFINED");
    _chronoPanel = createPanel("DLG_RESULT_CHRONOGRAM");
    _convergencePanel = createPanel("DLG_RESULT_CONVERGENCE");
    // The order of this array is the order in which the sub-tabs are added.
    for (CAResultDisplayPanel panel : new CAResultDisplayPanel[] { _statPanel, _hstPanel, _hstFixPanel, _hstEquiPanel, _hstDefPanel,
        _chronoPanel, _convergencePanel })
      _varTabs.addAvailableTab(panel);
    _allTabs.addAvailableTab(_varTabs);
    addOtherTabs();
  }

  /** Ajoute les onglets propres aux sous-classes (apres ceux des variables) */
  protected void addOtherTabs()
  {
  }

  @Override
  public void copyToCtrl()
  {
    MocaCaseAnalysisForVars ca = getCA();
    // Every model is requested with a null argument, and column 0 becomes the primary column of
    // each panel.
    _statPanel.setTableModel(ca.getFullESTableModel(null));
    _statPanel.setPrimaryColumn(0);
    _hstPanel.setTableModel(ca.getFullESHSTTableModel(null));
    _hstPanel.setPrimaryColumn(0);
    _hstFixPanel.setTableModel(ca.getFullHSTFixedStepTableModel(null));
    _hstFixPanel.setPrimaryColumn(0);
    _hstEquiPanel.setTableModel(ca.getFullHSTEquiTableModel(null));
    _hstEquiPanel.setPrimaryColumn(0);
    _hstDefPanel.setTableModel(ca.getFullHSTDefinedTableModel(null));
    _hstDefPanel.setPrimaryColumn(0);
    _chronoPanel.setTableModel(ca.getFullESChroTableModel(null));
    _chronoPanel.setPrimaryColumn(0);
    _convergencePanel.setTableModel(ca.getConvergenceTableModel(null));
    _convergencePanel.setPrimaryColumn(0);
    // The panels are filled before the superclass runs its own copy.
    super.copyToCtrl();
  }

  @Override
  protected void hideEmptyTabs()
  {
    super.hideEmptyTabs();
    // A panel counts as empty when it has no model or a model with zero rows, so a computation
    // with, for example, no convergence rows loses only the convergence tab.
    for (CAResultDisplayPanel panel : new CAResultDisplayPanel[] { _statPanel, _hstPanel, _hstFixPanel, _hstEquiPanel, _hstDefPanel,
        _chronoPanel, _convergencePanel })
      if (panel.getTableModel() == null || panel.getTableModel().getRowCount() == 0)
        _varTabs.hideTab(panel);
    // Once the group reports no tab left, the whole variables tab is hidden as well.
    if (_varTabs.getTabCount() == 0)
      _allTabs.hideTab(_varTabs);
  }

  @Override
  public void applyDigitsFormater(DigitsFormater df)
  {
    // The null checks let this run before createTabPanels has built the panels.
    for (CAResultDisplayPanel panel : new CAResultDisplayPanel[] { _statPanel, _hstPanel, _hstFixPanel, _hstEquiPanel, _hstDefPanel,
        _chronoPanel, _convergencePanel })
      if (panel != null)
        panel.setDigitsFormater(df);
  }

  /** Libere les modeles des tables */
  @Override
  public void onClosing()
  {
    // Same null guard; the models are cleared before the superclass closes.
    for (CAResultDisplayPanel panel : new CAResultDisplayPanel[] { _statPanel, _hstPanel, _hstFixPanel, _hstEquiPanel, _hstDefPanel,
        _chronoPanel, _convergencePanel })
      if (panel != null)
        panel.setTableModel(null);
    super.onClosing();
  }

  @Override
  protected String getHTMLInfo()
  {
    MocaCaseAnalysisForVars ca = getCA();
    CAParams opts = ca.getParams();
    StringBuilder sb = new StringBuilder("<html>");
    sb.append(ResMoca.getString("DLG_DATABOX_NBR_HISTORY")).append(" : ").append(MocaOptions.getStoriesNb(opts)).append("<br>");
    // The done count is shown only when it is a Number of value zero or more; a missing or
    // non-numeric value leaves the line out.
    Object done = opts.getProperty(MocaOptions.OPTION_COMPUTE, "NbHstDone");
    if (done instanceof Number && ((Number)done).longValue() >= 0)
      sb.append(ResMoca.getString("DLG_RESULT_HISTORIES_DONE")).append(" : ").append(done).append("<br>");
    // The delay is appended as stored, followed by the unit h.
    sb.append(ResMoca.getString("DLG_DATABOX_DELAY_HISTORY")).append(" : ").append(opts.getProperty(MocaOptions.OPTION_COMPUTE, "DelayHistory"))
        .append(" h<br>");
    sb.append(ResMoca.getString("DLG_DATABOX_COMPUTE_TIMES")).append(" : ").append(MocaOptions.getConvertedComputeString(opts)).append("<br>");
    List<Long> seeds = ca.getSeeds();
    // Seeds are printed with the list's toString, for example [12, 34].
    if (seeds != null && !seeds.isEmpty())
      sb.append(ResMoca.getString("DLG_DATABOX_SEED")).append(" : ").append(seeds).append("<br>");
    String warnings = ca.getWarnings();
    // Warnings made only of whitespace are skipped.
    if (warnings != null && warnings.trim().length() > 0)
      sb.append("<br>").append(warnings).append("<br>");
    sb.append("</html>");
    return sb.toString();
  }
}
