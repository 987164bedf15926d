package Petri12.Cmd;

import Computation.Case.CaseAnalysis;

import Cvt.Document;

import Moca.Computation.CmdComputeMoca;

import java.awt.Window;

/**
 * Lancement du calcul Moca d'un reseau de Petri quantitatif avec les parametres du document (ou
 * ceux d'un cas de calcul donne par setCACompute).
 */
public class QCmdComputeMoca extends CmdComputeMoca
{
  /**
   * Only delegates; all behaviour comes from CmdComputeMoca.
   */
  public QCmdComputeMoca(Document doc, Window parent)
  {
    super(doc, parent);
  }

  public QCmdComputeMoca(Document doc, Window parent, CaseAnalysis dest)
  {
    super(doc, parent, dest);
  }

  public QCmdComputeMoca(Document doc, Window parent, CaseAnalysis caCompute, CaseAnalysis caDest)
  {
    super(doc, parent, caCompute, caDest);
  }

  public QCmdComputeMoca(Document doc, CaseAnalysis dest)
  {
    super(doc, dest);
  }
}
