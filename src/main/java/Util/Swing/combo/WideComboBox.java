package Util.Swing.combo;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose drop-down list is as wide as its widest item, even when the combo box itself is
 * narrower (in a table cell for instance).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WideComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    /** True while the combo box lays out its own children (arrow and editor). */
    private boolean _layingOut = false;

    public WideComboBox() {
        super();
    }

    public WideComboBox(ComboBoxModel aModel) {
        super(aModel);
    }

    public WideComboBox(Object[] items) {
        super(items);
    }

    @Override
    public void doLayout() {
        try {
            // While the combo box lays out its arrow and editor, getSize gives the real size so
            // they fit the visible box.
            _layingOut = true;
            super.doLayout();
        }
        finally {
            _layingOut = false;
        }
    }

    /**
     * The drop-down list takes its width from this size: outside the layout of the combo box
     * itself, the width is at least the preferred one (that of the widest item).
     */
    @Override
    public Dimension getSize() {
        Dimension dim = super.getSize();
        if (!_layingOut) {
            // Only the width is widened. super.getSize returns a new Dimension, so changing it
            // does not resize the combo box.
            dim.width = Math.max(dim.width, getPreferredSize().width);
        }
        return dim;
    }
}
