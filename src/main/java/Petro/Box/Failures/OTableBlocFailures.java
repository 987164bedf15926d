/*
 * Base table for the failure panels. It sets up the default row sorter, converts Law-typed text
 * through MoK12Manager, edits the failure description in column 1 through a string editor, and
 * turns edit exceptions into an error dialog or a log entry. Subclasses extend the sorter and the
 * editor lookup and fall back here for other columns.
 */
package Petro.Box.Failures;

import Cvt.Law.Law;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithSelection;

import Moca.MoK12Manager;

import Petro.Util.FailureStatCode;

import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public abstract class OTableBlocFailures extends CvtJXTableDigits
{

  /**
   * Used by the subclasses' clone methods, which then fill the new table with copy.
   */
  protected OTableBlocFailures()
  {

  }

  public OTableBlocFailures(OModelBlocFailures model)
  {
    super(model);
    setStringAlphaNumeric(true);
  }

  public OTableBlocFailures(OModelBlocFailures model, DigitsFormater df)
  {
    super(model, df);
    setStringAlphaNumeric(true);
  }

  @Override
  public TableRowSorter<? extends TableModel> createDefaultRowSorter(TableModel model)
  {
    return new BlocFailuresRowSorter(model);
  }

  /**
   * Sorts column 0 by log name; other columns use the comparator of CvtJXTableRowSorter.
   */
  protected class BlocFailuresRowSorter extends CvtJXTable.CvtJXTableRowSorter<TableModel>
  {
    public BlocFailuresRowSorter(TableModel model)
    {
      super(model);
    }

    @Override
    public Comparator<?> getComparator(int column)
    {
      switch (column)
      {
        case 0:
          return new LogComparatorName();
        default:
          return super.getComparator(column);
      }
    }
  }

  /**
   * A GrifRuntimeException raised by the edit is shown to the user as an error dialog with its
   * message, and any other exception is only logged; neither reaches the caller.
   */
  @Override
  public void setValueAt(Object aValue, int row, int column)
  {
    try
    {
      super.setValueAt(aValue, row, column);
    }
    catch (GrifRuntimeException e)
    {
      CvtOptionPane.showMessageDialog(this, e.getMessage(), ResCvt.getString("GLOBAL_ERROR"),
            JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception e)
    {
      Loggeur.log(e);
    }
  }

  /**
   * Columns whose class is Law parse the text with MoK12Manager; other columns use the base
   * conversion.
   */
  @Override
  public Object convertFromString(String value, int tableRowIdx, int tableColIdx) throws GrifException
  {
    Class<?> expectedClass = getColumnClass(tableColIdx);
    if (expectedClass == Law.class)
      return MoK12Manager.convertString(value);
    else
      return super.convertFromString(value, tableRowIdx, tableColIdx);
  }

  /**
   * Column 1 gets a new editor on each call, which edits the failure code's description as text.
   */
  @Override
  public TableCellEditor getColumnCellEditor(int col)
  {
    if (col == 1)
      return new CvtStringCellEditorWithSelection()
      {
        FailureStatCode _value = null;

        @Override
        public Object getCellEditorValue()
        {
          // Returns the failure code with its description set to the typed text, so setValueAt
          // receives a FailureStatCode rather than a String.
          String name = (String) super.getCellEditorValue();
          _value.setDesc(name);
          return _value;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
              int row, int column)
        {
          // Works on the result of clone so the cell's own object is not changed while editing;
          // this must run before getCellEditorValue, which uses _value.
          _value = ((FailureStatCode) value).clone();
          return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
      };

    return super.getColumnCellEditor(col);
  }

}
