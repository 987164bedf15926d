package Cvt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.Res.ResIcon;
import Cvt.Util.File.GrifDirectories;

import QuabeVan.Data.LauncherRecentFiles;
import QuabeVan.Utils.QuabeVanUtils.GRIFPackage;

import TalveVel.BAppl;

import Util.IconUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The options of the program, the default options of new documents and the recent files are written in the user
 * settings when the program ends, read back when it starts, and the launcher lists the program's recent files. The
 * Help menu finds what it shows: the image of the About box, the program's help page in the install folder.
 */
class ApplSettingsJobsTest
{
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// The program is started once for the whole class, so its options, recent files and open
		// documents carry over from one test to the next.
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	@Test
	void optionsAndRecentFilesAreKeptInTheUserSettings() throws Exception
	{
		File ini = new File(GrifDirectories.getModuleHomeForUser("TalveVel"), "TalveVel.ini");
		// Keeps the settings file's bytes from before the test, or null when there was none, so
		// that the finally block can put the user home back as it was found.
		byte[] before = ini.exists() ? Files.readAllBytes(ini.toPath()) : null;
		try
		{
			keptInTheUserSettings(ini);
		}
		finally
		{
			restore(ini, before);
		}
	}

	@Test
	void theHelpMenuFindsTheAboutImageAndTheHelpPage()
	{
		// the About box shows the image of the program's language at this size
		for (String lgg : new String[] { "Fr", "Eng" })
			assertNotNull(IconUtils.getImageRes(ResIcon.getURLIcon("SplashBase" + lgg), 500, 332), lgg);
		File page = GrifDirectories.getModuleDocHTMLFile();
		assertTrue(page.isFile(), page.getPath());
	}

	/** The next programs started with this user home find their settings as they were. */
	private static void restore(File ini, byte[] before) throws Exception
	{
		// Null means no file existed before the test, so the file is removed rather than left
		// empty.
		if (before == null)
			ini.delete();
		else
			Files.write(ini.toPath(), before);
	}

	private static void keptInTheUserSettings(File ini) throws Exception
	{
		__appl.getApplOptions().setProperty("Options", "Undomax", 7L);
		__appl.getDocOptions().setProperty("Display", "Grid.Size", 25L);
		assertEquals(25L, __appl.selectedNew().getDocOptions().getProperty("Display", "Grid.Size"),
				"a new document takes the default options");
		File dir = ApplStarter.newFolder("settings");
		File first = new File(dir, "first.jbd");
		File second = new File(dir, "second.jbd");
		assertTrue(__appl.getDocument().save(first, false));
		assertTrue(__appl.selectedNew().save(second, false));
		List<File> recent = __appl._recentFiles.getFiles();
		// Most recently saved first: second was saved after first.
		assertEquals(List.of(second.getAbsoluteFile(), first.getAbsoluteFile()), recent.subList(0, 2));

		// Ending the program writes the settings file, which is then read back directly as
		// properties.
		__appl.doExit(false);
		Properties written = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(ini), StandardCharsets.UTF_8))
		{
			written.load(in);
		}
		// Keys are written as section$key and values as text, so 7L comes back as "7".
		assertEquals("7", written.getProperty("Options$Undomax"));
		assertEquals("25", written.getProperty("Display$Grid.Size"));
		assertEquals(second.getAbsolutePath(), written.getProperty("RecentFile.0"));
		// A new launcher reader gets the same list from the written file as the running program
		// holds.
		assertEquals(recent, new LauncherRecentFiles().getRecentFiles("TalveVel"), "the launcher lists them");
		// for a package, the files of its programs, the last modified first
		File tree = new File(dir, "pump.jtr");
		// The content does not matter; the file only has to exist for its modification time to be
		// set.
		Files.writeString(tree.toPath(), "");
		// A settings file for the Tree program holding one recent file, so the package list has
		// files of two programs to merge.
		File treeIni = LauncherRecentFiles.getIniFile("Tree");
		byte[] treeBefore = treeIni.exists() ? Files.readAllBytes(treeIni.toPath()) : null;
		try
		{
			treeIni.getParentFile().mkdirs();
			// The properties format reads a backslash as an escape, so each one in the path is
			// doubled to survive loading.
			Files.writeString(treeIni.toPath(), "RecentFile.0=" + tree.getAbsolutePath().replace("\\", "\\\\") + "\n");
			long now = System.currentTimeMillis();
			// Setting the times to now, now - 1000 and now - 2000 gives tree, first, second from
			// newest to oldest. For first and second this is the reverse of the order they were
			// saved in, so the package list must be sorted by modification time.
			first.setLastModified(now - 1000);
			second.setLastModified(now - 2000);
			tree.setLastModified(now);
			assertEquals(List.of(tree.getAbsoluteFile(), first.getAbsoluteFile(), second.getAbsoluteFile()),
					new LauncherRecentFiles().getRecentFiles(GRIFPackage.BOOLEAN).subList(0, 3));
		}
		finally
		{
			restore(treeIni, treeBefore);
		}

		// read back at the next start
		__appl.getApplOptions().setProperty("Options", "Undomax", 3L);
		// The options and recent files are changed in memory after the exit, so the equalities
		// below can only come from reading the file.
		__appl.getDocOptions().setProperty("Display", "Grid.Size", 40L);
		__appl._recentFiles.remove(first);
		((Appl) __appl).readProperties();
		// The values are read back as Long, as they were set.
		assertEquals(7L, __appl.getApplOptions().getProperty("Options", "Undomax"));
		assertEquals(25L, __appl.getDocOptions().getProperty("Display", "Grid.Size"));
		assertEquals(recent, __appl._recentFiles.getFiles());
	}
}
