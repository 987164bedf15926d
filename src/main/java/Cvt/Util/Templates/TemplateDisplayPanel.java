/*
 * Read-only panel showing one template's file path, name, description and SVG preview, using
 * Batik's JSVGCanvas. init builds every widget, so it must run once before copyFromNode. The text
 * fields sit above the preview in a vertical split. copyFromNode fills all parts from a
 * TemplateTreeNodeDoc and clears the canvas when there is no preview.
 */
package Cvt.Util.Templates;

import Cvt.Images.DocImage;
import Cvt.Res.ResCvt;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Document;

public class TemplateDisplayPanel extends CvtJPanel {
    // Values
    private JTextField _nameJTF;
    private JTextField _fileJTF;
    private CvtJTextArea _descArea;
    private JSVGCanvas _imgPanel;
    /**
     * Preferred canvas size, 600x425, reapplied on each copyFromNode.
     */
    private static final int PREVIEW_WIDTH = 600;
    private static final int PREVIEW_HEIGHT = 425;
    

    /**
     * Builds no widgets; every field stays null until init runs.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public TemplateDisplayPanel() {
    }

    public TemplateDisplayPanel(LayoutManager layout) {
        super(layout);
    }

    public void init() {
        // Create all and compute size
        JLabel fileLbl = new JLabel(ResCvt.getString("DLG_TEMPLATE_FILE_LOCATION"));
        _fileJTF = new CvtJTextField();
        _fileJTF.setEditable(false);

        JLabel nameLbl = new JLabel(ResCvt.getString("DLG_TEMPLATE_CREATE_NAME"));
        _nameJTF = new CvtJTextField();
        _nameJTF.setEditable(false);

        _descArea = new CvtJTextArea();
        _descArea.setEditable(false);
        JPanel descPanel = new CvtJPanel();
        descPanel.setBorder(BorderFactory.createTitledBorder(
                ResCvt.getString("DLG_TEMPLATE_CREATE_DESC")));
        descPanel.add(_descArea,
                new GBC(0, 0).setFill(GBC.BOTH).setInsets(2));
        // Grid rows: file on row 0, name on row 1, description box on row 2 spanning both columns.
        // Only the description box has vertical weight, so it takes any extra height.
        JPanel top = new CvtJPanel();
        int y = 0;
        top.add(fileLbl,
                new GBC(0, y).setAnchor(GBC.WEST).setFill(
                GBC.NONE).setWeight(0, 0).setInsets(5, 2, 2, 2));
        top.add(_fileJTF,
                new GBC(1, y++).setFill(
                GBC.HORIZONTAL).setWeight(100, 0).setInsets(5, 2, 2, 2));
        top.add(nameLbl,
                new GBC(0, y).setAnchor(GBC.WEST).setFill(
                GBC.NONE).setWeight(0, 0).setInsets(5, 2, 2, 2));
        top.add(_nameJTF,
                new GBC(1, y++).setFill(
                GBC.HORIZONTAL).setWeight(100, 0).setInsets(5, 2, 2, 2));
        top.add(descPanel,
                new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setInsets(
                2).setWeight(100, 100));

        // Prévisualisation
        JPanel imgContainerpanel = new CvtJPanel();

        // Preview if any
        _imgPanel = new JSVGCanvas();
        
        imgContainerpanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_PREVIEW")));
        imgContainerpanel.add(_imgPanel,
                new GBC(0, 0).setFill(
                GBC.BOTH));
        
        CvtSplitPane split = new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, top,
                imgContainerpanel);
        // The divider starts 200 pixels from the top, giving the text part that initial height.
        split.setDividerLocation(200);
        add(split,
                new GBC(0, 0).setWeight(100, 100).setInsets(0).setFill(
                GBC.BOTH));
    }

    protected void copyFromNode(TemplateTreeNodeDoc node) {
        // The node must be non-null; the assert is checked only when assertions are enabled.
        assert (node != null);

        _fileJTF.setText(node.getFileAbsolutePath());
        _nameJTF.setText(node.getName());
        _descArea.setText(node.getComment());

        DocImage previewImg = node.getPreview();
        // If the node has no preview or no SVG document, the canvas is cleared.
        Document docDom = null;
        if (previewImg != null) {
            docDom = previewImg.getImageSVG();
        }
        _imgPanel.setDocument(docDom);
        _imgPanel.setPreferredSize(new Dimension(PREVIEW_WIDTH, PREVIEW_HEIGHT));

        // Both the canvas and this panel are revalidated, so the layout picks up the new document
        // and preferred size.
        _imgPanel.revalidate();
        this.revalidate();
    }
}
