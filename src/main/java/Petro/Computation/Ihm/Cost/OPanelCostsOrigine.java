package Petro.Computation.Ihm.Cost;

import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Petro.Computation.Ihm.Compared.OResultCompared;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsListener;
import Util.DigitsFormater;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CurrencyTableCellRenderer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.table.TableCellRenderer;

/**
 * Shows costs grouped by origin as a table beside a pie chart of its first rows. doCreate builds
 * the table panel, passes the table's model to the pie and splits the space between them. Column 0
 * keeps the default renderer and every other column is drawn as money. No extra cost-variable
 * columns are listed for this view.
 */
public class OPanelCostsOrigine extends OPanelCostsAbstract
    implements ICvtTabbedablePanel, XLSExportable, OptionsToolsListener, OResultCompared
{

  public OPanelCostsOrigine(Document doc, OMocaCaseAnalysis ca,
      DigitsFormater df, DigitsFormater dfPercent) {
    super(doc, ca, df, dfPercent);
  }

  @Override
  public void doCreate() {
    _tablePanel = createTablePanel();

    int n = (int) _ca.getParams().getLongProperty("Results",
        "ContributionGroups.TopN");
    // The pie uses column 0 for slice names and column 1 for values, for at most n rows. n is the
    // TopN count from the Results parameters.
    OPanelCostsPie chartPanel = new OPanelCostsPie(_table.getModel(), n, 0, 1,_currency);

    JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
        _tablePanel, chartPanel);
    pane.setOneTouchExpandable(true);
    pane.setResizeWeight(1);
    // With a resize weight of 1, extra width goes to the table. The divider starts 600 pixels from
    // the left.
    pane.setDividerLocation(600);

    this.add(pane, new GBC(0, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100, 100));

  }

  @Override
  protected CvtDefaultTableModel createTableModel(OMocaCaseAnalysis ca) {
    return new OModelTableCostOrigine(ca);
  }

  @Override
  protected CvtJXTableDigits createTable(CvtDefaultTableModel model) {
    final OModelTableCostOrigine tableModel = (OModelTableCostOrigine) model;
    return new CvtJXTableDigits(tableModel, _df) {

      @Override
      public TableCellRenderer getColumnCellRenderer(int col) {
        // Column 0 uses the default renderer. Every other column gets a new currency renderer in
        // the model's currency on each call.
        switch (col) {
          case 0:
            return super.getColumnCellRenderer(col);
          default:
        		return new CurrencyTableCellRenderer(tableModel.getCurrency());
        }
      }
    };
  }

  @Override
  protected String getXLSTitle() {
    return ResPetro.getString("DLG_COMPUTE_COSTS_ORIGINE");
  }
	  
  /**
   * Keys of the cost variables to show, mapped to the column index where to insert them.
   */
  @Override
  protected Map<String, Integer> getCostVarToHideShow() {
	  	// The map is left empty, so this view lists no cost-variable keys or column indices.
	  	Map<String, Integer> vars = new HashMap<String, Integer>();
	  
	  	return vars;
  }
}
