/*
 * Dialog that edits one workbook configuration, held as a flat set of string keys, through fixed
 * controls and a table of flows. copyToCtrl fills the controls from the given options, using the
 * plug-in defaults for missing keys. It reads the workbook first, so its sheet names are in the
 * sheet combos before selections are set. copyFromCtrl checks the file, the two first cells and
 * the flow list, then writes every key back into the same options object, with the flows as
 * numbered keys. The sheet map in _tables is shared by readTables, the check in copyFromCtrl and
 * getTablesFile, and the flow table's editors are rebuilt each time the workbook is read.
 */
package Plugins.ImportExcel.Box.Wizard;

import Cvt.ApplProperties;
import Cvt.Document;
import Cvt.Logical.Logical;

import Plugins.ImportExcel.ImportExcelOptionsCreator;
import Plugins.ImportExcel.ImportExcelPlugin;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Export.Excel.ExcelTablePOI;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Configuration of a workbook of the import-excel plug-in (see
 * {@link Plugins.ImportExcel.ImportExcelUtils} for the meaning of the keys): the file, where the
 * profiles are and how they are named, their times (in a common column or for each profile,
 * durations or dates), and the flows read for each profile (sheet, first cell, factor and flow of
 * the document). The workbook chosen is read to offer its sheets.
 */
public class ImportExcelWizardBox extends BoxDialogEX {

    private static final long serialVersionUID = 1L;

    /**
     * The combo items are these texts themselves, shown and written to the options without
     * translation.
     */
    private static final String[] PROFILE_TYPES = { "OPT_PROFILE_TYPE_CELL_GIVEN", "OPT_PROFILE_TYPE_FROM_ONGL" };
    private static final String[] OFFSET_TYPES = { "OFFSET_TYPE_COLONNE", "OFFSET_TYPE_LIGNE", "OFFSET_TYPE_ONGLET" };
    private static final String[] TIME_TYPES = { "TYPE_TIME_DURATION", "TYPE_TIME_DATE" };
    /**
     * The unit combo is editable, so a text outside this list may be typed and is stored as typed.
     */
    private static final String[] TIME_UNITS = { "UNIT_TIME_HOUR", "UNIT_TIME_MONTH", "UNIT_TIME_YEAR", "dd/MM/yyyy",
            "dd/MM/yyyy HH:mm", "yyyy" };
    private static final String[] DATE_T0 = { "DATE_T0_VALUE_FIRST", "DATE_T0_VALUE_DOC" };

    private final Document _doc;
    /**
     * Never null, because a null argument is replaced by an empty set; copyFromCtrl writes into
     * this same object.
     */
    private final ApplProperties _props;
    /**
     * Sheet name to sheet content, in workbook order; replaced, not cleared, by each readTables
     * call, and empty when no workbook could be read.
     */
    private Map<String, TableModel> _tables = new LinkedHashMap<String, TableModel>();

    private CvtJTextField _fileCtrl;
    private JSpinner _nbProfCtrl;
    private JComboBox<String> _profTypeCtrl;
    private JComboBox<String> _offsetTypeCtrl;
    private JSpinner _offsetValueCtrl;
    private JComboBox<String> _profTableCtrl;
    private CvtJTextField _firstProfCtrl;
    private JCheckBox _suffCtrl;
    private CvtJTextField _suffValCtrl;
    private JCheckBox _commonTimesCtrl;
    private JCheckBox _verticalTimesCtrl;
    private JComboBox<String> _timeTableCtrl;
    private CvtJTextField _firstTimeCtrl;
    private JComboBox<String> _timeTypeCtrl;
    private JComboBox<String> _timeUnitCtrl;
    private JComboBox<String> _dateT0Ctrl;
    private JCheckBox _verticalFlowCtrl;
    private FlowsModel _flows;
    private JTable _flowsTable;

    /**
     * @param parent the parent window
     * @param doc the document the profiles are for (its flows are offered)
     * @param props the configuration edited (read and written)
     */
    public ImportExcelWizardBox(Window parent, Document doc, ApplProperties props) {
        super(parent);
        _doc = doc;
        _props = props == null ? new ApplProperties() : props;
        setTitle(ResImportExcel.getString("IMPORT_EXCEL_PLUGIN_NAME"));
    }

    /**
     * @return the sheets of the workbook read, by name
     */
    public Map<String, TableModel> getTablesFile() {
        return _tables;
    }

    private static JComboBox<String> combo(String[] values, boolean editable) {
        JComboBox<String> combo = new JComboBox<String>(values);
        combo.setEditable(editable);
        return combo;
    }

