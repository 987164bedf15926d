package Cvt.Util.Swing.table.filter;

import javax.swing.RowFilter;

/**
 * Filtre de lignes qui compare les valeurs d'une ou plusieurs colonnes à un nombre.
 * Une ligne passe si une des colonnes a une valeur acceptée par {@link #checkValue(Object)} qui
 * satisfait la comparaison. {@link #getCompare(Object)} compare le nombre de référence à la valeur :
 * négatif quand la valeur est après (plus grande), positif quand elle est avant.
 * Les sous-classes adaptent ces deux méthodes à leur type de nombre.
 */
public class NumberFilter extends RowFilter<Object, Object>
{
    /** Le type de comparaison. */
    protected final RowFilter.ComparisonType type;
    /** Le nombre de référence. */
    protected final Object number;
    /** Les colonnes du modèle testées ; aucune signifie toutes. */
    protected final int[] columns;

    /**
     * @param type le type de comparaison
     * @param number le nombre de référence
     * @param columns les colonnes du modèle testées, aucune pour toutes
     */
    public NumberFilter(RowFilter.ComparisonType type, Object number, int... columns)
    {
        if (type == null)
            throw new IllegalArgumentException("type must be non-null");
        this.type = type;
        this.number = number;
        // A null array means no columns, that is, all of them. A given array is kept as is, not
        // copied.
        this.columns = columns == null ? new int[0] : columns;
    }

    /**
     * @param v la valeur d'une cellule
     * @return vrai si la valeur peut être comparée au nombre
     */
    protected boolean checkValue(Object v)
    {
        return v instanceof Number && number instanceof Number;
    }

    /**
     * @param v la valeur d'une cellule, acceptée par {@link #checkValue(Object)}
     * @return la comparaison du nombre de référence à la valeur
     */
    protected int getCompare(Object v)
    {
        // Both numbers are compared as doubles. With reference 5 and value 3 the result is
        // positive, so BEFORE accepts the value.
        return Double.compare(((Number)number).doubleValue(), ((Number)v).doubleValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean include(Entry<? extends Object, ? extends Object> entry)
    {
        if (columns.length == 0)
        {
            // With no columns listed, every value of the row is tried; the first match includes
            // the row.
            for (int col = entry.getValueCount() - 1; col >= 0; col--)
                if (includeValue(entry.getValue(col)))
                    return true;
            return false;
        }
        for (int col : columns)
            if (col < entry.getValueCount() && includeValue(entry.getValue(col)))
                return true;
        return false;
    }

    private boolean includeValue(Object v)
    {
        if (!checkValue(v))
            return false;
        int compare = getCompare(v);
        switch (type)
        {
            // BEFORE accepts values smaller than the reference; AFTER accepts values larger than
            // it.
            case BEFORE: return compare > 0;
            case AFTER: return compare < 0;
            case EQUAL: return compare == 0;
            case NOT_EQUAL: return compare != 0;
            default: return false;
        }
    }
}
