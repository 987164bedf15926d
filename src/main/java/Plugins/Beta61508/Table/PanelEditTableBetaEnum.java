/*
 * Edits a working copy of the beta-61508 values: setValue clones the given values into _value,
 * doCreate builds the controls, copyToCtrl fills them from _value, and copyFromCtrl writes the
 * nature, Z, failure type and options back after checking Z. The measures table writes each edited
 * cell straight into _value through setValueAt, so copyFromCtrl only has to copy the fields
 * outside the table. doCreate must run before copyToCtrl or copyFromCtrl, which use the controls
 * it creates. getValue returns the same _value object, so a caller reads the edited values from it
 * once copyFromCtrl has succeeded.
 */
package Plugins.Beta61508.Table;

import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;

import Plugins.Beta61508.BetaLogProps;
import Plugins.Beta61508.Enum.BetaFailureType;
import Plugins.Beta61508.Res.ResBetaPlugin;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edition of the common cause factors defined in the manner of IEC 61508-6 annex D: the nature of
 * the subsystem, the table of the measures of table D.1 (applied or not, with their X and Y
 * scores), the Z factor of the diagnostic coverage, and the options (MooN factor, percent, failure
 * type of a constant). The factors obtained are shown as the values are typed.
 */
public class PanelEditTableBetaEnum extends PluginLogPropsValueEditPanel {

    private static final long serialVersionUID = 1L;

    /**
     * When false, doCreate disables every control and MeasuresModel makes every cell read-only, so
     * the panel only shows the values.
     */
    private final boolean _editable;
    /**
     * Starts with the defaults of BetaLogProps, so getValue returns a full set of values even if
     * setValue is never called.
     */
    private BetaLogProps _value = new BetaLogProps();

    private JComboBoxForEnum _natureCtrl;
    private CvtJTextField _zCtrl;
    private JComboBoxForEnum _failureTypeCtrl;
    private JCheckBox _autoKoonCtrl;
    private JCheckBox _prctCtrl;
    private JLabel _resultLbl;
    private MeasuresModel _model;
    private JTable _table;

    /**
     * @param editable false to show the values only
     */
    public PanelEditTableBetaEnum(boolean editable) {
        super();
        _editable = editable;
    }

    @Override
    public String getTitle() {
        return ResBetaPlugin.getString(ResBetaPlugin.BETA_PLUGIN_NAME);
    }

