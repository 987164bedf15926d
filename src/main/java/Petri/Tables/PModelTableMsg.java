/*
 * Table model for the PLogMsg logicals of a document; isDataForMe filters the rows. getValueAt
 * maps four column indexes to properties. Edits to the initial value or the description are
 * returned as CmdLogChgDataProperty commands on the document rather than applied directly.
 */
package Petri.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;

import Petri.Doc.PLogMsg;
import Petri.Doc.PLogVar;
import Petri.Res.ResPetri;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

/**
 * Table des messages d'un reseau de Petri (variables booleennes "M" + numero) : numero, valeur
 * initiale (modifiable), valeur courante (en simulation) et description.
 */
@SuppressWarnings("serial")
public class PModelTableMsg extends ModelTableLog
{
  /**
   * Column indexes shared by every switch below; getColumnCount returns 4, so these must stay 0 to
   * 3.
   */
  protected static final int IDX_ID = 0;
  protected static final int IDX_INIT = 1;
  protected static final int IDX_VALUE = 2;
  protected static final int IDX_DESC = 3;

  public PModelTableMsg(Appl appl)
  {
    super(appl, 100);
  }

  @Override
  protected boolean isDataForMe(Logical log)
  {
    return log instanceof PLogMsg;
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
    case IDX_ID:
      return ResCvt.getString("GLOBAL_NUMBER");
    case IDX_INIT:
      return ResPetri.getString("DLG_MSG_INIT");
    case IDX_VALUE:
      return ResPetri.getString("DLG_MSG_VALUE");
    case IDX_DESC:
      return ResCvt.getString("GLOBAL_DESCRIPTION");
    default:
      // An index outside 0 to 3 gets the header "Error".
      return "Error";
    }
  }

  @Override
  public Class getColumnClass(int column)
  {
    switch (column)
    {
    // Both value columns report CvtBool, so the table picks renderers and editors for that class.
    case IDX_ID:
      return Long.class;
    case IDX_INIT:
    case IDX_VALUE:
      return CvtBool.class;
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
    case IDX_ID:
      return log.getLongProperty("ID");
    case IDX_INIT:
      return log.getProperty("Init");
    case IDX_VALUE:
    {
      // With no current value property, the current column repeats the initial value.
      Object value = log.getProperty(PLogVar.PROP_VALUE);
      return (value == null) ? log.getProperty("Init") : value;
    }
    case IDX_DESC:
      return log.getProperty("Desc");
    default:
      return null;
    }
  }

  @Override
  public boolean isCellEditable(int r, int c)
  {
    // Only the initial value and the description are editable; the number and the current value
    // are read only.
    return c == IDX_INIT || c == IDX_DESC;
  }

  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
  {
    switch (c)
    {
    case IDX_INIT:
    {
      // Accepts a CvtBool, a Boolean or any text. Text goes through Boolean.parseBoolean, so
      // "TRUE" gives true, while "yes" or a null item (which becomes "null") gives false.
      boolean value = (item instanceof CvtBool) ? ((CvtBool)item).Bool()
          : (item instanceof Boolean) ? ((Boolean)item).booleanValue() : Boolean.parseBoolean(String.valueOf(item).trim());
      return new CmdLogChgDataProperty(getDoc(), log, "Init", new CvtBool(value));
    }
    case IDX_DESC:
      // A null description is stored as an empty string.
      return new CmdLogChgDataProperty(getDoc(), log, "Desc", item == null ? "" : item.toString());
    default:
      // Other columns produce no command.
      return null;
    }
  }
}
