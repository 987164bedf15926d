package Risk.Box;

import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Util.Swing.table.CvtJXTable;

import ETree.Res.ResETree;

import Risk.Res.ResRisk;
import Risk.Tables.DModelTableRes2;

import Util.Export.Excel.XlsWriter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Results of one phase of a risk model: the feared events above, the barriers studied below.
 */
public class DPanelResultsLopa extends JPanel implements XLSExportable {

    private static final long serialVersionUID = 1L;

    private final Document _caDoc;
    private final JTable _tableER;
    private final JTable _tableBarStudy;

    /**
     * @param caDoc the document computed
     * @param modelER the table of the feared events
     * @param modelBarStudy the table of the barriers studied
     */
    public DPanelResultsLopa(Document caDoc, TableModel modelER, TableModel modelBarStudy) {
        super(new BorderLayout());
        _caDoc = caDoc;
        _tableER = createTable(modelER);
        _tableBarStudy = createTable(modelBarStudy);

        JScrollPane top = new JScrollPane(_tableER);
        top.setBorder(BorderFactory.createTitledBorder(ResRisk.getString("GLOBAL_RISK_FINAL_STATE")));
        JScrollPane bottom = new JScrollPane(_tableBarStudy);
        bottom.setBorder(BorderFactory.createTitledBorder(ResETree.getString("GLOBAL_BARRIER")));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
        // Extra height is shared equally between the two tables.
        split.setResizeWeight(0.5);
        add(split, BorderLayout.CENTER);
    }

    private static JTable createTable(TableModel model) {
        JTable table = new JTable(model);
        // Clicking a header sorts the view only. The model order does not change.
        table.setAutoCreateRowSorter(true);
        // Without auto-resizing, the widths set by adjustColumns are kept and a horizontal
        // scrollbar appears when they are too wide.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        return table;
    }

    /**
     * @return the document computed
     */
    public Document getComputedDoc() {
        return _caDoc;
    }

    /**
     * @return the table of the feared events
     */
    public JTable getTableER() {
        return _tableER;
    }

    /**
     * @return the table of the barriers studied
     */
    public JTable getTableBarStudy() {
        return _tableBarStudy;
    }

    /**
     * Reads the results again (after a change of the requirements for instance).
     */
    public void refresh() {
        for (JTable table : new JTable[] { _tableER, _tableBarStudy }) {
            // Only models of this type are read again. Other models keep their rows.
            if (table.getModel() instanceof DModelTableRes2) {
                ((DModelTableRes2) table.getModel()).refresh();
            }
        }
        adjustColumns();
    }

    /**
     * Gives each column the width of its widest cell.
     */
    public void adjustColumns() {
        adjustColumns(_tableER);
        adjustColumns(_tableBarStudy);
    }

    private static void adjustColumns(JTable table) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            // Row -1 renders the header cell, so a column is never narrower than its title.
            Component header = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
                    column.getHeaderValue(), false, false, -1, col);
            int width = header.getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                // prepareRenderer gives the component set up for this very cell, so its width
                // matches what is shown.
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            // Adds a 10-pixel margin and caps the width at 400. For example, 120 gives 130, and
            // 450 gives 400.
            column.setPreferredWidth(Math.min(400, width + 10));
        }
    }

    @Override
    public void export(XlsWriter writer) throws Exception {
        writer.writeTable(ResRisk.getString("GLOBAL_RISK_FINAL_STATE"), _tableER, false);
        writer.writeTable(ResETree.getString("GLOBAL_BARRIER"), _tableBarStudy, false);
    }

    @Override
    public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception {
        writer.writeTable(ResRisk.getString("GLOBAL_RISK_FINAL_STATE"), table, false);
    }
}
