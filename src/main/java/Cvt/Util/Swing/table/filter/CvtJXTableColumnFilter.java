package Cvt.Util.Swing.table.filter;

import Cvt.Import.XMLHelperReader;
import Cvt.Util.Swing.table.TableModelWithColFilter;

import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

/**
 * Choix des colonnes affichées d'une table (indices du modèle) :
 * <ul>
 * <li>les colonnes sélectionnées, dans l'ordre d'affichage ;</li>
 * <li>l'ordre préféré de toutes les colonnes (celui de la boîte de gestion des colonnes) ;</li>
 * <li>les colonnes non modifiables, que l'utilisateur ne peut ni cacher ni montrer ;</li>
 * <li>les largeurs choisies par l'utilisateur ;</li>
 * <li>l'activation du tri.</li>
 * </ul>
 * Il est enregistré dans les options de la table.
 */
public class CvtJXTableColumnFilter implements CvtCloneable
{
    /** Colonnes affichées, dans l'ordre. */
    private final List<Integer> _selectedCols = new ArrayList<Integer>();
    /** Ordre préféré de toutes les colonnes. */
    private final List<Integer> _preferedOrder = new ArrayList<Integer>();
    /** Colonnes dont la sélection est fixée. */
    private final List<Integer> _unmodifiableCols = new ArrayList<Integer>();
    /** Largeur choisie par colonne du modèle. */
    private final Map<Integer, Integer> _widths = new TreeMap<Integer, Integer>();
    /** Tri des lignes autorisé. */
    private boolean _sortActivated = true;

    /**
     * Filtre vide : aucune colonne ; les colonnes sont données ensuite.
     */
    public CvtJXTableColumnFilter()
    {
    }

    /**
     * Toutes les colonnes du modèle, dans l'ordre du modèle.
     * @param model le modèle
     */
    public CvtJXTableColumnFilter(TableModel model)
    {
        this(model, false);
    }

    /**
     * @param model le modèle
     * @param useModelDefaults vrai pour ne sélectionner que les colonnes par défaut du modèle
     *        ({@link TableModelWithColFilter#getDefaultCols()}) et prendre ses colonnes non modifiables ;
     *        faux pour toutes les colonnes
     */
    public CvtJXTableColumnFilter(TableModel model, boolean useModelDefaults)
    {
        // A null model counts as zero columns. The preferred order always starts as every model
        // index in model order, e.g. 0,1,2,3 for four columns.
        final int colCount = model == null ? 0 : model.getColumnCount();
        for (int i = 0; i < colCount; i++)
            _preferedOrder.add(i);
        if (useModelDefaults && model instanceof TableModelWithColFilter)
        {
            final TableModelWithColFilter m = (TableModelWithColFilter) model;
            final int[] defaults = m.getDefaultCols();
            if (defaults != null)
            {
                // Defaults keep their given order. Indices outside 0..colCount-1, columns the
                // model reports as not visible, and repeats are dropped. With 4 columns, {2,0,2,7}
                // gives [2,0] if both are visible.
                for (int col : defaults)
                    if (col >= 0 && col < colCount && m.isVisible(col) && !_selectedCols.contains(col))
                        _selectedCols.add(col);
            }
            else
                _selectedCols.addAll(_preferedOrder);
            // This runs after the selection is built so that always-shown columns are inserted at
            // their preferred place and always-hidden ones are removed from the defaults.
            refreshUnmodifiableColumns(m);
        }
        else
            _selectedCols.addAll(_preferedOrder);
    }

    /**
     * Copie.
     * @param other le filtre copié (null : filtre vide)
     */
    public CvtJXTableColumnFilter(CvtJXTableColumnFilter other)
    {
        // A null source leaves an empty filter with sorting still on.
        if (other == null)
            return;
        _selectedCols.addAll(other._selectedCols);
        _preferedOrder.addAll(other._preferedOrder);
        _unmodifiableCols.addAll(other._unmodifiableCols);
        _widths.putAll(other._widths);
        _sortActivated = other._sortActivated;
    }

    @Override
    public CvtJXTableColumnFilter clone()
    {
        // The copy gets its own lists and map, so changing the clone never changes this filter.
        return new CvtJXTableColumnFilter(this);
    }

