/*
 * Collects the inputs of a batch computation: a folder of SIL files, a result workbook and,
 * optionally, a reference workbook. doCreate builds three rows of label or check box, text field
 * and "..." browse button. copyToCtrl then fills the fields from the static last values, so
 * doCreate must run first. copyFromCtrl checks the entries and stores them back into those
 * statics. The getters read the statics, so they give the last validated entries and never the
 * live field text.
 */
package SIL.Tables;

import Cvt.Box.BoxDialogEXPanel;

import SIL.Res.ResSIL;

import Util.Exception.DialogException;
import Util.File.FileChooserUtility;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Box choosing the computation of the SIF of every file of a folder: the folder of the SIL files,
 * the workbook where their results are written, and, when asked, the workbook of reference the new
 * results are compared with.
 */
public class SPanelExportResults extends BoxDialogEXPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance, these static fields outlive the dialog, so the box reopens with
     * the previous entries; they change only when copyFromCtrl accepts all entries.
     */
    private static String __lastSource = "";
    private static String __lastDest = "";
    private static String __lastCompare = "";
    private static boolean __lastWithCompare = false;

    private CvtJTextField _sourceField;
    private CvtJTextField _destField;
    private CvtJTextField _compareField;
    private JCheckBox _compareBox;
    private JButton _compareButton;

    @Override
    public void doCreate() {
        int y = 0;
        _sourceField = new CvtJTextField(35);
        _sourceField.setToolTipText(ResSIL.getString("EXPORT_FROM_FILE_SRC_PATH_TOOLTIP"));
        JButton sourceButton = new JButton("...");
        // The chooser starts at the folder already typed; toFile turns a blank field into null.
        sourceButton.addActionListener(e -> {
            File dir = FileChooserUtility.chooserOpenDirectory(this, toFile(_sourceField.getText()));
            if (dir != null) {
                _sourceField.setText(dir.getAbsolutePath());
            }
        });
        add(new JLabel(ResSIL.getString("EXPORT_FROM_FILE_SRC_PATH")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        add(_sourceField, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        add(sourceButton, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));

        _destField = new CvtJTextField(35);
        JButton destButton = new JButton("...");
        destButton.addActionListener(e -> {
            // The chooser starts in the parent folder of the typed path, so "out/res.xlsx" gives
            // the absolute path of "out"; a blank field or a bare name such as "res.xlsx" gives
            // null.
            File f = FileChooserUtility.chooserSaveAsFile(this, "xlsx", parentDir(_destField.getText()));
            if (f != null) {
                _destField.setText(f.getAbsolutePath());
            }
        });
        add(new JLabel(ResSIL.getString("EXPORT_FROM_FILE_DEST_PATH")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        add(_destField, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        add(destButton, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));

        _compareBox = new JCheckBox(ResSIL.getString("EXPORT_FROM_FILE_COMPARE_PATH"));
        _compareBox.addActionListener(e -> updateCompareState());
        _compareField = new CvtJTextField(35);
        _compareButton = new JButton("...");
        _compareButton.addActionListener(e -> {
            File f = FileChooserUtility.chooserOpenFile(this, "xlsx", parentDir(_compareField.getText()));
            if (f != null) {
                _compareField.setText(f.getAbsolutePath());
            }
        });
        add(_compareBox, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        add(_compareField, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        add(_compareButton, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    }

    private static File toFile(String path) {
        return (path == null || path.trim().isEmpty()) ? null : new File(path.trim());
    }

    /**
     * Returns null when there is no path or it has no parent part, so callers get either an
     * absolute folder or null.
     */
    private static String parentDir(String path) {
        File f = toFile(path);
        return (f == null || f.getParentFile() == null) ? null : f.getParentFile().getAbsolutePath();
    }

    /**
     * Called both from the check box and from copyToCtrl, so the enabled state always follows the
     * selection, including a restored one.
     */
    private void updateCompareState() {
        _compareField.setEnabled(_compareBox.isSelected());
        _compareButton.setEnabled(_compareBox.isSelected());
    }

    @Override
    public void copyToCtrl() {
        _sourceField.setText(__lastSource);
        _destField.setText(__lastDest);
        _compareField.setText(__lastCompare);
        _compareBox.setSelected(__lastWithCompare);
        // Without this call, a restored unchecked box would leave the reference field and button
        // enabled.
        updateCompareState();
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // Checks run in order (source, destination, reference); the first failure throws with its
        // field, and nothing is stored.
        File source = toFile(_sourceField.getText());
        if (source == null || !source.isDirectory()) {
            throw new DialogException(ResSIL.getString("EXPORT_FROM_FILE_ERROR_SRC"), _sourceField);
        }
        File dest = toFile(_destField.getText());
        // The destination must not be an existing folder, and its parent folder, when the path
        // names one, must exist; a bare name like "res.xlsx" has no parent and passes.
        if (dest == null || dest.isDirectory() || (dest.getParentFile() != null && !dest.getParentFile().isDirectory())) {
            throw new DialogException(ResSIL.getString("EXPORT_FROM_FILE_ERROR_DEST"), _destField);
        }
        if (_compareBox.isSelected()) {
            File compare = toFile(_compareField.getText());
            // The reference workbook is checked only when the box is selected; it must be an
            // existing file.
            if (compare == null || !compare.isFile()) {
                throw new DialogException(ResSIL.getString("EXPORT_FROM_FILE_ERROR_COMPARE"), _compareField);
            }
        }
        // Stored trimmed; the reference path is stored even when the box is unchecked, so
        // getSrcCompare can be non-empty while getCompare is false.
        __lastSource = _sourceField.getText().trim();
        __lastDest = _destField.getText().trim();
        __lastCompare = _compareField.getText().trim();
        __lastWithCompare = _compareBox.isSelected();
    }

    /** @return the folder of the SIL files */
    public String getSource() {
        return __lastSource;
    }

    /** @return the workbook of the results */
    public String getDest() {
        return __lastDest;
    }

    /** @return the workbook of reference (empty: none) */
    public String getSrcCompare() {
        return __lastCompare;
    }

    /** @return true to compare the results with the workbook of reference */
    public boolean getCompare() {
        return __lastWithCompare;
    }

    @Override
    public String getTitle() {
        return ResSIL.getString("EXPORT_FROM_FILE_SRC_PATH");
    }
}
