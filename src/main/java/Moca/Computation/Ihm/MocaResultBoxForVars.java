/*
 * Result dialog of a Moca computation on observed variables; its body is a MocaResultTabsPanel
 * built on the same case.
 */
package Moca.Computation.Ihm;

import Computation.Ihm.CAResultBox;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;

import Moca.Computation.MocaCaseAnalysisForVars;

import java.awt.Window;

/**
 * Boite des resultats d'un calcul Moca sur des variables observees (voir
 * {@link MocaResultTabsPanel}).
 */
@SuppressWarnings("serial")
public class MocaResultBoxForVars extends CAResultBox
{
  public MocaResultBoxForVars(Window parent, Document doc, MocaCaseAnalysisForVars ca)
  {
    super(parent, doc, ca);
  }

  @Override
  public CAResultTabsPanel createPanelResults()
  {
    // The cast holds because the constructor only accepts a MocaCaseAnalysisForVars.
    return new MocaResultTabsPanel(_doc, (MocaCaseAnalysisForVars)_ca);
  }

  @Override
  protected String getWarnings()
  {
    String warnings = _ca.getWarnings();
    // A null warning text becomes an empty string.
    return (warnings == null) ? "" : warnings;
  }

  @Override
  public String getJavaHelpID()
  {
    return "Moca.Calculs.Resultats";
  }
}
