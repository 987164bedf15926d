/*
 * Drives the import-excel plug-in of the Petro application over one .xlsx workbook rewritten by
 * writeWorkbook. configure registers the workbook in the plug-in options, ImportExcelUtils turns
 * it into profiles, a command makes tables of profiles from them, and an update command reads the
 * file again. All tests share the workbook file, and each test that reads it writes it again
 * first, so the order of the tests does not change what they read. The document is shared too,
 * because a test reuses the application's current one.
 */
package Plugins.ImportExcel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplProperties;
import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Petro.OAppl;
import Plugins.ImportExcel.Cmd.ImportExcelCmdImportLogsFromDefines;
import Plugins.ImportExcel.Cmd.ImportExcelCmdUpdateDefines;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The import-excel plug-in of the production program: production profiles of a workbook (one a
 * column: its name on the first row, the years in the first column, the oil flow below its name)
 * imported as tables of profiles, then updated when the workbook changes.
 */
class ImportExcelJobsTest
{
	private static OAppl __appl;
	private static File __workbook;

	interface Job
	{
		void run() throws Exception;
	}

	static void onEdt(Job job) throws Exception
	{
		Throwable[] err = new Throwable[1];
		EventQueue.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (Throwable e)
			{
				err[0] = e;
			}
		});
		if (err[0] instanceof Exception)
			throw (Exception) err[0];
		if (err[0] != null)
			throw (Error) err[0];
	}

	@BeforeAll
	static void startProgram() throws Exception
	{
		onEdt(() -> __appl = ApplStarter.start("Petro", OAppl::new));
		__workbook = new File(ApplStarter.newFolder("importexcel"), "prod.xlsx");
	}

	/**
	 * The file is truncated and rewritten on each call. Row 0 holds the headers, and row i + 1
	 * holds the year index i in column 0 and the two profiles, so p2 needs at least the length of
	 * p1.
	 */
	private static void writeWorkbook(double[] p1, double[] p2) throws Exception
	{
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(__workbook))
		{
			XSSFSheet sheet = wb.createSheet("Prod");
			sheet.createRow(0).createCell(0).setCellValue("years");
			sheet.getRow(0).createCell(1).setCellValue("P1");
			sheet.getRow(0).createCell(2).setCellValue("P2");
			for (int i = 0; i < p1.length; i++)
			{
				sheet.createRow(i + 1).createCell(0).setCellValue(i);
				sheet.getRow(i + 1).createCell(1).setCellValue(p1[i]);
				sheet.getRow(i + 1).createCell(2).setCellValue(p2[i]);
			}
			wb.write(out);
		}
	}

	/** The configuration of the workbook, as the dialog of the plug-in writes it. */
	private static ApplProperties configure()
	{
		ApplProperties cfg = ImportExcelOptionsCreator.createDefaultOptions();
		cfg.setProperty("FILE_PATH", __workbook.getAbsolutePath());
		cfg.setProperty("FILE_NAME", __workbook.getName());
		cfg.setProperty("NBR_PROF", "2");
		cfg.setProperty("PROFILE_TABLE", "Prod");
		cfg.setProperty("TIME_TABLE", "Prod");
		cfg.setProperty("UNIT_TIME", "UNIT_TIME_YEAR");
		cfg.setProperty("FLOW_TABLE_N1", "Prod");
		cfg.setProperty("TYPE_FLOW_N1", "oil");
		ImportExcelPlugin plugin = ImportExcelPlugin.getInstance();
		ApplProperties options = plugin.getOptions();
		// Stored always under the key 0 with a count of 1, so each call replaces the single
		// workbook entry instead of adding one.
		ImportExcelOptionsCreator.addExcelOptions(options, cfg, "0");
		options.setProperty(ImportExcelOptionsCreator.KEY_COUNT, "1");
		plugin.writeProperties(options);
		return cfg;
	}

	/** The values of a table of profiles: time, then oil, gas, water, at each time. */
	private static String args(Document doc, String name)
	{
		for (Object log : doc.getLogicalManager().collect(ImportExcelCmdImportLogsFromDefines.DATA_TYPE))
		{
			if (name.equals(((Logical) log).getProperty("Name")))
			{
				// Each time is followed by its oil, gas and water values, four numbers for each
				// time.
				List<?> values = (List<?>) ((Logical) log).getProperty(ImportExcelCmdImportLogsFromDefines.PROP_KEY_DEFINED);
				// Values are parsed and printed again so that 100 and 100.0 compare the same. A
				// name with no table gives null, which fails the caller's assertEquals.
				return values.stream().map(v -> String.valueOf(Double.parseDouble(String.valueOf(v))))
						.collect(Collectors.joining(" "));
			}
		}
		return null;
	}

	@Test
	void importsProductionProfilesThenUpdatesThem() throws Exception
	{
		onEdt(() -> {
			assertNotNull(ImportExcelPlugin.getInstance(), "import-excel loaded in the production program");
			writeWorkbook(new double[] { 100, 90, 80 }, new double[] { 50, 40, 30 });
			// Reuses the document left by an earlier test, if any, rather than opening one more.
			Document doc = __appl.getDocument() != null ? __appl.getDocument() : __appl.selectedNew();
			ApplProperties cfg = configure();

			// One profile for each flow column, named from row 0.
			List<Profile> profiles = ImportExcelUtils.createTabProfilesFromProperty(doc, cfg);
			assertNotNull(profiles);
			assertEquals("[P1, P2]", profiles.stream().map(Profile::getName).collect(Collectors.toList()).toString());
			ImportExcelCmdImportLogsFromDefines cmd = new ImportExcelCmdImportLogsFromDefines(doc);
			cmd.setSelectedProfiles(new ArrayList<>(profiles));
			cmd.firstdo();
			assertFalse(cmd.noEffect());
			// The year index i gives the time i x 8760 h, so the three rows sit at 0, 8760 and
			// 17520 h.
			assertEquals(2, cmd.getCreatedLogicals().size());
			// years in hours; gas and water are not in the workbook
			assertEquals("0.0 100.0 0.0 0.0 8760.0 90.0 0.0 0.0 17520.0 80.0 0.0 0.0", args(doc, "P1"));
			assertEquals("0.0 50.0 0.0 0.0 8760.0 40.0 0.0 0.0 17520.0 30.0 0.0 0.0", args(doc, "P2"));

			// the workbook changes: "update" reads it again
			writeWorkbook(new double[] { 120, 60, 0 }, new double[] { 50, 40, 30 });
			// Called before the update, as in profiles, whenever the workbook file has been
			// rewritten.
			ImportExcelPlugin.getInstance().clearCachedData();
			ImportExcelCmdUpdateDefines update = new ImportExcelCmdUpdateDefines(doc);
			update.firstdo();
			assertEquals("0.0 120.0 0.0 0.0 8760.0 60.0 0.0 0.0 17520.0 0.0 0.0 0.0", args(doc, "P1"));
			// Undo restores the table in the document, not the workbook file, which keeps 120, 60
			// and 0.
			update.undo();
			assertEquals("0.0 100.0 0.0 0.0 8760.0 90.0 0.0 0.0 17520.0 80.0 0.0 0.0", args(doc, "P1"));

			// only .xlsx workbooks are read
			File xls = new File(__workbook.getParentFile(), "prod.xls");
			// The copy holds the same bytes under an .xls name and is still refused, so the
			// extension alone decides.
			java.nio.file.Files.copy(__workbook.toPath(), xls.toPath());
			assertNull(ImportExcelPlugin.getInstance().getTableByName(xls.getPath()));
		});
	}

	/** The profiles of the workbook read with times in a unit. */
	private static List<Profile> profiles(Document doc, String unitTime) throws Exception
	{
		// Rewrites the original values so the profiles do not depend on the 120, 60 and 0 left by
		// the first test.
		writeWorkbook(new double[] { 100, 90, 80 }, new double[] { 50, 40, 30 });
		ImportExcelPlugin.getInstance().clearCachedData();
		ApplProperties cfg = configure();
		// Changes only the returned properties, after they were written to the plug-in options.
		// The read below uses these properties.
		cfg.setProperty("UNIT_TIME", unitTime);
		return ImportExcelUtils.createTabProfilesFromProperty(doc, cfg);
	}

	@Test
	void readsDurationsInMonths() throws Exception
	{
		onEdt(() -> {
			Document doc = __appl.getDocument() != null ? __appl.getDocument() : __appl.selectedNew();
			// The month index i gives i x 730 h (8760 / 12): 0, 730 and 1460.
			List<String> times = profiles(doc, "UNIT_TIME_MONTH").get(0).getTabProfil().get(ResCvt.getString("GLOBAL_TIME_LIST"));
			assertEquals("[0.0, 730.0, 1460.0]", times.toString());
		});
	}

	@Test
	void showsTheProfileATableIsImportedFrom() throws Exception
	{
		onEdt(() -> {
			Document doc = __appl.getDocument() != null ? __appl.getDocument() : __appl.selectedNew();
			Profile p1 = profiles(doc, "UNIT_TIME_YEAR").get(0);
			// The text shown for a table built from the profile must name the profile.
			String shown = ImportExcelLogProps.createLogPropFromProfile(p1).getUserDisplayInformation(null, doc);
			assertTrue(shown.contains("P1"), shown);
		});
	}
}
