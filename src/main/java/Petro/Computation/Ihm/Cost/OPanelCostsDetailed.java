/*
 * Shows the detailed cost table on its own, with no chart. The base class supplies the shared
 * panel machinery. This class picks the detailed model, sets how each column is drawn and gives
 * the title used for spreadsheet export.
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

import javax.swing.table.TableCellRenderer;

public class OPanelCostsDetailed extends OPanelCostsAbstract
    implements ICvtTabbedablePanel, XLSExportable, OptionsToolsListener, OResultCompared
{
    public OPanelCostsDetailed(Document doc, OMocaCaseAnalysis ca,
        DigitsFormater df, DigitsFormater dfPercent)
    {
        super(doc, ca, df, dfPercent);
    }

    @Override
    public void doCreate() {
        // The table panel is the only child, and its weights of 100 in both directions let it fill
        // the whole panel.
        _tablePanel = createTablePanel();

        // do not show charts
        this.add(_tablePanel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
    }

    protected CvtDefaultTableModel createTableModel(OMocaCaseAnalysis ca) {
        return new OModelTableCostDetailed(ca);
    }

    protected CvtJXTableDigits createTable(CvtDefaultTableModel model) {
        final OModelTableCostDetailed tableModel = (OModelTableCostDetailed)model;
        CvtJXTableDigits table = new CvtJXTableDigits(tableModel, _df) {

            @Override
            public TableCellRenderer getColumnCellRenderer(int col) {
                // Columns 0 and 1 keep the default renderer. Every later column is drawn as money
                // in the model's currency, with a new renderer built on each call.
                switch (col) {
                    case 0:
                        return super.getColumnCellRenderer(col);
                    case 1:
                        return super.getColumnCellRenderer(col);
                    default:
                		return new CurrencyTableCellRenderer(tableModel.getCurrency());
                }
            }
        };

        return table;
    }

    protected String getXLSTitle() {
        // The export title comes from the resource bundle rather than being fixed text.
        return ResPetro.getString("DLG_COMPUTE_COSTS");
    }

}
