/*
 * Edits one batch modification on a single row: a data type, then a data object of that type, then
 * one of its modifiable properties, then a value typed into a one-cell table. The cell delegates
 * rendering, editing and value conversion to a table model that the `DataManager` creates for the
 * selected type. A cell edit asks that model for a `CmdLogModifier` and keeps it with the typed
 * value; `createModelModifier` wraps that command. Changing the type rebuilds the delegate model
 * and then, in order, the data combo, the property combo and the cell, and rebuilding the cell
 * drops any pending command. `initFromModifier` runs the same path in reverse to show an existing
 * modifier.
 */
package Computation.Batch;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierCloneable;
import Cvt.Cmd.CmdLogModifierNothing;
import Cvt.Cmd.CmdModifierArray;
import Cvt.Ctrl.DataComboBoxModelFromTable;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.TableModelWithLogical;

import Util.Bean.CvtNumber;
import Util.CvtDesktop;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Panel de définition d'un 'modifier'.
 *
 * Tableau permettant de saisir un cas générique (une modif à appliquer)
 *
 */
public class DefaultModifierLinePanel extends CvtJPanel {
    private CvtComboBox _dataTypeCombo;
    private CvtComboBox _logSCombo;
    private JButton _selectLogBut;
    private CvtComboBox _selectPropertyCombo;
    private JTable _cell;

    private DataManager _mng;
    private ModelTableLogDocListener _currentDelegateModel;

    /**
     * Null means no value has been entered since the cell was last rebuilt; `_lastEnteredValue`
     * only counts while this is non-null.
     */
    private CmdLogModifier _lastCmdLogModifier;
    private Object _lastEnteredValue;

    public DefaultModifierLinePanel(DataManager mng) {
        _mng = mng;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The combo entry at position i stands for `types[i]`; `getSelectedDataType` relies on
        // this same order.
        int [] types = _mng.getTypesForBatchModifier();
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            model.addElement(_mng.getTypeName(type));
        }