    //********************************************************************************
    // selected columns
    //********************************************************************************

    /**
     * @return les colonnes affichées, dans l'ordre ; la collection est celle du filtre et peut être modifiée
     */
    public Collection<Integer> getSelectedColumns()
    {
        return _selectedCols;
    }

    /**
     * @param cols les colonnes à afficher, dans l'ordre (les doublons sont ignorés)
     */
    public void setSelectedColums(Collection<Integer> cols)
    {
        // The copy is built before clearing, so passing getSelectedColumns() itself still works.
        // Nulls and repeats are dropped and the first occurrence wins: [2,0,2,null,1] gives
        // [2,0,1].
        final List<Integer> copy = new ArrayList<Integer>();
        if (cols != null)
            for (Integer col : cols)
                if (col != null && !copy.contains(col))
                    copy.add(col);
        _selectedCols.clear();
        _selectedCols.addAll(copy);
        // Every selected column must also be in the preferred order; new ones are appended at its
        // end.
        completePreferedOrder(copy);
    }

    /**
     * @param cols les colonnes à afficher, dans l'ordre
     */
    public void setSelectedColums(int[] cols)
    {
        // Repeats in the array are removed by the collection overload.
        final List<Integer> list = new ArrayList<Integer>();
        if (cols != null)
            for (int col : cols)
                list.add(col);
        setSelectedColums(list);
    }

    /**
     * Montre ou cache des colonnes : une colonne montrée est ajoutée à sa place dans l'ordre préféré.
     * @param cols les colonnes
     * @param select vrai pour les montrer, faux pour les cacher
     */
    public void selectColums(Collection<Integer> cols, boolean select)
    {
        if (cols == null)
            return;
        for (Integer col : cols)
        {
            if (select)
                showCol(col);
            else
                hideCol(col);
        }
    }

    /**
     * Montre une colonne, à sa place dans l'ordre préféré parmi les colonnes affichées.
     * @param col la colonne du modèle
     */
    public void showCol(int col)
    {
        if (_selectedCols.contains(col))
            return;
        // This guarantees the column is in the preferred order, so orderIdx is never -1.
        completePreferedOrder(java.util.Collections.singletonList(col));
        final int orderIdx = _preferedOrder.indexOf(col);
        // The column goes before the first displayed column that comes later in the preferred
        // order, or at the end. With order [0,1,2,3] and selected [0,3], showCol(2) gives [0,2,3].
        int insertAt = _selectedCols.size();
        for (int i = 0; i < _selectedCols.size(); i++)
        {
            if (_preferedOrder.indexOf(_selectedCols.get(i)) > orderIdx)
            {
                insertAt = i;
                break;
            }
        }
        _selectedCols.add(insertAt, col);
    }

    /**
     * Cache une colonne.
     * @param col la colonne du modèle
     */
    public void hideCol(int col)
    {
        // Integer.valueOf selects remove(Object); a plain int would remove by position instead.
        _selectedCols.remove(Integer.valueOf(col));
    }

    /**
     * @param col la colonne du modèle
     * @return vrai si la colonne est affichée
     */
    public boolean isSelected(int col)
    {
        return _selectedCols.contains(col);
    }

    //********************************************************************************
    // order
    //********************************************************************************

    /**
     * @return l'ordre préféré de toutes les colonnes ; la collection est celle du filtre
     */
    public Collection<Integer> getPreferedOrder()
    {
        return _preferedOrder;
    }

    /**
     * @param order l'ordre préféré des colonnes ; les colonnes affichées qui n'y sont pas sont ajoutées à la fin
     */
    public void setPreferedOrder(Collection<Integer> order)
    {
        // The copy is built before clearing, so passing getPreferedOrder() itself still works.
        // Nulls and repeats are dropped.
        final List<Integer> copy = new ArrayList<Integer>();
        if (order != null)
            for (Integer col : order)
                if (col != null && !copy.contains(col))
                    copy.add(col);
        _preferedOrder.clear();
        _preferedOrder.addAll(copy);
        // Displayed columns missing from the new order are appended, keeping them in the preferred
        // order.
        completePreferedOrder(_selectedCols);
    }

