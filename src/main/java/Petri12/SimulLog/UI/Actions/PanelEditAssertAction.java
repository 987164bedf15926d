/*
 * Edits an assertion action with a one-line expression field placed above the shared description
 * panel. The field is filled from and read back into the public assertion and desc fields.
 * copyToCtrl and copyFromCtrl use _exprField, so doCreate must have run first.
 */
package Petri12.SimulLog.UI.Actions;

import Cvt.Cmd.CmdArray;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Saisie d'une assertion : l'expression a verifier ({@link #assertion}) et sa description.
 */
@SuppressWarnings("serial")
public class PanelEditAssertAction extends PanelEditAction
{
  public CmdArray cmds;
  public String assertion = "";

  private CvtJTextField _exprField;

  public PanelEditAssertAction()
  {
    super();
  }

  @Override
  public String getTitle()
  {
    return ResCvt.getString("DLG_SIMUL_ACTION_ASSERT_TRUE");
  }

  @Override
  public void doCreate()
  {
    _exprField = new CvtJTextField();
    _exprField.setColumns(30);
    JPanel descPanel = createDescPanel();
    int y = 0;
    add(new JLabel(ResCvt.getString("GLOBAL_EXPRESSION")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    add(_exprField, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
    add(descPanel, new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
  }

  @Override
  public void copyToCtrl()
  {
    super.copyToCtrl();
    // The expression field is linked to the data manager only when one was given; otherwise it
    // only gets its text.
    if (mng != null)
      CvtTextComponentFactory.init(_exprField, mng);
    _exprField.setText(assertion == null ? "" : assertion);
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    super.copyFromCtrl();
    String text = _exprField.getText();
    // A null or blank expression raises a DialogException tied to the field and leaves assertion
    // unchanged, though desc has already been copied by then. Otherwise the text is trimmed, so "
    // x > 1 " is stored as "x > 1".
    if (text == null || text.trim().length() == 0)
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _exprField);
    assertion = text.trim();
  }
}
