package SIL.Tables.delegates;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.TableCellEditorHelper;

import SIL.ActuatorsType;
import SIL.BDD.BDDTableModel;
import SIL.Cmd.SCmdLogModifierInstrumentParameter;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentActuatorPrimSec;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.SComponentType;
import SIL.SensorsType;
import SIL.SolverType;

import Util.Exception.GrifException;
import Util.Math.Interval;
import Util.Math.TimeUnit;

import javax.swing.table.TableCellEditor;

/**
 * Base of the delegates of the tables of the components of the SIF: a group of columns of a table
 * of components, that the table writes to and reads from the component database. It gives its
 * subclasses the commands that check and set the values entered (expressions of the parameters,
 * parameters of the failure rates, laws), the editors of the expressions and of the units, and the
 * rules of the units of the times (a unit only for a time given by a number).
 */
public abstract class SModelTableAbsDelegate extends ModelTableLogDelegate implements BDDTableModel {

    /**
     * @param baseTableModel the table giving the rows
     */
    public SModelTableAbsDelegate(ModelTableLogAbstract baseTableModel) {
        // The table given here supplies the rows that getLogical and isRowBDD go through.
        super(baseTableModel);
    }

    /**
     * The value of a column is the property of the component that the column shows (the value in
     * effect for a component identical to another); the subclasses give the other columns.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A null property (a column with no property) or a missing row shows an empty cell rather
        // than failing.
        String prop = getProperty(columnIndex);
        Logical log = getLogical(rowIndex);
        if ((prop == null) || (log == null)) {
            return null;
        }
        // A SIF variable is read through getTrueProperty so that a component identical to another
        // shows the value in effect.
        return (log instanceof LogSILBDDVariable) ? ((LogSILBDDVariable) log).getTrueProperty(prop) : log.getProperty(prop);
    }

    // ==========================================================================
    // Database
    // ==========================================================================

    /** A row is written to the database as the table that holds it decides. */
    @Override
    public boolean isRowBDD(int modelrow) {
        // When the table holding the rows cannot decide, every row is written to the database.
        if (getBaseTableModel() instanceof BDDTableModel) {
            return ((BDDTableModel) getBaseTableModel()).isRowBDD(modelrow);
        }
        return true;
    }

    // ==========================================================================
    // Commands
    // ==========================================================================

    /**
     * Checks an expression entered for a property (a number or a formula of the parameters) and
     * gives the command that sets it.
     *
     * @param doc the document
     * @param log the component
     * @param value the expression entered
     * @param propKey the property
     * @param interval the values allowed
     * @return the command (not done)
     * @throws GrifException when the expression cannot be evaluated or is out of the interval
     */
    protected CmdLogModifier createExprModifier(Document doc, Logical log, Object value, String propKey, Interval interval)
            throws GrifException {
        // The text is checked before the command is built, so a bad entry throws and no command
        // reaches the undo history.
        String text = checkExpression(doc, value, interval);
        return new CmdLogModifierFormatLogical(doc, log, propKey, new FormatLogicals(text));
    }

    /**
     * Checks a parameter of the failure rates of an instrument and gives the command that sets it
     * and computes the other description of the failure rates (factorised or developed).
     *
     * @param doc the document
     * @param log the component
     * @param value the expression entered
     * @param propKey the parameter
     * @param interval the values allowed
     * @return the command (not done)
     * @throws GrifException when the expression cannot be evaluated or is out of the interval
     */
    protected CmdLogModifier createParamModifier(Document doc, Logical log, Object value, String propKey, Interval interval)
            throws GrifException {
        String text = checkExpression(doc, value, interval);
        // Instruments get the command that also recomputes the other description of the failure
        // rates; any other component only has the expression set.
        if (log instanceof SLogComponentActuSensor) {
            return new SCmdLogModifierInstrumentParameter(doc, (SLogComponent) log, propKey, new FormatLogicals(text));
        }
        return new CmdLogModifierFormatLogical(doc, log, propKey, new FormatLogicals(text));
    }

    /**
     * Gives the command that sets the law of a component (a copy of the law edited).
     *
     * @param doc the document
     * @param log the component
     * @param law the law
     * @return the command (not done)
     */
    protected CmdLogModifier createLawModifier(Document doc, Logical log, Law law) {
        return createLawModifier(doc, log, law, "Law");
    }