    /**
     * This only appends, in the given order, and never removes or reorders existing entries.
     */
    private void completePreferedOrder(Collection<Integer> cols)
    {
        for (Integer col : cols)
            if (!_preferedOrder.contains(col))
                _preferedOrder.add(col);
    }

    //********************************************************************************
    // unmodifiable columns
    //********************************************************************************

    /**
     * @return les colonnes dont l'affichage ne peut être changé ; la collection est celle du filtre
     */
    public Collection<Integer> getUnmodifiableColumns()
    {
        return _unmodifiableCols;
    }

    /**
     * @param cols les colonnes dont l'affichage ne peut être changé
     */
    public void setUnmodifiableColumns(Collection<Integer> cols)
    {
        _unmodifiableCols.clear();
        if (cols != null)
            for (Integer col : cols)
                if (col != null && !_unmodifiableCols.contains(col))
                    _unmodifiableCols.add(col);
    }

    /**
     * Reprend du modèle ses colonnes non modifiables : celles toujours affichées sont ajoutées à la
     * sélection, celles toujours cachées en sont retirées.
     * @param model le modèle
     */
    public void refreshUnmodifiableColumns(TableModelWithColFilter model)
    {
        // The list is rebuilt from the model alone; earlier entries are discarded.
        _unmodifiableCols.clear();
        final int[] sel = model.getUnmodifiableSelColumns();
        final int[] unsel = model.getUnmodifiableUnselColumns();
        if (sel != null)
        {
            for (int col : sel)
            {
                if (!_unmodifiableCols.contains(col))
                    _unmodifiableCols.add(col);
                showCol(col);
            }
        }
        // This list is processed last, so a column listed both as always shown and always hidden
        // ends up hidden.
        if (unsel != null)
        {
            for (int col : unsel)
            {
                if (!_unmodifiableCols.contains(col))
                    _unmodifiableCols.add(col);
                hideCol(col);
            }
        }
    }

    //********************************************************************************
    // sort & widths
    //********************************************************************************

    public boolean getSortActivated()
    {
        return _sortActivated;
    }

    public void setSortActivated(boolean sortActivated)
    {
        _sortActivated = sortActivated;
    }

    /**
     * @param col la colonne du modèle
     * @return la largeur choisie par l'utilisateur, 0 si aucune
     */
    public int getColumnWidth(int col)
    {
        // A width of 0 means no width was chosen.
        final Integer w = _widths.get(col);
        return w == null ? 0 : w;
    }

    /**
     * @param col la colonne du modèle
     * @param width la largeur choisie, 0 ou moins pour l'oublier
     */
    public void setColumnWidth(int col, int width)
    {
        // The map holds only positive widths; 0 or less forgets the column.
        if (width > 0)
            _widths.put(col, width);
        else
            _widths.remove(col);
    }

    /**
     * @return les largeurs choisies par colonne du modèle (copie)
     */
    public Map<Integer, Integer> getColsWidths()
    {
        // The caller gets a copy, so changing it does not change the filter.
        return new TreeMap<Integer, Integer>(_widths);
    }

    /**
     * @param widths les largeurs par colonne du modèle (null : aucune)
     */
    public void setColumnWidths(Map<Integer, Integer> widths)
    {
        _widths.clear();
        if (widths != null)
            for (Map.Entry<Integer, Integer> e : widths.entrySet())
                setColumnWidth(e.getKey(), e.getValue() == null ? 0 : e.getValue());
    }

    //********************************************************************************
    // XML
    //********************************************************************************
    public static final String ID_XML = "cols-filter";

    /**
     * An empty collection gives "".
     */
    private static String toText(Collection<Integer> cols)
    {
        final StringBuilder sb = new StringBuilder();
        for (Integer col : cols)
        {
            if (sb.length() > 0) sb.append(',');
            sb.append(col);
        }
        return sb.toString();
    }

    /**
     * A null text gives an empty list. Blank tokens are skipped, so "1,,2" gives [1,2]. Repeats
     * are kept, and a non-numeric token throws NumberFormatException.
     */
    private static List<Integer> fromText(String txt)
    {
        final List<Integer> cols = new ArrayList<Integer>();
        if (txt == null)
            return cols;
        final StringTokenizer st = new StringTokenizer(txt, ",");
        while (st.hasMoreTokens())
        {
            final String tok = st.nextToken().trim();
            if (!tok.isEmpty())
                cols.add(Integer.valueOf(tok));
        }
        return cols;
    }

