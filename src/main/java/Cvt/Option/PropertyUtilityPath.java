package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;

import java.io.File;

/**
 * Option dont la valeur est un chemin (fichier, repertoire ou commande), saisi sous forme de texte.
 */
public class PropertyUtilityPath extends PropertyUtility
{
	/**
	 * Genre du chemin.
	 */
	public enum PathType
	{
		/** Un fichier. */
		FILE,
		/** Un repertoire. */
		DIRECTORY,
		/** Une commande : un fichier executable, ou un nom cherche dans le PATH. */
		CMD
	}

	/** Une valeur vide est acceptee. */
	private final boolean _allowEmpty;
	/** Genre du chemin. */
	private final PathType _type;
	/** Le chemin doit exister. */
	private final boolean _mustExist;

	/**
	 * @param item l'element edite
	 * @param allowEmpty une valeur vide est acceptee
	 * @param type le genre du chemin
	 * @param mustExist le chemin doit exister (une commande doit etre trouvee)
	 */
	public PropertyUtilityPath(OptionItem item, boolean allowEmpty, PathType type, boolean mustExist)
	{
		super(item);
		_allowEmpty = allowEmpty;
		_type = type;
		_mustExist = mustExist;
	}

	public PathType getPathType()
	{
		return _type;
	}

	@Override
	protected Object toComponentValue(Object propertyValue)
	{
		return propertyValue == null ? "" : propertyValue.toString();
	}

	@Override
	protected Object toPropertyValue(Object componentValue)
	{
		// This never returns null: an empty field gives "", so saveProperty always stores a value
		// and can store an empty path.
		return componentValue == null ? "" : componentValue.toString().trim();
	}

	@Override
	public void verify() throws DialogException
	{
		String path = (String) toPropertyValue(_item.getComponentValue());
		// verify is replaced entirely, since this conversion cannot fail. The empty check must
		// come first because exists("") would be false.
		if (path.isEmpty())
		{
			if (!_allowEmpty)
				throw new DialogException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", path), _item.getComponent());
			return;
		}
		if (_mustExist && !exists(path))
			throw new DialogException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", path), _item.getComponent());
	}

	/**
	 * @return vrai si le chemin designe un element existant du genre attendu
	 */
	private boolean exists(String path)
	{
		File f = new File(path);
		switch (_type)
		{
			case DIRECTORY:
				return f.isDirectory();
			case FILE:
				return f.isFile();
			case CMD:
			// Any other type is checked as a command.
			default:
				return isCommand(path);
		}
	}

	/**
	 * @return vrai si la commande est un fichier existant ou un executable du PATH
	 */
	private static boolean isCommand(String cmd)
	{
		String exe = cmd;
		// A quoted command keeps only the text between the quotes. For example "\"C:\Program
		// Files\x.exe\" -v" checks C:\Program Files\x.exe. With no closing quote, everything after
		// the opening quote is kept.
		if (exe.startsWith("\""))
		{
			int end = exe.indexOf('"', 1);
			exe = end > 0 ? exe.substring(1, end) : exe.substring(1);
		}
		else if (!new File(exe).exists() && exe.indexOf(' ') > 0)
		{
			exe = exe.substring(0, exe.indexOf(' '));
		}
		File f = new File(exe);
		if (f.isFile())
			return true;
		// An absolute path that is not a file is not searched for in PATH.
		if (f.isAbsolute())
			return false;
		String pathEnv = System.getenv("PATH");
		if (pathEnv == null)
			return false;
		for (String dir : pathEnv.split(File.pathSeparator))
		{
			// Empty PATH entries are skipped: a File with an empty parent resolves against a
			// system default directory, not the current one.
			if (dir.isEmpty())
				continue;
			// The ".exe" form lets a bare name such as "java" match java.exe on Windows.
			if (new File(dir, exe).isFile() || new File(dir, exe + ".exe").isFile())
				return true;
		}
		return false;
	}
}
