package Cvt.Export.Pdf.Options;

import Cvt.Box.DocInfo.DateCellRenderer;
import Cvt.Box.DocInfo.ModificationTableModel;
import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.ModificationMadeByUser;
import Cvt.Res.ResCvt;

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

import java.util.List;

import javax.swing.JTable;

/**
 * Writes the history of the modifications made by the users (general information of the
 * document), one row per modification; printOrder 3 places it after the results.
 */
public class OptModifHistory implements PrintableOptions.PrintableOption
{
	//-----------------------------------------------------
	@Override
	public int printOrder()
	{
		return 3;
	}
	//-----------------------------------------------------
	@Override
	public void export(PdfWriter writer, Document pdfDoc, Cvt.Document cvtDoc, Object optionValue) throws DocumentException
	{
		// Only an explicit Boolean true prints the history.
		if(!(optionValue instanceof Boolean) || !((Boolean)optionValue))
			return;
		// Without a document or its general information there is nothing to read, so the option is
		// skipped without writing anything.
		if(cvtDoc == null || cvtDoc.getGenInfo() == null)
			return;

		List<ModificationMadeByUser> modifs = cvtDoc.getGenInfo().getModifications();
		// No modification: nothing is written, not even the heading.
		if(modifs == null || modifs.isEmpty())
			return;

		// Table shown as in the document information box: dates in short date-time form.
		ModificationTableModel model = new ModificationTableModel();
		model.setModifs(modifs);
		JTable table = new JTable(model);
		// Rows are exported in the model's order, the order of the modification list; no sorter
		// reorders them.
		table.setAutoCreateRowSorter(false);
		table.getColumnModel().getColumn(ModificationTableModel.IDX_DATE).setCellRenderer(new DateCellRenderer());

		CellStyleProvider cellProvider = PdfTableWriter.checkForProvider();
		// setWidths below needs exactly one width per exported column, five here. The widths are
		// relative: 12+12+46+15+15 = 100, so the description takes 46% of the table width.
		PdfPTable pdfTable = PdfTableWriter.exportTable(writer, table, cellProvider);
		// The description gets most of the width.
		pdfTable.setWidths(new float[]{12, 12, 46, 15, 15});

		Paragraph paragraph = new Paragraph();
		Phrase phrase = new Phrase(ResCvt.getString("DLG_PRINT_OPTIONS_MODIFICATION_TRACK"),
				new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
		LineSeparator sep = new LineSeparator();
		// A negative offset of -5 draws the rule 5 points below the heading's baseline, so it
		// underlines the text rather than crossing it.
		sep.setOffset(-5);
		paragraph.add(phrase);
		paragraph.add(sep);
		paragraph.add(Chunk.NEWLINE);

		paragraph.add(pdfTable);
		// Heading, rule and table go in one paragraph and are added together.
		pdfDoc.add(paragraph);

		// insert new page
		pdfDoc.newPage();
	}
	//-----------------------------------------------------
	@Override
	public Object clone()
	{
		// The option holds no state, so a new instance is a full copy.
		return new OptModifHistory();
	}
}