    @Override
    public void doCreate() {
        _natureCtrl = new JComboBoxForEnum(BetaLogProps.Nature.values());
        _natureCtrl.setToolTipText(ResBetaPlugin.getString(ResBetaPlugin.BETA_COMPONENT_NATURE_TOOLTIP));
        _zCtrl = new CvtJTextField(6);
        _failureTypeCtrl = new JComboBoxForEnum(BetaFailureType.values());
        _failureTypeCtrl.setToolTipText(ResBetaPlugin.getString(ResBetaPlugin.BETA_BETA_FAILURE_TYPE_TOOLTIP));
        _autoKoonCtrl = new JCheckBox(ResBetaPlugin.getString(ResBetaPlugin.BETA_PLUGIN_KOON));
        _autoKoonCtrl.setToolTipText(ResBetaPlugin.getString(ResBetaPlugin.BETA_PLUGIN_KOON_TOOLTIP));
        _prctCtrl = new JCheckBox(ResBetaPlugin.getString("BETA_PLUGIN_PRCT"));
        _resultLbl = new JLabel(" ");
        _model = new MeasuresModel();
        _table = new JTable(_model);
        _table.getColumnModel().getColumn(0).setPreferredWidth(420);
        JScrollPane scroll = new JScrollPane(_table);
        scroll.setPreferredSize(new Dimension(650, 300));

        // Grid row index, incremented after each row is placed, so rows stack in the order they
        // are added.
        int y = 0;
        add(new JLabel(ResBetaPlugin.getString(ResBetaPlugin.BETA_COMPONENT_NATURE)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(_natureCtrl, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
        add(new JLabel(ResBetaPlugin.getString(ResBetaPlugin.D1_TITLE)), new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(scroll, new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
        add(new JLabel(ResBetaPlugin.getString(ResBetaPlugin.D1_Z_VALUE)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(_zCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(new JLabel(ResBetaPlugin.getString(ResBetaPlugin.BETA_BETA_FAILURE_TYPE)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(_failureTypeCtrl, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
        add(_autoKoonCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(_prctCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        add(_resultLbl, new GBC(0, y, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));

        _natureCtrl.setEnabled(_editable);
        _zCtrl.setEditable(_editable);
        _failureTypeCtrl.setEnabled(_editable);
        _autoKoonCtrl.setEnabled(_editable);
        _prctCtrl.setEnabled(_editable);
        _natureCtrl.addActionListener(e -> updateResult());
    }

    @Override
    public void setValue(PluginLogPropsValue value) {
        // Cloning keeps the table edits, which go into _value at once, off the caller's object
        // until that object is replaced by getValue; any value that is not a BetaLogProps gives
        // the defaults instead.
        _value = value instanceof BetaLogProps ? ((BetaLogProps) value).clone() : new BetaLogProps();
    }

    @Override
    public PluginLogPropsValue getValue() {
        return _value;
    }

    @Override
    public void copyToCtrl() {
        // Fills the controls from _value; a missing failure type shows DU, the same default as
        // updateValues uses for "Init".
        _natureCtrl.setSelectedItemCvt(_value.getNature());
        _zCtrl.setText(String.valueOf(_value.getZ()));
        Object ft = _value.getProperty(BetaLogProps.PROP_FAILURE_TYPE);
        _failureTypeCtrl.setSelectedItemCvt(ft instanceof BetaFailureType ? (BetaFailureType) ft : BetaFailureType.DU);
        _autoKoonCtrl.setSelected(isTrue(BetaLogProps.PROP_AUTOKOON));
        _prctCtrl.setSelected(isTrue(BetaLogProps.PROP_BETA_PRCT));
        // Makes the table re-read every row, since _value may have been replaced by setValue after
        // the table was created.
        _model.fireTableDataChanged();
        updateResult();
    }

    /**
     * Only a CvtBool counts here; a plain Boolean or a missing property gives false.
     */
    private boolean isTrue(String key) {
        Object v = _value.getProperty(key);
        return v instanceof CvtBool && ((CvtBool) v).Bool();
    }

    private void updateResult() {
        // The label is null until doCreate runs.
        if (_resultLbl != null) {
            _resultLbl.setText(_value.getUserDisplayInformation(null, null));
        }
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // A cell still being typed in is not yet in _value; stopping the editor commits it through
        // setValueAt before the other fields are read.
        if (_table.isEditing()) {
            _table.getCellEditor().stopCellEditing();
        }
        double z;
        try {
            // Text that does not parse, such as an empty field, raises a DialogException aimed at
            // the Z field.
            z = Double.parseDouble(_zCtrl.getText().trim());
        } catch (NumberFormatException e) {
            throw new DialogException(ResBetaPlugin.getString(ResBetaPlugin.ERR_DEFINE_VALUE), _zCtrl);
        }
        // Negative Z is refused here, the same rule as isCorrect; both checks come before any
        // setProperty, so a refused input leaves _value unchanged.
        if (z < 0) {
            throw new DialogException(ResBetaPlugin.getString(ResBetaPlugin.ERR_DEFINE_VALUE), _zCtrl);
        }
        // The measures are not copied here because setValueAt already stored them.
        _value.setProperty(BetaLogProps.PROP_NATURE, _natureCtrl.getSelectedItem());
        _value.setProperty(BetaLogProps.PROP_Z, new CvtFloat(z));
        _value.setProperty(BetaLogProps.PROP_FAILURE_TYPE, _failureTypeCtrl.getSelectedItem());
        _value.setProperty(BetaLogProps.PROP_AUTOKOON, new CvtBool(_autoKoonCtrl.isSelected()));
        _value.setProperty(BetaLogProps.PROP_BETA_PRCT, new CvtBool(_prctCtrl.isSelected()));
    }

    /**
     * The measures of table D.1: text, applied, X score, Y score.
     */
    private final class MeasuresModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            // One row per measure of table D.1, in the order of getMeasures: 35 rows (5 + 9 + 6 +
            // 3 + 6 + 2 + 3 + 1).
            return BetaLogProps.getMeasures().size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return ResBetaPlugin.getString(ResBetaPlugin.D1_ITEM);
                case 1:
                    return "";
                case 2:
                    return "X";
                default:
                    return "Y";
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 1:
                    return Boolean.class;
                case 2:
                case 3:
                    return Double.class;
                default:
                    return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The text column stays read-only even when the panel is editable.
            return _editable && column > 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The row index maps to the measure of the same index in getMeasures, and that name
            // builds the property keys "c.", "x." or "y." plus the measure.
            String measure = BetaLogProps.getMeasures().get(row);
            switch (column) {
                case 0:
                    return ResBetaPlugin.getString("D1_" + measure);
                case 1: {
                    Object v = _value.getProperty(BetaLogProps.PREFIX_CHECKED + measure);
                    return Boolean.valueOf(v instanceof CvtBool && ((CvtBool) v).Bool());
                }
                case 2:
                case 3: {
                    Object v = _value.getProperty((column == 2 ? BetaLogProps.PREFIX_X : BetaLogProps.PREFIX_Y) + measure);
                    // A missing or non-CvtFloat score reads as 0.0, as getDouble treats it in the
                    // score sums.
                    return Double.valueOf(v instanceof CvtFloat ? ((CvtFloat) v).Float() : 0.0);
                }
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            String measure = BetaLogProps.getMeasures().get(row);
            if (column == 1) {
                _value.setProperty(BetaLogProps.PREFIX_CHECKED + measure, new CvtBool(Boolean.TRUE.equals(aValue)));
            } else if (column == 2 || column == 3) {
                // A value that is not a Number counts as 0, and negative values are clamped to 0,
                // so 2.5 is stored as 2.5 and -3 as 0.0, keeping isCorrect satisfied.
                double d = aValue instanceof Number ? ((Number) aValue).doubleValue() : 0.0;
                _value.setProperty((column == 2 ? BetaLogProps.PREFIX_X : BetaLogProps.PREFIX_Y) + measure,
                        new CvtFloat(Math.max(0.0, d)));
            }
            // Redraws the row and refreshes the label so the shown β and βD follow each checked
            // measure or typed score.
            fireTableRowsUpdated(row, row);
            updateResult();
        }
    }
}
