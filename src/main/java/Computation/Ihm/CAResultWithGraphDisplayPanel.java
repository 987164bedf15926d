/*
 * Adds a chart under the result display panel: the parent's right panel goes on top of a vertical
 * split and a chart area goes below. The chart is rebuilt from the single result table each time
 * the visible tab changes.
 */
package Computation.Ihm;

import Cvt.Courbe.JFreeChartXYCreator;
import Cvt.TableLog.CvtJXTablePanelResult;

import Util.Bean.CvtFloatEspsilon;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class CAResultWithGraphDisplayPanel extends CAResultDisplayPanel
{
  public static final String JUNIT_TABLE_GRAPH_CONV_NAME = "GraphDisplayPanel";

  private JFreeChart _chart;
  private JPanel _bot;

  public CAResultWithGraphDisplayPanel(TableModel model)
  {
    super(model);    
    setName(JUNIT_TABLE_GRAPH_CONV_NAME);
  }
    
  @Override
  protected JPanel createRightPanel()
  {
    JPanel top = super.createRightPanel();
    _bot = new CvtJPanel();
    CvtSplitPane splitPane = new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, top, _bot);
    // Places the divider 275 pixels from the top, leaving the rest to the chart.
    splitPane.setDividerLocation(275);
    JPanel panel = new CvtJPanel();
    panel.add(splitPane, new GBC(0, 0).setWeight(100, 100).setFill(GBC.BOTH));
    return panel;
  }
  
  //////////////////////////////[ GRAPH MANAGEMENT

  public void updateJFreeChart()
  {
    JTable table = _uniqTablePanel == null ? null : _uniqTablePanel.getTable();
    // A chart is drawn only when the table exists and its first column holds CvtFloatEspsilon
    // values; columns 0, 1 and 2 feed the chart.
    if ((table != null) && (table.getColumnClass(0) == CvtFloatEspsilon.class))
    {
      _chart = JFreeChartXYCreator.createJFreeChartIC(_uniqTablePanel.getTable(),
          0, 1, 2, getUniqTablePanel().getDescription());
      _chart.fireChartChanged();
      ChartPanel pnl = new ChartPanel(_chart);
      // Clearing _bot before adding, then revalidating, makes the new chart panel replace the
      // previous one.
      _bot.removeAll();
      _bot.add(pnl, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
      _bot.revalidate();
      _bot.repaint();
    }
    else
    {
      // Only the chart reference is cleared here; any chart panel already in _bot stays displayed.
      _chart = null;
    }
  }

  @Override
  public void updateVisibleTab()
  {
    super.updateVisibleTab();
    // The parent runs first so the chart is built from the table of the newly visible tab.
    updateJFreeChart();
  }
  public CvtJXTablePanelResult getUniqTablePanel()
  {
    return _uniqTablePanel; 
  }
}
