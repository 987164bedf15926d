package Cvt.Util.Swing.table.multi;

import java.util.List;

/**
 * Rendu ou éditeur de cellule qui se comporte autrement quand il sert à l'édition de plusieurs
 * lignes à la fois ({@link JTableRowForMulti}) : il reçoit les lignes concernées avant usage.
 */
public interface WithMultiEditSpecialBehavior
{
    /**
     * @param selectedRowsTableIdx lignes (de la table d'origine) éditées ensemble,
     *        null pour l'usage normal sur une seule ligne
     */
    public void setSelectedRowTableIdx(List<Integer> selectedRowsTableIdx);
}
