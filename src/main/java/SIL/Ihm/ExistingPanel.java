package SIL.Ihm;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Cmd.CmdUseReference;
import Bool.WithBooleanReference;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.SILPanel;

import Util.Swing.GBC;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Panel choosing whether a variable of a SIF (part, chanel, component) is defined by an existing
 * one: when the box is checked, the variable takes as boolean reference ("Boolref") the variable
 * chosen in the list; when it is unchecked, the variable is defined by itself again. Subclasses
 * give the variables that can be chosen, their text, and the command that makes the change (with
 * what follows it: the sons lost or created).
 */
public abstract class ExistingPanel extends SILPanel {

    private static final long serialVersionUID = 1L;

    /** Checked when the variable is defined by an existing one. */
    protected JCheckBox _existComponentCheckBox;
    /** The existing variables that can be chosen. */
    protected JComboBox<BooleanReference> _existComponentComboBox;

    /** True while the controls show the logical (no change made). */
    private boolean _updating = false;

    public ExistingPanel() {
        createLayout();
    }

    /**
     * @param ref a variable that can be chosen
     * @return its text in the list
     */
    protected abstract String getBooleanReferenceRenderer(BooleanReference ref);

    /** @return the variable taken when the box is checked (null: none can be chosen) */
    protected abstract BooleanReference getPossibleRef();

    /** @return the variables that can be chosen */
    protected abstract List<BooleanReference> getReferences();

    @Override
    protected void createLayout() {
        _existComponentCheckBox = new JCheckBox();
        _existComponentComboBox = new JComboBox<BooleanReference>();
        _existComponentComboBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setText((value instanceof BooleanReference) ? getBooleanReferenceRenderer((BooleanReference) value) : "");
                return this;
            }
        });

        _existComponentCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Skips events raised while updateFromLog or refreshComboItems set the controls,
                // so showing a variable never makes a command.
                if (_updating) {
                    return;
                }
                if (_existComponentCheckBox.isSelected()) {
                    BooleanReference ref = getPossibleRef();
                    if (ref == null) {
                        // nothing can be referenced
                        updateFromLog();
                        return;
                    }
                    changeReference(ref);
                } else {
                    changeReference(null);
                }
            }
        });
        _existComponentComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Choosing in the list changes the reference only while the box is checked.
                if (_updating || !_existComponentCheckBox.isSelected()) {
                    return;
                }
                BooleanReference ref = (BooleanReference) _existComponentComboBox.getSelectedItem();
                // Choosing the item already referenced makes no command; the test is by identity,
                // not by equals.
                if (ref != null && ref != getCurrentRef()) {
                    changeReference(ref);
                }
            }
        });

        add(_existComponentCheckBox, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 5, 0, 5).setWeight(0, 0));
        add(_existComponentComboBox, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 5).setWeight(100, 0));
        // Texts are set once the controls exist, since the constructor calls createLayout.
        refreshUI();
    }

    /** @return the reference of the variable shown (null: none) */
    protected BooleanReference getCurrentRef() {
        // A null variable, or one that cannot carry a reference, counts as having none.
        if (!(_log instanceof WithBooleanReference)) {
            return null;
        }
        return BooleanReferenceUtils.getBooleanReference((WithBooleanReference) _log);
    }

    /**
     * Builds and does the command that gives the variable its new reference (or none). It is done
     * when it is returned.
     *
     * @param doc the document
     * @param log the variable
     * @param newRef its new reference (null: none)
     * @return the command done (null: nothing done)
     */
    protected Command getModificationCmd(Document doc, Logical log, BooleanReference newRef) {
        // The command is done here by firstdo, before changeReference records it for undo.
        CmdUseReference cmd = new CmdUseReference(doc, log);
        if (newRef == null) {
            cmd.setClearRef();
        } else {
            // A non-null newRef must also be a Logical, or this cast throws ClassCastException.
            cmd.setReferenceToUse((Logical) newRef);
        }
        cmd.firstdo();
        return cmd;
    }

    /** Changes the reference of the variable and records the change. */
    private void changeReference(BooleanReference newRef) {
        // With no variable shown there is nothing to change.
        if (_log == null) {
            return;
        }
        Command cmd = getModificationCmd(getDoc(), _log, newRef);
        // A command that changed nothing is not recorded, so undo holds no empty step.
        if (cmd != null && !cmd.noEffect()) {
            addCommandUndo(cmd, "Boolref");
        }
        // The controls are shown again in every case, so they follow what the command did.
        updateFromLog();
    }

    /** Fills the list with the variables that can be chosen. */
    public void refreshComboItems() {
        _updating = true;
        try {
            DefaultComboBoxModel<BooleanReference> model = new DefaultComboBoxModel<BooleanReference>();
            for (BooleanReference ref : getReferences()) {
                model.addElement(ref);
            }
            BooleanReference current = getCurrentRef();
            // The current reference is added when it is not among the choices, so the list can
            // still show it selected.
            if (current != null && model.getIndexOf(current) < 0) {
                model.addElement(current);
            }
            // Replacing the model may notify the list's listener; _updating keeps that from making
            // a command.
            _existComponentComboBox.setModel(model);
        } finally {
            _updating = false;
        }
    }

    @Override
    public void updateFromLog() {
        _updating = true;
        try {
            BooleanReference current = getCurrentRef();
            _existComponentCheckBox.setSelected(current != null);
            if (current != null) {
                // setSelectedItem calls the list's listener; _updating keeps it from changing the
                // reference.
                _existComponentComboBox.setSelectedItem(current);
            }
            // The list can be used only when the panel is enabled and the box checked.
            _existComponentComboBox.setEnabled(isEnabled() && current != null);
        } finally {
            _updating = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The list is null until createLayout has run.
        if (_existComponentComboBox != null) {
            _existComponentComboBox.setEnabled(enabled && _existComponentCheckBox.isSelected());
        }
    }
}
