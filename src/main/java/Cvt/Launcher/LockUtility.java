package Cvt.Launcher;

import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Verrous des instances de modules et des documents.
 * <p>
 * <b>Instances</b> : un module demarre cree dans le repertoire du module pour l'utilisateur
 * ({@link GrifDirectories#getModuleHomeForUser(String)}) un fichier {@code <lockID>.lock}, ou lockID
 * identifie le processus, et le garde verrouille (verrou du systeme de fichiers) jusqu'a sa fin. Un
 * fichier .lock que personne ne tient (instance arretee brutalement) est supprime par
 * {@link #refreshLock(String)}.
 * <p>
 * <b>Documents</b> : un document ouvert est verrouille par un fichier cache voisin
 * ({@code .<nom>.lock}) qui indique l'utilisateur, le poste, le processus et la date. Un autre
 * utilisateur qui ouvre le document l'ouvre en lecture seule ; un verrou dont le processus n'existe
 * plus sur ce poste est repris.
 */
public final class LockUtility
{
	/** Suffixe des verrous d'instances. */
	public static final String LOCK_SUFFIX = ".lock";

	/** Identifiant de ce processus. */
	private static final String LOCK_ID = String.valueOf(ProcessHandle.current().pid());

	/** Verrous d'instances tenus par ce processus, par module. */
	private static final Map<String, HeldLock> __instanceLocks = new HashMap<String, HeldLock>();

	/** Verrous de documents crees par ce processus. */
	private static final Map<Document, File> __docLocks = new WeakHashMap<Document, File>();

	private static final String KEY_USER = "user";
	private static final String KEY_HOST = "host";
	private static final String KEY_PID = "pid";
	private static final String KEY_DATE = "date";

	/**
	 * Un fichier tenu verrouille par ce processus.
	 */
	private static final class HeldLock
	{
		final File file;
		final RandomAccessFile raf;
		final FileLock lock;

		HeldLock(File file, RandomAccessFile raf, FileLock lock)
		{
			this.file = file;
			this.raf = raf;
			this.lock = lock;
		}

		void release()
		{
			try
			{
				if (lock != null && lock.isValid())
					lock.release();
				raf.close();
			}
			catch (IOException e)
			{
				Loggeur.log(e);
			}
			// A file that cannot be deleted now is deleted when the JVM exits.
			if (!file.delete() && file.exists())
				file.deleteOnExit();
		}
	}

	private LockUtility()
	{
	}

	// ==================== Instances de modules ====================

	/**
	 * @return le fichier de verrou de l'instance de ce processus pour le module
	 */
	public static File getLockFile(String module)
	{
		return new File(GrifDirectories.getModuleHomeForUser(module), LOCK_ID + LOCK_SUFFIX);
	}

	/**
	 * Cree et tient le verrou de l'instance de ce processus pour le module.
	 */
	public static synchronized void createLock(String module)
	{
		// A second call for a module already held returns at once, so only the first file, channel
		// and lock are kept for that module.
		if (__instanceLocks.containsKey(module))
			return;
		File file = getLockFile(module);
		try
		{
			// The module directory may not exist yet on the first start for this user.
			file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileLock lock = raf.getChannel().tryLock();
			// The content is cleared first, so a reused file holds only this process's
			// description.
			raf.setLength(0);
			raf.write(describe().getBytes("UTF-8"));
			// The RandomAccessFile stays open in the map because closing its channel would release
			// the file-system lock; release() closes it when the module stops.
			__instanceLocks.put(module, new HeldLock(file, raf, lock));
		}
		catch (IOException e)
		{
			Loggeur.log(Loggeur.WARNING, "Instance lock not created: " + file + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * @return vrai si ce processus tient le verrou d'instance du module (le module est demarre)
	 */
	public static synchronized boolean isLocked(String module)
	{
		HeldLock held = __instanceLocks.get(module);
		// This is false if the file was deleted by someone else, even while the map still has the
		// entry.
		return held != null && held.file.exists();
	}

	/**
	 * Libere et supprime le verrou d'instance du module tenu par ce processus.
	 */
	public static synchronized void removeLock(String module)
	{
		HeldLock held = __instanceLocks.remove(module);
		if (held != null)
			held.release();
	}

	/**
	 * Supprime les verrous d'instances du module que plus aucun processus ne tient.
	 * @return les verrous des instances encore en cours (dont celui de ce processus)
	 */
	public static List<File> refreshLock(String module)
	{
		List<File> remaining = new ArrayList<File>();
		// A null module, as for an unknown extension, gives an empty list.
		if (module == null)
			return remaining;
		File dir = GrifDirectories.getModuleHomeForUser(module);
		File[] files = dir.listFiles((d, name) -> name.endsWith(LOCK_SUFFIX));
		// listFiles returns null when the directory is missing or cannot be read.
		if (files == null)
			return remaining;
		for (File f : files)
		{
			if (isHeld(f))
				remaining.add(f);
			else if (!f.delete())
				remaining.add(f);
		}
		return remaining;
	}

	/**
	 * @return vrai si un processus tient le verrou du fichier
	 */
	private static boolean isHeld(File f)
	{
		// Files held here are checked first. A second tryLock in this JVM over a region it already
		// locks throws OverlappingFileLockException instead of returning null.
		synchronized (LockUtility.class)
		{
			for (HeldLock held : __instanceLocks.values())
			{
				if (held.file.equals(f))
					return true;
			}
		}
		// Opening with "rw" recreates a file removed since the listing; such a file locks freely
		// and then counts as unheld.
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"); FileChannel channel = raf.getChannel())
		{
			FileLock lock = channel.tryLock();
			// A null lock means another process holds the file.
			if (lock == null)
				return true;
			lock.release();
			return false;
		}
		catch (OverlappingFileLockException e)
		{
			return true;
		}
		catch (IOException e)
		{
			// fichier inaccessible : considere comme tenu
			return true;
		}
	}

	// ==================== Documents ====================

	/**
	 * @return le fichier de verrou d'un document
	 */
	private static File getDocLockFile(File docFile)
	{
		File abs = docFile.getAbsoluteFile();
		// For example, /work/report.xml gives /work/.report.xml.lock.
		return new File(abs.getParentFile(), "." + abs.getName() + LOCK_SUFFIX);
	}

	/**
	 * @return la description du verrou de ce processus
	 */
	private static String describe()
	{
		Properties props = new Properties();
		// String.valueOf turns a null user or host into the text "null", and isMine and isStale
		// compare the host the same way.
		props.setProperty(KEY_USER, String.valueOf(CvtDesktop.getUserName()));
		props.setProperty(KEY_HOST, String.valueOf(CvtDesktop.getHostName()));
		props.setProperty(KEY_PID, LOCK_ID);
		props.setProperty(KEY_DATE, String.valueOf(System.currentTimeMillis()));
		StringBuilder sb = new StringBuilder();
		// Keys are written in a fixed order, one key=value per line, in a form Properties.load
		// reads back.
		for (String key : new String[] { KEY_USER, KEY_HOST, KEY_PID, KEY_DATE })
			sb.append(key).append('=').append(props.getProperty(key)).append('\n');
		return sb.toString();
	}

	private static Properties readLock(File lock)
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(lock))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			// An unreadable file gives empty properties. isMine and isStale are then both false,
			// so the document counts as locked by another, with "?" as user and host.
			Loggeur.log(Loggeur.FINE, "Lock file unreadable: " + lock);
		}
		return props;
	}

	/**
	 * @return vrai si le verrou est celui de ce processus
	 */
	private static boolean isMine(Properties lock)
	{
		// Both the pid and the host must match, since the same pid can exist on another host that
		// shares the folder.
		return LOCK_ID.equals(lock.getProperty(KEY_PID)) && String.valueOf(CvtDesktop.getHostName()).equals(lock.getProperty(KEY_HOST));
	}

	/**
	 * @return vrai si le verrou a ete pose sur ce poste par un processus qui n'existe plus
	 */
	private static boolean isStale(Properties lock)
	{
		// A lock from another host cannot be checked here, so it is never stale.
		if (!String.valueOf(CvtDesktop.getHostName()).equals(lock.getProperty(KEY_HOST)))
			return false;
		try
		{
			// A missing pid reads as -1 and, like a pid that is not a number, counts as stale.
			long pid = Long.parseLong(lock.getProperty(KEY_PID, "-1"));
			// ProcessHandle.of is empty when no such process exists, which also counts as stale.
			return pid < 0 || !ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
		}
		catch (NumberFormatException e)
		{
			return true;
		}
	}

	/**
	 * Ajoute le message d'un document verrouille par un autre utilisateur ou processus.
	 */
	private static void addLockedMessage(File docFile, Properties lock, GRIFMessages msgs)
	{
		String date = "";
		try
		{
			date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, ResCvt.getLocale())
					.format(new Date(Long.parseLong(lock.getProperty(KEY_DATE, "0"))));
		}
		catch (NumberFormatException e)
		{
			// A date that is not a number is shown as written.
			date = lock.getProperty(KEY_DATE, "");
		}
		if (msgs != null)
			msgs.addWarning(ResCvt.msgFormat("DLG_MSG_FILE_LOCKED_BY_MF", docFile.getAbsolutePath(),
					lock.getProperty(KEY_USER, "?"), lock.getProperty(KEY_HOST, "?"), date));
	}

	/**
	 * Indique si un fichier de document est verrouille par un autre utilisateur ou processus (un
	 * verrou abandonne sur ce poste n'est pas pris en compte).
	 * @param msgs recoit le message du verrou
	 */
	public static boolean isLocked(File file, GRIFMessages msgs)
	{
		File lockFile = getDocLockFile(file);
		if (!lockFile.exists())
			return false;
		Properties lock = readLock(lockFile);
		// An own or stale lock does not block; createLockFileForDoc then overwrites it.
		if (isMine(lock) || isStale(lock))
			return false;
		addLockedMessage(file, lock, msgs);
		return true;
	}

	/**
	 * Verrouille le fichier d'un document ouvert.
	 * @param msgs recoit la raison d'un echec
	 * @return le fichier de verrou, ou null si le document est verrouille par un autre ou si le verrou
	 *         ne peut etre cree (le document est alors ouvert en lecture seule)
	 */
	public static File createLockFileForDoc(Document doc, File file, GRIFMessages msgs)
	{
		if (file == null)
			return null;
		if (isLocked(file, msgs))
			return null;
		File lockFile = getDocLockFile(file);
		// FileOutputStream replaces any earlier content of the lock file.
		try (OutputStream out = new FileOutputStream(lockFile))
		{
			out.write(describe().getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			if (msgs != null)
				msgs.addWarning(ResCvt.msgFormat("DLG_MSG_FILE_LOCK_NOT_CREATED_MF", file.getAbsolutePath(), e.getMessage()));
			return null;
		}
		synchronized (__docLocks)
		{
			// When a document moves to another file, its earlier lock is deleted, but only while
			// it still describes this process.
			File old = __docLocks.put(doc, lockFile);
			if (old != null && !old.equals(lockFile))
				deleteIfMine(old);
		}
		return lockFile;
	}

	/**
	 * Supprime le verrou du document (a sa fermeture), s'il a ete pose par ce processus.
	 */
	public static void deleteLockFile(Document doc)
	{
		File lockFile;
		synchronized (__docLocks)
		{
			lockFile = __docLocks.remove(doc);
		}
		if (lockFile != null)
			deleteIfMine(lockFile);
	}

	private static void deleteIfMine(File lockFile)
	{
		// A lock that another process has taken over is left in place.
		if (lockFile.exists() && isMine(readLock(lockFile)) && !lockFile.delete())
			lockFile.deleteOnExit();
	}

	/**
	 * Verifie que le document peut etre enregistre dans le fichier : le fichier n'est pas verrouille
	 * par un autre et peut etre ecrit. Le verrou du document passe alors sur ce fichier.
	 * @param msgs recoit la raison d'un refus
	 * @return vrai si l'enregistrement est possible
	 */
	public static boolean testFileSaving(Document doc, File file, GRIFMessages msgs)
	{
		if (file == null)
			return false;
		if (isLocked(file, msgs))
			return false;
		File abs = file.getAbsoluteFile();
		File dir = abs.getParentFile();
		// Saving is refused for a file that exists but cannot be written, and for an existing
		// directory that cannot be written.
		if ((abs.exists() && !abs.canWrite()) || (dir != null && dir.exists() && !dir.canWrite()))
		{
			if (msgs != null)
				msgs.addError(ResCvt.msgFormat("DLG_MSG_FILE_LOCK_NOT_CREATED_MF", abs.getAbsolutePath(), "read only"));
			return false;
		}
		File current;
		synchronized (__docLocks)
		{
			current = __docLocks.get(doc);
		}
		// The lock moves only when the document does not already hold the lock of this file.
		// Messages from that attempt are discarded, so a failed lock does not stop the save.
		if (current == null || !current.equals(getDocLockFile(abs)))
			createLockFileForDoc(doc, abs, new GRIFMessages());
		return true;
	}
}
