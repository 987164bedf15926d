/*
 * Prints the preventive maintenance section of the PDF export. It walks the document's components
 * that have a non-empty maintenance planning and makes one row per period, paired with its
 * component. All rows are sorted together by start and written as a single six-column table under
 * a titled header. The section is printed only when the option object is Boolean true, the manager
 * is a PetroManager and at least one period exists; otherwise nothing is added to the PDF.
 */
package Petro.Planning.Pdf;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroManager;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Planning.Impl.PM.OPeriodMaintenanceComparator;
import Petro.Res.ResPetro;

import Util.Export.Pdf.PdfTableWriter;
import Util.Swing.Table.CvtDefaultTableModel;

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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Imprime le planning des maintenances préventives du document : une seule table de toutes les
 * périodes de maintenance, rangées par date de début, avec le composant concerné.
 */
public class OptPrintPM implements PrintableOptions.PrintableOption {

	public OptPrintPM() {
	}

	@Override
	public int printOrder() {
		return 1;
	}

	/** Ligne de la table : le composant et sa période. */
	private static final class Row {
		/**
		 * The owning component is kept next to each period because the rows of all components are
		 * sorted together, and the first column needs the component's export name.
		 */
		final OComponentWithPM comp;
		final CvtPeriod period;

		Row(OComponentWithPM comp, CvtPeriod period) {
			this.comp = comp;
			this.period = period;
		}
	}

	@Override
	public void export(PdfWriter writer, Document pdfDoc, Cvt.Document cvtDoc, Object obj) throws DocumentException {
		// Seul un Boolean vrai imprime la section.
		if (!(obj instanceof Boolean) || !((Boolean) obj)) {
			return;
		}
		if (!(cvtDoc.getLogicalManager() instanceof PetroManager)) {
			return;
		}
		PetroManager petroManager = (PetroManager) cvtDoc.getLogicalManager();

		List<Row> rows = new ArrayList<>();
		Iterator<? extends Logical> it = petroManager.iterator(petroManager.getComponentTypes());
		while (it.hasNext()) {
			Logical log = it.next();
			if (log instanceof OComponentWithPM && !((OComponentWithPM) log).isEmptyPlanning()) {
				OComponentWithPM comp = (OComponentWithPM) log;
				for (CvtPeriod period : comp.getAllPeriodsInOne().getPeriods()) {
					rows.add(new Row(comp, period));
				}
			}
		}
		if (rows.isEmpty()) {
			return;
		}

		// Rangement par début, durée et type ; les périodes qui ne s'évaluent pas restent à la fin.
		OPeriodMaintenanceComparator comparator = new OPeriodMaintenanceComparator(petroManager.getEvaluateHelper());
		// Two maintenance periods compare by start, length, then type through
		// OPeriodMaintenanceComparator; any other pair compares by start alone. For example,
		// starts 10, NaN and 4 sort as 4, 10, NaN.
		rows.sort((r1, r2) -> {
			try {
				if (r1.period instanceof OPeriodMaintenance && r2.period instanceof OPeriodMaintenance) {
					return comparator.compare((OPeriodMaintenance) r1.period, (OPeriodMaintenance) r2.period);
				}
				return Double.compare(r1.period.getT0(comparator.getEvaluateHelper()), r2.period.getT0(comparator.getEvaluateHelper()));
			} catch (IllegalArgumentException e) {
				// un début qui ne s'évalue pas vaut NaN, que Double.compare range après tout nombre
				return Double.compare(r1.period.getT0(comparator.getEvaluateHelper()), r2.period.getT0(comparator.getEvaluateHelper()));
			}
		});

		CvtDefaultTableModel model = new CvtDefaultTableModel();
		model.addColumn(ResPetro.getString("DLG_PRINT_OPTIONS_PM_COMPONENT"), null);
		model.addColumn(ResPetro.getString("DLG_EDIT_PERIOD_T0"), null);
		model.addColumn(ResPetro.getString("DLG_EDIT_PERIOD_LENGTH"), null);
		model.addColumn(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_TYPE"), null);
		model.addColumn(Cvt.Res.ResCvt.getString("GLOBAL_NAME"), null);
		model.addColumn(Cvt.Res.ResCvt.getString("GLOBAL_DESCRIPTION"), null);
		for (Row row : rows) {
			// A period that is not an OPeriodMaintenance has no type, so that cell is an empty
			// string. The start and length cells show the raw property values as text.
			Object type = row.period instanceof OPeriodMaintenance ? ((OPeriodMaintenance) row.period).getType().getDesc() : "";
			model.addRow(Arrays.asList(row.comp.getExport(),
					String.valueOf(row.period.getFLProperty(CvtPeriod.PROP_T0)),
					String.valueOf(row.period.getFLProperty(CvtPeriod.PROP_LENGTH)),
					type,
					row.period.getName(),
					row.period.getDesc()));
		}

		// The header paragraph holds the 12-point title, a rule drawn 5 units below it, two blank
		// lines and then the table itself, so title and table are added to the PDF in one call.
		Phrase phrase = new Phrase(ResPetro.getString("DLG_PRINT_OPTIONS_PM_TITLE"),
				new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
		LineSeparator ls = new LineSeparator();
		ls.setOffset(-5);
		Paragraph header = new Paragraph();
		header.add(phrase);
		header.add(ls);
		header.add(Chunk.NEWLINE);
		header.add(Chunk.NEWLINE);

		PdfPTable table = PdfTableWriter.exportTable(writer, null, model, CellStyleProvider.DEFAULT_STYLE_PROVIDER);
		header.add(table);
		pdfDoc.add(header);
		// A new page follows so the next printed section does not share this page.
		pdfDoc.newPage();
	}
}
