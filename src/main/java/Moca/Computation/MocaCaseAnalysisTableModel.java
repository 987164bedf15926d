/*
 * Adds three columns after the superclass's first two: number of stories, compute times and number
 * of processors. Their values are read from the case parameters' compute option group, and any
 * other column goes to the superclass. Only the story count can be edited here, and an accepted
 * edit becomes a command for the document.
 */
package Moca.Computation;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.CaseAnalysisTableModel;

import Cvt.Cmd.CmdChgOptionTools;
import Cvt.Cmd.Command;
import Cvt.Document;

import Moca.MocaOptions;
import Moca.ResMoca;

import Util.Math.TimeUnit;

/**
 * Table des calculs Moca a preparer (plusieurs documents a la fois) : en plus du document et du
 * cas, le nombre d'histoires (modifiable), les instants de calcul et le nombre de processeurs.
 */
@SuppressWarnings("serial")
public class MocaCaseAnalysisTableModel extends CaseAnalysisTableModel
{
  public static final int COL_NB_HISTORY = 2;
  public static final int COL_TIMES = 3;
  public static final int COL_NB_PROC = 4;

  /**
   * Must stay one more than the highest column index; a new column needs this raised and a case in
   * each switch below.
   */
  private static final int COL_COUNT = 5;

  public MocaCaseAnalysisTableModel()
  {
    super();
  }

  @Override
  public int getColumnCount()
  {
    return COL_COUNT;
  }

  @Override
  public String getColumnName(int col)
  {
    switch (col)
    {
    case COL_NB_HISTORY:
      return ResMoca.getString("DLG_DATABOX_NBR_HISTORY");
    case COL_TIMES:
      return ResMoca.getString("DLG_DATABOX_COMPUTE_TIMES");
    case COL_NB_PROC:
      return ResMoca.getString("DLG_DATABOX_NB_PROC");
    default:
      return super.getColumnName(col);
    }
  }

  @Override
  public Class<?> getColumnClass(int col)
  {
    switch (col)
    {
    case COL_NB_HISTORY:
    case COL_NB_PROC:
      return Long.class;
    default:
      return super.getColumnClass(col);
    }
  }

  @Override
  protected Object getValueAt(Document doc, CaseAnalysis ca, CAParams params, int col)
  {
    switch (col)
    {
    case COL_NB_HISTORY:
      return params.getProperty(MocaOptions.OPTION_COMPUTE, "NbrHistory");
    case COL_TIMES:
    {
      Object times = params.getProperty(MocaOptions.OPTION_COMPUTE, "ComputeTimes");
      // A missing or non-Long times type falls back to 0 before conversion.
      Object type = params.getProperty(MocaOptions.OPTION_COMPUTE, "TimesType");
      Object unit = params.getProperty(MocaOptions.OPTION_COMPUTE, "ComputeTimesUnit");
      // If the conversion throws a RuntimeException, the raw times text is shown instead of
      // failing the cell.
      try
      {
        return MocaOptions.getConvertedComputeString(String.valueOf(times), (type instanceof Long) ? (Long)type : Long.valueOf(0),
            TimeUnit.getUnit(String.valueOf(unit)));
      }
      catch (RuntimeException e)
      {
        return String.valueOf(times);
      }
    }
    case COL_NB_PROC:
      // With MultiProc off, the cell shows 1 whatever NbProc holds.
      return params.isProperty(MocaOptions.OPTION_COMPUTE, "MultiProc") ? params.getProperty(MocaOptions.OPTION_COMPUTE, "NbProc") : Long.valueOf(1);
    default:
      return super.getValueAt(doc, ca, params, col);
    }
  }

  @Override
  public boolean isCellEditable(int row, int col)
  {
    if (col == COL_NB_HISTORY)
      return true;
    return super.isCellEditable(row, col);
  }

  @Override
  protected Command getModificationCommand(Object aValue, Document doc, CaseAnalysis ca, CAParams params, int col)
  {
    // Only positive numbers are accepted, truncated to a Long: 12.7 becomes 12, while 0, -5 or a
    // String fall through to the superclass.
    if (col == COL_NB_HISTORY && aValue instanceof Number && ((Number)aValue).longValue() > 0)
      return new CmdChgOptionTools(doc, params, MocaOptions.OPTION_COMPUTE, "NbrHistory", Long.valueOf(((Number)aValue).longValue()));
    return super.getModificationCommand(aValue, doc, ca, params, col);
  }

  @Override
  public int getColPreferedSize(int col)
  {
    switch (col)
    {
    case COL_NB_HISTORY:
    case COL_NB_PROC:
      return 60;
    // The times column gets the widest size because it shows the formatted list of instants.
    case COL_TIMES:
      return 150;
    default:
      return super.getColPreferedSize(col);
    }
  }
}
