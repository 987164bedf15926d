package Util.Swing.Table.Renderer;

import Util.Swing.Table.GroupedModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * Renderer de cellule qui gère les tables regroupant des lignes dans les tables : {@link GroupedModel}<br/>
 */
public class GroupedRowTableCellRenderer extends CvtTableCellRendererDisableable
{
    /**
     * Un marqeur de classe pour indiquer que les {@link CvtTableCellRenderer} modifie et utilise le rendu de composant
     */
    public interface ComponentRendererModifier
    {
    }
    
    /** Le foncteur de rendu refere */
    private CvtTableCellRenderer _delegateRenderer;
    /**
     * Constructeur
     * @param delegate
     */
    public GroupedRowTableCellRenderer(CvtTableCellRenderer delegate)
    {
        // Text, tooltips, exports and enable state all go to the delegate; only grouped columns
        // are blanked and styled here.
        super();
        _delegateRenderer = delegate;
    }
    
    /**
     * Utilitaire statique renvoyant la première ligne de la table qui correspond
     * aux indices du mêm groupe que la row passé en paramètre dans le référentiel de la table.<BR/>
     * <B>ATTENTION : la ligne renvoyée ne va présenter aucune caractéristique pour ce qui est de la position dans la table
     * et peut être une ligne cachée</B>
     * @param table la table
     * @param modelRow Le row du modèle éventuellement groupé 
     * @return la première ligne de la table qui correspond aux indices du mêm groupe que la row passé en paramètre
     */
    public static int getFirstRowInGroup(JTable table, GroupedModel grpModel, int modelRow)
    {
        // Group members are model indices; they are converted to view indices so sorting and
        // filtering are taken into account.
        int groupIdx = grpModel.getGroupIdx(modelRow);
        int[] grpIdx = grpModel.getGroup(groupIdx);
        int minTableIdx = Integer.MAX_VALUE;
        // Attention, le groupe représente des indices de lignes du "référentiel" model
        for (int i = 0; i < grpIdx.length; i++)
        {
            int tableIdx = table.convertRowIndexToView(grpIdx[i]);
            // Rows hidden by a filter convert to -1 and are skipped.
            if(tableIdx!=-1)
                minTableIdx = Math.min(minTableIdx, tableIdx);
        }
        // At least one member of the group must be visible; otherwise MAX_VALUE would be converted
        // below.
        assert minTableIdx != Integer.MAX_VALUE;
        // Renvoi la ligne visible la plus haute -> qui est donc la première ligne de la sous table.
        return table.convertRowIndexToModel(minTableIdx);
    }

    /**
     * Utilitaire statique pour savoir si le row passé en paramètre est le premier de son groupe
     * @param table la table
     * @param modelRow Le row du modèle éventuellement groupé 
     * @return Si le row passé en paramètre est le premier de son groupe
     */
    public static boolean isFirstRowInGroup(JTable table, GroupedModel grpModel, int modelRow)
    {
        return getFirstRowInGroup(table, grpModel, modelRow) == modelRow;
    }
    
    /**
     * Utilitaire statique renvoyant la dernière ligne de la table qui correspond
     * aux indices du même groupe que la row passé en paramètre dans le référentiel de la table.<BR/>
     * <B>ATTENTION : la ligne renvoyée ne va présenter aucune caractéristique pour ce qui est de la position dans la table
     * et peut être une ligne cachée</B>
     * @param table la table
     * @param modelRow Le row du modèle éventuellement groupé 
     * @return la dernière ligne de la table qui correspond aux indices du mêm groupe que la row passé en paramètre
     */
    public static int getLastRowInGroup(JTable table, GroupedModel grpModel, int modelRow)
    {
        int groupIdx = grpModel.getGroupIdx(modelRow);
        int[] grpIdx = grpModel.getGroup(groupIdx);
        int maxTableIdx = Integer.MIN_VALUE;
        // Attention, le groupe représente des indices de lignes du "référentiel" model
        for (int i = 0; i < grpIdx.length; i++)
            maxTableIdx = Math.max(maxTableIdx, table.convertRowIndexToView(grpIdx[i]));
        
        // Renvoi la ligne visible la plus basse -> qui est donc la dernière ligne de la sous table.
        return table.convertRowIndexToModel(maxTableIdx);
    }

