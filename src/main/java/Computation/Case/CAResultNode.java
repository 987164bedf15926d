package Computation.Case;

import Cvt.Arbo.CvtTreeNode;

import java.util.List;

/**
 * Nodes for Case Analysis Result tree
 */
public interface CAResultNode extends CvtTreeNode {
	
	/**
	 * Used for display by toString and as the sort key for __comparator.
	 */
	String getNodeName();
	
	/**
	 * Retourne la liste des fils de ce noeud.
	 */
	List<CAResultNode> getSubNode();
	
	/**
	 * Null for the root; CAResultNodeTree.getParent casts this to TreeNode.
	 */
	CAResultNode getParentNode();
	
	/**
	 * retourne le chemin du résultat représenté par le nœud.
	 * Fournir à CaseAnalysis.getCAResult(...) permet de retourner le résultat
	 * @return null si le noeud n'est pas un noeud feuille (ne représente pas donc
	 * un résultat de CAResult) ou n'est pas un noeud représentant un résultat
	 */
	Object getPathValue();
	
	/**
	 * Les chemins qui retournent vrai à cette option ne sont pas proposés à l'utilisateur.
	 */
	boolean isPathToIgnore();
}
