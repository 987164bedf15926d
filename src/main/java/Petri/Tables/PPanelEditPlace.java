package Petri.Tables;

import Cvt.Appl;
import Cvt.TableLog.PanelEditLog;

import Petri.Res.PlaceIcon;

import Cvt.ApplFrame;

/**
 * Panneau de la table des places d'un reseau de Petri. Les places se creent sur le dessin : le
 * panneau n'a pas de bouton d'ajout, mais permet de selectionner et d'editer les places.
 */
@SuppressWarnings("serial")
public class PPanelEditPlace extends PanelEditLog
{
  public PPanelEditPlace(Appl appl)
  {
    super(appl, true, true);
    // Square icon, sized with the application's icon size.
    _icon = new PlaceIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize());
  }

  @Override
  protected void createModelLog()
  {
    // The rows of this panel are places.
    m_modelLog = new PModelTablePlace(m_appl);
  }
}
