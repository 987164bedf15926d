package Petri.Simul;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;

import Petri.ApplSimul;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Option booleenne de la simulation interactive (menu des options de la vue de simulation) : une
 * case a cocher liee a l'option (section, cle) du document simule.
 */
@SuppressWarnings("serial")
public class OptionSimulActionBool extends GrifAbstractAction implements OptionSimulAction
{
  protected final String _optKey;
  protected final String _optId;

  /**
   * @param keyName la cle (ResCvt) du libelle
   * @param key la section de l'option ("Simul")
   * @param id la cle de l'option ("Run", "Graphic"...)
   */
  public OptionSimulActionBool(String keyName, String key, String id)
  {
    super(keyName, null, null);
    _optKey = key;
    _optId = id;
  }

  /** @return le document simule (ou le document courant) */
  public static Document getSimulDoc()
  {
    Appl appl = Appl.getAppl();
    // The simulated document comes first. Otherwise the application's current document is used, or
    // null when there is no application.
    if (appl instanceof ApplSimul && ((ApplSimul)appl).getSimul() != null)
    {
      Document doc = ((ApplSimul)appl).getSimul().getSimulateDoc();
      if (doc != null)
        return doc;
    }
    return (appl == null) ? null : appl.getDocument();
  }

  @Override
  public JMenuItem createMenuItem()
  {
    JCheckBoxMenuItem item = add(new JCheckBoxMenuItem(this));
    // The check mark is set from the stored option when the item is built.
    refreshFromOption();
    return item;
  }

  @Override
  public void refreshFromOption()
  {
    Document doc = getSimulDoc();
    // Without a document the box shows as unchecked.
    boolean value = doc != null && doc.getDocOptions().isProperty(_optKey, _optId);
    putValue(Action.SELECTED_KEY, Boolean.valueOf(value));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Document doc = getSimulDoc();
    if (doc == null)
      return;
    // Toggles the value stored in the document rather than reading the menu item, then sets the
    // check mark to match it.
    boolean value = !doc.getDocOptions().isProperty(_optKey, _optId);
    doc.getDocOptions().setProperty(_optKey, _optId, Boolean.valueOf(value));
    putValue(Action.SELECTED_KEY, Boolean.valueOf(value));
  }
}
