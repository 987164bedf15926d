/*
 * Adds a PDF section to a printout only when the option value is Boolean true. The section starts
 * with a titled header. It then adds one labelled table for each component whose planning is not
 * empty, and ends with a page break. Components come from the document's logical manager and are
 * kept only if they implement OComponentWithPM. They are sorted by name. For each one, the periods
 * from getAllPeriodsInOne are loaded into an OModelTablePM, which PdfTableWriter turns into a
 * PdfPTable.
 */
package Petro.Planning.Pdf;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;

import Petro.Box.PM.OModelTablePM;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroManager;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Res.ResPetro;

import Util.Export.Pdf.PdfTableWriter;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OptPrintPMByComp implements PrintableOptions.PrintableOption {

    public OptPrintPMByComp() {

    }

    @Override
    public int printOrder() {
        return 2;
    }

    @Override
    public void export(PdfWriter writer, Document pdfDoc, Cvt.Document cvtDoc, Object obj) throws DocumentException {
        // Null, a non-Boolean value or false all leave the PDF untouched, so the section appears
        // only when the option is explicitly true.
        if ((obj == null) || !(obj instanceof Boolean) || !((Boolean) obj)) return;


        Phrase phrase = new Phrase(ResPetro.getString("DLG_PRINT_OPTIONS_PM_BY_COMP_TITLE"),
                new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
        LineSeparator ls = new LineSeparator();
        // A negative offset draws the rule below the baseline, so it underlines the title instead
        // of crossing it.
        ls.setOffset(-5);

        Paragraph compHeader = new Paragraph();
        compHeader.add(phrase);

        compHeader.add(ls);
        // The three line breaks leave blank space between the section title and the first
        // component block.
        compHeader.add(Chunk.NEWLINE);
        compHeader.add(Chunk.NEWLINE);
        compHeader.add(Chunk.NEWLINE);

        pdfDoc.add(compHeader);

        List<OComponentWithPM> componentPM = new ArrayList<>();

        PetroManager petroManager = (PetroManager) cvtDoc.getLogicalManager();
        // This walks every logical of the component types. Only OComponentWithPM instances with
        // non-empty planning are kept, so a component without planning produces no table at all.
        Iterator<? extends Logical> it = petroManager.iterator(petroManager.getComponentTypes());
        while (it.hasNext()) {
            Logical log = it.next();
            if (log instanceof OComponentWithPM && !((OComponentWithPM) log).isEmptyPlanning()) 
                componentPM.add((OComponentWithPM) log);
        }

        // Sorting by name makes the printed order independent of the manager's iteration order.
        Collections.sort(componentPM, new LogComparatorName());

        for (OComponentWithPM comp : componentPM) {

            // A fresh model for each component keeps one component's periods out of another's
            // table.
            OModelTablePM model = new OModelTablePM();
            // The component's periods are merged into one set and added to the model in the order
            // the list returns them.
            CvtPeriodSet periodSet = comp.getAllPeriodsInOne();
            List<CvtPeriod> periods = periodSet.getPeriods();
            Iterator itPeriods = periods.iterator();
            while (itPeriods.hasNext()) {
                CvtPeriod period = (CvtPeriod) itPeriods.next();
                model.addPeriods(period);
            }

            // The filled model is rendered as a PDF table with the default cell styles.
            PdfPTable table = PdfTableWriter.exportTable(writer, null, model, CellStyleProvider.DEFAULT_STYLE_PROVIDER);

            // The label is the component's export name followed by " :", in bold underlined
            // 10-point text, and the table follows directly under it.
            phrase = new Phrase(comp.getExport() + " :",
                    new Font(CellStyleProvider.FONT_DEFAULT, 10, Font.BOLD | Font.UNDERLINE));

            compHeader = new Paragraph();
            compHeader.add(phrase);
            compHeader.add(table);
            compHeader.add(Chunk.NEWLINE);
            compHeader.add(Chunk.NEWLINE);

            pdfDoc.add(compHeader);

        }

        // The next printable option starts on a fresh page.
        pdfDoc.newPage();

    }
}
