/*
 * Shows the cost breakdown for one attribute value as a table next to a pie chart of its first
 * rows. The attribute and value go to the shared base, and createTableModel builds the model from
 * them. createTable decides how each column is drawn, and doCreate puts the table panel and the
 * pie side by side in a split pane.
 */
package Petro.Computation.Ihm.Cost;

import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Petro.Computation.OMocaCaseAnalysis;

import Util.DigitsFormater;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CurrencyTableCellRenderer;

import javax.swing.JSplitPane;
import javax.swing.table.TableCellRenderer;

public class OPanelCostsAttributes extends OPanelCostsAbstract {

    public OPanelCostsAttributes(Document doc, OMocaCaseAnalysis ca,
        DigitsFormater df, DigitsFormater dfPercent,
        Attribut attr, Object val)
    {
        super(doc, ca, df, dfPercent, attr, val);
    }

    @Override
    public void doCreate() {
        _tablePanel = createTablePanel();

        // The pie uses column 0 for slice names and column 1 for values. It keeps at most n rows,
        // where n is the TopN count read from the Results parameters.
        int n = (int) _ca.getParams().getLongProperty("Results", "ContributionGroups.TopN");
        OPanelCostsPie chartPanel = new OPanelCostsPie(_table.getModel(), n, 0, 1,_currency);

        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, _tablePanel, chartPanel);
        pane.setOneTouchExpandable(true);
        // A resize weight of 1 gives all extra width to the table on the left. The divider starts
        // 600 pixels from the left edge.
        pane.setResizeWeight(1);
        pane.setDividerLocation(600);

        this.add(pane, new GBC(0, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100, 100));
    }

    protected CvtDefaultTableModel createTableModel(OMocaCaseAnalysis ca) {
        return new OModelTableCostAttributes(ca, _attr, _attrValue);
    }

    protected CvtJXTableDigits createTable(CvtDefaultTableModel model) {
        final OModelTableCostAttributes tableModel = (OModelTableCostAttributes)model;
        return new CvtJXTableDigits(tableModel, _df) {

            @Override
            public TableCellRenderer getColumnCellRenderer(int col) {
                // Column 0 keeps the default renderer. Every other column gets a new currency
                // renderer in the model's currency each time it is asked for.
                switch (col) {
                    case 0:
                        return super.getColumnCellRenderer(col);
                    default:
                        return new CurrencyTableCellRenderer(tableModel.getCurrency());
                }
            }
        };
    }

    protected String getXLSTitle() {
        return null;
    }

}
