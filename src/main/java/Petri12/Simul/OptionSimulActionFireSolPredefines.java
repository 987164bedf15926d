/*
 * Menu action for one way of preparing random-choice firings, shown as a check box whose state
 * follows the "PrepareFire" entry of the simulated document's "Simul" options. Choosing the item
 * writes the name of its enum constant into those options. refreshFromOption reads the stored
 * value back, so the item shows as selected exactly when the stored value is its own choice.
 */
package Petri12.Simul;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;

import Moca.MocaOptions;

import Petri.Simul.OptionSimulAction;
import Petri.Simul.OptionSimulActionBool;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Un choix de la preparation des tirs a choix aleatoire (option "Simul"/"PrepareFire") : tirage
 * automatique, choix de l'utilisateur ou choix predefinis. Les trois choix forment un groupe
 * exclusif dans le menu des options de la simulation.
 */
@SuppressWarnings("serial")
public class OptionSimulActionFireSolPredefines extends GrifAbstractAction implements OptionSimulAction
{
  /**
   * The choice this item stands for. It may be null: refreshUI then sets no label and getKey ends
   * with an empty suffix.
   */
  private final MocaOptions.PrepareFireSol _sol;

  public OptionSimulActionFireSolPredefines(MocaOptions.PrepareFireSol sol)
  {
    super(null, null, null);
    _sol = sol;
    // Runs after _sol is assigned, because the overridden refreshUI reads it to set the label.
    refreshUI();
  }

  public MocaOptions.PrepareFireSol getSol()
  {
    return _sol;
  }

  @Override
  public void refreshUI()
  {
    super.refreshUI();
    if (_sol != null)
    {
      putValue(NAME, _sol.getDesc());
      putValue(SHORT_DESCRIPTION, _sol.getDesc());
    }
  }

  @Override
  public String getKey()
  {
    // For example, the AUTO choice gives the key "PrepareFire_AUTO".
    return "PrepareFire_" + (_sol == null ? "" : _sol.name());
  }

  @Override
  public JMenuItem createMenuItem()
  {
    JCheckBoxMenuItem item = add(new JCheckBoxMenuItem(this));
    // Syncs the new check box with the current options right away, so a freshly built menu shows
    // the right item ticked.
    refreshFromOption();
    return item;
  }

  @Override
  public void refreshFromOption()
  {
    Document doc = OptionSimulActionBool.getSimulDoc();
    // With no simulated document, every item shows as unselected.
    boolean selected = doc != null && MocaOptions.PrepareFireSol.getEnum(doc.getDocOptions()) == _sol;
    putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Document doc = OptionSimulActionBool.getSimulDoc();
    if (doc == null)
      return;
    // Stores the enum constant's name under the OPTION_SIMUL section, key "PrepareFire".
    doc.getDocOptions().setProperty(MocaOptions.OPTION_SIMUL, "PrepareFire", _sol.name());
    // Ticks this item at once, without waiting for a refresh from the options.
    putValue(Action.SELECTED_KEY, Boolean.TRUE);
  }
}
