package Cvt.Law;

import Util.Swing.combo.CvtComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Liste déroulante des lois d'un gestionnaire. Les éléments sont les identifiants des lois
 * (Integer); chacun est affiché par le libellé de la loi et sa description en bulle d'aide.
 */
public class JComboBoxLaw extends CvtComboBox<Integer> {

    private static final long serialVersionUID = 1L;

    private final LawManager _lawManager;

    public JComboBoxLaw(LawManager mng) {
        // Offers every law the manager makes available.
        this(mng, mng.getAvailableLaws());
    }

    public JComboBoxLaw(LawManager mng, int[] idLaws) {
        super();
        _lawManager = mng;
        setRenderer(new LawRenderer());
        // A null array gives an empty list.
        if (idLaws != null) {
            for (int id : idLaws)
                addItem(id);
        }
    }

    public LawManager getLawManager() {
        return _lawManager;
    }

    /** @return l'identifiant de la loi choisie, {@link LawManager#IDLAW_DEFAULT} sans choix */
    public int getSelectedLawID() {
        Object item = getSelectedItem();
        // With no selection, or an item that is not an Integer, the default law ID is returned.
        return item instanceof Integer ? ((Integer) item).intValue() : LawManager.IDLAW_DEFAULT;
    }

    /** Affiche le libellé de la loi pour son identifiant */
    private class LawRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            Object shown = value;
            String tip = null;
            // Integer items show the label and a description tip, Law items show only the label,
            // and other values are shown as they are.
            if (value instanceof Integer) {
                int id = ((Integer) value).intValue();
                shown = _lawManager.getLawLabel(id);
                tip = _lawManager.getLawDesc(id);
            } else if (value instanceof Law) {
                shown = _lawManager.getLawLabel(((Law) value).getID());
            }
            Component comp = super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            // A null tip clears the tooltip left by an earlier cell, since the renderer component
            // is reused for each cell.
            setToolTipText(tip);
            return comp;
        }
    }
}