        _dataTypeCombo = new CvtComboBox(model);
        _dataTypeCombo.addUserActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chgDataType();
            }
        });

        _logSCombo = new CvtComboBox();
        // Shows the data's user-readable name as both the text and the list tooltip.
        _logSCombo.setRenderer(new BasicComboBoxRenderer() {
            public Component getListCellRendererComponent(JList list,
                                Object value, int index,
                                boolean isSelected,
                                boolean cellHasFocus) {
                JLabel lbl = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Logical log = (Logical) value;
                if (log != null) {
                    String name = log.getUserUnderstandableName();
                    lbl.setText(name);
                    list.setToolTipText(name);
                }
                return lbl;
            }
        });

        _logSCombo.setPreferredSize(new Dimension(150, 25));
        _logSCombo.addUserActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateCell();
            }
        });

        _selectLogBut = new JButton("...");
        _selectLogBut.setPreferredSize(new Dimension(25, 25));

        _selectPropertyCombo = new CvtComboBox();
        _selectPropertyCombo.setMinimumSize (new Dimension(100, 25));
        _selectPropertyCombo.addUserActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateCell();
            }
        });

        _cell = new JTable();
        _cell.setPreferredSize(new Dimension(100, 25));
        _cell.setRowHeight(CvtDesktop.getDpiScaledValue(25));

        add(_dataTypeCombo, new GBC(0,0).setInsets(0, 0, 0, 5).setWeight(0, 100).setAnchor(GBC.WEST));
        add(_logSCombo, new GBC(1,0).setWeight(0, 100).setAnchor(GBC.WEST));
        add(_selectLogBut, new GBC(2,0).setInsets(0,0,0,0).setWeight(0, 100));
        // The "..." button is laid out but stays hidden.
        _selectLogBut.setVisible(false);
        add(_selectPropertyCombo, new GBC(3,0).setInsets(0,5,0,5).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(0,0));
        add(_cell, new GBC(4,0).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setWeight(100,0));

        // Builds the data, property and cell components for the first type in the combo.
        chgDataType();
    }

    /** Changement de datatype : on recrée les différents composant */
    private void chgDataType() {
        // The old delegate model is given a null document before it is replaced; the new one is
        // initialised and then given the manager's document.
        if (_currentDelegateModel != null)
            _currentDelegateModel.refreshDoc(null);
        _currentDelegateModel = _mng.createTableModel(getSelectedDataType());
        _currentDelegateModel.init();
        assert _currentDelegateModel != null;

        _currentDelegateModel.refreshDoc(_mng.getDoc());
        _currentDelegateModel.setParentComponent(_cell);
        // The order matters, because `updateCell` reads the selections of both combos set up just
        // before it.
        updateLogSelection();
        updatePropertySelection();
        updateCell();
    }
    /** mise à jour de la combobox 'selection données */
    private void updateLogSelection() {
        _logSCombo.setModel(new DataComboBoxModelFromTable(_currentDelegateModel));
        // With an empty model nothing is selected, and `getSelectedLog` then returns null.
        if (_logSCombo.getItemCount() > 0)
            _logSCombo.setSelectedIndexCvt(0);
    }

    /** initialise la combo de sélection des propriétés */
    private void updatePropertySelection() {
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        // Combo positions stand for entries of this column array; for example, with columns {2,
        // 5}, picking the second entry means column 5 (see `getSelectedProperty`).
        int [] modifiableColumns = _currentDelegateModel.getBatchMofiableColumns();
        for (int i = 0; i < modifiableColumns.length; i++) {
            int property = modifiableColumns[i];
            comboModel.addElement(_currentDelegateModel.getColumnName(property));
        }

        _selectPropertyCombo.setModel(comboModel);
    }

    /** maj de la cellule utilisée pour la sélection */
    private void updateCell() {
        // Any new selection drops the pending command, so the cell shows the model's current value
        // again.
        resetCmdLogModifier();
        int propertyIdx = getSelectedProperty();
        // With no property selected, the cell keeps its previous model.
        if (propertyIdx == -1)
            return;
        CellTableModel model = new CellTableModel (getSelectedLog(), propertyIdx);
        _cell.setModel(model);
        TableCellRenderer renderer;
        /** MAJ du view (+ ou - optimal) */
        _cell.getColumnModel().getColumn(0).setCellEditor(_currentDelegateModel.getColumnCellEditor(propertyIdx));
        renderer = _currentDelegateModel.getColumnCellRenderer(propertyIdx);
        if (renderer == null)
            renderer = _currentDelegateModel.getCellRenderer(_logSCombo.getSelectedIndex(),propertyIdx) ;

        //On met un renderer sur la valeur de notre liaison
        _cell.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }
    
    private int getSelectedDataType() {
        return _mng.getTypesForBatchModifier()[_dataTypeCombo.getSelectedIndex()];
    }

    private int getSelectedProperty() {
        int idxSel = _selectPropertyCombo.getSelectedIndex();
        if (idxSel == -1)
            return -1;
        assert _currentDelegateModel != null;
        if (_currentDelegateModel == null)
            return -1;
        // Turns the combo position back into a delegate column index.
        return _currentDelegateModel.getBatchMofiableColumns()[idxSel];
    }

    private Logical getSelectedLog() {
        int comboIdx = _logSCombo.getSelectedIndex();
        // Null is also returned when the combo index exceeds the delegate model's rows.
        if (comboIdx == -1 ||comboIdx >= _currentDelegateModel.getRowCount()) return null;

        return (Logical) _logSCombo.getSelectedItem();
    }


    private void resetCmdLogModifier() {
        _lastCmdLogModifier = null;
    }

    /**
     * Modèle d'une unique cellule, déléguant au modèle de la sélection courante.
     */
    private class CellTableModel extends AbstractTableModel implements TableModelWithLogical {
        private Logical _log;
        private int _propertyColumn;

        public CellTableModel(Logical log, int property) {
            _log = log;
            _propertyColumn = property;
        }

        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return 1;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The cell takes the class of the delegated property column, which `initFromModifier`
            // uses to convert values.
            return _currentDelegateModel.getColumnClass(_propertyColumn);
        }

        /** Pour obtenir la valeur : s'il y a une modif en cours on renvoit ce qu'a servi à la construction
         * du modifier sinon on regarde le model courant
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // While a command is pending, the cell shows the typed value instead of the model's
            // current one.
            if (_lastCmdLogModifier != null)
                return _lastEnteredValue;
            Logical log = getSelectedLog();

            if (log == null)
                return null;
            return _currentDelegateModel.getValueAt(_currentDelegateModel.indexOf(log), _propertyColumn);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Editable only if a data object was selected when this model was built.
            return _log != null;
        }

        /** Mémorise la commande de modification construite à partir de la valeur saisie, ainsi que cette valeur.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            CmdLogModifier cmd;
            try {
                // If building the command throws, its message is shown and the earlier command and
                // value stay; the cell is refreshed either way.
                cmd = _currentDelegateModel.getModificationCommand(aValue, _log, _propertyColumn);
                assert cmd != null;
                if (cmd != null) {
                    _lastEnteredValue = aValue;
                    _lastCmdLogModifier = cmd;
                }
            }
            catch (Exception e) {
                CvtOptionPane.showMessageDialog(_cell, e.getMessage());
            }
            fireTableDataChanged();
        }

        public Logical getLogical(int row) { return _log; }

        /**
         * The single row holds only `_log`: index 0 for it, -1 for anything else.
         */
        public int indexOf(Logical log) { return log == _log ? 0:-1; }
    }

    /** Création du ModelModifier à partir de la sélection de l'utilisateur.
     * @return ligne saisie par l'utilisateur
     * @throws DialogException si aucune donnée n'est sélectionnée
     */
    public DefaultModelModifier createModelModifier() throws DialogException {
        // Stopping the edit commits the typed text through `setValueAt` before the pending command
        // is read.
        if (_cell.isEditing())
            _cell.getCellEditor(0, 0).stopCellEditing();

        Logical log = getSelectedLog();
        int property = getSelectedProperty();
        if (log == null)
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _dataTypeCombo);

        // With nothing typed, the command is built from the property's current value, so the
        // modifier sets it to what it already is.
        if (_lastCmdLogModifier == null) {
            Object defaultValue = _currentDelegateModel.getValueAt(_currentDelegateModel.indexOf(log), property);
            try {
                _lastCmdLogModifier = _currentDelegateModel.getModificationCommand(defaultValue, log, property);
            }
            catch (GrifException e) {
                Loggeur.log(e);
                // A failure here is logged and rethrown as a runtime exception.
                throw new GrifRuntimeException(e);
            }
        }

        return new DefaultModelModifier(_lastCmdLogModifier);
    }

    /**
     * Initialisation depuis un modelModifier
     * @param modifier le modifier à partir duquel on initiliase les champs.
     * On set les différentes combo. On initialise aussi les données utilisées pour créer ce modifier.
     *
     * @pre modifier tel que ses différents champs soient <>null.
     */
    public void initFromModifier(DefaultModelModifier modifier) {
        int [] types = _mng.getTypesForBatchModifier();
        CmdLogModifier cmd = modifier.getCommand();
        // Null and "nothing" commands leave the panel as it is.
        if (cmd == null || cmd instanceof CmdLogModifierNothing)
            return;

        if (cmd instanceof CmdModifierArray)
            Loggeur.log(Loggeur.WARNING, "CmdModifierArray is used to init modifier for param :" + cmd.getLogical().getExport());
        //init de la combo des datatype
        Logical log = cmd.getLogical();
        int typeOfData =  log.getDataType();
        // Selects the type matching the command's data and rebuilds the components for it; if no
        // type matches, the previous components stay.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == typeOfData) {
            _dataTypeCombo.setSelectedIndexCvt(i);
            chgDataType();
            break;
            }
        }

        //init de la combo des données
        int logIDX = _mng.containsData(log) ? _mng.indice(typeOfData , log) : -1;
        if (logIDX >= 0 && logIDX < _logSCombo.getItemCount())
            _logSCombo.setSelectedItemCvt(log);

        // init de la combo des property
        int[] properties = _currentDelegateModel.getBatchMofiableColumns();

        // The command's property key is mapped to a column index, then to its position in the
        // modifiable columns.
        String propertyKey = cmd.getPropertyKey();
        int propIdx = _currentDelegateModel.getColumnIdxForProp(propertyKey);
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] == propIdx) {
                _selectPropertyCombo.setSelectedIndexCvt(i);
            }
        }
        // Mise à jour de la cell en fonction des properties et logical
        updateCell();

         if (cmd instanceof CmdLogModifierCloneable) {
             // A cloneable command is copied and supplies its own editor value.
             _lastCmdLogModifier = ((CmdLogModifierCloneable)cmd).clone();
           _lastEnteredValue = ((CmdLogModifierCloneable)cmd).getEditorCellValue();

         }
         else {
            _lastCmdLogModifier = cmd;
            // on prepare aussi la derniere entrée pour que ca ne pointe pas vers null
            Object newPropertyInCommand = cmd.getNewProperty();

             // Otherwise the new property is fitted to the cell's class: used as is if the class
             // matches, turned into text for a String column, or else parsed by `CvtNumber` into
             // that class.
             Class classOfNewProperty = newPropertyInCommand.getClass();
             Class classForCellEditor = _cell.getColumnClass(0);

             if (classOfNewProperty == classForCellEditor)
                 _lastEnteredValue =  newPropertyInCommand;
             else if (classForCellEditor == String.class)
                 _lastEnteredValue = newPropertyInCommand.toString();
             else {
                 try {
                 _lastEnteredValue = CvtNumber.createNumber(newPropertyInCommand.toString(), classForCellEditor);
                 }
                 catch (Exception e) {
                     // ne doit pas arriver
                     assert false;
                 }
             }
             ((DefaultModifierLinePanel.CellTableModel)_cell.getModel()).fireTableDataChanged();
             try {
                 // Rebuilds the command from the converted value; if this fails, the warning is
                 // logged and the command taken from the modifier is kept.
                 _lastCmdLogModifier = _currentDelegateModel.getModificationCommand(_lastEnteredValue , log, propIdx);
             } catch (Exception e) {
                 Loggeur.log(Loggeur.WARNING, e);
             }
         }

    }

}
