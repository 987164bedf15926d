/*
 * When the option value is Boolean true, writes one PDF table per SRS of the document. Each table
 * is built by SRSExportTableModel and titled with the requirements label followed by the SRS name.
 */
package Bool.SRS;

import Bool.Res.ResAralia;
import Bool.SRS.TableModel.SRSExportTableModel;

import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Export.Pdf.PdfTableWriter;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Iterator;

/**
 * Print option "print the SRS": when checked, each safety requirement specification of the
 * document is written in the PDF as a table (title, value), after the results.
 */
public class OptionPrintSRS implements PrintableOptions.PrintableOption
{
	@Override
	public int printOrder()
	{
		return 4;
	}

	@Override
	public void export(final PdfWriter pdfWriter, final Document doc, final Cvt.Document document, final Object value)
			throws DocumentException
	{
		// Any value other than Boolean true, null included, turns the output off.
		if (!(value instanceof Boolean) || !((Boolean) value).booleanValue())
			return;
		final DataManager mng = document.getLogicalManager();
		// Nothing is written when the document holds no SRS.
		if (mng.collect(LogSRS.DATA_TYPE) == null || mng.isEmpty(LogSRS.DATA_TYPE))
			return;
		final PdfTableWriter writer = new PdfTableWriter(pdfWriter, doc);
		try
		{
			for (final Iterator<? extends Logical> it = mng.iterator(LogSRS.DATA_TYPE); it.hasNext();)
			{
				final LogSRS srs = (LogSRS) it.next();
				writer.writeTable(ResAralia.getString("SRS_REQUIREMENTS") + " - " + srs.getUserUnderstandableName(),
						new SRSExportTableModel(srs), true);
			}
		}
		catch (DocumentException e)
		{
			// DocumentException passes through unchanged. Any other exception from the table
			// writing is wrapped in one, the only checked type that export declares.
			throw e;
		}
		catch (Exception e)
		{
			throw new DocumentException(e);
		}
	}
}
