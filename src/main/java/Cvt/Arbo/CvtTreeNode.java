package Cvt.Arbo;

import javax.swing.tree.TreeNode;

/**
 * Noeud d'un arbre de la doc (arbre des tableaux, arbre logique, banque de résultats...) : un
 * TreeNode qui sait se montrer (nom, icône, info bulle).
 */
public interface CvtTreeNode extends TreeNode, CvtTreeNodeDisplay {
}
