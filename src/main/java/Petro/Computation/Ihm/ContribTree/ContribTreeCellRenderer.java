/*
 * Draws a node of the contribution tree by taking the base renderer's label and replacing its text
 * with the node name, the formatted loss and the percentage share. Components that are not labels
 * and nodes that are not contribution nodes keep the base rendering.
 */
package Petro.Computation.Ihm.ContribTree;

import Cvt.Arbo.CvtTreeCellRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dessin d'un noeud de l'arbre des contributions aux pertes : son nom suivi de sa perte et de sa
 * part des pertes totales, au format des nombres de l'arbre.
 */
@SuppressWarnings("serial")
public class ContribTreeCellRenderer extends CvtTreeCellRenderer {

	public ContribTreeCellRenderer() {
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean focus) {
		Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
		if (!(comp instanceof JLabel) || !(value instanceof DefaultMutableTreeNode)) {
			return comp;
		}
		Object user = ((DefaultMutableTreeNode) value).getUserObject();
		if (!(user instanceof ContribTreeNodeUser)) {
			return comp;
		}
		ContribTreeNodeUser node = (ContribTreeNodeUser) user;
		// Uses the tree model's own number format when the model is a ContribTreeModel, and a
		// default formatter otherwise.
		Util.DigitsFormater df = tree.getModel() instanceof ContribTreeModel
				? ((ContribTreeModel) tree.getModel()).getDigitsFormater()
				: new Util.DigitsFormater();
		StringBuilder sb = new StringBuilder(node.getDisplayedName());
		Double loss = node.getLoss();
		// A null or NaN loss is left out and only the name is shown.
		if (loss != null && !loss.isNaN()) {
			sb.append(" : ").append(df.format(loss.doubleValue()));
		}
		Double contrib = node.getContrib();
		if (contrib != null && !contrib.isNaN()) {
			// The share is stored as a fraction, so 0.1234 is shown as " (12.34 %)". String.format
			// uses the default locale, so the decimal separator may be a comma.
			sb.append(String.format(" (%.2f %%)", contrib.doubleValue() * 100.));
		}
		((JLabel) comp).setText(sb.toString());
		return comp;
	}
}
