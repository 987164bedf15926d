package Petri12.Computation.Ihm;

import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;

import Moca.Computation.Ihm.MocaResultBoxForVars;

import Petri12.Computation.QMocaCaseAnalysis;

import java.awt.Window;

/**
 * Boite des resultats d'un calcul Moca d'un reseau de Petri quantitatif : les resultats des
 * variables, des places, des transitions et des sequences (voir {@link QMocaResultTabsPanel}).
 */
@SuppressWarnings("serial")
public class QMocaResultBox extends MocaResultBoxForVars
{
  public QMocaResultBox(Window parent, Document doc, QMocaCaseAnalysis ca)
  {
    super(parent, doc, ca);
  }

  @Override
  public CAResultTabsPanel createPanelResults()
  {
    // The cast relies on _ca being the QMocaCaseAnalysis passed to the constructor.
    return new QMocaResultTabsPanel(_doc, (QMocaCaseAnalysis)_ca);
  }

  @Override
  public String getJavaHelpID()
  {
    return "Moca.Calculs.Resultats";
  }
}
