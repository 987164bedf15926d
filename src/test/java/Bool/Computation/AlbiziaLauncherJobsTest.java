/*
 * Checks the external boolean computation program through `AlbiziaLauncher.run`, which takes an
 * `.ini` of options, a DAG file and output options, and returns an exit code. The first test reads
 * the probability of `Top` from the XML and CSV results and checks that the Excel 2003 file is a
 * workbook. The second test maps bad arguments and bad files to exit codes.
 */
package Bool.Computation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The external boolean computation program: an .ini of options and DAG files in, result files out; the exit code
 * tells what went wrong. It logs in first; on these machines (no licence key) it runs as the demo version.
 */
class AlbiziaLauncherJobsTest
{
	/**
	 * These are the expected probabilities at the mission end of 8760. `QA` is the exponential law
	 * of A with rate 1e-4: 1 - exp(-0.876) ≈ 0.5836. `TOP` is the AND of A and B, with B a
	 * constant 2e-3, so 0.5836 × 2e-3 ≈ 1.167e-3.
	 */
	private static final double QA = 1 - Math.exp(-1e-4 * 8760), TOP = QA * 2e-3;

	private static int run(String... args)
	{
		// Each call gets a new `AlbiziaLauncherExtern` and returns the program's exit code, where
		// 0 means success.
		return AlbiziaLauncher.run(new AlbiziaLauncherExtern(), args);
	}

	private static File write(File dir, String name, String text) throws Exception
	{
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void computesADagIntoResultFiles() throws Exception
	{
		File dir = ApplStarter.newFolder("albizia");
		// the options of the .ini: the values at the end of the mission only
		File ini = write(dir, "options.ini", "Aralia$Times=at 1\n");
		File dag = write(dir, "tree.dag", "Top := A & B;\nlaw A exponential 1e-4;\nlaw B constant 2e-3 0;\n");
		File xml = new File(dir, "result.xml"), csv = new File(dir, "csv"), xmlss = new File(dir, "result.xmlss");
		assertEquals(0, run(ini.getPath(), dag.getPath(), "-xml", xml.getPath(), "-csv", csv.getPath(), "-xmlss", xmlss.getPath()));

		String text = Files.readString(xml.toPath());
		// This captures the time and value of the only point of the measure whose target is `Top`.
		// It matches only if one `pt` element stands before `</measure>`, which the "at 1" option
		// is meant to give.
		Matcher top = Pattern.compile("target=\"Top\"[^>]*>\\s*<pt t='([^']*)' v='([^']*)'/>\\s*</measure>").matcher(text);
		assertTrue(top.find(), text);
		assertEquals(8760.0, Double.parseDouble(top.group(1)));
		assertEquals(TOP, Double.parseDouble(top.group(2)), 1e-15);

		List<String> lines = Files.readAllLines(new File(csv, "PR").toPath());
		// The `PR` file in the `csv` folder holds `event;measure;time;value` lines. This is an
		// exact text match, so the value must be written as `Double.toString` formats `TOP`.
		assertEquals("Top;U(t);8760.0;" + TOP, lines.stream().filter(l -> l.startsWith("Top;")).findFirst().orElseThrow());
		assertTrue(lines.contains("A;U(t);8760.0;" + QA), lines.toString());
		assertTrue(Files.readString(xmlss.toPath()).contains("<Workbook"), "an Excel 2003 workbook");
	}

	@Test
	void theExitCodeTellsWhatIsWrong() throws Exception
	{
		File dir = ApplStarter.newFolder("albizia-errors");
		File ini = write(dir, "options.ini", "");
		File dag = write(dir, "tree.dag", "Top := A | B;\nlaw A constant 1e-3 0;\nlaw B constant 2e-3 0;\n");
		assertEquals(11, run(ini.getPath()), "no DAG");
		assertEquals(13, run(new File(dir, "none.ini").getPath(), dag.getPath()), "no .ini");
		assertEquals(14, run(ini.getPath(), new File(dir, "none.dag").getPath()), "no DAG file");
		assertEquals(11, run(ini.getPath(), dag.getPath(), "-pdf", "x.pdf"), "unknown option");
		assertEquals(12, run(ini.getPath(), dag.getPath(), "-xml", new File(dir, "no/such/dir/r.xml").getPath()), "result not writable");
		// An empty `.ini` with no result option is still a valid run.
		assertEquals(0, run(ini.getPath(), dag.getPath()));
	}
}
