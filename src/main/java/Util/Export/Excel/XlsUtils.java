package Util.Export.Excel;

import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.jfree.chart.JFreeChart;

/**
 * Outils communs aux exports et imports Excel (POI) : copie de styles, fusion de cellules, images
 * et graphiques, lecture de valeurs et conversion des références "A1".
 */
public final class XlsUtils {

    private XlsUtils() {
    }

    /**
     * Crée dans le classeur un nouveau style, copie du style donné. Le style d'origine reste
     * inchangé, ce qui permet de le décliner (bordures, alignement...) cellule par cellule.
     */
    public static CellStyle clone(Workbook wb, CellStyle cs) {
        // Each call adds a style to the workbook. With a null source, the result is a default
        // style.
        CellStyle result = wb.createCellStyle();
        if (cs != null) {
            result.cloneStyleFrom(cs);
        }
        return result;
    }

    /**
     * Fusionne la zone [firstRow..lastRow] x [firstCol..lastCol] (indices base 0). Une zone d'une
     * seule cellule, une zone inversée ou une zone qui chevauche une fusion déjà présente est
     * ignorée (Excel refuse les fusions qui se recouvrent). Le style de la première cellule est
     * recopié sur les cellules de la zone, afin que ses bordures soient tracées sur tout le
     * contour de la zone fusionnée.
     */
    public static void addMergeRegion(Workbook wb, Sheet sheet, int firstRow, int lastRow, int firstCol, int lastCol) {
        // Negative start indices are ignored silently, like inverted and single-cell regions.
        if (sheet == null || firstRow < 0 || firstCol < 0) {
            return;
        }
        if (lastRow < firstRow || lastCol < firstCol) {
            return;
        }
        if (firstRow == lastRow && firstCol == lastCol) {
            return;
        }
        CellRangeAddress region = new CellRangeAddress(firstRow, lastRow, firstCol, lastCol);
        // Excel refuses overlapping merges, so any intersection cancels the whole request, and no
        // cell style is touched.
        for (CellRangeAddress existing : sheet.getMergedRegions()) {
            if (existing.intersects(region)) {
                return;
            }
        }
        sheet.addMergedRegion(region);

        Row fstRow = sheet.getRow(firstRow);
        Cell fstCell = fstRow == null ? null : fstRow.getCell(firstCol);
        CellStyle style = fstCell == null ? null : fstCell.getCellStyle();
        // Style 0 is the workbook default, so cells with it need no propagation.
        if (style == null || style.getIndex() == wb.getCellStyleAt(0).getIndex()) {
            // pas de style particulier : rien à propager
            return;
        }
        for (int r = firstRow; r <= lastRow; r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                // Missing rows and cells are created so the border style reaches every cell of the
                // region.
                row = sheet.createRow(r);
            }
            for (int c = firstCol; c <= lastCol; c++) {
                if (r == firstRow && c == firstCol) {
                    continue;
                }
                Cell cell = row.getCell(c);
                if (cell == null) {
                    cell = row.createCell(c);
                }
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * Ajoute une image (PNG) dans la feuille, son coin haut-gauche sur la cellule (row, col)
     * (indices base 0), à sa taille d'origine.
     */
    public static Picture addImage(Workbook wb, Sheet sheet, BufferedImage image, int row, int col) {
        if (image == null || sheet == null) {
            return null;
        }
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
        } catch (IOException e) {
            Loggeur.log(e);
            return null;
        }
        return addPicture(wb, sheet, bytes, row, col);
    }

    /**
     * Dessine le graphique dans une image de la taille de clip et l'ajoute à la feuille avec son
     * coin haut-gauche sur la cellule (firstRow, firstCol) (indices base 0).
     */
    public static Picture addChart(Workbook wb, Sheet sheet, JFreeChart chart, int firstRow, int firstCol, Rectangle2D clip)
            throws IOException {
        if (chart == null || sheet == null) {
            return null;
        }
        // This default size is used when clip is missing or smaller than one pixel. Otherwise the
        // size is rounded up: 300.2 x 199.5 gives 301 x 200.
        int width = 600;
        int height = 400;
        if (clip != null && clip.getWidth() >= 1 && clip.getHeight() >= 1) {
            width = (int) Math.ceil(clip.getWidth());
            height = (int) Math.ceil(clip.getHeight());
        }
        BufferedImage image = chart.createBufferedImage(width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return addPicture(wb, sheet, out.toByteArray(), firstRow, firstCol);
    }

    private static Picture addPicture(Workbook wb, Sheet sheet, byte[] png, int row, int col) {
        int pictureIdx = wb.addPicture(png, Workbook.PICTURE_TYPE_PNG);
        CreationHelper helper = wb.getCreationHelper();
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        ClientAnchor anchor = helper.createClientAnchor();
        // The picture follows its anchor cell when rows or columns are inserted, but keeps its
        // size when they are resized.
        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        // Negative positions are clamped to the first row or column.
        anchor.setRow1(Math.max(0, row));
        anchor.setCol1(Math.max(0, col));
        Picture picture = drawing.createPicture(anchor, pictureIdx);
        // Sizes the picture from its own pixel dimensions, so it must follow createPicture.
        picture.resize();
        return picture;
    }

    /**
     * Valeur d'une cellule : Double pour un nombre, Date pour une date, Boolean, String (vide
     * possible), ou null pour une cellule vide ou en erreur. Les formules sont évaluées.
     */
    public static Object getValueFromCell(Cell c, FormulaEvaluator evaluator, DataFormatter formatter) {
        if (c == null) {
            return null;
        }
        CellType type = c.getCellType();
        if (type == CellType.FORMULA) {
            CellValue value;
            try {
                value = evaluator == null ? null : evaluator.evaluate(c);
            } catch (RuntimeException e) {
                // fonction non supportée par l'évaluateur : on garde le dernier résultat calculé
                value = null;
            }
            if (value == null) {
                // With no evaluator or a failed evaluation, the type of the last cached result
                // decides below; that type is never FORMULA.
                type = c.getCachedFormulaResultType();
            } else {
                switch (value.getCellType()) {
                    case NUMERIC:
                        // Date detection relies on the cell's number format, for a formula result
                        // as well.
                        if (DateUtil.isCellDateFormatted(c)) {
                            return DateUtil.getJavaDate(value.getNumberValue());
                        }
                        return value.getNumberValue();
                    case STRING:
                        return value.getStringValue();
                    case BOOLEAN:
                        return value.getBooleanValue();
                    // Error or blank formula results give null, like plain error and blank cells.
                    default:
                        return null;
                }
            }
        }
        switch (type) {
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(c)) {
                    return c.getDateCellValue();
                }
                return c.getNumericCellValue();
            case STRING:
                return c.getStringCellValue();
            case BOOLEAN:
                return c.getBooleanCellValue();
            case BLANK:
                return null;
            case ERROR:
                return null;
            default:
                return formatter == null ? null : formatter.formatCellValue(c);
        }
    }

    /**
     * Copie du modèle dont les colonnes portent les en-têtes Excel (A, B, ..., Z, AA, ...). Les
     * données gardent leurs indices : la cellule "B3" est en (ligne 2, colonne 1).
     */
    public static TableModel addExcelHeaderToTableModel(TableModel model) {
        if (model == null) {
            return null;
        }
        int rowCount = model.getRowCount();
        int colCount = model.getColumnCount();
        // The values are copied into new lists, so the result does not follow later changes to the
        // source model.
        List<List<Object>> data = new ArrayList<List<Object>>(rowCount);
        for (int i = 0; i < rowCount; i++) {
            List<Object> row = new ArrayList<Object>(colCount);
            for (int j = 0; j < colCount; j++) {
                row.add(model.getValueAt(i, j));
            }
            data.add(row);
        }
        List<Object> columnNames = new ArrayList<Object>(colCount);
        for (int j = 0; j < colCount; j++) {
            // 0 gives "A", 25 gives "Z", 26 gives "AA".
            columnNames.add(CellReference.convertNumToColString(j));
        }
        return new CvtDefaultTableModel(data, columnNames);
    }

    /**
     * Convertit une référence "A1" (éventuellement "$A$1", ou "Feuille!A1") en {colonne, ligne},
     * indices base 0 : "C5" donne {2, 4}.
     * @throws IllegalArgumentException si la référence n'est pas de la forme lettres + chiffres
     */
    public static int[] getXYFromA1(String a1) {
        if (a1 == null) {
            throw new IllegalArgumentException("null cell reference");
        }
        String ref = a1.trim();
        // Only the part after the last '!' is used: "Feuille!$B$3" becomes "B3", which gives {1,
        // 2}.
        int sheetSep = ref.lastIndexOf('!');
        if (sheetSep >= 0) {
            ref = ref.substring(sheetSep + 1);
        }
        ref = ref.replace("$", "").toUpperCase();
        int i = 0;
        while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
            i++;
        }
        // A reference with no letters ("12") or no digits ("AB") is rejected.
        if (i == 0 || i == ref.length()) {
            throw new IllegalArgumentException("Invalid cell reference: " + a1);
        }
        String letters = ref.substring(0, i);
        String digits = ref.substring(i);
        int row;
        try {
            // The digits are parsed as a whole, so "A1B" is rejected. "A0" gives row -1, which is
            // rejected below.
            row = Integer.parseInt(digits) - 1;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid cell reference: " + a1, e);
        }
        if (row < 0) {
            throw new IllegalArgumentException("Invalid cell reference: " + a1);
        }
        int col = CellReference.convertColStringToIndex(letters);
        return new int[]{col, row};
    }

    /**
     * Inverse de getXYFromA1 : {colonne, ligne} (base 0) vers "A1". {2, 4} donne "C5".
     */
    public static String getA1FromXY(int[] xy) {
        // xy must hold at least two values; no range check is made.
        return CellReference.convertNumToColString(xy[0]) + (xy[1] + 1);
    }
}
