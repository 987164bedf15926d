/*
 * Defines the transition table of a quantitative Petri net as a chain of column delegates,
 * registered under keys in addDelegates in display order. Each inner delegate maps one property of
 * the row's Logical to one or more columns. It reads the value for display, supplies the editor
 * and renderer, and turns an edited value into a command that changes the document. Law and code
 * columns use parameter-compiling commands, boolean columns use the inherited boolean column with
 * a few storage variants, and the simulation columns are read-only.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.CvtLawTableCellRenderer;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petri.Doc.PLogTrans;

import Petri12.Cmd.CmdLogModifierFLQParamCompiler;
import Petri12.Cmd.CmdLogModifierLawQParamCompiler;
import Petri12.Doc.QLogTrans;
import Petri12.MoK12LawPanel;
import Petri12.QCodeEditor;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table des transitions d'un reseau de Petri quantitatif (type 4) : colonnes de base (numero,
 * nom, nom automatique, description, page), lois de delai et de tir, garde, affectations,
 * priorite, memoire et amnesie, affectations sequentielles, equiprobabilite, tir limite,
 * transition dynamique, historique, resultat specifique, puis l'etat de simulation (tirable,
 * date de tir).
 */
@SuppressWarnings("serial")
public class QModelTableTrans extends ModelTableLogWithDelegates
{
  public QModelTableTrans(Appl appl)
  {
    // Passes 4 as the data type of the rows the table lists.
    super(appl, 4);
  }

  @Override
  protected void addDelegates()
  {
    addDelegate(ModelTableLogBasic.TABLE_KEY, new ModelTableLogBasic(this));
    addDelegate("Delay", new LawDelegate(this, "DLG_TRANS_DELAY", PLogTrans.PROP_DELAY));
    addDelegate("Fire", new LawDelegate(this, "DLG_TRANS_FIRE", QLogTrans.PROP_FIRE));
    // The last argument is the code target given to the editor and the compiler: 2 for the guard,
    // 4 for affectations, and 1 for priority and amnesia. CodeDelegate changes 4 to 7 on
    // sequential rows.
    addDelegate("MsgIn", new CodeDelegate(this, "DLG_TRANS_GUARD", PLogTrans.PROP_MSGIN, 2));
    addDelegate("MsgOut", new CodeDelegate(this, "DLG_TRANS_AFFECT", PLogTrans.PROP_MSGOUT, 4));
    addDelegate("Prio", new CodeDelegate(this, "DLG_TRANS_PRIO", QLogTrans.PROP_PRIO, 1));
    addDelegate("Memory", new BoolDelegate(this, "DLG_TRANS_MEMORY", "Memory"));
    addDelegate("Amne", new CodeDelegate(this, "DLG_TRANS_AMNESIA", QLogTrans.PROP_AMNESIA, 1));
    addDelegate("Seq", new BoolDelegate(this, "DLG_TRANS_SEQ", QLogTrans.PROP_SEQ));
    addDelegate("Equi", new EquiDelegate(this));
    addDelegate("Limit", new LimitDelegate(this));
    addDelegate("Dyn", new BoolDelegate(this, "DLG_TRANS_DYN", QLogTrans.PROP_DYN));
    addDelegate("Histo", new BoolDelegate(this, "DLG_TRANS_HISTO", "Histo"));
    addDelegate("SpecifResult", new BoolDelegate(this, "DLG_TRANS_SPECIF_RESULT_FREQ", QLogTrans.PROP_SPECIF_RESULT));
    addDelegate("Simul", new SimulDelegate(this));
  }

  // ------------------------------------------------------------------------------------------

  /** Colonne booleenne (libelle ResPetri12) */
  protected static class BoolDelegate extends ModelTableLogPropCvtBool
  {
    private final String _key;

    public BoolDelegate(ModelTableLogAbstract base, String key, String prop)
    {
      // No title key is passed, because getColumnName is overridden to read ResPetri12; the
      // column's default value is false.
      super(base, null, prop);
      _key = key;
      setDefault(false);
    }

    @Override
    public String getColumnName(int column)
    {
      return ResPetri12.getString(_key);
    }

