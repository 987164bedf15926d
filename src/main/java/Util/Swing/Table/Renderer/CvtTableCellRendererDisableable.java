package Util.Swing.Table.Renderer;

import Util.Swing.Table.ModelTableInterface;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Rendu de cellule qui montre désactivée (grisée) une cellule que le modèle ne permet pas d'éditer.
 * Si {@link #hideValueIfDisable(JTable, int, int)} le demande, la valeur d'une cellule désactivée est cachée.
 */
public class CvtTableCellRendererDisableable extends CvtTableCellRenderer
{
    /**
     * Constructeur
     */
    public CvtTableCellRendererDisableable()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int rowInTable, int columnInTable)
    {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
        // Applied after the parent so the enabled state and any blanking override what the parent
        // set.
        return changeEnableState(comp, table, value, isSelected, hasFocus, rowInTable, columnInTable);
    }

    /**
     * Active ou désactive le composant selon l'état d'édition de la cellule, et vide son texte
     * quand une cellule désactivée doit être cachée.
     * @param comp le composant de rendu
     * @param table la table
     * @param value la valeur
     * @param isSelected si la cellule est sélectionnée
     * @param hasFocus si la cellule a le focus
     * @param row ligne de la table
     * @param column colonne de la table
     * @return le composant modifié
     */
    protected Component changeEnableState(Component comp, JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        boolean cellModelEditable = isCellModelEditable(table, row, column);
        // Computed before isEnabled so a subclass can use it to decide; the default ignores it.
        boolean hideIfDisable = hideValueIfDisable(table, row, column);
        boolean enabled = isEnabled(table, row, column, cellModelEditable, hideIfDisable);
        comp.setEnabled(enabled);
        // Blanking applies only to JLabel components; any other is only disabled. Text, icon and
        // tooltip are all cleared so nothing of the value shows.
        if (!enabled && hideIfDisable && comp instanceof JLabel)
        {
            JLabel lbl = (JLabel)comp;
            lbl.setText("");
            lbl.setIcon(null);
            lbl.setToolTipText(null);
        }
        return comp;
    }

    /**
     * @param table la table
     * @param row ligne de la table
     * @param col colonne de la table
     * @return vrai si le modèle permet d'éditer la cellule
     */
    protected boolean isCellModelEditable(JTable table, int row, int col)
    {
        // The model's editable state uses model indices, which differ from the view's once rows
        // are sorted or columns moved.
        int modelRow = table.convertRowIndexToModel(row);
        int modelCol = table.convertColumnIndexToModel(col);
        // A negative index counts as not editable.
        if (modelRow < 0 || modelCol < 0)
            return false;
        return table.getModel().isCellEditable(modelRow, modelCol);
    }

    /**
     * Pour gérer les style de tables disable.
     * Par défaut, demande au modèle ({@link ModelTableInterface#hideIfDisable(int, int)}).
     * @param table la table
     * @param row ligne de la table
     * @param col colonne de la table
     * @return Si la valeur doit être a blank dans le cas d'une cellule désactivée
     */
    protected boolean hideValueIfDisable(JTable table, int row, int col)
    {
        // Models that are not ModelTableInterface never hide values.
        if (table.getModel() instanceof ModelTableInterface)
        {
            int modelRow = table.convertRowIndexToModel(row);
            int modelCol = table.convertColumnIndexToModel(col);
            if (modelRow < 0 || modelCol < 0)
                return false;
            return ((ModelTableInterface)table.getModel()).hideIfDisable(modelRow, modelCol);
        }
        return false;
    }

    /**
     * Pour récupérer l'état d'activation de l'élément
     * @param table la table
     * @param row ligne de la table
     * @param col colonne de la table
     * @param cellModelEditable si le modèle permet d'éditer la cellule
     * @param hideIfDisable si la valeur est cachée quand la cellule est désactivée
     * @return vrai si la table est active et la cellule éditable
     */
    protected boolean isEnabled(JTable table, int row, int col, boolean cellModelEditable, boolean hideIfDisable)
    {
        // A disabled table disables every cell; hideIfDisable is unused here and left to
        // subclasses.
        return table.isEnabled() && cellModelEditable;
    }
}
