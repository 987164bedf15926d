/*
 * Builds the SIF description block of the PDF: a two-column label/value table of SRS properties,
 * wrapped in a paragraph with spacing after it. createLayout feeds a fixed list of property names
 * through a local consumer that adds a row only for non-blank values, so the call order sets the
 * row order. displayPST inserts the combined PST row after the location rows.
 */
package SIL.Export.Pdf2.LayoutSif;

import Bool.SRS.LogSRS;
import Bool.SRS.PropSRS;

import Cvt.Res.ResCvt;

import SIL.Doc.SSIF;
import SIL.Export.Pdf2.SDocExport;
import SIL.Res.ResSIL;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.function.Consumer;

public class LayoutDesc {

    /**
     * The label phrase is added with addCell(Phrase), so it takes the default cell style set in
     * createLayout.
     */
    protected static Phrase formatPhraseTitle(String title) {
        return new Phrase(title, new Font(SDocExport.getBaseFont(), 10, Font.BOLD));
    }

    /**
     * The value cell is built as a PdfPCell, so the table's default cell style does not apply, and
     * it sets its own border colour and bottom padding instead.
     */
    protected static PdfPCell formatCellValue(String value) {
        PdfPCell cell = new PdfPCell(new Phrase(value, new Font(SDocExport.getBaseFont(), 10)));
        cell.setBorderColor(SDocExport.BLUE_BORDER);
        cell.setPaddingBottom(5);
        return cell;
    }

    /*
     * Add the global description in the pdf export
     */
    public static Element createLayout(SifExport exporter) throws DocumentException {

        SSIF sif = exporter.getSif();
        // create a table with 2 columns
        PdfPTable tableDesc = new PdfPTable(2);
        // The widths are relative: the label column gets 40/192 of the width, about 21%, and the
        // value column the rest.
        tableDesc.setWidths(new int[]{40, 152});
        tableDesc.setWidthPercentage(100);

        // Format default cell
        tableDesc.getDefaultCell().setBorderColor(SDocExport.BLUE_BORDER);
        tableDesc.getDefaultCell().setBackgroundColor(SDocExport.BLUE_LIGHT);
        tableDesc.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableDesc.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        tableDesc.getDefaultCell().setPaddingLeft(5);
        tableDesc.getDefaultCell().setPaddingBottom(5);

        // Display field by field
        LogSRS srs = sif.getSRS();
        Consumer<String> consumer = new Consumer<String>() {
            @Override
            public void accept(String prop) {
                // Null or whitespace-only properties are skipped, so an unset field produces no
                // row instead of an empty one. The label text comes from the resource key mapped
                // from the property name.
                Object val = srs.getProperty(prop);
                if (val != null && !val.toString().isBlank()) {
                    String ress = ResCvt.getString(PropSRS.getResKey(prop));
                    tableDesc.addCell(formatPhraseTitle(ress));
                    tableDesc.addCell(formatCellValue(val.toString()));
                }
            }
        };

        consumer.accept("loc");
        consumer.accept("unit");
        consumer.accept("func");
        consumer.accept("Desc");
        consumer.accept("sensorsloc");
        consumer.accept("solverloc");
        consumer.accept("actuloc");

       // Called here so the PST row, when present, falls between the actuloc and pid rows.
       displayPST(tableDesc, srs);

        consumer.accept("pid");
        consumer.accept("source");
        consumer.accept("cmt");
        consumer.accept("defState");
        consumer.accept("defStateInd");

        consumer.accept("srcDemand");

        consumer.accept("requirementShutDown");

        consumer.accept("requirementOnOffTension");

        consumer.accept("requirementReset");

        consumer.accept("requirementProcessRes");

        consumer.accept("requirementByPass");

        consumer.accept("requirementMajorAccident");

        consumer.accept("requirementApplProgramm");

        consumer.accept("cyberThreatId");

        consumer.accept("cyberPotentialConseq");

        consumer.accept("cyberConsiderVarPhases");

        consumer.accept("cyberAddRiskReduction");

        consumer.accept("cyberTakenMeasured");

        // display
        Paragraph p1 = new Paragraph();
        // Wrapping the table in a paragraph lets the spacing of 10 after it separate the block
        // from what follows.
        p1.add(tableDesc);
        p1.setSpacingAfter(10);
        return p1;
    }



    // Adds the PST row only when both the required and the acquired PST are set
    private static void displayPST(PdfPTable tableDesc, LogSRS srs) {
        // Both values must be set; otherwise neither the label nor the value cell is added, which
        // keeps the two-column table balanced.
        Object requiredPST = srs.getProperty("exppst");
        Object acquiredPST = srs.getProperty("acqpst");
        if (requiredPST == null || acquiredPST == null || requiredPST.toString().isBlank() || acquiredPST.toString().isBlank()) {
            return;
        }
        // The label uses the required-PST resource string even though the row shows both values.
        tableDesc.addCell(formatPhraseTitle(ResSIL.getString("EXPORT_XLS_DESC_SIF_REQUIRED_PST")));

        // Once the guard passes, both strings are non-blank, so both parts below are appended.
        // This gives "2 X <required label> / 1 Y <acquired label>", where X and Y are the
        // exppstTimes and acqpstTimes texts.
        String sifRequieredPST = srs.getProperty("exppst").toString();
        String sifAcquiredPST = srs.getProperty("acqpst").toString();
        StringBuilder sb = new StringBuilder();
        if (sifRequieredPST != null && !sifRequieredPST.isEmpty()) {
            sb.append(sifRequieredPST + " " + srs.getProperty("exppstTimes").toString() + " " + ResSIL.getString("EXPORT_XLS_DESC_SIF_REQUIRED_PST"));
        }
        if (sifAcquiredPST != null && !sifAcquiredPST.isEmpty()) {
            if (sb.length() != 0) {
                sb.append(" / ");
            }
            sb.append(sifAcquiredPST + " " + srs.getProperty("acqpstTimes").toString() + " " + ResSIL.getString("EXPORT_XLS_DESC_SIF_ACQUIRED_PST"));
        }

        // PST
        tableDesc.addCell(formatCellValue(sb.length() != 0 ? sb.toString() : ""));

    }

}
