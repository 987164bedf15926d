/*
 * Shows the document's places as an eight-column table. getValueAt reads each cell from a named
 * property of the row's logical, and getColumnClass and getColPreferedSize give each column its
 * type and width. Only the first four columns accept edits. An edit is not written to the logical
 * directly: getModificationCommand turns the typed value into a command object. The IDX_ constants
 * are the column positions shared by every switch, so changing one value moves that column in all
 * methods at once.
 */
package Petri.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogUtils;

import Petri.Doc.PLogPlace;
import Petri.Res.ResPetri;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;

/**
 * Table des places d'un reseau de Petri : numero, nom, nom automatique, marquage initial
 * (modifiables), puis marquage courant (en simulation), description, localisation et ordre de
 * creation.
 */
@SuppressWarnings("serial")
public class PModelTablePlace extends ModelTableLog
{
  /**
   * Column positions from 0 to 7 to match getColumnCount's 8. A new column needs a new constant, a
   * higher count and a case in each switch below.
   */
  protected static final int IDX_ID = 0;
  protected static final int IDX_NAME = 1;
  protected static final int IDX_AUTONAME = 2;
  protected static final int IDX_INIT = 3;
  protected static final int IDX_JETS = 4;
  protected static final int IDX_DESC = 5;
  protected static final int IDX_LOCALISATION = 6;
  protected static final int IDX_CREATE = 7;

  public PModelTablePlace(Appl appl)
  {
    super(appl, 3);
  }

  @Override
  protected boolean isDataForMe(Logical log)
  {
    // Returns true only for place logicals, so this model treats no other kind of logical as place
    // data.
    return log instanceof PLogPlace;
  }

  @Override
  public int getColumnCount()
  {
    return 8;
  }

  @Override
  public String getColumnName(int column)
  {
    switch (column)
    {
    case IDX_ID:
      return ResCvt.getString("GLOBAL_NUMBER");
    case IDX_NAME:
      return ResCvt.getString("GLOBAL_NAME");
    case IDX_AUTONAME:
      return ResCvt.getString("GLOBAL_AUTO_NAME");
    case IDX_INIT:
      return ResPetri.getString("DLG_PLACE_INIT");
    case IDX_JETS:
      return ResPetri.getString("DLG_PLACE_JETS");
    case IDX_DESC:
      return ResCvt.getString("GLOBAL_DESCRIPTION");
    case IDX_LOCALISATION:
      return ResCvt.getString("GLOBAL_LOCALISATION");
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
    case IDX_ID:
    case IDX_INIT:
    case IDX_JETS:
    case IDX_CREATE:
      return Long.class;
    case IDX_AUTONAME:
      return Boolean.class;
    default:
      return String.class;
    }
  }

  @Override
  public int getColPreferedSize(int col)
  {
    switch (col)
    {
    case IDX_ID:
    case IDX_AUTONAME:
    case IDX_INIT:
    case IDX_JETS:
    case IDX_CREATE:
      return 40;
    default:
      return 100;
    }
  }

  @Override
  public int[] getDefaultCols()
  {
    // The number, name, initial marking and current marking are the default columns. Auto-name,
    // description, localisation and creation order are left out of the default set.
    return new int[] { IDX_ID, IDX_NAME, IDX_INIT, IDX_JETS };
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Logical log = getLogical(rowIndex);
    // A row with no logical gives null in every column.
    if (log == null)
      return null;
    switch (columnIndex)
    {
    case IDX_ID:
      return log.getLongProperty("ID");
    case IDX_NAME:
      return log.getProperty("Name");
    case IDX_AUTONAME:
      return log.getBoolProperty("AutoName");
    case IDX_INIT:
      return log.getLongProperty(PLogPlace.PROP_INIT);
    case IDX_JETS:
    {
      Object jets = log.getProperty(PLogPlace.PROP_JETS);
      // When the current-marking property is not a number (for example null), the initial marking
      // is shown instead. A place with initial marking 2 and no jets value shows 2 in both
      // columns.
      return (jets instanceof CvtNumber) ? Long.valueOf(((CvtNumber)jets).Long()) : log.getLongProperty(PLogPlace.PROP_INIT);
    }
    case IDX_DESC:
      return log.getProperty("Desc");
    case IDX_LOCALISATION:
      return log.getProperty("Localisation");
    case IDX_CREATE:
      return log.getLongProperty("$Create");
    default:
      return null;
    }
  }

  @Override
  public boolean isCellEditable(int r, int c)
  {
    // Columns 0 to 3 are editable: number, name, auto-name and initial marking. This works only
    // while IDX_INIT is the highest editable index, so any new editable column must sit before it.
    return c <= IDX_INIT;
  }

  @Override
  public String getProperty(int columnIndex)
  {
    switch (columnIndex)
    {
    case IDX_ID:
      return "ID";
    case IDX_NAME:
      return "Name";
    case IDX_INIT:
      return PLogPlace.PROP_INIT;
    default:
      return super.getProperty(columnIndex);
    }
  }

  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
  {
    switch (c)
    {
    case IDX_ID:
      return ModelTableLogUtils.getNodeIDModificationCommand(item, log);
    case IDX_NAME:
      return ModelTableLogUtils.getNodeNameModificationCommand(item, log);
    case IDX_AUTONAME:
      return ModelTableLogUtils.getNodeAutoNameModificationCommand(item, log);
    case IDX_INIT:
    {
      long value;
      try
      {
        // A Number is used as is, so 2.5 is truncated to 2. Any other value is trimmed and parsed:
        // " 5 " gives 5, while "" or "2.5" raises NumberFormatException, which is reported as a
        // value error.
        value = (item instanceof Number) ? ((Number)item).longValue() : Long.parseLong(item.toString().trim());
      }
      catch (NumberFormatException e)
      {
        throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR"));
      }
      // A negative marking is rejected with the same message. Zero is accepted.
      if (value < 0)
        throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR"));
      // The new initial marking is wrapped as a CvtLong and stored under PROP_INIT through a
      // property-change command for this document.
      return new CmdLogChgDataProperty(getDoc(), log, PLogPlace.PROP_INIT, new CvtLong(value));
    }
    default:
      // Columns with no edit rule give no command.
      return null;
    }
  }
}
