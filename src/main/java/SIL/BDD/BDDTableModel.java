package SIL.BDD;

import javax.swing.table.TableModel;

/**
 * A table of components that can be written to and read from the component database (a workbook
 * with one sheet per kind of component). Each column written has a code, the title of its column
 * in the sheet; a row is written when its component belongs to the database.
 */
public interface BDDTableModel extends TableModel {

    /**
     * @param modelcol a column of the model
     * @return true when the column is written to the database
     */
    boolean isColumnBDD(int modelcol);

    /**
     * @param modelrow a row of the model
     * @return true when the row is written to the database
     */
    boolean isRowBDD(int modelrow);

    /**
     * @param modelcol a column of the model
     * @return the code of the column in the database
     */
    String getColumnCode(int modelcol);

    /**
     * @param code a code of column in the database
     * @return the column of the model with this code, -1 when there is none
     */
    int getColumnIndex(String code);

    /** @return the codes of the columns in the order of the database */
    String[] getColumnSetOrder();

    /**
     * @param value a value of a cell
     * @param modelRowIdx its row
     * @param modelColIdx its column
     * @return the text of the value in the database
     */
    String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx);
}
