package Util.Update;

import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;
import Util.ZipUtility;

import java.io.File;
import java.io.IOException;

/**
 * Téléchargement des fichiers d'une mise à jour dans un répertoire qui reproduit l'arborescence
 * du logiciel (la « fausse racine »).
 */
public class UpdateFileDownloader
{
	private final File _fakeRoot;
	private final String _remoteDirUrl;
	private boolean _zipWithMultiplesFiles = false;

	/**
	 * @param fakeRoot répertoire qui reçoit les fichiers, à leur chemin relatif
	 * @param remoteDirUrl adresse du répertoire des mises à jour sur le site
	 */
	public UpdateFileDownloader(File fakeRoot, String remoteDirUrl)
	{
		_fakeRoot = fakeRoot;
		_remoteDirUrl = remoteDirUrl;
	}

	/**
	 * @param zipWithMultiplesFiles vrai quand chaque fichier téléchargé est une archive zip dont le
	 *            contenu est à extraire dans le répertoire du fichier (greffons)
	 */
	public void setZipWithMultiplesFiles(boolean zipWithMultiplesFiles)
	{
		_zipWithMultiplesFiles = zipWithMultiplesFiles;
	}

	/**
	 * @param file un fichier de la mise à jour
	 * @return son adresse sur le site
	 */
	public String getRemoteURL(UpdateFile file)
	{
		String base = _remoteDirUrl == null ? "" : _remoteDirUrl;
		// Exactly one '/' joins base and path: a base without a trailing '/' gets one, and any
		// leading '/' of the path is stripped.
		if (!base.isEmpty() && !base.endsWith("/"))
			base = base + "/";
		String path = file.getRemotePath();
		while (path.startsWith("/"))
			path = path.substring(1);
		// Only spaces are percent-encoded. All other characters go into the URL as they are.
		return base + path.replace(" ", "%20");
	}

	/**
	 * Télécharge un fichier à son chemin relatif sous la fausse racine (ou y extrait son archive).
	 *
	 * @param file le fichier
	 * @throws IOException en cas d'erreur de téléchargement ou d'écriture
	 */
	public void downloadFile(UpdateFile file) throws IOException
	{
		File dest = new File(_fakeRoot, file.getLocalRelativPath());
		File parent = dest.getParentFile();
		// The parent directory is created before the download, in both plain and archive mode.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Unable to create directory " + parent);
		String url = getRemoteURL(file);
		Loggeur.log(Loggeur.FINE, "Downloading " + url);
		if (!_zipWithMultiplesFiles)
		{
			DownloadUtils.downloadFile(url, dest, false);
			return;
		}
		// In archive mode, dest itself is never written. The archive goes to a temporary file and
		// its entries are extracted into dest's directory.
		File zip = TemporaryFileCreator.createTempFile(dest.getName(), ".zip");
		DownloadUtils.downloadFile(url, zip, false);
		ZipUtility.unCompressDir(zip, parent != null ? parent : _fakeRoot);
	}
}
