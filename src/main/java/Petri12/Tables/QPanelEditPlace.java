package Petri12.Tables;

import Cvt.Appl;

import Petri.Tables.PPanelEditPlace;

/**
 * Panneau de la table des places d'un reseau de Petri quantitatif (avec le resultat de sejour
 * specifique et les attributs).
 */
@SuppressWarnings("serial")
public class QPanelEditPlace extends PPanelEditPlace
{
  public QPanelEditPlace(Appl appl)
  {
    super(appl);
  }

  @Override
  protected void createModelLog()
  {
    // Uses the quantitative place model in place of the parent's, so its extra columns appear.
    m_modelLog = new QModelTablePlace(m_appl);
  }
}
