package Cvt.Util.Compare;

import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;

/**
 * Compare une feuille de deux classeurs Excel, cellule par cellule. Les nombres sont égaux à une
 * précision relative de {@link #RELATIVE_TOLERANCE} près, les autres cellules par leur texte.
 * Chaque différence est ajoutée aux erreurs ({@link #getErrors()}).
 */
public class CompareXLSX
{
	/** Ecart relatif en dessous duquel deux nombres sont égaux. */
	public static final double RELATIVE_TOLERANCE = 1e-9;
	/** Au-delà, les différences suivantes ne sont plus détaillées. */
	private static final int MAX_REPORTED_DIFFS = 100;

	private final File _file1;
	private final File _file2;
	private final String _sheet1;
	private final String _sheet2;
	private final GRIFMessages _errors = new GRIFMessages();

	/**
	 * @param file1 le premier classeur
	 * @param file2 le second classeur
	 * @param sheet1 la feuille du premier classeur (null : la première)
	 * @param sheet2 la feuille du second classeur (null : la première)
	 */
	public CompareXLSX(File file1, File file2, String sheet1, String sheet2)
	{
		_file1 = file1;
		_file2 = file2;
		_sheet1 = sheet1;
		_sheet2 = sheet2;
	}

	/**
	 * @return les différences et erreurs de lecture de la dernière comparaison
	 */
	public GRIFMessages getErrors()
	{
		return _errors;
	}

	/**
	 * @return vrai si les deux feuilles sont égales
	 */
	public boolean compare()
	{
		try (InputStream in1 = new FileInputStream(_file1);
			InputStream in2 = new FileInputStream(_file2);
			Workbook wb1 = WorkbookFactory.create(in1);
			Workbook wb2 = WorkbookFactory.create(in2))
		{
			final Sheet s1 = getSheet(wb1, _sheet1, _file1);
			final Sheet s2 = getSheet(wb2, _sheet2, _file2);
			// Both sheets are looked up first, so both missing names are reported.
			if (s1 == null || s2 == null)
				return false;
			return compare(s1, s2);
		}
		catch (Exception e)
		{
			// Any failure to open or read either file ends in one read error and false.
			Loggeur.log(e);
			_errors.addError(ResCvt.msgFormat("DLG_COMPARE_XLSX_READ_ERROR_MF", _file1.getAbsolutePath(), _file2.getAbsolutePath()) + " : " + e.getMessage());
			return false;
		}
	}

	private Sheet getSheet(Workbook wb, String name, File file)
	{
		final Sheet sheet = name == null ? (wb.getNumberOfSheets() > 0 ? wb.getSheetAt(0) : null) : wb.getSheet(name);
		if (sheet == null)
			_errors.addError(ResCvt.msgFormat("DLG_COMPARE_XLSX_NO_SHEET_MF", String.valueOf(name), file.getAbsolutePath()));
		return sheet;
	}

	private boolean compare(Sheet s1, Sheet s2)
	{
		final DataFormatter formatter = new DataFormatter();
		// getLastRowNum is a 0-based index, hence the <= in the loop.
		final int lastRow = Math.max(s1.getLastRowNum(), s2.getLastRowNum());
		int nbDiffs = 0;
		for (int r = 0; r <= lastRow; r++)
		{
			final Row row1 = s1.getRow(r);
			final Row row2 = s2.getRow(r);
			// getLastCellNum is one past the last cell, hence the < in the loop. A missing row
			// counts as having no cell.
			final int lastCol = Math.max(row1 == null ? 0 : row1.getLastCellNum(), row2 == null ? 0 : row2.getLastCellNum());
			for (int c = 0; c < lastCol; c++)
			{
				final Cell c1 = row1 == null ? null : row1.getCell(c);
				final Cell c2 = row2 == null ? null : row2.getCell(c);
				if (!sameCell(c1, c2, formatter))
				{
					nbDiffs++;
					// All differences are counted, but only the first 100 are detailed. 250
					// differences give 100 messages and one summary for the other 150.
					if (nbDiffs <= MAX_REPORTED_DIFFS)
					{
						final String ref = new CellReference(r, c).formatAsString();
						_errors.addError(ResCvt.msgFormat("DLG_COMPARE_XLSX_DIFF_MF", ref, text(c1, formatter), text(c2, formatter)));
					}
				}
			}
		}
		if (nbDiffs > MAX_REPORTED_DIFFS)
			_errors.addError(ResCvt.msgFormat("DLG_COMPARE_XLSX_MORE_DIFFS_MF", String.valueOf(nbDiffs - MAX_REPORTED_DIFFS)));
		return nbDiffs == 0;
	}

	private static String text(Cell cell, DataFormatter formatter)
	{
		return cell == null ? "" : formatter.formatCellValue(cell);
	}

	private static boolean isNumeric(Cell cell)
	{
		if (cell == null)
			return false;
		// A formula is compared by its cached result, so no formula is evaluated here.
		final CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		return type == CellType.NUMERIC;
	}

	private static boolean sameCell(Cell c1, Cell c2, DataFormatter formatter)
	{
		if (isNumeric(c1) && isNumeric(c2))
			return sameNumber(c1.getNumericCellValue(), c2.getNumericCellValue());
		// Text is compared trimmed, as formatted by DataFormatter. A missing cell reads as empty
		// text, equal to a blank one.
		return text(c1, formatter).trim().equals(text(c2, formatter).trim());
	}

	/**
	 * @param a un nombre
	 * @param b un nombre
	 * @return vrai s'ils sont égaux à la précision relative près (NaN égal à NaN)
	 */
	public static boolean sameNumber(double a, double b)
	{
		// NaN equals only NaN.
		if (Double.isNaN(a) || Double.isNaN(b))
			return Double.isNaN(a) && Double.isNaN(b);
		// Equal infinities would give a NaN difference below and compare unequal.
		if (a == b)
			return true;
		// The tolerance scales with the larger magnitude. 1e9 and 1e9 + 0.5 are equal (0.5 <=
		// 1.0). 0 and 1e-300 are not, since the bound is then 1e-309.
		final double scale = Math.max(Math.abs(a), Math.abs(b));
		return Math.abs(a - b) <= RELATIVE_TOLERANCE * scale;
	}
}
