/*
 * Builds a small configuration summary table in a sheet, starting at column i0 and row j0. It
 * writes a bold, wrapped header row, then one data row for the sensors part and one for the
 * actuators part of the SIF. Each data row shows the part name, the part's sons count, its
 * configuration text, whether a nonzero effective beta applies, and the values of
 * getEffectiveBeta(false) and getEffectiveBeta(true). Borders are arranged so the three rows form
 * one framed block: the header carries the outer top edge, and the actuator row carries the outer
 * bottom edge.
 */
package SIL.Export.Xls.Sif.Conf;

import SIL.Doc.SPart;
import SIL.Export.Xls.Sif.SifSheets;
import SIL.Export.Xls.Sif.SifTable;
import SIL.Res.ResSIL;

import Util.Export.Excel.XlsUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Summary of configuration
 */

public class SifTableConf1 extends SifTable {

    public SifTableConf1(SifSheets exporter) {
        super(exporter);
    }

    public void export(Workbook wb, Sheet sheet, int i0, int imax, int j0) {
        Row r = null;
        Cell c = null;
        Font fTitle, fData;
        int i = i0;

        fTitle = wb.createFont();
        fTitle.setFontHeightInPoints((short) 10);
        fTitle.setBold(true);

        fData = wb.createFont();
        fData.setFontHeightInPoints((short) 9);

        //Title
        CellStyle csTitle = wb.createCellStyle();
        csTitle.setFont(fTitle);
        csTitle.setWrapText(true);

        int j = j0;
        r = sheet.createRow(j++);
        // Doubled height gives the wrapped header text room for two lines.
        r.setHeightInPoints(2 * sheet.getDefaultRowHeightInPoints());

        // The first header cell is left blank, sitting above the part-name column.
        c = r.createCell(i++);
        c.setCellValue("");

        csTitle.setBorderTop(borderStyleExt);
        csTitle.setBorderLeft(borderStyleExt);
        csTitle.setBorderRight(borderStyleIn);
        csTitle.setBorderBottom(borderStyleIn);
        c.setCellStyle(csTitle);

        c = r.createCell(i++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NUMBER_OF_CHANELS"));
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderLeft(borderStyleIn);
        c.setCellStyle(csTitle);

        c = r.createCell(i++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_CONF_OF_CHANELS"));
        c.setCellStyle(csTitle);

        c = r.createCell(i++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_DCC"));
        c.setCellStyle(csTitle);

        c = r.createCell(i++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_BETA_CHANELS"));
        c.setCellStyle(csTitle);

        c = r.createCell(i++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_BETA_DD_CHANELS"));
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderRight(borderStyleExt);
        csTitle.setBorderLeft(borderStyleIn);
        c.setCellStyle(csTitle);

        // Inner top and bottom borders for the sensor row. Left and right edges are set per cell
        // in createPartLine.
        CellStyle csData = wb.createCellStyle();

        csData.setFont(fData);
        csData.setBorderTop(borderStyleIn);
        csData.setBorderBottom(borderStyleIn);
        createPartLine(_sif.getPart(SPart.PartID.SENSORS), wb, sheet, csData, i0, j++);

        // The actuator row gets its own style because createPartLine edits the style it receives,
        // and this row needs the outer bottom border that closes the table.
        CellStyle csData1 = wb.createCellStyle();

        csData1.setFont(fData);
        csData1.setBorderTop(borderStyleIn);
        csData1.setBorderBottom(borderStyleExt);
        createPartLine(_sif.getPart(SPart.PartID.ACTUATORS), wb, sheet, csData1, i0, j++);
    }

    /**
     * Writes one six-cell row for a part at row j0. The first cell's borders are set directly on
     * the style passed in, and later cells use clones. Each row therefore needs its own style
     * object, as export provides.
     */
    private void createPartLine(SPart part, Workbook wb, Sheet sheet, CellStyle csData, int i0, int j0) {
        int i = i0;
        Row r = sheet.createRow(j0);
        String ynTxt = null, betaTxt = null, betaddTxt = null;
        Cell c = null;

        c = r.createCell(i++);
        c.setCellValue(getPartName(part));
        csData.setBorderLeft(borderStyleExt);
        csData.setBorderRight(borderStyleIn);
        c.setCellStyle(csData);

        c = r.createCell(i++);
        c.setCellValue(String.valueOf(part.getSonsCount()));
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleIn);
        c.setCellStyle(csData);

        c = r.createCell(i++);
        c.setCellValue(part.getConfiguration());
        c.setCellStyle(csData);

        // The false and true arguments feed the beta and beta DD columns respectively.
        double beta = part.getEffectiveBeta(false);
        double betadd = part.getEffectiveBeta(true);

        // The fallback to N with two N/A cells applies only when both betas are exactly zero. If
        // either is nonzero, both are formatted; beta 0.1 with betadd 0 gives Y, then 0.1 and 0
        // through _pformat.
        if ((beta == 0) && (betadd == 0)) {
            ynTxt = ResSIL.getString("EXPORT_XLS_COMP_N");
            betaTxt = ResSIL.getString("EXPORT_XLS_COMP_NA");
            betaddTxt = ResSIL.getString("EXPORT_XLS_COMP_NA");
        } else {
            ynTxt = ResSIL.getString("EXPORT_XLS_COMP_Y");
            betaTxt = _pformat.format(beta);
            betaddTxt = _pformat.format(betadd);
        }

        c = r.createCell(i++);
        c.setCellValue(ynTxt);
        c.setCellStyle(csData);

        c = r.createCell(i++);
        c.setCellValue(betaTxt);
        c.setCellStyle(csData);

        c = r.createCell(i++);
        c.setCellValue(betaddTxt);
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderRight(borderStyleExt);
        csData.setBorderLeft(borderStyleIn);
        c.setCellStyle(csData);
    }

    /**
     * Matches the partid property by identity against the two enum constants. Any other part gets
     * an empty name.
     */
    private String getPartName(SPart part) {
        if (part.getProperty("partid") == SPart.PartID.SENSORS) {
            return ResSIL.getString("EXPORT_XLS_COMP_PART_SENSORS");
        } else if (part.getProperty("partid") == SPart.PartID.ACTUATORS) {
            return ResSIL.getString("EXPORT_XLS_COMP_PART_ACTUATORS");
        } else {
            return "";
        }
    }
}
