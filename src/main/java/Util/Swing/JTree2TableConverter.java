package Util.Swing;

import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Turns a tree into a table (for an export to a spreadsheet): one row per node, in the order of
 * the tree, the text of the node in the column of its level (column 1 for the first level shown).
 * <p>
 * With {@link #setTree(JTree)} the rows are those shown by the tree (open nodes only); with
 * {@link #setTreeModel(TreeModel)} every node of the model is written. The text of a node is the
 * one its renderer shows (its toString without renderer).
 */
public class JTree2TableConverter {

    private JTree _tree;
    private TreeModel _treeModel;
    private TreeCellRenderer _renderer;

    public JTree2TableConverter() {
        super();
    }

    /**
     * @param tree the tree whose shown rows are converted
     */
    public void setTree(JTree tree) {
        // Setting one source clears the other, so convert() reads either the shown rows or the
        // whole model, never both.
        _tree = tree;
        _treeModel = null;
    }

    /**
     * @param treeModel the model whose nodes are all converted
     */
    public void setTreeModel(TreeModel treeModel) {
        _treeModel = treeModel;
        _tree = null;
    }

    /**
     * @param renderer gives the text of the nodes (the renderer of the tree if not set)
     */
    public void setRenderer(TreeCellRenderer renderer) {
        _renderer = renderer;
    }

    /**
     * @return the table of the nodes
     */
    public CvtDefaultTableModel convert() {
        List<Object[]> rows = new ArrayList<>();
        int maxLevel = 0;

        if (_tree != null) {
            boolean rootShown = _tree.isRootVisible();
            // getRowCount counts only the shown rows, so the children of collapsed nodes are left
            // out.
            for (int row = 0; row < _tree.getRowCount(); row++) {
                TreePath path = _tree.getPathForRow(row);
                // A shown root is level 0; with a hidden root, its children become level 0. For
                // example, a child of the root has a path count of 2, which gives level 1 if the
                // root is shown and 0 if it is hidden.
                int level = path.getPathCount() - (rootShown ? 1 : 2);
                String text = getText(_tree, path.getLastPathComponent(), _tree.isExpanded(row),
                        _tree.getModel().isLeaf(path.getLastPathComponent()), row);
                rows.add(new Object[] { Integer.valueOf(level), text });
                maxLevel = Math.max(maxLevel, level);
            }
        }
        else if (_treeModel != null && _treeModel.getRoot() != null) {
            // This tree is never shown. It only serves as the tree argument of the renderer and
            // gives the default renderer when none is set.
            JTree tree = new JTree(_treeModel);
            // Here the root is always written, at level 0, whatever a tree would show.
            maxLevel = addNode(tree, _treeModel.getRoot(), 0, rows);
        }

        // Level 0 is column index 0, titled "1". With no source or no root there are no rows and
        // one column.
        int columnCount = maxLevel + 1;
        List<Object> columnNames = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            columnNames.add(String.valueOf(i + 1));
        }
        List<List<Object>> data = new ArrayList<>();
        for (Object[] row : rows) {
            List<Object> line = CvtDefaultTableModel.makeNewRow("", columnCount);
            // The text goes in the cell whose index is the node's level.
            line.set((Integer) row[0], row[1]);
            data.add(line);
        }
        return new CvtDefaultTableModel(data, columnNames);
    }

    /**
     * Adds the node and, below it, all its descendants.
     *
     * @return the deepest level met
     */
    private int addNode(JTree tree, Object node, int level, List<Object[]> rows) {
        boolean leaf = _treeModel.isLeaf(node);
        // A model node has no expansion state, so every non-leaf is drawn as expanded. The row
        // index passed is the node's position in the output.
        rows.add(new Object[] { Integer.valueOf(level), getText(tree, node, !leaf, leaf, rows.size()) });
        int maxLevel = level;
        int count = _treeModel.getChildCount(node);
        for (int i = 0; i < count; i++) {
            Object child = _treeModel.getChild(node, i);
            // A null child is skipped, together with whatever lies below it.
            if (child != null) {
                maxLevel = Math.max(maxLevel, addNode(tree, child, level + 1, rows));
            }
        }
        return maxLevel;
    }

    private String getText(JTree tree, Object node, boolean expanded, boolean leaf, int row) {
        TreeCellRenderer renderer = _renderer != null ? _renderer : tree.getCellRenderer();
        if (renderer != null) {
            // The node is drawn unselected and without focus, so selection styling does not reach
            // the text.
            Component comp = renderer.getTreeCellRendererComponent(tree, node, false, expanded, leaf, row, false);
            if (comp instanceof JLabel) {
                String text = ((JLabel) comp).getText();
                if (text != null) {
                    return text;
                }
            }
        }
        // This is used when the renderer is not a JLabel or its text is null; a null node gives
        // "null".
        return String.valueOf(node);
    }
}
