/*
 * Shows a list of Moca expressions, each beside its engine code and current value. init stores the
 * manager and the non-null expressions, and doCreate builds the table and a refresh button. Both
 * copyToCtrl and the button call evaluate, which rebuilds the parallel _codes and _values lists
 * and then tells the table model. ExprModel reads those two lists by row index, so evaluate always
 * adds exactly one entry to each list per expression. Calling init alone does not change the rows
 * on screen until evaluate runs.
 */
package Petri12.Box.Eval;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Moca.Computation.MocaEngineManager;
import Moca.Moca12ManagerEx;

import Petri12.Res.ResPetri12;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Mise au point d'expressions Moca : chaque expression est montree avec son code pour le moteur et
 * sa valeur, evaluee avec les valeurs de la simulation en cours (ou les valeurs initiales hors
 * simulation). Le bouton de mise a jour evalue a nouveau (apres un pas de simulation).
 */
@SuppressWarnings("serial")
public class Moca12BoxDebugExpression extends BoxDialogEXPanel
{
  /**
   * Set by init. Until init is called it is null, and every non-blank expression then shows "?".
   */
  private Moca12ManagerEx _mng;
  /**
   * Inputs to evaluate, without nulls. The table rows come from _codes and _values, not from this
   * list.
   */
  private final List<FormatLogicals> _exprs = new ArrayList<FormatLogicals>();
  private final List<String> _codes = new ArrayList<String>();
  private final List<String> _values = new ArrayList<String>();
  private ExprModel _model;

  public Moca12BoxDebugExpression()
  {
    super();
  }

  /**
   * @param mng le gestionnaire des donnees
   * @param fls les expressions (les nulles sont ignorees)
   */
  public void init(Moca12ManagerEx mng, FormatLogicals[] fls)
  {
    // Clears the previous expressions, but the shown codes and values stay until the next
    // evaluate.
    _mng = mng;
    _exprs.clear();
    if (fls != null)
      for (FormatLogicals fl : fls)
        if (fl != null)
          _exprs.add(fl);
  }

  /**
   * @param mng le gestionnaire des donnees
   * @param fl l'expression
   */
  public void init(Moca12ManagerEx mng, FormatLogicals fl)
  {
    // A single null expression leaves the list empty, so the table shows no rows.
    init(mng, new FormatLogicals[] { fl });
  }

  @Override
  public String getTitle()
  {
    return ResPetri12.getString("DLG_DEBUG_EXPRESSION_TITLE");
  }

  @Override
  public void doCreate()
  {
    _model = new ExprModel();
    JTable table = new JTable(_model);
    CvtJScrollPane scroll = new CvtJScrollPane(table);
    scroll.setPreferredSize(new Dimension(500, 150));
    JButton refresh = new JButton(ResIcon.getIcon("COMPUTE_RESTART"));
    refresh.setToolTipText(ResCvt.getString("GLOBAL_REFRESH"));
    // Re-evaluates on demand, for example after a simulation step, with the current helper.
    refresh.addActionListener(e -> evaluate());
    add(refresh, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    add(scroll, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
  }

  /** Evalue toutes les expressions */
  protected void evaluate()
  {
    _codes.clear();
    _values.clear();
    EvaluateHelper evaluator = null;
    if (_mng != null)
    {
      // The simulation helper is tried first.
      evaluator = _mng.getEvaluateSimulationHelper();
      if (_mng instanceof Cvt.Logical.DataManager)
      {
        Cvt.Logical.DataManager dm = (Cvt.Logical.DataManager)_mng;
        // Falls back to the document's ordinary helper when there is no simulation helper, no
        // document, or the application is not in "simul" mode. A manager that is not a DataManager
        // keeps the simulation helper, even when that is null.
        if (evaluator == null || dm.getDoc() == null || !dm.getDoc().getAppl().getCurrentMode().isMode(dm.getDoc(), "simul"))
          evaluator = dm.getEvaluateHelper();
      }
    }
    for (FormatLogicals fl : _exprs)
    {
      // Every expression gets a code entry, so the rows stay aligned even when its value is blank
      // or an error.
      String code = MocaEngineManager.toMocaCode(fl);
      _codes.add(code);
      // A blank code is not evaluated and its value is left empty.
      if (code == null || code.trim().isEmpty())
      {
        _values.add("");
        continue;
      }
      if (evaluator == null)
      {
        // With no evaluator the value is "?", while the code is still shown.
        _values.add("?");
        continue;
      }
      try
      {
        _values.add(String.valueOf(evaluator.evaluate(fl)));
      }
      catch (GrifException | RuntimeException e)
      {
        // A failure becomes the cell text, error label plus message, so one bad expression does
        // not stop the others.
        _values.add(ResCvt.getString("GLOBAL_ERROR") + " : " + e.getMessage());
      }
    }
    // Before doCreate there is no model. The lists are still filled, and the table picks them up
    // once it is created.
    if (_model != null)
      _model.fireTableDataChanged();
  }

  @Override
  public void copyToCtrl()
  {
    // Opening the panel evaluates at once, so values are shown without pressing refresh.
    evaluate();
  }

  /**
   * Nothing is written back, since the panel only displays.
   */
  @Override
  public void copyFromCtrl() throws DialogException
  {
  }

  /** Table expression / valeur */
  private class ExprModel extends AbstractTableModel
  {
    @Override
    public int getRowCount()
    {
      // The row count follows _codes, so rows appear only after evaluate has run.
      return _codes.size();
    }

    @Override
    public int getColumnCount()
    {
      return 2;
    }

    @Override
    public String getColumnName(int column)
    {
      return column == 0 ? ResCvt.getString("GLOBAL_EXPRESSION") : ResCvt.getString("GLOBAL_VALUE");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // Column 0 shows the engine code; any other column shows the value.
      return columnIndex == 0 ? _codes.get(rowIndex) : _values.get(rowIndex);
    }
  }
}
