/*
 * Shows statistical states as a four-column table: name, definition text, histogram flag and
 * creation order. Values come from the "Name", "Define", "Histo" and "$Create" properties of each
 * row's logical. The first three columns are editable, and getModificationCommand turns an edit
 * into a command using the same column indices.
 */
package Petri.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogUtils;

import Petri.Doc.PLogStat;
import Petri.Res.ResPetri;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

/**
 * Table des etats statistiques d'un reseau de Petri : nom, definition (une expression) et calcul
 * de l'histogramme.
 */
@SuppressWarnings("serial")
public class PModelTableStat extends ModelTableLog
{
  protected static final int IDX_NAME = 0;
  protected static final int IDX_DEFINE = 1;
  protected static final int IDX_HISTO = 2;
  protected static final int IDX_CREATE = 3;

  public PModelTableStat(Appl appl)
  {
    super(appl, 106);
  }

  @Override
  protected boolean isDataForMe(Logical log)
  {
    return log instanceof PLogStat;
  }

  @Override
  public int getColumnCount()
  {
    return 4;
  }

  @Override
  public String getColumnName(int column)
  {
    switch (column)
    {
    case IDX_NAME:
      return ResCvt.getString("GLOBAL_NAME");
    case IDX_DEFINE:
      return ResCvt.getString("GLOBAL_DEFINITION");
    case IDX_HISTO:
      return ResPetri.getString("GLOBAL_HST");
    case IDX_CREATE:
      return ResCvt.getString("DLG_DATA_CREATION_ORDER");
    default:
      return "Error";
    }
  }

  @Override
  public Class getColumnClass(int column)
  {
    switch (column)
    {
    case IDX_HISTO:
      return Boolean.class;
    case IDX_CREATE:
      return Long.class;
    default:
      return String.class;
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Logical log = getLogical(rowIndex);
    if (log == null)
      return null;
    switch (columnIndex)
    {
    case IDX_NAME:
      return log.getProperty("Name");
    case IDX_DEFINE:
    {
      FormatLogicals fl = log.getFLProperty("Define");
      // A missing definition shows as an empty string rather than null. Otherwise the cell shows
      // the formula's readable text.
      return (fl == null) ? "" : fl.getUserUnderstandableName();
    }
    case IDX_HISTO:
      return log.isBoolProperty("Histo");
    case IDX_CREATE:
      return log.getLongProperty("$Create");
    default:
      return null;
    }
  }

  @Override
  public boolean isCellEditable(int r, int c)
  {
    // Name, definition and histogram flag (columns 0 to 2) are editable. Creation order is
    // read-only.
    return c <= IDX_HISTO;
  }

  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
  {
    switch (c)
    {
    case IDX_NAME:
      return ModelTableLogUtils.getNodeNameModificationCommand(item, log);
    case IDX_DEFINE:
      // A null edit is passed on as an empty string. ModelTableLogUtils builds the formula command
      // from that text.
      return ModelTableLogUtils.getFLCmdLogModifier(log, "Define", item == null ? "" : item.toString());
    case IDX_HISTO:
      // Only Boolean.TRUE sets the flag. Any other value, including null or the string "true",
      // stores false.
      return new CmdLogChgDataProperty(getDoc(), log, "Histo", new CvtBool(Boolean.TRUE.equals(item)));
    default:
      return null;
    }
  }
}
