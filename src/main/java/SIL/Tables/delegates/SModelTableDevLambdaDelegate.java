/*
 * Provides the four lambda columns (DU, DD, SU, SD) of a component table. Each column index maps
 * to a String class, a localized header, a property name, a column code and an expression editor.
 * Editing a cell builds a parameter modifier command whose Interval runs from 0 to 1. A row is
 * editable only if its component is not identical to another, is not locked, is an actuator/sensor
 * component and has ParamsMode DEVELOPED.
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

public class SModelTableDevLambdaDelegate extends SModelTableAbsDelegate {

  /**
   * Each index is one more than the one before, so the columns are 0 to 3. A new column must join
   * this chain, and COL_COUNT must still be derived from the last index.
   */
  protected static final int IDX_PARAM_LAMBDA_DU = 0;
  protected static final int IDX_PARAM_LAMBDA_DD = IDX_PARAM_LAMBDA_DU + 1;
  protected static final int IDX_PARAM_LAMBDA_SU = IDX_PARAM_LAMBDA_DD + 1;
  protected static final int IDX_PARAM_LAMBDA_SD = IDX_PARAM_LAMBDA_SU + 1;

  /**
   * Derived from the last index: 3 + 1 = 4 columns.
   */
  private final static int COL_COUNT = IDX_PARAM_LAMBDA_SD + 1;

  /**
   * These codes are the stable identifiers behind getColumnCode, getColumnIndex and CODE_ORDER, so
   * all three must change together.
   */
  protected static final String CODE_PARAM_LAMBDA_DU = "LAMBDA_DU";
  protected static final String CODE_PARAM_LAMBDA_DD = "LAMBDA_DD";
  protected static final String CODE_PARAM_LAMBDA_SU = "LAMBDA_SU";
  protected static final String CODE_PARAM_LAMBDA_SD = "LAMBDA_SD";

  public SModelTableDevLambdaDelegate(ModelTableLogAbstract baseTableModel) {
    super(baseTableModel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnCount() {
    return COL_COUNT;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // All four columns hold String values. An index outside 0..3 trips the assert; with assertions
    // off, the superclass decides instead.
    switch (columnIndex) {
    case IDX_PARAM_LAMBDA_DU:
      return String.class;
    case IDX_PARAM_LAMBDA_DD:
      return String.class;
    case IDX_PARAM_LAMBDA_SU:
      return String.class;
    case IDX_PARAM_LAMBDA_SD:
      return String.class;
    default:
      assert false;
      return super.getColumnClass(columnIndex);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getColumnName(int column) {
    switch (column) {
    case IDX_PARAM_LAMBDA_DU:
      return ResSIL.getString("TABLEMODEL_PARAM_LAMBDA_DU");
    case IDX_PARAM_LAMBDA_DD:
      return ResSIL.getString("TABLEMODEL_PARAM_LAMBDA_DD");
    case IDX_PARAM_LAMBDA_SU:
      return ResSIL.getString("TABLEMODEL_PARAM_LAMBDA_SU");
    case IDX_PARAM_LAMBDA_SD:
      return ResSIL.getString("TABLEMODEL_PARAM_LAMBDA_SD");
    default:
      assert false;
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hideIfDisable(int row, int column) {
    // The row must hold an SLogComponent, or the cast throws ClassCastException.
    SLogComponent l = (SLogComponent) getLogical(row);
    SLogComponent identicalTo = l.getIdenticalTo();
    // The result depends only on the row, so every column of an identical row is treated the same
    // way.
    if (identicalTo != null) {
      return true; // si objet identique aux autres -> on ne montre que la première colonne
    } else {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Identical or locked rows are read-only before any per-column rule is checked.
    SLogComponent log = (SLogComponent) getLogical(rowIndex);
    SLogComponent identicalTo = log.getIdenticalTo();
    boolean isLocked = log.getBoolProperty("Lock");
    if (identicalTo != null || isLocked) {
      return false;
    } else {
      return isCellEditableExt(rowIndex, columnIndex);
    }
  }

  protected boolean isCellEditableExt(int rowIndex, int columnIndex) {
    SLogComponent comp = (SLogComponent) getLogical(rowIndex);

    // A component that is not an actuator/sensor is never editable here.
    if (!(comp instanceof SLogComponentActuSensor)) {
      return false;
    }

    SLogComponentActuSensor log = (SLogComponentActuSensor) comp;

    // If the property is unset and mode is null, every comparison below is false and the cell
    // stays read-only.
    ParamsMode mode = (ParamsMode) log.getProperty("ParamsMode");
    switch (columnIndex) {
    case IDX_PARAM_LAMBDA_DU:
      return mode == ParamsMode.DEVELOPED;
    case IDX_PARAM_LAMBDA_DD:
      return mode == ParamsMode.DEVELOPED;
    case IDX_PARAM_LAMBDA_SU:
      return mode == ParamsMode.DEVELOPED;
    case IDX_PARAM_LAMBDA_SD:
      return mode == ParamsMode.DEVELOPED;
    default:
      assert false;
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getProperty(int columnIndex) {
    // These property names must match the ones passed to createParamModifier in
    // getModificationCommand. An unknown index returns null without asserting.
    switch (columnIndex) {
    case IDX_PARAM_LAMBDA_DU:
      return "LambdaDU";
    case IDX_PARAM_LAMBDA_DD:
      return "LambdaDD";
    case IDX_PARAM_LAMBDA_SU:
      return "LambdaSU";
    case IDX_PARAM_LAMBDA_SD:
      return "LambdaSD";
    default:
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CmdLogModifier getModificationCommand(Object value, Logical log, int c)
      throws GrifException, GrifRuntimeException {
    // For example, a value typed in column 2 builds a modifier for "LambdaSU", checked against the
    // 0 to 1 interval with both flags true.
    switch (c) {
    case IDX_PARAM_LAMBDA_DU:
      return createParamModifier(getDoc(), log, value, "LambdaDU", new Interval(0., 1., true, true));
    case IDX_PARAM_LAMBDA_DD:
      return createParamModifier(getDoc(), log, value, "LambdaDD", new Interval(0., 1., true, true));
    case IDX_PARAM_LAMBDA_SU:
      return createParamModifier(getDoc(), log, value, "LambdaSU", new Interval(0., 1., true, true));
    case IDX_PARAM_LAMBDA_SD:
      return createParamModifier(getDoc(), log, value, "LambdaSD", new Interval(0., 1., true, true));
    default:
      assert false;
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TableCellEditor getColumnCellEditor(int column) {
    switch (column) {
    case IDX_PARAM_LAMBDA_DU:
      // Each call builds a new expression editor on the current data manager.
      return createExprEditor(_dataManager);
    case IDX_PARAM_LAMBDA_DD:
      return createExprEditor(_dataManager);
    case IDX_PARAM_LAMBDA_SU:
      return createExprEditor(_dataManager);
    case IDX_PARAM_LAMBDA_SD:
      return createExprEditor(_dataManager);
    default:
      assert false;
      return null;
    }
  }

  @Override
  public int getColPreferedSize(int col) {
    // Every lambda column prefers 10 * 4 = 40. Any other index falls back to the superclass size.
    final int t0 = 10;
    switch (col) {
    case IDX_PARAM_LAMBDA_DU:
      return (t0 * 4);
    case IDX_PARAM_LAMBDA_DD:
      return (t0 * 4);
    case IDX_PARAM_LAMBDA_SU:
      return (t0 * 4);
    case IDX_PARAM_LAMBDA_SD:
      return (t0 * 4);
    default:
      return super.getColPreferedSize(col);
    }
  }

  /**
   * The order matches the index order 0..3. getColumnSetOrder returns this array itself, so
   * changes to it are seen by every caller.
   */
  protected String[] CODE_ORDER = {CODE_PARAM_LAMBDA_DU, CODE_PARAM_LAMBDA_DD, CODE_PARAM_LAMBDA_SU,
      CODE_PARAM_LAMBDA_SD};

  @Override
  public boolean isColumnBDD(int modelcol) {
    // All four lambda columns count as BDD columns.
    switch (modelcol) {
    case IDX_PARAM_LAMBDA_DU:
    case IDX_PARAM_LAMBDA_DD:
    case IDX_PARAM_LAMBDA_SU:
    case IDX_PARAM_LAMBDA_SD:
      return true;
    default:
      assert false;
      return false;
    }
  }

  @Override
  public String getColumnCode(int modelcol) {
    switch (modelcol) {
    case IDX_PARAM_LAMBDA_DU:
      return CODE_PARAM_LAMBDA_DU;
    case IDX_PARAM_LAMBDA_DD:
      return CODE_PARAM_LAMBDA_DD;
    case IDX_PARAM_LAMBDA_SU:
      return CODE_PARAM_LAMBDA_SU;
    case IDX_PARAM_LAMBDA_SD:
      return CODE_PARAM_LAMBDA_SD;
    default:
      assert false;
      return null;
    }
  }

  @Override
  public int getColumnIndex(String code) {
    // A switch on a null String throws NullPointerException. An unknown code returns -1.
    switch (code) {
    case CODE_PARAM_LAMBDA_DU:
      return IDX_PARAM_LAMBDA_DU;
    case CODE_PARAM_LAMBDA_DD:
      return IDX_PARAM_LAMBDA_DD;
    case CODE_PARAM_LAMBDA_SU:
      return IDX_PARAM_LAMBDA_SU;
    case CODE_PARAM_LAMBDA_SD:
      return IDX_PARAM_LAMBDA_SD;
    default:
      return -1;
    }
  }

  @Override
  public String[] getColumnSetOrder() {
    // The field is returned without a copy.
    return CODE_ORDER;
  }

}
