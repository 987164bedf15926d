/*
 * Builds a panel that shows a bank tree in a scroll pane beneath a toolbar whose buttons come from
 * the tree's own action list. Both constructors set the icon and title key, then call create(),
 * which puts the toolbar in row 0 and the tree in row 1. registerDocumentChanging must be called
 * separately to make the tree follow the application's current document. refreshUI reloads the
 * model and then refreshes the tree.
 */
package Computation.Bank;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.ResIcon;

import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.GBC;
import Util.Swing.JToolBarMultiLineLayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResultBankPanel extends CvtJPanelWithTitleAndIcon {

  protected final BankTree      _bankTree;
  protected final BankTreeModel _bankTreeModel;
  protected final Appl          _appl;

  public ResultBankPanel(Appl appl) {
    _icon = ResIcon.getIcon("COMPUTE_MANAGER");
    _appl = appl;
    _keyTitle = "DLG_EDIT_RESULT_BANK";
    _bankTreeModel = new BankTreeModel();
    _bankTree = new BankTree(_bankTreeModel, _appl);
    create();
  }

  public ResultBankPanel(Appl appl, BankTree bankTree) {
    _appl = appl;
    _icon = ResIcon.getIcon("COMPUTE_MANAGER");
    _keyTitle = "DLG_EDIT_RESULT_BANK";
    _bankTree = bankTree;
    // The model is cast from the supplied tree, so that tree must already use a BankTreeModel or
    // construction fails with a ClassCastException.
    _bankTreeModel = (BankTreeModel)bankTree.getModel();
    create();
  }

  protected void create() {
    add(createButtons(), new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(0, 5, 0, 5));
    add(new JScrollPane(_bankTree), new GBC(0, 1).setFill(GridBagConstraints.BOTH));
  }

  public BankTree getBankTree() {
    return _bankTree;
  }

  /**
   * Each call adds one more listener, so calling it twice refreshes the model twice per change. On
   * each change the tree is hidden when there is no document, and the model gets the current
   * document even when it is null.
   */
  public void registerDocumentChanging() {
    _appl.getDoc().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        Document doc = _appl.getDocument();
        _bankTree.setVisible(doc != null);
        _bankTreeModel.refreshDoc(doc);
      }
    });
  }

  /* ****************************************************************** *\
  |* Buttons                                                            *|
  \* ****************************************************************** */

  protected AbstractButton createButton(GrifAbstractAction action) {

    // A null action returns null, which createButtons turns into a separator.
    if (action == null)
      return null;

    AbstractButton     but = action.createButton();
    but.setHideActionText(true);
    but.setSize(ApplFrame.getIconSize(), ApplFrame.getIconSize());
    return but;
  }

  private JToolBar createButtons() {
    JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    bar.setRollover(true);
    bar.setLayout(new JToolBarMultiLineLayout(0));

    // Null entries in this list mark the gaps between button groups and become 20x20 separators.
    List<GrifAbstractAction> actions = _bankTree.getActionsForButtons();

    for (GrifAbstractAction grifAbstractAction : actions) {
      AbstractButton        bt = createButton(grifAbstractAction);
      if (bt != null)
        bar.add(bt);
      else
        bar.addSeparator(new Dimension(20,20));
    }

    return bar;
  }

  @Override
  public void refreshUI() {
    // The model is reloaded first so that the tree refresh works on the reloaded data.
    _bankTreeModel.reload();
    _bankTree.refreshUI();
  }



}
