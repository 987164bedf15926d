/*
 * Renders a text file as PDF content: a title line with the file's display name, then one
 * paragraph for each line of the file. exportPDF adds those paragraphs to an open document. The
 * byte-array appendToPDF instead loads an existing PDF, fills a ColumnText through the protected
 * overload, and stamps it onto pages inserted after the last one. Subclasses override only the
 * protected overload to supply other content.
 */
package Cvt.File.Wrapper;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PDFPrinterJob;
import Cvt.File.LogFile;
import Cvt.Res.Fonts.ResFont;

import Util.Logging.Loggeur;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WrapperTxt extends WrapperFile {

    @Override
    public final void appendToPDF(byte[] input, OutputStream outputStream, PageFormat pageFormat, LogFile log) throws DocumentException, IOException
    {
        // The stamper writes the original pages plus the inserted ones to outputStream; all three
        // resources are closed in the finally block, even on failure.
        PdfReader reader = new PdfReader(input);
        PdfStamper stamper = new PdfStamper(reader, outputStream);
        try
        {
            // A fresh document built from pageFormat supplies the page size and the margin-based
            // column bounds for every inserted page.
            Document bounds = PDFPrinterJob.createNewDocument(pageFormat);
            Rectangle pageRect = bounds.getPageSize();
            int pageCount = reader.getNumberOfPages();
            int pageNum = pageCount;
            // The canvas is null until the first page exists; setCanvas below attaches it to each
            // new page.
            ColumnText ct = new ColumnText(null);
            appendToPDF(ct, bounds, log);
            // insert new pages after the existing ones until the column text is fully laid out
            do
            {
                pageNum++;
                // With 3 existing pages, the first pass inserts page 4. The do-while always adds
                // at least one page, even when the content is empty.
                stamper.insertPage(pageNum, pageRect);
                ct.setCanvas(stamper.getOverContent(pageNum));
                // The column must be reset on each page, because go() consumes its height.
                ct.setSimpleColumn(bounds.left(), bounds.bottom(), bounds.right(), bounds.top());
            }
            while (ColumnText.hasMoreText(ct.go()));
        }
        finally
        {
            reader.close();
            stamper.close();
            outputStream.flush();
            outputStream.close();
        }
    }   

     private List<Paragraph> getContent(LogFile log)
    {
        List<Paragraph> content=new ArrayList<>();
        // The title uses the default cell font at 12 points, and the separator is drawn 5 units
        // below its baseline.
        Phrase titlePhrase = new Phrase(log.getUserUnderstandableName(), new com.lowagie.text.Font(CellStyleProvider.FONT_DEFAULT, 12, com.lowagie.text.Font.NORMAL));
        LineSeparator sep = new LineSeparator();
        sep.setOffset(-5);
        Paragraph titlePara = new Paragraph();
        titlePara.add(titlePhrase);
        titlePara.add(sep);
        titlePara.add(Chunk.NEWLINE);
        content.add(titlePara);
        
        BaseFont defaultFont = ResFont.getFontPDF(true);
        com.lowagie.text.Font myfont = new com.lowagie.text.Font(defaultFont,11,com.lowagie.text.Font.NORMAL);        
        File file=log.getFile();
        // A missing file yields only the title paragraph. A read error is logged and keeps the
        // lines read so far.
        if (file.exists())
        {
            String strLine;
            // FileReader decodes with the platform default charset.
            try(BufferedReader br = new BufferedReader(new FileReader(file))){
            while ( (strLine = br.readLine()) != null)
                {
                    // Empty lines still become paragraphs, so blank lines in the file are kept.
                    Paragraph para = new Paragraph(strLine+ "\n", myfont);
                    content.add(para);
                }
            }
            catch (Exception e) {
                Loggeur.log(e);
            }
        }
        return content;
    }
     
    protected void appendToPDF(ColumnText ct, Document bounds, LogFile log) throws DocumentException, IOException
    {
        List<Paragraph> content=getContent(log);
        for(Paragraph para:content)
            ct.addElement(para);
    }   
    @Override
    public void exportPDF(PdfWriter writer, Document pdfDoc, LogFile log) throws DocumentException
    {
       List<Paragraph> content=getContent(log);
       for(Paragraph para:content)
            pdfDoc.add(para);
       // Each exported file ends its own page.
       pdfDoc.newPage();
    }
}
