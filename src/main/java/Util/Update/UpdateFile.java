package Util.Update;

/**
 * Fichier d'une mise à jour, décrit dans le fichier des mises à jour (updates.xml) : son chemin
 * relatif dans le logiciel, la version qui l'apporte, et le système et l'architecture auxquels il
 * est réservé (vides pour tous).
 */
public class UpdateFile
{
	private final String _localRelativPath;
	private final String _remotePath;
	private final String _version;
	private final String _os;
	private final String _arch;

	/**
	 * @param localRelativPath chemin relatif du fichier dans le logiciel, avec des '/'
	 * @param remotePath chemin du fichier sur le site, relatif au répertoire des mises à jour (null :
	 *            le chemin local)
	 * @param version version qui apporte ce fichier
	 * @param os système ("win", "linux", "macos"), vide ou null pour tous
	 * @param arch architecture ("32", "64"), vide ou null pour toutes
	 */
	public UpdateFile(String localRelativPath, String remotePath, String version, String os, String arch)
	{
		// Backslashes become '/' so that paths written either way build the same lookup keys and
		// URLs. A null localRelativPath throws NullPointerException.
		_localRelativPath = localRelativPath.replace('\\', '/');
		// With no remote path, the file is fetched from the same relative path it is installed at.
		_remotePath = remotePath == null || remotePath.isEmpty() ? _localRelativPath : remotePath.replace('\\', '/');
		_version = version;
		_os = os;
		_arch = arch;
	}

	public String getLocalRelativPath()
	{
		return _localRelativPath;
	}

	public String getRemotePath()
	{
		return _remotePath;
	}

	public String getVersion()
	{
		return _version;
	}

	public String getOS()
	{
		return _os;
	}

	public String getArch()
	{
		return _arch;
	}

	@Override
	public String toString()
	{
		return _localRelativPath + " (" + _version + ")";
	}
}
