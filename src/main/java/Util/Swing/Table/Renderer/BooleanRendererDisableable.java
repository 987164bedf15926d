package Util.Swing.Table.Renderer;

import Util.Swing.Table.ModelTableInterface;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Case à cocher désactivée quand le modèle ne permet pas d'éditer la cellule, et cachée quand le
 * modèle demande de cacher la valeur d'une cellule désactivée ({@link ModelTableInterface#hideIfDisable}).
 */
public class BooleanRendererDisableable extends BooleanRenderer
{
    /**
     * Constructeur
     */
    public BooleanRendererDisableable()
    {
        super();
        // Field initialisers run before this body, so _blank already exists here although it is
        // declared below. Opaque so its background is painted.
        _blank.setOpaque(true);
    }

    /** Composant vide montré à la place d'une case cachée. */
    private final JLabel _blank = new JLabel();

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        // The parent sets colours, check state and border first; the enabled state below then
        // overrides the parent's.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int modelRow = table.convertRowIndexToModel(row);
        int modelCol = table.convertColumnIndexToModel(column);
        // A negative model index counts as not editable.
        boolean editable = modelRow >= 0 && modelCol >= 0 && table.getModel().isCellEditable(modelRow, modelCol);
        boolean enabled = table.isEnabled() && editable;
        setEnabled(enabled);
        boolean hide = !enabled && table.getModel() instanceof ModelTableInterface
            && modelRow >= 0 && modelCol >= 0
            && ((ModelTableInterface)table.getModel()).hideIfDisable(modelRow, modelCol);
        if (hide)
        {
            // An empty cell with the same background keeps the row colours even.
            _blank.setBackground(getBackground());
            return _blank;
        }
        return this;
    }
}
