/*
 * Export target for table data, given as a TableModel or a JTable, under a title.
 */
package Util.Export;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public interface TableWriter {

    boolean writeTable(String title, TableModel model, boolean exportIfEmpty) throws Exception;

    boolean writeTable(String title, JTable table, boolean exportIfEmpty) throws Exception;
}
