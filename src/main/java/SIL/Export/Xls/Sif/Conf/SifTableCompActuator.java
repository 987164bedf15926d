/*
 * Writes the actuator-specific advanced-parameter block of a SIF component table into an Excel
 * sheet through Apache POI. It fills the three hooks that the SifTableCompActuSensor base class
 * calls: the title row, the subtitle row and one data row per component. The block is nine columns
 * wide throughout. The title merges nine cells, the subtitle writes nine headers, and each
 * component row either writes nine cells or skips nine. Each hook takes the starting column i and
 * returns the column just after the block, so the caller can keep placing columns after it.
 */
package SIL.Export.Xls.Sif.Conf;

import SIL.Doc.LawType;
import SIL.Doc.SCompNature;
import SIL.Doc.SLogComponentActuSensor;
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

public class SifTableCompActuator extends SifTableCompActuSensor {

    public SifTableCompActuator(SifSheets exporter) {
        super(exporter);
    }

    /**
     * Tells the base class which part of the SIF these rows are read from, here the actuators.
     */
    @Override
    protected SPart.PartID getPartID() {
        return SPart.PartID.ACTUATORS;
    }

    @Override
    protected int exportRowTitleAdvancedParams(Workbook wb, Sheet sheet, Row r, CellStyle csTitle, int i0, int j0, int i, int j) {
        Cell c;

        // Only one title cell is written, and the merge below stretches it over all nine subtitle
        // columns. For example, with i = 10 on entry the cell goes in column 10, i becomes 11,
        // columns 10 to 18 of row j0 are merged, and 19 is returned.
        c = r.createCell(i++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV"));

        c.setCellStyle(csTitle);

        XlsUtils.addMergeRegion(wb, sheet, j0, j0, (i) - 1, (i + 7));
        // Skips the eight merged-over columns so the returned index equals the column after the
        // last subtitle header.
        i += 8;
        return i;
    }

    @Override
    protected int exportRowSubTitleAdvancedParams(Workbook wb, Sheet sheet, Row r, CellStyle csTitle, int i0, int j0, int i, int j) {
        Cell c;
        
        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_X"));
        // The style is cloned before its borders change because a POI CellStyle applies to every
        // cell it is set on. Editing the caller's csTitle in place would restyle cells already
        // written with it. The first header gets the outer border on its left.
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderLeft(borderStyleExt);
        csTitle.setBorderRight(borderStyleIn);
        c.setCellStyle(csTitle);

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_LAMBDASTAR"));
        // Headers two to eight share this style, which has inner borders on both sides.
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

        c = r.createCell(i ++);
        c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_PARAM_AV_REPAIR_PRS"));
        // The ninth header closes the block with an outer right border, lining up with the end of
        // the merged title.
        csTitle = XlsUtils.clone(wb, csTitle);
        csTitle.setBorderLeft(borderStyleIn);
        csTitle.setBorderRight(borderStyleExt);
        c.setCellStyle(csTitle);
        return i;
    }

    @Override
    protected int exportRowComponentAdvancedParams(Workbook wb, Sheet sheet, Row r, CellStyle csData, int i0, int j0, int i, int j, SLogComponentActuSensor actuator, LawType lawType) {
        Cell c;
        // Properties come back untyped and are cast. A value of another type fails the cast with a
        // ClassCastException.
        SCompNature compNature = (SCompNature) actuator.getTrueProperty("CompNature");
        String value = null;
        TimeUnit unit = null;
        // A component that is not INSTRUM gets no cells, but the index still advances by nine so
        // later columns stay under their headers.
        if (compNature != SCompNature.INSTRUM) {
            return i + 9;
        }
      
        c = r.createCell(i ++);
        // Under the EXP law every column except the behavior column shows the N/A text.
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            boolean yesno = ((CvtBool) actuator.getTrueProperty("Khi")).Bool();
            c.setCellValue((yesno) ? ResSIL.getString("EXPORT_XLS_COMP_Y") : ResSIL.getString("EXPORT_XLS_COMP_N"));
        }
        // Cloned first so the csData passed in by the caller is never altered.
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleExt);
        csData.setBorderRight(borderStyleIn);
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(actuator.getLambdaStarVal()));
        }
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleIn);
        csData.setBorderRight(borderStyleIn);
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        // Pi is N/A for TESTUNITSTOP as well as EXP. Otherwise the cell shows the formatted value,
        // one space, and the symbol of the unit that getRealUnit resolves from the PiUnit
        // property.
        if ((lawType != LawType.EXP) && (lawType != LawType.TESTUNITSTOP)) {
            value = _dformat.format(actuator.getNumericValue("Pi"));
            unit = (TimeUnit) getRealUnit(actuator, "Pi", "PiUnit");
            c.setCellValue(value+" "+unit.getSymbol());
        } else {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        }
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(actuator.getNumericValue("Sigma")));
        }
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(actuator.getNumericValue("OmegaTest")));
        }
        c.setCellStyle(csData);

        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(actuator.getNumericValue("Omega")));
        }
        c.setCellStyle(csData);
        
        c = r.createCell(i ++);
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(_dformat.format(actuator.getNumericValue("CoverageTest")));
        }
        c.setCellStyle(csData);        
        
        c = r.createCell(i ++);
        SLogComponentActuSensor.SifComponentBehavior behavior =
                (SLogComponentActuSensor.SifComponentBehavior) actuator.getTrueProperty("CompBehavior");
        // The behavior column ignores the law type. Only DEFAULT shows N/A, and any other behavior
        // shows its description.
        if (behavior == SLogComponentActuSensor.SifComponentBehavior.DEFAULT) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            c.setCellValue(behavior.getDesc());
        }
        c.setCellStyle(csData);          

        c = r.createCell(i ++);
        // The last column is specific to actuators. It shows the SafePRsRepair flag as Y or N
        // text, in a cloned style whose outer right border closes the row's block.
        if (lawType == LawType.EXP) {
            c.setCellValue(ResSIL.getString("EXPORT_XLS_COMP_NA"));
        } else {
            boolean yesno = ((CvtBool) actuator.getTrueProperty("SafePRsRepair")).Bool();
            c.setCellValue((yesno) ? ResSIL.getString("EXPORT_XLS_COMP_Y") : ResSIL.getString("EXPORT_XLS_COMP_N"));
        }
        csData = XlsUtils.clone(wb, csData);
        csData.setBorderLeft(borderStyleIn);
        csData.setBorderRight(borderStyleExt);
        c.setCellStyle(csData);
        return i;
    }
}
