/*
 * Edits the list of workbook configurations of the import-excel plug-in in a one-table panel.
 * copyToCtrl reads the plug-in options afresh, splits them into one configuration per index and
 * fills the rows. copyFromCtrl builds a new options set from the other keys plus the rows,
 * renumbered from 0, and caches it for getProperties. Each row stores only its configuration, in
 * the middle cell; the name and file columns are read from that configuration's FILE_NAME and
 * FILE_PATH.
 */
package Plugins.ImportExcel.Box.ImportExcelConf;

import Cvt.ApplProperties;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Util.Swing.table.CvtJXTable;

import Plugins.ImportExcel.ImportExcelOptionsCreator;
import Plugins.ImportExcel.ImportExcelPlugin;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The configurations of workbooks of the import-excel plug-in, one a row: the name of the
 * workbook (column 0), its configuration (column 1, an ApplProperties) and its file (column 2).
 * {@link #getProperties()} gives the options of the plug-in with the configurations of the table.
 */
public class ImportExcelTableConfigurationsPanel extends BoxDialogEXPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Null until first asked for, or after copyToCtrl resets it; it then holds either the plug-in
     * options or the set built by copyFromCtrl.
     */
    private ApplProperties _properties;
    private ConfigurationsModel _model;
    private CvtJXTable _table;

    @Override
    public void doCreate() {
        _model = new ConfigurationsModel();
        _table = new CvtJXTable(_model);
        // Single selection, so at most one configuration is the current one.
        _table.setSelectionModeCvt(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(_table);
        scroll.setPreferredSize(new Dimension(500, 120));
        add(scroll, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
    }

    /**
     * @return the table of the configurations
     */
    public CvtJXTable getTable() {
        return _table;
    }

    /**
     * @return the options of the plug-in, with the configurations of the table
     */
    public ApplProperties getProperties() {
        if (_properties == null) {
            // Without a plug-in instance an empty set is used, so the panel still works with zero
            // configurations.
            _properties = ImportExcelPlugin.getInstance() == null ? new ApplProperties()
                    : ImportExcelPlugin.getInstance().getOptions();
        }
        return _properties;
    }

    @Override
    public void copyToCtrl() {
        // Dropped first so the options are read again from the plug-in rather than kept from an
        // earlier copyFromCtrl.
        _properties = null;
        ApplProperties props = getProperties();
        // A missing count is set to "0" on the options object in hand, so the count read below has
        // a value.
        if (props.getProperty(ImportExcelOptionsCreator.KEY_COUNT) == null) {
            props.setProperty(ImportExcelOptionsCreator.KEY_COUNT, "0");
        }
        _model.clearRows();
        int count = ImportExcelOptionsCreator.getCount(props);
        // One row per index from 0 to count-1; for example, a count of 2 reads the configurations
        // at "0" and "1".
        for (int i = 0; i < count; i++) {
            _model.addRow(ImportExcelOptionsCreator.getIndexedOptions(props, String.valueOf(i), false));
        }
    }

    /**
     * The options of the plug-in are written again from the rows.
     */
    @Override
    public void copyFromCtrl() throws DialogException {
        ApplProperties props = new ApplProperties();
        ApplProperties old = getProperties();
        // Every key starting with "excel." is left out and the rest are copied unchanged, so only
        // the rows below add configuration data back.
        for (String key : old.stringPropertyNames()) {
            if (!key.startsWith("excel.")) {
                props.setProperty(key, old.getProperty(key));
            }
        }
        // Rows are renumbered from 0 in table order: removing the middle of three rows writes
        // indexes "0" and "1" and a count of 2.
        for (int i = 0; i < _model.getRowCount(); i++) {
            ImportExcelOptionsCreator.addExcelOptions(props, _model.getConfiguration(i), String.valueOf(i));
        }
        props.setProperty(ImportExcelOptionsCreator.KEY_COUNT, String.valueOf(_model.getRowCount()));
        // The new set replaces the cached one, so getProperties now returns it instead of the
        // plug-in options.
        _properties = props;
    }

    /**
     * Rows of configurations: a configuration set (in column 1, or as the single value of a new
     * row) gives the name and the file of the row.
     */
    private final class ConfigurationsModel extends CvtDefaultTableModel {

        private static final long serialVersionUID = 1L;

        ConfigurationsModel() {
            super(0, 3);
        }

        ApplProperties getConfiguration(int row) {
            // A row added through the superclass path may hold anything in this cell; an empty set
            // is returned then, so the name and path columns show empty texts.
            Object conf = _data.get(row).get(1);
            return conf instanceof ApplProperties ? (ApplProperties) conf : new ApplProperties();
        }

        @Override
        public void addRow(Object... rowData) {
            if (rowData != null && rowData.length == 1 && rowData[0] instanceof Properties) {
                List<Object> row = new ArrayList<Object>();
                // Only the configuration is stored; the name and path cells stay null because
                // getValueAt derives them.
                row.add(null);
                row.add(toApplProperties((Properties) rowData[0]));
                row.add(null);
                _data.add(row);
                int r = _data.size() - 1;
                fireTableRowsInserted(r, r);
                return;
            }
            super.addRow(rowData);
        }

        private ApplProperties toApplProperties(Properties props) {
            // An ApplProperties is kept as the same object, so later changes to it show in the
            // row; any other Properties is copied into a new set.
            if (props instanceof ApplProperties) {
                return (ApplProperties) props;
            }
            ApplProperties res = new ApplProperties();
            res.putAll(props);
            return res;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return ResImportExcel.getString("IMPORT_EXCEL_NAME_FILE");
                case 1:
                    return ResImportExcel.getString("IMPORT_EXCEL_CONFIGURATION");
                default:
                    return ResImportExcel.getString("IMPORT_EXCEL_FILE_PATH");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ApplProperties conf = getConfiguration(rowIndex);
            switch (columnIndex) {
                case 0:
                    return conf.getProperty("FILE_NAME", "");
                case 1:
                    return conf;
                default:
                    return conf.getProperty("FILE_PATH", "");
            }
        }

        /**
         * Options of the whole plug-in given for a row (they hold "excel.count") are read as the
         * configuration of this row.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (!(aValue instanceof Properties)) {
                return;
            }
            Properties props = (Properties) aValue;
            // For example, for row 1, whole options holding the count are narrowed to the options
            // at index "1" before being stored; a lone configuration is stored as given.
            if (props.getProperty(ImportExcelOptionsCreator.KEY_COUNT) != null) {
                props = ImportExcelOptionsCreator.getIndexedOptions(props, String.valueOf(row), false);
            }
            _data.get(row).set(1, toApplProperties(props));
            fireTableRowsUpdated(row, row);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // No cell is editable from the table; configurations change only through setValueAt
            // and addRow.
            return false;
        }
    }
}
