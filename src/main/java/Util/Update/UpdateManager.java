/*
 * Checks a remote source for a newer software version, downloads it in the background into a
 * per-version folder under the update directory, and then runs a separate applyer script before
 * closing the application. startUpdateProcess takes a static lock shared by all instances and
 * compares the remote and local versions. startUpdate then runs download and askForRestartAndApply
 * on a low-priority thread, which releases the lock when it finishes. download writes the versions
 * and the software, update and backup paths to a "software.update" file, which also lets a
 * repeated request skip a download that already finished. The URLs and current version must be set
 * before createDownloader, and _updateApplyerStarter and _lockFile must be non-null before
 * askForRestartAndApply runs.
 */
package Util.Update;

import Cvt.Util.File.GrifDirectories;

import Util.Action.CopyTxtStreamThread;
import Util.CvtDesktop;
import Util.File.FileCopyUtility;
import Util.File.FileUtility;
import Util.File.TemporaryFileCreator;
import Util.IO.StringBuilderOutputStream;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Update.Applyer.ResUpdateApplyer;
import Util.Update.Applyer.UpdateApplyer;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

public class UpdateManager {

	/**
	 * A null value means no update is running and true means one is; the value is static, so it is
	 * shared by every UpdateManager.
	 */
	private static Boolean __lock = null;

