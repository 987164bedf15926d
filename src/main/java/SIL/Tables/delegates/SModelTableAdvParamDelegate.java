package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentActuSensor.SifComponentBehavior;
import SIL.Doc.SLogComponentSensor;
import SIL.Res.ResSIL;
import SIL.Tables.SModelTableActuSensorWithDelegate;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.Interval;
import Util.Math.TimeUnit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Columns of the advanced parameters of the tests of the components: lambda* (the failure rate
 * during the test) or lambda* equal to lambda, the duration of the test (pi) and its unit, the
 * availability of the component during the test (khi), the probability that the test does not
 * detect the failure (sigma), and the probabilities of a failure caused by the repair and by the
 * test (omega 1 and 2). The parameters exist for the laws with tests.
 */
public class SModelTableAdvParamDelegate extends SModelTableAbsDelegate {

    /** A column: its property, code in the database, title and class. */
    protected static final class Col {
        /**
         * The property key used to read and write the component; it also selects the interval and
         * the test rules.
         */
        final String _prop;
        final String _code;
        final String _titleKey;
        final Class<?> _class;
        /** For a unit: the time it applies to. */
        final String _timeProp;

        Col(String prop, String code, String titleKey, Class<?> clazz, String timeProp) {
            _prop = prop;
            _code = code;
            _titleKey = titleKey;
            _class = clazz;
            _timeProp = timeProp;
        }
    }

    /**
     * The position in this list is the column index, so the order of addCol calls fixes the order
     * of the columns and of the database codes.
     */
    private final List<Col> _cols = new ArrayList<Col>();

    /**
     * @param baseTableModel the table giving the rows
     */
    public SModelTableAdvParamDelegate(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
        // The eight columns added here are the proof-test parameters listed in isTestParam; a
        // subclass adds its columns after them.
        addCol(new Col("LambdaStarEqualToLambda", "LAMBDA_STAR_EQUAL_TO_LAMBDA", "TABLEMODEL_PARAM2_LAMBDASTAR_EQUALTO_LAMBDA",
                Boolean.class, null));
        addCol(new Col("LambdaStar", "LAMBDA_STAR", "TABLEMODEL_PARAM2_LAMBDASTAR", String.class, null));
        addCol(new Col("Pi", "PI", "TABLEMODEL_PARAM2_PI", String.class, null));
        // The unit reuses the title of Pi, and getColumnName adds the unit suffix, giving "Pi
        // (unit)".
        addCol(new Col("PiUnit", "PI_UNIT", "TABLEMODEL_PARAM2_PI", TimeUnit.class, "Pi"));
        addCol(new Col("Khi", "X", "TABLEMODEL_PARAM2_X", Boolean.class, null));
        addCol(new Col("Sigma", "SIGMA", "TABLEMODEL_PARAM2_SIGMA", String.class, null));
        addCol(new Col("Omega", "OMEGA1", "TABLEMODEL_PARAM2_OMEGA1", String.class, null));
        addCol(new Col("OmegaTest", "OMEGA2", "TABLEMODEL_PARAM2_OMEGA2", String.class, null));
    }

    /** Adds a column after the others. */
    protected final void addCol(Col col) {
        _cols.add(col);
    }

    private Col getCol(int column) {
        return _cols.get(column);
    }

    @Override
    public int getColumnCount() {
        return _cols.size();
    }

    @Override
    public String getProperty(int columnIndex) {
        return getCol(columnIndex)._prop;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return getCol(column)._class;
    }

