/*
 * Shows the plugin's list of database definitions in a table, in one of two modes. In editable
 * mode, toolbar actions add, edit and delete rows through a DBEditPanel dialog, and copyFromCtrl
 * checks identifiers and rebuilds the properties. In selector mode the table is read-only, and
 * each selection change is published through selectedDbIdentifier and the selectionChanged hook.
 * Definitions live in properties as a "db.count" entry plus per-index option groups read by
 * DBPlugin.getOptions(properties, index).
 */
package Plugins.DBCst.Box;

import Cvt.ApplProperties;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Plugins.DBCst.DBPlugin;
import Plugins.DBCst.DBPluginOptionsCreator;
import Plugins.DBCst.Res.ResDBPlugin;
import Plugins.DBCst.Table.BDDTableModel;
import Plugins.DBCst.Util.BDDRecordVerifierName;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panneau de configuration du plugin DB
 *
 */
public class DBPluginConfPanel extends BoxDialogEXPanel {

    /**
     * Source of the rows and, after copyFromCtrl in editable mode, the rebuilt result; when still
     * null at copyToCtrl it is taken from the plugin's options.
     */
    public ApplProperties properties;

    public static final int DISPLAY_MODE_EDITABLE = 0;
    public static final int DISPLAY_MODE_SELECTOR = 1;

    public int displayMode = DISPLAY_MODE_EDITABLE;

    /**
     * In selector mode: the row to select at copyToCtrl (matched against each row's "identifier"),
     * and afterwards the identifier of the selected row, or null when none.
     */
    public String selectedDbIdentifier = null;


    /**
     * Resource key for the titled border around the table; the no-argument constructor uses
     * "DB_PLUGIN_NAME".
     */
    private final String _titleBorderKey;

    public DBPluginConfPanel(String titleBorderKey) {
        _titleBorderKey = titleBorderKey;
    }

    public DBPluginConfPanel() {
        this("DB_PLUGIN_NAME");
    }

    @Override
    public String getTitle() {
        return ResDBPlugin.getString("DB_ACTION_CONFIG");
    }

    private CvtDefaultTableModel _model;
    private CvtJXTable _table;
    private JPanel _buttonsPanel;

