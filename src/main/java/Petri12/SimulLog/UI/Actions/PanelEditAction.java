package Petri12.SimulLog.UI.Actions;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base des panneaux d'edition d'une action de scenario : le gestionnaire de donnees {@link #mng}
 * (a donner avant l'affichage) et la description {@link #desc}, editee dans le panneau rendu par
 * {@link #createDescPanel()} que les sous-classes placent ou elles veulent.
 */
@SuppressWarnings("serial")
public abstract class PanelEditAction extends BoxDialogEXPanel
{
  /**
   * Must be set before the panel is shown.
   */
  public DataManager mng;
  public String desc = "";

  private CvtJTextArea _descArea;

  public PanelEditAction()
  {
    super();
  }

  /** @return le panneau de saisie de la description (cree a chaque appel, un seul est lu) */
  protected JPanel createDescPanel()
  {
    // Each call replaces _descArea, so copyToCtrl and copyFromCtrl only use the last panel
    // created.
    JPanel panel = new CvtJPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_DESCRIPTION")));
    _descArea = new CvtJTextArea();
    _descArea.setLineWrap(true);
    _descArea.setWrapStyleWord(true);
    CvtJScrollPane scroll = new CvtJScrollPane(_descArea);
    scroll.setPreferredSize(new Dimension(250, 80));
    panel.add(scroll, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
    return panel;
  }

  @Override
  public void copyToCtrl()
  {
    // Does nothing when no description panel was created; a null desc shows as empty.
    if (_descArea != null)
      _descArea.setText(desc == null ? "" : desc);
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    // The description is kept as typed, without trimming.
    if (_descArea != null)
      desc = _descArea.getText();
  }
}
