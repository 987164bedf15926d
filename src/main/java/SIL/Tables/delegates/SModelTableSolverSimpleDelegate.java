/*
 * Describes four string columns of a component table, bound to the SolverPFD, SolverPFH,
 * SolverPFDSafe and SolverPFHSafe properties. Parallel switches map indices 0 to 3 to a header
 * text, a property name, a code, an expression editor, a width and a modification command built by
 * createExprModifier. A cell is editable only when the row is neither identical to another
 * component nor locked. After that, the law governing the column must be LawType.CST: LawType for
 * the two dangerous columns, SafeModeLaw for the two safe ones. Codes and CODE_ORDER translate
 * between column codes and indices.
 */
package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Res.ResSIL;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.Interval;

import javax.swing.table.TableCellEditor;

public class SModelTableSolverSimpleDelegate extends SModelTableAbsDelegate {

    /**
     * Indices 0 and 1 are the dangerous pair and 2 and 3 the safe pair. isCellEditableExt relies
     * on this split to choose which law property to test.
     */
    protected final static int IDX_PARAM_PFD_DANGEROUS = 0;
    protected final static int IDX_PARAM_PFH_DANGEROUS = 1;
    protected final static int IDX_PARAM_PFD_SAFE = 2;
    protected final static int IDX_PARAM_PFH_SAFE = 3;

    private final static int COL_COUNT = 4;

    public SModelTableSolverSimpleDelegate(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    /**
     * Uses the raw Class type. Every valid column is String; an unknown index asserts and returns
     * null.
     */
    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case IDX_PARAM_PFD_DANGEROUS:
                return String.class;
            case IDX_PARAM_PFH_DANGEROUS:
                return String.class;
            case IDX_PARAM_PFD_SAFE:
                return String.class;
            case IDX_PARAM_PFH_SAFE:
                return String.class;
        }

        assert false;

