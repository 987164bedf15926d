package Cvt.Plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Plugin.Plugins.GRIFPlugin;
import SIL.SAppl;
import Util.Logging.GRIFMessages;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-ins built into the application, found at the start of a program (here the SIL, a
 * boolean program) and kept when they suit the program and the licence (demo: no key).
 */
class PluginLoadingTest
{
	private static SAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		Exception[] err = new Exception[1];
		// The program starts on the event thread; Runnable cannot throw, so the exception is
		// carried out in the array and rethrown.
		EventQueue.invokeAndWait(() -> {
			try
			{
				__appl = ApplStarter.start("SIL", SAppl::new);
			}
			catch (Exception e)
			{
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
	}

	/**
	 * A TreeSet sorts the IDs, so its toString can be compared with a fixed text.
	 */
	private static TreeSet<String> loaded()
	{
		TreeSet<String> ids = new TreeSet<>();
		for (GRIFPlugin plugin : PluginManager.getInstance().getPlugins())
			ids.add(plugin.getPluginID());
		return ids;
	}

	@Test
	void theBuiltInPluginsOfABooleanProgramAreLoaded() throws Exception
	{
		// beta-61508 and db-cst suit the boolean programs; import-excel is for the production
		// program only, the test plug-in never suits, the SIL component database needs its file
		assertEquals("[beta-61508, db-cst]", loaded().toString());
		assertTrue(PluginManager.getInstance().hasPlugin("beta-61508"));
	}

	@Test
	void aPluginWithALicenceFeatureIsRefusedWithoutKey() throws Exception
	{
		// the SIL component database is offered when its file is installed beside the program...
		File install = ApplStarter.newFolder("install");
		File db = new File(install, "Plugins/INS600/INS600-DB_rev1.db");
		db.getParentFile().mkdirs();
		// Only the presence of the file matters; one byte is enough.
		Files.write(db.toPath(), new byte[] { 1 });
		File module = new File(install, "SIL");
		module.mkdirs();
		String modulePath = System.getProperty("modulePath");
		// modulePath points at install/SIL, so the Plugins folder beside it is searched.
		System.setProperty("modulePath", module.getPath());
		GRIFMessages msgs = new GRIFMessages();
		try
		{
			// Plug-ins are loaded on the event thread, as at program start.
			EventQueue.invokeAndWait(() -> PluginManager.getInstance().loadPlugins(msgs));
		}
		finally
		{
			// Restored in finally, so a failing load does not leave later tests looking in this
			// folder.
			System.setProperty("modulePath", modulePath);
		}
		// ...but it needs its licence feature: refused in the demo version
		assertFalse(PluginManager.getInstance().hasPlugin("db-SilComps"));
		// The message has no space after the colon; the check compares the exact text.
		assertTrue(msgs.getMessages().contains("Plugin license not found for:db-SilComps"), msgs.getMessages());
	}

	@Test
	void anArchiveNamingAMissingPluginLeavesTheOthersLoaded() throws Exception
	{
		// an archive of the plug-ins folder declares a plug-in class it does not hold
		File install = ApplStarter.newFolder("install");
		File jar = new File(install, "Plugins/old/old-plugin.jar");
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			// The service file names a class the archive does not hold; loading must skip it, not
			// fail.
			out.putNextEntry(new ZipEntry("META-INF/services/" + GRIFPlugin.class.getName()));
			out.write("Plugins.Old.OldPlugin\n".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		File module = new File(install, "SIL");
		module.mkdirs();
		String modulePath = System.getProperty("modulePath");
		System.setProperty("modulePath", module.getPath());
		TreeSet<String> found = new TreeSet<>();
		try
		{
			for (GRIFPlugin plugin : new PluginLoader().getPlugins())
				found.add(plugin.getClass().getName());
		}
		finally
		{
			System.setProperty("modulePath", modulePath);
		}
		// Built-in plug-ins are still found despite the broken archive.
		assertTrue(found.contains("Plugins.Beta61508.BetaPlugin"), found.toString());
	}
}
