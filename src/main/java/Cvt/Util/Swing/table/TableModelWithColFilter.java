package Cvt.Util.Swing.table;

import javax.swing.table.TableModel;

public interface TableModelWithColFilter extends TableModel
{
    /**
     * Takes a model column index, not a view index.
     */
    public boolean isSortable(int modelColIdx);


    /** Get columns to use by default.
     * This is the set of default columns that are visible. */
    public int[] getDefaultCols();

    /** Get the default colum to sort on. */
    public int getDefaultColSorted();



    public boolean isVisible(int modelColIdx);


    /**
     * Default null means there are no columns whose selection state is fixed.
     */
    public default int[] getUnmodifiableSelColumns() {return null;}
    public default int[] getUnmodifiableUnselColumns() {return null;}
}
