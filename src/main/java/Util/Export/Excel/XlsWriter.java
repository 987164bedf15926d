/*
 * Exports Swing tables and table models into an Excel .xlsx workbook through Apache POI. The
 * caller either passes a workbook to a constructor or calls startWorkbook; both set up the sheet
 * namer and the shared bordered cell styles. After that, each startWorkSheet, createWorksheet or
 * writeTable opens a new current sheet, and addTable, addChart and addMergeRegion write into it;
 * write then saves every sheet to the destination file. A table is laid out as an optional
 * multi-level grouped header, then a column-name row, then data rows, and each cell takes a border
 * style by its position so the block gets a thick outer frame with thin inner lines. The static
 * exportTable and exportTables methods add file choosing and error dialogs around this flow.
 */
package Util.Export.Excel;

import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Export.TableWriter;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.GroupableHeader.ColumnGroup;
import Util.Swing.Table.GroupableHeader.GroupableTableHeader;
import Util.Swing.Table.Renderer.CvtTableCellRendererExportable;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jfree.chart.JFreeChart;

public class XlsWriter implements TableWriter
{
  /**
   * Keys into the style map filled by initCellStyles; the TITLE keys style header cells, and
   * FULL_BORDER is used for a group header that covers a single column.
   */
  public static final String CS_TITLE_FULL_BORDER="CS_TITLE_FULL_BORDER";
  public static final String CS_TITLE_LEFT="CS_TITLE_LEFT";
  public static final String CS_TITLE_MID="CS_TITLE_MID";
  public static final String CS_TITLE_RIGHT="CS_TITLE_RIGHT";

  /**
   * Styles for a data block of exactly one row, where every cell needs thick top and bottom
   * borders at the same time.
   */
  public static final String CS_DATA_LEFT_ONE_ROW="CS_DATA_LEFT_ONE_ROW";
  public static final String CS_DATA_MID_ONE_ROW="CS_DATA_MID_ONE_ROW";
  public static final String CS_DATA_RIGHT_ONE_ROW="CS_DATA_RIGHT_ONE_ROW";

  /**
   * The remaining data keys form a three-by-three grid, chosen by a cell's vertical place (top,
   * mid, bottom) and horizontal place (left, mid, right) in the block.
   */
  public static final String CS_DATA_TOP_LEFT="CS_DATA_TOP_LEFT";
  public static final String CS_DATA_TOP_MID="CS_DATA_TOP_MID";
  public static final String CS_DATA_TOP_RIGHT="CS_DATA_TOP_RIGHT";

  public static final String CS_DATA_MID_LEFT="CS_DATA_MID_LEFT";
  public static final String CS_DATA_MID_MID="CS_DATA_MID_MID";
  public static final String CS_DATA_MID_RIGHT="CS_DATA_MID_RIGHT";

  public static final String CS_DATA_BOTTOM_LEFT="CS_DATA_BOTTOM_LEFT";
  public static final String CS_DATA_BOTTOM_MID="CS_DATA_BOTTOM_MID";
  public static final String CS_DATA_BOTTOM_RIGHT="CS_DATA_BOTTOM_RIGHT";

  private File _dstFile;
  private Workbook _workbook;
  /**
   * Built once per workbook by initCellStyles and shared by every sheet; it stays null until a
   * workbook is set, so any styled export needs a workbook constructor or startWorkbook first.
   */
  private Map<String, CellStyle> _cellStyles;
  /**
   * Target of addTable, addChart, addMergeRegion and column autosizing; each startWorkSheet
   * replaces it.
   */
  private Sheet _currentSheet;
  /**
   * Holds per-workbook name counters, so it is rebuilt whenever the workbook changes.
   */
  private XLSSheetGenerator _sheetGenerator;

  /**
   * Leaves the workbook, sheet namer and styles unset; startWorkbook must be called before any
   * sheet is started.
   */
  public XlsWriter(File dstFile)
  {
    _dstFile = dstFile;
  }

  public XlsWriter(File dstFile, Workbook workbook)
  {
    this(dstFile);
    this._workbook = workbook;
    this._sheetGenerator = new XLSSheetGenerator(workbook);
    initCellStyles();
  }

  /**
   * Sets no destination file, so write needs one of the File constructors.
   */
  public XlsWriter(Workbook workbook)
  {
    this._workbook = workbook;
    this._sheetGenerator = new XLSSheetGenerator(workbook);
    initCellStyles();
  }

  /**
   * Replaces any earlier workbook, dropping its sheets and name counters, and rebuilds the styles
   * against the new workbook.
   */
  public void startWorkbook()
  {
    _workbook = new XSSFWorkbook();
    this._sheetGenerator = new XLSSheetGenerator(_workbook);
    initCellStyles();
  }

