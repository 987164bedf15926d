package Petri12.Computation;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.CaseAnalysisTableModel;
import Computation.Ihm.ComputePreparePanelAction;

import Cvt.Cmd.CmdCompute;
import Cvt.Document;

import Petri12.Cmd.QCmdComputeMoca;

import java.awt.Window;

/**
 * Preparation des calculs Moca de plusieurs reseaux de Petri quantitatifs a la fois : la table des
 * cas (avec le mode de calcul et la cible) et la commande de calcul de chaque cas.
 */
public class QComputePreparePanelAction extends ComputePreparePanelAction
{
  public QComputePreparePanelAction()
  {
    super();
  }

  @Override
  protected String getEngineID()
  {
    // Identifier of the Moca engine for the shared preparation code.
    return "moca";
  }

  @Override
  protected CaseAnalysisTableModel getCATableModel()
  {
    return new QCaseAnalysisTableModel();
  }

  @Override
  protected CmdCompute getCmdCompute(Document doc, Window parentBox, CaseAnalysis caCompute, CaseAnalysis caDest)
  {
    // Each case gets its own command; both cases are passed on to QCmdComputeMoca unchanged.
    return new QCmdComputeMoca(doc, parentBox, caCompute, caDest);
  }
}
