/*
 * A dialog for viewing and editing a document's properties, where the public string fields hold
 * the values that are read before the dialog is shown and after it is closed. doCreate builds
 * three tabs: a general form, a table of modifications and an images panel built from _imageList.
 * It then hands them to classicInit. copyToCtrl pushes the strings and the modifs list into the
 * widgets, and copyFromCtrl reads the edited strings back. The modifications list is passed by
 * reference, so the table changes that list directly rather than through copyFromCtrl.
 */
package Cvt.Box.DocInfo;

import Cvt.Images.DocImagesList;
import Cvt.Images.ImagesPanel;
import Cvt.ModificationMadeByUser;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GeneralInfoBox extends BoxDialogEX {
    /**
     * Model values for the form: copyToCtrl reads them into the text fields and copyFromCtrl
     * overwrites them with whatever the user typed.
     */
    public String name = "";
    public String version = "";
    public String pid = "";
    public String date = "";
    public String author = "";
    public String comment = "";
    /**
     * Shown read-only and read only once, when createPropsPanel builds its field, so it must be
     * set before doCreate runs; copyFromCtrl never writes it back.
     */
    public String file = "";
    private JTextField _name, _version, _pid, _date, _author;
    private JTextArea _comment;
    CvtJTabbedPanelEX _ctrlTab;
    private ImagesPanel _imagesPanel;
    /**
     * Must be assigned before doCreate, because the images panel is constructed from the value
     * held at that moment.
     */
    public DocImagesList _imageList;

    /**
     * Handed to the modifications table model, which keeps this same list and adds, removes and
     * edits its entries in place.
     */
    public List<ModificationMadeByUser> modifs;

    private ModificationsTablePanel _modifsPanel;

    public GeneralInfoBox(javax.swing.JFrame parent) {
        super(parent);
        setTitle(ResCvt.getString("MENU_FILE_PROPERTIES_DOC"));
    }

    protected void doCreate() {

        setPreferredSize(new Dimension(800,600));

        // Built before the tabs so the same instance can be added as the third tab.
        _imagesPanel = new ImagesPanel(_imageList);

        _ctrlTab = new CvtJTabbedPanelEX();
        _ctrlTab.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        _ctrlTab.addAvailableTab(createPropsPanel());
        _ctrlTab.addAvailableTab(createModifsPanel());
        _ctrlTab.addAvailableTab(_imagesPanel);

        classicInit(_ctrlTab);
    }

    protected CvtJPanelWithTitleAndIcon createPropsPanel() {
        CvtJPanelWithTitleAndIcon props = new CvtJPanelWithTitleAndIcon();
        props.setKeyTitle("GLOBAL_GENERAL");
        props.setBorder(BorderFactory.createEmptyBorder(15,15,5,15));
        _name = new CvtJTextField();
        _version = new CvtJTextField();
        _pid = new CvtJTextField();
        _author = new CvtJTextField();
        _date = new CvtJTextField();
        _comment = new CvtJTextArea();

        // Grid row counter: each label goes at column 0 of row y, and the field beside it uses y++
        // so the next pair moves down one row.
        int y = 0;

        JLabel fileLbl = new JLabel(ResCvt.getString("GLOBAL_FILE") + " : ");
        // Filled from file at creation time only, so later changes to file do not reach this
        // field.
        JTextField fileField = new CvtJTextField(file);
        fileField.setEditable(false);
        // Matching the panel background makes the non-editable field read like a label.
        fileField.setBackground(props.getBackground());
        props.add(fileLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(60.0, 0.0));
        props.add(fileField, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3));

        JLabel titleLbl = new JLabel(ResCvt.getString("DLG_DOC_PROP_NAME") + " : ");
        props.add(titleLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(60.0, 0.0));
        props.add(_name, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3));

        JLabel versionLbl = new JLabel(ResCvt.getString("DLG_DOC_PROP_VERSION") + " : ");
        props.add(versionLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(60.0, 0.0));
        props.add(_version, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3));

        JLabel pidLbl = new JLabel(ResCvt.getString("GLOBAL_PID") + " : ");
        props.add(pidLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(60.0, 0.0));
        props.add(_pid, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3));

        JLabel authorLbl = new JLabel(ResCvt.getString("GLOBAL_AUTHOR") + " : ");
        props.add(authorLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(60.0, 0.0));
        props.add(_author, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3));

        JLabel dateLbl = new JLabel(ResCvt.getString("GLOBAL_DATE") + " : ");
        props.add(dateLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(60.0, 0.0));
        props.add(_date, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3));

        JPanel commentPanel = new JPanel(new GridBagLayout());
        commentPanel.setPreferredSize(new Dimension(250, 150));
        commentPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_DESCRIPTION")));
        commentPanel.add(new JScrollPane(_comment), new GBC(0, 0).setFill(GBC.BOTH));
        // With six label rows at y = 0 to 5, the description box lands at row 6 and spans both
        // columns and two rows, filling in both directions so it takes the remaining space.
        props.add(commentPanel, new GBC(0, y, 2, 2).setAnchor(GBC.WEST).setFill(GBC.BOTH).setInsets(5, 0, 0, 0));

        return props;
    }

    private CvtJPanelWithTitleAndIcon createModifsPanel() {
        _modifsPanel = new ModificationsTablePanel();
        _modifsPanel.setKeyTitle("DLG_MODIFICATIONS_TITLE");
        // The table panel builds its table and toolbar here and must do so before it is added as a
        // tab or given a list.
        _modifsPanel.doCreate();

        return _modifsPanel;
    }

    /**
     * Needs the widgets from doCreate to exist, since every line here writes into them.
     */
    protected void copyToCtrl() {
        // transfert les données du modèle vers le contrôleur
        _author.setText(author);
        _comment.setText(comment);
        _version.setText(version);
        _pid.setText(pid);
        _date.setText(date);
        _name.setText(name);

        // The table edits this list directly, so the user's changes to modifications are already
        // in modifs when the dialog closes.
        _modifsPanel.setModifs(modifs);
    }

    protected void copyFromCtrl() throws DialogException {
        //transfert du contrôleur vers les données du modèle
        author = _author.getText();
        comment = _comment.getText();
        version = _version.getText();
        pid = _pid.getText();
        date = _date.getText();
        name = _name.getText();
    }

    /**
     * Help topic key for this dialog.
     */
    public String getJavaHelpID() {
        return "AideSaisie.Properties";
    }

}
