package Cvt.Arbo;

import Cvt.Appl;

/**
 * Arbre lazy de la hiérarchie d'une donnée (voir LogicalHierarchyLazyTreeNode) : les usages
 * peuvent boucler, l'ouverture récursive s'arrête donc à un niveau ; la touche Entrée ou un double
 * clic montre la donnée dans le document.
 */
public class LogicalHierarchyLazyTree extends CvtTreeLazy {

  private static final long serialVersionUID = 1L;

  /**
   * @param model modèle lazy dont la racine porte un LogicalHierarchyLazyTreeNode
   */
  public LogicalHierarchyLazyTree (CvtTreeModelLazy model) {
    super (model);
  }

  @Override
  protected boolean canBeLooped () {
    return true;
  }

  /**
   * Toutes les données (pas seulement les feuilles) se montrent au double clic.
   */
  @Override
  protected boolean editOnlyLeafOnDbleClick () {
    return false;
  }

  /**
   * Montre la donnée sélectionnée dans la vue, les tableaux et l'arbre.
   */
  @Override
  protected void editSelection () {
    CvtTreeNode node = getSelectedNode ();
    // No selection, or a selected node of another kind, is ignored.
    if (!(node instanceof CvtDefaultMutableTreeNode)) {
      return;
    }
    Object obj = ((CvtDefaultMutableTreeNode) node).getUserObject ();
    if (obj instanceof LogicalHierarchyLazyTreeNode) {
      LogicalHierarchyLazyTreeNode logNode = (LogicalHierarchyLazyTreeNode) obj;
      Appl appl = Appl.getAppl ();
      // Only a data item of the document open in the application is shown. A node with no data
      // item, or one whose data item belongs to another document, does nothing.
      if (appl != null && logNode.getLogical () != null && logNode.getLogical ().getDoc () == appl.getDocument ()) {
        appl.displayLogical (logNode.getLogical ());
      }
    }
  }
}
