package Util.Update.Applyer;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Application d'une mise à jour téléchargée : chaque fichier du répertoire de la mise à jour
 * remplace celui de même chemin dans le répertoire du logiciel ; le fichier remplacé est d'abord
 * gardé au même chemin dans le répertoire de sauvegarde.
 */
public class UpdateApplyer
{
	private final File _updateDir;
	private final File _softwareDir;
	private final File _backupDir;

	/**
	 * @param updateDir répertoire des fichiers téléchargés (chemins relatifs au logiciel)
	 * @param softwareDir répertoire du logiciel
	 * @param backupDir répertoire des sauvegardes des fichiers remplacés
	 */
	public UpdateApplyer(File updateDir, File softwareDir, File backupDir)
	{
		_updateDir = updateDir;
		_softwareDir = softwareDir;
		_backupDir = backupDir;
	}

	/**
	 * Applique la mise à jour.
	 *
	 * @param msg reçoit une ligne par fichier remplacé ou sauvegardé
	 * @throws IOException si un fichier ne peut être sauvegardé ou remplacé (les fichiers déjà
	 *             remplacés le restent, leurs originaux sont dans la sauvegarde)
	 */
	public void applyUpdate(StringBuilder msg) throws IOException
	{
		// Both directories are checked before any file is touched.
		if (_updateDir == null || !_updateDir.isDirectory())
			throw new IOException("No update directory : " + _updateDir);
		if (_softwareDir == null)
			throw new IOException("No software directory");
		int count = apply(_updateDir, "", msg);
		appendLine(msg, ResUpdateApplyer.msgFormat(ResUpdateApplyer.UPDATE_APPLY_DONE_MF, count));
	}

	private int apply(File dir, String relPath, StringBuilder msg) throws IOException
	{
		// listFiles returns null when the directory cannot be read. This is reported as an error
		// rather than treated as an empty directory.
		File[] children = dir.listFiles();
		if (children == null)
			throw new IOException("Unable to read " + dir);
		int count = 0;
		for (File child : children)
		{
			// The same relative path locates the file under both the software and backup
			// directories, so the backup mirrors the software tree.
			String childRel = relPath.isEmpty() ? child.getName() : relPath + File.separator + child.getName();
			if (child.isDirectory())
			{
				count += apply(child, childRel, msg);
				continue;
			}
			File target = new File(_softwareDir, childRel);
			// Only a file that already exists is backed up, since a new file has nothing to keep.
			// The backup is made before the file is replaced, so the original survives a failed
			// copy.
			if (target.isFile() && _backupDir != null)
			{
				File backup = new File(_backupDir, childRel);
				backup.getParentFile().mkdirs();
				// COPY_ATTRIBUTES keeps the original file's attributes in the backup. The
				// replacing copy below does not copy attributes.
				Files.copy(target.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.COPY_ATTRIBUTES);
				appendLine(msg, ResUpdateApplyer.msgFormat(ResUpdateApplyer.UPDATE_APPLY_BACKUP_MF, childRel, backup.getAbsolutePath()));
			}
			File parent = target.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs())
				throw new IOException("Unable to create directory " + parent);
			Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			appendLine(msg, ResUpdateApplyer.msgFormat(ResUpdateApplyer.UPDATE_APPLY_FILE_MF, childRel));
			// Only files are counted, not directories. The total becomes {0} of the final message.
			count++;
		}
		return count;
	}

	private static void appendLine(StringBuilder msg, String line)
	{
		Loggeur.log(Loggeur.INFO, line);
		// Every line is logged, even when msg is null.
		if (msg != null)
			msg.append(line).append('\n');
	}
}