  /**
   * The name is truncated and cleaned by XLSSheetGenerator; the new sheet becomes the target of
   * every later add call.
   */
  public void startWorkSheet(String applName)
  {
    this._currentSheet = _sheetGenerator.generateNewSheet(applName);
  }
  
  public Sheet getCurrentSheet()
  {
    return _currentSheet;
  }

  /**
   * Writes the whole workbook, every sheet started so far, to _dstFile, replacing its content; the
   * file is then opened through FileUtility only when asked.
   */
  public void write(boolean openFile) throws IOException
  {
    FileOutputStream out = new FileOutputStream(_dstFile);
    _workbook.write(out);
    out.close();

    if(openFile){
      FileUtility.open(_dstFile);
    }
  }

  /**
   * The zero-based column becomes letters and the row is appended as given: getCellCode(5, 0)
   * gives "A5", and getCellCode(5, 27) gives "AB5".
   */
  public String getCellCode(int row, int col)
  {
    String letter = CellReference.convertNumToColString(col);
    return letter + String.valueOf(row);
  }

  /**
   * Always styled, unlike addTableModel.
   */
  public void addTable(JTable table, int firstCol, int firstRow)
  {
    addTable(table, null, firstCol, firstRow, true);
  }

  /**
   * Borders are applied only below 50000 rows; a model of 60000 rows is written with no cell
   * styles.
   */
  public void addTableModel(TableModel model, int firstCol, int firstRow)
  {
    addTable(null,model,firstCol,firstRow, model.getRowCount()<50000);
  }

  /**
   * Works from a JTable (view order, renderers, grouped header) or, when table is null, from the
   * bare model. Rows go downward from firstRow: the grouped header levels, then a column-name row
   * if any name is non-empty, then one row per data row. excelRow and excelCol are zero-based
   * sheet indices.
   */
  private void addTable(JTable table, TableModel model, int firstCol, int firstRow, boolean withStyle)
  {
    int excelCol = firstCol;
    int excelRow = firstRow;
    
    JTableHeader tableHeader = null;
    if (table != null) {
      tableHeader = table.getTableHeader();
      if(tableHeader instanceof GroupableTableHeader){
        // The grouped header takes one row per level, and everything below shifts down by that
        // count.
        excelRow+=addTableGroupableHeader((GroupableTableHeader)tableHeader, table, excelCol, excelRow, withStyle);
      }
    }

    int rowCount = table == null ? model.getRowCount() : table.getRowCount();
    int colCount = table == null ? model.getColumnCount() : table.getColumnCount();

    Row r = null;
    Cell c = null;
    CellStyle cs = null;

    // on regarde si on doit generer la ligne du nom des colonnes
    if (withColumnName(table == null ? model : table.getModel())) {
      // The post-increment leaves excelRow on the first data row.
      r = this._currentSheet.createRow(excelRow++);

      for (int col = 0; col < colCount; ++col) {

        c = r.createCell(excelCol++);

        if (withStyle) {
          // A one-column table takes the left style, because col == 0 is tested first.
          if (col == 0) cs = getCellStyle(CS_TITLE_LEFT);
          else if ((col + 1) == colCount) cs = getCellStyle(CS_TITLE_RIGHT);
          else cs = getCellStyle(CS_TITLE_MID);

          c.setCellStyle(cs);
        }

        // excelRow and excelCol are already advanced here, so they are one past this cell's
        // indices.
        setColumnName(c, excelRow, excelCol, table, model, col);
      }
    }

    // on genere les donnees du tableau
    for (int row = 0; row < rowCount; ++row) {
      r = this._currentSheet.createRow(excelRow++);
      // Reset on every row so each row starts again at firstCol.
      excelCol = firstCol;

      for (int col = 0; col < colCount; ++col) {
        c = r.createCell(excelCol++);

        if (withStyle) {
          // The single-row tests come first, so a lone row gets thick top and bottom borders; for
          // example, 1 row by 3 columns gives LEFT_ONE_ROW, MID_ONE_ROW, RIGHT_ONE_ROW. For 4 rows
          // by 3 columns, row 0 uses TOP_*, rows 1 and 2 use MID_*, and row 3 uses BOTTOM_*, with
          // column 0 LEFT and column 2 RIGHT in each row.
          if (row == 0 && (row + 1) == rowCount && col == 0) cs = getCellStyle(CS_DATA_LEFT_ONE_ROW);
          else if (row == 0 && (row + 1) == rowCount && (col + 1) == colCount) cs = getCellStyle(CS_DATA_RIGHT_ONE_ROW);
          else if (row == 0 && (row + 1) == rowCount) cs = getCellStyle(CS_DATA_MID_ONE_ROW);
          else if (row == 0 && col == 0) cs = getCellStyle(CS_DATA_TOP_LEFT);
          else if (row == 0 && (col + 1) == colCount) cs = getCellStyle(CS_DATA_TOP_RIGHT);
          else if (row == 0) cs = getCellStyle(CS_DATA_TOP_MID);
          else if ((row + 1) == rowCount && col == 0) cs = getCellStyle(CS_DATA_BOTTOM_LEFT);
          else if ((row + 1) == rowCount && (col + 1) == colCount) cs = getCellStyle(CS_DATA_BOTTOM_RIGHT);
          else if ((row + 1) == rowCount) cs = getCellStyle(CS_DATA_BOTTOM_MID);
          else if (col == 0) cs = getCellStyle(CS_DATA_MID_LEFT);
          else if ((col + 1) == colCount) cs = getCellStyle(CS_DATA_MID_RIGHT);
          else cs = getCellStyle(CS_DATA_MID_MID);

          c.setCellStyle(cs);
        }

        // The indices passed are one past the cell; the image branch of setCellValue subtracts the
        // one again.
        setCellValue(c, excelRow, excelCol, table, model, row, col);
      }

    }
  }

