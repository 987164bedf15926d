/*
 * Writes the sensor-specific advanced-parameter block of a SIF component table into an Excel sheet
 * through Apache POI. It supplies the title, subtitle and per-component row hooks of the
 * SifTableCompActuSensor base class. The title merges nine cells over nine subtitle headers. Each
 * component row either fills nine cells or skips them, and every hook returns the column after the
 * block. The last column differs from the actuator variant: it shows the DCAlarmedOnly value as a
 * percentage, but only for components in an M-mode channel.
 */
package SIL.Export.Xls.Sif.Conf;

import SIL.Doc.LawType;
import SIL.Doc.SCompNature;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SPart;
import SIL.Export.Xls.Sif.SifSheets;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.Export.Excel.XlsUtils;
import Util.Math.TimeUnit;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class SifTableCompSensor extends SifTableCompActuSensor {

    public SifTableCompSensor(SifSheets exporter) {
        super(exporter);
    }

    @Override
    protected SPart.PartID getPartID() {
        // Selects the sensors part of the SIF as the source of this table's rows.
        return SPart.PartID.SENSORS;
    }

    @Override
    protected int exportRowTitleAdvancedParams(Workbook wb, Sheet sheet, Row r, CellStyle csTitle, int i0, int j0, int i, int j) {
        Cell c;

        // One title cell spans nine columns through the merge on row j0. For example, with i = 4
        // the cell sits in column 4, columns 4 to 12 are merged, and 13 is returned.
        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV"));

        c.setCellStyle(csTitle);

        XlsUtils.addMergeRegion(wb, sheet, j0, j0, (i) - 1, (i + 7));
        i += 8;
        return i;
    }

    @Override
    protected int exportRowSubTitleAdvancedParams(Workbook wb, Sheet sheet, Row r, CellStyle csTitle, int i0, int j0, int i, int j) {
        Cell c;
        
        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_X"));
        // Each border change goes on a clone, because a POI CellStyle is shared by all cells it is
        // set on and changing it would restyle earlier cells.
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderLeft(borderStyleExt);
        csTitle.setBorderRight(borderStyleIn);
        c.setCellStyle(csTitle);

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_LAMBDASTAR"));
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderLeft(borderStyleIn);
        csTitle.setBorderRight(borderStyleIn);
        c.setCellStyle(csTitle);

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_PI"));
        c.setCellStyle(csTitle);

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_SIGMA"));
        c.setCellStyle(csTitle);

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_OMEGA_TEST"));
        c.setCellStyle(csTitle);

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_OMEGA"));
        c.setCellStyle(csTitle); 
        
        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_PROOF_COVERAGE"));        
        c.setCellStyle(csTitle);
        
        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_BEHAVIOR"));         
        c.setCellStyle(csTitle);

        // Ninth header, for the DC alarmed column. Its clone carries the outer right border that
        // ends the block.
        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_DC_ALARMED"));
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderLeft(borderStyleIn);
        csTitle.setBorderRight(borderStyleExt);
        c.setCellStyle(csTitle);
        return i;
    }

    @Override
    protected int exportRowComponentAdvancedParams(Workbook wb, Sheet sheet, Row r, CellStyle csData, int i0, int j0, int i, int j, SLogComponentActuSensor sensor, LawType lawType) {
        Cell c;
        SCompNature compNature = (SCompNature) sensor.getTrueProperty("CompNature");
        String value = null;
        TimeUnit unit = null;
        // Non-INSTRUM components leave the nine cells unwritten but still skip them, which keeps
        // the row aligned with the headers.
        if (compNature != SCompNature.INSTRUM) {
            return i + 9;
        }

        c = r.createCell(i ++);
        // With the EXP law each parameter cell except behavior reads N/A.
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            boolean yesno = ((CvtBool) sensor.getTrueProperty("Khi")).Bool();
            c.setCellValue((yesno) ? ResSIL.getString("EXPORT_XLS_COMP_Y") : ResSIL.getString("EXPORT_XLS_COMP_N"));
        }
        // Cloning here leaves the caller's csData untouched for the rest of its row.
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleExt);
        csData.setBorderRight(borderStyleIn);
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(sensor.getLambdaStarVal()));
        }
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleIn);
        csData.setBorderRight(borderStyleIn);
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        // TESTUNITSTOP also hides Pi. Otherwise the cell joins the formatted value and the symbol
        // of the unit resolved by getRealUnit from PiUnit.
        if ((lawType != LawType.EXP) && (lawType != LawType.TESTUNITSTOP)) {
            value = _dformat.format(sensor.getNumericValue("Pi"));
            unit = (TimeUnit) getRealUnit(sensor, "Pi", "PiUnit");
            c.setCellValue(value + " " + unit.getSymbol());
        } else {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        }
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(sensor.getNumericValue("Sigma")));
        }
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(sensor.getNumericValue("OmegaTest")));
        }
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(sensor.getNumericValue("Omega")));
        }
        c.setCellStyle(csData);
        
        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(sensor.getNumericValue("CoverageTest")));
        }
        c.setCellStyle(csData);         
        
        c = r.createCell(i ++);
        SLogComponentActuSensor.SifComponentBehavior behavior =
                (SLogComponentActuSensor.SifComponentBehavior) sensor.getTrueProperty("CompBehavior");
        // Only DEFAULT prints N/A here, whatever the law type.
        if (behavior == SLogComponentActuSensor.SifComponentBehavior.DEFAULT) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(behavior.getDesc());
        }
        c.setCellStyle(csData);         

        c = r.createCell(i ++);
        // The cast requires the component handed in to be an SLogComponentSensor. Any other
        // subtype throws a ClassCastException.
        boolean mMode = ((SLogComponentSensor) sensor).isInMModeChanel();
        // N/A is shown under EXP or when the sensor is not in an M-mode channel.
        if ((lawType == LawType.EXP) || (!mMode)) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            // DCAlarmedOnly is divided by 100 before _pformat, so a stored 60 is passed as 0.6.
            c.setCellValue(_pformat.format(sensor.getNumericValue("DCAlarmedOnly") / 100.));
        }
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleIn);
        csData.setBorderRight(borderStyleExt);
        c.setCellStyle(csData);
        return i;
    }
}