    @Override
    public String getColumnName(int column) {
        Col col = getCol(column);
        String title = ResSIL.getString(col._titleKey);
        // Only columns bound to a time get the unit suffix; the lifetime unit has its own title.
        return (col._timeProp != null) ? formatWithUnit(title) : title;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Col col = getCol(columnIndex);
        Logical log = getLogical(rowIndex);
        if (col._timeProp != null) {
            // A unit column shows null while its time uses parameters.
            return getValueFromUnit((SLogComponent) log, col._timeProp, col._prop);
        }
        if (col._class == Boolean.class) {
            Object value = log.getProperty(col._prop);
            // A flag that is absent or not a CvtBool is shown as unchecked rather than empty.
            return (value instanceof CvtBool) ? Boolean.valueOf(((CvtBool) value).Bool()) : Boolean.FALSE;
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex)
            throws GrifException, GrifRuntimeException {
        Col col = getCol(columnIndex);
        if (col._class == Boolean.class) {
            // The checkbox value is stored wrapped in a CvtBool, the form getValueAt reads back.
            return new CmdLogChgDataProperty<CvtBool>(getDoc(), log, col._prop, new CvtBool(value));
        }
        if (col._class == String.class) {
            // Expressions are checked against the interval of their property, so an out-of-range
            // entry throws before any change.
            return createExprModifier(getDoc(), log, value, col._prop, getInterval(col._prop));
        }
        // Units and enumerations are stored as chosen, without a check.
        return new CmdLogChgDataProperty<Object>(getDoc(), log, col._prop, value);
    }

    /** @return the values allowed for a parameter */
    protected Interval getInterval(String prop) {
        // Sigma, Omega and OmegaTest fall to the default probability; Khi is a checkbox and never
        // gets here.
        switch (prop) {
            case "LambdaStar":
                return new Interval(0.0, 1.0, true, true);
            case "Pi":
                // Pi and the lifetime differ only by their third flag; only the lifetime has it
                // false.
                return new Interval(0.0, Double.POSITIVE_INFINITY, true, true);
            case SLogComponentActuSensor.PROPERTY_COVERAGE_TEST:
            case SLogComponentSensor.PROPERTY_DC_ALARMED_ONLY:
                return Interval.PERCENTAGE;
            case SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT:
                return new Interval(0.0, Double.POSITIVE_INFINITY, false, true);
            default:
                return Interval.PROBABILITY;
        }
    }

    @Override
    public TableCellEditor getColumnCellEditor(int column) {
        Col col = getCol(column);
        // The time test comes before the enumeration test, so a unit column offers only the usual
        // units and not every constant.
        if (col._timeProp != null) {
            return createUnitCombo();
        }
        if (col._class == String.class) {
            return createExprEditor(_dataManager);
        }
        if (col._class.isEnum()) {
            return ModelTableLogUtils.createEnumCombo(col._class.getEnumConstants());
        }
        return super.getColumnCellEditor(column);
    }

    /**
     * A parameter of the tests is editable for a component defined by itself and not locked,
     * tested (a law with tests), and, for lambda*, when it is not equal to lambda; a unit when
     * its time is a number.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SLogComponent comp = (SLogComponent) getLogical(rowIndex);
        // Identical and locked components are refused here rather than in isCellEditableExt, so
        // hideIfDisable still shows their values.
        if (comp.getIdenticalTo() != null || comp.getBoolProperty("Lock")) {
            return false;
        }
        return isCellEditableExt(rowIndex, columnIndex);
    }

    /** The rules of the columns, lock apart. */
    protected boolean isCellEditableExt(int rowIndex, int columnIndex) {
        SLogComponent comp = (SLogComponent) getLogical(rowIndex);
        Col col = getCol(columnIndex);
        // A component without this property (a column of another kind of instrument) has nothing
        // to edit.
        if (comp.getProperty(col._prop) == null) {
            return false;
        }
        // Columns outside the proof tests (coverage, lifetime, behaviour...) are editable whatever
        // the law.
        if (!isTestParam(col._prop)) {
            return true;
        }
        LawType law = (LawType) comp.getProperty("LawType");
        // These laws have no tests, so none of the test parameters apply; a missing law type does
        // not block editing.
        if (law == LawType.EXP || law == LawType.CST || law == LawType.LAW_SPEC) {
            return false;
        }
        if ("LambdaStar".equals(col._prop)) {
            // While lambda* equals lambda, lambda* is not entered separately.
            return !comp.getBoolProperty("LambdaStarEqualToLambda");
        }
        if (col._timeProp != null) {
            return isCellEditableFromUnit(comp, col._timeProp);
        }
        return true;
    }

    /** @return true for the parameters of the proof tests */
    private static boolean isTestParam(String prop) {
        // This list must match the property names of the columns added in the constructor, or a
        // test parameter escapes the law rules.
        switch (prop) {
            case "LambdaStarEqualToLambda":
            case "LambdaStar":
            case "Pi":
            case "PiUnit":
            case "Khi":
            case "Sigma":
            case "Omega":
            case "OmegaTest":
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean hideIfDisable(int row, int column) {
        // Hiding follows the column rules without the lock, so a locked component still shows its
        // values, read-only.
        return !isCellEditableExt(row, column);
    }

    @Override
    public int getColPreferedSize(int column) {
        Col col = getCol(column);
        // Checkboxes get 20, unit and enumeration combos 30, and expression cells 15.
        if (col._class == Boolean.class) {
            return 20;
        }
        if (col._timeProp != null || col._class.isEnum()) {
            return 30;
        }
        return 15;
    }

    // ==========================================================================
    // Database
    // ==========================================================================

    @Override
    public boolean isColumnBDD(int modelcol) {
        // Every column of this group is written to the component database.
        return true;
    }

    @Override
    public String getColumnCode(int modelcol) {
        return getCol(modelcol)._code;
    }

    @Override
    public int getColumnIndex(String code) {
        // The first column with the code wins; -1 tells the caller the code is not in this group.
        for (int i = 0; i < _cols.size(); i++) {
            if (_cols.get(i)._code.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String[] getColumnSetOrder() {
        // The database codes come out in column order, so reading and writing agree on positions.
        String[] codes = new String[_cols.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = _cols.get(i)._code;
        }
        return codes;
    }

    // ==========================================================================
    // Sensors and actuators
    // ==========================================================================

    /**
     * The advanced parameters of the sensors and of the actuators: those of the tests, then the
     * coverage of the proof test, the lifetime of the component, the behaviour forced by the user,
     * and the part of the detected failures only alarmed (sensors) or the repair of the safe
     * failures (actuators).
     */
    public static class WithSpecialParam extends SModelTableAdvParamDelegate {

        /**
         * @param baseTableModel the table giving the rows
         * @param type the kind of component ({@link SModelTableActuSensorWithDelegate#TYPE_SENSOR},
         *        {@link SModelTableActuSensorWithDelegate#TYPE_ACTUATOR})
         */
        public WithSpecialParam(ModelTableLogAbstract baseTableModel, int type) {
            // Five columns follow the eight test columns, making thirteen for both kinds; only the
            // last one differs.
            super(baseTableModel);
            addCol(new Col(SLogComponentActuSensor.PROPERTY_COVERAGE_TEST, "PROOF_COVERAGE", "TABLEMODEL_PARAM2_PROOF_COV",
                    String.class, null));
            addCol(new Col(SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT, "LIFETIME", "TABLEMODEL_PARAM2_LIFETIME",
                    String.class, null));
            // This unit has no time set, so it is not cleared while the lifetime uses parameters
            // and is always stored as chosen.
            addCol(new Col(SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT_UNIT, "LIFETIME_UNIT",
                    "TABLEMODEL_PARAM2_LIFETIME_UNIT", TimeUnit.class, null));
            addCol(new Col(SLogComponentActuSensor.PROPERTY_COMP_BEHAVIOR, "BEHAVIOR", "TABLEMODEL_PARAM2_BEHAVIOR",
                    SifComponentBehavior.class, null));
            // Any type other than the sensor one gets the actuator column.
            if (type == SModelTableActuSensorWithDelegate.TYPE_SENSOR) {
                addCol(new Col(SLogComponentSensor.PROPERTY_DC_ALARMED_ONLY, "DC_ALARMED", "TABLEMODEL_PARAM2_DC_ALARMED",
                        String.class, null));
            } else {
                addCol(new Col(SLogComponentActuSensor.PROPERTY_REPAIR_PRS, "REPAIR_PSR", "TABLEMODEL_PARAM2_REP", Boolean.class,
                        null));
            }
        }

        @Override
        public TableCellEditor getColumnCellEditor(int column) {
            // The lifetime unit is not bound to a time, so without this override it would get the
            // combo of every constant instead of the usual units.
            if (SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT_UNIT.equals(getProperty(column))) {
                return createUnitCombo();
            }
            return super.getColumnCellEditor(column);
        }
    }
}