  /**
   * Writes nbLevel header rows from firstRowInExcel and returns nbLevel so the caller can step
   * past them. Top-level groups are laid out left to right, and table columns that come before a
   * group without being covered by one get empty styled cells on every level.
   */
  private int addTableGroupableHeader(GroupableTableHeader header, JTable table, int firstColInExcel, int firstRowInExcel, boolean withStyle)
  {
    int nbLevel = header.getNbLevel();
    for (int i = 0; i < nbLevel; i++) {
      // The rows are created up front, because addHeader and the padding loop only fetch existing
      // rows with getRow.
      this._currentSheet.createRow(firstRowInExcel + i);
    }
    Enumeration<ColumnGroup> cgrps = header.getfirstLevelColumnGroups();

    //Trie de la liste d'enumeration selon l'ordre d'affichage graphique des groups
    Set<ColumnGroup> sortedGrp = new TreeSet<ColumnGroup>(new Comparator<ColumnGroup>()
    {
      @Override
      public int compare(ColumnGroup o1, ColumnGroup o2)
      {
        // Nulls sort before any group; other groups are ordered by their first column index in the
        // table view.
        if (o1 == o2) return 0;
        else if (o1 == null && o2 == null) return 0;
        else if (o1 == null && o2 != null) return -1;
        else if (o1 != null && o2 == null) return 1;

        return o1.getFirstCol(table) - o2.getFirstCol(table);
      }
    });
    // A null enumeration leaves the set empty, so only blank header rows are created.
    if (cgrps != null) {
      while (cgrps.hasMoreElements())
        sortedGrp.add(cgrps.nextElement());
    }

    //Traitement des groupes
    List<Integer> colsWithNoHeader = new ArrayList<Integer>();
    // x is the next Excel column to write and only moves forward.
    int x = firstColInExcel;
    for (ColumnGroup columnGroup : sortedGrp) {
      //A t-on une colonne sans titre
      int firstColIdxOfGrpInTable = columnGroup.getFirstCol(table);
      // Example: firstColInExcel is 1, x is still 1, and the group starts at table column 2; Excel
      // columns 1 and 2 are recorded as headerless, and x moves to 3, where the group begins.
      if (x != (firstColInExcel + firstColIdxOfGrpInTable)) {
        //alors cette colonne n'a pas d'entete
        for (int i = x; i < (firstColInExcel + firstColIdxOfGrpInTable); i++) {
          colsWithNoHeader.add(i);
          x++; //Ajout d'une colonne vide donc decalage de l'index d'ecriture
        }
      }
      // addHeader returns the group's column count, so x lands just after the group.
      x += addHeader(columnGroup, x, firstRowInExcel, nbLevel, withStyle);
    }

    //Complettion des cellules sans header par des cellules vides
    for (Integer emptyColIdx : colsWithNoHeader) {
      for (int row = firstRowInExcel; row < (firstRowInExcel + nbLevel); row++) {
        Row r = _currentSheet.getRow(row);
        Cell cell = r.createCell(emptyColIdx);
        if (withStyle) {
          // The right style is chosen from the table's last column, which matches the outer frame
          // of the data rows below.
          if (emptyColIdx == firstColInExcel)
            cell.setCellStyle(getCellStyle(CS_TITLE_LEFT));
          else if (emptyColIdx == (firstColInExcel + table.getColumnCount() - 1))
            cell.setCellStyle(getCellStyle(CS_TITLE_RIGHT));
          else
            cell.setCellStyle(getCellStyle(CS_TITLE_MID));
        }
        cell.setCellValue("");
      }
    }

    return nbLevel;
  }