    @Override
    public int getColPreferedSize(int col)
    {
      return 40;
    }
  }

  /** Colonne d'une loi (delai ou tir), editee dans la boite des lois Moca */
  protected static class LawDelegate extends ModelTableLogDelegate
  {
    private final String _key;
    private final String _prop;

    public LawDelegate(ModelTableLogAbstract base, String key, String prop)
    {
      super(base);
      _key = key;
      _prop = prop;
    }

    @Override
    public int getColumnCount()
    {
      return 1;
    }

    @Override
    public String getColumnName(int column)
    {
      return ResPetri12.getString(_key);
    }

    @Override
    public Class getColumnClass(int column)
    {
      return Law.class;
    }

    @Override
    public int getColPreferedSize(int col)
    {
      return 100;
    }

    @Override
    public String getProperty(int columnIndex)
    {
      return _prop;
    }

    @Override
    public int getColumnIdxForProp(String prop)
    {
      return _prop.equals(prop) ? 0 : -1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Logical log = getLogical(rowIndex);
      // Returns the Law object itself, which the law renderer and Moca12TableCellEditor work on; a
      // missing row gives null.
      return (log == null) ? null : log.getProperty(_prop);
    }

    @Override
    public boolean isCellEditable(int r, int c)
    {
      return true;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int column)
    {
      // A new editor is built on each call. Its law manager is the fire manager for the fire
      // column and the delay manager otherwise, so a cell with no law gets a default law of the
      // matching kind.
      Moca12TableCellEditor editor = new Moca12TableCellEditor();
      editor.setType(MoK12LawPanel.LAW_PARAM_TARGET);
      editor.setLawManager(LawManager.getManager(QLogTrans.PROP_FIRE.equals(_prop) ? QLogTrans.FIRE_MANAGER_ID : QLogTrans.DELAY_MANAGER_ID));
      return editor;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column)
    {
      return new CvtLawTableCellRenderer(this);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
    {
      // Values that are not laws give no command; a Law is stored through a command that also
      // compiles its parameters for the law target.
      if (!(item instanceof Law))
        return null;
      CmdLogModifierLawQParamCompiler cmd = new CmdLogModifierLawQParamCompiler(getDoc(), log, _prop, MoK12LawPanel.LAW_PARAM_TARGET,
          (Law)item);
      return cmd;
    }
  }

  /** Colonne de code Moca (garde, affectations, priorite, amnesie) */
  protected static class CodeDelegate extends ModelTableLogDelegate
  {
    private final String _key;
    private final String _prop;
    private final int _target;

    public CodeDelegate(ModelTableLogAbstract base, String key, String prop, int target)
    {
      super(base);
      _key = key;
      _prop = prop;
      _target = target;
    }

    /** @return la cible du code de cette ligne (affectations sequentielles : 7) */
    protected int getTarget(Logical log)
    {
      // Affectation code of a transition marked sequential is compiled with target 7 instead of 4;
      // every other column and row keeps its own target.
      if (_target == 4 && log != null && log.isBoolProperty(QLogTrans.PROP_SEQ))
        return 7;
      return _target;
    }

    @Override
    public int getColumnCount()
    {
      return 1;
    }

    @Override
    public String getColumnName(int column)
    {
      return ResPetri12.getString(_key);
    }

    @Override
    public Class getColumnClass(int column)
    {
      return String.class;
    }

    @Override
    public int getColPreferedSize(int col)
    {
      return 100;
    }

    @Override
    public String getProperty(int columnIndex)
    {
      return _prop;
    }

    @Override
    public int getColumnIdxForProp(String prop)
    {
      return _prop.equals(prop) ? 0 : -1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Logical log = getLogical(rowIndex);
      FormatLogicals fl = (log == null) ? null : log.getFLProperty(_prop);
      // Shows the formatted text of the code, or an empty string when the row or the property is
      // missing.
      return (fl == null) ? "" : fl.getFormatedText();
    }

    @Override
    public boolean isCellEditable(int r, int c)
    {
      return true;
    }

