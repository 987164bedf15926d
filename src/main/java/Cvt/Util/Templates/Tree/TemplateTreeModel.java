package Cvt.Util.Templates.Tree;

import Cvt.Appl;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTreeModel;
import Cvt.Arbo.CvtTreeUserObject;

import java.awt.Component;
import java.util.Collection;

/**
 * Modèle de l'arbre des modèles de documents : la racine est l'application
 * ({@link TemplateTreeNodeAppl}), puis les bibliothèques, leurs répertoires et les documents modèles.
 * L'arbre est construit entièrement à chaque {@link #reload()}, ce qui met à jour les index des bibliothèques.
 */
public class TemplateTreeModel extends CvtTreeModel {

	private final Appl _appl;
	/** Composant parent des curseurs d'attente et messages, ou null. */
	private final Component _parent;

	/**
	 * @param appl l'application
	 * @param parent composant parent des curseurs d'attente et messages, ou null
	 */
	public TemplateTreeModel(Appl appl, Component parent) {
		// This first root has no child nodes. The tree is filled only by reload.
		super(new CvtDefaultMutableTreeNode(new TemplateTreeNodeAppl(appl, parent)));
		_appl = appl;
		_parent = parent;
	}

	/**
	 * Rebuilds the whole tree from the libraries on disk.
	 */
	@Override
	public void reload() {
		// A new root object reads the list of libraries again. Reusing the old one would keep the
		// old list.
		final CvtDefaultMutableTreeNode root = new CvtDefaultMutableTreeNode(new TemplateTreeNodeAppl(_appl, _parent));
		addChildren(root, (TemplateTreeNode) root.getUserObject());
		// The root is replaced only once the whole tree is built, so the tree sees a single
		// change.
		setRoot(root);
	}

	private void addChildren(CvtDefaultMutableTreeNode node, TemplateTreeNode userObject) {
		// This is set before the children are added, so leaf nodes are marked as such.
		node.setAllowsChildren(userObject.getAllowsChildren());
		final Collection<CvtTreeUserObject> childs = userObject.getChilds();
		// A null list of children leaves the node empty.
		if (childs == null) {
			return;
		}
		for (CvtTreeUserObject child : childs) {
			final CvtDefaultMutableTreeNode childNode = new CvtDefaultMutableTreeNode(child);
			node.add(childNode);
			// Children that are not template nodes are added as leaves and not explored further.
			if (child instanceof TemplateTreeNode) {
				addChildren(childNode, (TemplateTreeNode) child);
			}
		}
	}
}
