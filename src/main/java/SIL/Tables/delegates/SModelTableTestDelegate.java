/*
 * Describes the test columns of a component table. The layout depends on the withLawType flag
 * given at construction: an optional law-type column, then T0, its unit, T1 and its unit. Indices
 * are not stored. The getIdx methods derive each one from the previous, so every mapping compares
 * the column against them in a chain of ifs, and getColumnCount is one past the T1 unit index.
 * Unit columns show a value computed from the time and unit properties, are editable and visible
 * only when isCellEditableFromUnit allows, and are written directly into their unit property. T0
 * and T1 use expression editors and range-bounded modifiers.
 */
package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Res.ResSIL;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.Interval;
import Util.Math.TimeUnit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class SModelTableTestDelegate extends SModelTableAbsDelegate {

    /**
     * When false, getIdxLawType returns -1, which matches no real column. Every law-type branch is
     * then skipped and the other indices shift down by one.
     */
    private boolean _withLawType;

    public SModelTableTestDelegate(ModelTableLogAbstract baseTableModel, boolean withLawType) {
        super(baseTableModel);

        _withLawType = withLawType;
    }

    @Override
    public int getColumnCount() {
        // Example: with the law-type column the indices run 0 to 4, giving 5 columns. Without it
        // they run 0 to 3, giving 4.
        return getIdxT1Unit()+1;
    }

    @Override
    public String getProperty(int columnIndex) {
        if (getIdxLawType() == columnIndex){
            return "LawType";
        }
        else if (getIdxT0() == columnIndex) {
            return "T0";
        }
        else if (getIdxT0Unit() == columnIndex) {
            return "T0Unit";
        }
        else if (getIdxT1() == columnIndex) {
            return "T1";
        }
        else if (getIdxT1Unit() == columnIndex) {
            return "T1Unit";
        }

        // Problem
        assert false;

        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Only the two unit columns are computed here, from the time property and its unit
        // property. Every other column takes the superclass value.
        SLogComponent log = (SLogComponent)getLogical(rowIndex);

        if (getIdxT0Unit() == columnIndex) {
            return getValueFromUnit(log, "T0", "T0Unit");
        }
        else if (getIdxT1Unit() == columnIndex) {
            return getValueFromUnit(log, "T1", "T1Unit");
        }

        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (getIdxLawType() == column) {
            return LawType.class;
        }
        else if (getIdxT0() == column) {
            return String.class;
        }
        else if (getIdxT0Unit() == column) {
            return TimeUnit.class;
        }
        else if (getIdxT1() == column) {
            return String.class;
        }
        else if (getIdxT1Unit() == column) {
            return TimeUnit.class;
        }

        // Problem
        assert false;

        return null;
    }

    @Override
    public String getColumnName(int column) {
        if (getIdxLawType() == column) {
            return  ResSIL.getString("TABLEMODEL_TEST_TYPE");
        }
        else if (getIdxT0() == column) {
            return ResSIL.getString("TABLEMODEL_TEST_T0");
        }
        else if (getIdxT0Unit() == column) {
            // The unit column header reuses the T0 label, passed through formatWithUnit.
            return formatWithUnit(ResSIL.getString("TABLEMODEL_TEST_T0"));
        }
        else if (getIdxT1() == column) {
            return ResSIL.getString("TABLEMODEL_TEST_T1");
        }
        else if (getIdxT1Unit() == column) {
            return formatWithUnit(ResSIL.getString("TABLEMODEL_TEST_T1"));
        }

        // Problem
        assert false;

        return super.getColumnName(column);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object value, Logical log,
                int columnIndex) throws GrifException, GrifRuntimeException {
        // Law-type and unit columns store value unchanged through CmdLogChgDataProperty. T0 and T1
        // go through createExprModifier with an Interval from 0.0 to positive infinity: T0 passes
        // flags true, true and T1 passes false, true.
        if (getIdxLawType() == columnIndex) {
            return new CmdLogChgDataProperty(getDoc(), log, "LawType", value);
        }
        else if (getIdxT0() == columnIndex) {
            return createExprModifier(getDoc(), log, value, "T0", new Interval(0.0, Double.POSITIVE_INFINITY, true, true));
        }
        else if (getIdxT0Unit() == columnIndex) {
            return new CmdLogChgDataProperty(getDoc(), log, "T0Unit", value);
        }
        else if (getIdxT1() == columnIndex) {
            return createExprModifier(getDoc(), log, value, "T1", new Interval(0.0, Double.POSITIVE_INFINITY, false, true));
        }
        else if (getIdxT1Unit() == columnIndex) {
            return new CmdLogChgDataProperty(getDoc(), log, "T1Unit", value);
        }

        // Problem
        assert false;

        return null;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int column) {
        // The law-type combo offers only TESTUNITWORK, TESTUNITSTOP and EXP, not every LawType
        // value.
        if (getIdxLawType() == column) {
            return ModelTableLogUtils.createEnumCombo(new LawType [] {LawType.TESTUNITWORK,
                                                                          LawType.TESTUNITSTOP,
                                                                          LawType.EXP});
        }
        else if (getIdxT0() == column) {
            return createExprEditor(_dataManager);
        }
        else if (getIdxT0Unit() == column) {
            return createUnitCombo();
        }
        else if (getIdxT1() == column) {
            return createExprEditor(_dataManager);
        }
        else if (getIdxT1Unit() == column) {
            return createUnitCombo();
        }

        // Problem
        assert false;

        return null;
    }

    /**
     * A unit column is hidden exactly when isCellEditable rejects it, so the two methods stay in
     * step. Other columns follow the superclass rule.
     */
    @Override
    public boolean hideIfDisable(int row, int column) {
        SLogComponent comp = (SLogComponent) getLogical(row);

        if (getIdxT0Unit() == column) {
            return !isCellEditableFromUnit(comp, "T0");
        }
        else if (getIdxT1Unit() == column) {
            return !isCellEditableFromUnit(comp, "T1");
        }

        return super.hideIfDisable(row, column);
    }

    @Override
    public int getColPreferedSize(int column) {
        final int t0 = 10;

        // Widths in units of t0 = 10: law type 80, T0 and T1 10 each, unit columns 20 each. An
        // unknown column asserts and returns 0.
        if (getIdxLawType() == column) {
            return (t0*8);
        }
        else if (getIdxT0() == column) {
            return (t0);
        }
        else if (getIdxT0Unit() == column) {
            return (t0*2);
        }
        else if (getIdxT1() == column) {
            return (t0);
        }
        else if (getIdxT1Unit() == column) {
            return (t0*2);
        }

        // Problem
        assert false;

        return 0;
    }

    /**
     * Unlike the parameter delegates, this method has no lock or identical-to check. Law type, T0
     * and T1 are always editable, and each unit column follows isCellEditableFromUnit for its time
     * property.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SLogComponent comp = (SLogComponent) getLogical(rowIndex);

        if (getIdxT0Unit() == columnIndex)
            return isCellEditableFromUnit(comp, "T0");

        else if (getIdxT1Unit() == columnIndex)
            return isCellEditableFromUnit(comp, "T1");

        return true;
    }

    /**
     * Column codes. T0 and T1 are public, while the other codes stay protected. The T0 and T1
     * codes equal their property names.
     */
    protected final static String CODE_TEST_TYPE = "TEST_TYPE";
    public final static String CODE_TEST_T0 = "T0";
    protected final static String CODE_TEST_T0_U = "T0_UNIT";
    public final static String CODE_TEST_T1 = "T1";
    protected final static String CODE_TEST_T1_U = "T1_UNIT";

    /**
     * Every index, including one out of range, is reported true.
     */
    @Override
    public boolean isColumnBDD(int modelcol) {
        return true;
    }

    @Override
    public String getColumnCode(int modelcol) {
        if (getIdxLawType() == modelcol) {
            return CODE_TEST_TYPE;
        }
        else if (getIdxT0() == modelcol) {
            return CODE_TEST_T0;
        }
        else if (getIdxT0Unit() == modelcol) {
            return CODE_TEST_T0_U;
        }
        else if (getIdxT1() == modelcol) {
            return CODE_TEST_T1;
        }
        else if (getIdxT1Unit() == modelcol) {
            return CODE_TEST_T1_U;
        }

        // An unknown column returns null without asserting.
        return null;
    }

    @Override
    public int getColumnIndex(String code) {
        // Calls equals on the constant, so a null code falls through to -1 instead of throwing.
        // Without the law-type column, TEST_TYPE maps to -1 through getIdxLawType.
        if (CODE_TEST_TYPE.equals(code)) {
            return getIdxLawType();
        }
        else if (CODE_TEST_T0.equals(code)) {
            return getIdxT0();
        }
        else if (CODE_TEST_T0_U.equals(code)) {
            return getIdxT0Unit();
        }
        else if (CODE_TEST_T1.equals(code)) {
            return getIdxT1();
        }
        else  if (CODE_TEST_T1_U.equals(code)) {
            return getIdxT1Unit();
        }

        return -1;
    }

    @Override
    public String[] getColumnSetOrder() {
        // Built anew on each call, so each caller gets its own array. The law-type code is
        // inserted at position 0 only when that column exists, which matches the index layout.
        List<String> list = new ArrayList<>();
        list.add(CODE_TEST_T0);
        list.add(CODE_TEST_T0_U);
        list.add(CODE_TEST_T1);
        list.add(CODE_TEST_T1_U);

        if (_withLawType) {
            list.add(0, CODE_TEST_TYPE);
        }

        return list.toArray(new String[list.size()]);
    }

    private final int getIdxLawType() {
        // -1 marks the column as absent, and no column index can equal it.
        return _withLawType ? 0 : -1;
    }

    private final int getIdxT0() {
        return (_withLawType ? 0+1 : 0);
    }

    private final int getIdxT0Unit() {
        return getIdxT0() + 1;
    }

    public int getIdxT1() {
        // Each later index is one past the previous: T1 is 3 with the law-type column and 2
        // without it. getIdxT1 and getIdxT1Unit are public, unlike the other index getters.
        return getIdxT0Unit() + 1;
    }

    public int getIdxT1Unit() {
        return getIdxT1() + 1;
    }
}
