/*
 * Shows equipment costs as a table beside a pie chart of its first rows. doCreate builds the table
 * panel, feeds the table's model to the pie and splits the space between them.
 * getCostVarToHideShow lists the cost variables placed into columns 1 to 13. Column 0 is drawn
 * with the default renderer, and all other columns are drawn as money.
 */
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

public class OPanelCostsEquipment extends OPanelCostsAbstract
    implements ICvtTabbedablePanel, XLSExportable, OptionsToolsListener, OResultCompared
{

  public OPanelCostsEquipment(Document doc, OMocaCaseAnalysis ca,
      DigitsFormater df, DigitsFormater dfPercent) {
    super(doc, ca, df, dfPercent);
  }

  @Override
  public void doCreate() {
    _tablePanel = createTablePanel();

    int n = (int) _ca.getParams().getLongProperty("Results",
        "ContributionGroups.TopN");
    // The pie takes slice names from column 0 and values from column 14, for at most n rows.
    // Columns 1 to 13 hold the per-variable costs listed in getCostVarToHideShow.
    OPanelCostsPie chartPanel = new OPanelCostsPie(_table.getModel(), n, 0, 14, _currency);


    JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
        _tablePanel, chartPanel);
    pane.setOneTouchExpandable(true);
    pane.setResizeWeight(1);
    // The table keeps all extra width because the resize weight is 1. Its divider starts at 700
    // pixels, which is wider than the other cost views, to leave room for the extra columns.
    pane.setDividerLocation(700);

    this.add(pane, new GBC(0, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100, 100));

  }

  @Override
  protected CvtDefaultTableModel createTableModel(OMocaCaseAnalysis ca) {
    return new OModelTableCostEquipment(ca);
  }

  @Override
  protected CvtJXTableDigits createTable(CvtDefaultTableModel model) {
    final OModelTableCostEquipment tableModel = (OModelTableCostEquipment) model;
    return new CvtJXTableDigits(tableModel, _df) {

      @Override
      public TableCellRenderer getColumnCellRenderer(int col) {
        // Only column 0 keeps the default renderer. Every other column, including the variable
        // columns 1 to 13, gets a new currency renderer on each call.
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
    return ResPetro.getString("DLG_COMPUTE_COSTS_EQUIPEMENTS");
  }

  /**
   * Keys of the cost variables to show, mapped to the column index where to insert them.
   */
  @Override
  protected Map<String, Integer> getCostVarToHideShow() {
	  // A HashMap keeps no order, so each variable's place comes only from its mapped index. The
	  // indices run from 1 to 13 with no gaps, right after the name column 0.
	  Map<String, Integer> vars = new HashMap<String, Integer>();
	  vars.put("_Equipment_Purchase", 1);
	  vars.put("_Critical_Failure", 2);
	  vars.put("_Degraded_Failure", 3);
	  vars.put("_Additional_Failure", 4);
	  vars.put("_FTS", 5);
	  vars.put("Storage_Cost", 6);
	  vars.put("_SpareParts", 7);

	  // The five preventive maintenance types take consecutive columns 8 to 12.
	  vars.put("Local_COST_DETAILED_PM_TYPE_1", 8);
	  vars.put("Local_COST_DETAILED_PM_TYPE_2", 9);
	  vars.put("Local_COST_DETAILED_PM_TYPE_3", 10);
	  vars.put("Local_COST_DETAILED_PM_TYPE_4", 11);
	  vars.put("Local_COST_DETAILED_PM_TYPE_5", 12);

	  vars.put("_CM_PM_TEAMS", 13);

	  return vars;
  }
}
