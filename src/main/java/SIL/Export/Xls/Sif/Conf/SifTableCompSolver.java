/*
 * Writes a SIF export's solver table into an Excel sheet as three rows from column i0, row j0:
 * group titles, column titles and one data row. The data comes from the first solver found under
 * the SOLVERS part. The export method writes five identification columns itself and hands the
 * remaining columns to a SolverExport strategy chosen by the solver's law type. Each strategy is
 * called once per row, in the same order as the rows. Column positions are passed by value, so the
 * caller tracks its own column and restarts at i0 for each row. Styles are cloned before each
 * border change because a POI CellStyle is shared by every cell that uses it.
 */
package SIL.Export.Xls.Sif.Conf;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SPart;
import SIL.Export.Xls.Sif.SifSheets;
import SIL.Export.Xls.Sif.SifTable;
import SIL.Res.ResSIL;
import SIL.SolverType;

import Util.Bean.CvtBool;
import Util.Export.Excel.XlsUtils;
import Util.Math.TimeUnit;

import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Adds only the two border styles to what SifTable provides; _sif and _dformat used below are
 * inherited.
 */
public class SifTableCompSolver extends SifTable {

	/**
	 * Contract for the law-specific columns. exportTitles1 writes merged group titles on row j0,
	 * exportTitles2 the column titles on the second row and exportParams the values on the third.
	 * Each starts at column i of the row r it receives. The i0, j and solver arguments are passed
	 * to every method even where an implementation does not read them.
	 */
	private interface SolverExport {
		public void exportTitles1(Workbook wb, Sheet sheet,
				int i0, int j0, SLogComponentSolver solver, int i, int j, Row r, CellStyle csTitle);

		public void exportTitles2(Workbook wb, Sheet sheet,
				int i0, int j0, SLogComponentSolver solver, int i, int j, Row r, CellStyle csTitle);

		public void exportParams(Workbook wb, Sheet sheet,
				int i0, int j0, SLogComponentSolver solver, int i, int j, Row r, CellStyle csTitle);
	}

	/**
	 * Two-column layout for a law given as a specification: a configuration label and the text of
	 * the Law property.
	 */
	private class SolverExportLawSpec implements SolverExport {

		@Override
		public void exportTitles1(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csTitle) {
			Cell c;
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR"));
			c.setCellStyle(csTitle);
			// Merges columns i-1 and i on row j0. With i0 = 0 the title sits at index 5, so the
			// merge covers indexes 5 and 6, above the configuration and law titles.
			XlsUtils.addMergeRegion(wb, sheet, j0, j0, i - 1, i);
			// Changes only this method's copy of i; the caller keeps its own column counter.
			i++;
		}

		@Override
		public void exportTitles2(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csTitle) {
			Cell c;
			// Configuration & law
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_CONF"));
			// Cloned first so the caller's style, already set on the last identification title,
			// keeps its borders.
			csTitle = XlsUtils.clone(wb, csTitle);
			// A thick left edge opens the group, and a thin right edge separates it from the law
			// column.
			csTitle.setBorderLeft(borderStyleExt); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_LAW"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleExt);
			c.setCellStyle(csTitle);
		}

		@Override
		public void exportParams(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csData) {
			Cell c;
			// Configuration & law
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_CONF_LAWSPEC"));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleExt); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			c = r.createCell(i++);
			// toString is called directly, so the Law property must be non-null.
			String value = solver.getProperty("Law").toString();
			c.setCellValue(value);
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
		}

	}

	/**
	 * Layout for a constant law: a configuration label plus the solver's probability values.
	 */
	private class SolverExportLawCst implements SolverExport {

		@Override
		public void exportTitles1(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csTitle) {
			Cell c;
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR"));
			c.setCellStyle(csTitle);
			// Merges three columns, i-1 to i+1, above the configuration, PFD and PFH titles.
			XlsUtils.addMergeRegion(wb, sheet, j0, j0, i - 1, i + 1);
			i += 2;
		}

		@Override
		public void exportTitles2(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csTitle) {
			Cell c;
			// Solver probabilities
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_CONF"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleExt); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_PFD"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_PFH"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleExt);
			c.setCellStyle(csTitle);
		}