  /**
   * Ajoute un header (potentiellement hierarchique) dans la premiere ligne dans X
   * (Apres appel de la methode, x=x+retour
   * 
   * @param group
   * @param firstColOfHeader
   * @param firstRowOfHeader
   * @param maxGroupLevel
   * @param withStyle
   */
  private int addHeader(ColumnGroup group, int firstColOfHeader, int firstRowOfHeader, int maxGroupLevel, boolean withStyle)
  {
    // on verifie que le header que l'on doit ajouter
    // contient une ou plusieures colonnes
    int nbCol = group.getColumnCount();
    // A single-column group gets all four thick borders and no merged region.
    boolean oneColHeader = nbCol == 1;

    // traiter toutes les colonnes
    Row r = _currentSheet.getRow(firstRowOfHeader);
    // The label goes in the group's first cell on its own level row; that row must already exist
    // from addTableGroupableHeader.
    Cell cell = r.createCell(firstColOfHeader);
    if (withStyle) cell.setCellStyle(oneColHeader ? getCellStyle(CS_TITLE_FULL_BORDER) : getCellStyle(CS_TITLE_LEFT));
    cell.setCellValue(String.valueOf(group.getHeaderValue()));

    //Ajout des colones suivantes
    for (int i = 1; i < nbCol; i++) {
      // The following cells repeat the label with the mid style and are then merged with the
      // first, so the label spans the group; a group of 3 starting at column 4 merges columns 4 to
      // 6 on that row.
      cell = r.createCell(firstColOfHeader + i);
      cell.setCellValue("");
      cell.setCellValue(String.valueOf(group.getHeaderValue()));
      if (withStyle) {
        cell.setCellStyle(getCellStyle(CS_TITLE_MID));
      }
    }

    //Merge des cellules cree
    if (!oneColHeader) {
      CellRangeAddress region = new CellRangeAddress(firstRowOfHeader, firstRowOfHeader, firstColOfHeader, (firstColOfHeader + nbCol - 1));
      this._currentSheet.addMergedRegion(region);
    }

    //Traitement des sous groupe
    List<ColumnGroup> subs = group.getSubGroups();
    // Sub-groups go one row lower, left to right from the group's first column, and each one
    // advances x by its own width.
    int x = firstColOfHeader;
    for (ColumnGroup subGrp : subs) {
      x += addHeader(subGrp, x, (firstRowOfHeader + 1), maxGroupLevel - 1, withStyle);
    }

    // Returns the width in columns so callers can advance their column index.
    return nbCol;
  }

  /**
   * True when at least one column has a non-empty name; a model with no columns, or with only null
   * or empty names, gives false, and addTable then skips the name row.
   */
  private boolean withColumnName(TableModel model)
  {
    for (int i = 0; i < model.getColumnCount(); i++) {
      String name = model.getColumnName(i);
      if (name != null && !name.isEmpty()) return true;
    }
    return false;
  }

  protected boolean exportColumn(JTable table, TableModel model, int col){
    return true;
  }
  
  /**
   * Uses the view's column name when a table is given and the model's otherwise; null becomes
   * empty, and the text passes through TextWrapper.unHtml before it is stored.
   */
  protected void setColumnName(Cell c, int excelRow, int excelCol, JTable table, TableModel model, int col)
  {
    String colName=table==null ? model.getColumnName(col) : table.getColumnName(col);
    if (colName == null) colName = "";

    colName = TextWrapper.unHtml(colName);
    c.setCellValue(colName);
  }

  /**
   * Branches are tested in order, so any Number is caught before the Cvt wrapper types. excelRow
   * and excelCol are one past the cell's zero-based indices.
   */
  protected void setCellValue(Cell c, int excelRow, int excelCol, Object value)
  {
    if (value == null) {
      c.setCellValue((String) null);
    } else if (value instanceof Number) {
      c.setCellType(CellType.NUMERIC);
      // A Float goes through its decimal string: widening 0.1f directly would give
      // 0.10000000149011612, while parsing "0.1" gives 0.1.
      c.setCellValue(value instanceof Float ? Double.parseDouble(value.toString()) : ((Number) value).doubleValue());
    } else if (value instanceof CvtFloat) {
      c.setCellType(CellType.NUMERIC);
      c.setCellValue(((CvtFloat) value).Float());
    } else if (value instanceof CvtLong) {
      c.setCellType(CellType.NUMERIC);
      c.setCellValue(((CvtLong) value).Long());
    } else if (value instanceof Boolean) {
      c.setCellType(CellType.NUMERIC);
      c.setCellValue(((Boolean) value).booleanValue());
    } else if (value instanceof CvtBool) {
      c.setCellType(CellType.NUMERIC);
      c.setCellValue(((CvtBool) value).Bool());
    } else if (value instanceof Calendar) {
      c.setCellValue((Calendar) value);
    } else if (value instanceof BufferedImage) {
      // The image is anchored at the cell's own zero-based position, hence the minus one, and the
      // cell itself gets no value.
      XlsUtils.addImage(_workbook, this._currentSheet, (BufferedImage) value, excelRow - 1, excelCol - 1);
    } else {
      // Any other object is stored as text from toString, after TextWrapper.unHtml.
      String strVal = value.toString();
      c.setCellValue(TextWrapper.unHtml(strVal));
    }
  }

