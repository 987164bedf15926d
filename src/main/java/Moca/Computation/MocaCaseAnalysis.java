package Moca.Computation;

import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Computation.CmdEditCAParams;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Document;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Case d'analyse d'un calcul Moca : en plus des resultats, elle garde les graines des histoires,
 * le nombre maximal de tirs instantanes par histoire et le chronogramme du nombre de tirs
 * instantanes, lus dans le fichier XML des resultats ({@link MocaXMLReader}).
 */
public abstract class MocaCaseAnalysis extends Computation.Case.DefaultCaseAnalysis
{
  /** Graine de chaque histoire, dans l'ordre des histoires */
  protected List<Long> _seeds = new ArrayList<Long>();

  /** Nombre maximal de tirs instantanes successifs de chaque histoire */
  protected List<Long> _histoMaxInst = new ArrayList<Long>();

  /** Nombre moyen de tirs instantanes en fonction du temps */
  protected List<CAPointTimeValue> _chronoNbrInst = new ArrayList<CAPointTimeValue>();

  public MocaCaseAnalysis()
  {
    super();
    // Ties the case to the engine registered under "moca" (MocaEngineManager.ENGINE_ID), which
    // editOptions looks up.
    _engineID = "moca";
  }

  @Override
  public void copy(CaseAnalysis src)
  {
    super.copy(src);
    // A source of another type leaves these three lists as they are.
    if (src instanceof MocaCaseAnalysis)
    {
      MocaCaseAnalysis Src = (MocaCaseAnalysis)src;
      // New lists, so later adds or clears on either case do not touch the other. The points in
      // them are shared, not copied.
      _seeds = new ArrayList<Long>(Src._seeds);
      _histoMaxInst = new ArrayList<Long>(Src._histoMaxInst);
      _chronoNbrInst = new ArrayList<CAPointTimeValue>(Src._chronoNbrInst);
    }
  }

  /** @return les graines des histoires (modifiable : le lecteur XML la remplit) */
  public List<Long> getSeeds()
  {
    return _seeds;
  }

  /** @return le nombre maximal de tirs instantanes de chaque histoire (modifiable) */
  public List<Long> getHistoMaxInst()
  {
    return _histoMaxInst;
  }

  /** @return le chronogramme du nombre de tirs instantanes (modifiable) */
  public List<CAPointTimeValue> getChronoNbrInst()
  {
    return _chronoNbrInst;
  }

  @Override
  public void clearResults()
  {
    super.clearResults();
    // Cleared along with the base results, so a new read never appends to an old run.
    _seeds.clear();
    _histoMaxInst.clear();
    _chronoNbrInst.clear();
  }

  /**
   * Ouvre la boite des parametres du moteur sur cette case ; le changement est annulable.
   * @return true si les parametres ont ete modifies
   */
  @Override
  public boolean editOptions(Window controller, Document document)
  {
    EngineManager engine = ComputeManager.getEngine(getEngineID());
    if (engine == null || document == null)
      return false;
    CmdEditCAParams cmd = engine.getModificationCommand(document, this);
    if (cmd == null)
      return false;
    // The change is applied first; a command that changed nothing is not put on the undo stack.
    cmd.firstdo();
    if (cmd.noEffect())
      return false;
    document.addCommandUndo(cmd);
    return true;
  }

  /**
   * @return le type de donnees d'un nom court ("variable", "place", "transition"), -1 sinon
   */
  public int getShortNametype(String shortName)
  {
    // This class knows no short names: every name gives -1 and every type gives "".
    return -1;
  }

  /**
   * @return le nom court d'un type de donnees, "" s'il n'en a pas
   */
  public String getTypeShortName(int type)
  {
    return "";
  }
}
