/*
 * Checks the report and export paths on a small fault tree. Each test writes a tree as text,
 * imports it into a new document through tree(), then runs the PDF printer job, the SVG export or
 * the table export of a computed case. It then reads the produced file back with the PDF reader
 * library, plain string search or Apache POI. The application is started once in startProgram and
 * kept in __appl, which every import and reopen goes through, while each test builds its own
 * documents in folders named for it. For printing, the page selection is set first, then
 * computePrintablePages turns it into the list of pages that the count and the printer job use.
 */
package Cvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Bool.Cmd.CmdComputeAlbizia;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Computation.CmdExportCAToTableFile;
import Cvt.Export.Img.SVGBatikExport;
import Cvt.Export.Pdf.DocumentPDFPrinterJob;
import Cvt.Cmd.CmdPageRename;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Export.PrintOptions;
import Cvt.Graphic.Page;
import Cvt.Res.ResCvt;
import Cvt.Graphic.ToolGraph;
import Tree.TAppl;
import Tree.Import.TImportFileWithAlbizia;
import Util.Logging.GRIFMessages;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.total.albizia.api.AlbiStore;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A document printed to PDF, a page exported as SVG, the results of a case exported to Excel and CSV; on a fault
 * tree.
 */
class ReportAndExportJobsTest
{
	/**
	 * Application shared by every test; set once before any test runs and used by tree() and by
	 * each readDocument call.
	 */
	private static TAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// The factory builds the TAppl that the starter runs under the name "Tree".
		__appl = ApplStarter.start("Tree", TAppl::new);
	}

	/**
	 * Writes the text as name.dag in a new folder and imports it into a new document, failing the
	 * test with the import messages when no document comes back.
	 */
	private static Document tree(String name, String text) throws Exception
	{
		File dag = new File(ApplStarter.newFolder(name), name + ".dag");
		Files.writeString(dag.toPath(), text);
		GRIFMessages msgs = new GRIFMessages();
		Document doc = new TImportFileWithAlbizia(__appl, AlbiStore.Format.ARALIA).importInNewDoc(dag, msgs, false);
		assertNotNull(doc, msgs.toString());
		return doc;
	}

	/**
	 * Top is the AND of A and B; A has an exponential law of rate 1e-4 and B a constant law of
	 * 2e-3, simple enough for the case test to compute its expected values by hand.
	 */
	private static final String TREE = "Top := A & B;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\n";

	@Test
	void printsTheDocumentToPdf() throws Exception
	{
		Document doc = tree("pdf", TREE);
		// the demo version forbids the exports of the document: print and PDF report refuse
		GRIFMessages refused = new GRIFMessages();
		assertTrue(doc.isExportForbiden(refused));
		assertTrue(refused.toString().contains(ResCvt.getString("DLG_MSG_EVAL_VERSION_CAN_NOT_EXPORT")), refused.toString());
		assertFalse(doc.selectedPrint());

		// the PDF printer job of a licensed version, driven here directly
		doc.selectedPageNew(false);
		// The imported page plus the new one gives two pages, which PageSelection.ALL then counts.
		assertEquals(2, doc.getPages().size());
		PrintOptions options = doc.getPrintOptions();
		options.getPrintOptionPages().setSelection(PrintOptions.PageSelection.ALL);
		// Recomputes the printable pages from the new selection; the page count and the print
		// below both rely on this list.
		options.getPrintOptionPages().computePrintablePages(doc);
		assertEquals(2, doc.getNumberOfPages());

		File pdf = new File(ApplStarter.newFolder("pdf"), "tree.pdf");
		// The job writes the whole document to the stream; the file is then read back page by
		// page.
		new DocumentPDFPrinterJob(new FileOutputStream(pdf), doc).print();
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		assertEquals(2, reader.getNumberOfPages());
		// header: the file name of the document; footer: the number of the page
		PdfTextExtractor text = new PdfTextExtractor(reader);
		assertTrue(text.getTextFromPage(1).startsWith("pdf.jtr"), text.getTextFromPage(1));
		assertTrue(text.getTextFromPage(2).trim().endsWith(ResCvt.msgFormat("DLG_PRINT_OPTION_PAGE_OF", 2)), text.getTextFromPage(2));
		// the tree is drawn on the first page, the second is empty
		int drawn1 = drawnBytes(reader, 1), drawn2 = drawnBytes(reader, 2);
		// The 2000-byte margin separates a page that holds the drawn tree from a page that holds
		// only what every page gets.
		assertTrue(drawn1 > drawn2 + 2000, drawn1 + " / " + drawn2);
		reader.close();

		// with a table of contents, pages numbered from 5
		new CmdPageRename(doc, doc.getPages().get(1), "Pumps").firstdo();
		// Turns on the table of contents in the print section of the options; it is turned off
		// again below, so the current-page print has no contents page.
		options.getOptionPrintables().getOptionsTools(PrintableOptions.PRINTOPTION).setProperty("Print", "TOC", Boolean.TRUE);
		options.setNumPageStart(5);
		File toc = new File(pdf.getParentFile(), "toc.pdf");
		new DocumentPDFPrinterJob(new FileOutputStream(toc), doc).print();
		reader = new PdfReader(toc.getAbsolutePath());
		// The two pages plus one contents page.
		assertEquals(3, reader.getNumberOfPages());
		text = new PdfTextExtractor(reader);
		// Numbering starts at 5, so the footers read 5 and 6 on the two pages and 7 on the
		// contents page.
		assertTrue(text.getTextFromPage(1).trim().endsWith(ResCvt.msgFormat("DLG_PRINT_OPTION_PAGE_OF", 5)), text.getTextFromPage(1));
		// the table of contents after the pages: name, path and number of each page
		String contents = text.getTextFromPage(3);
		// Each contents line holds the page name, its path after a backslash, and its printed
		// number: Page 1 at 5, Pumps at 6.
		assertTrue(contents.contains("Page 1 \\Page 1 5\nPumps \\Pumps 6\n"), contents);
		assertTrue(contents.trim().endsWith(ResCvt.msgFormat("DLG_PRINT_OPTION_PAGE_OF", 7)), contents);
		reader.close();
		options.getOptionPrintables().getOptionsTools(PrintableOptions.PRINTOPTION).setProperty("Print", "TOC", Boolean.FALSE);
		// Restores the default numbering from 1 for the last print.
		options.setNumPageStart(1);

		// the current page only
		options.getPrintOptionPages().setSelection(PrintOptions.PageSelection.CURRENT);
		options.getPrintOptionPages().computePrintablePages(doc);
		File one = new File(pdf.getParentFile(), "current.pdf");
		new DocumentPDFPrinterJob(new FileOutputStream(one), doc).print();
		assertEquals(1, new PdfReader(one.getAbsolutePath()).getNumberOfPages());
	}

	@Test
	void thePrintOptionsAreSavedWithTheDocument() throws Exception
	{
		Document doc = tree("options", TREE);
		doc.selectedPageNew(false);
		new CmdPageRename(doc, doc.getPages().get(1), "Pumps").firstdo();
		PrintOptions options = doc.getPrintOptions();
		// SELECTED with an explicit list holding only the renamed second page.
		options.getPrintOptionPages().setSelection(PrintOptions.PageSelection.SELECTED);
		options.getPrintOptionPages().setSelectedPages(List.of(doc.getPages().get(1)));
		options.getOptionPrintables().getOptionsTools(PrintableOptions.PRINTOPTION).setProperty("Print", "TOC", Boolean.TRUE);
		options.setNumPageStart(3);
		options.setDisplayDate(false);
		File file = new File(ApplStarter.newFolder("options"), "options.jtr");
		// The save writes the print options into the document file along with its pages.
		assertTrue(doc.save(file, false));

		GRIFMessages msgs = new GRIFMessages();
		Document reopened = __appl.readDocument(file, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(reopened, msgs.toString());
		PrintOptions read = reopened.getPrintOptions();
		assertEquals(PrintOptions.PageSelection.SELECTED, read.getPrintOptionPages().getSelection());
		assertEquals(3, read.getNumPageStart());
		assertFalse(read.getDisplayDate());
		assertEquals(Boolean.TRUE, read.getOptionPrintables().getProperty("Print", "TOC"));
		// Maps the saved selection onto the reopened document's own page objects, so the list can
		// be compared with its second page.
		read.getPrintOptionPages().computePrintablePages(reopened);
		assertEquals(List.of(reopened.getPages().get(1)), read.getPrintOptionPages().getPrintablePages());

		// printed: the selected page then the table of contents, numbered from 3
		File pdf = new File(file.getParentFile(), "options.pdf");
		new DocumentPDFPrinterJob(new FileOutputStream(pdf), reopened).print();
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		// One selected page plus the contents page; numbering starts at 3, so Pumps gets 3 and the
		// contents page 4.
		assertEquals(2, reader.getNumberOfPages());
		String contents = new PdfTextExtractor(reader).getTextFromPage(2);
		assertTrue(contents.contains("Pumps \\Pumps 3\n"), contents);
		assertTrue(contents.trim().endsWith(ResCvt.msgFormat("DLG_PRINT_OPTION_PAGE_OF", 4)), contents);
		reader.close();
	}

	@Test
	void theSelectedPagesSurviveASecondSave() throws Exception
	{
		Document doc = tree("resave", TREE);
		doc.selectedPageNew(false);
		new CmdPageRename(doc, doc.getPages().get(1), "Pumps").firstdo();
		PrintOptions options = doc.getPrintOptions();
		options.getPrintOptionPages().setSelection(PrintOptions.PageSelection.SELECTED);
		options.getPrintOptionPages().setSelectedPages(List.of(doc.getPages().get(1)));
		File file = new File(ApplStarter.newFolder("resave"), "resave.jtr");
		assertTrue(doc.save(file, false));

		// opened and saved again without printing: the pages read by name are written back
		GRIFMessages msgs = new GRIFMessages();
		Document reopened = __appl.readDocument(file, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(reopened, msgs.toString());
		File again = new File(file.getParentFile(), "again.jtr");
		// Saved again straight after reading, with no computePrintablePages in between; the second
		// file must still name Pumps as the selected page.
		assertTrue(reopened.save(again, false));

		Document last = __appl.readDocument(again, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(last, msgs.toString());
		last.getPrintOptions().getPrintOptionPages().computePrintablePages(last);
		// Only the third read resolves the selection, proving it passed through two saves.
		assertEquals(List.of(last.getPages().get(1)), last.getPrintOptions().getPrintOptionPages().getPrintablePages());
	}

	/** @return the size of the drawings (forms) placed on a page of a PDF */
	private static int drawnBytes(PdfReader reader, int page) throws Exception
	{
		// Looks up the XObject dictionary in the page's resources; a page with none gives size 0.
		PdfDictionary xobjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		int size = 0;
		if (xobjects != null)
			for (Object key : xobjects.getKeys())
				size += PdfReader.getStreamBytes((PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) key))).length;
		return size;
	}

	@Test
	void exportsAPageAsSvg() throws Exception
	{
		Document doc = tree("svg", TREE);
		Page page = doc.getCurrentPage();
		assertTrue(page.size() > 0);
		File svg = new File(ApplStarter.newFolder("svg"), "page.svg");
		// the export of the menu, with the file its box would give
		new SVGBatikExport(doc, false, 10)
		{
			{
				// The export runs inside an instance initialiser of an anonymous subclass, so
				// saveToFile is called while the object is being built and no export object is
				// kept.
				Rectangle2D clip = page.getBoundsOfPage(false);
				saveToFile(svg, page, clip);
			}
		};
		String text = Files.readString(svg.toPath());
		assertTrue(text.contains("<svg"), text);
		// the gate and its two events: three boxes of 100 x 40 (filled, then outlined), two circles
		assertEquals(6, count(text, "width=\"100\""));
		assertEquals(4, count(text, "<circle"));
		// Coordinates of the top gate's box as written in the SVG.
		assertTrue(text.contains("<rect x=\"100\" y=\"40\" width=\"100\""), "the top gate where it is drawn");

		// the menu exports the selection: one event selected
		ToolGraph a = doc.getMediator().getGraph(doc.getLogicalManager().findByName(10, "A"));
		// Makes A the only selected graph before the second export.
		doc.getGraphicManager().setSelectedAndClear(a);
		File selected = new File(svg.getParentFile(), "selected.svg");
		new SVGBatikExport(doc)
		{
			{
				saveToFile(selected, page, page.getBoundsOfPage(true));
			}
		};
		text = Files.readString(selected.toPath());
		// Only A's box remains, filled once and outlined once.
		assertEquals(2, count(text, "width=\"100\""));
		assertEquals(2, count(text, "<circle"));

		// a folder that does not exist: the user is told the file is not written
		File lost = new File(svg.getParentFile(), "missing/page.svg");
		// The recorder captures the messages shown while the block runs, so the error message can
		// be checked.
		try (LogRecorder shown = LogRecorder.start())
		{
			new SVGBatikExport(doc)
			{
				{
					saveToFile(lost, page, page.getBoundsOfPage(true));
				}
			};
			assertTrue(shown.contains(ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR")), shown.toString());
		}
	}

	/**
	 * Counts matches, overlapping ones included, because each search restarts one character after
	 * the last match; an empty part counts every position plus one.
	 */
	private static int count(String text, String part)
	{
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	void exportsTheResultsOfACaseToExcelAndCsv() throws Exception
	{
		Document doc = tree("bank", TREE);
		// Sets the times option of the computation; the expected rows below hold the time 8760.
		doc.getDocOptions().setProperty("Aralia", "Times", "at 1");
		CmdComputeAlbizia compute = new CmdComputeAlbizia(doc, (java.awt.Window) null);
		// Blocking mode lets the case be read as soon as firstdo returns, and errors are not shown
		// in a dialog.
		compute.setBlocking(true);
		compute.setDisplayError(false);
		compute.firstdo();
		assertFalse(compute.noEffect());
		BDDDefaultCaseAnalysis ca = (BDDDefaultCaseAnalysis) compute.getCACompute();
		// Expected at t = 8760: qa = 1 − e^(−1e-4 × 8760) = 1 − e^(−0.876) ≈ 0.5836; Top, the AND
		// with B's constant 2e-3, is ≈ 1.167e-3.
		double qa = 1 - Math.exp(-1e-4 * 8760), top = qa * 2e-3;

		File dir = ApplStarter.newFolder("bank");
		File xlsx = new File(dir, "results.xlsx");
		CmdExportCAToTableFile toXlsx = new CmdExportCAToTableFile(doc, xlsx, ca, false);
		toXlsx.setTableFileFormat(CmdExportCAToTableFile.EXTENSION_XLSX);
		toXlsx.firstdo();
		try (Workbook wb = new XSSFWorkbook(new FileInputStream(xlsx)))
		{
			// Each table of the case becomes a sheet named after it; U(t) holds the values against
			// time.
			Sheet sheet = wb.getSheet("U(t)");
			assertNotNull(sheet);
			assertEquals(4, sheet.getPhysicalNumberOfRows(), "a title row and a row per event");
			for (Row row : sheet)
			{
				// Cells are read relative to the first filled cell: the target name, then the
				// table name, the time at +2 and the value at +3, the same layout the XML check at
				// the end shows.
				int c0 = row.getFirstCellNum();
				String target = row.getCell(c0).toString();
				if (target.equals("Top") || target.equals("A"))
				{
					assertEquals(8760.0, row.getCell(c0 + 2).getNumericCellValue());
					assertEquals(target.equals("Top") ? top : qa, row.getCell(c0 + 3).getNumericCellValue(), 1e-15);
				}
			}
		}

		// CSV: one file per table, in the folder chosen
		File csv = new File(dir, "csv");
		// For CSV the command is given a folder, created here, and writes one file per table,
		// named after the table with no extension.
		csv.mkdirs();
		CmdExportCAToTableFile toCsv = new CmdExportCAToTableFile(doc, csv, ca, false);
		toCsv.setTableFileFormat(CmdExportCAToTableFile.EXTENSION_CSV);
		toCsv.firstdo();
		List<String> lines = Files.readAllLines(new File(csv, "U(t)").toPath());
		assertEquals(4, lines.size());
		// Cells are split on ';', so the value sits at index 3, as in the sheet.
		String topLine = lines.stream().filter(l -> l.startsWith("Top;")).findFirst().orElseThrow();
		String[] cells = topLine.split(";");
		assertEquals(top, Double.parseDouble(cells[3]), 1e-15);
		// The synthesis table is written as its own file beside U(t).
		assertTrue(new File(csv, "U(t) Result proba synthesis").isFile());

		// Excel 2003 XML
		File xmlss = new File(dir, "results.xml");
		new CmdExportCAToTableFile(doc, xmlss, ca, false).firstdo();
		String xml = Files.readString(xmlss.toPath());
		assertTrue(xml.contains("<Worksheet ss:Name=\"U(t)\">"), xml);
		// top is joined in with Double.toString, so the XML must write the number in that same
		// form.
		assertTrue(xml.contains("<Cell><Data ss:Type=\"String\">Top</Data></Cell>\n    <Cell><Data ss:Type=\"String\">U(t)</Data></Cell>\n"
				+ "    <Cell><Data ss:Type=\"Number\">8760</Data></Cell>\n    <Cell><Data ss:Type=\"Number\">" + top + "</Data></Cell>"), xml);
	}
}
