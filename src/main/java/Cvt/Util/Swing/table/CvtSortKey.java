package Cvt.Util.Swing.table;

import Util.Bean.CvtCloneable;

import java.util.List;
import java.util.Objects;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Tri d'une table enregistré dans ses options : la première clé de tri active
 * (colonne du modèle et sens), ou aucune.
 */
public class CvtSortKey implements CvtCloneable
{
    /** La clé de tri, null si la table n'est pas triée. */
    private RowSorter.SortKey _sortKey;

    /**
     * Aucun tri.
     */
    public CvtSortKey()
    {
    }

    /**
     * @param sortKeys les clés du trieur ; seule la première clé triée est retenue
     */
    public CvtSortKey(List<? extends RowSorter.SortKey> sortKeys)
    {
        // A null list gives no sort.
        if (sortKeys != null)
        {
            for (RowSorter.SortKey key : sortKeys)
            {
                // Null and UNSORTED keys are skipped. Only the first sorted key is kept.
                if (key != null && key.getSortOrder() != SortOrder.UNSORTED)
                {
                    _sortKey = new RowSorter.SortKey(key.getColumn(), key.getSortOrder());
                    break;
                }
            }
        }
    }

    /**
     * @param column colonne du modèle
     * @param order sens du tri
     */
    public CvtSortKey(int column, SortOrder order)
    {
        // A negative column, or a null or UNSORTED order, gives no sort, the same as the empty
        // constructor.
        if (order != null && order != SortOrder.UNSORTED && column >= 0)
            _sortKey = new RowSorter.SortKey(column, order);
    }

    /**
     * @return la clé de tri, null si aucune
     */
    public RowSorter.SortKey getSortKey()
    {
        return _sortKey;
    }

    @Override
    public CvtSortKey clone()
    {
        // Rebuilt through the constructor, so the clone never shares this object.
        return _sortKey == null ? new CvtSortKey() : new CvtSortKey(_sortKey.getColumn(), _sortKey.getSortOrder());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CvtSortKey))
            return false;
        // Two unsorted keys are equal. SortKey compares column and order.
        return Objects.equals(_sortKey, ((CvtSortKey) obj)._sortKey);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(_sortKey);
    }

    /**
     * Forme texte "colonne:sens", par exemple "2:ASCENDING" ; vide sans tri.
     */
    @Override
    public String toString()
    {
        return _sortKey == null ? "" : _sortKey.getColumn() + ":" + _sortKey.getSortOrder().name();
    }

    /**
     * @param txt le texte écrit par {@link #toString()}
     * @return le tri lu ; un texte vide ou mal formé donne aucun tri
     */
    public static CvtSortKey fromString(String txt)
    {
        if (txt == null)
            return new CvtSortKey();
        int sep = txt.indexOf(':');
        // No colon, or nothing before it, as in ":ASCENDING", gives no sort.
        if (sep <= 0)
            return new CvtSortKey();
        try
        {
            // A bad number and an unknown order name both throw IllegalArgumentException.
            // NumberFormatException is a subclass. Order names are case sensitive, and
            // "-1:ASCENDING" gives no sort through the constructor.
            return new CvtSortKey(Integer.parseInt(txt.substring(0, sep).trim()), SortOrder.valueOf(txt.substring(sep + 1).trim()));
        }
        catch (IllegalArgumentException e)
        {
            return new CvtSortKey();
        }
    }
}
