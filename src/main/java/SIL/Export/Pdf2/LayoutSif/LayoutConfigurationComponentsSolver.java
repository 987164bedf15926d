/*
 * Writes the solver rows of a SIF into a PDF configuration table. export walks the components of
 * the solvers part recursively. For each one it adds a code cell, a name cell, the technical cells
 * and an empty PFD cell, while one title cell spans all those rows. The technical cells are left
 * blank when the solver points to a non-solver component. Otherwise they are a
 * type/manufacturer/source cell plus two cells filled by the law helper chosen from the LawType
 * property. Every cell of a row shares the reference flag computed by isRef.
 */
package SIL.Export.Pdf2.LayoutSif;

import Bool.Utils.SILUtils;

import Cvt.Logical.Logical;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.DigitsFormater;
import Util.EnumWithDesc;
import Util.Math.TimeUnit;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.text.NumberFormat;
import java.util.List;

public class LayoutConfigurationComponentsSolver {

    /**
     * Flags a component to be drawn with reference styling. That happens when it belongs to a SIF
     * other than the one being exported, compared by identity rather than equals, or when it
     * carries a boolean reference to another component.
     */
    private static boolean isRef(SSIF sif, SLogComponent comp) {
        if (comp.getSif() != sif) {
            return true;
        }
        if (comp.getBooleanReference() != null) {
            return true;
        }
        return false;
    }

    public static void export(PdfPTable table, SSIF sif, NumberFormat pformat, DigitsFormater dformat) {
        SPart spart = sif.getPart(SPart.PartID.SOLVERS);
        // The listing is recursive, so solvers nested below the part also get a row, and its size
        // sets the title rowspan below.
        List<? extends SLogComponent> components = spart.getAllComponentsRec();

        // title
        PdfPCell cell = LayoutConfiguration.formatCellTitle2(ResSIL.getString("EXPORT_PDF_CONF_SOLVER"));
        // The title fills the first column of every solver row, so its rowspan must equal the
        // number of loop iterations: with 3 solvers it spans 3 rows, and each row then supplies
        // only its remaining cells.
        cell.setRowspan(components.size());
        table.addCell(cell);

        // The cast inside assumes every component of the solvers part is a SLogComponentSolver;
        // any other type throws ClassCastException.
        for (SLogComponent comp : components) {
            // cast
            SLogComponentSolver solver = (SLogComponentSolver) comp;

            // ref
            Logical compRef = (Logical) solver.getBooleanReference();
            // Computed once per solver and passed to every cell of the row, including the cells
            // written by the law helpers, so the whole row is styled the same way.
            boolean isRef = isRef(sif, solver);

            // Solver code
            cell = LayoutConfiguration.formatCellValue(solver.getCompCode().getCode(), isRef);
            table.addCell(cell);

            // Solver Name
            Paragraph conf = new Paragraph();
            String trueName = solver.getExportName();
            LayoutConfiguration.append(conf, trueName, true);

            // The description goes on its own line under the name, and only when it holds more
            // than whitespace.
            String desc = solver.getTrueProperty("Desc").toString();
            if (!desc.trim().isEmpty()) {
                LayoutConfiguration.append(conf, LayoutConfiguration.CR);
                LayoutConfiguration.append(conf, desc);
            }
            // When the reference is a component, two line breaks separate the name block from the
            // name of the SIF that owns the referenced component, set in the reference font.
            if (compRef != null && (compRef instanceof SLogComponent)) {
                LayoutConfiguration.append(conf, LayoutConfiguration.CR);
                LayoutConfiguration.append(conf, LayoutConfiguration.CR);
                LayoutConfiguration.append(conf, ((SLogComponent) compRef).getSif().getUserUnderstandableName(), Fonts.getFontCellRef());
            }
            cell = LayoutConfiguration.formatCellValue(conf, isRef);
            table.addCell(cell);

            // if the solver refers to something other than a solver, leave the config data blank
            if (compRef != null && !(compRef instanceof SLogComponentSolver)) {
                cell = LayoutConfiguration.formatCellValue("", isRef);
                table.addCell(cell);

                cell = LayoutConfiguration.formatCellValue("", isRef);
                table.addCell(cell);

                cell = LayoutConfiguration.formatCellValue("", isRef);
                table.addCell(cell);
            } else {
                // tech conf

                // Type instru
                conf = new Paragraph();
                // The technical cell shows the instrument type description, then the manufacturer
                // and the data source, each on a new line and only when non-empty.
                EnumWithDesc type = (EnumWithDesc) solver.getTrueProperty("TypeInstru");
                LayoutConfiguration.append(conf, type.getDesc());

                String manufacturer = (String) solver.getTrueProperty("Manufacturer");
                if (!manufacturer.isEmpty()) {
                    LayoutConfiguration.append(conf, LayoutConfiguration.CR);
                    LayoutConfiguration.append(conf, manufacturer);
                }
                String inputSource = (String) solver.getTrueProperty("DataSource");
                if (!inputSource.isEmpty()) {
                    LayoutConfiguration.append(conf, LayoutConfiguration.CR);
                    LayoutConfiguration.append(conf, inputSource);
                }

                cell = LayoutConfiguration.formatCellValue(conf, isRef);
                table.addCell(cell);

                // law data
                LawType lawType = (LawType) solver.getTrueProperty("LawType");
                // Each law helper adds exactly two cells, which complete the technical columns
                // together with the cell added just above.
                if (lawType == LawType.CST) {
                    exportLawCst(table, solver, pformat, dformat, isRef);
                } else if (lawType == LawType.TPC) {
                    exportLawTpc(table, solver, pformat, dformat, isRef);
                } else if (lawType == LawType.LAW_SPEC) {
                    exportLawSpec(table, solver, pformat, dformat, isRef);
                }
            }
            // Pfd
            cell = LayoutConfiguration.formatCellValue("", isRef);
            // The PFD column is written empty for referenced and local solvers alike.
            table.addCell(cell);

        }
    }

