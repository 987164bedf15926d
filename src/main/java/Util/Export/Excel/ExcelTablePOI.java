/*
 * Reads every sheet of an .xlsx workbook through Apache POI into Swing table models, keyed by
 * sheet name in workbook order. readTables runs the steps in order: build with a stream, call
 * openFile, then createMultipleTable and closeFile, and optionally add Excel-style headers.
 * openFile fills the sheet name list and sheet map that createMultipleTable reads, so it must come
 * first. Errors are gathered in the caller's GRIFMessages, and a null result signals failure.
 */
package Util.Export.Excel;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.table.TableModel;

import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.LocaleUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTablePOI {

    /**
     * openFile closes this stream once the workbook is loaded. A null stream makes openFile create
     * an empty workbook instead.
     */
    private FileInputStream _is; // of course we must close them ...

    private Workbook _wb;

    private List<String> _sheetsName; // get the sheet you need from map
    private Map<String, Sheet> _sheets;

    /**
     * When false, date-formatted numeric cells are read as the formatter's display text.
     */
    private boolean _convertDates = false;

    public void setConvertDates(boolean convertDates) {
        _convertDates = convertDates;
    }

    public ExcelTablePOI(FileInputStream is) {
        _sheetsName = new ArrayList<>();
        _sheets = new LinkedHashMap<>();
        _is = is;
    }

    public void openFile() throws Exception {
        if (_is != null) {
            // XSSFWorkbook reads the whole stream at construction, so the stream can be closed at
            // once while the workbook stays usable until closeFile.
            _wb = new XSSFWorkbook(_is);
            _is.close();

            int c = _wb.getNumberOfSheets();
            if (c <= 0) {
                return;
            }

            for (int i = 0; i < c; i++) {
                _sheetsName.add(_wb.getSheetName(i));
            }
            // The list sets the iteration order for createMultipleTable, and the map gives it each
            // sheet by name.
            for (String sheetName : _sheetsName) {
                _sheets.put(sheetName, _wb.getSheet(sheetName));
            }
        } else {
            _wb = new XSSFWorkbook();
            // No sheet map is left here, so createMultipleTable needs a stream-backed openFile
            // first.
            _sheets = null;
        }
    }

    public String[] getSheets() {
        assert _sheetsName != null : "you must call openFile before getSheets";
        assert !_sheetsName.isEmpty() : "Empty file";
        return _sheetsName.toArray(new String[0]);
    }

    public void closeFile() throws Exception {
        if (_wb != null) {
            _wb.close();
        }
    }

    public Map<String, TableModel> createMultipleTable(GRIFMessages msgs) {
        Map<String, TableModel> result = new LinkedHashMap<>();
        assert _sheets != null && _sheets.size() != 0 : "you must call openFile before createMultipleTable";
        assert _sheetsName != null && !_sheetsName.isEmpty() : "you must call openFile before createMultipleTable";
        for (String nameSheet : _sheetsName) {
            Sheet sheet = _sheets.get(nameSheet);

            // calcul of the number of columns & rows with data
            int firstCol = 0;
            int lastCol = 0;
            // getLastCellNum is one past the last cell index, or -1 for a row with no cells. Rows
            // ending at columns 2 and 4 give 3 and 5, so five columns.
            for (Row row : sheet) {
                lastCol = lastCol < row.getLastCellNum() ? (int) row.getLastCellNum() : lastCol;
            }
            int colcount = lastCol - firstCol;
            int firstRow = 0;
            int lastRow = sheet.getLastRowNum();
            // getLastRowNum is zero-based, hence lastRow + 1 rows in the model.
            CvtDefaultTableModel tableModel = new CvtDefaultTableModel(lastRow + 1, colcount);

            DataFormatter formatter = new DataFormatter();
            Locale userLocale = LocaleUtil.getUserLocale();
            // Only the built-in "m/d/yy" format is overridden, day-first for French, English and
            // UK locales and month-first for the US. Other locales keep POI's default rendering.
            if (userLocale.equals(Locale.FRANCE) || userLocale.equals(Locale.ENGLISH) || userLocale.equals(Locale.UK)) {
                formatter.addFormat("m/d/yy", new SimpleDateFormat("dd/MM/yyyy"));
            } else if (userLocale.equals(Locale.US)) {
                formatter.addFormat("m/d/yy", new SimpleDateFormat("M/d/yyyy"));
            }

            FormulaEvaluator evaluator = _wb.getCreationHelper().createFormulaEvaluator();

            for (int idxRow = firstRow; idxRow < lastRow + 1; idxRow++) {
                Row row = sheet.getRow(idxRow);
                boolean rowWithData = false;
                for (int idxCol = firstCol; idxCol < lastCol; idxCol++) {
                    // A row missing from the sheet, or with no cells, gets null in every column.
                    if (row == null || row.getPhysicalNumberOfCells() == 0) {
                        tableModel.setValueAt(null, idxRow, idxCol);
                    } else {
                        Cell c = row.getCell(idxCol);
                        if (c == null) {
                            tableModel.setValueAt(null, idxRow, idxCol);
                        } else {
                            Object value = XlsUtils.getValueFromCell(c, evaluator, formatter);
                            // The formatter's display text replaces the value when none was
                            // obtained, and also for date-formatted numeric cells unless
                            // _convertDates is set.
                            if ((value == null)
                                    || (!_convertDates
                                    && c.getCellType().equals(CellType.NUMERIC)
                                    && DateUtil.isCellDateFormatted(c))) {
                                value = formatter.formatCellValue(c);
                            }
                            // Null and empty-string values are not written, so those cells keep
                            // the model's initial content.
                            if ((value != null) && (!(value instanceof String) || !((String) value).isEmpty())) {
                                rowWithData = true;
                                tableModel.setValueAt(value, idxRow, idxCol);
                            }
                        }
                    }
                }
                if (rowWithData) {
                    firstRow++;
                }
            }

            // clear the end of the grid
            for (int i = tableModel.getRowCount() - 1; i > 0; i--) {
                // Walks up from the model's last row and removes rows that exist but hold no
                // cells. It stops at the first missing row or row with cells, and never removes
                // row 0.
                Row row = sheet.getRow(i);
                if ((row == null) || (row.getPhysicalNumberOfCells() != 0)) {
                    break;
                }
                tableModel.removeRow(i);
            }
            result.put(nameSheet, tableModel);
        }

        return result;
    }

    public static Map<String, TableModel> readTables(FileInputStream is, GRIFMessages msgs, boolean addExcelHeaders) {
        if (is == null) {
            return null;
        }
        ExcelTablePOI tableImport = new ExcelTablePOI(is);
        // As a result, dates come back as formatted text.
        tableImport.setConvertDates(false);
        try {
            tableImport.openFile();
        } catch (POIXMLException e) { // unreadable workbook: only logged
            Loggeur.log(e);
            return null;
        } catch (Exception e) {
            msgs.addException(e);
            Loggeur.log(e);
            return null;
        }
        Map<String, TableModel> models = tableImport.createMultipleTable(msgs);
        try {
            tableImport.closeFile();
        } catch (Exception e) {
            msgs.addException(e);
            Loggeur.log(e);
            return null;
        }
        // Any error in msgs gives null, including errors the caller added before this call.
        if (msgs.containsErrors()) {
            return null;
        }
        if (addExcelHeaders) {
            for (Entry<String, TableModel> entry : models.entrySet()) {
                // Replacing the value of an existing key does not change the LinkedHashMap's
                // structure, so this put does not disturb the loop over its entries.
                models.put(entry.getKey(), XlsUtils.addExcelHeaderToTableModel(entry.getValue()));
            }
        }
        return models;
    }

    public static Map<String, TableModel> readTables(File f, GRIFMessages msgs, boolean addExcelHeaders) {
        // A null or missing file gives null without touching msgs; a failure to open it is
        // recorded there.
        if ((f == null) || !f.exists()) {
            return null;
        }
        try {
            return readTables(new FileInputStream(f), msgs, addExcelHeaders);
        } catch (Exception e) {
            msgs.addException(e);
            Loggeur.log(e);
            return null;
        }
    }
}
