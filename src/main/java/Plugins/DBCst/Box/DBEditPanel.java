/*
 * Edits the option set of one database of constants in a dialog. doCreate builds every control and
 * must run before copyToCtrl or copyFromCtrl, which otherwise meet null fields. copyToCtrl fills
 * the controls from properties, creating default options when it is null. copyFromCtrl checks the
 * identifier with the verifier, then writes every control back through readCtrl. The type combo
 * and the card panel share the TYPES order, so one selected index names both the stored type and
 * the card shown. The connection test merges the stored options with the current controls into a
 * scratch copy and leaves properties untouched.
 */
package Plugins.DBCst.Box;

import Cvt.ApplProperties;
import Cvt.Box.BoxDialogEXPanel;

import Plugins.DBCst.DBPluginOptionsCreator;
import Plugins.DBCst.Database;
import Plugins.DBCst.Res.ResDBPlugin;
import Plugins.DBCst.Util.BDDRecordVerifierName;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Cvt.Logging.GRIFMessagesBox;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.CardLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/**
 * Edition of the options of one database of constants (see {@link DBPluginOptionsCreator}): its
 * identifier, its type and where it is (a CSV file and its separator, an Excel file and its sheet,
 * or a JDBC driver, URL, account and SELECT request, with a test of the connection), and the
 * fields of its records.
 */
public class DBEditPanel extends BoxDialogEXPanel {

    private static final long serialVersionUID = 1L;

    /** The options edited (read and written by the dialog) */
    public ApplProperties properties;

    /**
     * Checks the identifier in copyFromCtrl. A null verifier given to the constructor is replaced
     * by the shared BDDRecordVerifierName instance, so this field is never null.
     */
    private final BDDRecordVerifierName _verifier;
    /**
     * Only reported by isNew(). Nothing in this panel behaves differently for a new database, and
     * the identifier stays editable either way.
     */
    private final boolean _isNew;

    /**
     * The order must match the three labels given to the type combo in doCreate and the card
     * names: index 0 is CSV, 1 is Excel and 2 is JDBC. Selecting the second label therefore stores
     * TYPE_XLS and shows the XLS card.
     */
    private static final String[] TYPES = { DBPluginOptionsCreator.TYPE_CSV, DBPluginOptionsCreator.TYPE_XLS,
            DBPluginOptionsCreator.TYPE_OTHER };
    /**
     * The id-type combo shows these strings as they are, so readCtrl maps the selected index
     * straight back into this array.
     */
    private static final String[] ID_TYPES = { DBPluginOptionsCreator.ID_TYPE_LONG, DBPluginOptionsCreator.ID_TYPE_STRING };

    private CvtJTextField _identifierCtrl;
    private JComboBox<String> _typeCtrl;
    /**
     * Holds one card per type, each named by its TYPES value, so the combo listener and copyToCtrl
     * can show a card by indexing TYPES.
     */
    private JPanel _cards;
    /**
     * The CSV, Excel and JDBC path fields all load from the one KEY_URL option. readCtrl writes
     * back only the field of the selected type.
     */
    private CvtJTextField _csvUrlCtrl;
    private CvtJTextField _csvSepCtrl;
    private CvtJTextField _xlsUrlCtrl;
    private CvtJTextField _xlsSheetCtrl;
    private CvtJTextField _driverCtrl;
    private CvtJTextField _urlCtrl;
    private CvtJTextField _loginCtrl;
    private JPasswordField _passCtrl;
    private CvtJTextArea _requestCtrl;
    private CvtJTextField _idFieldCtrl;
    private JComboBox<String> _idTypeCtrl;
    private CvtJTextField _nameFieldCtrl;
    private CvtJTextField _valueFieldCtrl;
    private CvtJTextField _descFieldCtrl;
    private CvtJTextField _dimFieldCtrl;
    private CvtJTextField _unitFieldCtrl;

    /**
     * @param verifier the checks of the names
     * @param isNew true for a new database
     */
    public DBEditPanel(BDDRecordVerifierName verifier, boolean isNew) {
        super();
        _verifier = verifier == null ? BDDRecordVerifierName.__INSTANCE : verifier;
        _isNew = isNew;
    }

    @Override
    public String getTitle() {
        return ResDBPlugin.getString(ResDBPlugin.DB_ACTION_CONFIG);
    }

