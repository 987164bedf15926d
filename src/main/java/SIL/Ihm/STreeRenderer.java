/*
 * Tree cell renderer that colors ToolSIF and WithReportProp nodes red when invalidated and black
 * otherwise, and gives a GraphManager node an icon carrying the count of invalidated SIFs in its
 * document. Values wrapped in DefaultMutableTreeNode are unwrapped to their user object first;
 * coloring is skipped for documents that are null or multi-application.
 */
package SIL.Ihm;

import Bool.Doc.BoolDocument;

import Cvt.Arbo.CvtTreeCellRenderer;
import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;
import SIL.Doc.WithReportProp;
import SIL.Res.SifProjectIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class STreeRenderer extends CvtTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel,
                                                  final boolean expanded, final boolean leaf, final int row,
                                                  final boolean focus) {
        JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
        if (value instanceof DefaultMutableTreeNode) {
            Object logValue = ((DefaultMutableTreeNode) value).getUserObject();
            getTreeCellRenderer(lbl, expanded, logValue, tree.getGraphics());
        } else {
            getTreeCellRenderer(lbl, expanded, value, tree.getGraphics());
        }
        return lbl;
    }
    /**
     * One icon instance is shared by every GraphManager node and refreshed with the open or closed
     * folder icon and the count before each use.
     */
    SifProjectIcon _projectIcon = new SifProjectIcon();
    private void getTreeCellRenderer(JLabel lbl, boolean expanded, Object value, Graphics g ) {
        if (value instanceof ToolSIF) {
            ToolSIF toolSif = (ToolSIF) value;
            BoolDocument doc = (BoolDocument) toolSif.getParentDoc();
            // Returning early keeps the foreground chosen by the base renderer.
            if((doc == null) || (doc.isBoolMultiAppl())) {
                return;
            }
            // The color comes from the SSIF that the mediator maps this ToolSIF to, not from the
            // ToolSIF itself.
            SSIF sif = (SSIF) toolSif.getParentDoc().getMediator().getLogical(toolSif);
            lbl.setForeground(sif.isInvalidate() ? Color.RED : Color.BLACK);
        } else if (value instanceof WithReportProp) {
            WithReportProp sys =
                    (WithReportProp) value;
            BoolDocument doc = (BoolDocument) ((Logical)sys).getDoc();
            if((doc == null) || (doc.isBoolMultiAppl())) {
                return;
            }
            lbl.setForeground(sys.isInvalidate() ? Color.RED : Color.BLACK);
        } else if (value instanceof GraphManager) {
            GraphManager grfMng = (GraphManager) value;
            DataManager logMng = grfMng.getDocument().getLogicalManager();
            _projectIcon.setFileIcon(expanded ? getOpenIcon() : getClosedIcon());
            _projectIcon.setInvalidateCount(getNumberInvalideSIF(logMng), g);
            lbl.setIcon(_projectIcon);
        }
    }

    /**
     * Counts the logicals collected for type 501 whose isInvalidate is true; e.g. three SIFs with
     * one invalidated gives 1.
     */
    private static final int getNumberInvalideSIF(DataManager mng) {
        int count = 0;
        // 501: SIF data type
        for (Object obj : mng.collect(501)) {
            SSIF ssif = (SSIF)obj;
            count += ssif.isInvalidate() ? 1 :0;
        }
        return count;
	}

}