		@Override
		public void exportParams(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csData) {
			Cell c;
			// CST
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_CONF_SIMPLE"));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleExt); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			// Solver PFD
			c = r.createCell(i++);
			// Numbers are formatted with the inherited _dformat and stored as text rather than as
			// numeric cells.
			c.setCellValue(_dformat.format(solver.getNumericValue("SolverPFD")));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			// Solver PFH
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("SolverPFH")));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
			// Solver PFD (safe)
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("SolverPFDSafe")));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
			// Solver PFH (safe)
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("SolverPFHSafe")));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);

		}
	}

	/**
	 * Layout for the TPC law: component rates, test intervals and availability settings, each
	 * group under its own merged title on row j0.
	 */
	private class SolverExportLawTpc implements SolverExport {

		@Override
		public void exportTitles1(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csTitle) {
			Cell c;
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR"));
			c.setCellStyle(csTitle);
			// With the title at column s, this group spans s to s+3, above configuration, lambda,
			// MTTR and gamma; i then lands on s+4.
			XlsUtils.addMergeRegion(wb, sheet, j0, j0, i - 1, i + 2);
			i += 3;
			
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST"));
			c.setCellStyle(csTitle);
			// The test group spans two columns, s+4 and s+5, above T1 and T0; i ends on s+6.
			XlsUtils.addMergeRegion(wb, sheet, j0, j0, i - 1, i);
			i++;
			
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV"));
			c.setCellStyle(csTitle);
			// The availability group starts at s+6 and spans six columns, s+6 to s+11.
			XlsUtils.addMergeRegion(wb, sheet, j0, j0, i - 1, i + 4);
			i += 5;
		}

		@Override
		public void exportTitles2(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csTitle) {
			Cell c;
			// Components
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_CONF"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleExt); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);

			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);

			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_MTTR"));
			// Reuses the lambda title's style, since both inner columns have thin borders on each
			// side.
			c.setCellStyle(csTitle);

			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_GAMMA"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleExt);
			c.setCellStyle(csTitle);

			// Test
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST_T1"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleExt); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST_T0"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleExt);
			c.setCellStyle(csTitle);
			
			// Availability settings
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_X"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleExt); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);
			// Availability settings
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_LAMBDASTAR"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleIn);
			c.setCellStyle(csTitle);
			// Availability settings
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_PI"));
			// Pi, Sigma and both Omega titles share the lambda star style, with thin borders on
			// each side.
			c.setCellStyle(csTitle);
			// Availability settings
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_SIGMA"));
			c.setCellStyle(csTitle);
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_OMEGA_TEST"));
			c.setCellStyle(csTitle);
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_OMEGA"));
			c.setCellStyle(csTitle);
			// Proof test coverage
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_PROOF_COVERAGE"));
			csTitle = XlsUtils.clone(wb, csTitle);
			csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleExt);
			c.setCellStyle(csTitle);
		}

		@Override
		public void exportParams(Workbook wb, Sheet sheet, int i0, int j0, SLogComponentSolver solver, int i, int j,
				Row r, CellStyle csData) {
			// value and unit are reused for each duration column, which is written as the
			// formatted number, a space and the unit symbol.
			String value = null;
			TimeUnit unit = null;
			Cell c;
			// Components
			c = r.createCell(i++);
			c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_INSTR_CONF_AV"));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleExt); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("Lambda")));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			value = _dformat.format(solver.getNumericValue("MTTR"));
			// MTTRUnit is cast to TimeUnit and must be non-null for getSymbol. For example, 8 with
			// an hour unit gives "8", a space, then that unit's symbol.
			unit = (TimeUnit)solver.getTrueProperty("MTTRUnit");
			c.setCellValue(value + " " + unit.getSymbol());
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			double gamma = solver.getNumericValue("Gamma");
			// NaN marks gamma as not applicable, so the localized NA text replaces the number.
			if (Double.isNaN(gamma)) {
				c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
			} else {
				c.setCellValue(_dformat.format(gamma));
			}
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
			
			// Test
			c = r.createCell(i++);
			// T1 and T0 follow the same number-plus-unit pattern as MTTR.
			value = _dformat.format(solver.getNumericValue("T1"));
			unit = (TimeUnit)solver.getTrueProperty("T1Unit");
			c.setCellValue(value + " " + unit.getSymbol());
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleExt); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			value = _dformat.format(solver.getNumericValue("T0"));
			unit = (TimeUnit)solver.getTrueProperty("T0Unit");
			c.setCellValue(value + " " + unit.getSymbol());
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
			
			// Availability settings
			c = r.createCell(i++);
			// Khi holds a CvtBool, and its boolean picks the localized yes or no text.
			boolean yesno = ((CvtBool)solver.getTrueProperty("Khi")).Bool();
			c.setCellValue(yesno ? ResSIL.getString("EXPORT_XLS_COMP_Y") : ResSIL.getString("EXPORT_XLS_COMP_N"));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleExt); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			// Lambda star is read through a solver method rather than by property name.
			c.setCellValue(_dformat.format(solver.getLambdaStarVal()));
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			value = _dformat.format(solver.getNumericValue("Pi"));
			unit = (TimeUnit)solver.getTrueProperty("PiUnit");
			c.setCellValue(value + " " + unit.getSymbol());
			// Pi, Sigma and OmegaTest reuse the lambda star style, with thin borders on both
			// sides.
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("Sigma")));
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("OmegaTest")));
			c.setCellStyle(csData);
			
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(solver.getNumericValue("Omega")));
			// Clones with a thick right edge for the last value this method writes, closing the
			// availability group.
			csData = XlsUtils.clone(wb, csData);
			csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
		}
	}

	/**
	 * Thick borders outline each column group; thin borders separate columns inside a group.
	 */
	private final BorderStyle borderStyleExt = BorderStyle.THICK;
	private final BorderStyle borderStyleIn = BorderStyle.THIN;

	public SifTableCompSolver(SifSheets exporter) {
		super(exporter);
	}

	/**
	 * Writes the table with its top-left cell at column i0, row j0. i tracks the current column
	 * and j the next row to create.
	 */
	public void export(Workbook wb, Sheet sheet,
			int i0, int j0) {
		int i = 0, j = 0;
		Row r = null;
		Cell c = null;

		SPart spart = _sif.getPart(SPart.PartID.SOLVERS);

		List<? extends SLogComponent> solvers = spart.getAllComponentsRec();
		// Only the first solver in the recursive component list is exported. The list must hold at
		// least one, since get(0) on an empty list throws.
		SLogComponentSolver solver = (SLogComponentSolver)solvers.get(0);

		Font fTitle = wb.createFont();
		fTitle.setFontHeightInPoints((short)10);
		fTitle.setBold(true);
		
		Font fData = wb.createFont();
		fData.setFontHeightInPoints((short)9); 
	
		// Base styles: a bold 10-point wrapped title style and a 9-point data style. Each is
		// cloned before any border changes below.
		CellStyle csTitle = wb.createCellStyle();
		csTitle.setFont(fTitle);
		csTitle.setWrapText(true);
		
		CellStyle csData = wb.createCellStyle();
		csData.setFont(fData);
		
		SolverExport exporter = null; 
		// The law type picks the strategy that fills the columns after the five identification
		// columns.
		LawType lawType = (LawType)solver.getTrueProperty("LawType"); 
		if (lawType == LawType.CST) {
			exporter = new SolverExportLawCst();
		} else if (lawType == LawType.TPC) {
			exporter = new SolverExportLawTpc();
		} else if (lawType == LawType.LAW_SPEC) {
			exporter = new SolverExportLawSpec();
		}
		
		i = i0; j = j0;

		r = sheet.createRow(j++);
		// Component identification
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_IDT"));
		// These borders are set on the base title style itself. The identification title and every
		// strategy's exportTitles1 cells therefore share a thick top, left and right edge over a
		// thin bottom.
		csTitle.setBorderTop(borderStyleExt); csTitle.setBorderLeft(borderStyleExt); 
		csTitle.setBorderRight(borderStyleExt); csTitle.setBorderBottom(borderStyleIn);
		c.setCellStyle(csTitle);
		// merge cells (row j0, columns i - 1 .. i + 3)
		XlsUtils.addMergeRegion(wb, sheet,
				j0, j0, i - 1, i + 3);
		// Trace with i0 = 0: the title is at index 0, i becomes 1, the merge covers 0 to 4, and i
		// += 4 leaves i = 5 for the law-specific titles.
		i += 4;

		// Parameters
		exporter.exportTitles1(wb, sheet, i0, j0, solver, i, j, r, csTitle);
		
		// next row
		i = i0;
		// Second row, for column titles; i restarts at i0, and j becomes j0 + 2 after this call.
		r = sheet.createRow(j++);
		// Solver ID
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_IDT_SOLVER"));
		// Cloned so the first row's title cells keep their style, while this clone gets thin top
		// and bottom edges.
		csTitle = XlsUtils.clone(wb, csTitle);
		csTitle.setBorderTop(borderStyleIn); csTitle.setBorderBottom(borderStyleIn); csTitle.setBorderLeft(borderStyleExt); 
		csTitle.setBorderRight(borderStyleIn);		
		c.setCellStyle(csTitle);

		// Identif. Particular label
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_IDT_LBL"));
		csTitle = XlsUtils.clone(wb, csTitle);
		csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);

		// Instrument type
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_IDT_TYPE"));
		csTitle = XlsUtils.clone(wb, csTitle);
		csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);

		// Manufacturer
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_IDT_MANUFACTURER"));
		csTitle = XlsUtils.clone(wb, csTitle);
		csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);

		// Data reliability
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_DESC_SIF_SOURCE"));
		csTitle = XlsUtils.clone(wb, csTitle);
		csTitle.setBorderLeft(borderStyleIn); csTitle.setBorderRight(borderStyleExt);
		c.setCellStyle(csTitle);

		// Here i is i0 + 5, after five identification titles. Each strategy clones the style it
		// receives before setting borders.
		exporter.exportTitles2(wb, sheet, i0, j0, solver, i, j, r, csTitle);

		// next row
		i = i0; 
		// Third row, holding the solver's values under the titles above.
		r = sheet.createRow(j++);
		// Solver ID
		c = r.createCell(i++);
		// A non-null boolean reference appends the referenced SIF's name, giving text such as
		// "name (ref. other SIF)".
		SLogComponentSolver solverRef = (SLogComponentSolver)solver.getBooleanReference();
		StringBuffer sb = new StringBuffer();
		sb.append(solver.getExportName());
		if (solverRef != null) {
			sb.append(" (ref. ");
			sb.append(solverRef.getSif().getUserUnderstandableName());
			sb.append(")");
		}
		c.setCellValue(sb.toString());
		csData = XlsUtils.clone(wb, csData);
		csData.setBorderTop(borderStyleIn); csData.setBorderLeft(borderStyleExt); csData.setBorderRight(borderStyleIn);
		// Later clones inherit this thick bottom edge, so every cell in the data row, including
		// the strategy's, closes the table at the bottom.
		csData.setBorderBottom(borderStyleExt);
		c.setCellStyle(csData);

		// Identif. Particular label
		c = r.createCell(i++);
		c.setCellValue(solver.getCompCode().getCode());
		csData = XlsUtils.clone(wb, csData);
		csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleIn);
		c.setCellStyle(csData);

		// Instrument type
		c = r.createCell(i++);
		// TypeInstru is cast to SolverType and its description is written; Manufacturer and
		// DataSource below are written as the stored strings.
		SolverType type = (SolverType)solver.getTrueProperty("TypeInstru");
		c.setCellValue(type.getDesc());
		csData = XlsUtils.clone(wb, csData);
		csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleIn);
		c.setCellStyle(csData);

		// Manufacturer
		c = r.createCell(i++);
		String manufacturer = (String)solver.getTrueProperty("Manufacturer");
		c.setCellValue(manufacturer);
		csData = XlsUtils.clone(wb, csData);
		csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleIn);
		c.setCellStyle(csData);

		// Data reliability
		c = r.createCell(i++);
		String datasource = (String)solver.getTrueProperty("DataSource");
		c.setCellValue(datasource);
		csData = XlsUtils.clone(wb, csData);
		csData.setBorderLeft(borderStyleIn); csData.setBorderRight(borderStyleExt);
		c.setCellStyle(csData);

		// Values start at i0 + 5, the column where the strategy's titles began.
		exporter.exportParams(wb, sheet, i0, j0, solver, i, j, r, csData);
	}
}
