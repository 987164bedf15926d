/*
 * Renders tree cells: a CvtTreeNode is drawn with its displayed name through the default renderer,
 * which keeps its selection styling, and gets its own icon when it has one. A Logical or ToolGraph
 * no longer attached to a document is returned without being configured. getPreferredSize makes
 * each row at least as tall as its icon, which matters because CvtTree sets row height 0 so that
 * every row takes the renderer's height.
 */
package Cvt.Arbo;

import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * render spécifique au CvTree
 * 
 */
public class CvtTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * constructor
	 */
	public CvtTreeCellRenderer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean focus) {
		if(value instanceof Logical) {
			// Returning this unconfigured leaves whatever text and icon the last rendered cell
			// set.
			if(((Logical) value).getDoc() == null)
				return this;
		}
		if(value instanceof ToolGraph) {
			if(((ToolGraph) value).getParentDoc() == null)
				return this;
		}
		if(value instanceof CvtTreeNode) {
			CvtTreeNode node = (CvtTreeNode) value;
			// appel des super pour garder la configuration
			JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, node.getDisplayedName(),
					sel, expanded, leaf, row, focus);

			Icon icon = node.getDisplayedIcon();
			// A null icon keeps the default leaf or folder icon set by the superclass.
			if(icon != null){
				lbl.setIcon(icon);
			}
			return lbl;
		} else {
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
		}
	} // getTreeCellRendererComponent()

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		Icon icon = getIcon();
		if(icon != null) {
			Dimension old = super.getPreferredSize();
			// Example: with a 24-pixel icon and a 16-pixel label height, the row height becomes
			// 24, and the width is unchanged.
			return new Dimension((int) old.getWidth(), (int) Math.max(icon.getIconHeight(), old
					.getHeight()));
		} else {
			return super.getPreferredSize();
		}
	}
}
