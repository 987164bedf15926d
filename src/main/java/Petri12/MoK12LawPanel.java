package Petri12;

import Cvt.Cmd.CmdArray;
import Cvt.Law.DefaultParamsPanel;
import Cvt.Law.JLawPanel;
import Cvt.Law.JParamsPanel;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaEngineManager;
import Moca.Functions.MocaFunction;
import Moca.Moca12ManagerEx;
import Moca.MoKEmpiricParamsPanel;
import Moca.MoKHazardRateAdvancedParamsPanel;
import Moca.MoKHazardRateParamsPanel;

import Util.Swing.CvtOptionPane;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Panneau d'edition d'une loi de delai ("Delay12") ou de tir ("Fire12") d'une transition de reseau
 * de Petri quantitatif. Les parametres des lois usuelles sont des expressions Moca (variables,
 * constantes, fonctions) ; la loi empirique (20) et les lois a taux de hasard (21, 22) ont leurs
 * propres tableaux de parametres.
 */
@SuppressWarnings("serial")
public class MoK12LawPanel extends JLawPanel
{
  /** Cible de compilation des parametres de loi, celle de QCmdPropertyTransition.compile (2) */
  public static final int LAW_PARAM_TARGET = 2;

  /**
   * Each specialised panel is built once, on first request, then reused for every later law of the
   * same kind.
   */
  private MoKParamsPanel _defaultPanel;
  private MoKEmpiricParamsPanel _empiricPanel;
  private MoKHazardRateParamsPanel _hazardPanel;
  private MoKHazardRateAdvancedParamsPanel _hazardAdvancedPanel;

  public MoK12LawPanel(LawManager mng)
  {
    super(mng);
  }

  public MoK12LawPanel(LawManager mng, int[] laws)
  {
    super(mng, laws);
  }

  @Override
  protected JParamsPanel getJParamsPanel(LawManager manager, Law law)
  {
    // The default panel is built even when another law is asked for, so the null-law and fallback
    // branches always have an instance.
    if (_defaultPanel == null)
      _defaultPanel = new MoKParamsPanel(manager, _dataManager, _otherCmds);
    if (law == null)
      return _defaultPanel;
    // Law IDs 20, 21 and 22 get their own parameter tables; any other ID, including an unknown
    // one, falls back to the expression panel.
    switch (law.getID())
    {
    case 20:
      if (_empiricPanel == null)
        _empiricPanel = new MoKEmpiricParamsPanel(manager, _dataManager, _otherCmds);
      return _empiricPanel;
    case 21:
      if (_hazardPanel == null)
        _hazardPanel = new MoKHazardRateParamsPanel(manager, _dataManager, _otherCmds);
      return _hazardPanel;
    case 22:
      if (_hazardAdvancedPanel == null)
        _hazardAdvancedPanel = new MoKHazardRateAdvancedParamsPanel(manager, _dataManager, _otherCmds);
      return _hazardAdvancedPanel;
    default:
      return _defaultPanel;
    }
  }

  /**
   * Parametres d'une loi usuelle : une ligne par parametre, une expression Moca. Le bouton de la
   * ligne insere une variable, une constante ou une fonction.
   */
  public static class MoKParamsPanel extends DefaultParamsPanel
  {
    public MoKParamsPanel(LawManager lawManager, DataManager mng, CmdArray cmds)
    {
      super(lawManager, mng, cmds);
    }

    /** @return les noms des variables et des constantes du modele */
    protected List<String> getDataNames()
    {
      List<String> names = new ArrayList<String>();
      if (_datamanager == null)
        return names;
      // Names of type LogCst.DATA_TYPE come first, then those of type 100, in the data manager's
      // iteration order; a null iterator for a type is skipped.
      for (int type : new int[] { LogCst.DATA_TYPE, 100 })
      {
        Iterator<? extends Logical> it = _datamanager.iterator(type);
        while (it != null && it.hasNext())
          names.add(String.valueOf(it.next().getProperty("Name")));
      }
      return names;
    }

    @Override
    protected Collection getautoCompleteListFromParam(int paramID)
    {
      // Data names are listed before functions, and functions are offered only when the manager is
      // a Moca12ManagerEx.
      List<Object> names = new ArrayList<Object>(getDataNames());
      if (_datamanager instanceof Moca12ManagerEx)
        for (MocaFunction f : ((Moca12ManagerEx)_datamanager).getMocaFunctions())
          names.add(f);
      return names;
    }

    @Override
    protected void paramClic(int idx)
    {
      List<String> names = getDataNames();
      // With no data to pick from, beep instead of opening an empty chooser.
      if (names.isEmpty())
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      Object choice = CvtOptionPane.showInputDialog(this, ResCvt.getString("GLOBAL_DATA"), ResCvt.getString("GLOBAL_DATA"),
          CvtOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
      if (choice == null)
        return;
      String current = getCurrentData(idx);
      // The chosen name is written quoted, a form the compiler also reads as a data name.
      String name = MocaEngineManager.quote(choice.toString());
      // A blank cell is replaced by the name; otherwise the name is appended to the existing text
      // with no separator, so "2*" becomes "2*" followed by the quoted name.
      setCurrentData(idx, (current == null || current.trim().isEmpty()) ? name : current + name, null, false);
    }

    @Override
    protected int getParserType(int idx)
    {
      // Every parameter row compiles with the same target, whatever its index.
      return LAW_PARAM_TARGET;
    }

    @Override
    protected boolean compileOnlyCst(int idx)
    {
      // Parameters may reference variables, not only constants.
      return false;
    }
  }
}