	/**
	 * Returns true only to the caller that moves the lock from null to true; being synchronized,
	 * two concurrent calls cannot both get true.
	 */
	protected static synchronized boolean createLock() {
		if (__lock == null) {
			__lock = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must run on every exit path after a successful createLock, or later requests are refused
	 * with the "already updating" message.
	 */
	protected static synchronized void removeLock() {
		__lock = null;
	}

	private final static String UPDATE_FILE_NAME = "software.update";

	private final static String BACKUP_DIR_NAME = "Backups";

	protected String _versionsUpdateUrl = null;
	protected String _remoteDirUrl = null;
	protected String _localSoftwareVersion = null;

	protected File _softwareDirectory;
	protected File _updateDirectory;
	protected File _updateDirectoryForThisVersion;
	protected File _backupDirectory;
	protected File _updateApplyerStarter;
	protected File _lockFile;

	public UpdateManager(File updateDirectory, File softwareDirectory, File backupDirectory) {
		this();
		_softwareDirectory = softwareDirectory;
		_updateDirectory = updateDirectory;
		_backupDirectory = backupDirectory;
	}

	protected UpdateManager() {
	}

	private File getUpdateFile() {
		return new File(_updateDirectory, UPDATE_FILE_NAME);
	}

	public void setVersionsUpdateUrl(String versionsUpdateUrl) {
		_versionsUpdateUrl = versionsUpdateUrl;
	}

	public void setRemoteDirUrl(String remoteDirUrl) {
		_remoteDirUrl = remoteDirUrl;
	}

	public void setCurrentVersion(String localSoftwareVersion) {
		_localSoftwareVersion = localSoftwareVersion;
	}

	/**
	 * Any exception from the downloader is logged and turned into null, which startUpdateProcess
	 * reports as an update error.
	 */
	public final String getLatestVersion(UpdateDownloader downloader) {

		String ret;
		try {
			ret = downloader.getRemoteVersion();
		} catch (Exception e) {
			Loggeur.log(e);
			return null;
		}

		return ret;
	}

	public void startUpdateProcess(final Component comp, final ApplicationCloser closer) {

		if (!createLock()) {
			CvtOptionPane.showMessageDialog(comp, ResUpdateApplyer.getString("UPDATE_ALREADY_UPDATING"));
			return;
		}

		final UpdateDownloader downloader = createDownloader();

		String remoteVersion = getLatestVersion(downloader);
		// Each early return releases the lock taken above; on the normal path the background
		// thread in startUpdate releases it.
		if (remoteVersion == null) {
			CvtOptionPane.showErrorDialog(comp, ResUpdateApplyer.getString("UPDATE_ERROR"));
			removeLock();
			return;
		}

		// Plain string equality: any difference, including a remote version lower than the local
		// one, goes on to download.
		if (remoteVersion.equals(_localSoftwareVersion)) {
			CvtOptionPane.showMessageDialog(comp, ResUpdateApplyer.msgFormat("UPDATE_ALREADY_UP_TO_DATE", _localSoftwareVersion));
			removeLock();
			return;
		}

		CvtOptionPane.showMessageDialog(comp, ResUpdateApplyer.getString("UPDATE_BACKGOUND_DOWNLOAD"));

		startUpdate(comp, downloader, closer);

	}

	protected void startUpdate(final Component comp, final UpdateDownloader downloader, final ApplicationCloser closer) {

		// removeLock runs after the try/catch, so the lock is freed whether download or apply
		// succeeds or throws.
		Thread updateThread = new Thread(() -> {
			try {
				download(downloader);
				askForRestartAndApply(downloader, closer);
			} catch (Exception e) {
				Loggeur.log(e);
				CvtOptionPane.showMessageDialog(comp, e);
			}
			removeLock();
		});
		// Priority 3 (NORM_PRIORITY 5 minus 2), so the download competes less with the UI threads.
		updateThread.setPriority(Thread.NORM_PRIORITY - 2);
		updateThread.start();
	}

	protected void initDownloader(UpdateDownloader downloader) {

		// These assertions only fire when assertions are enabled; the remote dir URL is passed on
		// without any check.
		assert _versionsUpdateUrl != null;
		assert _localSoftwareVersion != null;

		downloader.setVersionFrom(_localSoftwareVersion);

		downloader.setUpdateURL(_versionsUpdateUrl);

		downloader.setRemoteDirURL(_remoteDirUrl);

		// If the OS is none of the three, no OS is set on the downloader, and the failing assert
		// stops the call only when assertions are enabled.
		if (CvtDesktop.isWindows()) {
			downloader.setOS("win");
		} else if (CvtDesktop.isLinux()) {
			downloader.setOS("linux");
		} else if (CvtDesktop.isMacos()) {
			downloader.setOS("macos");
		} else {
			Loggeur.log(Level.SEVERE, "unsupported os");
			assert false;
		}

		// Architecture follows the bitness of the running JVM, not of the machine.
		downloader.setArch(CvtDesktop.is64BitsJVM() ? "64" : "32");
	}

	public UpdateDownloader createDownloader() {
		UpdateDownloader downloader = new UpdateDownloader();
		initDownloader(downloader);
		return downloader;
	}

	public void download(UpdateDownloader downloader) throws IOException {

		if (!_updateDirectory.exists()) {
			_updateDirectory.mkdir();
		}

		// The remote version is fetched again here, because download can be called directly
		// without startUpdateProcess.
		String remoteVersion = downloader.getRemoteVersion();

		// For example, with local "1.2" and remote "1.3", a first line of "1.2->1.3" matches. The
		// file is written only after a successful download, so a match means the files are already
		// there.
		if (checkUpdateFile(remoteVersion)) {
			Loggeur.log(Level.WARNING, "Version (" + remoteVersion + ") already downloaded");
			return;
		}

		// Builds a folder name such as "1.2-1.3" only when setUpdateDirectoryForThisVersion has
		// not already supplied a folder.
		if (_updateDirectoryForThisVersion == null) {
			StringBuilder nextVersionUpdateDirName = new StringBuilder();
			nextVersionUpdateDirName.append(_localSoftwareVersion);
			nextVersionUpdateDirName.append("-");

			nextVersionUpdateDirName.append(remoteVersion);

			_updateDirectoryForThisVersion = new File(_updateDirectory, nextVersionUpdateDirName.toString());
			_updateDirectoryForThisVersion.mkdir();
		}

		downloader.setFakeRoot(_updateDirectoryForThisVersion);

		// A false result from the downloader is reported with the "already up to date" message.
		if (!downloader.download()) {
			throw new IOException(ResUpdateApplyer.msgFormat("UPDATE_ALREADY_UP_TO_DATE", _localSoftwareVersion));
		}

		// The backup path is <software>/Backups/<local version>, built here independently of
		// _backupDirectory, which only apply uses.
		File backupDir = new File(_softwareDirectory, BACKUP_DIR_NAME);
		File backupVersionDir = new File(backupDir, _localSoftwareVersion);

		writeUpdateFile(remoteVersion, _softwareDirectory, _updateDirectoryForThisVersion, backupVersionDir);
	}

	private void writeUpdateFile(String newVersion, File softwareDir, File updateVersionDir, File backupVersionDir) throws IOException {
		File updateFileForApplyer = getUpdateFile();

		// mkdirs makes sure the update directory exists; createNewFile leaves an existing file in
		// place.
		updateFileForApplyer.getParentFile().mkdirs();
		updateFileForApplyer.createNewFile();
		writeUpdateFile(updateFileForApplyer, _localSoftwareVersion, newVersion, softwareDir, updateVersionDir, backupVersionDir);
	}

	/**
	 * Writes four lines, for example "1.2->1.3", "SOFT:/opt/app", "UPDATE:/opt/app/upd/1.2-1.3"
	 * and "BACKUP:/opt/app/Backups/1.2", with no newline after the last one.
	 */
	public static void writeUpdateFile(File updateFileToBesWritten,
			String oldVersion,
			String newVersion,
			File softwareDir,
			File updateVersionDir,
			File backupVersionDir) throws IOException {

		StringBuilder sb = new StringBuilder();

		sb.append(oldVersion);
		sb.append("->");
		sb.append(newVersion);
		sb.append("\n");

		sb.append("SOFT:");
		sb.append(softwareDir.getAbsolutePath());
		sb.append("\n");

		sb.append("UPDATE:");
		sb.append(updateVersionDir.getAbsolutePath());
		sb.append("\n");

		sb.append("BACKUP:");
		sb.append(backupVersionDir.getAbsolutePath());

		FileCopyUtility.copy(sb.toString(), updateFileToBesWritten);

		Loggeur.log(Loggeur.INFO, "Writing " + updateFileToBesWritten);
		Loggeur.log(Loggeur.INFO, sb.toString());
	}

	/**
	 * Reads only the first line; a missing or empty file counts as not yet downloaded.
	 */
	private boolean checkUpdateFile(String remoteVersion) throws IOException {

		File updateFileForApplyer = getUpdateFile();

		if (!updateFileForApplyer.exists()) {
			return false;
		}

		FileReader fr = new FileReader(updateFileForApplyer);
		BufferedReader reader = new BufferedReader(fr);
		String line1 = reader.readLine();
		fr.close();
		reader.close();

		if (line1 == null) {
			return false;
		}

		return line1.startsWith(_localSoftwareVersion) && line1.endsWith(remoteVersion);
	}

	/**
	 * Copies the whole folder that holds the applyer script into a new temporary directory, and
	 * the copy is what gets run.
	 */
	protected void askForRestartAndApply(UpdateDownloader downloader, ApplicationCloser applCloser) throws IOException {

		File updateDir = _updateApplyerStarter.getParentFile();

		File tmpDir = TemporaryFileCreator.createTempDir("UpdateApplyer");
		FileCopyUtility.copyFile(updateDir, tmpDir);
		File newTmpApplyer = new File(tmpDir, _updateApplyerStarter.getName());

		File javaDir = new File(GrifDirectories.getGRIFBinDir(), "Java");
		if (CvtDesktop.isWindows()) {
			// On Windows the bundled Java folder is copied next to the temporary directory only if
			// no copy is there yet.
			File javaTmpDir = new File(tmpDir.getParentFile(), "Java");
			if (!javaTmpDir.exists()) {
				FileCopyUtility.copyFile(javaDir, javaTmpDir);
				javaDir = javaTmpDir;
			}
		}

		String[] cmds = null;
		// On Windows the script runs directly with quoted paths. Elsewhere it runs through sh with
		// unquoted paths, since each array element is already a separate argument. In both cases
		// the script gets the lock file and the update file.
		if (CvtDesktop.isWindows()) {
			cmds = new String[]{
					FileUtility.quoteName(newTmpApplyer.getAbsolutePath()),
					FileUtility.quoteName(_lockFile.getAbsolutePath()),
					FileUtility.quoteName(getUpdateFile().getAbsolutePath()),
			};
		} else {
			cmds = new String[] {
					"sh",
							newTmpApplyer.getAbsolutePath(),
							_lockFile.getAbsolutePath(),
							getUpdateFile().getAbsolutePath(),
			};
		}
		StringBuilderOutputStream stdOut = new StringBuilderOutputStream();
		try {
			CopyTxtStreamThread.runProcess(cmds, stdOut, null, false);
		} catch (InterruptedException e) {
			// If interrupted, the method logs and returns without closing the application.
			Loggeur.log(Loggeur.SEVERE, "InterruptedException: " + e.getMessage());
			return;
		}

		applCloser.closeAppl();

	}

	/**
	 * Uses _updateDirectoryForThisVersion, which stays null until download or
	 * setUpdateDirectoryForThisVersion has set it.
	 */
	public void apply(StringBuilder msg) throws IOException {
		UpdateApplyer applyer = new UpdateApplyer(_updateDirectoryForThisVersion, _softwareDirectory, _backupDirectory);
		applyer.applyUpdate(msg);
	}

	public void setUpdateDirectoryForThisVersion(File updateDirectoryForThisVersion) {
		_updateDirectoryForThisVersion = updateDirectoryForThisVersion;
	}
}
