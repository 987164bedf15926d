/*
 * Dialog that edits a Petri net place. It shows the inherited name and ID panel plus a text field
 * for the initial token count, which is kept in the public field jets. copyToCtrl writes jets into
 * the field after the inherited values. copyFromCtrl parses and checks the field first, so bad
 * input raises a DialogException aimed at that field and leaves jets unchanged.
 */
package Petri;

import Cvt.Res.ResCvt;

import Petri.Res.ResPetri;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Proprietes d'une place de reseau de Petri : numero, nom (ou nom automatique) et marquage
 * initial ({@link #jets}, un nombre de jetons positif ou nul).
 */
@SuppressWarnings("serial")
public class PBoxPropPlace extends Cvt.Box.BoxEditLogNameID
{
  /** Marquage initial */
  public long jets;

  protected CvtJTextField _ctrlJets;

  public PBoxPropPlace(Window parent)
  {
    super(parent);
  }

  @Override
  protected void doCreate()
  {
    setTitle(ResPetri.getString("DLG_PLACE_TITLE"));
    JComponent names = createPanel();
    CvtJPanel root = new CvtJPanel();
    root.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));
    _ctrlJets = new CvtJTextField(6);
    // The names panel spans both columns of row 0. The label and the field share row 1, and only
    // the field takes the extra width.
    root.add(names, new GBC(0, 0, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0));
    root.add(new JLabel(ResPetri.getString("DLG_PLACE_INIT")), new GBC(0, 1).setAnchor(GBC.WEST).setInsets(5, 0, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
    root.add(_ctrlJets, new GBC(1, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5, 0, 0, 0));
    classicInit(root);
  }

  @Override
  public String getJavaHelpID()
  {
    return "Reseau.Parametrage.Place";
  }

  @Override
  protected void copyToCtrl()
  {
    super.copyToCtrl();
    _ctrlJets.setText(Long.toString(jets));
  }

  @Override
  protected void copyFromCtrl() throws DialogException
  {
    long value;
    try
    {
      // The text is trimmed, so surrounding spaces are accepted. Empty or non-numeric text raises
      // NumberFormatException, which is mapped to the dialog error.
      value = Long.parseLong(_ctrlJets.getText().trim());
    }
    catch (NumberFormatException e)
    {
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _ctrlJets);
    }
    // Zero tokens are allowed. A value such as -1 is rejected with the same message as unparseable
    // text.
    if (value < 0)
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _ctrlJets);
    super.copyFromCtrl();
    // jets is assigned only after super.copyFromCtrl returns normally, so a failure there also
    // leaves it unchanged.
    jets = value;
  }
}
