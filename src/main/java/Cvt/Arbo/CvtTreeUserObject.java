package Cvt.Arbo;

import java.util.Collection;

/**
 * Objet porté par un noeud d'arbre lazy (CvtDefaultMutableTreeNode) : il se montre dans l'arbre et
 * donne ses enfants, qui ne sont demandés qu'à l'ouverture du noeud.
 */
public interface CvtTreeUserObject extends CvtTreeNodeDisplay {

  /**
   * @return les objets enfants (vide, ou null, pour une feuille)
   */
  public Collection<CvtTreeUserObject> getChilds ();
}