    @Override
    protected void doCreate() {
        _fileCtrl = new CvtJTextField(30);
        _fileCtrl.setEditable(false);
        JButton browse = new JButton("...");
        browse.addActionListener(e -> chooseFile());
        // The count of profiles runs from 1 to 100000 and starts at 1; the offset spinner below is
        // bounded at 10000.
        _nbProfCtrl = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
        _profTypeCtrl = combo(PROFILE_TYPES, false);
        _offsetTypeCtrl = combo(OFFSET_TYPES, false);
        _offsetValueCtrl = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
        // Editable and empty until readTables adds the sheet names, so a sheet name can also be
        // typed.
        _profTableCtrl = combo(new String[0], true);
        _firstProfCtrl = new CvtJTextField(6);
        _suffCtrl = new JCheckBox(ResImportExcel.getString("IMPORT_EXCEL_PROFILE_SUFFIX"));
        _suffValCtrl = new CvtJTextField(10);
        _commonTimesCtrl = new JCheckBox(ResImportExcel.getString("IMPORT_EXCEL_COMMON_TIMES"));
        _verticalTimesCtrl = new JCheckBox(ResImportExcel.getString("IMPORT_EXCEL_VERTICAL_WAY"));
        _timeTableCtrl = combo(new String[0], true);
        _firstTimeCtrl = new CvtJTextField(6);
        _timeTypeCtrl = combo(TIME_TYPES, false);
        _timeUnitCtrl = combo(TIME_UNITS, true);
        _dateT0Ctrl = combo(DATE_T0, false);
        _verticalFlowCtrl = new JCheckBox(ResImportExcel.getString("IMPORT_EXCEL_VERTICAL_WAY"));
        _flows = new FlowsModel();
        _flowsTable = new JTable(_flows);
        JScrollPane flowsScroll = new JScrollPane(_flowsTable);
        flowsScroll.setPreferredSize(new Dimension(450, 100));
        JButton addFlow = new JButton("+");
        addFlow.addActionListener(e -> _flows.addFlow());
        JButton delFlow = new JButton("-");
        // With no row selected the index is -1, which removeFlow ignores.
        delFlow.addActionListener(e -> _flows.removeFlow(_flowsTable.getSelectedRow()));

        CvtJPanel file = new CvtJPanel();
        file.add(new JLabel(ResImportExcel.getString("IMPORT_EXCEL_NAME_FILE")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        file.add(_fileCtrl, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        file.add(browse, new GBC(2, 0).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));

        CvtJPanel profiles = titled("IMPORT_EXCEL_WIZARD_PROFILES");
        int y = 0;
        line(profiles, y++, "IMPORT_EXCEL_WIZARD_NBR_PROF", _nbProfCtrl);
        line(profiles, y++, "IMPORT_EXCEL_WIZARD_PROFILE_TYPE", _profTypeCtrl);
        line(profiles, y++, "IMPORT_EXCEL_WIZARD_SHEET", _profTableCtrl);
        line(profiles, y++, "IMPORT_EXCEL_WIZARD_FIRST_CELL", _firstProfCtrl);
        line(profiles, y++, "IMPORT_EXCEL_WIZARD_OFFSET_TYPE", _offsetTypeCtrl);
        line(profiles, y++, "IMPORT_EXCEL_WIZARD_OFFSET_VALUE", _offsetValueCtrl);
        profiles.add(_suffCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        profiles.add(_suffValCtrl, new GBC(1, y).setFill(GBC.HORIZONTAL).setInsets(3).setWeight(100, 0));

        CvtJPanel times = titled("IMPORT_EXCEL_WIZARD_TIMES");
        y = 0;
        times.add(_commonTimesCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        times.add(_verticalTimesCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        line(times, y++, "IMPORT_EXCEL_WIZARD_SHEET", _timeTableCtrl);
        line(times, y++, "IMPORT_EXCEL_WIZARD_FIRST_CELL", _firstTimeCtrl);
        line(times, y++, "IMPORT_EXCEL_WIZARD_TIME_TYPE", _timeTypeCtrl);
        line(times, y++, "IMPORT_EXCEL_WIZARD_TIME_UNIT", _timeUnitCtrl);
        line(times, y++, "IMPORT_EXCEL_WIZARD_DATE_T0", _dateT0Ctrl);

        CvtJPanel flows = titled("IMPORT_EXCEL_WIZARD_FLOWS");
        flows.add(_verticalFlowCtrl, new GBC(0, 0, 3, 1).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        flows.add(flowsScroll, new GBC(0, 1, 1, 2).setFill(GBC.BOTH).setWeight(100, 100).setInsets(3));
        flows.add(addFlow, new GBC(1, 1).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        flows.add(delFlow, new GBC(1, 2).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));

        JPanel panel = new CvtJPanel();
        // The file line spans both columns, profiles and times share the middle row, and only the
        // flows part takes the extra height.
        panel.add(file, new GBC(0, 0, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        panel.add(profiles, new GBC(0, 1).setFill(GBC.BOTH).setWeight(50, 0));
        panel.add(times, new GBC(1, 1).setFill(GBC.BOTH).setWeight(50, 0));
        panel.add(flows, new GBC(0, 2, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
        classicInit(panel);
    }

    private static CvtJPanel titled(String key) {
        CvtJPanel panel = new CvtJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ResImportExcel.getString(key)));
        return panel;
    }

    /**
     * Puts the label in column 0 and the control in column 1 of row y; only the control takes
     * extra width.
     */
    private static void line(JPanel panel, int y, String key, javax.swing.JComponent ctrl) {
        panel.add(new JLabel(ResImportExcel.getString(key)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(ctrl, new GBC(1, y).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Excel (xlsx)", "xlsx"));
        // An existing path is preselected so the chooser opens on it.
        if (!_fileCtrl.getText().isEmpty()) {
            chooser.setSelectedFile(new File(_fileCtrl.getText()));
        }
        // Cancelling leaves the path and the sheets as they were.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        _fileCtrl.setText(chooser.getSelectedFile().getAbsolutePath());
        readTables();
    }

    /**
     * Reads the workbook of the file field and offers its sheets.
     */
    private void readTables() {
        String path = _fileCtrl.getText();
        // Reset before reading, so a missing or unreadable file leaves no sheets and copyFromCtrl
        // then refuses the dialog.
        _tables = new LinkedHashMap<String, TableModel>();
        if (path.isEmpty()) {
            return;
        }
        ImportExcelPlugin plugin = ImportExcelPlugin.getInstance();
        // Sheets already held by the plug-in for this path are used first; the file is read from
        // disk only when none are given and the path names an existing file.
        Map<String, TableModel> tables = plugin == null ? null : plugin.getTableByName(path);
        if (tables == null) {
            File f = new File(path);
            if (f.isFile()) {
                tables = ExcelTablePOI.readTables(f, new GRIFMessages(), true);
            }
        }
        if (tables != null) {
            _tables = tables;
        }
        List<String> sheets = new ArrayList<String>(_tables.keySet());
        // Both sheet combos are refilled, each keeping its previous selection; because they are
        // editable, a selected name missing from the new list stays as text.
        for (JComboBox<String> combo : new ArrayList<JComboBox<String>>(List.of(_profTableCtrl, _timeTableCtrl))) {
            Object sel = combo.getSelectedItem();
            combo.removeAllItems();
            for (String sheet : sheets) {
                combo.addItem(sheet);
            }
            if (sel != null) {
                combo.setSelectedItem(sel);
            }
        }
        // The flow table then gets sheet and flow choices that match this workbook.
        _flows.setSheets(sheets);
    }

    private String get(String key) {
        // Missing keys take the plug-in default and then an empty text, so the result is never
        // null and parseInt can trim it.
        String value = _props.getProperty(key);
        if (value == null) {
            value = ImportExcelOptionsCreator.createDefaultOptions().getProperty(key, "");
        }
        return value;
    }

    private static int parseInt(String text, int dft) {
        try {
            // Any non-number, including an empty text, gives dft: parseInt("", 1) returns 1.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return dft;
        }
    }

    @Override
    protected void copyToCtrl() {
        _fileCtrl.setText(get("FILE_PATH"));
        // Read before the selections below, so the sheet combos already list the workbook's
        // sheets.
        readTables();
        // Counts that are below 1 or unreadable are raised to 1, the spinner minimum: "0" and
        // "abc" both give 1.
        _nbProfCtrl.setValue(Integer.valueOf(Math.max(1, parseInt(get("NBR_PROF"), 1))));
        // On the non-editable combos, a stored text that is not one of the items leaves the
        // current selection unchanged.
        _profTypeCtrl.setSelectedItem(get("PROFILE_TYPE"));
        _offsetTypeCtrl.setSelectedItem(get("OFFSET_TYPE"));
        _offsetValueCtrl.setValue(Integer.valueOf(Math.max(1, parseInt(get("OFFSET_VALUE"), 1))));
        _profTableCtrl.setSelectedItem(get("PROFILE_TABLE"));
        _firstProfCtrl.setText(get("FIRST_POS_PROF"));
        _suffCtrl.setSelected(Boolean.parseBoolean(get("PROFILE_SUFF")));
        _suffValCtrl.setText(get("PROFILE_SUFF_VAL"));
        _commonTimesCtrl.setSelected(Boolean.parseBoolean(get("COMMON_TIMES")));
        _verticalTimesCtrl.setSelected(Boolean.parseBoolean(get("VERTICAL_WAY_TIMES")));
        _timeTableCtrl.setSelectedItem(get("TIME_TABLE"));
        _firstTimeCtrl.setText(get("FIRST_POS_TIME"));
        _timeTypeCtrl.setSelectedItem(get("TYPE_TIME"));
        _timeUnitCtrl.setSelectedItem(get("UNIT_TIME"));
        _dateT0Ctrl.setSelectedItem(get("DATE_T0_VALUE"));
        _verticalFlowCtrl.setSelected(Boolean.parseBoolean(get("VERTICAL_WAY_FLOW")));
        // A missing or unreadable flow count reads no flows.
        _flows.read(_props, parseInt(get("NUMBER_FLOW"), 0));
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        // Commits a value still being typed in the flow table, so it takes part in the check and
        // the write below.
        if (_flowsTable.isEditing()) {
            _flowsTable.getCellEditor().stopCellEditing();
        }
        String path = _fileCtrl.getText().trim();
        if (path.isEmpty() || _tables.isEmpty()) {
            // An empty path, or a path whose workbook gave no sheets, stops the dialog on the file
            // field.
            throw new DialogException(ResImportExcel.getString("IMPORT_EXCEL_LOGGEUR_NO_XLSX_FILE"), _fileCtrl);
        }
        for (CvtJTextField cell : new CvtJTextField[] { _firstProfCtrl, _firstTimeCtrl }) {
            // Each first cell must be letters then digits, such as "b2" or "AA10"; "2B" and "B"
            // are refused. The text is stored upper-cased, so "b2" becomes "B2".
            if (!cell.getText().trim().matches("[A-Za-z]+[0-9]+")) {
                throw new DialogException(ResImportExcel.getString("IMPORT_EXCEL_WIZARD_BAD_CELL"), cell);
            }
        }
        // At least one flow row is required.
        if (_flows.getRowCount() == 0) {
            throw new DialogException(ResImportExcel.getString("IMPORT_EXCEL_WIZARD_NO_FLOW"), _flowsTable);
        }
        _props.setProperty("FILE_PATH", path);
        // The name column of the configuration list shows this file name without its folder.
        _props.setProperty("FILE_NAME", new File(path).getName());
        _props.setProperty("NBR_PROF", String.valueOf(_nbProfCtrl.getValue()));
        _props.setProperty("PROFILE_TYPE", String.valueOf(_profTypeCtrl.getSelectedItem()));
        _props.setProperty("OFFSET_TYPE", String.valueOf(_offsetTypeCtrl.getSelectedItem()));
        _props.setProperty("OFFSET_VALUE", String.valueOf(_offsetValueCtrl.getValue()));
        // Editable combos go through text, which turns no selection into an empty text and trims a
        // typed one.
        _props.setProperty("PROFILE_TABLE", text(_profTableCtrl.getSelectedItem()));
        _props.setProperty("FIRST_POS_PROF", _firstProfCtrl.getText().trim().toUpperCase());
        _props.setProperty("PROFILE_SUFF", String.valueOf(_suffCtrl.isSelected()));
        _props.setProperty("PROFILE_SUFF_VAL", _suffValCtrl.getText());
        _props.setProperty("COMMON_TIMES", String.valueOf(_commonTimesCtrl.isSelected()));
        _props.setProperty("VERTICAL_WAY_TIMES", String.valueOf(_verticalTimesCtrl.isSelected()));
        _props.setProperty("TIME_TABLE", text(_timeTableCtrl.getSelectedItem()));
        _props.setProperty("FIRST_POS_TIME", _firstTimeCtrl.getText().trim().toUpperCase());
        _props.setProperty("TYPE_TIME", String.valueOf(_timeTypeCtrl.getSelectedItem()));
        _props.setProperty("UNIT_TIME", text(_timeUnitCtrl.getSelectedItem()));
        _props.setProperty("DATE_T0_VALUE", String.valueOf(_dateT0Ctrl.getSelectedItem()));
        _props.setProperty("VERTICAL_WAY_FLOW", String.valueOf(_verticalFlowCtrl.isSelected()));
        // Flows are written last and replace every earlier numbered flow key.
        _flows.write(_props);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    // -------------------------------------------------------------------
    // Flows
    // -------------------------------------------------------------------

    /**
     * The flows read for each profile: flow of the document, sheet, first cell, factor.
     */
    private final class FlowsModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        /**
         * Each array holds flow, sheet, first cell and factor, in the column order of the table.
         */
        private final List<String[]> _rows = new ArrayList<String[]>();

        void read(ApplProperties props, int count) {
            _rows.clear();
            // Keys are numbered from 1: a count of 2 reads TYPE_FLOW_N1 and TYPE_FLOW_N2 with
            // their sheet, cell and factor keys, and a missing factor reads as "1.0".
            for (int n = 1; n <= count; n++) {
                _rows.add(new String[] { props.getProperty("TYPE_FLOW_N" + n, ""), props.getProperty("FLOW_TABLE_N" + n, ""),
                        props.getProperty("FIRST_POS_FLOW_N" + n, ""), props.getProperty("FACT_FLOW_N" + n, "1.0") });
            }
            fireTableDataChanged();
        }

        void write(ApplProperties props) {
            // All numbered flow keys are removed first, so going from three flows to two also
            // drops the N3 keys instead of leaving them behind.
            for (Iterator<Object> it = props.keySet().iterator(); it.hasNext();) {
                String key = String.valueOf(it.next());
                if (key.matches("(TYPE_FLOW|FLOW_TABLE|FIRST_POS_FLOW|FACT_FLOW)_N[0-9]+")) {
                    it.remove();
                }
            }
            props.setProperty("NUMBER_FLOW", String.valueOf(_rows.size()));
            for (int i = 0; i < _rows.size(); i++) {
                String[] row = _rows.get(i);
                int n = i + 1;
                props.setProperty("TYPE_FLOW_N" + n, row[0]);
                props.setProperty("FLOW_TABLE_N" + n, row[1]);
                // The first cell is upper-cased, and an empty factor is written as "1.0", the same
                // default that read uses.
                props.setProperty("FIRST_POS_FLOW_N" + n, row[2].toUpperCase());
                props.setProperty("FACT_FLOW_N" + n, row[3].isEmpty() ? "1.0" : row[3]);
            }
        }

        void addFlow() {
            _rows.add(new String[] { "", "", "", "1.0" });
            fireTableDataChanged();
        }

        void removeFlow(int row) {
            // Editing is stopped before the row is removed, so the editor's value is written while
            // the row indexes still hold.
            if (_flowsTable != null && _flowsTable.isEditing()) {
                _flowsTable.getCellEditor().stopCellEditing();
            }
            if (row >= 0 && row < _rows.size()) {
                _rows.remove(row);
                fireTableDataChanged();
            }
        }

        void setSheets(List<String> sheets) {
            // Called from readTables; before the table exists there are no columns to give editors
            // to.
            if (_flowsTable == null) {
                return;
            }
            // Both editors are rebuilt on each call: the sheet column offers the workbook's sheets
            // and the flow column offers the names of the document logicals listed below. Each
            // combo is editable, so other text can be typed.
            JComboBox<String> sheetsCombo = new JComboBox<String>(sheets.toArray(new String[0]));
            sheetsCombo.setEditable(true);
            _flowsTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(sheetsCombo));
            List<String> flows = new ArrayList<String>();
            if (_doc != null) {
                // Each item is taken as a Logical and shown by its name property.
                for (Object flow : _doc.getLogicalManager().logicals(89)) {
                    flows.add(String.valueOf(((Logical) flow).getProperty(Logical.PROP_NAME)));
                }
            }
            JComboBox<String> flowsCombo = new JComboBox<String>(flows.toArray(new String[0]));
            flowsCombo.setEditable(true);
            _flowsTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(flowsCombo));
        }

        @Override
        public int getRowCount() {
            return _rows.size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return ResImportExcel.getString("IMPORT_EXCEL_WIZARD_FLOW");
                case 1:
                    return ResImportExcel.getString("IMPORT_EXCEL_WIZARD_SHEET");
                case 2:
                    return ResImportExcel.getString("IMPORT_EXCEL_WIZARD_FIRST_CELL");
                default:
                    return ResImportExcel.getString("IMPORT_EXCEL_WIZARD_FACTOR");
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell, the factor included, can be edited in place.
            return true;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return _rows.get(rowIndex)[columnIndex];
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            String text = aValue == null ? "" : aValue.toString().trim();
            // A factor that is not a number, such as "2,5", is dropped and the old value kept;
            // "2.5" or an empty text is accepted, and an empty factor is later written as "1.0".
            if (columnIndex == 3 && !text.isEmpty()) {
                try {
                    Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    return;
                }
            }
            // Texts are stored trimmed, with null stored as an empty text.
            _rows.get(rowIndex)[columnIndex] = text;
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
