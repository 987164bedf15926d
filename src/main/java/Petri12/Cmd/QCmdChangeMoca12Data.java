package Petri12.Cmd;

import Computation.Case.CaseAnalysis;

import Cvt.Document;

import Moca.CmdChangeMoca12DataV2;

/**
 * Edition des parametres du calcul Moca d'un reseau de Petri quantitatif (options du document ou
 * d'un cas de calcul).
 */
public class QCmdChangeMoca12Data extends CmdChangeMoca12DataV2
{
  public QCmdChangeMoca12Data(Document doc)
  {
    super(doc);
  }

  public QCmdChangeMoca12Data(Document doc, CaseAnalysis ca)
  {
    super(doc, ca);
  }

  @Override
  public String getXMLID()
  {
    // Overridden so the ID names this subclass rather than the parent.
    return "Petri12.Cmd.QCmdChangeMoca12Data";
  }
}
