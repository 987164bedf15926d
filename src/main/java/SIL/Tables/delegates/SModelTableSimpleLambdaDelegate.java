/*
 * Describes four string columns of a component table, for the Lambda, Dff, DC and DCs properties,
 * answering the base table model's per-column questions. Parallel switches map each index from 0
 * to 3 to a header text, a property name, a column code, an expression cell editor, a preferred
 * width and a modification command. Editing passes two gates in order. First, the row's component
 * must be neither identical to another component nor locked. Second, it must be an
 * SLogComponentActuSensor whose ParamsMode is FACTORISED. Column codes and CODE_ORDER let callers
 * translate between codes and indices.
 */
package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import SIL.Doc.ParamsMode;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Res.ResSIL;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.Interval;

import javax.swing.table.TableCellEditor;

public class SModelTableSimpleLambdaDelegate extends SModelTableAbsDelegate {

    /**
     * Model column indices. Every switch below accepts only 0 to 3, which matches COL_COUNT.
     */
    protected final static int IDX_PARAM_LAMBDA = 0;
    protected final static int IDX_PARAM_DFF = 1;
    protected final static int IDX_PARAM_DC_D = 2;
    protected final static int IDX_PARAM_DC_S = 3;

    private final static int COL_COUNT = 4;

    public SModelTableSimpleLambdaDelegate(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case IDX_PARAM_LAMBDA:
                return String.class;
            case IDX_PARAM_DFF:
                return String.class;
            case IDX_PARAM_DC_D:
                return String.class;
            case IDX_PARAM_DC_S:
                return String.class;
        }

        // Reached only for an index outside 0 to 3. With assertions disabled, the call falls back
        // to the superclass answer.
        assert false;