    /**
     * Gives the command that sets a law of a component (a copy of the law edited).
     *
     * @param doc the document
     * @param log the component
     * @param law the law
     * @param propKey the property of the law ("Law", "LawSafe")
     * @return the command (not done); the commands made while editing the law in its cell
     *         (parameters created) go with it
     */
    protected CmdLogModifier createLawModifier(Document doc, Logical log, Law law, String propKey) {
        // A null law gives a null copy, so the command clears the property.
        Object copy = (law == null) ? null : log.copyProperty(law, log);
        CmdLogChgDataProperty<Object> cmd = new CmdLogChgDataProperty<Object>(doc, log, propKey, copy);
        // Commands made while the law was edited in its cell (such as parameters created) are
        // attached, so they are undone and redone with the law.
        CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(law);
        if (cmds != null)
            cmd.setExternalCommands(cmds);
        return cmd;
    }

    /**
     * @return the text of the expression, checked
     * @throws GrifException when it cannot be evaluated or is out of the interval
     */
    private String checkExpression(Document doc, Object value, Interval interval) throws GrifException {
        // A null value and a text of blanks only are both rejected as empty; surrounding blanks
        // are never stored.
        String text = (value == null) ? "" : value.toString().trim();
        if (text.isEmpty()) {
            throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
        }
        // Without a document the delegate's own manager evaluates the text; with neither, only the
        // non-empty rule applies.
        DataManager mng = (doc != null) ? doc.getLogicalManager() : _dataManager;
        if (mng != null) {
            double val = mng.getEvaluateHelper().evaluate(text);
            if (interval != null) {
                StringBuilder err = new StringBuilder();
                if (!interval.verify(val, err)) {
                    // The interval's own message is used when it gives one, and the generic one
                    // otherwise.
                    throw new GrifException(err.length() > 0 ? err.toString() : ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
                }
            }
        }
        return text;
    }

    // ==========================================================================
    // Editors
    // ==========================================================================

    /**
     * @param mng the manager of the parameters
     * @return the editor of an expression (with the completion of the parameters)
     */
    protected TableCellEditor createExprEditor(DataManager mng) {
        return ModelTableLogUtils.createExprEditor(mng, true);
    }

    /** @return the editor of a unit of time */
    protected TableCellEditor createUnitCombo() {
        return ModelTableLogUtils.createEnumCombo(TimeUnit.getUsualUnits());
    }

    /**
     * @param columnName the title of a column of a time
     * @return the title of the column of its unit
     */
    protected String formatWithUnit(String columnName) {
        return columnName + " (" + ResCvt.getString("GLOBAL_UNIT") + ")";
    }

    // ==========================================================================
    // Units of the times
    // ==========================================================================

    /**
     * The unit of a time can be chosen only when the time is given by a number: a time given by
     * parameters takes their unit.
     *
     * @param comp the component
     * @param propKey the time
     * @return true when the unit can be chosen
     */
    protected boolean isCellEditableFromUnit(SLogComponent comp, String propKey) {
        // No component means no editable unit, which also keeps getValueFromUnit from reading a
        // null component.
        if (comp == null) {
            return false;
        }
        Object value = comp.getProperty(propKey);
        // A value that is not an expression (absent, or a plain number) leaves the unit free.
        if (!(value instanceof FormatLogicals)) {
            return true;
        }
        FormatLogicals fl = (FormatLogicals) value;
        // An expression that uses no parameter is a number; once it names a parameter, the time
        // takes that parameter's unit.
        return fl.getLogicals() == null || fl.getLogicals().isEmpty();
    }

    /**
     * @param comp the component
     * @param propKey the time
     * @param unitKey its unit
     * @return the unit of the time, null when the time takes the unit of its parameters
     */
    protected Object getValueFromUnit(SLogComponent comp, String propKey, String unitKey) {
        // While the time uses parameters, the unit cell shows nothing, whatever unit was stored
        // before.
        return isCellEditableFromUnit(comp, propKey) ? comp.getProperty(unitKey) : null;
    }

    // ==========================================================================
    // Types of instruments
    // ==========================================================================

    /**
     * @param comp a component
     * @return the types of instrument of its kind
     */
    protected SComponentType[] getTypeInstru(SLogComponent comp) {
        if (comp instanceof SLogComponentSensor) {
            return SensorsType.values();
        }
        if (comp instanceof SLogComponentActuatorPrimSec) {
            return ActuatorsType.values();
        }
        if (comp instanceof SLogComponentSolver) {
            return SolverType.values();
        }
        // Other kinds of component have no instrument types: the array is empty, never null.
        return new SComponentType[0];
    }
}