    /**
     * Ecrit le filtre : {@code <cols-filter selected="0,2,1" order="0,2,1,3" unmodifiable="0" widths="2:80" sort="true"/>}
     * @param out le flux
     * @throws IOException erreur d'écriture
     */
    public void writeExternalXML(IndentWriter out) throws IOException
    {
        out.write("<" + ID_XML);
        writeAttributXML(out);
        out.write("/>\n");
    }

    /**
     * Ecrit les attributs du filtre.
     * @param out le flux
     * @throws IOException erreur d'écriture
     */
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        XMLUtils.writeStringPropertyXML(out, "selected", false, toText(_selectedCols));
        XMLUtils.writeStringPropertyXML(out, "order", false, toText(_preferedOrder));
        XMLUtils.writeStringPropertyXML(out, "unmodifiable", false, toText(_unmodifiableCols));
        // Pairs are "column:width" in ascending column order, because the map is a TreeMap.
        // {5=120, 2=80} gives "2:80,5:120".
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : _widths.entrySet())
        {
            if (sb.length() > 0) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        XMLUtils.writeStringPropertyXML(out, "widths", false, sb.toString());
        XMLUtils.writePropertyXML(out, "sort", _sortActivated);
    }

    /**
     * Lit les attributs écrits par {@link #writeAttributXML(IndentWriter)}.
     * @param attribMap attributs
     * @param helper lecteur
     * @throws SAXParseException attribut erroné
     */
    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        // Each field is cleared before it is read, so nothing from the previous state is merged
        // in.
        try
        {
            _selectedCols.clear();
            _selectedCols.addAll(fromText(XMLUtils.readStringPropertyXML(attribMap, helper, "selected", false)));
            _preferedOrder.clear();
            _preferedOrder.addAll(fromText(XMLUtils.readStringPropertyXML(attribMap, helper, "order", false)));
            // This restores the rule that every selected column is in the preferred order.
            completePreferedOrder(_selectedCols);
            _unmodifiableCols.clear();
            _unmodifiableCols.addAll(fromText(XMLUtils.readStringPropertyXML(attribMap, helper, "unmodifiable", false)));
            _widths.clear();
            final String widths = XMLUtils.readStringPropertyXML(attribMap, helper, "widths", false);
            if (widths != null)
            {
                for (String tok : widths.split(","))
                {
                    final int sep = tok.indexOf(':');
                    // Tokens without ':' or with nothing before it are skipped. Widths of 0 or
                    // less are dropped by setColumnWidth.
                    if (sep > 0)
                        setColumnWidth(Integer.parseInt(tok.substring(0, sep).trim()), Integer.parseInt(tok.substring(sep + 1).trim()));
                }
            }
        }
        catch (NumberFormatException e)
        {
            // Fields already read keep their new values when this is thrown. The exception carries
            // no locator.
            throw new SAXParseException(e.getMessage(), null);
        }
        // This is read outside the try block; the default is true.
        _sortActivated = XMLUtils.readBoolPropertyXML(attribMap, helper, "sort", true);
    }

    //********************************************************************************
    // Object
    //********************************************************************************

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof CvtJXTableColumnFilter)) return false;
        final CvtJXTableColumnFilter o = (CvtJXTableColumnFilter) obj;
        // List order counts: the same columns in another order make the filters unequal.
        return _sortActivated == o._sortActivated
            && _selectedCols.equals(o._selectedCols)
            && _preferedOrder.equals(o._preferedOrder)
            && _unmodifiableCols.equals(o._unmodifiableCols)
            && _widths.equals(o._widths);
    }

    @Override
    public int hashCode()
    {
        // The hash follows the mutable contents, so it changes whenever the filter changes.
        return Objects.hash(_selectedCols, _preferedOrder, _unmodifiableCols, _widths, _sortActivated);
    }

    @Override
    public String toString()
    {
        // Widths are not shown.
        return "cols=" + _selectedCols + " order=" + _preferedOrder + " unmodifiable=" + _unmodifiableCols + " sort=" + _sortActivated;
    }
}
