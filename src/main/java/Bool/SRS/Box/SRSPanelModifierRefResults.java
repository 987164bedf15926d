/*
 * Lets the user link the logical to one reference logical, stored as the first logical of its
 * resultRef FormatLogicals property. copyToCtrl rebuilds the combo model on each call, filtered
 * and sorted by name, and checks the box when a reference exists. Checkbox and combo events call
 * saveToLogical. copyFromCtrl issues an undoable command only when the chosen object differs from
 * the current one.
 */
package Bool.SRS.Box;

import Bool.Res.ResAralia;

import Cvt.Box.Modifiers.PanelLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.FilterDataComboBoxModel;

import Util.Exception.DialogException;
import Util.Filter;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JCheckBox;

public class SRSPanelModifierRefResults extends PanelLogModifier {

    private JCheckBox _existComponentCheckBox;
    private CvtComboBox _existComponentComboBox;

    /**
     * Returns null when there is no logical or no resultRef property. Otherwise it returns the
     * property's first logical.
     */
    protected Logical getRef() {
        if (_log == null) {
            return null;
        }
        if (_log.getFLProperty("resultRef") == null) {
            return null;
        }
        return _log.getFLProperty("resultRef").getFirstLogical();

    }

    @Override
    public void copyToCtrl() {
        super.copyToCtrl();

        Logical ref = getRef();
        _existComponentCheckBox.setSelected(ref != null);
        // The model is built from the manager with 501, 11 and 20 and has a null no-value entry. A
        // new model is made on each copy, so the list reflects the current document.
        DataComboBoxModel dataBoxModel = new DataComboBoxModelLog(_mng, 501, 11, 20).setNoValue(null);
        _existComponentComboBox.setModel(new FilterDataComboBoxModel(dataBoxModel, new Filter() {
            @Override
            public boolean matchFilter(Object obj) {
                // A LogNode is listed only when it has at least one previous node. For example, a
                // node with no predecessors is hidden, while non-node logicals always pass.
                Logical log = (Logical) obj;
                if (log instanceof LogNode) {
                    LogNode state = (LogNode) log;
                    List<LogNode> list = state.getPreviousNodes();
                    return list != null && !list.isEmpty();
                }
                return true;
            }

            @Override
            public boolean isUseFull() {
                return true;
            }
        }, (log1, log2) -> {
            // Sorts case-insensitively by the Name property, so "alpha" comes before "Beta".
            String logName1 = (String) ((Logical) log1).getProperty("Name");
            String logName2 = (String) ((Logical) log2).getProperty("Name");
            return logName1.compareToIgnoreCase(logName2);
        }));
        _existComponentComboBox.setSelectedItemCvt(ref);
        _existComponentComboBox.setEnabled(_existComponentCheckBox.isSelected());
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();

        // When the checkbox is unchecked the reference is null, whatever the combo shows.
        Logical ref = null;
        if (_existComponentCheckBox.isSelected()) {
            ref = (Logical) _existComponentComboBox.getSelectedItem();
        }

        Logical oldRef = getRef();
        if (ref == oldRef) { // ok two null and same object
            return;
        }

        Document doc = _mng.getDoc();
        // Passing null clears the reference. Otherwise ref is wrapped in an unattached
        // FormatLogicals for this logical, run with firstdo and registered for undo under
        // "resultRef".
        CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(doc, _log, "resultRef"
                , ref == null ? null : FormatLogicals.createUnAttachedFormatLogicals(ref, _log));

        cmd.firstdo();
        _cmdRegister.addCommandUndo(doc, cmd, "resultRef");
    }

    @Override
    public void doCreate() {

        _existComponentCheckBox = new JCheckBox(ResAralia.getString("SRS_RES_REF_MODEL"));
        // Unchecking also clears the combo selection, so checking the box again starts blank.
        // Either way the change is saved at once.
        _existComponentCheckBox.addActionListener(e -> {
            _existComponentComboBox.setEnabled(_existComponentCheckBox.isSelected());
            if (!_existComponentCheckBox.isSelected()) {
                _existComponentComboBox.setSelectedItemCvt(null);
            }
            saveToLogical();
        });

        _existComponentComboBox = new CvtComboBox() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.height = 20;
                return dim;
            }
        };
        _existComponentComboBox.addUserActionListener(e -> saveToLogical());

        // The row uses columns 1 and 2. Only the combo has horizontal weight, so it takes all
        // extra width.
        add(_existComponentCheckBox, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 10).setWeight(0, 0));
        add(_existComponentComboBox, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 10, 0, 10).setWeight(100, 0));

        _existComponentCheckBox.setSelected(false);
        _existComponentComboBox.setEnabled(false);
    }

    @Override
    public boolean focusLossImplemented() {
        return true;
    }
}