    /**
     * For the specification law, the first cell shows only the law label and the raw Law property
     * text, and the second cell is empty. The number formats are not used by this variant.
     */
    private static void exportLawSpec(PdfPTable table, SLogComponentSolver solver, NumberFormat pformat, DigitsFormater dformat, boolean withRef) {
        Paragraph conf = new Paragraph();
        conf.setFont(Fonts.getFontCell());

        String value = solver.getProperty("Law").toString();
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW"), value);

        PdfPCell cell = LayoutConfiguration.formatCellValue(conf, withRef);
        table.addCell(cell);

        cell = LayoutConfiguration.formatCellValue("", withRef);
        table.addCell(cell);
    }

    /**
     * For the constant law, one cell lists the dangerous and safe PFD and PFH values, comma
     * separated, followed by the SIL derived from them; the second cell is empty.
     */
    private static void exportLawCst(PdfPTable table, SLogComponentSolver solver, NumberFormat pformat, DigitsFormater dformat, boolean withRef) {
        Paragraph conf = new Paragraph();
        conf.setFont(Fonts.getFontCell());

        String value = ResSIL.getString("EXPORT_PDF_CONF_LAW_CST");
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW"), value);

        value = dformat.format(solver.getNumericValue("SolverPFD"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SOLVER_PFD_DANGEROUS"), value);

        value = dformat.format(solver.getNumericValue("SolverPFH"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SOLVER_PFH_DANGEROUS"), value);

        value = dformat.format(solver.getNumericValue("SolverPFDSafe"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SOLVER_PFD_SAFE"), value);

        value = dformat.format(solver.getNumericValue("SolverPFHSafe"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SOLVER_PFH_SAFE"), value);

        // the SIL is derived from the PFD or the PFH depending on the SIF mode
        if (solver.getSif().isPFD()) {
            // The mode is read from the solver's own SIF, which for a referenced solver can differ
            // from the exported one. In PFD mode SolverPFD is mapped to a SIL; otherwise SolverPFH
            // is used.
            double pfd = solver.getNumericValue("SolverPFD");
            int sil = SILUtils.getSILfromPFD(pfd);
            LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
            LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SOLVER_SIL"), String.valueOf(sil));
        } else {
            double pfh = solver.getNumericValue("SolverPFH");
            int sil = SILUtils.getSILfromPFH(pfh);
            LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
            LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SOLVER_SIL"), String.valueOf(sil));
        }

        PdfPCell cell = LayoutConfiguration.formatCellValue(conf, withRef);
        table.addCell(cell);

        cell = LayoutConfiguration.formatCellValue("", withRef);
        table.addCell(cell);
    }

    /**
     * For the TPC law, the first cell carries lambda, the durations and gamma, and the second
     * carries the test-related parameters. Unlike the other two laws, both cells hold content.
     */
    private static void exportLawTpc(PdfPTable table, SLogComponentSolver solver, NumberFormat pformat, DigitsFormater dformat, boolean withRef) {
        Paragraph conf = new Paragraph();
        conf.setFont(Fonts.getFontCell());

        String value = ResSIL.getString("EXPORT_PDF_CONF_LAW_TPC");
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW"), value);

        // lambda
        value = dformat.format(solver.getNumericValue("Lambda"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_LAMBDA"), value);

        // The H_1 text goes right after the lambda value as its unit, before the next comma.
        LayoutConfiguration.append(conf, LayoutConfiguration.H_1);

        // MTTR
        TimeUnit unit = (TimeUnit) solver.getTrueProperty("MTTRUnit");
        // Each duration is the formatted number followed directly by its unit description, with no
        // space: 8 with a unit described as "h" gives "8h".
        value = dformat.format(solver.getNumericValue("MTTR")) + unit.getDesc();
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_MTTR"), value);

        // t1
        unit = (TimeUnit) solver.getTrueProperty("T1Unit");
        value = dformat.format(solver.getNumericValue("T1")) + unit.getDesc();
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_T1"), value);

        // t0
        unit = (TimeUnit) solver.getTrueProperty("T0Unit");
        value = dformat.format(solver.getNumericValue("T0")) + unit.getDesc();
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_T0"), value);

        double gamma = solver.getNumericValue("Gamma");
        // Gamma is optional: a NaN value means it is not set, and the parameter is left out
        // together with its leading comma.
        if (!Double.isNaN(gamma)) {
            value = dformat.format(gamma);
            LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
            LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_GAMMA"), value);
        }
        PdfPCell cell = LayoutConfiguration.formatCellValue(conf, withRef);
        table.addCell(cell);

        conf = new Paragraph();
        conf.setFont(Fonts.getFontCell());

        // Khi
        boolean yesno = ((CvtBool) solver.getTrueProperty("Khi")).Bool();
        // The boolean Khi flag is printed as 1 or 0 under the X label.
        String value1 = yesno ? "1" : "0";
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_X"), value1);

        // LambdaStar
        value1 = dformat.format(solver.getLambdaStarVal());
        // Lambda star comes from a dedicated getter rather than a named property, and like lambda
        // it is followed by the H_1 suffix.
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_LAMBDASTAR"), value1);

        LayoutConfiguration.append(conf, LayoutConfiguration.H_1);

        // Pi
        TimeUnit unit1 = (TimeUnit) solver.getTrueProperty("PiUnit");
        value1 = dformat.format(solver.getNumericValue("Pi")) + unit1.getDesc();
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_PI"), value1);

        // Sigma
        value1 = dformat.format(solver.getNumericValue("Sigma"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SIGMA"), value1);

        // Omega_Test
        value1 = dformat.format(solver.getNumericValue("OmegaTest"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_OMEGA_TEST"), value1);

        // Omega
        value1 = dformat.format(solver.getNumericValue("Omega"));
        LayoutConfiguration.append(conf, LayoutConfiguration.COMA);
        LayoutConfiguration.appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_OMEGA"), value1);

        // This second TPC cell, together with the first, fills the two law columns of the row.
        cell = LayoutConfiguration.formatCellValue(conf, withRef);
        table.addCell(cell);
    }
}