        return super.getColumnClass(columnIndex);
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case IDX_PARAM_LAMBDA:
                return ResSIL.getString("TABLEMODEL_PARAM_LAMBDA");
            case IDX_PARAM_DFF:
                return ResSIL.getString("TABLEMODEL_PARAM_DFF");
            case IDX_PARAM_DC_D:
                return ResSIL.getString("TABLEMODEL_PARAM_DC_D");
            case IDX_PARAM_DC_S:
                return ResSIL.getString("TABLEMODEL_PARAM_DC_S");
        }

        assert false;

        return null;
    }

    /**
     * A disabled cell is hidden only for rows that mirror another component, that is, when
     * getIdenticalTo is non-null. A locked row is made read-only by isCellEditable but is not
     * hidden here. The column argument is ignored.
     */
    @Override
    public boolean hideIfDisable(int row, int column) {
        SLogComponent log = (SLogComponent) getLogical(row);

        SLogComponent identicalTo = log.getIdenticalTo();

        return (identicalTo != null);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SLogComponent log = (SLogComponent) getLogical(rowIndex);

        SLogComponent identicalTo = log.getIdenticalTo();

        // Lock is read as a boolean property. Either Lock or an identical-to link makes every
        // column of the row read-only, before any mode check runs.
        boolean isLocked = log.getBoolProperty("Lock");

        if ((identicalTo != null) || isLocked) {
            return false;
        }

        return isCellEditableExt(rowIndex, columnIndex);
    }

    /**
     * Second gate, called from isCellEditable only after the lock and identical-to checks pass. A
     * component that is not an SLogComponentActuSensor is never editable. For one that is, all
     * four columns are editable only when ParamsMode is FACTORISED, and a null mode fails that
     * comparison.
     */
    protected boolean isCellEditableExt(int rowIndex, int columnIndex) {

        SLogComponent comp = (SLogComponent) getLogical(rowIndex);

        if (!(comp instanceof SLogComponentActuSensor)) {
            return false;
        }

        SLogComponentActuSensor log = (SLogComponentActuSensor) comp;

        ParamsMode mode = (ParamsMode) log.getProperty("ParamsMode");

        switch (columnIndex) {
            case IDX_PARAM_LAMBDA:
                return (mode == ParamsMode.FACTORISED);
            case IDX_PARAM_DFF:
                return (mode == ParamsMode.FACTORISED);
            case IDX_PARAM_DC_D:
                return (mode == ParamsMode.FACTORISED);
            case IDX_PARAM_DC_S:
                return (mode == ParamsMode.FACTORISED);
        }

        assert false;

        return false;
    }

    /**
     * Maps a column to the document property it shows. Property names are not the same as codes:
     * column 2 reads property DC but has code DC_D. An unknown index returns null without
     * asserting.
     */
    @Override
    public String getProperty(int columnIndex) {
        switch (columnIndex) {
            case IDX_PARAM_LAMBDA:
                return "Lambda";
            case IDX_PARAM_DFF:
                return "Dff";
            case IDX_PARAM_DC_D:
                return "DC";
            case IDX_PARAM_DC_S:
                return "DCs";
            default:
                return null;
        }
    }

    /**
     * Builds the command that writes value into the column's property through createParamModifier,
     * together with an Interval for the allowed range. Lambda passes bounds 0.0 and 1.0 with flags
     * false, true. The other three columns pass bounds 0.0 and 100.0 with flags true, true. An
     * unknown column asserts and returns null.
     */
    @Override
    public CmdLogModifier getModificationCommand(Object value, Logical log, int c)
            throws GrifException, GrifRuntimeException {

        switch (c) {
            case IDX_PARAM_LAMBDA:
                return createParamModifier(getDoc(), log, value, "Lambda", new Interval(0.0, 1.0, false, true));
            case IDX_PARAM_DFF:
                return createParamModifier(getDoc(), log, value, "Dff", new Interval(0.0, 100.0, true, true));
            case IDX_PARAM_DC_D:
                return createParamModifier(getDoc(), log, value, "DC", new Interval(0.0, 100.0, true, true));
            case IDX_PARAM_DC_S:
                return createParamModifier(getDoc(), log, value, "DCs", new Interval(0.0, 100.0, true, true));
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
            case IDX_PARAM_LAMBDA:
                return createExprEditor(_dataManager);
            case IDX_PARAM_DFF:
                return createExprEditor(_dataManager);
            case IDX_PARAM_DC_D:
                return createExprEditor(_dataManager);
            case IDX_PARAM_DC_S:
                return createExprEditor(_dataManager);
        }

        assert false;

        return null;
    }

    /**
     * Preferred widths in units of t0: Lambda gets 4*10 = 40 and the others get 10. Any other
     * index defers to the superclass without asserting.
     */
    @Override
    public int getColPreferedSize(int col) {
        final int t0 = 10;

        switch(col) {
            case IDX_PARAM_LAMBDA:
                return (t0*4);
            case IDX_PARAM_DFF:
                return (t0);
            case IDX_PARAM_DC_D:
                return (t0);
            case IDX_PARAM_DC_S:
                return (t0);
        }

        return super.getColPreferedSize(col);
    }

    /**
     * Column codes, converted to and from indices by getColumnCode and getColumnIndex.
     */
    public final static String CODE_PARAM_LAMBDA = "LAMBDA";
    public final static String CODE_PARAM_DFF = "DFF";
    public final static String CODE_PARAM_DC_D = "DC_D";
    public final static String CODE_PARAM_DC_S = "DC_S";

    /**
     * Default column order. getColumnSetOrder returns this array itself, not a copy, so a caller
     * that changes it changes it for every instance.
     */
    protected final static String [] CODE_ORDER = {
            CODE_PARAM_LAMBDA,
            CODE_PARAM_DFF,
            CODE_PARAM_DC_D,
            CODE_PARAM_DC_S
    };

    /**
     * All four columns are flagged true. Any other index asserts and returns false.
     */
    @Override
    public boolean isColumnBDD(int modelcol) {
        switch(modelcol) {
            case IDX_PARAM_LAMBDA:
            case IDX_PARAM_DFF:
            case IDX_PARAM_DC_D:
            case IDX_PARAM_DC_S:
                return true;
        }
        
        assert false;
        return false;
    }

    @Override
    public String getColumnCode(int modelcol) {
        switch (modelcol) {
            case IDX_PARAM_LAMBDA:
                return CODE_PARAM_LAMBDA;
            case IDX_PARAM_DFF:
                return CODE_PARAM_DFF;
            case IDX_PARAM_DC_D:
                return CODE_PARAM_DC_D;
            case IDX_PARAM_DC_S:
                return CODE_PARAM_DC_S;
        }

        assert false;

        return null;
    }

    @Override
    public int getColumnIndex(String code) {
        // A switch on a String throws NullPointerException for a null code. An unknown code gives
        // -1; for example, the property name "DC" is not a code and gives -1.
        switch (code) {
            case CODE_PARAM_LAMBDA:
                return IDX_PARAM_LAMBDA;
            case CODE_PARAM_DFF:
                return IDX_PARAM_DFF;
            case CODE_PARAM_DC_D:
                return IDX_PARAM_DC_D;
            case CODE_PARAM_DC_S:
                return IDX_PARAM_DC_S;
        }

        return -1;
    }

    @Override
    public String[] getColumnSetOrder() {
        return CODE_ORDER;
    }
}
