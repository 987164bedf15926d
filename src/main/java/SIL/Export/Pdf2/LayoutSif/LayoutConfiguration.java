/*
 * Builds the configuration table of a SIF report with iText: a seven-column table whose heading
 * row repeats on each page. For sensors and actuators it adds a part title cell spanning several
 * rows, one six-cell row per component, and a closing row with the vote of the part and the
 * configuration of each chanel; LayoutConfigurationComponentsSolver writes the solver rows between
 * them. A component row is drawn in the reference style (gray italic font, very light gray
 * background) when the component belongs to another SIF or has a boolean reference. The public
 * helpers give every cell the same border, padding and fonts.
 */
package SIL.Export.Pdf2.LayoutSif;

import Cvt.Logical.Logical;

import SIL.Doc.LawType;
import SIL.Doc.ParamsMode;
import SIL.Doc.SChanel;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentActuatorPrimSec;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Export.Pdf2.SDocExport;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.DigitsFormater;
import Util.EnumWithDesc;
import Util.Math.TimeUnit;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.text.NumberFormat;
import java.util.List;

/**
 * Builds the table of the configuration of a SIF in its report: for each part (sensors, solver,
 * actuators) one row per component with its code, its name and description, its technical data
 * (type of instrument, manufacturer, source of the data), the parameters of its law and its other
 * parameters, then the configuration of the part (vote and beta). The helpers that format the
 * cells are shared with the writers of the parts.
 */
public class LayoutConfiguration {

    /** New line in a cell. */
    public static final String CR = "\n";
    /** Separator of two parameters. */
    public static final String COMA = ", ";
    /** Unit of a rate (per hour). */
    public static final String H_1 = " h-1";

    /** Number of columns of the table. */
    private static final int NB_COLUMNS = 7;

    // ==========================================================================
    // Cells
    // ==========================================================================

