/*
 * Modal dialog for entering a template's name, description and optional override image. The caller
 * sets the values before showing, copyToCtrl pushes them into the widgets, and copyFromCtrl reads
 * them back. An empty name is rejected with a DialogException pointing at the name field. The
 * document and CmdArray given to init go to the image panel, so its edits run as commands in the
 * caller's array.
 */
package Cvt.Util.Templates;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Images.CvtPanelOverrideImg;
import Cvt.Images.DocImage;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TemplateCreateBox extends BoxDialogEX {
    // Context

    private Document _doc;
    /**
     * Shared with the caller and handed to the image panel in copyToCtrl, so it must be set
     * through init or setOtherCmds before the dialog is shown.
     */
    private CmdArray _otherCmds;
    // Values
    private JTextField _nameJTF;
    private JTextArea _descArea;
    private CvtPanelOverrideImg _imagePanel;
    private String _name = "";
    private String _desc = "";
    /**
     * Null means no image.
     */
    private DocImage _image = null;

    public TemplateCreateBox(JDialog Parent) {
        super(Parent);
    }

    public TemplateCreateBox(JFrame Parent) {
        super(Parent);
    }

    public TemplateCreateBox(Window Parent) {
        super(Parent);
    }

    /**
     * Rows are counted with y: the name label and field on row 0, the image panel on row 1, the
     * description on row 2, the last two spanning both columns.
     */
    @Override
    protected void doCreate() {
        setTitle(ResCvt.getString("DLG_TEMPLATE_CREATE_TITLE"));

        JLabel nameLbl = new JLabel(ResCvt.getString("DLG_TEMPLATE_CREATE_NAME"));
        _nameJTF = new CvtJTextField();

        _descArea = new CvtJTextArea(5, 30);
        _descArea.setLineWrap(true);
        _descArea.setBorder(BorderFactory.createTitledBorder(
                ResCvt.getString("DLG_TEMPLATE_CREATE_DESC")));

        // Override image
        _imagePanel = new CvtPanelOverrideImg();
        _imagePanel.setLabelRessourceKey("DLG_TEMPLATE_OVERRIDE_IMG");
        _imagePanel.setDisplayZoomCtrls(false);
        _imagePanel.doCreate();

        // Create all and compute size
        CvtJPanel main = new CvtJPanel();
        int y = 0;
        main.add(nameLbl,
                new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(10));
        main.add(_nameJTF,
                new GBC(1, y++).setFill(GBC.HORIZONTAL).setInsets(10));
        main.add(_imagePanel,
                new GBC(0, y++, 2, 1).setFill(
                GBC.HORIZONTAL).setInsets(5).setAnchor(GBC.NORTHWEST).setWeight(
                100, 0));
        main.add(_descArea,
                new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setInsets(5));
        classicInit(main);
    }

    /**
     * Must run before the dialog is shown, because copyToCtrl passes both values to the image
     * panel.
     */
    final public void init(Document doc, CmdArray cmds) {
        _doc = doc;
        _otherCmds = cmds;
    }

    public String getTemplateName() {
        return _name;
    }

    public void setTemplateName(String name) {
        _name = name;
    }

    public String getDesc() {
        return _desc;
    }

    public void setDesc(String desc) {
        _desc = desc;
    }

    public DocImage getTemplateImage() {
        return _image;
    }

    public void setTemplateImage(DocImage img) {
        _image = img;
    }

    public void setOtherCmds(CmdArray cmds) {
        _otherCmds = cmds;
    }

    /**
     * An empty name throws before the description and image are read, so those fields keep their
     * previous values until a valid name is entered.
     */
    @Override
    protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        _name = _nameJTF.getText();
        if ((_name == null) || (_name.isEmpty())) {
            throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"),
                    _nameJTF);
        }
        _desc = _descArea.getText();
        _image = _imagePanel.getImage();
    }

    @Override
    protected void copyToCtrl() {
        _nameJTF.setText(_name);
        _descArea.setText(_desc);
        // The image panel receives the document and command array before its image, so it has its
        // context when the image is set.
        _imagePanel.init(_doc, _otherCmds);
        _imagePanel.setImage(_image);
        // The parent is called only after every widget holds its value.
        super.copyToCtrl();
    }
}
