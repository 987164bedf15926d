package Cvt.Arbo;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * Un quelconque objet qui veut etre affiché dans un arbre de la doc
 */
public interface CvtTreeNodeDisplay {
  /**
   * Retourne le nom du LogicalEntity a afficher dans l'arbre logique
   */
  public String getDisplayedName ();

  /**
   * Retourne le display de l'objet.
   */
  public Icon getDisplayedIcon ();

  /**
   * Retourne le tip text
   */
  public String getToolTip (MouseEvent me);
}
