package Tree.ArboLog;

import Bool.Doc.IGate;

import Cvt.Arbo.CvtTreeNodeDisplay;
import Cvt.Logical.Logical;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer of the logical tree of a fault tree when it is exported as a table: a label with the
 * name of the element, the type of a gate and the description. It does not use the tree (which
 * may be missing when a model alone is exported).
 * @see TTreeEX
 */
public class TLogTreeTableCellRenderer implements TreeCellRenderer {

	/**
	 * One label is reused for every cell, so each call overwrites the text and icon of the
	 * previous one.
	 */
	private final JLabel _label = new JLabel();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		_label.setText(getText(value));
		_label.setIcon(getIcon(value));
		return _label;
	}

	private static Object getUserObject(Object value) {
		if (value instanceof DefaultMutableTreeNode)
			return ((DefaultMutableTreeNode) value).getUserObject();
		return value;
	}

	/**
	 * @param value a node of the tree
	 * @return the text of the node: name, type of a gate and description of a logical; displayed
	 *         name of another object
	 */
	public static String getText(Object value) {
		Object obj = getUserObject(value);
		if (obj instanceof Logical) {
			Logical log = (Logical) obj;
			// A logical with no document gives an empty text.
			if (log.getDoc() == null)
				return "";
			StringBuilder sb = new StringBuilder();
			Object name = log.getProperty("Name");
			// Without a Name property, the export name is shown.
			sb.append(name == null ? log.getExport() : name.toString());
			if (log instanceof IGate)
				sb.append(" (").append(((IGate) log).getGateType().getDesc()).append(')');
			Object desc = log.getProperty("Desc");
			// A blank description is left out. Line breaks become spaces to keep one line, e.g.
			// Name "E1" and Desc "pump\nfails" give "E1 : pump fails".
			if (desc != null && !desc.toString().trim().isEmpty())
				sb.append(" : ").append(desc.toString().replace('\n', ' ').trim());
			return sb.toString();
		}
		if (obj instanceof CvtTreeNodeDisplay)
			return ((CvtTreeNodeDisplay) obj).getDisplayedName();
		// A null user object gives the text "null".
		return String.valueOf(obj);
	}

	private static javax.swing.Icon getIcon(Object value) {
		Object obj = getUserObject(value);
		if (obj instanceof CvtTreeNodeDisplay)
			return ((CvtTreeNodeDisplay) obj).getDisplayedIcon();
		return null;
	}
}
