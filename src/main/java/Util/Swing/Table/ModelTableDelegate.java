/*
 * Table model that takes its row count from a wrapped ModelTableInterface and supplies defaults
 * for ModelTableDelegateInterface. Column count and values are left to subclasses. Per-cell
 * editors and renderers, header tooltips and header renderers default to null. Column renderers
 * are chosen by column class, identifiers reuse column names, and string conversions go to
 * CvtJXTable's static helpers.
 */
package Util.Swing.Table;

import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableUtils;
import Cvt.Util.Swing.table.ModelTableDelegateInterface;

import Util.Exception.GrifException;

import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Délégation de modèle pour les table
 * {@see ModelTableInterface}
 */
public abstract class ModelTableDelegate extends AbstractTableModel implements ModelTableDelegateInterface {
  /** la vrai TableModel  */
  private ModelTableInterface _baseTableModel;

  /** Constructeur de base
   * @param baseTableModel la TableModel à encapsuler
   */
  public ModelTableDelegate(final ModelTableInterface baseTableModel) {
    // Not checked for null; getRowCount depends on it.
    _baseTableModel = baseTableModel;
  }

  /** {@inheritDoc}
   */
  @Override
  public int getRowCount() {
    return _baseTableModel.getRowCount();
  }

  /**
   * Retourne le model de base
   * @return modele de base
   */
  protected ModelTableInterface getBaseModel() {
    return _baseTableModel;
  }

  /** {@inheritDoc}
   */
  @Override
  public boolean hideIfDisable(final int row, final int column) {
    return false;
  }

  /** {@inheritDoc}
   */
  @Override
  public int getColPreferedSize(final int col) {
    // Fixed default width hints for every column, regardless of col.
    return 30;
  }

  /** {@inheritDoc}
   */
  @Override
  public int getColMaxSize(final int col) {
    return 0;
  }

  /** {@inheritDoc}
   */
  @Override
  public int getColMinSize(final int col) {
    return 0;
  }

  /** {@inheritDoc}
   */
  @Override
  public TableCellEditor getColumnCellEditor(final int col) {
    return null;
  }

  /** {@inheritDoc}
   */
  @Override
  public TableCellEditor getCellEditor(final int row, final int col) {
    return null;
  }

  /** {@inheritDoc}
   */
  @Override
  public TableCellRenderer getColumnCellRenderer(final int col) {
    // The renderer depends only on getColumnClass, which is Object unless a subclass overrides it.
    return CvtJXTableUtils.getColumnCellRenderer(this, getColumnClass(col));
  }

  /** {@inheritDoc}
   */
  @Override
  public TableCellRenderer getCellRenderer(final int row, final int col) {
    return null;
  }

  /** {@inheritDoc}
   */
  @Override
  public String getHeaderToolTip(final int col) {
    return null;
  }

  /** {@inheritDoc}
   */
  @Override
  public TableCellRenderer getColumnHeaderCellRenderer(final int column) {
    return null;
  }

  /** {@inheritDoc}
   */
  @Override
  public Object getColumnIdentifier(final int column) {
    // Without a getColumnName override, AbstractTableModel yields spreadsheet-style names such as
    // "A" or "B".
    return getColumnName(column);
  }

  /** {@inheritDoc}
   */
  @Override
  public boolean isMultipleEditAllowed(final int col, final List<Integer> selectedRows) {
    return true;
  }

  /** {@inheritDoc}
   */
  @Override
  public Object convertStringToModelObject(final String value, final Class expectedClass, final int modelRowIdx, final int modelColIdx) throws GrifException {
    // The row and column indexes are ignored; the result depends only on the string and the
    // expected class.
    return CvtJXTable.convertStringToModelObject(value, expectedClass);
  }

  /** {@inheritDoc}
   */
  @Override
  public String convertModelObjectToString(final Object value, final int modelRowIdx, final int modelColIdx) {
    // Like the reverse conversion, this ignores the cell position.
    return CvtJXTable.convertModelObjectToString(value, true);
  }
}
