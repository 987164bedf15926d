/*
 * Delegate that supplies the first three columns of a LOPA table for any row implementing ILopa:
 * the scenario name, then the initiating cause and feared event as DLogState objects. Rows of
 * other classes give null cells. Every cell is read only, and no modification command is produced.
 */
package Risk.Tables.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

import Risk.Doc.DLogState;
import Risk.Doc.ILopa;
import Risk.Res.ResRisk;

/**
 * First columns of the LOPA table: the name of the scenario, its initiating cause (CI) and its
 * feared event (ER). The scenarios come from the graph: these cells are read only (the states are
 * changed on the graph).
 */
public class DModelTableDelegateLopa extends ModelTableLogDelegate {

    /**
     * Column indexes within this delegate, not within the whole table. getColumnCount returns 3 to
     * match them.
     */
    public static final int IDX_NAME = 0;
    public static final int IDX_CI = 1;
    public static final int IDX_ER = 2;

    public DModelTableDelegateLopa(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case IDX_NAME:
                return ResCvt.getString("GLOBAL_NAME");
            case IDX_CI:
                return ResRisk.getString("DLG_LOPA_CI");
            case IDX_ER:
                return ResRisk.getString("DLG_LOPA_ER");
            default:
                return "";
        }
    }

    @Override
    public Class getColumnClass(int column) {
        // The name is text, while the other two columns return the state objects themselves,
        // declared as DLogState.
        return column == IDX_NAME ? String.class : DLogState.class;
    }

    @Override
    public int[] getDefaultCols() {
        // The cause and feared-event columns are listed as defaults; the name column is not.
        return new int[] { IDX_CI, IDX_ER };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Logical log = getLogical(rowIndex);
        // Rows that are not ILopa give null in every column.
        if (!(log instanceof ILopa)) {
            return null;
        }
        ILopa lopa = (ILopa) log;
        switch (columnIndex) {
            case IDX_NAME:
                return log.getProperty(Logical.PROP_NAME);
            case IDX_CI:
                // Returns the state object itself, not its name.
                return lopa.getCIState();
            case IDX_ER:
                return lopa.getERState();
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        // Read only; getModificationCommand returns null to match.
        return false;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int col) {
        return null;
    }
}
