/*
 * Gives each supervisor transition the priority of a related system transition. firstdo first
 * computes use counts, then splits transitions into supervisors and systems with the supervisor
 * filter. For each supervisor it picks the system transition that shares a variable with it and
 * has the highest count (or the lowest, depending on _algo), then copies that priority text
 * through a compiled sub-command. The sub-commands that take effect are kept in _cmds, and undo
 * and redo replay only those. UseCount and PROP_PRIO_ORIGIN are set with setProperty outside
 * _cmds, so undo does not reset them.
 */
package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Box.TrDependancies.OptimSuperviseurAlgo;
import Petri12.Box.TrDependancies.TrComparator;
import Petri12.Box.TrDependancies.TrNode;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;

import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Optimisation des priorites des transitions de superviseur (transitions instantanees, voir
 * {@link OptimSuperviseurAlgo#__supervisorFilter}).
 * <p>
 * L'utilisation ("UseCount") d'une variable est le nombre de transitions qui la citent ; celle
 * d'une transition est la somme des utilisations de ses variables. Chaque superviseur prend la
 * priorite de la transition systeme (non superviseur) qui partage une variable avec lui et qui est
 * la plus utilisee (ou la moins utilisee, suivant l'algorithme) ; son ancienne priorite est gardee
 * dans {@link OptimSuperviseurAlgo#PROP_PRIO_ORIGIN}.
 */
public class CmdOptimSuperviseur extends Command
{
  private final OptimSuperviseurAlgo _algo;
  private final CmdArray _cmds;

  public CmdOptimSuperviseur(Document doc)
  {
    this(doc, OptimSuperviseurAlgo.MORE_USED_MORE_PRIO);
  }

  public CmdOptimSuperviseur(Document doc, OptimSuperviseurAlgo algo)
  {
    super(doc);
    // A null algorithm falls back to the default, so _algo is never null.
    _algo = (algo == null) ? OptimSuperviseurAlgo.MORE_USED_MORE_PRIO : algo;
    _cmds = new CmdArray(doc);
  }

  public OptimSuperviseurAlgo getAlgo()
  {
    return _algo;
  }

  /** Calcule l'utilisation ("UseCount") des variables et des transitions */
  public static void computeUseCounts(DataManager mng)
  {
    // Each logical from iterator(100) gets a count of the QLogTrans among its parent users. A
    // variable used by three transitions and one other logical gets 3.
    Iterator<? extends Logical> it = mng.iterator(100);
    while (it.hasNext())
    {
      Logical var = it.next();
      long count = 0;
      for (Logical parent : var.getParentUsers())
        if (parent instanceof QLogTrans)
          count++;
      var.setProperty("UseCount", new CvtLong(count));
    }
    // This pass must come after the variable pass, because a transition's count is the sum of its
    // variables' counts: variables with 3 and 1 give 4.
    it = mng.iterator(4);
    while (it.hasNext())
    {
      Logical log = it.next();
      if (!(log instanceof QLogTrans))
        continue;
      long count = 0;
      for (QLogVar var : TrNode.getVariables((QLogTrans)log))
        count += TrComparator.getUseCount(var);
      log.setProperty("UseCount", new CvtLong(count));
    }
  }

  @Override
  public void firstdo()
  {
    DataManager mng = _doc.getLogicalManager();
    computeUseCounts(mng);
    List<QLogTrans> supervisors = new ArrayList<QLogTrans>();
    List<QLogTrans> systems = new ArrayList<QLogTrans>();
    Iterator<? extends Logical> it = mng.iterator(4);
    while (it.hasNext())
    {
      Logical log = it.next();
      if (!(log instanceof QLogTrans))
        continue;
      // The filter alone decides the split, and every QLogTrans ends up in exactly one of the two
      // lists.
      if (OptimSuperviseurAlgo.__supervisorFilter.matchFilter(log))
        supervisors.add((QLogTrans)log);
      else
        systems.add((QLogTrans)log);
    }
    for (QLogTrans sup : supervisors)
    {
      // The supervisor's variables are computed once and compared against each system transition.
      Set<QLogVar> vars = TrNode.getVariables(sup);
      QLogTrans best = null;
      for (QLogTrans sys : systems)
      {
        boolean overlap = false;
        for (QLogVar var : TrNode.getVariables(sys))
          if (vars.contains(var))
          {
            overlap = true;
            break;
          }
        if (!overlap)
          continue;
        // The first overlapping system is taken. It is replaced only by a strictly larger count
        // (or smaller, for the other algorithm), so on a tie the earliest in iterator order wins.
        if (best == null)
          best = sys;
        else
        {
          long c = TrComparator.getUseCount(sys);
          long b = TrComparator.getUseCount(best);
          // With counts 4 and then 6, MORE_USED_MORE_PRIO picks the 6; the other algorithm keeps
          // the 4.
          if ((_algo == OptimSuperviseurAlgo.MORE_USED_MORE_PRIO) ? c > b : c < b)
            best = sys;
        }
      }
      // A supervisor that shares no variable with any system transition keeps its priority.
      if (best == null)
        continue;
      FormatLogicals prio = best.getFLProperty(QLogTrans.PROP_PRIO);
      FormatLogicals old = sup.getFLProperty(QLogTrans.PROP_PRIO);
      // Skips when the chosen transition has no priority, or when the supervisor's priority text
      // is already the same.
      if (prio == null || (old != null && old.getFormatedText().equals(prio.getFormatedText())))
        continue;
      // The first priority is saved only once, and only if there was one, so later runs keep the
      // earliest value.
      if (sup.getProperty(OptimSuperviseurAlgo.PROP_PRIO_ORIGIN) == null && old != null)
        sup.setProperty(OptimSuperviseurAlgo.PROP_PRIO_ORIGIN, old.getFormatedText());
      // A new FormatLogicals is built from the text so the two transitions do not share one
      // formula object. Target 1 compiles it as an expression.
      CmdLogModifierFLQParamCompiler cmd = new CmdLogModifierFLQParamCompiler(_doc, sup, QLogTrans.PROP_PRIO,
          new FormatLogicals(prio.getFormatedText()), 1);
      // Runs at once and is kept only if it changed something and did not fail, so undo never
      // replays an empty step.
      cmd.firstdo();
      if (!cmd.noEffect() && !cmd.isFailed())
        _cmds.add(cmd);
    }
    // With no kept sub-command the whole command is marked as having no effect; otherwise the
    // document is marked modified.
    if (_cmds.sizeOfCmds() == 0)
      withoutEffect = true;
    else
      _doc.setModified(true);
  }

  @Override
  public void undo()
  {
    // Undoing replays the kept priority changes in reverse through the command array.
    _cmds.undo();
  }

  @Override
  public void redo()
  {
    _cmds.redo();
  }

  @Override
  public boolean isUndoable()
  {
    // Reports undoable even when nothing changed; withoutEffect marks that case.
    return true;
  }
}
