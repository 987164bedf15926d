package SIL.BDD;

import Cvt.Res.ResCvt;

import Util.Swing.combo.JComboBoxForEnum;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * A filter of the rows of a table of the component database, in its tool bar: a label and a combo
 * box whose first choice is empty (no filter) and whose other choices are given by a supplier (the
 * values found in the database under the other filters). Choosing a value runs the action given.
 */
public class FilterGrp {

    private final String _labelKey;
    private final String _tooltipKey;
    private final Supplier<? extends List<?>> _values;
    private final Runnable _onChange;
    private final ActionListener _listener;
    private JLabel _label;
    private boolean _listening = false;

    /** The combo box of the values. */
    public final JComboBox cbo;

    /**
     * @param labelKey the resource of the label
     * @param tooltipKey the resource of the tooltip
     * @param combo the combo box of the values
     * @param values gives the values proposed
     * @param onChange run when the user chooses a value
     */
    public FilterGrp(String labelKey, String tooltipKey, JComboBox<?> combo, Supplier<? extends List<?>> values, Runnable onChange) {
        _labelKey = labelKey;
        _tooltipKey = tooltipKey;
        cbo = combo;
        _values = values;
        _onChange = onChange;
        // One listener object is kept so removeActionListener removes the same instance that was
        // added.
        _listener = e -> {
            if (_onChange != null) {
                _onChange.run();
            }
        };
    }

    /** Creates the label and starts following the choices of the user. */
    public void doCreate() {
        // Must run before addTo, because the label is null until then.
        _label = new JLabel();
        refreshUI();
        addListener();
    }

    /**
     * @param bar the tool bar holding the filter
     */
    public void addTo(JToolBar bar) {
        bar.add(_label);
        bar.add(cbo);
    }

    /** Proposes again the values of the supplier, keeping the value chosen when it is still there. */
    @SuppressWarnings("unchecked")
    public void refresh() {
        // Both setModel and setSelectedItem fire action events, which would run onChange. Restores
        // only a listener that was active, so an idle filter is not started.
        boolean listening = _listening;
        removeListener();
        try {
            Object selected = cbo.getSelectedItem();
            // Index 0 is always the empty choice: null for a JComboBoxForEnum, "" otherwise.
            DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
            // A null supplier or a null list leaves only the empty choice.
            List<?> values = (_values == null) ? null : _values.get();
            // the empty choice: no filter
            model.addElement((cbo instanceof JComboBoxForEnum) ? null : "");
            if (values != null) {
                for (Object value : values) {
                    model.addElement(value);
                }
            }
            cbo.setModel(model);
            // The old choice is found by equals. If it is gone, the filter silently falls back to
            // no filter without running onChange.
            if (selected != null && model.getIndexOf(selected) >= 0) {
                cbo.setSelectedItem(selected);
            } else {
                cbo.setSelectedIndex(0);
            }
        } finally {
            if (listening) {
                addListener();
            }
        }
    }

    /** Sets again the texts after a change of language. */
    public void refreshUI() {
        if (_label != null) {
            // The trailing space separates the label from the combo box.
            _label.setText(ResCvt.getString(_labelKey) + " ");
            _label.setToolTipText(ResCvt.getString(_tooltipKey));
        }
        cbo.setToolTipText(ResCvt.getString(_tooltipKey));
        cbo.repaint();
    }

    /**
     * @param visible true to show the filter
     */
    public void setVisible(boolean visible) {
        if (_label != null) {
            _label.setVisible(visible);
        }
        cbo.setVisible(visible);
    }

    /** Starts following the choices of the user. */
    public void addListener() {
        // Guarded so the listener is never added twice; a double add would run onChange twice for
        // each choice.
        if (!_listening) {
            cbo.addActionListener(_listener);
            _listening = true;
        }
    }

    /** Stops following the choices of the user (while the values are set by the program). */
    public void removeListener() {
        if (_listening) {
            cbo.removeActionListener(_listener);
            _listening = false;
        }
    }

    @Override
    public String toString() {
        return Objects.toString(_labelKey);
    }
}
