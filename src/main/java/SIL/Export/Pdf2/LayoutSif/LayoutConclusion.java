package SIL.Export.Pdf2.LayoutSif;

import Cvt.Document;

import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.WithReportProp;
import SIL.Export.Pdf2.SDocExport;
import SIL.Res.ResSIL;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.ImgTemplate;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Builds the conclusion of the report of a SIF: its requirements (SIL, RRF or PFH), its computed
 * results, the SIL allowed by the architecture of its parts, the SIL achieved and the conclusion,
 * with a picture of the risk reduction factor on the scale of the SIL. The cells and the picture
 * are shared with the conclusion of a system of SIF.
 */
public class LayoutConclusion {

    /** Width of the picture of the risk reduction factor, in points. */
    private static final float RRF_WIDTH = 200f;
    /** Height of the picture of the risk reduction factor, in points. */
    private static final float RRF_HEIGHT = 40f;

    /**
     * @param text the text of the cell
     * @param title true for a title
     * @param highlight true for the SIL achieved (darker)
     * @param conclusion true for the cell of the conclusion
     * @return the cell
     */
    protected static PdfPCell formatCell(String text, boolean title, boolean highlight, boolean conclusion) {
        // Titles are 8 pt bold dark blue and values 10 pt; the achieved SIL is bold too.
        Font font = new Font(SDocExport.getBaseFont(), title ? 8 : 10, (title || highlight) ? Font.BOLD : Font.NORMAL,
                title ? SDocExport.BLUE_DARK : Color.BLACK);
        // A null text gives an empty cell rather than failing.
        PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, font));
        cell.setBorderColor(SDocExport.BLUE_BORDER);
        // The conclusion is left aligned as it can be long text; every other cell is centred.
        cell.setHorizontalAlignment(conclusion ? Element.ALIGN_LEFT : Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPadding(4);
        if (title) {
            cell.setBackgroundColor(SDocExport.BLUE_LIGHT);
        } else if (highlight) {
            cell.setBackgroundColor(SDocExport.BLUE_LIGHT_2);
        }
        return cell;
    }

    /**
     * Draws the risk reduction factor achieved on the scale of the SIL (1 to 4, 10 to 100000),
     * the bands of the SIL in shades of blue, the RRF as a red mark.
     *
     * @param docExporter the report
     * @param canvas where the picture is drawn
     * @param var the SIF or the system
     * @return the picture
     * @throws BadElementException when the picture cannot be made
     */
    protected static ImgTemplate buildImageRRF(SDocExport docExporter, PdfContentByte canvas, WithReportProp var)
            throws BadElementException {
        // The Graphics2D writes into the template; dispose() in the finally block ends that
        // drawing even when a step throws.
        PdfTemplate template = canvas.createTemplate(RRF_WIDTH, RRF_HEIGHT);
        Graphics2D g2 = template.createGraphics(RRF_WIDTH, RRF_HEIGHT, new DefaultFontMapper());
        try {
            double left = 10;
            double right = RRF_WIDTH - 10;
            double top = 8;
            double height = 14;
            // log10 of the RRF from 1 (SIL 0) to 100000 (above SIL 4)
            double width = (right - left) / 5.0;
            Color[] bands = { new Color(240, 240, 240), SDocExport.BLUE_LIGHT_2, SDocExport.BLUE_LIGHT,
                    new Color(160, 190, 225), new Color(110, 150, 205) };
            g2.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 7));
            // Band sil covers RRF 10^sil to 10^(sil+1); the labels under the left edges read 1,
            // 10, 100, 1000, 10000.
            for (int sil = 0; sil < 5; sil++) {
                Rectangle2D band = new Rectangle2D.Double(left + sil * width, top, width, height);
                g2.setColor(bands[sil]);
                g2.fill(band);
                g2.setColor(SDocExport.BLUE_BORDER);
                g2.draw(band);
                g2.setColor(Color.BLACK);
                g2.drawString("SIL " + sil, (float) (band.getCenterX() - 10), (float) (top + height - 4));
                g2.drawString(String.valueOf((long) Math.pow(10, sil)), (float) (band.getX() - 2), (float) (top + height + 9));
            }
            double rrf = var.getComputedRRF();
            // Non-positive and NaN values have no logarithm, so no mark is drawn.
            if (!Double.isNaN(rrf) && rrf > 0) {
                // Clamped to 1..1e5 so the mark stays on the scale. RRF 350: log10 is about 2.54,
                // x is about 10 + 2.54 * 36 = 101.5, inside the SIL 2 band.
                double pos = Math.log10(Math.max(1.0, Math.min(rrf, 1e5)));
                double x = left + pos * width;
                g2.setColor(Color.RED);
                g2.setStroke(new BasicStroke(2f));
                g2.draw(new Line2D.Double(x, top - 4, x, top + height + 2));
            }
        } finally {
            g2.dispose();
        }
        return new ImgTemplate(template);
    }

    /**
     * @param exporter the report of the SIF
     * @return the table of the conclusion of the SIF
     * @throws DocumentException when the table cannot be built
     */
    public static Element createLayout(SifExport exporter) throws DocumentException {
        SSIF sif = exporter.getSif();
        // A PFD SIF gets the RRF columns and the picture; otherwise the PFH columns.
        boolean withRRF = sif.isPFD();
        SDocExport docExporter = exporter.getExporter();

        // The eighth column holds only the picture; the widths are relative.
        PdfPTable table = new PdfPTable(withRRF ? 8 : 7);
        if (withRRF) {
            table.setWidths(new int[] { 120, 120, 130, 130, 130, 140, 240, 400 });
        } else {
            table.setWidths(new int[] { 120, 140, 140, 130, 130, 140, 240 });
        }
        table.setWidthPercentage(100);
        // The whole table goes on one page.
        table.setKeepTogether(true);

        Document doc = docExporter.getCvtDoc();
        // The confidence percentage is shown in the computed RRF title only when propagation is
        // on.
        String percent = doc.getDocOptions().isProperty("Aralia", "Activatepropag")
                ? "(" + doc.getDocOptions().getProperty("Aralia", "ConfPercent") + "%)"
                : "";

        table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_SIL_REQUIRED"), true, false, false));
        boolean withHighDemand = false;
        if (withRRF) {
            table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_RRF_REQUIRED"), true, false, false));
            table.addCell(formatCell(ResSIL.msgFormat("EXPORT_XLS_RES_SIF_RRF_COMPUTED", percent), true, false, false));
        } else {
            // High demand only when the SRS request is exactly PFH_HIGH; a missing SRS means
            // continuous.
            withHighDemand = sif.getSRS() != null && sif.getSRS().getProperty("request") == SIL.Doc.RequestModeType.PFH_HIGH;
            table.addCell(formatCell(ResSIL.getString(withHighDemand ? "EXPORT_XLS_RES_SIF_PFH_HIGH_REQUIRED"
                    : "EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_REQUIRED"), true, false, false));
            table.addCell(formatCell(ResSIL.getString(withHighDemand ? "EXPORT_XLS_RES_SIF_PFH_HIGH_COMPUTED"
                    : "EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_COMPUTED"), true, false, false));
        }
        table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_MAX_SIL_SENSOR"), true, false, false));
        table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_MAX_SIL_ACTUATOR"), true, false, false));
        table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_SIL_REALISED"), true, true, false));
        table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_CONCLUSION"), true, false, true));
        // Added after the last title so it ends the first row; its rowspan of 2 fills the eighth
        // cell of the value row too, so it must stay in this position.
        if (withRRF) {
            PdfPCell cell = new PdfPCell(buildImageRRF(docExporter, docExporter.getPdfWriter().getDirectContent(), sif));
            cell.setBorder(0);
            cell.setRowspan(2);
            table.addCell(cell);
        }

        table.addCell(formatCell(getSrsValue(sif, "expvalue"), false, false, false));
        if (withRRF) {
            table.addCell(formatCell(getSrsValue(sif, "exprrf"), false, false, false));
            // Truncated to an int; a NaN RRF prints as 0.
            table.addCell(formatCell(String.valueOf((int) sif.getComputedRRF()), false, false, false));
        } else {
            table.addCell(formatCell(getSrsValue(sif, "exppfh"), false, false, false));
            table.addCell(formatCell(docExporter.getFormatDigits().formatValue(sif.getPFDorPFH()), false, false, false));
        }
        SPart sensors = sif.getPart(SPart.PartID.SENSORS);
        SPart actuators = sif.getPart(SPart.PartID.ACTUATORS);
        // A missing part leaves its cell empty.
        table.addCell(formatCell(sensors == null ? "" : sensors.getMaxSILOfArchitectureTxt(), false, false, false));
        table.addCell(formatCell(actuators == null ? "" : actuators.getMaxSILOfArchitectureTxt(), false, false, false));
        table.addCell(formatCell(String.valueOf(sif.getAchievedSIL()), false, true, false));
        table.addCell(formatCell(sif.getConclusion(), false, false, true));

        Paragraph paragraph = new Paragraph();
        paragraph.add(table);
        String remark = sif.getRemark();
        // A blank remark adds no note.
        if (remark != null && !remark.trim().isEmpty()) {
            paragraph.add(new Phrase("\n" + remark, Fonts.getFontNote()));
        }
        paragraph.setSpacingAfter(10);
        return paragraph;
    }

    private static String getSrsValue(SSIF sif, String key) {
        Object value = (sif.getSRS() == null) ? null : sif.getSRS().getProperty(key);
        // A missing SRS or property gives an empty cell.
        return (value == null) ? "" : value.toString();
    }
}