        return null;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case IDX_PARAM_PFD_DANGEROUS:
                return ResSIL.getString("TABLEMODEL_PARAM_PFD_DANGEROUS");
            case IDX_PARAM_PFH_DANGEROUS:
                return ResSIL.getString("TABLEMODEL_PARAM_PFH_DANGEROUS");
            case IDX_PARAM_PFD_SAFE:
                return ResSIL.getString("TABLEMODEL_PARAM_PFD_SAFE");
            case IDX_PARAM_PFH_SAFE:
                return ResSIL.getString("TABLEMODEL_PARAM_PFH_SAFE");
        }

        assert false;

        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SLogComponent log = (SLogComponent) getLogical(rowIndex);

        SLogComponent identicalTo = log.getIdenticalTo();

        boolean isLocked = log.getBoolProperty("Lock");

        // A mirrored or locked row is read-only in all four columns, whatever its laws are.
        if ((identicalTo != null) || isLocked) {
            return false;
        }

        return isCellEditableExt(rowIndex, columnIndex);
    }

    /**
     * Both law properties are read on every call, although each column needs only one of them.
     * Example: LawType CST with SafeModeLaw of any other value makes columns 0 and 1 editable and
     * columns 2 and 3 read-only. A null law never equals CST.
     */
    protected boolean isCellEditableExt(int rowIndex, int columnIndex) {
        SLogComponent log = (SLogComponent) getLogical(rowIndex);

        LawType lawType = (LawType) log.getProperty("LawType");
        LawType lawTypeSafe = (LawType) log.getProperty("SafeModeLaw");

        switch (columnIndex) {
            case IDX_PARAM_PFD_DANGEROUS:
                return (lawType == LawType.CST);
            case IDX_PARAM_PFH_DANGEROUS:
                return (lawType == LawType.CST);
            case IDX_PARAM_PFD_SAFE:
                return (lawTypeSafe == LawType.CST);
            case IDX_PARAM_PFH_SAFE:
                return (lawTypeSafe == LawType.CST);
        }

        assert false;

        return false;
    }


    /**
     * An unknown column asserts and returns null.
     */
    @Override
    public String getProperty(int columnIndex) {
        switch (columnIndex) {
            case IDX_PARAM_PFD_DANGEROUS:
                return "SolverPFD";
            case IDX_PARAM_PFH_DANGEROUS:
                return "SolverPFH";
            case IDX_PARAM_PFD_SAFE:
                return "SolverPFDSafe";
            case IDX_PARAM_PFH_SAFE:
                return "SolverPFHSafe";
        }

        assert false;

        return null;
    }

    /**
     * Writes value into the column's property through createExprModifier, with an Interval of
     * bounds 0.0 and 1.0. The dangerous columns pass flags false, false and the safe columns pass
     * true, false, so the two pairs differ only in the first flag. An unknown column asserts and
     * returns null.
     */
    @Override
    public CmdLogModifier getModificationCommand(Object value, Logical log, int c)
            throws GrifException, GrifRuntimeException {

        switch (c) {
            case IDX_PARAM_PFD_DANGEROUS:
                return createExprModifier(getDoc(), log, value, "SolverPFD", new Interval(0.0, 1.0, false, false));
            case IDX_PARAM_PFH_DANGEROUS:
                return createExprModifier(getDoc(), log, value, "SolverPFH", new Interval(0.0, 1.0, false, false));
            case IDX_PARAM_PFD_SAFE:
                return createExprModifier(getDoc(), log, value, "SolverPFDSafe", new Interval(0.0, 1.0, true, false));
            case IDX_PARAM_PFH_SAFE:
                return createExprModifier(getDoc(), log, value, "SolverPFHSafe", new Interval(0.0, 1.0, true, false));
            default:
                assert false;
        }

        return null;
    }

    /**
     * Each call creates a new expression editor bound to _dataManager, for every column.
     */
    @Override
    public TableCellEditor getColumnCellEditor(int column) {
        switch (column) {
            case IDX_PARAM_PFD_DANGEROUS:
                return createExprEditor(_dataManager);
            case IDX_PARAM_PFH_DANGEROUS:
                return createExprEditor(_dataManager);
            case IDX_PARAM_PFD_SAFE:
                return createExprEditor(_dataManager);
            case IDX_PARAM_PFH_SAFE:
                return createExprEditor(_dataManager);
        }

        assert false;

        return null;
    }

    /**
     * All four columns prefer width 10. Unlike the lambda delegate, an unknown column asserts and
     * returns 0 instead of deferring to the superclass.
     */
    @Override
    public int getColPreferedSize(int column) {
        final int t0 = 10;

        switch (column) {
            case IDX_PARAM_PFD_DANGEROUS:
                return (t0);
            case IDX_PARAM_PFH_DANGEROUS:
                return (t0);
            case IDX_PARAM_PFD_SAFE:
                return (t0);
            case IDX_PARAM_PFH_SAFE:
                return (t0);
        }

        assert false;

        return 0;
    }

    public final static String CODE_PARAM_PFD_DANGEROUS = "PFD_DANGEROUS";
    public final static String CODE_PARAM_PFH_DANGEROUS = "PFH_DANGEROUS";
    public final static String CODE_PARAM_PFD_SAFE = "PFD_SAFE";
    public final static String CODE_PARAM_PFH_SAFE = "PFH_SAFE";

    /**
     * getColumnSetOrder returns this array as is, so every caller shares the same array.
     */
    protected final static String [] CODE_ORDER = {
            CODE_PARAM_PFD_DANGEROUS,
            CODE_PARAM_PFH_DANGEROUS,
            CODE_PARAM_PFD_SAFE,
            CODE_PARAM_PFH_SAFE
    };

    @Override
    public boolean isColumnBDD(int modelcol) {
        switch(modelcol) {
            case IDX_PARAM_PFD_DANGEROUS:
            case IDX_PARAM_PFH_DANGEROUS:
            case IDX_PARAM_PFD_SAFE:
            case IDX_PARAM_PFH_SAFE:
                return true;
        }
        
        assert false;
        return false;
    }

    @Override
    public String getColumnCode(int modelcol) {
        switch (modelcol) {
            case IDX_PARAM_PFD_DANGEROUS:
                return CODE_PARAM_PFD_DANGEROUS;
            case IDX_PARAM_PFH_DANGEROUS:
                return CODE_PARAM_PFH_DANGEROUS;
            case IDX_PARAM_PFD_SAFE:
                return CODE_PARAM_PFD_SAFE;
            case IDX_PARAM_PFH_SAFE:
                return CODE_PARAM_PFH_SAFE;
        }

        assert false;

        return null;
    }

    @Override
    public int getColumnIndex(String code) {
        // A null code throws NullPointerException from the String switch, and an unknown code
        // gives -1. Property names such as SolverPFD are not codes, so they also give -1.
        switch (code) {
            case CODE_PARAM_PFD_DANGEROUS:
                return IDX_PARAM_PFD_DANGEROUS;
            case CODE_PARAM_PFH_DANGEROUS:
                return IDX_PARAM_PFH_DANGEROUS;
            case CODE_PARAM_PFD_SAFE:
                return IDX_PARAM_PFD_SAFE;
            case CODE_PARAM_PFH_SAFE:
                return IDX_PARAM_PFH_SAFE;
        }

        return -1;
    }

    @Override
    public String[] getColumnSetOrder() {
        return CODE_ORDER;
    }
}
