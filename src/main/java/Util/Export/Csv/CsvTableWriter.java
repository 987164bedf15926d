/*
 * Implements TableWriter by writing each table as a CSV file in one destination directory. The CSV
 * formatting is done by CsvUtils.exportCsv.
 */
package Util.Export.Csv;

import Cvt.Export.Csv.CsvUtils;

import Util.Export.TableWriter;

import java.io.File;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class CsvTableWriter implements TableWriter {

    private File _dstDir;

    public CsvTableWriter(File dstDir) {
        _dstDir = dstDir;
    }

    @Override
    public boolean writeTable(String title, TableModel model, boolean exportIfEmpty) throws Exception {
        // A table with no rows is skipped, and false returned, only when exportIfEmpty is false.
        if (!exportIfEmpty && model.getRowCount() == 0) {
            return false;
        }
        // The title is used as the file name exactly as given, so it must already include any
        // extension.
        File f = new File(_dstDir, title);
        CsvUtils.exportCsv(model, f);
        return true;
    }

    @Override
    public boolean writeTable(String title, JTable table, boolean exportIfEmpty) throws Exception {
        if (!exportIfEmpty && table.getRowCount() == 0) {
            return false;
        }
        File f = new File(_dstDir, title);
        CsvUtils.exportCsv(table, f);
        return true;
    }
}
