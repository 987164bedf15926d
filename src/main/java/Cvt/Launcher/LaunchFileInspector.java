package Cvt.Launcher;

import Cvt.Appl;
import Cvt.Util.File.GrifDirectories;

import Util.Logging.Loggeur;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Surveillance des demandes d'ouverture envoyees a l'instance en cours d'un module : le lanceur
 * (QuabeVan.openFile) ecrit le chemin du fichier a ouvrir dans {@code <lockID>.launch}, dans le
 * repertoire du module pour l'utilisateur, ou lockID est celui du verrou de l'instance
 * ({@link LockUtility#getLockFile(String)}). L'inspecteur lit ce fichier, le supprime et ouvre le
 * document dans l'application.
 */
public final class LaunchFileInspector
{
	/** Periode de surveillance. */
	private static final long PERIOD_MS = 500;

	private static Thread __thread = null;
	private static volatile boolean __running = false;

	private LaunchFileInspector()
	{
	}

	/**
	 * @return le fichier de demande d'ouverture de l'instance de ce processus pour le module
	 */
	private static File getLaunchFile(String module)
	{
		String lockName = LockUtility.getLockFile(module).getName();
		// The lock ID is the lock file name up to its first dot: "abc.lock" gives "abc".
		String lockID = lockName.substring(0, lockName.indexOf('.'));
		return new File(GrifDirectories.getModuleHomeForUser(module), lockID + ".launch");
	}

	/**
	 * Demarre la surveillance des demandes d'ouverture pour le module.
	 */
	public static synchronized void startInspection(String module)
	{
		// Only one inspector thread exists; later calls are ignored, even for another module.
		if (__thread != null)
			return;
		final File launchFile = getLaunchFile(module);
		__running = true;
		__thread = new Thread("LaunchFileInspector")
		{
			@Override
			public void run()
			{
				while (__running)
				{
					if (launchFile.isFile())
						handle(launchFile);
					try
					{
						Thread.sleep(PERIOD_MS);
					}
					catch (InterruptedException e)
					{
						// The interrupt flag is restored and the thread ends. stopInspection
						// interrupts it to cut the sleep short.
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		};
		// As a daemon thread, it does not keep the JVM alive.
		__thread.setDaemon(true);
		__thread.start();
	}

	/**
	 * Arrete la surveillance.
	 */
	public static synchronized void stopInspection()
	{
		__running = false;
		if (__thread != null)
			__thread.interrupt();
		__thread = null;
	}

	/**
	 * Lit une demande d'ouverture, la supprime et ouvre les fichiers demandes.
	 */
	private static void handle(File launchFile)
	{
		List<File> files = new ArrayList<File>();
		try
		{
			// One path per line in the default charset; blank lines are skipped.
			for (String line : Files.readAllLines(launchFile.toPath(), Charset.defaultCharset()))
			{
				if (!line.trim().isEmpty())
					files.add(new File(line.trim()));
			}
		}
		catch (IOException e)
		{
			Loggeur.log(Loggeur.WARNING, "Launch file unreadable: " + launchFile + " (" + e.getMessage() + ")");
		}
		// The file is deleted even when unreadable, so a request is handled once. If deletion
		// fails, inspection stops rather than reopen the same files every 500 ms.
		if (!launchFile.delete())
		{
			Loggeur.log(Loggeur.WARNING, "Launch file not deleted: " + launchFile);
			stopInspection();
		}
		if (files.isEmpty())
			return;
		// Documents are opened on the event thread. The request is dropped if no application
		// exists.
		EventQueue.invokeLater(() -> {
			Appl appl = Appl.getAppl();
			if (appl == null)
				return;
			Frame frame = appl.getFrame();
			if (frame != null)
			{
				// The frame is restored before toFront so that it can actually come forward.
				if ((frame.getExtendedState() & Frame.ICONIFIED) != 0)
					frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
				frame.toFront();
			}
			appl.receiveFile(files);
		});
	}
}
