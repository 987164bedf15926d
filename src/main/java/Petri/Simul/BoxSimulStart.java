package Petri.Simul;

import Cvt.Box.DefaultBoxDialogEx;

import java.awt.Window;

/**
 * Boite des options du lancement de la simulation interactive (voir {@link PanelSimulStart}).
 */
@SuppressWarnings("serial")
public class BoxSimulStart extends DefaultBoxDialogEx
{
  public BoxSimulStart(Window parent, PanelSimulStart panel)
  {
    super(parent, panel);
  }

  @Override
  public String getJavaHelpID()
  {
    // Same help topic as PanelSimulStart, so the dialog and its panel open the same help page.
    return "simulation_interactive.SimulInter";
  }
}
