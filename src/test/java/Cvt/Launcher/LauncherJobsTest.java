/*
 * Tests of the launcher, which routes a model file by its extension to the program of that kind
 * and either hands it to a running instance or starts the program with it. One TalveVel program is
 * started for the class; its instance lock is what makes it count as running. The tests also cover
 * the lock placed next to an open document, which opens the file read-only while another live
 * process holds it, plus an update download with no newer version and the proxy search of the
 * network settings panel. Tests that wait on another thread or process poll every 50 ms for up to
 * 10 seconds.
 */
package Cvt.Launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.LogRecorder;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import TalveVel.BAppl;

import Util.Bean.Password;
import Util.CvtDesktop;
import Util.Network.AutoDetect.ResProxy;
import Util.Network.ProxyMode;
import Util.Update.UpdateDownloader;
import Util.Update.UpdateManager;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The launcher hands a model file to the program of its kind: to the running instance when there is one (it opens
 * the file), else it starts the program with the file. A document open in another running instance opens read-only.
 */
class LauncherJobsTest
{
	/**
	 * The running program, shared by every test of the class.
	 */
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Starting it creates the instance lock the launcher looks for.
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	@Test
	void theFileGoesToTheProgramOfItsKind()
	{
		// The extension is matched regardless of case: JBD gives the TalveVel module.
		assertEquals(QuabeVan.TALVEVEL_MODULE, GRIFFileExtension.getModuleToUse(new File("loop.JBD")));
		assertEquals(QuabeVan.ETREE_MODULE, GRIFFileExtension.getModuleToUse(new File("fire.jetr")));
		assertEquals(QuabeVan.SELBENEX_MODULE, GRIFFileExtension.getModuleToUse(new File("plant.jbk2")));
		assertEquals(QuabeVan.TREE_MODULE, GRIFFileExtension.getModuleToUse(new File("model.opsa")));
		assertEquals(QuabeVan.TREE_MODULE, GRIFFileExtension.getModuleToUse(new File("model.dag")));
		assertEquals(QuabeVan.MARKOV_MODULE, GRIFFileExtension.getModuleToUse(new File("chain.jma")));
		// An extension of no known kind gives null.
		assertNull(GRIFFileExtension.getModuleToUse(new File("report.pdf")));
	}