    /**
     * @param title a title of a part
     * @return the cell of the title, on the left of the rows of the part
     */
    public static PdfPCell formatCellTitle2(String title) {
        // Part titles use the title font on BLUE_LIGHT, centred both ways.
        PdfPCell cell = new PdfPCell(new Phrase(title, Fonts.getFontTitle()));
        cell.setBorderColor(SDocExport.BLUE_BORDER);
        cell.setBackgroundColor(SDocExport.BLUE_LIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(3);
        return cell;
    }

    /**
     * @param title a title of a column
     * @return the cell of the title
     */
    public static PdfPCell formatCellTitle(String title) {
        PdfPCell cell = formatCellTitle2(title);
        // Column headings differ from part titles only by the lighter BLUE_LIGHT_2 background.
        cell.setBackgroundColor(SDocExport.BLUE_LIGHT_2);
        return cell;
    }

    /**
     * @param value a text
     * @param isRef true for a value taken from another SIF (a reference)
     * @return the cell of the value
     */
    public static PdfPCell formatCellValue(String value, boolean isRef) {
        // The font also follows isRef, so a reference value is gray italic on a very light gray
        // background.
        return formatCellValue(new Paragraph(value, isRef ? Fonts.getFontCellRef() : Fonts.getFontCell()), isRef);
    }

    /**
     * @param value a paragraph
     * @param isRef true for a value taken from another SIF (a reference)
     * @return the cell of the value
     */
    public static PdfPCell formatCellValue(Paragraph value, boolean isRef) {
        // No horizontal alignment is set, so values are not centred like the titles.
        PdfPCell cell = new PdfPCell(value);
        cell.setBorderColor(SDocExport.BLUE_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPadding(3);
        if (isRef) {
            cell.setBackgroundColor(SDocExport.VERY_LIGHT_GRAY);
        }
        return cell;
    }

    /**
     * @param paragraph a paragraph
     * @param text a text added in the font of the cells
     */
    public static void append(Paragraph paragraph, String text) {
        // Chunks are appended with no spacing, so callers add COMA, CR or H_1 themselves.
        paragraph.add(new Chunk(text, Fonts.getFontCell()));
    }

    /**
     * @param paragraph a paragraph
     * @param text a text
     * @param bold true to add it in bold
     */
    public static void append(Paragraph paragraph, String text, boolean bold) {
        paragraph.add(new Chunk(text, bold ? Fonts.getFontCellBold() : Fonts.getFontCell()));
    }

    /**
     * @param paragraph a paragraph
     * @param text a text
     * @param font its font
     */
    public static void append(Paragraph paragraph, String text, Font font) {
        paragraph.add(new Chunk(text, font));
    }

    /**
     * Adds "name = value", the name in bold.
     *
     * @param paragraph a paragraph
     * @param name the name of the parameter
     * @param value its value
     */
    public static void appendParam(Paragraph paragraph, String name, String value) {
        // For example, appendParam(p, "MTTR", "8h") writes a bold "MTTR = " followed by "8h" in
        // the normal cell font; callers append any unit such as H_1 after it.
        paragraph.add(new Chunk(name + " = ", Fonts.getFontCellBold()));
        paragraph.add(new Chunk(value, Fonts.getFontCell()));
    }

    // ==========================================================================
    // Table
    // ==========================================================================

    /**
     * @param exporter the report of the SIF
     * @return the table of the configuration of the SIF
     * @throws DocumentException when the table cannot be built
     */
    public static Element createLayout(SifExport exporter) throws DocumentException {
        SSIF sif = exporter.getSif();
        SDocExport docExporter = exporter.getExporter();
        NumberFormat pformat = docExporter.getFormatPrct();
        DigitsFormater dformat = docExporter.getFormatDigits();

        PdfPTable table = new PdfPTable(NB_COLUMNS);
        // Relative widths summing to 780, one per column: the part title column gets 60/780, about
        // 7.7% of the page width, and each of the two parameter columns gets 190/780.
        table.setWidths(new int[] { 60, 40, 130, 110, 190, 190, 60 });
        table.setWidthPercentage(100);
        // The first row, the column headings below, repeats at the top of each page the table
        // spans.
        table.setHeaderRows(1);

        // Blank heading above the column taken by the part titles.
        table.addCell(formatCellTitle(""));
        table.addCell(formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_COMPONENT")));
        table.addCell(formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_IDENTICAL")));
        table.addCell(formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_CONFIGURATION")));
        table.addCell(formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_PARAMETERS")));
        table.addCell(formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_OTHER_PARAMETERS")));
        // The last column holds each component's PFD or PFH, labelled after the SIF's mode.
        table.addCell(formatCellTitle(ResSIL.getString(sif.isPFD() ? "EXPORT_PDF_LGD_PFD" : "EXPORT_PDF_LGD_PFH")));

        // Rows follow the headings in this order: sensors, then the solver rows written with the
        // same formatters, then actuators.
        exportPart(table, sif, SPart.PartID.SENSORS, "EXPORT_PDF_CONF_SENSORS", pformat, dformat);
        LayoutConfigurationComponentsSolver.export(table, sif, pformat, dformat);
        exportPart(table, sif, SPart.PartID.ACTUATORS, "EXPORT_PDF_CONF_ACTUATORS", pformat, dformat);

        Paragraph paragraph = new Paragraph();
        paragraph.add(SDocExport.createTitlePhrase(ResSIL.getString("EXPORT_PDF_CONF_TITLE")));
        paragraph.add(table);
        paragraph.setSpacingAfter(10);
        return paragraph;
    }

    /** @return true for a component of another SIF, or defined by a reference */
    private static boolean isRef(SSIF sif, SLogComponent comp) {
        // A component is shown as a reference when it belongs to another SIF or has a boolean
        // reference of any kind.
        return comp.getSif() != sif || comp.getBooleanReference() != null;
    }

    /** Writes the rows of the sensors or of the actuators, then the configuration of the part. */
    private static void exportPart(PdfPTable table, SSIF sif, SPart.PartID partID, String titleKey, NumberFormat pformat,
            DigitsFormater dformat) {
        SPart part = sif.getPart(partID);
        if (part == null) {
            // A missing part adds no rows, not even its title or its configuration row.
            return;
        }
        List<? extends SLogComponent> comps = part.getAllComponentsRec();
        PdfPCell cell = formatCellTitle2(ResSIL.getString(titleKey));
        // The title spans every component row plus the configuration row: three components give a
        // rowspan of 4, and no component gives a rowspan of 1 over the configuration row alone.
        cell.setRowspan(comps.size() + 1);
        table.addCell(cell);

        // Each pass adds six cells; the title cell fills the first column of every row of the part
        // through its rowspan, so each row reaches seven columns.
        for (SLogComponent comp : comps) {
            boolean isRef = isRef(sif, comp);
            table.addCell(formatCellValue(comp.getCompCode() == null ? "" : comp.getCompCode().getCode(), isRef));
            table.addCell(formatCellValue(createNameParagraph(comp), isRef));
            // The reference must be a Logical or null; any other object makes this cast throw
            // ClassCastException.
            Logical ref = (Logical) comp.getBooleanReference();
            // Only a reference that is not itself a component blanks the three parameter columns;
            // a component bound to another component still shows its technical data and
            // parameters.
            if (ref != null && !(ref instanceof SLogComponent)) {
                // a component defined by a variable of another model has no parameter of its own
                table.addCell(formatCellValue("", isRef));
                table.addCell(formatCellValue("", isRef));
                table.addCell(formatCellValue("", isRef));
            } else {
                table.addCell(formatCellValue(createTechParagraph(comp), isRef));
                table.addCell(formatCellValue(createParamsParagraph(comp, pformat, dformat), isRef));
                table.addCell(formatCellValue(createOtherParamsParagraph(comp, pformat, dformat), isRef));
            }
            double value = sif.getPFDorPFH(comp);
            // A NaN or negative value leaves the cell empty.
            table.addCell(formatCellValue((Double.isNaN(value) || value < 0) ? "" : dformat.format(value), isRef));
        }

        // configuration of the part
        Paragraph conf = new Paragraph();
        // The configuration row starts with the vote of the part, then adds one line per chanel,
        // shown as the chanel label and id, " = ", then its configuration.
        appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_CONF"), part.getConfiguration());
        for (ChanelConf chanel : ChanelConf.of(part)) {
            append(conf, CR);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_CHANEL") + " " + chanel._id, chanel._desc);
        }
        cell = formatCellValue(conf, false);
        // Spans the six columns to the right of the title, whose rowspan already covers this row.
        cell.setColspan(NB_COLUMNS - 1);
        table.addCell(cell);
    }

    /** The configuration of a chanel of a part. */
    private static final class ChanelConf {
        final String _id;
        final String _desc;

        ChanelConf(String id, String desc) {
            _id = id;
            _desc = desc;
        }

        static java.util.List<ChanelConf> of(SPart part) {
            java.util.List<ChanelConf> list = new java.util.ArrayList<ChanelConf>();
            // Sons that are not SChanel are skipped, so the list can be shorter than the sons; it
            // keeps their order.
            for (Object son : part.getSons()) {
                if (!(son instanceof SChanel)) {
                    continue;
                }
                SChanel chanel = (SChanel) son;
                Object id = chanel.getProperty("chanelid");
                // The id is the chanel's index in the part; without a ChanelID it prints as an
                // empty string.
                String idTxt = (id instanceof SChanel.ChanelID) ? String.valueOf(((SChanel.ChanelID) id).getIdxInPart()) : "";
                StringBuilder desc = new StringBuilder(chanel.getFullConfiguration());
                Object ccf = chanel.getTrueProperty("ccfactivate");
                // Beta is appended only when the ccfactivate property is a true CvtBool and the
                // chanel has at least two true sons; getEffectiveBeta1(false) supplies it as a
                // fraction.
                if (ccf instanceof CvtBool && ((CvtBool) ccf).Bool() && chanel.getTrueSonsCount() > 1) {
                    desc.append(COMA).append(ResSIL.getString("EXPORT_PDF_CONF_BETA")).append(" = ")
                            .append(formatPercent(chanel.getEffectiveBeta1(false)));
                }
                list.add(new ChanelConf(idTxt, desc.toString()));
            }
            return list;
        }
    }

    /**
     * Formats a fraction as a percentage with at most two decimals: 0.05 gives 5% and 0.0525 gives
     * 5.25%, with separators from the default locale; a new formatter is made on each call.
     */
    private static String formatPercent(double fraction) {
        NumberFormat pformat = NumberFormat.getPercentInstance();
        pformat.setMaximumFractionDigits(2);
        return pformat.format(fraction);
    }

    /** Name, description, component identical to, SIF of the reference. */
    private static Paragraph createNameParagraph(SLogComponent comp) {
        Paragraph conf = new Paragraph();
        // The export name comes first, in bold; each further item goes on its own line.
        append(conf, comp.getExportName(), true);
        Object desc = comp.getTrueProperty("Desc");
        // A blank or whitespace-only description is left out.
        if (desc != null && !desc.toString().trim().isEmpty()) {
            append(conf, CR);
            append(conf, desc.toString());
        }
        SLogComponent identical = comp.getIdenticalTo();
        if (identical != null) {
            append(conf, CR);
            // The identical-to and reference lines use the gray italic reference font, whatever
            // font the rest of the row uses.
            append(conf, ResSIL.getString("EXPORT_PDF_CONF_IDENTICAL") + " " + identical.getCode(), Fonts.getFontCellRef());
        }
        Object ref = comp.getBooleanReference();
        // The SIF of the referenced component is named only when the reference is a component
        // attached to a SIF.
        if (ref instanceof SLogComponent && ((SLogComponent) ref).getSif() != null) {
            append(conf, CR);
            append(conf, ResSIL.getString("EXPORT_PDF_CONF_EXISTING") + " " + ((SLogComponent) ref).getSif().getUserUnderstandableName(),
                    Fonts.getFontCellRef());
        }
        return conf;
    }

    /** Type of instrument, manufacturer, source of the data. */
    private static Paragraph createTechParagraph(SLogComponent comp) {
        Paragraph conf = new Paragraph();
        Object type = comp.getTrueProperty("TypeInstru");
        // The instrument type prints only as an EnumWithDesc description; the manufacturer and the
        // data source follow, each on a new line when not blank.
        if (type instanceof EnumWithDesc) {
            append(conf, ((EnumWithDesc) type).getDesc());
        }
        for (String key : new String[] { "Manufacturer", "DataSource" }) {
            Object value = comp.getTrueProperty(key);
            if (value != null && !value.toString().trim().isEmpty()) {
                append(conf, CR);
                append(conf, value.toString());
            }
        }
        return conf;
    }

    /** @return "value unit" of a time */
    private static String formatTime(SLogComponent comp, String key, String unitKey, DigitsFormater dformat) {
        Object unit = comp.getTrueProperty(unitKey);
        // The unit's description is appended right after the number with no space; a unit that is
        // not a TimeUnit adds nothing.
        return dformat.format(comp.getNumericValue(key)) + ((unit instanceof TimeUnit) ? ((TimeUnit) unit).getDesc() : "");
    }

    /** The law and the failure rates. */
    private static Paragraph createParamsParagraph(SLogComponent comp, NumberFormat pformat, DigitsFormater dformat) {
        Paragraph conf = new Paragraph();
        Object law = comp.getTrueProperty("LawType");
        // The three known laws map to fixed labels; any other EnumWithDesc law prints its
        // description, and anything else prints an empty value.
        appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW"),
                (law == LawType.EXP) ? ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW_0")
                        : (law == LawType.TESTUNITSTOP) ? ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW_1")
                                : (law == LawType.TESTUNITWORK) ? ResSIL.getString("EXPORT_PDF_CONF_TEST_LAW_2")
                                        : ((law instanceof EnumWithDesc) ? ((EnumWithDesc) law).getDesc() : ""));
        if (comp instanceof SLogComponentActuSensor) {
            SLogComponentActuSensor actuSensor = (SLogComponentActuSensor) comp;
            // In DEVELOPED mode the four rates DU, DD, SU and SD are listed, each followed by h-1;
            // otherwise Lambda is listed with DFF and the two coverages DC_D and DC_S.
            if (actuSensor.getProperty(SLogComponentActuSensor.PROPERTY_PARAMS_MODE) == ParamsMode.DEVELOPED) {
                String[][] rates = { { SLogComponentActuSensor.PROPERTY_LAMBDA_DU, "EXPORT_PDF_CONF_LAMBDA_DU" },
                        { SLogComponentActuSensor.PROPERTY_LAMBDA_DD, "EXPORT_PDF_CONF_LAMBDA_DD" },
                        { SLogComponentActuSensor.PROPERTY_LAMBDA_SU, "EXPORT_PDF_CONF_LAMBDA_SU" },
                        { SLogComponentActuSensor.PROPERTY_LAMBDA_SD, "EXPORT_PDF_CONF_LAMBDA_SD" } };
                for (String[] rate : rates) {
                    append(conf, COMA);
                    appendParam(conf, ResSIL.getString(rate[1]), dformat.format(comp.getNumericValue(rate[0])));
                    append(conf, H_1);
                }
            } else {
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_LAMBDA"), dformat.format(comp.getNumericValue("Lambda")));
                append(conf, H_1);
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_DFF"),
                        pformat.format(comp.getNumericValue(SLogComponentActuSensor.PROPERTY_DFF) / 100.0));
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_DC_D"),
                        pformat.format(comp.getNumericValue(SLogComponentActuSensor.PROPERTY_DC_D) / 100.0));
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_DC_S"),
                        pformat.format(comp.getNumericValue(SLogComponentActuSensor.PROPERTY_DC_S) / 100.0));
            }
            append(conf, COMA);
            // The safe failure fraction is already a fraction, so it is not divided by 100.
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SFF"), pformat.format(actuSensor.getSafeFailureFraction()));
            // MTTR is listed only when it is active for the component.
            if (actuSensor.isMTTRActif()) {
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_MTTR"), formatTime(comp, "MTTR", "MTTRUnit", dformat));
            }
        }
        // T1 and T0 are listed only for the two tested laws, T1 first.
        if (law == LawType.TESTUNITSTOP || law == LawType.TESTUNITWORK) {
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_T1"), formatTime(comp, "T1", "T1Unit", dformat));
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_T0"), formatTime(comp, "T0", "T0Unit", dformat));
        }
        // Gamma is listed only for sensor or actuator components that use it.
        if (comp instanceof SLogComponentActuSensor && ((SLogComponentActuSensor) comp).isGammaUsed()) {
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_GAMMA"), dformat.format(comp.getNumericValue("Gamma")));
        }
        return conf;
    }

    /** The parameters of the tests, the partial tests, the coverage and the behaviour. */
    private static Paragraph createOtherParamsParagraph(SLogComponent comp, NumberFormat pformat, DigitsFormater dformat) {
        Paragraph conf = new Paragraph();
        Object law = comp.getTrueProperty("LawType");
        // The test parameters (Khi, lambda star, Pi, Sigma, OmegaTest, Omega) are written only for
        // the two tested laws.
        boolean tested = law == LawType.TESTUNITSTOP || law == LawType.TESTUNITWORK;
        // Records whether anything was written, so the coverage entry gets a leading comma only
        // when something comes before it.
        boolean first = true;
        if (tested) {
            Object khi = comp.getTrueProperty("Khi");
            // Khi prints as 1 only for a true CvtBool; an absent or other value prints 0.
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_X"), (khi instanceof CvtBool && ((CvtBool) khi).Bool()) ? "1" : "0");
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_LAMBDASTAR"), dformat.format(comp.getLambdaStarVal()));
            append(conf, H_1);
            // Pi applies only to TESTUNITWORK.
            if (law == LawType.TESTUNITWORK) {
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_PI"), formatTime(comp, "Pi", "PiUnit", dformat));
            }
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_SIGMA"), dformat.format(comp.getNumericValue("Sigma")));
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_OMEGA_TEST"), dformat.format(comp.getNumericValue("OmegaTest")));
            append(conf, COMA);
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_OMEGA"), dformat.format(comp.getNumericValue("Omega")));
            first = false;
        }
        if (comp instanceof SLogComponentActuSensor) {
            SLogComponentActuSensor actuSensor = (SLogComponentActuSensor) comp;
            if (!first) {
                append(conf, COMA);
            }
            appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_PROOF_TEST_COVERAGE"),
                    pformat.format(comp.getNumericValue(SLogComponentActuSensor.PROPERTY_COVERAGE_TEST) / 100.0));
            // Sensors also list the alarmed-only coverage, which is stored in percent like the
            // other coverages.
            if (comp instanceof SLogComponentSensor) {
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_DC_ALARMED"),
                        pformat.format(comp.getNumericValue(SLogComponentSensor.PROPERTY_DC_ALARMED_ONLY) / 100.0));
            }
            if (comp instanceof SLogComponentActuatorPrimSec) {
                // The repair entry prints the yes label only for a true CvtBool, and the no label
                // otherwise.
                Object repair = comp.getTrueProperty(SLogComponentActuSensor.PROPERTY_REPAIR_PRS);
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_REPAIR_PRS"), ResSIL.getString(
                        (repair instanceof CvtBool && ((CvtBool) repair).Bool()) ? "EXPORT_PDF_COMP_Y" : "EXPORT_PDF_COMP_N"));
            }
            // Partial stroking goes on a new line under a bold heading, with its efficiency in
            // percent and its number of tests.
            if (actuSensor.withTestPartials()) {
                append(conf, CR);
                append(conf, ResSIL.getString("EXPORT_PDF_CONF_PARTIALSTROKING"), true);
                append(conf, " ");
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_PARTIALSTROKING_EFF"),
                        pformat.format(comp.getNumericValue(SLogComponentActuSensor.PROPERTY_EFF_PARTIAL_STROKING) / 100.0));
                append(conf, COMA);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_PARTIALSTROKING_NBTESTS"),
                        dformat.format(comp.getNumericValue(SLogComponentActuSensor.PROPERTY_NB_TESTS_PARTIAL_STROKING)));
            }
            Object behavior = comp.getTrueProperty(SLogComponentActuSensor.PROPERTY_COMP_BEHAVIOR);
            // The behaviour line is added only for a value other than DEFAULT that has a
            // description.
            if (behavior != SLogComponentActuSensor.SifComponentBehavior.DEFAULT && behavior instanceof EnumWithDesc) {
                append(conf, CR);
                appendParam(conf, ResSIL.getString("EXPORT_PDF_CONF_BEHAVIOR"), ((EnumWithDesc) behavior).getDesc());
            }
        }
        return conf;
    }
}
