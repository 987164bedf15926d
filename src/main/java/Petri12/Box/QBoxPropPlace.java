package Petri12.Box;

import Petri.PBoxPropPlace;

import java.awt.Window;

/**
 * Proprietes d'une place de reseau de Petri quantitatif : numero, nom et marquage initial.
 */
@SuppressWarnings("serial")
public class QBoxPropPlace extends PBoxPropPlace
{
  public QBoxPropPlace(Window parent)
  {
    super(parent);
  }

  @Override
  public String getJavaHelpID()
  {
    // Help topic opened from this dialog.
    return "Reseau.Parametrage.Place";
  }
}