	@Test
	void aFileOfTheRunningProgramOpensInIt() throws Exception
	{
		Document doc = __appl.selectedNew();
		File file = new File(ApplStarter.newFolder("launch"), "sent.jbd");
		assertTrue(doc.save(file, false));
		// The document is closed first, so seeing it open again shows the launcher opened it.
		assertTrue(__appl.selectedClose());
		assertNull(__appl.getCurrentDocs().get(file.getAbsolutePath()));

		// Lists the instance locks of the module; this program holds exactly one.
		List<File> running = LockUtility.refreshLock(QuabeVan.TALVEVEL_MODULE);
		assertEquals(1, running.size(), "this program holds its instance lock");
		QuabeVan.openFile(file);
		long end = System.currentTimeMillis() + 10_000;
		while (__appl.getCurrentDocs().get(file.getAbsolutePath()) == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertNotNull(__appl.getCurrentDocs().get(file.getAbsolutePath()), "the running program opened the file");
		// No .launch file is left in the module's user folder once the running program has taken
		// the request.
		assertEquals(0, GrifDirectories.getModuleHomeForUser(QuabeVan.TALVEVEL_MODULE).listFiles((d, n) -> n.endsWith(".launch")).length);
	}

	@Test
	void aProgramNotRunningIsStartedWithTheFile() throws Exception
	{
		File install = ApplStarter.newFolder("install");
		File called = new File(install, "called.txt");
		// The launcher looks for the program in the install folder, under the package id of the
		// module, with the platform's binary suffix.
		File program = new File(new File(install, QuabeVan.getPackageIDFromModule(QuabeVan.MARKOV_MODULE)),
				QuabeVan.MARKOV_MODULE + CvtDesktop.getBinarySuffix());
		program.getParentFile().mkdirs();
		// A shell script that writes each argument it receives on its own line into called.txt.
		Files.writeString(program.toPath(), "for a in \"$@\"; do echo \"$a\"; done > " + called.getAbsolutePath() + "\n");
		// a lock left by an instance that has ended does not count as a running program
		File stale = new File(GrifDirectories.getModuleHomeForUser(QuabeVan.MARKOV_MODULE), "999999999.lock");
		stale.getParentFile().mkdirs();
		Files.writeString(stale.toPath(), "pid=999999999\n");

		File chain = new File(install, "chain.jma");
		Files.writeString(chain.toPath(), "");
		QuabeVan.openFile(chain, install, "-lang", "1");
		// The stale lock is removed before openFile returns.
		assertFalse(stale.exists());
		long end = System.currentTimeMillis() + 10_000;
		// Waits until the three expected lines are written.
		while ((!called.exists() || Files.readAllLines(called.toPath()).size() < 3) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// The file is passed first, as an absolute path, followed by the extra arguments in their
		// order.
		assertEquals(List.of(chain.getAbsolutePath(), "-lang", "1"), Files.readAllLines(called.toPath()));
	}

	@Test
	void aDocumentOpenElsewhereOpensReadOnly() throws Exception
	{
		Document doc = __appl.selectedNew();
		File dir = ApplStarter.newFolder("locks");
		File file = new File(dir, "shared.jbd");
		assertTrue(doc.save(file, false));
		// The lock is a hidden file next to the document, named after it.
		File lock = new File(dir, ".shared.jbd.lock");
		assertTrue(lock.exists(), "the open document is locked");
		assertTrue(__appl.selectedClose());
		assertFalse(lock.exists(), "closing the document frees it");

		// held by another program still running on this machine
		long other = ProcessHandle.current().parent().get().pid();
		Files.writeString(lock.toPath(), "user=other\nhost=" + CvtDesktop.getHostName() + "\npid=" + other + "\ndate=0\n");
		// The message shown on opening must name the user who holds the lock.
		try (LogRecorder shown = LogRecorder.start())
		{
			assertTrue(__appl.selectedOpen(file, "", false));
			assertTrue(shown.contains("other"), shown.toString());
		}
		Document readOnly = __appl.getDocument();
		assertTrue(readOnly.isReadOnly());
		long size = file.length();
		// A read-only document refuses to save; the file keeps its length.
		assertFalse(readOnly.save(file, false), "it is not saved over the other's copy");
		assertEquals(size, file.length());
		assertTrue(__appl.selectedClose());
		// Closing does not delete a lock held by someone else.
		assertTrue(lock.exists(), "the other's lock is left");

		// left by a program that has ended
		Files.writeString(lock.toPath(), "user=other\nhost=" + CvtDesktop.getHostName() + "\npid=999999999\ndate=0\n");
		assertTrue(__appl.selectedOpen(file, "", false));
		assertFalse(__appl.getDocument().isReadOnly());
		// The lock is taken over and now carries this process's pid.
		assertTrue(Files.readString(lock.toPath()).contains("pid=" + ProcessHandle.current().pid()));
	}

	@Test
	void anUpdateSiteWithNoNewerVersionLeavesNothingToApply() throws Exception
	{
		File dir = ApplStarter.newFolder("update");
		File site = new File(dir, "updates.xml");
		// The site offers 15.16 while the program is at 15.17, so there is nothing newer to fetch.
		Files.writeString(site.toPath(), "<?xml version=\"1.0\"?>\n<updates current=\"15.16.0.0\">\n</updates>\n");
		File updates = new File(dir, "Updates");
		UpdateManager mng = new UpdateManager(updates, new File(dir, "Soft"), new File(dir, "Backups"));
		mng.setVersionsUpdateUrl(site.toURI().toString());
		mng.setRemoteDirUrl(dir.toURI().toString());
		mng.setCurrentVersion("15.17.0.0");
		UpdateDownloader downloader = mng.createDownloader();
		// The download fails with an IOException when no newer version exists.
		assertThrows(IOException.class, () -> mng.download(downloader));
		assertFalse(new File(updates, "software.update").exists(), "no update is handed to the applyer");
	}

	@Test
	void aProxySearchForTheUpdateSiteShowsItsResultOnTheEventThread() throws Exception
	{
		File site = new File(ApplStarter.newFolder("proxy"), "updates.xml");
		Files.writeString(site.toPath(), "<updates/>\n");
		GRIFNetworkConfigPanel panel = new GRIFNetworkConfigPanel();
		panel.mode = ProxyMode.JAVA;
		// The password is built from an empty stored value.
		panel.password = Password.fromStorage("");
		panel.updateSite = site.toURI().toString();
		List<Boolean> enabledOnEventThread = new CopyOnWriteArrayList<>();
		JComboBox<?>[] mode = new JComboBox<?>[1];
		EventQueue.invokeAndWait(() -> {
			panel.doCreate();
			panel.copyToCtrl();
			mode[0] = ApplStarter.find(panel, JComboBox.class, null);
			// Records, for each change to enabled, whether it happened on the event thread.
			mode[0].addPropertyChangeListener("enabled", e -> {
				if (Boolean.TRUE.equals(e.getNewValue()))
					enabledOnEventThread.add(EventQueue.isDispatchThread());
			});
			// Clicks the search button, found by its label; the search then runs off the event
			// thread.
			ApplStarter.find(panel, AbstractButton.class, ResProxy.getString(ResProxy.SEARCH)).doClick();
		});
		long end = System.currentTimeMillis() + 10_000;
		while (enabledOnEventThread.isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// Each re-enabling of the mode combo happened on the event thread.
		assertEquals(List.of(true), enabledOnEventThread.stream().distinct().toList(), "the mode is given back on the event thread after the search");
		// The mode is read on the event thread; reaching a local file URL needs no proxy.
		EventQueue.invokeAndWait(() -> assertEquals(ProxyMode.MANUAL, mode[0].getSelectedItem(), "the site is reached directly"));
	}
}
