package Util.Export.Excel;

import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Lecture ou écriture d'une table (une feuille) d'une base de données tenue dans un classeur
 * Excel.
 * <p>
 * La table commence à sa ligne de titres : la première ligne dont une cellule vaut la marque
 * donnée par {@link #setRowTitleMark(String)} (par défaut, la première ligne non vide). Les
 * lignes placées au-dessus (commentaires, cartouche...) sont ignorées ; chaque ligne non vide
 * placée en dessous est un enregistrement.
 * <p>
 * Mode lecture : {@link #BDDTablePOI(InputStream, String)}, puis connect(), populate(),
 * closeConnection(). Mode écriture : {@link #BDDTablePOI(File, String)}, puis connect(),
 * write(), closeConnection() qui enregistre le fichier ; les autres feuilles d'un fichier existant
 * sont conservées, la feuille écrite est remplacée.
 */
public class BDDTablePOI {

    private final InputStream _is;
    private final File _file;
    private final String _sheetName;
    private String _rowTitleMark;

    private Workbook _wb;
    private boolean _modified;

    /** Table à lire dans le flux (le flux est fermé par connect). */
    public BDDTablePOI(InputStream is, String sheetName) {
        _is = is;
        _file = null;
        _sheetName = sheetName;
    }

    /** Table à écrire dans le fichier (créé s'il n'existe pas). */
    public BDDTablePOI(File file, String sheetName) {
        _is = null;
        _file = file;
        _sheetName = sheetName;
    }

    /** Texte d'une cellule qui repère la ligne de titres. */
    public void setRowTitleMark(String mark) {
        _rowTitleMark = mark;
    }

    public String getRowTitleMark() {
        return _rowTitleMark;
    }

    public String getSheetName() {
        return _sheetName;
    }

    private boolean isWriteMode() {
        return _file != null;
    }

    /**
     * Ouvre le classeur : celui du flux en lecture, celui du fichier en écriture (un classeur vide
     * s'il n'existe pas encore).
     */
    public void connect() throws Exception {
        if (isWriteMode()) {
            // An empty existing file is not a readable workbook, so it is handled like a missing
            // one and a new .xlsx workbook is started.
            if (_file.exists() && _file.length() > 0) {
                // The whole workbook is loaded into memory and this stream is closed here. This is
                // what lets closeConnection later overwrite the same file.
                try (InputStream in = new FileInputStream(_file)) {
                    _wb = WorkbookFactory.create(in);
                }
            } else {
                _wb = new XSSFWorkbook();
            }
            // closeConnection saves nothing until write succeeds, so a session that only connects
            // leaves the file untouched.
            _modified = false;
        } else {
            if (_is == null) {
                throw new IOException("No input stream");
            }
            try {
                // The stream is closed even when parsing fails, so a read-mode instance can
                // connect only once.
                _wb = WorkbookFactory.create(_is);
            } finally {
                _is.close();
            }
        }
    }

    /**
     * Lit la feuille : les noms de colonnes sont ceux de la ligne de titres, les valeurs sont des
     * Double, Boolean, Date ou String (null pour une cellule vide). Une feuille ou une ligne de
     * titres absente est signalée en erreur dans msgs, la table rendue est alors vide.
     */
    public TableModel populate(GRIFMessages msgs) {
        CvtDefaultTableModel model = new CvtDefaultTableModel();
        // This is also reached before connect or after closeConnection.
        if (_wb == null) {
            msgs.addError(ResCvt.msgFormat("DLG_MSG_XLS_SHEET_NOT_FOUND_MF", _sheetName));
            return model;
        }
        Sheet sheet = _wb.getSheet(_sheetName);
        if (sheet == null) {
            msgs.addError(ResCvt.msgFormat("DLG_MSG_XLS_SHEET_NOT_FOUND_MF", _sheetName));
            return model;
        }

        DataFormatter formatter = new DataFormatter();
        FormulaEvaluator evaluator = _wb.getCreationHelper().createFormulaEvaluator();

        // recherche de la ligne de titres
        int titleRowIdx = -1;
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum() && titleRowIdx < 0; r++) {
            Row row = sheet.getRow(r);
            // A row with no cells has a negative first cell number and is skipped.
            if (row == null || row.getFirstCellNum() < 0) {
                continue;
            }
            // getLastCellNum is one past the last cell, hence the strict bound.
            for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
                String text = getText(row.getCell(c), evaluator, formatter);
                if (text.isEmpty()) {
                    continue;
                }
                // With no mark, the first row holding any non-empty text is the title row.
                // Otherwise the trimmed text must equal the mark exactly, case included.
                if (_rowTitleMark == null || _rowTitleMark.equals(text)) {
                    titleRowIdx = r;
                    break;
                }
            }
        }
        if (titleRowIdx < 0) {
            msgs.addError(ResCvt.msgFormat("DLG_MSG_XLS_TITLE_ROW_NOT_FOUND_MF", _sheetName,
                    _rowTitleMark == null ? "" : _rowTitleMark));
            return model;
        }

        // colonnes : les cellules non vides de la ligne de titres
        Row titleRow = sheet.getRow(titleRowIdx);
        List<Integer> colIdx = new ArrayList<Integer>();
        // Only titled columns are read. colIdx maps model columns to sheet columns: titles in A
        // and C give {0, 2}, and column B is ignored.
        for (int c = titleRow.getFirstCellNum(); c < titleRow.getLastCellNum(); c++) {
            String name = getText(titleRow.getCell(c), evaluator, formatter);
            if (!name.isEmpty()) {
                colIdx.add(c);
                model.addColumn(name, new ArrayList<Object>());
            }
        }

        // enregistrements
        for (int r = titleRowIdx + 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            List<Object> values = new ArrayList<Object>(colIdx.size());
            boolean withData = false;
            for (int c : colIdx) {
                Object value = null;
                Cell cell = row.getCell(c);
                if (cell != null) {
                    value = XlsUtils.getValueFromCell(cell, evaluator, formatter);
                    // A text of spaces only counts as empty, so it becomes null and does not keep
                    // the row as a record.
                    if (value instanceof String && ((String) value).trim().isEmpty()) {
                        value = null;
                    }
                }
                withData |= value != null;
                values.add(value);
            }
            // Rows whose kept cells are all empty produce no record, so blank lines between
            // records are dropped.
            if (withData) {
                model.addRow(values);
            }
        }
        return model;
    }

    /**
     * Écrit la table dans la feuille (remplacée si elle existe déjà) : une ligne de titres avec
     * les noms de colonnes, puis une ligne par ligne du modèle. Le fichier n'est enregistré que par
     * closeConnection.
     */
    public void write(TableModel model, GRIFMessages msgs) {
        if (_wb == null) {
            msgs.addError(ResCvt.msgFormat("DLG_MSG_XLS_SHEET_NOT_FOUND_MF", _sheetName));
            return;
        }
        try {
            // The sheet is deleted and recreated, so its old content and formatting are lost and
            // it moves to the last position among the sheets.
            int idx = _wb.getSheetIndex(_sheetName);
            if (idx >= 0) {
                _wb.removeSheetAt(idx);
            }
            Sheet sheet = _wb.createSheet(_sheetName);

            CreationHelper helper = _wb.getCreationHelper();
            // Each write adds one font and two styles to the workbook.
            Font boldFont = _wb.createFont();
            boldFont.setBold(true);
            CellStyle titleStyle = _wb.createCellStyle();
            titleStyle.setFont(boldFont);
            CellStyle dateStyle = _wb.createCellStyle();
            // Without a date format, Excel would show the stored date as a plain serial number.
            dateStyle.setDataFormat(helper.createDataFormat().getFormat("m/d/yy"));

            int colCount = model.getColumnCount();
            Row titleRow = sheet.createRow(0);
            for (int c = 0; c < colCount; c++) {
                Cell cell = titleRow.createCell(c);
                cell.setCellValue(model.getColumnName(c));
                cell.setCellStyle(titleStyle);
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < colCount; c++) {
                    Object value = model.getValueAt(r, c);
                    // No cell is created for null, so reading the sheet back gives null there.
                    if (value == null) {
                        continue;
                    }
                    Cell cell = row.createCell(c);
                    if (value instanceof Number) {
                        // Every number is stored as a double, so long values beyond 2^53 lose
                        // precision.
                        cell.setCellValue(((Number) value).doubleValue());
                    } else if (value instanceof Boolean) {
                        cell.setCellValue((Boolean) value);
                    } else if (value instanceof Date) {
                        cell.setCellValue((Date) value);
                        cell.setCellStyle(dateStyle);
                    } else if (value instanceof Calendar) {
                        cell.setCellValue((Calendar) value);
                        cell.setCellStyle(dateStyle);
                    } else {
                        cell.setCellValue(value.toString());
                    }
                }
            }
            // Keeps the title row visible while scrolling.
            sheet.createFreezePane(0, 1);
            // This is set only after the whole sheet is built. If an exception interrupts this
            // write and no earlier write succeeded, the file on disk is not rewritten.
            _modified = true;
        } catch (RuntimeException e) {
            Loggeur.log(e);
            msgs.addException(e);
        }
    }

    /**
     * Ferme le classeur ; en écriture, l'enregistre d'abord dans le fichier si une table y a été
     * écrite. Un échec de l'enregistrement est journalisé puis signalé par une
     * UncheckedIOException ; les erreurs de fermeture sont journalisées.
     */
    public void closeConnection() {
        if (_wb == null) {
            return;
        }
        try {
            if (isWriteMode() && _modified) {
                try (OutputStream out = new FileOutputStream(_file)) {
                    _wb.write(out);
                }
            }
        } catch (IOException e) {
            Loggeur.log(e);
            throw new UncheckedIOException(e);
        } finally {
            try {
                _wb.close();
            } catch (IOException e) {
                Loggeur.log(e);
            }
            // Cleared so that a second call does nothing, and later populate or write calls report
            // an error instead of using a closed workbook.
            _wb = null;
        }
    }

    /** Noms des feuilles du classeur, dans leur ordre. */
    public static String[] getSheets(File f) throws Exception {
        // Opened read-only with no password, so listing sheets never changes the file.
        try (Workbook wb = WorkbookFactory.create(f, null, true)) {
            String[] names = new String[wb.getNumberOfSheets()];
            for (int i = 0; i < names.length; i++) {
                names[i] = wb.getSheetName(i);
            }
            return names;
        }
    }

    private static String getText(Cell cell, FormulaEvaluator evaluator, DataFormatter formatter) {
        if (cell == null) {
            return "";
        }
        Object value = XlsUtils.getValueFromCell(cell, evaluator, formatter);
        if (value == null) {
            return "";
        }
        if (value instanceof Double) {
            // A numeric title is taken as displayed: 2 gives "2" rather than the "2.0" of
            // Double.toString.
            return formatter.formatCellValue(cell, evaluator).trim();
        }
        return value.toString().trim();
    }
}