    @Override
    public void doCreate() {
        _identifierCtrl = new CvtJTextField(20);
        _identifierCtrl.setToolTipText(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_NAME_TOOLTIP));
        _typeCtrl = new JComboBox<String>(new String[] { ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE_CSV),
                ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE_XLS), ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE_OTHER) });
        // The listener reads _cards only when it fires, and by then _cards has been built just
        // below. The Math.max guard maps index -1 (nothing selected) to the CSV card.
        _typeCtrl.addActionListener(e -> ((CardLayout) _cards.getLayout()).show(_cards, TYPES[Math.max(0, _typeCtrl.getSelectedIndex())]));

        _cards = new JPanel(new CardLayout());
        _cards.add(createCSVPanel(), DBPluginOptionsCreator.TYPE_CSV);
        _cards.add(createXLSPanel(), DBPluginOptionsCreator.TYPE_XLS);
        _cards.add(createJDBCPanel(), DBPluginOptionsCreator.TYPE_OTHER);

        int y = 0;
        add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_NAME)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        add(_identifierCtrl, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TYPE)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        add(_typeCtrl, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        // Only the card row takes vertical weight, so extra dialog height goes to the
        // type-specific card while the fields panel keeps its natural height.
        add(_cards, new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
        add(createFieldsPanel(), new GBC(0, y, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
    }

    /**
     * Builds the CSV and XLS cards the same way: a path field with a browse button on row 0 and a
     * second labelled field on row 1. An empty weighted panel on row 2 soaks up spare space so
     * both rows stay at the top.
     */
    private JPanel createFilePanel(CvtJTextField urlCtrl, String urlKey, JLabel label2, CvtJTextField ctrl2) {
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            // When the path is empty the chooser opens at its default folder; otherwise the
            // current path is preselected.
            if (!urlCtrl.getText().isEmpty()) {
                chooser.setSelectedFile(new File(urlCtrl.getText()));
            }
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Stores the absolute path so the option does not depend on the working directory.
                urlCtrl.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        CvtJPanel panel = new CvtJPanel();
        panel.add(new JLabel(ResDBPlugin.getString(urlKey)), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(urlCtrl, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        panel.add(browse, new GBC(2, 0).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(label2, new GBC(0, 1).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(ctrl2, new GBC(1, 1).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(new JPanel(), new GBC(0, 2, 3, 1).setFill(GBC.BOTH).setWeight(100, 100));
        return panel;
    }

    private JPanel createCSVPanel() {
        _csvUrlCtrl = new CvtJTextField(30);
        _csvSepCtrl = new CvtJTextField(3);
        return createFilePanel(_csvUrlCtrl, ResDBPlugin.DB_EDIT_CSV_URL, new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_CSV_SEP)), _csvSepCtrl);
    }

    private JPanel createXLSPanel() {
        _xlsUrlCtrl = new CvtJTextField(30);
        _xlsSheetCtrl = new CvtJTextField(15);
        return createFilePanel(_xlsUrlCtrl, ResDBPlugin.DB_EDIT_CSV_URL, new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_XLS_SHEETS)), _xlsSheetCtrl);
    }

    private JPanel createJDBCPanel() {
        _driverCtrl = new CvtJTextField(30);
        _driverCtrl.setToolTipText(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_DRIVER_TOOLTIP));
        _urlCtrl = new CvtJTextField(30);
        _urlCtrl.setToolTipText(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_URL_TOOLTIP));
        _loginCtrl = new CvtJTextField(15);
        _passCtrl = new JPasswordField(15);
        _requestCtrl = new CvtJTextArea(3, 30);
        _requestCtrl.setToolTipText(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_REQUEST_TOOLTIP));
        JButton test = new JButton(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TEST));
        // The test reads the controls as they stand, not the saved options, so it can be run
        // before OK.
        test.addActionListener(e -> testConnection());

        CvtJPanel panel = new CvtJPanel();
        int y = 0;
        panel.add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_DRIVER)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_driverCtrl, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        panel.add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_URL)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_urlCtrl, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        panel.add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_LOGIN)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_loginCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_PASS)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_passCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(new JLabel(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_REQUEST)), new GBC(0, y).setAnchor(GBC.NORTHWEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        // The request area alone takes the spare space of the JDBC card, and the test button sits
        // below it at the right.
        panel.add(new JScrollPane(_requestCtrl), new GBC(1, y++).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
        panel.add(test, new GBC(1, y).setAnchor(GBC.EAST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        return panel;
    }

    private JPanel createFieldsPanel() {
        _idFieldCtrl = new CvtJTextField(10);
        _idTypeCtrl = new JComboBox<String>(ID_TYPES);
        _nameFieldCtrl = new CvtJTextField(10);
        _valueFieldCtrl = new CvtJTextField(10);
        _descFieldCtrl = new CvtJTextField(10);
        _dimFieldCtrl = new CvtJTextField(10);
        _unitFieldCtrl = new CvtJTextField(10);
        CvtJPanel panel = new CvtJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_OPTIONS)));
        panel.setToolTipText(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_OPTIONS_TOOLTIP));
        // The label and control pairs form two columns (x 0 and 2) over four rows, with the unit
        // field alone on the last row.
        addField(panel, 0, 0, ResDBPlugin.OPTION_BDD_IDFIELD, _idFieldCtrl);
        addField(panel, 2, 0, ResDBPlugin.OPTION_BDD_IDTYPE, _idTypeCtrl);
        addField(panel, 0, 1, ResDBPlugin.OPTION_BDD_NAMEFIELD, _nameFieldCtrl);
        addField(panel, 2, 1, ResDBPlugin.OPTION_BDD_VALUEFIELD, _valueFieldCtrl);
        addField(panel, 0, 2, ResDBPlugin.OPTION_BDD_DESCFIELD, _descFieldCtrl);
        addField(panel, 2, 2, ResDBPlugin.OPTION_BDD_DIMFIELD, _dimFieldCtrl);
        addField(panel, 0, 3, ResDBPlugin.OPTION_BDD_UNITFIELD, _unitFieldCtrl);
        return panel;
    }

    /**
     * Each label also needs a resource whose key is the label key followed by "_TOOLTIP". The
     * controls get weight 50 so the two columns share the width evenly.
     */
    private static void addField(JPanel panel, int x, int y, String key, javax.swing.JComponent ctrl) {
        JLabel label = new JLabel(ResDBPlugin.getString(key));
        label.setToolTipText(ResDBPlugin.getString(key + "_TOOLTIP"));
        panel.add(label, new GBC(x, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(ctrl, new GBC(x + 1, y).setFill(GBC.HORIZONTAL).setWeight(50, 0).setInsets(3));
    }

    /**
     * Returns "" for a missing key or missing options, so the setText calls in copyToCtrl never
     * receive null.
     */
    private String get(String key) {
        return properties == null ? "" : properties.getProperty(key, "");
    }

    /**
     * The lookup ignores case, so a stored type written in another case still selects its entry. A
     * null, empty or unknown value yields dft, which makes copyToCtrl fall back to index 0 (CSV,
     * or the first id type).
     */
    private static int indexOf(String[] values, String value, int dft) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return dft;
    }

    @Override
    public void copyToCtrl() {
        // Default options give a new database its starting values and leave readCtrl a target to
        // write into.
        if (properties == null) {
            properties = DBPluginOptionsCreator.createDefaultOptions();
        }
        _identifierCtrl.setText(get(DBPluginOptionsCreator.KEY_IDENTIFIER));
        _identifierCtrl.setEditable(true);
        String type = get(DBPluginOptionsCreator.KEY_TYPE);
        _typeCtrl.setSelectedIndex(indexOf(TYPES, type, 0));
        // One URL option feeds all three path fields, so a path typed earlier is still there after
        // the type is switched in the dialog.
        String url = get(DBPluginOptionsCreator.KEY_URL);
        _csvUrlCtrl.setText(url);
        _xlsUrlCtrl.setText(url);
        _urlCtrl.setText(url);
        _csvSepCtrl.setText(get(DBPluginOptionsCreator.KEY_SEP));
        _xlsSheetCtrl.setText(get(DBPluginOptionsCreator.KEY_SHEETS));
        _driverCtrl.setText(get(DBPluginOptionsCreator.KEY_DRIVER));
        _loginCtrl.setText(get(DBPluginOptionsCreator.KEY_LOGIN));
        _passCtrl.setText(get(DBPluginOptionsCreator.KEY_PASSWORD));
        _requestCtrl.setText(get(DBPluginOptionsCreator.KEY_REQUEST));
        _idFieldCtrl.setText(get(DBPluginOptionsCreator.KEY_ID_FIELD));
        _idTypeCtrl.setSelectedIndex(indexOf(ID_TYPES, get(DBPluginOptionsCreator.KEY_ID_TYPE), 0));
        _nameFieldCtrl.setText(get(DBPluginOptionsCreator.KEY_NAME_FIELD));
        _valueFieldCtrl.setText(get(DBPluginOptionsCreator.KEY_VALUE_FIELD));
        _descFieldCtrl.setText(get(DBPluginOptionsCreator.KEY_DESC_FIELD));
        _dimFieldCtrl.setText(get(DBPluginOptionsCreator.KEY_DIM_FIELD));
        _unitFieldCtrl.setText(get(DBPluginOptionsCreator.KEY_UNIT_FIELD));
        ((CardLayout) _cards.getLayout()).show(_cards, TYPES[Math.max(0, _typeCtrl.getSelectedIndex())]);
    }

    /**
     * Writes the controls into the options given.
     */
    private void readCtrl(ApplProperties opts) {
        // The type is read first because it decides which of the three path fields becomes
        // KEY_URL.
        String type = TYPES[Math.max(0, _typeCtrl.getSelectedIndex())];
        opts.setProperty(DBPluginOptionsCreator.KEY_IDENTIFIER, _identifierCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_TYPE, type);
        String url;
        // The CSV field is the fallback branch, so any type other than XLS and JDBC stores the CSV
        // path.
        if (DBPluginOptionsCreator.TYPE_XLS.equals(type)) {
            url = _xlsUrlCtrl.getText().trim();
        } else if (DBPluginOptionsCreator.TYPE_OTHER.equals(type)) {
            url = _urlCtrl.getText().trim();
        } else {
            url = _csvUrlCtrl.getText().trim();
        }
        opts.setProperty(DBPluginOptionsCreator.KEY_URL, url);
        // The separator and the login are stored untrimmed, so a separator typed as a single space
        // or tab survives. The other text fields are trimmed.
        opts.setProperty(DBPluginOptionsCreator.KEY_SEP, _csvSepCtrl.getText());
        // The options of the cards that are not selected are written too, so switching the type
        // back later restores what was typed there.
        opts.setProperty(DBPluginOptionsCreator.KEY_SHEETS, _xlsSheetCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_DRIVER, _driverCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_LOGIN, _loginCtrl.getText());
        opts.setProperty(DBPluginOptionsCreator.KEY_PASSWORD, new String(_passCtrl.getPassword()));
        opts.setProperty(DBPluginOptionsCreator.KEY_REQUEST, _requestCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_ID_FIELD, _idFieldCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_ID_TYPE, ID_TYPES[Math.max(0, _idTypeCtrl.getSelectedIndex())]);
        opts.setProperty(DBPluginOptionsCreator.KEY_NAME_FIELD, _nameFieldCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_VALUE_FIELD, _valueFieldCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_DESC_FIELD, _descFieldCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_DIM_FIELD, _dimFieldCtrl.getText().trim());
        opts.setProperty(DBPluginOptionsCreator.KEY_UNIT_FIELD, _unitFieldCtrl.getText().trim());
    }

    private void testConnection() {
        // Starts from a copy of the stored options so keys without a control are kept, then
        // overlays the controls. properties itself is not changed, so Cancel still discards the
        // edits.
        ApplProperties opts = new ApplProperties();
        if (properties != null) {
            opts.putAll(properties);
        }
        readCtrl(opts);
        GRIFMessages msgs = new GRIFMessages();
        // Success needs both a true result and no error message. Otherwise the KO text is appended
        // and every collected message is shown.
        if (Database.testConnection(opts, msgs) && !msgs.containsErrors()) {
            JOptionPane.showMessageDialog(this, ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TEST_OK));
        } else {
            msgs.addError(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_TEST_KO));
            GRIFMessagesBox.showMessages(this, msgs, null);
        }
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // The raw text is checked before anything is written, so a rejected identifier leaves
        // properties unchanged and the DialogException points back to the identifier field.
        // readCtrl later stores the identifier trimmed.
        String error = _verifier.verifyIdentifier(_identifierCtrl.getText());
        if (error != null) {
            throw new DialogException(error, _identifierCtrl);
        }
        if (properties == null) {
            properties = DBPluginOptionsCreator.createDefaultOptions();
        }
        readCtrl(properties);
    }

    /**
     * @return true when the panel edits a new database
     */
    public boolean isNew() {
        return _isNew;
    }
}