    /**
     * Utilitaire statique pour savoir si le row passé en paramètre est le dernier de son groupe
     * @param table la table
     * @param modelRow Le row du modèle éventuellement groupé 
     * @return Si le row passé en paramètre est le dernier de son groupe
     */
    public static boolean isLastRowInGroup(JTable table, GroupedModel grpModel, int modelRow)
    {
        return getLastRowInGroup(table, grpModel, modelRow) == modelRow;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        TableModel model = table.getModel();
        if (model instanceof GroupedModel)
        {
            GroupedModel grpModel = (GroupedModel)model;
            
            int modelRow = table.convertRowIndexToModel(tableRow);
            int modelCol = table.convertColumnIndexToModel(tableColumn);
           
            // A grouped column shows its value only on the first visible row of the group, so the
            // group reads as one merged cell.
            if (grpModel.isGroupedRow(modelCol) && !isFirstRowInGroup(table, grpModel, modelRow))
            {
                return "";
            }
        }
        return _delegateRenderer.getText(table, value, isSelected, hasFocus, tableRow, tableColumn);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        TableModel model = table.getModel();
        if (model instanceof GroupedModel)
        {
            GroupedModel grpModel = (GroupedModel)model;
            
            int modelCol = table.convertColumnIndexToModel(tableColumn);
           
            // Both branches delegate, so grouped and ungrouped columns get the same tooltip.
            if (grpModel.isGroupedRow(modelCol))
            {
                return _delegateRenderer.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
            }
        }
        return _delegateRenderer.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
    }
    
    /**
     * Permet d'automatiser le rendu personalisé avec la gestion des séprateur de groupe.
     * @param table
     * @param comp
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param tableRow
     * @param tableColumn
     */
    public static void personalisedComponent(JTable table, Component comp, Object value, boolean isSelected, 
        boolean hasFocus, int tableRow, int tableColumn)
    {
        TableModel model = table.getModel();
        if (model instanceof GroupedModel)
        {
            GroupedModel grpModel = (GroupedModel)model;
            if (isSelected && table.hasFocus())
            {
                comp.setBackground(table.getSelectionBackground());
            }
            else if (isSelected && ! table.hasFocus())
            {
                comp.setBackground(Color.LIGHT_GRAY);
            }
            else
            {
                int modelRow = table.convertRowIndexToModel(tableRow);
                int groupIdx = grpModel.getGroupIdx(modelRow);
                // Colour alternates per group rather than per row, so all rows of a group share a
                // shade.
                comp.setBackground(groupIdx % 2 == 0 ? CvtTableCellRenderer.WHITELINE :
                    CvtTableCellRenderer.GRAYLINE);
                if (comp instanceof JComponent)
                {
                    JComponent lbl = (JComponent)comp;
                    int modelCol = table.convertColumnIndexToModel(tableColumn);
                    boolean bottom = isLastRowInGroup(table, grpModel, modelRow);
                    // A grid line is drawn under the last row of a group, and under every row in
                    // an ungrouped column.
                    bottom |= !grpModel.isGroupedRow(modelCol);
                    lbl.setBorder(BorderFactory.createMatteBorder(0, 0, bottom ? 1 : 0, 0, table.getGridColor()));
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, 
        boolean hasFocus, int tableRow, int tableColumn)
    {
        TableModel model = table.getModel();
        // Top-left alignment keeps the text of a merged group cell at the top of the first row.
        setVerticalTextPosition(SwingConstants.TOP);
        setVerticalAlignment(SwingConstants.TOP);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setHorizontalAlignment(SwingConstants.LEFT);
        if (model instanceof GroupedModel)
        {
            personalisedComponent(table, comp, value, isSelected, hasFocus, tableRow, tableColumn);
            // With a grouped model the delegate styling only runs for delegates marked
            // ComponentRendererModifier, so it cannot override group colours unless marked.
            if (_delegateRenderer instanceof ComponentRendererModifier)
                _delegateRenderer.setPersonalisedComponent(table, comp, value, isSelected, hasFocus,
                    tableRow, tableColumn);
        }
        else
            _delegateRenderer.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, tableRow, tableColumn);
    }
    /**
     * Pour gérer les style de tables disable
     * @return Si la valeur doit être a blank dans le cas d'une table désactivée
     */
    @Override
    protected boolean hideValueIfDisable(JTable table, int row, int col)
    {
        // Delegates that are not disableable never hide values and follow only the table's enabled
        // state.
        if (_delegateRenderer instanceof CvtTableCellRendererDisableable)
            return ((CvtTableCellRendererDisableable)_delegateRenderer).hideValueIfDisable(table, row, col);
        else
            return false;
    }
    /**
     * Pour récupérer l'état d'activation de l'élément
     * @param table la table
     * @param row for the background
     * @param col for the background
     * @param cellModelEditable for the background
     * @param hideIfDisable if the value is HIDE by  {@link #hideValueIfDisable(JTable, int, int)}
     * @return l'état de la table. En défaut, se base sur la table.
     */
    @Override
    protected boolean isEnabled(JTable table, int row, int col, boolean cellModelEditable, boolean hideIfDisable)
    {
        if (_delegateRenderer instanceof CvtTableCellRendererDisableable)
            return ((CvtTableCellRendererDisableable)_delegateRenderer).isEnabled(table, row, col, cellModelEditable, hideIfDisable);
        else
            return table.isEnabled();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
    {
        return _delegateRenderer.getTextExportPdf(table, value, tableRow, tableColumn);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        return _delegateRenderer.getTextExportTxt(table, value, tableRow, tableColumn);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        return _delegateRenderer.getTextExportXls(table, value, tableRow, tableColumn);
    }
}
