package SIL.Export.Xls.Sif;

import SIL.Doc.SSIF;
import SIL.Export.Xls.Sif.Conf.SifTableCompActuator;
import SIL.Export.Xls.Sif.Conf.SifTableCompSensor;
import SIL.Export.Xls.Sif.Conf.SifTableCompSolver;
import SIL.Export.Xls.Sif.Conf.SifTableConf1;

import Util.DigitsFormater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the configuration of a SIF in a sheet of a workbook: the summary of the architecture of
 * its parts, then the tables of its sensors, of its solver and of its actuators, one under the
 * other.
 */
public class SifSheets {

    /** Rows left empty between two tables. */
    private static final int ROWS_BETWEEN_TABLES = 2;

    private final SSIF _sif;
    private final NumberFormat _pformat;
    private final DigitsFormater _dformat;

    /**
     * @param sif the SIF
     */
    public SifSheets(SSIF sif) {
        _sif = sif;
        // US percentages with 0 to 2 decimals: 0.125 gives "12.5%" and 0.5 gives "50%".
        _pformat = NumberFormat.getPercentInstance(Locale.US);
        _pformat.setMinimumFractionDigits(0);
        _pformat.setMaximumFractionDigits(2);
        _dformat = new DigitsFormater(0.1, 1000000.);
        // Two decimals, always written, set before reconstructDF is called.
        _dformat.setDigitsAfterSeparator(2);
        _dformat.setDigitsAfterSeparatorOptional(false);
        _dformat.reconstructDF();
    }

    /** @return the SIF */
    public SSIF getSif() {
        return _sif;
    }

    /** @return the format of the percentages */
    public NumberFormat getPFormat() {
        return _pformat;
    }

    /** @return the format of the numbers */
    public DigitsFormater getDFormat() {
        return _dformat;
    }

    /**
     * Writes the sheet of the SIF.
     *
     * @param wb the workbook
     * @return the sheet written
     */
    public Sheet export(Workbook wb) {
        // Sheet names are limited to 31 characters, and some characters are not allowed. This cuts
        // and replaces them.
        String name = WorkbookUtil.createSafeSheetName(_sif.getUserUnderstandableName());
        // two SIF of the same name get two sheets
        String sheetName = name;
        // Tries " (2)", " (3)" and so on until the name is free. The base is cut so that name and
        // suffix fit in 31 characters. A 31-character name with " (2)" keeps 27 characters.
        for (int i = 2; wb.getSheet(sheetName) != null; i++) {
            String suffix = " (" + i + ")";
            sheetName = WorkbookUtil.createSafeSheetName(
                    name.substring(0, Math.min(name.length(), 31 - suffix.length())) + suffix);
        }
        Sheet sheet = wb.createSheet(sheetName);
        // All tables start in column 0. Each starts below the last row written, with two empty
        // rows between.
        int i0 = 0;
        int j = 0;
        new SifTableConf1(this).export(wb, sheet, i0, 0, j);
        j = nextRow(sheet);
        new SifTableCompSensor(this).export(wb, sheet, i0, j);
        j = nextRow(sheet);
        new SifTableCompSolver(this).export(wb, sheet, i0, j);
        j = nextRow(sheet);
        new SifTableCompActuator(this).export(wb, sheet, i0, j);
        // Done after all tables so that the widths fit every table. Only the first 30 columns are
        // sized.
        for (int col = 0; col < 30; col++) {
            sheet.autoSizeColumn(col);
        }
        return sheet;
    }

    private static int nextRow(Sheet sheet) {
        // Row numbers start at 0. If the last row is 10, the next table starts at 13, leaving 11
        // and 12 empty.
        return sheet.getLastRowNum() + 1 + ROWS_BETWEEN_TABLES;
    }

    /**
     * Writes a workbook with one sheet per SIF.
     *
     * @param sifs the SIF
     * @param file the workbook (.xlsx)
     * @throws IOException when the file cannot be written
     */
    public static void exportToFile(List<SSIF> sifs, File file) throws IOException {
        // The file is opened before any sheet is written. Both the workbook and the stream are
        // closed, even when writing fails.
        try (Workbook wb = new XSSFWorkbook(); OutputStream os = new FileOutputStream(file)) {
            for (SSIF sif : sifs) {
                new SifSheets(sif).export(wb);
            }
            wb.write(os);
        }
    }
}
