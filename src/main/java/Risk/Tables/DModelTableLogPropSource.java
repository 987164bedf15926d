package Risk.Tables;

import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParamValue;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogPropDesc;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Column of the data source of a state or of a barrier law ("datasource"). When no source is
 * given, the cell shows in grey the descriptions of the parameters used by the law, which are the
 * source by default (the edition dialogs show the same hint).
 */
public class DModelTableLogPropSource extends ModelTableLogPropDesc {

    /** Parameters (constants) of the models */
    private static final int CST_DATA_TYPE = 101;

    /**
     * @param baseTableModel the table
     * @param columnKeyName the resource of the title of the column
     * @param logPropKey the property of the source
     */
    public DModelTableLogPropSource(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
        super(baseTableModel, columnKeyName, logPropKey);
    }

    /**
     * @param log a state or a barrier law
     * @return the descriptions of the parameters of its law, one a line ("name : description"
     *         when there are several), empty when there is none
     */
    public static String getDefaultSource(Logical log) {
        if (log == null || log.getDoc() == null) {
            return "";
        }
        Object lawProp = log.getProperty(Logical.PROP_LAW);
        if (!(lawProp instanceof Law)) {
            return "";
        }
        Law law = (Law) lawProp;
        DataManager mng = log.getDoc().getLogicalManager();
        List<Logical> csts = new ArrayList<Logical>();
        for (int i = 0; i < law.getNbrParam(); i++) {
            Param param = law.getParamAt(i);
            if (param == null || param instanceof ParamValue) {
                continue;
            }
            Logical cst = mng.findByName(CST_DATA_TYPE, DataManager.unQuote(param.toString().trim()));
            if (cst == null || csts.contains(cst)) {
                continue;
            }
            Object desc = cst.getProperty(Logical.PROP_DESC);
            if (desc != null && !desc.toString().isBlank()) {
                csts.add(cst);
            }
        }
        if (csts.size() == 1) {
            return csts.get(0).getProperty(Logical.PROP_DESC).toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Logical cst : csts) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(cst.getUserUnderstandableName()).append(" : ").append(cst.getProperty(Logical.PROP_DESC));
        }
        return sb.toString();
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        return new CvtTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int col) {
                boolean empty = value == null || value.toString().isEmpty();
                Object shown = value;
                if (empty && table != null && row >= 0) {
                    shown = getDefaultSource(getLogical(table.convertRowIndexToModel(row)));
                }
                Component c = super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, col);
                if (empty && !isSelected) {
                    c.setForeground(Color.GRAY);
                }
                return c;
            }
        };
    }
}
