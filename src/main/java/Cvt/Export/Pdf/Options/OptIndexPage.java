/*
 * Writes an index page into the PDF as a three-column table of each sheet's displayed name, path
 * and page number, with rows ordered alphabetically by sheet name. Each page number is a link to a
 * page computed from the listed number minus the two offsets. The caller supplies the page map and
 * both offsets through the setters before export runs; export only reads them. Nothing is written
 * unless the option value is Boolean true. Its print order of 1 falls between the table of
 * contents (0) and the risk results (2).
 */
package Cvt.Export.Pdf.Options;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.Page;
import Cvt.Res.ResCvt;

import Util.Collection.Comparator.AlphaNumComparator;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptIndexPage implements PrintableOptions.PrintableOption
{
	/**
	 * Maps the page number shown in the index to the sheet printed there. The setter stores the
	 * caller's map reference directly, so later changes to that map are seen here.
	 */
	protected Map<Integer, Printable> _pageToSheets = new HashMap<Integer, Printable>();
	/**
	 * Subtracted, together with _numPageStart, from a listed page number to get the link target.
	 */
	private int _tocSize = 0;
	private int _numPageStart = 0;
	
	
	//-----------------------------------------------------
	@Override
	public int printOrder()
	{
		// Returns 1, after OptTOC's 0 and before OptPrintRiskResults' 2.
		return 1;
	}
	//-----------------------------------------------------
	
	
	//-----------------------------------------------------
	public void setPageToSheets(Map<Integer, Printable> pageToSheets)
	{
		_pageToSheets = pageToSheets;
	}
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
		// check value
		if(optionValue != null && optionValue instanceof Boolean)
		{
			// Only Boolean true passes. A null value, a non-Boolean value or false returns at
			// once, before any content or page break is written.
			if(((Boolean)optionValue) == false)
				return;
		}
		else
			return;
		
		// check sheets
		Map<Integer, Printable> pageToSheets = _pageToSheets;
		// A null map or an empty map writes nothing and adds no page break.
		if(pageToSheets == null)
			return;
		
		// start
		List<Integer> pages = new ArrayList<Integer>(pageToSheets.keySet());
		if(pages.isEmpty())
			return;

		
		// build content
		final AlphaNumComparator alphaNumComparator = new AlphaNumComparator(true);
		// Collections.sort is stable, so sheets with equal displayed names keep the order of the
		// key list, which comes from a HashMap and has no defined order.
		Collections.sort(pages, 
			new Comparator<Integer>()
			{
				@Override
				public int compare(Integer o1, Integer o2) 
				{
					// Keys are sorted by the displayed name of their sheet, not by page number;
					// a value that is not a Page sorts with an empty name and is skipped by the
					// row filter below.
					Printable first = pageToSheets.get(o1);
					Printable second = pageToSheets.get(o2);

					String name1 = (first instanceof Page) ? ((Page)first).getDisplayedName() : "";
					String name2 = (second instanceof Page) ? ((Page)second).getDisplayedName() : "";
					
					return alphaNumComparator.compare(name1, name2);
				}
			});
		
		CellStyleProvider cellProvider = PdfTableWriter.checkForProvider(); 
		PdfPTable table = new PdfPTable(3);
		table.setWidthPercentage(100);
		// The widths are relative, 10:50:4 out of 64. The path column gets about 78% of the row,
		// the name about 16% and the page number about 6%.
		table.setWidths(new int[]{10,50,4});
		
		// headers
		table.addCell(PdfTableWriter.formatCellTitle(writer, cellProvider, ResCvt.getString("GLOBAL_NAME")));
		table.addCell(PdfTableWriter.formatCellTitle(writer, cellProvider, ResCvt.getString("DLG_FILE_PATH")));
		table.addCell(PdfTableWriter.formatCellTitle(writer, cellProvider, ResCvt.getString("GLOBAL_PAGE")));


		// name and page num
		for( int page : pages )
		{
			Printable printable = pageToSheets.get(page);
			
			// Entries that are not a Page produce no row. If none are Pages, the table holds only
			// its header row.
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
				 
			    // The link target is offset, while the displayed number is the raw key. With page
			    // 12, _tocSize 2 and _numPageStart 3, the cell shows 12 but jumps to local page 7.
			    PdfAction action =
			    	PdfAction.gotoLocalPage(page - _tocSize - _numPageStart,
			    			new PdfDestination(PdfDestination.FIT), writer);
			    chunk.setAction(action);
				// The page-number cell is styled only by configureCell. It gets no extra left
				// padding or left alignment, unlike the name and path cells.
				cell = new PdfPCell(new com.lowagie.text.Phrase(chunk));
				cellProvider.configureCell(cell);
			    table.addCell(cell);

			}
		}

		// add text
		Paragraph paragraph = new Paragraph();
		Phrase phrase = new Phrase(ResCvt.getString("DLG_PRINT_INDEX_PAGES"),
	    		new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
	    LineSeparator sep = new LineSeparator();
	    sep.setOffset( -5 );
	    paragraph.add(phrase);
	    paragraph.add(sep);
	    paragraph.add(Chunk.NEWLINE);
	    
	    paragraph.add(table);
	    // The heading, a rule drawn 5 units below it, a line break and the table are added as one
	    // paragraph. A page break follows so later content starts on a fresh page.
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
		// Returns a fresh instance with an empty map and zero offsets. The page map and offsets
		// set on this object are not carried over to the clone.
		return new OptIndexPage();
	}
	//-----------------------------------------------------

	
}
