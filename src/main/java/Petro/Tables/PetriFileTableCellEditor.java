package Petro.Tables;

import Cvt.Appl;
import Cvt.TableLog.FileTableLogCellEditor;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.File.GrifDirectories;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Export.OExportPetri12DocumentData;

import Util.Exception.DialogException;
import Util.File.FileUtility;

import java.io.File;

/**
 * Cette classe est chargee d'adapter le chemin de fichier a saisir. Afin que celui se fasse de maniere transparent, le
 * chemin d'acces affiche se rapporte uniquement au contenu : pas de variable d'environnement ou de chemin complet (ce
 * qui n'est pas invariant d'une machine à l'autre).
 * 
 * @see FileTableLogCellEditor
 * @see OExportPetri12DocumentData
 */
public class PetriFileTableCellEditor extends FileTableLogCellEditor
{
	public PetriFileTableCellEditor(TableModelWithDataManager model)
	{
		super(model);
	}

	/**
	 * Permet d'obtenir un fichier a partir d'un chemin relatif
	 */
	@Override
	protected File getFile()
	{
		// An empty or null path means no file, not the current directory.
		String path = _currentFile;

		if (null != path && !path.isEmpty())
		{
			return OExportPetri12DocumentData.getFile(path);
		}
		return null;
	}

	/**
	 * Permet d'obtenir le chemin relatif correspondant au chemin identifie par le PathChosser.
	 * 
	 * @throws DialogException
	 */
	@Override
	protected String getFilePath() throws DialogException
	{
		String path = _currentFile;

		if (null != path && !path.isEmpty())
		{
			File file = OExportPetri12DocumentData.getFile(path);

			// A path that does not resolve to an existing regular file is stored as null.
			if (null != file && file.isFile() && file.exists())
			{
				String modelFilePath=OLogRotatingMachine.getDefaultPetriFilePath(_model.getDataManager().getDoc());
				String defaultPath = FileUtility.getFileName(modelFilePath);

				// The default file is the default Petri file's name placed in the user's module
				// home directory for this application.
				File defaultfile = new File(GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath() + File.separator + defaultPath);

				// Choosing the default file counts as choosing none, so the cell keeps null and
				// the default applies.
				if (defaultfile.getAbsolutePath().equals(file.getAbsolutePath()))
				{	// les chemins sont identiques donc l'utilisateur ne veut pas fournir de fichier
					return null;
				}
				// Stored paths are relative so they stay valid from one machine to another.
				return OExportPetri12DocumentData.getPathRelative(file);
			}
			return null;
		}
		return null;
	}
}
