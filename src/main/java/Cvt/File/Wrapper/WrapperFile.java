/*
 * Defines the common base for wrappers that turn a file into PDF content, either laid out into an
 * open document by exportPDF or appended as new pages to an existing PDF. The File overload of
 * appendToPDF reads the whole PDF into memory and then hands the bytes to the byte-array overload
 * together with a stream over the same file. scaleToFit is the shared helper that shrinks an image
 * to the document's printable area.
 */
package Cvt.File.Wrapper;

import Cvt.File.LogFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public abstract class WrapperFile {

    public abstract void exportPDF(PdfWriter writer, Document pdfDoc, LogFile log) throws DocumentException;

   public final void appendToPDF(File pdfFile, PageFormat pageFormat, LogFile log) throws DocumentException, IOException
   {
        // The bytes must be read before the FileOutputStream is opened, because opening it
        // truncates the file and the original pages would be lost.
        byte[] input = FileUtils.readFileToByteArray(pdfFile);
        OutputStream outputStream = new FileOutputStream(pdfFile);
        // Closing outputStream is left to the byte-array overload.
        appendToPDF(input, outputStream, pageFormat, log);
   }
    public abstract void appendToPDF(byte[] input, OutputStream outputStream, PageFormat pageFormat, LogFile log) throws DocumentException, IOException;

    /**
     * Only shrinks and never enlarges. For example, a 500x700 printable area and a 1000x700 image
     * give rx 0.5, ry 1.0 and rxy 0.5, so the image is scaled to 49.5 percent, or 495x346.5.
     */
    protected final void scaleToFit(Document pdfDoc, Image img) {
        Rectangle r = pdfDoc.getPageSize();
        float maxW = (r.getWidth() - pdfDoc.leftMargin() - pdfDoc.rightMargin());
        float maxH = (r.getHeight() - pdfDoc.topMargin() - pdfDoc.bottomMargin());
        if (img.getWidth() > maxW || img.getHeight() > maxH) {
            float rx = maxW / img.getWidth();
            float ry = maxH / img.getHeight();
            float rxy = Math.min(rx, ry);
            // scalePercent takes a percentage, so 100 * rxy would fit exactly; 99 leaves a one
            // percent margin below the limiting side.
            img.scalePercent(99f * rxy);
            img.setAlignment(5);
            img.setSpacingAfter(0);
            img.setSpacingBefore(0);
        }
    }
}
