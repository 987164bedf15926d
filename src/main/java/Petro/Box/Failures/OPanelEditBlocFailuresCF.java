/*
 * Failure editing panel that passes FailureType.C to its model and has three editable columns: a
 * lambda percentage, a team and a spare. It follows the same lifecycle as the other panel.
 * createTable builds the model, the table and the shared combo editors; copyToCtrl refreshes the
 * combo models and reloads the model with the row filter detached and then reattached; trash
 * empties everything. The lambda value is read from and written to a CriticalFailures entry of the
 * machine log, whose index comes from getFailureIdx, while team and spare edits go through the
 * base helpers.
 */
package Petro.Box.Failures;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.DataComboBoxModelLogWithNoValue;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithCompletion;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Res.ResPetro;
import Petro.Util.FailureStatCode;
import Petro.Util.FailureUtils;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Filters;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class OPanelEditBlocFailuresCF extends OPanelEditBlocFailures
{
  /**
   * Shared combo editors for team and spare, created in createTable; copyToCtrl and trash swap in
   * new models.
   */
  private ComboBoxCellEditor _cboTeam  = null;
  private ComboBoxCellEditor _cboSpare = null;

  @Override
  public void trash()
  {
    super.trash();
    _cboTeam.setModel(new DefaultComboBoxModel<>());
    _cboSpare.setModel(new DefaultComboBoxModel<>());
  }

  @Override
  public void copyToCtrl()
  {
    // Combo models are rebuilt from the data manager on each call, using the same type codes that
    // convertStringToModelObject uses for these columns.
    _cboTeam.setModel(new DataComboBoxModelLogWithNoValue(_mng, 84, null));
    _cboSpare.setModel(new DataComboBoxModelLogWithNoValue(_mng, 83, null));

    // Il est important que le modèle du tableau de filtre soit ferme pendant la
    // modification du modèle du tableau
    // sinon l'objet OModelBlocFailuresCF sera utilise dans le tableau avant
    // d'être vidé.
    Filters filter = _failuresCtrl.getUserRowFilter();
    _failuresModel.init(null, null);

    _failuresCtrl.setUserRowFilter(null);

    // The model is reloaded before super.copyToCtrl so column widths fit the loaded rows; the
    // filter is put back only afterwards.
    _failuresModel.init(getDataManager(), _otherCmds);

    super.copyToCtrl();

    _failuresCtrl.setUserRowFilter(filter);
  }

  /**
   * Team and spare sit one index later than in the other panel because lambda takes index 2.
   */
  private static final int COL_LAMBDA = 2;
  private static final int COL_TEAM   = 3;
  private static final int COL_SPARE  = 4;

  public class OModelBlocFailuresCF extends OModelBlocFailures
  {
    public OModelBlocFailuresCF()
    {
      // Passes FailureType.C to the base model, where the other panel passes null.
      super(FailureStatCode.FailureType.C);

      addColumn(ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_LAMBDA"), null);
      addColumn(ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM"), null);
      addColumn(ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE"), null);
    }

    @Override
    protected Object[] createRow(OLogRotatingMachine log, FailureStatCode failure)
    {
      // Five slots: log, failure code, lambda text, team and spare.
      Object row[] = new Object[5];
      row[0] = log;
      row[1] = failure;

      // The failure's index selects which CriticalFailures entry holds its lambdaPrct property;
      // for example, index 2 reads the property path built from ("CriticalFailures", 2,
      // "lambdaPrct").
      int failureIndex = getFailureIdx(failure);

      FormatLogicals lbda = log.getFLProperty(OLogRotatingMachine.getComplexProperty(
            "CriticalFailures", failureIndex, "lambdaPrct"));

      // The cell holds the property's formatted text as a String, matching getColumnClass, rather
      // than the FormatLogicals object.
      row[COL_LAMBDA] = lbda.getFormatedText();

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
        case COL_LAMBDA:
          return String.class;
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
      // Unlike the other panel, spare stays editable for every failure type here; lambda, team and
      // spare all return true for each row.
      switch (column)
      {
        case COL_LAMBDA:
          return true;
        case COL_TEAM:
          return true;
        case COL_SPARE:
          return true;
        default:
          return super.isCellEditable(row, column);
      }

    }

    /**
     * failureIdx is computed up front, but only the lambda case uses it.
     */
    @Override
    protected CmdLogModifier getModificationCommand(OLogRotatingMachine log, FailureStatCode failure,
          int modelRow, int modelCol, Object aValue) throws GrifRuntimeException
    {
      int failureIdx = getFailureIdx(failure);

      switch (modelCol)
      {
        case COL_LAMBDA:
          // Lambda edits become an expression modifier on the same property path that createRow
          // reads, so the cell and the edit address the same CriticalFailures entry.
          return createExprModifier(log, aValue,
                OLogRotatingMachine.getComplexProperty("CriticalFailures", failureIdx, "lambdaPrct"),
                1);

        case COL_TEAM:
          return getTeamModificationCommand(log, failure, aValue);

        case COL_SPARE:
          return getSpareModificationCommand(log, failure, aValue);

        default:
          return super.getModificationCommand(log, failure, modelRow, modelCol, aValue);
      }
    }

    /**
     * Names typed into team or spare cells are looked up by name in the data manager with the type
     * codes the combo models use; other columns go to the base.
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
    // The model comes first, then the combo editors, then the table that returns them from
    // getColumnCellEditor.
    _failuresModel = new OModelBlocFailuresCF();
    _cboTeam = new ComboBoxCellEditor(new CvtComboBoxStatic());
    _cboTeam.setEditable(false);
    _cboSpare = new ComboBoxCellEditor(new CvtComboBoxStatic());
    _cboSpare.setEditable(false);
    _failuresCtrl = new OTableBlocFailuresCF(_failuresModel);
    return _failuresCtrl;
  }

  public class OTableBlocFailuresCF extends OTableBlocFailures
  {
    public OTableBlocFailuresCF(OModelBlocFailures model)
    {
      super(model);
    }

    protected OTableBlocFailuresCF()
    {
      super();
    }

    @Override
    public CvtJXTable clone()
    {
      OTableBlocFailuresCF clone = new OTableBlocFailuresCF();
      clone.copy(this);
      return clone;
    }

    /**
     * Team and spare sort by resource name; lambda, stored as text, falls through to
     * BlocFailuresRowSorter, which handles only column 0 itself.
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
     * Team and spare reuse the shared combo editors, while lambda gets a new string editor on
     * every call; that editor reads its completion list and data manager from _mng when it asks
     * for them.
     */
    @Override
    public TableCellEditor getColumnCellEditor(int col)
    {
      if (col == COL_TEAM)
        return _cboTeam;
      else if (col == COL_SPARE)
        return _cboSpare;
      else if (col == COL_LAMBDA)
        return new CvtStringCellEditorWithCompletion()
        {
          @Override
          public Collection<Object> getCompletionList()
          {
            return _mng.getCompletionList();
          }

          @Override
          protected DataManager getDataManager()
          {
            return _mng;
          }
        };

      return super.getColumnCellEditor(col);
    }
  }
}
