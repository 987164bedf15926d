/*
 * Writes one table of a SIF workbook sheet with Apache POI, listing the sensor or actuator
 * components of one part. export writes a heading row, a row of column labels, and then one data
 * row per component, found by walking the part's channels and, for actuators, each channel's
 * component groups. Each row method moves a column index i from cell to cell and hands it on, so
 * that the abstract hooks (subclass columns after the test group) and the partial-stroking columns
 * land under the right headings. Thick borders outline each column group and thin borders separate
 * cells inside it. For non-instrument components the instrument, test and partial-stroking cells
 * are skipped, but i still advances past them so later columns stay aligned.
 */
package SIL.Export.Xls.Sif.Conf;

import Cvt.Logical.FormatLogicals.FormatLogicals;

import SIL.Doc.LawType;
import SIL.Doc.SChanel;
import SIL.Doc.SCompNature;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SPart;
import SIL.Export.Xls.Sif.SifSheets;
import SIL.Export.Xls.Sif.SifTable;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.EnumWithDesc;
import Util.Export.Excel.XlsUtils;
import Util.Math.CvtUnit;
import Util.Math.TimeUnit;

import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class SifTableCompActuSensor extends SifTable
{

	/**
	 * Thick border used on the outer edges of each column group and on the bottom of the last data
	 * row.
	 */
	protected final static BorderStyle borderStyleExt = BorderStyle.THICK;	
	
	/**
	 * Thin border used between cells inside a column group.
	 */
	protected final static BorderStyle borderStyleIn = BorderStyle.THIN;   
	
	public SifTableCompActuSensor(SifSheets exporter)
	{
		super(exporter);
	}

	/**
	 * Writes the group heading row at row j, from column i. Each heading is merged over its
	 * group's width: identity 5 columns, instrument parameters 11, test 3, partial stroking 5.
	 * These widths match the label counts in exportRowSubTitle. Example with i=0: identity spans
	 * 0..4, parameters 5..15, test 16..18, and the hook starts at 19.
	 */
	public void exportRowTitle(Workbook wb,Sheet sheet,
		int i0,int j0,int i,int j)
	{
		Row r = null;
		Cell c = null;
		
		Font fTitle = wb.createFont();
		fTitle.setFontHeightInPoints((short)10);
		fTitle.setBold(true);

		CellStyle csTitle = wb.createCellStyle();
		csTitle.setFont(fTitle);
		csTitle.setWrapText(true);

		// The merge regions below use j0 as their row, so they cover this row only because export
		// passes j0 as j for the heading row.
		r = sheet.createRow(j);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_IDT"));
		// Borders are set once on a style that every heading cell of this row shares, including
		// those written by the hooks. A later change to csTitle would therefore restyle all of
		// them.
		csTitle.setBorderTop(borderStyleExt);
		csTitle.setBorderLeft(borderStyleExt);
		csTitle.setBorderRight(borderStyleExt);
		csTitle.setBorderBottom(borderStyleIn);
		c.setCellStyle(csTitle);
		// Once i++ has moved past the cell, i-1 is the cell's own column, so i-1..i+3 merges 5
		// columns. Adding 4 then puts i on the first column of the next group.
		XlsUtils.addMergeRegion(wb,sheet,j0,j0,i-1,i+3);
		i+=4;
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR"));
		c.setCellStyle(csTitle);
		XlsUtils.addMergeRegion(wb,sheet,j0,j0,i-1,i+9);
		i+=10;
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST"));
		c.setCellStyle(csTitle);
		XlsUtils.addMergeRegion(wb,sheet,j0,j0,i-1,i+1);
		i+=2;		
		// The subclass headings start just after the test group. The partial-stroking heading
		// starts at whatever column the hook returns.
		i = exportRowTitleAdvancedParams(wb,sheet,r,csTitle,i0,j0,i,j);
		i = exportRowTitlePartialStroking(wb,sheet,r,csTitle,i0,j0,i,j);
	}

	protected abstract int exportRowTitleAdvancedParams(Workbook wb,Sheet sheet,Row r,
		CellStyle csTitle,int i0,int j0,int i,int j);

	protected final int exportRowTitlePartialStroking(Workbook wb,Sheet sheet,Row r,
		CellStyle csTitle,int i0,int j0,int i,int j)
	{
		Cell c = null;

		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_COURSEPARTIELLE"));
		c.setCellStyle(csTitle);
		// This merges 5 columns, one for each label that exportRowSubTitlePartialStroking writes.
		XlsUtils.addMergeRegion(wb,sheet,j0,j0,i-1,i+3);
		i+=4;
		
		return i;
	}
	
	/**
	 * Writes one label per column under the headings: 5 identity, 11 instrument-parameter and 3
	 * test labels, then the hook's labels and the 5 partial-stroking labels. The first label reads
	 * as a sensor or an actuator label, depending on getPartID.
	 */
	public void exportRowSubTitle(Workbook wb,Sheet sheet,
		int i0,int j0,int i,int j)
	{
		Row r = null;
		Cell c = null;
		
		Font fTitle = wb.createFont();
		fTitle.setFontHeightInPoints((short)10);
		fTitle.setBold(true);

		CellStyle csTitle = wb.createCellStyle();
		csTitle.setFont(fTitle);
		csTitle.setWrapText(true);

		r = sheet.createRow(j);
		
		c = r.createCell(i++);
		c.setCellValue((getPartID() == SPart.PartID.SENSORS) ?
			ResSIL.getString("EXPORT_XLS_COMP_IDT_SENSOR") :
				ResSIL.getString("EXPORT_XLS_COMP_IDT_ACTUATOR"));
		// The style is cloned before its borders change, so cells already styled keep their own
		// borders. The thick left border opens the identity group.
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderTop(borderStyleIn);
		csTitle.setBorderBottom(borderStyleIn);
		csTitle.setBorderLeft(borderStyleExt);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_IDT_LBL"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);

		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_IDT_TYPE"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_IDT_MANUFACTURER"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_DESC_SIF_SOURCE"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		// The thick right border closes the identity group at the source column.
		csTitle.setBorderRight(borderStyleExt);
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA"));
		csTitle = XlsUtils.clone(wb,csTitle);
		// The thick left border opens the instrument-parameter group at the Lambda column.
		csTitle.setBorderLeft(borderStyleExt);
		csTitle.setBorderRight(borderStyleIn);		
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_DFF"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_DC_D"));
		// DC_D through MTTR reuse the clone made for the DFF column, since they all have thin
		// borders on both sides.
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_DC_S"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_DU"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_DD"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_SU"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_SD"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_SFF"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_MTTR"));
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_INSTR_GAMMA"));
		// Gamma is the last of the 11 parameter columns, so its clone gets a thick right edge.
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleExt);
		c.setCellStyle(csTitle);
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_TEST_LAW"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleExt);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);		
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_TEST_T1"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);		
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_TEST_T0"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleExt);
		c.setCellStyle(csTitle);		
		// The hook receives the style of the T0 cell, which has a thin left and a thick right
		// border.
		i = exportRowSubTitleAdvancedParams(wb,sheet,r,csTitle,i0,j0,i,j);
		i = exportRowSubTitlePartialStroking(wb,sheet,r,csTitle,i0,j0,i,j);
	}

	protected abstract int exportRowSubTitleAdvancedParams(Workbook wb,Sheet sheet,Row r,
		CellStyle csTitle,int i0,int j0,int i,int j);

	protected final int exportRowSubTitlePartialStroking(Workbook wb,Sheet sheet,Row r,
		CellStyle csTitle,int i0,int j0,int i,int j)
	{
		Cell c = null;

		// These labels are written in the same order as the values in
		// exportRowComponentPartialStroking: effective, X, Pi, failures, tests.
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_COURSEPARTIELLE_EFF"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleExt);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);		
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_AV_X"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);		
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_PARAM_AV_PI"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);		
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_COURSEPARTIELLE_PANNES"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleIn);
		c.setCellStyle(csTitle);		
		c = r.createCell(i++);
		c.setCellValue(ResSIL.getString(
			"EXPORT_XLS_COMP_COURSEPARTIELLE_TESTS"));
		csTitle = XlsUtils.clone(wb,csTitle);
		csTitle.setBorderLeft(borderStyleIn);
		csTitle.setBorderRight(borderStyleExt);
		c.setCellStyle(csTitle);		
		
		return i;
	}
	
	/**
	 * Writes the data row at row j for one component. lastRow gives every cell a thick bottom
	 * border, closing the table's outline; other rows get a thin bottom border. comp supplies all
	 * the values, and the three reference arguments only add a "(ref. …)" note to the name.
	 */
	public void exportRowComponent(Workbook wb,Sheet sheet,
		int i0,int j0,int i,int j,boolean lastRow,CellStyle csData,
		SPart spart,SPart spartRef,SChanel chan,SChanel chanRef,
		SLogComponentActuSensor comp,SLogComponentActuSensor compRef)
	{
		Row r = null;
		Cell c = null;
		String value = null;
		TimeUnit unit = null;
		// The component's nature decides whether the instrument-parameter, test and
		// partial-stroking cells are filled or skipped.
		SCompNature compNature = (SCompNature)comp.getTrueProperty(
			"CompNature");

		r = sheet.createRow(j);
		c = r.createCell(i++);
		StringBuffer sb = new StringBuffer();
		sb.append(comp.getExportName());
		// At most one reference note is added, checked in order: part, then channel, then
		// component. The component case names the SIF that the referenced component belongs to.
		if (spartRef != null)
		{
			sb.append(" (ref. ");
			sb.append(spartRef.getUserUnderstandableName());
			sb.append(")");
		} else
		if (chanRef != null)
		{
			sb.append(" (ref. ");
			sb.append(chanRef.getUserUnderstandableName());
			sb.append(")");
		} else
		if (compRef != null)
		{
			sb.append(" (ref. ");
			sb.append(compRef.getSif().getUserUnderstandableName());
			sb.append(")");
		}
		c.setCellValue(sb.toString());
		// The caller's shared data style is cloned rather than modified. The bottom border set
		// here carries into every later clone in this row.
		csData = XlsUtils.clone(wb,csData);
		csData.setBorderTop(borderStyleIn);
		csData.setBorderLeft(borderStyleExt);
		csData.setBorderRight(borderStyleIn);
		if (lastRow) csData.setBorderBottom(borderStyleExt); else
			csData.setBorderBottom(borderStyleIn);
		c.setCellStyle(csData);
		c = r.createCell(i++);
		c.setCellValue(comp.getCompCode().getCode());
		csData = XlsUtils.clone(wb,csData);
		csData.setBorderLeft(borderStyleIn);
		csData.setBorderRight(borderStyleIn);
		c.setCellStyle(csData);
		c = r.createCell(i++);
		EnumWithDesc type = (EnumWithDesc)comp.getTrueProperty(
			"TypeInstru");
		// Instruments show the description of their TypeInstru property. Other natures show the
		// nature's own description.
		c.setCellValue((compNature == SCompNature.INSTRUM) ? type.getDesc() :
				compNature.getDesc());
		csData = XlsUtils.clone(wb,csData);
		csData.setBorderLeft(borderStyleIn);
		csData.setBorderRight(borderStyleIn);
		c.setCellStyle(csData);
		c = r.createCell(i++);
		String manufacturer = (String)comp.getTrueProperty(
			"Manufacturer");
		c.setCellValue(manufacturer);
		csData = XlsUtils.clone(wb,csData);
		csData.setBorderLeft(borderStyleIn);
		csData.setBorderRight(borderStyleIn);
		c.setCellStyle(csData);		
		c = r.createCell(i++);
		String inputSource = (String)comp.getTrueProperty(
			"DataSource");
		c.setCellValue(inputSource);
		csData = XlsUtils.clone(wb,csData);
		csData.setBorderLeft(borderStyleIn);
		csData.setBorderRight(borderStyleExt);
		c.setCellStyle(csData);
		
		// For non-instruments, the else branch advances i by 11, the width of the parameter group,
		// and leaves those cells uncreated.
		if (compNature == SCompNature.INSTRUM)
		{
			c = r.createCell(i++);
			// Dff, DC and DCs are divided by 100 before _pformat. For example, a stored 90 is
			// passed as 0.9.
			c.setCellValue(_dformat.format(
				comp.getNumericValue("Lambda")));
			csData = XlsUtils.clone(wb,csData);
			csData.setBorderLeft(borderStyleExt);
			csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			c = r.createCell(i++);
			c.setCellValue(_pformat.format(
					comp.getNumericValue("Dff")/100.));
			csData = XlsUtils.clone(wb,csData);
			csData.setBorderLeft(borderStyleIn);
			csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);		
			c = r.createCell(i++);
			c.setCellValue(_pformat.format(
					comp.getNumericValue("DC")/100.));
			c.setCellStyle(csData);		
			c = r.createCell(i++);
			c.setCellValue(_pformat.format(
					comp.getNumericValue("DCs")/100.));
			c.setCellStyle(csData);						
			// LambdaDU through SFF reuse the same thin-bordered style as the DFF cell.
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(
					comp.getNumericValue("LambdaDU")));
			c.setCellStyle(csData);		
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(
					comp.getNumericValue("LambdaDD")));
			c.setCellStyle(csData);
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(
					comp.getNumericValue("LambdaSU")));
			c.setCellStyle(csData);
			c = r.createCell(i++);
			c.setCellValue(_dformat.format(
					comp.getNumericValue("LambdaSD")));
			c.setCellStyle(csData);								
			c = r.createCell(i++);
			c.setCellValue(_pformat.format(comp.getSafeFailureFraction()));
			c.setCellStyle(csData);
			c = r.createCell(i++);
			// If MTTR is NaN, the cell shows the not-applicable text. Otherwise it shows the
			// value, a space and the unit symbol chosen by getRealUnit.
			double mttr = comp.getMTTR();
			if (Double.isNaN(mttr))
			{
				c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
			} else
			{
				value = _dformat.format(mttr);
				unit = (TimeUnit)getRealUnit(comp,"MTTR","MTTRUnit");
				c.setCellValue(value+" "+unit.getSymbol());
			}
			c.setCellStyle(csData);
			c = r.createCell(i++);
			// Gamma is shown only when the component reports that gamma is used.
			if (!comp.isGammaUsed())
			{
				c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
			} else
			{
				c.setCellValue(
					_dformat.format(comp.getGammaVal()));
			}
			csData = XlsUtils.clone(wb,csData);
			csData.setBorderLeft(borderStyleIn);
			csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);
		} else
		{
			// skip the instrument parameter columns
			i+=11;
		}

		// The law type is read for every component and passed to both trailing methods, even when
		// the test columns are skipped.
		LawType lawType = (LawType)comp.getTrueProperty(
			"LawType");
		if (compNature == SCompNature.INSTRUM)
		{
			c = r.createCell(i++);
			// Law types other than the three listed leave the cell empty, though it still gets its
			// border.
			switch (lawType)
			{
				case TESTUNITWORK:
					c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST_LAW_0"));
					break;
				case TESTUNITSTOP:
					c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST_LAW_1"));
					break;
				case EXP:
					c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_TEST_LAW_2"));
					break;
				default:
					break;
			}
			csData = XlsUtils.clone(wb,csData);
			csData.setBorderLeft(borderStyleExt);
			csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);
			c = r.createCell(i++);
			// Under the EXP law, T1 and T0 both show the not-applicable text. Other laws show each
			// value with its unit symbol.
			if (lawType == LawType.EXP)
			{
				c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));					
			} else
			{
				value = _dformat.format(
					comp.getNumericValue("T1"));
				unit = (TimeUnit)getRealUnit(comp,"T1","T1Unit");
				c.setCellValue(value+" "+unit.getSymbol());
			}
			csData = XlsUtils.clone(wb,csData);
			csData.setBorderLeft(borderStyleIn);
			csData.setBorderRight(borderStyleIn);
			c.setCellStyle(csData);		
			c = r.createCell(i++);
			if (lawType == LawType.EXP)
			{
				c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));					
			} else
			{
				value = _dformat.format(
					comp.getNumericValue("T0"));
				unit = (TimeUnit)getRealUnit(comp,"T0","T0Unit");
				c.setCellValue(value+" "+unit.getSymbol());
			}
			csData = XlsUtils.clone(wb,csData);
			csData.setBorderLeft(borderStyleIn);
			csData.setBorderRight(borderStyleExt);
			c.setCellStyle(csData);		
		} else
		{
			// skip the test law columns
			i+=3;
		}
		
		// The hook writes from the column after T0, whether the test cells were filled or skipped.
		// Its returned column is where partial stroking begins.
		i = exportRowComponentAdvancedParams(wb,sheet,r,csData,i0,j0,i,j,
			comp,lawType);
		
		i = exportRowComponentPartialStroking(wb,sheet,r,csData,i0,j0,i,j,
			comp,lawType);
	}

	protected abstract int exportRowComponentAdvancedParams(Workbook wb,
		Sheet sheet,Row r,CellStyle csData,int i0,int j0,int i,int j,
		SLogComponentActuSensor comp,LawType tl);
	
	/**
	 * Fills the 5 partial-stroking cells for instruments. For any other nature it creates no cells
	 * and returns i+5, keeping the columns aligned. When the PartialStroking flag is off, the
	 * effective cell shows N and the other four show the not-applicable text.
	 */
	protected final int exportRowComponentPartialStroking(Workbook wb,Sheet sheet,Row r,
		CellStyle csData,int i0,int j0,int i,int j,SLogComponentActuSensor comp,
		LawType tl)
	{
		SCompNature compNature = (SCompNature)comp.getTrueProperty(
			"CompNature");
		if (compNature != SCompNature.INSTRUM) return i+5;

		Cell c = null;
		String value = null;
		TimeUnit unit = null;
		String dispo = null;
		String duree = null;
		String eff = null;
		String pannes = null;
		String nbTests = null;
		
		boolean test = ((CvtBool)comp.getTrueProperty(
			"PartialStroking")).Bool();
		if (test)
		{
			boolean yesno = ((CvtBool)comp.getTrueProperty(
				"KhiPartialStroking")).Bool();
			// When partial stroking is on, availability is Y or N from the KhiPartialStroking
			// flag.
			dispo = (yesno) ?
				ResSIL.getString("EXPORT_XLS_COMP_Y") :
					ResSIL.getString("EXPORT_XLS_COMP_N");
		} else dispo = ResSIL.getString("EXPORT_XLS_COMP_NA");
		if (test)
		{
			value = _dformat.format(
				comp.getNumericValue("PiPartialStroking"));
			// The duration takes its unit through getRealUnit, the same way the MTTR, T1 and T0
			// cells do.
			unit =(TimeUnit)getRealUnit(comp,"PiPartialStroking",
				"PiUnitPartialStroking");
			duree = value+" "+unit.getSymbol();
		} else duree = ResSIL.getString("EXPORT_XLS_COMP_NA");
		eff = (test) ? ResSIL.getString("EXPORT_XLS_COMP_Y") :
			ResSIL.getString("EXPORT_XLS_COMP_N");										
		// EffPartialStroking is divided by 100 before _pformat, as the Dff and DC values are.
		pannes = (test) ?
			_pformat.format(comp.getNumericValue(
				"EffPartialStroking")/100.) :
				ResSIL.getString("EXPORT_XLS_COMP_NA");										
		nbTests = (test) ?
			String.valueOf(
				comp.getNumericValue("nbTestsPartialStroking")) :
					ResSIL.getString("EXPORT_XLS_COMP_NA");										
		// The values are computed in a different order from the one in which they are written. The
		// written order (effective, availability, duration, failures, tests) follows the
		// partial-stroking labels.
		c = r.createCell(i++);
	    c.setCellValue(eff);
	    csData = XlsUtils.clone(wb,csData);
    	csData.setBorderLeft(borderStyleExt);
    	csData.setBorderRight(borderStyleIn);
	    c.setCellStyle(csData);          
		c = r.createCell(i++);
	    c.setCellValue(dispo);
	    csData = XlsUtils.clone(wb,csData);
    	csData.setBorderLeft(borderStyleIn);
    	csData.setBorderRight(borderStyleIn);
	    c.setCellStyle(csData);
		c = r.createCell(i++);
	    c.setCellValue(duree);
	    csData = XlsUtils.clone(wb,csData);
    	csData.setBorderLeft(borderStyleIn);
    	csData.setBorderRight(borderStyleIn);
	    c.setCellStyle(csData);
		c = r.createCell(i++);
	    c.setCellValue(pannes);
	    csData = XlsUtils.clone(wb,csData);
    	csData.setBorderLeft(borderStyleIn);
    	csData.setBorderRight(borderStyleIn);
	    c.setCellStyle(csData);
		c = r.createCell(i++);
	    c.setCellValue(nbTests);
	    csData = XlsUtils.clone(wb,csData);
    	csData.setBorderLeft(borderStyleIn);
    	csData.setBorderRight(borderStyleExt);
	    c.setCellStyle(csData);		
	    
	    return i;
	}
	
	/**
	 * Writes the whole table with its top-left cell at column i0, row j0. One 9-point data style
	 * is created here and handed to every row, and each row clones it before changing borders.
	 */
	public void export(Workbook wb,Sheet sheet,int i0,int j0)
	{
		Font fData = wb.createFont();
		fData.setFontHeightInPoints((short)9);
		
		CellStyle csData = wb.createCellStyle();
		csData.setFont(fData);
		
		int j = j0;

		// j is post-incremented, so the headings go in rows j0 and j0+1 and the components start
		// at j0+2.
		exportRowTitle(wb,sheet,i0,j0,i0,j++);
		exportRowSubTitle(wb,sheet,i0,j0,i0,j++);
		SPart spart = _sif.getPart(getPartID());
		List<SLogComponentActuSensor> components =
			(List<SLogComponentActuSensor>)spart.getAllComponentsRec();
		// rowCount comes from the recursive component list of the part. The last-row border
		// appears only if the traversal below reaches exactly that many components.
		int rowCount = components.size();
		boolean actuator = (getPartID() == SPart.PartID.ACTUATORS);
		// The part is fetched again with the extra false argument. If it has a boolean reference,
		// the channels are read from the referenced part, while both parts are still passed on for
		// the name note.
		spart = _sif.getPart(getPartID(),false);
		SPart spartRef = (SPart)spart.getBooleanReference();
		SPart multi = (spartRef == null) ? spart : spartRef;		
		List<SChanel> chanels = (List<SChanel>)multi.getFLProperty("sons").
			getAttachedLogicals();
		SChanel chanRef;		
		SChanel multiChan;
		SLogComponentActuSensor compRef;
		boolean lastRow;
		int idx = 0;
		for (SChanel ch : chanels)
		{
			// Each channel is handled the same way: if it has a reference, its components are read
			// from the referenced channel.
			chanRef = (SChanel)ch.getBooleanReference();
			multiChan = (chanRef == null) ? ch : chanRef;			
			// Actuator channels hold component groups, which hold the components. Sensor channels
			// hold the components directly.
			if (actuator)
			{
				List<SComponentGroup> groups = (List<SComponentGroup>)multiChan.getFLProperty(
					"sons").getAttachedLogicals();
				for (SComponentGroup grp : groups)
				{
					components = (List<SLogComponentActuSensor>)grp.getFLProperty(
						"sons").getAttachedLogicals();
					for (SLogComponentActuSensor comp : components)
					{
						compRef = (SLogComponentActuSensor)comp.getBooleanReference();						
						// idx counts components across all channels and groups, so only the
						// overall last one gets the thick bottom border.
						lastRow = ((idx+1) == rowCount);
						exportRowComponent(wb,sheet,i0,j0,i0,j++,lastRow,csData,
							spart,spartRef,ch,chanRef,comp,compRef);
						idx++;
					}
				}			
			} else
			{
				components = (List<SLogComponentActuSensor>)multiChan.getFLProperty(
					"sons").getAttachedLogicals();
				for (SLogComponentActuSensor comp : components)
				{
					compRef = (SLogComponentActuSensor)comp.getBooleanReference();
					lastRow = ((idx+1) == rowCount);						
					exportRowComponent(wb,sheet,i0,j0,i0,j++,lastRow,csData,
						spart,spartRef,ch,chanRef,comp,compRef);
					idx++;
				}
			}			
		}
	}

	/**
	 * Chooses the part to export, the first identity label, and whether the group level is
	 * traversed.
	 */
	protected abstract SPart.PartID getPartID();

	// Properties bound to logicals are reported in the standard unit
	protected final CvtUnit getRealUnit(SLogComponent log,String prop,
		String propUnit)
	{
		// The unit is read from propUnit and cast to TimeUnit, so that property must hold a
		// TimeUnit.
		FormatLogicals fl = log.getFLProperty(prop);
		CvtUnit unit =
			(TimeUnit)log.getTrueProperty(propUnit);

		// If prop has a non-empty list of logicals, the stored unit is replaced by its standard
		// unit. Otherwise the stored unit is returned as it is.
		if ((fl.getLogicals() != null) &&
			!fl.getLogicals().isEmpty())
		{
			unit = unit.getStandardUnit();
		}
		return unit;
	}	
}
