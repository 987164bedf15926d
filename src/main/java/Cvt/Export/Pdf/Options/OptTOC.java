/*
 * Writes a table of contents into the PDF as a three-column table of each sheet's displayed name,
 * path and page number. Rows follow ascending page number, and each page number links to that
 * number minus the two offsets. Unlike the index page, the page map arrives as the option value
 * itself, and any non-null value enables the option. The offsets come from the setters and must be
 * set before export. A print order of 0 places it ahead of the index page and the risk results.
 */
package Cvt.Export.Pdf.Options;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.Page;
import Cvt.Res.ResCvt;

import Util.Export.Pdf.PdfTableWriter;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OptTOC implements PrintableOptions.PrintableOption
{
	/**
	 * Along with _numPageStart, subtracted from each listed page number to give the link target.
	 */
	private int _tocSize = 0;
	private int _numPageStart = 0;
	
	
	//-----------------------------------------------------
	@Override
	public int printOrder()
	{
		return 0;
	}
	//-----------------------------------------------------
	
	
	//-----------------------------------------------------
	public void setTOCSize(int tocSize)
	{
		_tocSize = tocSize;
	}
	//-----------------------------------------------------
	public void setNumStartPage(int numPageStart)
	{
		_numPageStart = numPageStart;
	}
	//-----------------------------------------------------
	
	

	//-----------------------------------------------------
	@Override
	public void export(PdfWriter writer, Document pdfDoc, Cvt.Document cvtDoc, Object optionValue) throws DocumentException
	{
		// Any non-null value is taken as the page map. A value of another type fails at the first
		// map call, not at the cast.
		if(optionValue == null)
			return;
		
		Map<Integer, Printable> pageToSheets = (Map<Integer, Printable>)optionValue;
		
		List<Integer> pages = new ArrayList<Integer>(pageToSheets.keySet());
		// Sorts by the natural integer order of page numbers. For example, keys 10, 3 and 7 become
		// the rows 3, 7, 10.
		Collections.sort(pages);
		
		if(pages.isEmpty())
			return;

		
		// build content
		CellStyleProvider cellProvider = PdfTableWriter.checkForProvider(); 
		// No column widths are set, so the name, path and page columns share the width equally.
		PdfPTable table = new PdfPTable(3);
		table.setWidthPercentage(100);
		
		// headers
		table.addCell(PdfTableWriter.formatCellTitle(writer, cellProvider, ResCvt.getString("GLOBAL_NAME")));
		table.addCell(PdfTableWriter.formatCellTitle(writer, cellProvider, ResCvt.getString("DLG_FILE_PATH")));
		table.addCell(PdfTableWriter.formatCellTitle(writer, cellProvider, ResCvt.getString("GLOBAL_PAGE")));


		// name and page num
		for( int page : pages )
		{
			Printable printable = pageToSheets.get(page);
			
			// Only Page entries become rows. Other printables still hold their page number but are
			// not listed.
			if(printable instanceof Page)
			{
				String name = ((Page)printable).getDisplayedName();
				String path = ((Page)printable).getPath();
				String pageNum = String.valueOf(page);

				// name
				PdfPCell cell = PdfTableWriter.formatCell(writer, cellProvider, name);
				cell = alignLeft(cell);
				table.addCell(cell);
				
				// path
				cell = PdfTableWriter.formatCell(writer, cellProvider, path);
				cell = alignLeft(cell);
				table.addCell(cell);

				// page number
				Chunk chunk = new Chunk(pageNum, cellProvider.getFontCell());
				 
			    // With page 9, _tocSize 1 and _numPageStart 4, the cell shows 9 but the link opens
			    // local page 4.
			    PdfAction action =
			    	PdfAction.gotoLocalPage(page - _tocSize - _numPageStart,
			    			new PdfDestination(PdfDestination.FIT), writer);
			    chunk.setAction(action);
				cell = new PdfPCell(new com.lowagie.text.Phrase(chunk));
				cellProvider.configureCell(cell);
			    table.addCell(cell);

			}
		}

		// add text
		Paragraph paragraph = new Paragraph();
		Phrase phrase = new Phrase(ResCvt.getString("DLG_TABLE_OF_CONTENT"),
	    		new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
	    LineSeparator sep = new LineSeparator();
	    sep.setOffset( -5 );
	    paragraph.add(phrase);
	    paragraph.add(sep);
	    paragraph.add(Chunk.NEWLINE);
	    
	    paragraph.add(table);
	    // The heading, the rule, a line break and the table go in as one paragraph. The page break
	    // that follows keeps the contents on pages of their own.
	    pdfDoc.add(paragraph);
	    
	    // insert new page
	   	pdfDoc.newPage();
	}
	//-----------------------------------------------------
	private PdfPCell alignLeft(PdfPCell cell)
	{
		cell.setPaddingLeft(5);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		return cell;
	}
	//-----------------------------------------------------
	@Override
	public Object clone()
	{
		// Returns an instance with both offsets at zero, so values set on this object are not
		// copied.
		return new OptTOC();
	}
	//-----------------------------------------------------

	
}
