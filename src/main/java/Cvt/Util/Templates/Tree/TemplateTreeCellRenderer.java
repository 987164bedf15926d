package Cvt.Util.Templates.Tree;

import Cvt.Arbo.CvtTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Rendu des noeuds de l'arbre des modèles : un noeud qui ne correspond plus aux fichiers
 * (modifiés depuis le chargement de l'arbre) est écrit en italique gris.
 */
public class TemplateTreeCellRenderer extends CvtTreeCellRenderer {

	public TemplateTreeCellRenderer() {
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean focus) {
		// The base renderer sets the normal look first. The font and colour below override it, so
		// this call must stay first.
		final Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
		final Font font = tree.getFont();
		// Nodes that are not template nodes are drawn as in sync.
		boolean sync = true;
		if (value instanceof DefaultMutableTreeNode) {
			final Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (userObject instanceof TemplateTreeNode) {
				sync = ((TemplateTreeNode) userObject).isSync();
			}
		}
		// Without a tree font, the font chosen by the base renderer is kept.
		if (font != null) {
			comp.setFont(sync ? font : font.deriveFont(Font.ITALIC));
		}
		// Selected rows keep the foreground set by the base renderer.
		if (!sync && !sel) {
			comp.setForeground(Color.GRAY);
		}
		return comp;
	}
}
