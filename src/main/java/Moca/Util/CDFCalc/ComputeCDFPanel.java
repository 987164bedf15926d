/*
 * Dialog panel for the cumulative-distribution calculator that arranges three tabs: a values
 * table, a chart of the table's points and a chart of polynomial orders. The constructor builds
 * the table tab first because the other two tabs are constructed from panels that it owns. init
 * fills the table tab and the order tab, and doCreate places all three tabs in a tabbed pane.
 * copyFromCtrl forwards to the table and order tabs only when the panel is not in utility mode.
 */
package Moca.Util.CDFCalc;

import Cvt.Box.BoxDialogEXPanel;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Tab.ComputeCDFChartOrderTab;
import Moca.Util.CDFCalc.Tab.ComputeCDFChartPointsTab;
import Moca.Util.CDFCalc.Tab.ComputeCDFTableTab;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JTabbedPane;

public class ComputeCDFPanel extends BoxDialogEXPanel {

    private DigitsFormater              _formatter;
    /**
     * When true, copyFromCtrl reads nothing back from the tabs.
     */
    final boolean                       _utilsPurpose;

    private ComputeCDFTableTab          _tableTab;
    private ComputeCDFChartPointsTab    _functionsPointsTab;
    private ComputeCDFChartOrderTab     _chartOrderTab;

    public ComputeCDFPanel(DigitsFormater formatter, boolean utilsPurpose) {

        _formatter = formatter;
        this.setPreferredSize(new Dimension(1200, 900));

        _utilsPurpose = utilsPurpose;

        // Must be built before the other tabs, which receive its table panels and its coefficient
        // panel.
        _tableTab = new ComputeCDFTableTab(_formatter);
        _functionsPointsTab = new ComputeCDFChartPointsTab(_tableTab.getTablePanels());
        _chartOrderTab = new ComputeCDFChartOrderTab(_formatter, _tableTab.getHtWithCoeffPanel());
    }

    @Override
    public void doCreate() {

        JTabbedPane tabbedPanel = new JTabbedPane();
        tabbedPanel.add(ResMoca.getString("COMPUTE_CDF_TAB_VALUES_TABLES"), _tableTab);
        tabbedPanel.addTab(ResMoca.getString("COMPUTE_CDF_TAB_GRAPH_VALUES"), _functionsPointsTab);
        tabbedPanel.addTab(ResMoca.getString("COMPUTE_CDF_TAB_HT_POLYNOME"), _chartOrderTab);

        // The tabbed pane fills the panel in both directions at grid cell (0, 0).
        this.add(tabbedPanel, new GBC(0, 0).setFill(GridBagConstraints.BOTH));

    }

    @Override
    public void copyToCtrl() {
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        if (!_utilsPurpose) {
            _tableTab.copyFromCtrl();
            _chartOrderTab.copyFromCtrl();
        }
    }

    /**
     * Times, values, coefficients and units go to the table tab; only the order string goes to the
     * order tab.
     */
    public final void init(List<Double> times, List<Double> values, String coeffStr, String orderStr, TimeUnit unitTime, String timesUpTo, TimeUnit dateUnit) {
        _tableTab.init(times, values, coeffStr, unitTime, timesUpTo, dateUnit);
        _chartOrderTab.init(orderStr);
    }

    public final ComputeCDFTableTab getTableTab() {
        return _tableTab;
    }

    public final ComputeCDFChartOrderTab getChartTab() {
        return _chartOrderTab;
    }

}
