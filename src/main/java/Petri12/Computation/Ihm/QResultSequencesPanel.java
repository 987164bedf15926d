/*
 * Shows sequence generation results in two tables: the list of sequences, and the histories of the
 * sequence selected in that list. A selection listener on the sequence table feeds the history
 * model. setResults replaces the list and clears the histories.
 */
package Petri12.Computation.Ihm;

import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Moca.Computation.SeqGen.MocaCAResultSequences;
import Moca.ResMoca;

import Petri12.Computation.QMocaCaseAnalysis;

import Util.DigitsFormater;

import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Resultats de la generation de sequences : la liste des sequences de tirs menant a la cible (rang,
 * nombre d'histoires, proportion, transitions) et, pour la sequence choisie, ses histoires
 * (numero, graine, date d'atteinte).
 */
@SuppressWarnings("serial")
public class QResultSequencesPanel extends CvtJTabbedPanelEX
{
  /**
   * Models are created at field initialisation so the constructor can build the tables and the
   * listener on them.
   */
  private final SequencesModel _seqModel = new SequencesModel();
  private final SeqHistoDetailModel _hstModel = new SeqHistoDetailModel();
  private final CvtJXTablePanelResult _seqTable;
  private final CvtJXTablePanelResult _hstTable;

  public QResultSequencesPanel(QMocaCaseAnalysis ca)
  {
    super();
    setKeyTitle("DLG_SEQUENCES_TITLE");
    _seqTable = new CvtJXTablePanelResult(_seqModel);
    _seqTable.setKeyTitle("DLG_SEQUENCES_LIST");
    _hstTable = new CvtJXTablePanelResult(_hstModel);
    _hstTable.setKeyTitle("DLG_SEQUENCES_HISTORIES");
    _seqTable.getTable().getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
      // Intermediate events while the selection is still adjusting are ignored; the history table
      // updates once the selection settles.
      if (e.getValueIsAdjusting())
        return;
      int row = _seqTable.getTable().getSelectedRow();
      // The view row is converted to a model row because the table can be sorted. No selection
      // (-1) clears the histories.
      MocaCAResultSequences.Sequence seq = (row < 0) ? null : _seqModel.get(_seqTable.getTable().convertRowIndexToModel(row));
      _hstModel.setHsts(seq == null ? null : seq.getHistories());
    });
    addAvailableTab(_seqTable);
    addAvailableTab(_hstTable);
    // The table is filled last, after the tabs and the listener are in place.
    setResults(ca);
  }

  public void setDigitsFormater(DigitsFormater df)
  {
    _seqTable.setDigitsFormater(df);
    _hstTable.setDigitsFormater(df);
  }

  /** @param ca le calcul, ou null pour vider les tables */
  public void setResults(QMocaCaseAnalysis ca)
  {
    _seqModel.setSequences(ca == null ? null : ca.getSequences());
    // Histories are cleared because the old selection referred to the previous list.
    _hstModel.setHsts(null);
  }

  /** Table des sequences */
  private static class SequencesModel extends AbstractTableModel
  {
    private static final String[] KEYS = { "DLG_CASEANALYSIS_SEQGEN_ORDER", "DLG_CASEANALYSIS_SEQGEN_COUNT", "DLG_CASEANALYSIS_SEQGEN_RATIO",
        "DLG_CASEANALYSIS_SEQGEN_TRANSITIONS" };

    private MocaCAResultSequences _sequences;

    void setSequences(MocaCAResultSequences sequences)
    {
      _sequences = sequences;
      fireTableDataChanged();
    }

    MocaCAResultSequences.Sequence get(int row)
    {
      // No result, or a row past the end, gives null, so getValueAt returns null for that row.
      return (_sequences == null || row >= _sequences.size()) ? null : _sequences.get(row);
    }

    @Override
    public int getRowCount()
    {
      return (_sequences == null) ? 0 : _sequences.size();
    }

    @Override
    public int getColumnCount()
    {
      return KEYS.length;
    }

    @Override
    public String getColumnName(int column)
    {
      return ResMoca.getString(KEYS[column]);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
      // Order and count are Long, ratio is Double and transitions are String, matching getValueAt.
      switch (columnIndex)
      {
      case 0:
      case 1:
        return Long.class;
      case 2:
        return Double.class;
      default:
        return String.class;
      }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      MocaCAResultSequences.Sequence seq = get(rowIndex);
      if (seq == null)
        return null;
      switch (columnIndex)
      {
      case 0:
        return seq.getOrder();
      case 1:
        return seq.getCount();
      case 2:
        return seq.getRatio();
      default:
      {
        List<String> trs = seq.getTransitions();
        // Transitions are joined with " ; ", so ["T1", "T2"] gives "T1 ; T2"; a null list gives an
        // empty string.
        return (trs == null) ? "" : String.join(" ; ", trs);
      }
      }
    }
  }
}