    @Override
    public boolean isTooltipFocusable(int row, int column)
    {
      return true;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int column)
    {
      // The column-wide editor uses the fixed target, while getCellEditor below picks the target
      // per row, so sequential affectations get 7.
      return new QCodeEditor(_target, true, this);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col)
    {
      return new QCodeEditor(getTarget(getLogical(row)), true, this);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException
    {
      // A null value clears the code; otherwise the text is wrapped in a new FormatLogicals and
      // compiled with the row's target.
      String txt = (item == null) ? "" : item.toString();
      CmdLogModifierFLQParamCompiler cmd = new CmdLogModifierFLQParamCompiler(getDoc(), log, _prop, new FormatLogicals(txt),
          getTarget(log));
      // les commandes faites dans la boite d'edition (creation de variables) y sont deja faites
      return cmd;
    }
  }

  /** Equiprobabilite : "Equi" est "1" ou vide */
  protected static class EquiDelegate extends BoolDelegate
  {
    public EquiDelegate(ModelTableLogAbstract base)
    {
      super(base, "DLG_TRANS_EQUI", QLogTrans.PROP_EQUI);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Logical log = getLogical(rowIndex);
      Object equi = (log == null) ? null : log.getProperty(QLogTrans.PROP_EQUI);
      // Any value that is not blank reads as checked, so " " reads as false and "1" as true.
      return Boolean.valueOf(equi != null && equi.toString().trim().length() > 0);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
    {
      boolean equi = Boolean.TRUE.equals(item);
      // Writing stores "1" when checked and an empty text when unchecked, compiled with target 1.
      return new CmdLogModifierFLQParamCompiler(getDoc(), log, QLogTrans.PROP_EQUI, new FormatLogicals(equi ? "1" : ""), 1);
    }
  }

  /** Tir limite a un par histoire : "Limit" vaut 1 ou 0 */
  protected static class LimitDelegate extends BoolDelegate
  {
    public LimitDelegate(ModelTableLogAbstract base)
    {
      super(base, "DLG_TRANS_LIMIT", QLogTrans.PROP_LIMIT);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Logical log = getLogical(rowIndex);
      Object limit = (log == null) ? null : log.getProperty(QLogTrans.PROP_LIMIT);
      // Only a number greater than 0 reads as checked; a missing or non-numeric value reads as
      // false.
      return Boolean.valueOf(limit instanceof CvtNumber && ((CvtNumber)limit).Long() > 0);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
    {
      // Stored as a plain number, 1 or 0, through a property change that does not involve the
      // compiler.
      return new CmdLogChgDataProperty(getDoc(), log, QLogTrans.PROP_LIMIT, new CvtLong(Boolean.TRUE.equals(item) ? 1L : 0L));
    }
  }

  /** Etat de simulation : tirable et date de tir (lecture seule) */
  protected static class SimulDelegate extends ModelTableLogDelegate
  {
    public SimulDelegate(ModelTableLogAbstract base)
    {
      super(base);
    }

    @Override
    public int getColumnCount()
    {
      // Column 0 shows whether the transition is fireable and column 1 shows its firing time.
      return 2;
    }

    @Override
    public String getColumnName(int column)
    {
      return ResPetri12.getString(column == 0 ? "DLG_TRANS_VALID" : "DLG_TRANS_FIRING_TIME");
    }

    @Override
    public Class getColumnClass(int column)
    {
      return column == 0 ? Boolean.class : Double.class;
    }

    @Override
    public int getColPreferedSize(int col)
    {
      return 50;
    }

    @Override
    public int[] getDefaultCols()
    {
      // An empty array keeps both columns out of the default set.
      return new int[] {};
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Logical log = getLogical(rowIndex);
      if (!(log instanceof PLogTrans))
        return null;
      if (columnIndex == 0)
        return Boolean.valueOf(((PLogTrans)log).isValid());
      Object time = log.getProperty(PLogTrans.PROP_FIRING_TIME);
      // The firing time is read as a float and widened to Double to match getColumnClass; a
      // non-numeric value gives null.
      return (time instanceof CvtNumber) ? Double.valueOf(((CvtNumber)time).Float()) : null;
    }

    @Override
    public boolean isCellEditable(int r, int c)
    {
      // Both columns are read-only, which matches getModificationCommand returning null.
      return false;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
    {
      return null;
    }
  }
}
