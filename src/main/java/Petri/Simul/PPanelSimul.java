package Petri.Simul;

import Util.LanguageChangeListener;
import Util.Swing.CvtJPanel;

import java.awt.LayoutManager;

/**
 * Base des panneaux de la vue de simulation (historique, echeancier, date courante) : un panneau
 * qui se met a jour au changement de langue.
 */
@SuppressWarnings("serial")
public abstract class PPanelSimul extends CvtJPanel implements LanguageChangeListener
{
  public PPanelSimul(LayoutManager layout)
  {
    super(layout);
  }

  @Override
  public void refreshUI()
  {
    // Revalidate before repaint so relabelled components get their new size before they are drawn.
    revalidate();
    repaint();
  }
}
