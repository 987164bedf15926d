package Util.Swing.Table.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowFilter;

/**
 * Filtre de lignes qui enveloppe un autre {@link RowFilter}, en retenant la colonne du modèle sur
 * laquelle il porte (-1 pour un filtre composé de plusieurs colonnes).
 * Les filtres se combinent par {@link #and(Iterable)} et {@link #or(Iterable)}.
 * @param <I> type de l'identifiant des lignes
 */
public class ProxyRowFilter<I> extends RowFilter<Object, I>
{
    /** Le filtre réel. */
    private final RowFilter _filter;
    /** Colonne du modèle filtrée, -1 si plusieurs. */
    private final int _column;

    /**
     * @param filter le filtre réel (null : toutes les lignes passent)
     * @param column colonne du modèle filtrée, -1 si plusieurs
     */
    public ProxyRowFilter(RowFilter filter, int column)
    {
        // The filter is raw, so it may come from any RowFilter over any model.
        _filter = filter;
        _column = column;
    }

    /**
     * @return le filtre réel
     */
    public RowFilter getFilter()
    {
        return _filter;
    }

    /**
     * @return la colonne du modèle filtrée, -1 si plusieurs
     */
    public int getColumn()
    {
        return _column;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean include(Entry<? extends Object, ? extends I> entry)
    {
        // A null filter lets every row through.
        if (_filter == null)
            return true;
        return _filter.include(entry);
    }

    /**
     * @param filters filtres (les null sont ignorés)
     * @return un filtre qui laisse passer une ligne acceptée par tous les filtres
     */
    public static ProxyRowFilter and(Iterable<? extends RowFilter> filters)
    {
        // Nulls are dropped and the filters are copied now, so later changes to the Iterable do
        // not reach this filter.
        final List<RowFilter> list = toList(filters);
        return new ProxyRowFilter(new RowFilter<Object, Object>()
        {
            @Override
            @SuppressWarnings("unchecked")
            public boolean include(Entry<? extends Object, ? extends Object> entry)
            {
                // Filters run in list order and stop at the first refusal. An empty list accepts
                // every row.
                for (RowFilter f : list)
                    if (!f.include(entry))
                        return false;
                return true;
            }
        }, commonColumn(list));
    }

    /**
     * @param filters filtres (les null sont ignorés)
     * @return un filtre qui laisse passer une ligne acceptée par au moins un filtre
     *         (aucune ligne si la liste est vide)
     */
    public static ProxyRowFilter or(Iterable<? extends RowFilter> filters)
    {
        final List<RowFilter> list = toList(filters);
        return new ProxyRowFilter(new RowFilter<Object, Object>()
        {
            @Override
            @SuppressWarnings("unchecked")
            public boolean include(Entry<? extends Object, ? extends Object> entry)
            {
                // Filters run in list order and stop at the first acceptance. An empty list
                // accepts no row.
                for (RowFilter f : list)
                    if (f.include(entry))
                        return true;
                return false;
            }
        }, commonColumn(list));
    }

    private static List<RowFilter> toList(Iterable<? extends RowFilter> filters)
    {
        final List<RowFilter> list = new ArrayList<RowFilter>();
        if (filters != null)
            for (RowFilter f : filters)
                if (f != null)
                    list.add(f);
        return list;
    }

    /**
     * The column is kept only when every filter is a ProxyRowFilter on the same column.
     */
    private static int commonColumn(List<RowFilter> filters)
    {
        // An empty list gives -1. For example, proxies on columns 2 and 2 give 2, while 2 and 3
        // give -1.
        int col = -1;
        for (RowFilter f : filters)
        {
            // A filter that is not a ProxyRowFilter has no known column, so the result is -1.
            if (!(f instanceof ProxyRowFilter))
                return -1;
            int c = ((ProxyRowFilter)f).getColumn();
            if (col == -1)
                col = c;
            else if (c != col)
                return -1;
        }
        return col;
    }
}