    @Override
    public void doCreate() {
        _model = new BDDTableModel();
        _table = new CvtJXTable(_model);

        // Edit, add and delete buttons; copyToCtrl shows them only in editable mode.
        _buttonsPanel = SwingUtils.createButtonsPanel(null, createEditAction(_table), null, createAddAction(_table), createDelAction(_table));

        JScrollPane scrolPane = new JScrollPane(_table);

        _table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        _table.setPreferredScrollableViewportSize(new Dimension(600, 100));

        JPanel panel = new CvtJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ResDBPlugin.getString(_titleBorderKey)));
        panel.add(_buttonsPanel, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTHEAST).setInsets(0));
        panel.add(scrolPane, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));

        add(panel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
    }

    @Override
    public void copyToCtrl() {

        DBPlugin plugin = DBPlugin.getInstance();
        if (properties == null) properties = plugin.getOptions();
        // A missing "db.count" counts as zero, giving an empty table; for example db.count=2 loads
        // the option groups for indexes 0 and 1.
        int count = Integer.parseInt(properties.getProperty("db.count", "0"));
        _model.clearRows();
        for (int i = 0; i < count; i++) {
            Properties opts = plugin.getOptions(properties, String.valueOf(i));
            _model.addRow(opts);
        }


        if (displayMode == DISPLAY_MODE_SELECTOR) {
            _table.setSelectionModeCvt(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            ListSelectionModel selModel = _table.getSelectionModel();
            // The listener is detached while the selection is set in code, so changeSelection runs
            // exactly once below instead of once per selection event, and detaching before
            // re-adding keeps repeated copyToCtrl calls from registering it twice.
            selModel.removeListSelectionListener(_tableSelListener);
            boolean sel = false;
            if (selectedDbIdentifier != null) {
                for (int i = 0; i < _model.getRowCount(); i++) {
                    Properties opts = (Properties) _model.getRowValue(i);
                    if (selectedDbIdentifier.equals(opts.getProperty("identifier"))) {
                        selModel.setSelectionInterval(i, i);
                        sel = true;
                        break;
                    }
                }

            }
            // An identifier that is null or matches no row falls back to the first row, so a
            // non-empty table starts with a selection; an empty table leaves selectedDbIdentifier
            // null.
            if (!sel && _model.getRowCount() > 0) {
                selModel.setSelectionInterval(0, 0);
            }
            changeSelection();
            selModel.addListSelectionListener(_tableSelListener);
        }

        else {
            _table.setSelectionModeCvt(ListSelectionModel.SINGLE_SELECTION);
            ListSelectionModel selModel = _table.getSelectionModel();
            // In editable mode no listener stays attached, so row selection does not touch
            // selectedDbIdentifier or call selectionChanged.
            selModel.removeListSelectionListener(_tableSelListener);
        }
        _buttonsPanel.setVisible(displayMode == DISPLAY_MODE_EDITABLE);
        _table.setEditable(displayMode == DISPLAY_MODE_EDITABLE);

        revalidate();
        packParentBox();

    }

    private final ListSelectionListener _tableSelListener =
            new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a mouse drag are skipped; only the final selection is
                // reported.
                if (e.getValueIsAdjusting()) return;
                changeSelection();
            }
    };


    private void changeSelection() {
        // A negative index, meaning no selected row, leaves selectedDbIdentifier null;
        // selectionChanged is called either way.
        int i = _table.getSelectedRowInModel();
        String old = selectedDbIdentifier;

        selectedDbIdentifier = null;
        if (i >= 0) {
            Properties opts = (Properties) _model.getRowValue(i);
            selectedDbIdentifier = opts.getProperty("identifier");
        }
        selectionChanged();
    }

    protected void selectionChanged() {
        // hook for subclasses, called when the selected database changes
    }


    @Override
    public void copyFromCtrl() throws DialogException {
        if (displayMode == DISPLAY_MODE_EDITABLE) {
            // Pending cell edits are cancelled before the rows are read.
            _table.fireEditingCanceled();
            Set<String> ids = new HashSet<String>();

            // Each identifier must be non-empty and unique; the error points at the view row,
            // which can differ from the model row when the table is sorted. For example
            // identifiers a, b, a flag the third row as a duplicate.
            for (int i = 0; i < _model.getRowCount(); i++) {
                Properties opts = (Properties) _model.getRowValue(i);
                String identifier = opts.getProperty("identifier");
                if (identifier == null || identifier.isEmpty()) {
                    int tableRow = _table.convertRowIndexToView(i);
                    CvtJXTable.throwError(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _table, identifier, tableRow, 0);
                }
                if (ids.contains(identifier)) {
                    int tableRow = _table.convertRowIndexToView(i);
                    CvtJXTable.throwError(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _table, identifier, tableRow, 0);
                }
                ids.add(identifier);
            }

            // The properties are rebuilt in a new object, renumbering rows 0 to n-1 in model
            // order, so deleted rows leave no stale entries and db.count matches the row count.
            properties = new ApplProperties();
            for (int i = 0; i < _model.getRowCount(); i++) {
                Properties opts = (Properties) _model.getRowValue(i);
                DBPluginOptionsCreator.addDatabaseOptions(properties, opts, String.valueOf(i));
            }
            properties.setProperty("db.count", String.valueOf(_model.getRowCount()));
        }
    }

    private Action createEditAction(final JTable table) {
        return new AbstractAction(null, ResIcon.getIcon("Global.Edit")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                int rowInTable = table.getSelectedRow();
                if (rowInTable < 0) return;
                int rowInModel = table.convertRowIndexToModel(rowInTable);
                Properties opts = (Properties) model.getRowValue(rowInModel);
                DBEditPanel panel = new DBEditPanel(BDDRecordVerifierName.__INSTANCE, false);
                // The dialog edits a copy of the row's options, so cancelling leaves the row
                // unchanged; on OK the edited properties replace column 1 of that model row.
                panel.properties = new ApplProperties();
                panel.properties.putAll(opts);
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentBox(), panel);
                if (!box.DoModal()) return;
                model.setValueAt(panel.properties, rowInModel, 1);

            }
        };
    }

    private Action createAddAction(final JTable table) {
        return new AbstractAction(null, ResIcon.getIcon("ADD_NEW")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
                DBEditPanel panel = new DBEditPanel(BDDRecordVerifierName.__INSTANCE, true);
                // A new row starts from default options and is appended only when the dialog is
                // confirmed, then selected.
                panel.properties = DBPluginOptionsCreator.createDefaultOptions();
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentBox(), panel);
                box.setTitle(getTitle());
                if (!box.DoModal()) return;


                model.addRow(panel.properties);
                int r = model.getRowCount() - 1;
                table.getSelectionModel().setSelectionInterval(r, r);
            }
        };
    }


    private Action createDelAction(final JTable table) {
        return new AbstractAction(null, ResIcon.getIcon("REMOVE")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();


                int[] rows = table.getSelectedRows();
                if (rows.length == 0) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                int[] modelRows = new int[rows.length];
                // Selected view rows are converted to model indexes before removal, since sorting
                // can reorder them; with no selection the action only beeps.
                for (int i = 0; i < rows.length; i++) modelRows[i] = table.convertRowIndexToModel(rows[i]);
                model.removeRows(modelRows);
            }
        };
    }


}
