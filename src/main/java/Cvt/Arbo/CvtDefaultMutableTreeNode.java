package Cvt.Arbo;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Noeud d'arbre qui porte un objet affichable (CvtTreeNodeDisplay) : le nom, l'icône et l'info
 * bulle du noeud sont ceux de l'objet.
 */
public class CvtDefaultMutableTreeNode extends DefaultMutableTreeNode implements CvtTreeNode {

  private static final long serialVersionUID = 1L;

  /**
   * @param userObject l'objet affiché par le noeud
   */
  public CvtDefaultMutableTreeNode (CvtTreeNodeDisplay userObject) {
    // setUserObject still accepts any object, hence the type checks below.
    super (userObject);
  }

  @Override
  public String getDisplayedName () {
    Object obj = getUserObject ();
    if (obj instanceof CvtTreeNodeDisplay) {
      return ((CvtTreeNodeDisplay) obj).getDisplayedName ();
    }
    // A user object that cannot display itself shows its toString; null shows "".
    return obj == null ? "" : obj.toString ();
  }

  @Override
  public Icon getDisplayedIcon () {
    Object obj = getUserObject ();
    if (obj instanceof CvtTreeNodeDisplay) {
      return ((CvtTreeNodeDisplay) obj).getDisplayedIcon ();
    }
    // Such an object gets no icon.
    return null;
  }

  @Override
  public String getToolTip (MouseEvent me) {
    Object obj = getUserObject ();
    if (obj instanceof CvtTreeNodeDisplay) {
      return ((CvtTreeNodeDisplay) obj).getToolTip (me);
    }
    // Such an object gets no tooltip.
    return null;
  }
}
