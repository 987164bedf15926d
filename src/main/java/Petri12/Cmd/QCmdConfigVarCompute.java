/*
 * Lets the user edit the Moca statistics configuration of one or more variables in a shared
 * dialog, then applies it to all of them as one undoable step. The constructor snapshots each
 * variable's statistic properties and Observed flag. firstdo fills the dialog from the first
 * variable, shows it modally, reads the entered map and then calls redo. Both undo and redo go
 * through apply, which wraps the property writes between willBeModified and modified notifications
 * of the logical manager for every variable.
 */
package Petri12.Cmd;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;

import Petri12.Box.QBoxEditVarCompute;
import Petri12.Doc.QLogVar;
import Petri12.Doc.WithEtatStat;
import Petri12.EtatStatUtils;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration du calcul Moca de variables observees (types de statistiques, instants,
 * chronogramme, histogrammes : les proprietes {@link WithEtatStat#PROPERTIES}) dans la boite
 * {@link QBoxEditVarCompute}. La boite est remplie depuis la premiere variable ; la configuration
 * saisie est donnee a toutes les variables, qui deviennent observees.
 */
public class QCmdConfigVarCompute extends Command
{
  /**
   * Variables to configure; index i here matches index i of _oldProps and _oldObserved.
   */
  protected final List<QLogVar> _vars = new ArrayList<QLogVar>();
  protected final Window _parent;

  /** Proprietes de chaque variable avant la commande */
  protected final List<Map<String, Object>> _oldProps = new ArrayList<Map<String, Object>>();
  /** Valeur de "Observed" de chaque variable avant la commande */
  protected final List<CvtBool> _oldObserved = new ArrayList<CvtBool>();
  /** Configuration saisie */
  protected Map<String, Object> _newProps;

  /** Commande vide */
  public QCmdConfigVarCompute(Document doc)
  {
    // With no variables, firstdo marks this command as without effect.
    super(doc);
    _parent = null;
  }

  public QCmdConfigVarCompute(Document doc, QLogVar var, Window parent)
  {
    this(doc, Collections.singletonList(var), parent);
  }

  public QCmdConfigVarCompute(Document doc, List<QLogVar> vars, Window parent)
  {
    super(doc);
    // A null list leaves _vars empty.
    if (vars != null)
      _vars.addAll(vars);
    _parent = parent;
    for (QLogVar var : _vars)
    {
      _oldProps.add(EtatStatUtils.getProperties(var));
      Object observed = var.getProperty("Observed");
      // A missing or non-CvtBool Observed value is snapshotted as false, so undo writes false
      // back.
      _oldObserved.add((observed instanceof CvtBool) ? (CvtBool)observed : new CvtBool(false));
    }
  }

  /**
   * One dialog is cached for all instances and rebuilt when the application's refresh code or the
   * parent window changes.
   */
  private static QBoxEditVarCompute __dlg = null;
  private static int __codeRefresh = -1;
  private static Window __parent = null;

  /** @return la boite de configuration (partagee) */
  protected QBoxEditVarCompute getDlg()
  {
    Appl appl = _doc.getAppl();
    // Without an explicit parent, the application's current modal window is used.
    Window parent = (_parent != null) ? _parent : appl.getCurrentModal();
    if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __parent != parent)
    {
      __dlg = new QBoxEditVarCompute(parent);
      __codeRefresh = appl.getCodeRefresh();
      __parent = parent;
    }
    return __dlg;
  }

  /** Remplit la boite depuis la premiere variable */
  protected void toDlg(QBoxEditVarCompute dlg)
  {
    // Only the first variable fills the dialog; redo then gives its settings, as edited, to the
    // other variables as well.
    if (!_vars.isEmpty())
      dlg.initFromVar(_vars.get(0));
  }

  /** Lit la configuration saisie */
  protected void fromDlg(QBoxEditVarCompute dlg)
  {
    // Entries are copied into a map this command owns, so redo replays the configuration as it was
    // confirmed.
    _newProps = new HashMap<String, Object>(dlg.getConfigMap());
    // Forced to true, so every configured variable becomes observed.
    _newProps.put("Observed", new CvtBool(true));
  }

  @Override
  public void firstdo()
  {
    if (_vars.isEmpty())
    {
      withoutEffect = true;
      return;
    }
    QBoxEditVarCompute dlg = getDlg();
    toDlg(dlg);
    // Cancelling the dialog leaves the variables untouched.
    if (!dlg.DoModal())
    {
      withoutEffect = true;
      return;
    }
    fromDlg(dlg);
    // The first application runs through redo, so firstdo and later redos share the same path.
    redo();
  }

  protected void undoProperties()
  {
    for (int i = 0; i < _vars.size(); i++)
    {
      QLogVar var = _vars.get(i);
      Map<String, Object> props = _oldProps.get(i);
      for (String key : WithEtatStat.PROPERTIES)
        var.setProperty(key, props.get(key));
      var.setProperty("Observed", _oldObserved.get(i));
    }
  }

  protected void redoProperties()
  {
    // Null when the dialog was never confirmed, so there is nothing to apply.
    if (_newProps == null)
      return;
    for (QLogVar var : _vars)
    {
      for (String key : WithEtatStat.PROPERTIES)
        if (_newProps.containsKey(key))
          var.setProperty(key, copy(_newProps.get(key)));
      var.setProperty("Observed", copy(_newProps.get("Observed")));
    }
  }

  private static Object copy(Object val)
  {
    // CvtCloneable values are cloned; other values are shared as they are.
    if (val instanceof Util.Bean.CvtCloneable)
      return ((Util.Bean.CvtCloneable)val).clone();
    return val;
  }

  private void apply(boolean redo)
  {
    DataManager mng = _doc.getLogicalManager();
    // Events are kept so that every willBeModified gets its matching modified once all writes are
    // done.
    List<LogEvent> evts = new ArrayList<LogEvent>();
    for (QLogVar var : _vars)
    {
      LogEvent evt = new LogEvent(var, true);
      evts.add(evt);
      mng.willBeModified(evt);
    }
    if (redo)
      redoProperties();
    else
      undoProperties();
    for (LogEvent evt : evts)
      mng.modified(evt);
    _doc.setModified(true);
    refresh();
  }

  @Override
  public void undo()
  {
    apply(false);
  }

  @Override
  public void redo()
  {
    apply(true);
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
