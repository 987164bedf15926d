/*
 * Lets a CvtJXTable store its column filter, user row filter, filter activation flag and sort keys
 * in an options store, and read them back. Each writeOption and readOption method first checks
 * optionsDefined. It then stores or reads under getKeyPropertyString with a fixed sub-key: "Cols",
 * "Filter", "FilterActivated" or "Sort". readProperties gathers the four read results and passes
 * them, together with the table's current developer filter, to initFilters in a single call.
 * Implementations must be CvtJXTable instances, because getTable casts this.
 */
package Cvt.Util.Swing.table;

import Cvt.Option.OptionBoolNullable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Filters;
import Util.Swing.Table.JTableWithOptionsTools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public interface CvtJXTableWithOptionsTools
extends JTableWithOptionsTools {

    /**
     * Throws ClassCastException when the implementing class is not a CvtJXTable.
     */
    default CvtJXTable getTable()
    {
        return (CvtJXTable) this;
    }


    /**
     * Guard for every option method: when false, writes do nothing and reads return their empty
     * defaults (a null filter, false, or an empty sort list).
     */
    boolean optionsDefined();

    default void writeProperties() {
        writeOptionColsFilter();
        writeOptionUserRowFilter();
        writeOptionUserRowFilterActivate();
        writeOptionSort();
    }

    /**
     * Only a null options object stops the restore here. If options exist but optionsDefined is
     * false, initFilters still runs with a null column filter, a null user filter, false and an
     * empty sort list.
     */
    default void readProperties() {
        OptionsToolsInterface opts = getOptions();
        if (opts == null) {
            return;
        }
        // set Filters
        getTable().initFilters(
                readOptionColsFilter(null),
                getTable().getDevRowFilter(), // devFilter
                readOptionUserRowFilter(),
                readOptionUserRowFilterActivate(),
                readOptionSort()
        );
    }

    default void writeOptionColsFilter() {
        if (!optionsDefined()) return;
        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        // Stores a new filter object built from the table's current one rather than the table's
        // own instance.
        CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(getTable().getColumnFilter());
        opts.defineProperty(propKey, "Cols", colFilter);
    }

    default void writeOptionUserRowFilter() {
        if (!optionsDefined()) return;
        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        Filters rowFilter = getTable().getUserRowFilter();
        // Only a non-null filter whose isUseFull is true is stored, as a clone. Otherwise any
        // earlier stored filter is removed, so a later read returns null.
        if ((rowFilter != null) && (rowFilter.isUseFull())) {
            opts.defineProperty(propKey, "Filter", rowFilter.clone());
        } else {
            opts.removeProperty(propKey, "Filter");
        }
    }

    default void writeOptionUserRowFilterActivate() {
        if (!optionsDefined()) return;
        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        // The activation flag is written even when the filter property was just removed.
        OptionBoolNullable opt = new OptionBoolNullable( getTable().getUserRowFilterActivated() );
        opts.defineProperty(propKey, "FilterActivated", opt);
    }

    default void writeOptionSort()
    {
        if (!optionsDefined()) return;
        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();

        RowSorter rowSorter = getTable().getRowSorter();
        // The sort property is removed when there is no sorter or the sorter yields no key, so a
        // later read falls back to the model's default sort column.
        if (rowSorter!=null) {
            CvtSortKey sortKey = new CvtSortKey(rowSorter.getSortKeys());
            if (sortKey.getSortKey()!=null) {
                opts.defineProperty(propKey, "Sort", sortKey);
            }
            else {
                opts.removeProperty(propKey, "Sort");
            }
        }
        else {
            opts.removeProperty(propKey, "Sort");
        }
    }

    /**
     * Has three outcomes. It returns null when options are off. With nothing stored, it returns
     * defaultFilter, after refreshing its unmodifiable columns for a TableModelWithColFilter, or
     * else a fresh filter over the model. With a stored filter, a fresh filter over the current
     * model takes the stored selected columns, sort flag and widths, so the stored object itself
     * is never returned.
     */
    default CvtJXTableColumnFilter readOptionColsFilter(CvtJXTableColumnFilter defaultFilter)
    {
        if (!optionsDefined()) return null;

        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        TableModel model= getTable().getModel();
        CvtJXTableColumnFilter optionColFilter = (CvtJXTableColumnFilter) opts.getProperty(propKey,"Cols");
        if ( optionColFilter == null) {
            if (defaultFilter!=null) {
                if (model instanceof TableModelWithColFilter)
                    defaultFilter.refreshUnmodifiableColumns((TableModelWithColFilter)model);
                return defaultFilter;
            }
            return new CvtJXTableColumnFilter(model , true);
        }
        CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(model, true);
        colFilter.setSelectedColums(optionColFilter.getSelectedColumns());
        colFilter.setSortActivated(
                optionColFilter.getSortActivated());
        colFilter.setColumnWidths(optionColFilter.getColsWidths());
        if (model instanceof TableModelWithColFilter) {
            colFilter.refreshUnmodifiableColumns((TableModelWithColFilter) model);
        }
        return  colFilter;
    }

    default Filters readOptionUserRowFilter() {
        if (!optionsDefined())
            return null;

        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        // This is the only reader that checks for a null key.
        if (propKey == null) {
            return  null;
        }
        TableModel model= getTable().getModel();
        Filters rowFilter = (Filters) opts.getProperty(propKey, "Filter");
        if (rowFilter!=null) {
            // The stored filter is bound to the table's current model before it is returned.
            rowFilter.setModel(model);
        }
        return rowFilter;
    }

        default boolean readOptionUserRowFilterActivate() {
        if (!optionsDefined())
            return false;

        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        OptionBoolNullable opt = (OptionBoolNullable) opts.getProperty(propKey, "FilterActivated");
        if (opt != null) {
            // A missing property reads as false.
            return opt.getBool();
        }
        return false;
    }

    /**
     * The result holds at most one key. A stored key is used as is. Otherwise a
     * TableModelWithColFilter default column of 0 or more is sorted ascending, so a default column
     * of 2 gives [SortKey(2, ASCENDING)]. A negative default gives an empty list, which means
     * unsorted.
     */
    default List<RowSorter.SortKey> readOptionSort()
    {
        if (!optionsDefined())
            return new ArrayList<RowSorter.SortKey>();

        OptionsToolsInterface opts = getOptions();
        String propKey = getKeyPropertyString();
        CvtSortKey cvtSortKey = (CvtSortKey) opts.getProperty(propKey, "Sort" );
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        if ((cvtSortKey != null) && (cvtSortKey.getSortKey() != null)) {
            sortKeys.add(
                    new RowSorter.SortKey(cvtSortKey.getSortKey().getColumn(), cvtSortKey.getSortKey().getSortOrder())
            );
        } else {
            if (getTable().getModel() instanceof TableModelWithColFilter) {
                int col = ((TableModelWithColFilter) getTable().getModel()).getDefaultColSorted();
                if (col >=0) {
                    sortKeys.add(
                            new RowSorter.SortKey(col, SortOrder.ASCENDING)
                    );
                }
            }
        }
        return sortKeys;
    }
}