  /**
   * Chooses the export value in this order: an exportable renderer's own value; a raw number, so
   * Excel keeps it numeric; the text of a JLabel renderer as shown on screen; otherwise the raw
   * value. With table null, the model value is written as is.
   */
  protected void setCellValue(Cell c, int excelRow, int excelCol, JTable table, TableModel model, int row, int col)
  {
    Object value = table==null ? model.getValueAt(row, col) : table.getValueAt(row,col);

    if(table!=null){
      TableCellRenderer renderer = table.getCellRenderer(row, col);
      if (renderer instanceof CvtTableCellRendererExportable) {
        Object o = ((CvtTableCellRendererExportable) renderer).getTextExportXls(table, value, row, col);
        setCellValue(c, excelRow, excelCol, o);
        return;
      }
  
      if (value != null && CvtNumber.isNumberClass(value.getClass())) {
        setCellValue(c, excelRow, excelCol, value);
        return;
      }
  
      // Rendered as unselected and unfocused, so the on-screen selection does not change the
      // exported text.
      Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, col);
      if (component instanceof JLabel) {
        JLabel lbl = (JLabel) component;
        setCellValue(c, excelRow, excelCol, lbl.getText());
        return;
      }
    }

    setCellValue(c, excelRow, excelCol, value); 
  }

  /**
   * Anchors the chart image at firstRow and firstCol of the current sheet; an IOException is
   * logged and null is returned.
   */
  public Picture addChart(JFreeChart chart, int firstCol, int firstRow, Rectangle2D clip)
  {
    Picture pict = null;
    try {
      pict = XlsUtils.addChart(_workbook, this._currentSheet, chart, firstRow, firstCol, clip);
    } catch (IOException e) {
      Loggeur.log(e);
    }
    return pict;
  }

  /**
   * The arguments are ordered row, row, column, column, as in CellRangeAddress.
   */
  public void addMergeRegion(int firstRow, int lastRow, int firstCol, int lastCol)
  {
    XlsUtils.addMergeRegion(_workbook, this._currentSheet, firstRow, lastRow, firstCol, lastCol);
  }

  /**
   * Returns null for an unknown key, or throws if no workbook was ever set, since the map is still
   * null.
   */
  public CellStyle getCellStyle(String key)
  {
    return this._cellStyles.get(key);
  }

  /**
   * Builds 16 styles (4 title and 12 data) into a fresh map, each one produced by XlsUtils.clone
   * from the base style and then given its borders: thick on the block's outer edges, thin inside.
   */
  protected void initCellStyles()
  {
    this._cellStyles = new HashMap<String, CellStyle>();
    Workbook wb = this._workbook;
    
    //POLICES
    Font fTitle = wb.createFont();
    fTitle.setFontHeightInPoints((short) 10);
    fTitle.setBold(true);

    Font fData = wb.createFont();
    fData.setFontHeightInPoints((short) 9);

    // The base style is never stored itself; only its font changes between the two groups of
    // clones.
    CellStyle cs = wb.createCellStyle();

    // BORDURES
    BorderStyle borderStyleExt = BorderStyle.THICK;
    BorderStyle borderStyleIn = BorderStyle.THIN;

    // STYLE DE TITRE
    cs.setFont(fTitle);
    CellStyle cs_title_full_border = XlsUtils.clone(wb, cs);
    cs_title_full_border.setBorderTop(borderStyleExt);
    cs_title_full_border.setBorderLeft(borderStyleExt);
    cs_title_full_border.setBorderRight(borderStyleExt);
    cs_title_full_border.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_TITLE_FULL_BORDER, cs_title_full_border);

    // Thick top and left, thin right and bottom, so it joins the next header cell.
    CellStyle cs_title_left = XlsUtils.clone(wb, cs);
    cs_title_left.setBorderTop(borderStyleExt);
    cs_title_left.setBorderLeft(borderStyleExt);
    cs_title_left.setBorderRight(borderStyleIn);
    cs_title_left.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_TITLE_LEFT, cs_title_left);

    CellStyle cs_title_mid = XlsUtils.clone(wb, cs);
    cs_title_mid.setBorderTop(borderStyleExt);
    cs_title_mid.setBorderLeft(borderStyleIn);
    cs_title_mid.setBorderRight(borderStyleIn);
    cs_title_mid.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_TITLE_MID, cs_title_mid);

    CellStyle cs_title_right = XlsUtils.clone(wb, cs);
    cs_title_right.setBorderTop(borderStyleExt);
    cs_title_right.setBorderLeft(borderStyleIn);
    cs_title_right.setBorderRight(borderStyleExt);
    cs_title_right.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_TITLE_RIGHT, cs_title_right);

    // STYLES POUR LES DONNEES
    cs.setFont(fData);
    // Thick top and bottom, because this row is both the first and the last of the block.
    CellStyle cs_data_left_one_row = XlsUtils.clone(wb, cs);
    cs_data_left_one_row.setBorderTop(borderStyleExt);
    cs_data_left_one_row.setBorderLeft(borderStyleExt);
    cs_data_left_one_row.setBorderRight(borderStyleIn);
    cs_data_left_one_row.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_DATA_LEFT_ONE_ROW, cs_data_left_one_row);

    CellStyle cs_data_mid_one_row = XlsUtils.clone(wb, cs);
    cs_data_mid_one_row.setBorderTop(borderStyleExt);
    cs_data_mid_one_row.setBorderLeft(borderStyleIn);
    cs_data_mid_one_row.setBorderRight(borderStyleIn);
    cs_data_mid_one_row.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_DATA_MID_ONE_ROW, cs_data_mid_one_row);

    CellStyle cs_data_right_one_row = XlsUtils.clone(wb, cs);
    cs_data_right_one_row.setBorderTop(borderStyleExt);
    cs_data_right_one_row.setBorderLeft(borderStyleIn);
    cs_data_right_one_row.setBorderRight(borderStyleExt);
    cs_data_right_one_row.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_DATA_RIGHT_ONE_ROW, cs_data_right_one_row);

    // First data row: thick top, and thick on the outer side only at either end.
    CellStyle cs_data_top_left = XlsUtils.clone(wb, cs);
    cs_data_top_left.setBorderTop(borderStyleExt);
    cs_data_top_left.setBorderLeft(borderStyleExt);
    cs_data_top_left.setBorderRight(borderStyleIn);
    cs_data_top_left.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_DATA_TOP_LEFT, cs_data_top_left);

    CellStyle cs_data_top_mid = XlsUtils.clone(wb, cs);
    cs_data_top_mid.setBorderTop(borderStyleExt);
    cs_data_top_mid.setBorderLeft(borderStyleIn);
    cs_data_top_mid.setBorderRight(borderStyleIn);
    cs_data_top_mid.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_DATA_TOP_MID, cs_data_top_mid);

    CellStyle cs_data_top_right = XlsUtils.clone(wb, cs);
    cs_data_top_right.setBorderTop(borderStyleExt);
    cs_data_top_right.setBorderLeft(borderStyleIn);
    cs_data_top_right.setBorderRight(borderStyleExt);
    cs_data_top_right.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_DATA_TOP_RIGHT, cs_data_top_right);

    // Last data row: thick bottom, thin top.
    CellStyle cs_data_bottom_left = XlsUtils.clone(wb, cs);
    cs_data_bottom_left.setBorderTop(borderStyleIn);
    cs_data_bottom_left.setBorderLeft(borderStyleExt);
    cs_data_bottom_left.setBorderRight(borderStyleIn);
    cs_data_bottom_left.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_DATA_BOTTOM_LEFT, cs_data_bottom_left);

    CellStyle cs_data_bottom_mid = XlsUtils.clone(wb, cs);
    cs_data_bottom_mid.setBorderTop(borderStyleIn);
    cs_data_bottom_mid.setBorderLeft(borderStyleIn);
    cs_data_bottom_mid.setBorderRight(borderStyleIn);
    cs_data_bottom_mid.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_DATA_BOTTOM_MID, cs_data_bottom_mid);

    CellStyle cs_data_bottom_right = XlsUtils.clone(wb, cs);
    cs_data_bottom_right.setBorderTop(borderStyleIn);
    cs_data_bottom_right.setBorderLeft(borderStyleIn);
    cs_data_bottom_right.setBorderRight(borderStyleExt);
    cs_data_bottom_right.setBorderBottom(borderStyleExt);
    this._cellStyles.put(CS_DATA_BOTTOM_RIGHT, cs_data_bottom_right);

    // Middle rows: thin on every side except the outer left or right edge.
    CellStyle cs_data_mid_left = XlsUtils.clone(wb, cs);
    cs_data_mid_left.setBorderTop(borderStyleIn);
    cs_data_mid_left.setBorderLeft(borderStyleExt);
    cs_data_mid_left.setBorderRight(borderStyleIn);
    cs_data_mid_left.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_DATA_MID_LEFT, cs_data_mid_left);

    CellStyle cs_data_mid = XlsUtils.clone(wb, cs);
    cs_data_mid.setBorderTop(borderStyleIn);
    cs_data_mid.setBorderLeft(borderStyleIn);
    cs_data_mid.setBorderRight(borderStyleIn);
    cs_data_mid.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_DATA_MID_MID, cs_data_mid);

    CellStyle cs_data_mid_right = XlsUtils.clone(wb, cs);
    cs_data_mid_right.setBorderTop(borderStyleIn);
    cs_data_mid_right.setBorderLeft(borderStyleIn);
    cs_data_mid_right.setBorderRight(borderStyleExt);
    cs_data_mid_right.setBorderBottom(borderStyleIn);
    this._cellStyles.put(CS_DATA_MID_RIGHT, cs_data_mid_right);
  }

  /**
   * No info line is written, because the text is empty.
   */
  public void createWorksheet(String sheetName, JTable table, double rowHeightFactor)
  {
    createWorksheet(sheetName, table, "", rowHeightFactor);
  }

  public void createWorksheet(String sheetName, JTable table, String optionalInfo)
  {
    createWorksheet(sheetName, table, optionalInfo, 1.0);
  }

  /**
   * Places the block at zero-based row 1 and column 1, which is cell B2, with styles.
   */
  public void createWorksheet(String sheetName, JTable table, String optionalInfo, double rowHeightFactor)
  {
    createWorksheet(sheetName, table, optionalInfo, rowHeightFactor, 1, 1, true);
  }

  public void createWorksheet(String sheetName, JTable table, String optionalInfo, double rowHeightFactor,
                              int rowStartIdx, int colStartIdx, boolean withStyle)
  {
    // The new sheet must exist before its default row height can be scaled; a factor of 1.5 turns
    // a default height of 300 into 450, cast back to short.
    startWorkSheet(sheetName);
    // on ajuste la hauteur des lignes
    this._currentSheet.setDefaultRowHeight((short) (this._currentSheet.getDefaultRowHeight() * rowHeightFactor));

    int startRow = rowStartIdx;
    int startCol = colStartIdx;
    
    // The info text goes into column B of startRow whatever colStartIdx is, next to an empty A
    // cell; the two row steps leave one blank row, so with rowStartIdx 1 the info sits on row 1
    // and the table starts on row 3.
    if (optionalInfo != null && optionalInfo.length() > 0) {
      Row row = this._currentSheet.createRow(startRow);
      row.createCell(0);
      Cell cell1 = row.createCell(1);
      cell1.setCellValue(optionalInfo);
      ++startRow;
      ++startRow;
    }

    addTable(table, null, startCol, startRow, withStyle);
    
    int col=-1;
    // The true argument makes autoSizeColumn count merged cells, which the grouped header creates.
    for (col = startCol; col < (startCol + table.getColumnCount()); ++col) {
      this._currentSheet.autoSizeColumn(col, true);
    }
  }

  /**
   * Puts the table at B2 and lets the user choose the destination.
   */
  public static void exportTable(JTable table, Component parentComp, String sheetTitle, String info)
  {
    exportTable(table, parentComp, sheetTitle, info, 1, 1, null);
  }

  /**
   * The product 2000 × 600 is 1,200,000 cells, which is above the limit, so the user is asked, and
   * any answer other than Yes cancels. A null dest opens an xlsx save chooser, and cancelling it
   * stops silently. Any exception is shown in a dialog with its message; on success the saved file
   * is opened.
   */
  public static void exportTable(JTable table, Component parentComp, String sheetTitle, String info,
                                 int rowStartIdx, int colStartIdx, File dest)
  {
    // on affiche une confirmation si le tableau est trop grand ( > 1M)
    if ((table.getRowCount() * table.getColumnCount()) > 1000000) {
      int res = CvtOptionPane.showConfirmDialog(parentComp,
              ResCvt.msgFormat("DLG_PANEL_SAVE_AS_EXCEL_VERY_BIG_MF", table.getRowCount(), table.getColumnCount()),
              ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);

      if (res != JOptionPane.YES_OPTION) return;
    }

    // chooser du fichier a sauver
    File file = dest;
    if (file == null) file = FileChooserUtility.chooserSaveAsFile(parentComp, "xlsx", null);
    if (file == null) return;

    try {
      XlsWriter writer = new XlsWriter(file);
      writer.startWorkbook();
      writer.createWorksheet(sheetTitle, table, info, 1.0, rowStartIdx, colStartIdx, true);
      writer.write(true);
    } catch (Exception e) {
      CvtOptionPane.showMessageDialog(parentComp, ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + "\n" + e.getMessage(), ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Table at B2 on each sheet, styled, destination chosen by the user.
   */
  public static void exportTables(Map<String, JTable> tableWithIDs, Component parentComp)
  {
    exportTables(tableWithIDs, parentComp, 1, 1, null, true);
  }

  /**
   * One workbook with one sheet per map entry, in map iteration order, using keys as sheet names,
   * which XLSSheetGenerator cleans and deduplicates. There is no size confirmation and no info
   * line. On failure, each stack frame is logged at SEVERE before the error dialog.
   */
  public static void exportTables(Map<String, JTable> tableWithIDs, Component parentComp,
                                  int rowStartIdx, int colStartIdx, File dest, boolean withStyle)
  {
    // chooser du fichier a sauver
    File file = dest;
    if (file == null) file = FileChooserUtility.chooserSaveAsFile(parentComp, "xlsx", null);
    if (file == null) return;

    try {
      XlsWriter writer = new XlsWriter(file);
      writer.startWorkbook();

      for (Map.Entry<String, JTable> entry : tableWithIDs.entrySet()) {
        writer.createWorksheet(entry.getKey(), entry.getValue(), null, 1.0, rowStartIdx, colStartIdx, withStyle);
      }

      writer.write(true);
    } catch (Exception e) {
      for (StackTraceElement elem : e.getStackTrace()) {
        Loggeur.log(Level.SEVERE, elem);
      }
      CvtOptionPane.showMessageDialog(parentComp, ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + "\n" + e.getMessage(), ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Returns false without creating a sheet for a null model, for an empty one unless exportIfEmpty
   * is set, or for more than 1,000,000 rows. Otherwise the model goes at B2 of a new sheet, and
   * autosizing uses the same 50000-row threshold as the styling in addTableModel.
   */
  @Override
  public boolean writeTable(String title, TableModel model, boolean exportIfEmpty) throws Exception
  {
    if (model == null) return false;
    if (model.getRowCount() == 0 && !exportIfEmpty) return false;
    if (model.getRowCount() > 1000000) return false;

    // generation en utilisant toute la feuille
    startWorkSheet(title);
    int colcount = model.getColumnCount();
    int startRow = 1;
    int startCol = 1;

    addTableModel(model, startCol, startRow);

    //Autofit des colonnes SSI model.getRowCount()<50000
    if (model.getRowCount() < 50000) {
      Sheet sheet = this.getCurrentSheet();
      for (int col = startCol; col < (startCol + colcount); ++col) {
        sheet.autoSizeColumn(col, true);
      }
    }
    
    return true;
  }

  /**
   * Unlike the model version, there is no row cap, and columns are always styled and autosized; a
   * grouped header is exported as well.
   */
  @Override
  public boolean writeTable(String title, JTable table, boolean exportIfEmpty) throws Exception
  {
    if (table == null) return false;
    if (table.getRowCount() == 0 && !exportIfEmpty) return false;

    // generation en utilisant toute la feuille
    startWorkSheet(title);
    int colcount = table.getColumnCount();
    int startRow = 1;
    int startCol = 1;

    addTable(table, startCol, startRow);

    //Autofit des colonnes
    Sheet sheet = this.getCurrentSheet();
    for (int col = startCol; col < (startCol + colcount); ++col) {
      sheet.autoSizeColumn(col, true);
    }
    
    return true;
  }

  /**
   * Turns requested names into valid, unique sheet names for one workbook, counting uses of each
   * cleaned name.
   */
  public static class XLSSheetGenerator
  {
    private final Map<String, Integer> _internNamesCount;
    /**
     * Excel's limit on sheet name length.
     */
    private final static int XLS_MAX_SHEET_NAME = 31;
    /**
     * Characters Excel rejects in sheet names; each one is replaced by '_'.
     */
    private final char[] ILLEGAL_CHARS = new char[]{'[', ']', '*', '/', '\\', '?', ':'};

    private final Workbook _wb;

    public XLSSheetGenerator(Workbook wb)
    {
      this._wb = wb;
      this._internNamesCount = new HashMap<String, Integer>();
    }

    public final Sheet generateNewSheet(String originalName)
    {
      /* On formatte le nom de la feuille */
      String result = originalName;

      // Cut to 28 characters, keeping 3 free for a "~N" suffix: a 40-character name keeps its
      // first 28, and "~2" brings it to 30.
      int maxSize = (XLS_MAX_SHEET_NAME - 3);
      if (result.length() > maxSize) {
        result = result.substring(0, maxSize);
      }

      // Replacement happens after truncation and keeps the length unchanged.
      for (char illegalChar : ILLEGAL_CHARS) {
        result = result.replace(illegalChar, '_');
      }

      /* On gere les doublons, on ajoute un compteur à la fin (~2, ~3, ..) */
      String xlsName = null;
      // Counts are keyed by the cleaned name, so "a/b" and "a:b" both become "a_b", and the second
      // one is created as "a_b~2".
      Integer count = this._internNamesCount.get(result);
      // First use keeps the name unchanged and records a count of 1.
      if (count == null) {
        xlsName = new String(result);
        this._internNamesCount.put(result, 1);
        /* Premiere feuille : "ABC" */
      } else {
        Integer integer = count;
        // The count goes up before use, so the second sheet gets "~2" and the third "~3".
        count = count.intValue() + 1;
        xlsName = new String(result);
        xlsName += '~';
        xlsName += count;
        /* Feuilles suivantes : "ABC~2" , "ABC~3" */
        this._internNamesCount.put(result, count);
      }

      /* On genere la feuille */
      return this._wb.createSheet(xlsName);
    }
  }

}
