/*
 * Failure editing panel that shows failure rows with editable team and spare resource columns
 * chosen from combo lists. createTable builds the model, the table and the two shared combo
 * editors. copyToCtrl refills the combo models and reloads the model from the data manager while
 * the user row filter is detached, then restores the filter; trash empties them again. The inner
 * model maps rows to objects and edits to commands, and the inner table supplies sorters, editors
 * and cloning, all reading the enclosing panel's fields.
 */
package Petro.Box.Failures;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.DataComboBoxModelLogWithNoValue;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Res.ResPetro;
import Petro.Util.FailureStatCode;
import Petro.Util.FailureUtils;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Filters;

import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class OPanelEditBlocFailuresAll extends OPanelEditBlocFailures
{
  /**
   * Combo editors are created once in createTable and shared by every row of their column; their
   * models are replaced on each copyToCtrl and trash.
   */
  private ComboBoxCellEditor _cboTeam  = null;
  private ComboBoxCellEditor _cboSpare = null;

  @Override
  public void copyToCtrl()
  {
    // The type codes here match the ones convertStringToModelObject uses for the same columns, so
    // text conversion and the combo lists look up the same kind of object.
    _cboTeam.setModel(new DataComboBoxModelLogWithNoValue(_mng, 84, null));
    _cboSpare.setModel(new DataComboBoxModelLogWithNoValue(_mng, 83, null));

    // Il est important que le modèle du tableau de filtre soit ferme pendant la
    // modification du modèle du tableau
    // sinon l'objet OModelBlocFailuresAll sera utilise dans le tableau avant
    // d'être vidé.
    Filters filter = _failuresCtrl.getUserRowFilter();
    _failuresModel.init(null, null);

    _failuresCtrl.setUserRowFilter(null);

    // Reloads the model with the current data manager and passes _otherCmds as its command list.
    _failuresModel.init(getDataManager(), _otherCmds);
    // Column widths are adjusted only after the rows are loaded, so they fit the new data.
    super.copyToCtrl();
    // The filter is restored last so the saved filter applies to the reloaded rows.
    _failuresCtrl.setUserRowFilter(filter);
  }

  @Override
  public void trash()
  {
    super.trash();
    _cboTeam.setModel(new DefaultComboBoxModel<>());
    _cboSpare.setModel(new DefaultComboBoxModel<>());
  }

  /**
   * Model column indices; columns 0 and 1 hold the machine log and the failure code.
   */
  protected static final int COL_TEAM  = 2;
  protected static final int COL_SPARE = 3;

  /**
   * Inner, non-static model so it can reach the panel's _mng; it passes null to the base
   * constructor where the CF model passes FailureType.C.
   */
  public class OModelBlocFailuresAll extends OModelBlocFailures
  {
    public OModelBlocFailuresAll()
    {
      super(null);

      addColumn(ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM"), null);
      addColumn(ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE"), null);
    }

    @Override
    protected Object[] createRow(OLogRotatingMachine log, FailureStatCode failure)
    {
      // Row layout is log, failure code, then the team and spare resources in the order
      // FailureUtils.getRessources returns them, team first and spare second.
      Object row[] = new Object[4];
      row[0] = log;
      row[1] = failure;
      Logical[] ressources = FailureUtils.getRessources(log, failure);
      row[COL_TEAM] = ressources[0];
      row[COL_SPARE] = ressources[1];
      return row;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
      switch (columnIndex)
      {
        case COL_TEAM:
          return OLogBlocRessourceTeam.class;
        case COL_SPARE:
          return OLogBlocRessourceSpare.class;
        default:
          return super.getColumnClass(columnIndex);
      }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      // Team is editable in every row, while spare depends on the failure type; for example, a row
      // whose failure type is PM returns false for column 3, but its team cell stays editable.
      switch (column)
      {
        case COL_TEAM:
          return true;
        case COL_SPARE:
          FailureStatCode failure = (FailureStatCode) getValueAt(row, 1);
          FailureStatCode.FailureType type = failure.getType();
          return type != FailureStatCode.FailureType.PM; // Pas de spare possible
                                                         // pour la PM
        default:
          return super.isCellEditable(row, column);
      }
    }

    /**
     * Edits to team or spare become commands built by the base helpers; other columns go to the
     * base implementation.
     */
    @Override
    protected CmdLogModifier getModificationCommand(OLogRotatingMachine log, FailureStatCode failure,
          int modelRow, int modelCol, Object aValue) throws GrifRuntimeException
    {
      switch (modelCol)
      {
        case COL_TEAM:
          return getTeamModificationCommand(log, failure, aValue);

        case COL_SPARE:
          return getSpareModificationCommand(log, failure, aValue);

        default:
          return super.getModificationCommand(log, failure, modelRow, modelCol, aValue);
      }
    }

    /**
     * Converts a typed name into an object by looking it up by name in the data manager, using the
     * same type codes as the combo models.
     */
    @Override
    public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx,
          int modelColIdx) throws GrifException
    {
      switch (modelColIdx)
      {
        case COL_TEAM:
          return _mng.findByName(84, value);
        case COL_SPARE:
          return _mng.findByName(83, value);
        default:
          return super.convertStringToModelObject(value, expectedClass, modelRowIdx, modelColIdx);
      }
    }
  }

  @Override
  protected CvtJXTable createTable()
  {
    _failuresModel = new OModelBlocFailuresAll();
    _cboTeam = new ComboBoxCellEditor(new CvtComboBoxStatic());
    _cboTeam.setEditable(false);
    _cboSpare = new ComboBoxCellEditor(new CvtComboBoxStatic());
    _cboSpare.setEditable(false);
    // The table is built last, after the combo editors exist, because getColumnCellEditor returns
    // them.
    _failuresCtrl = new OTableBlocFailuresAll(_failuresModel);
    return _failuresCtrl;
  }

  public class OTableBlocFailuresAll extends OTableBlocFailures
  {
    public OTableBlocFailuresAll(OModelBlocFailures model)
    {
      super(model);
    }

    protected OTableBlocFailuresAll()
    {
      super();
    }

    /**
     * The clone is made through the protected no-argument constructor and then copies this table's
     * state.
     */
    @Override
    public CvtJXTable clone()
    {
      OTableBlocFailuresAll clone = new OTableBlocFailuresAll();
      clone.copy(this);
      return clone;
    }

    /**
     * Team and spare sort by resource name; other columns keep the base sorter's comparators,
     * which sort column 0 by log name.
     */
    @Override
    public TableRowSorter<? extends TableModel> createDefaultRowSorter(TableModel model)
    {
      return new BlocFailuresRowSorter(model)
      {
        @Override
        public Comparator<?> getComparator(int column)
        {
          switch (column)
          {
            case COL_TEAM:
            case COL_SPARE:
              return new LogComparatorName();
            default:
              return super.getComparator(column);
          }
        }
      };
    }

    /**
     * Returns the same shared editor instance every time for team and spare.
     */
    @Override
    public TableCellEditor getColumnCellEditor(int col)
    {
      if (col == COL_TEAM)
        return _cboTeam;
      else if (col == COL_SPARE) return _cboSpare;

      return super.getColumnCellEditor(col);
    }
  }

}
