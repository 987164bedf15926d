package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Commande d'enregistrement d'une logique comme modèle (fichier XML "grif-part", voir
 * {@link Document#saveAsModel(Logical, File, boolean)}), relu ensuite par l'import de données XML.
 * <p>
 * Le fichier est demandé à l'utilisateur si aucun n'est donné. Le document n'est pas modifié : la commande
 * n'est pas annulable.
 * <p>
 * Saves one logical (optionally with the logicals it uses) as an XML model file. Not undoable.
 */
public class CmdSaveAsModel extends Command
{
	/** Extension des fichiers modèles. */
	public static final String MODEL_EXTENSION = "xml";

	/** La logique enregistrée. */
	protected final Logical _log;
	/** Enregistre aussi les logiques utilisées par <code>_log</code>. */
	protected final boolean _withUsed;
	/** Le fichier (null : demandé à l'utilisateur). */
	protected File _file;
	/** Vrai si l'enregistrement a réussi. */
	protected boolean _saved = false;

	/**
	 * Constructeur.
	 *
	 * @param doc le document de la logique.
	 * @param log la logique à enregistrer.
	 * @param withUsed true pour enregistrer aussi les logiques utilisées.
	 */
	public CmdSaveAsModel(Document doc, Logical log, boolean withUsed)
	{
		super(doc);
		_log = log;
		_withUsed = withUsed;
	}

	/**
	 * @param file le fichier de destination (sans demande à l'utilisateur).
	 */
	public void setFile(File file)
	{
		_file = file;
	}

	/**
	 * @return le fichier écrit (null si abandon).
	 */
	public File getFile()
	{
		return _file;
	}

	/**
	 * @return true si l'enregistrement a réussi.
	 */
	public boolean isSaved()
	{
		return _saved;
	}

	@Override
	public void firstdo()
	{
		// Saving is never an undoable change of the document.
		withoutEffect = true;
		// Reset so that isSaved reports this run only.
		_saved = false;
		if (_log == null)
			return;
		Appl appl = _doc.getAppl();
		if (_file == null)
		{
			// Without an application no file can be chosen, and nothing is saved.
			if (appl == null)
				return;
			// The default file is named after the logical, in the current path or ".": "Pump"
			// gives "Pump.xml".
			File defaultFile = new File(appl.getCurrentPath() == null ? "." : appl.getCurrentPath(),
					_log.getUserUnderstandableName() + "." + MODEL_EXTENSION);
			_file = appl.chooserSaveAsFile(MODEL_EXTENSION, defaultFile, false);
			// The user cancelled the file chooser.
			if (_file == null)
				return;
		}
		try
		{
			_doc.saveAsModel(_log, _file, _withUsed);
			// Set only once saveAsModel has returned without error.
			_saved = true;
		}
		catch (IOException e)
		{
			// The failure is logged; a message is shown only with an application, and _file still
			// names the failed destination.
			Loggeur.log(e);
			if (appl != null)
				JOptionPane.showMessageDialog(appl.getFrame(),
						ResCvt.msgFormat("DLG_MSG_SAVE_AS_MODEL_ERROR_MF", _file.getAbsolutePath(), e.getMessage()),
						ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Jamais appelée (commande non annulable). */
	@Override
	public void undo()
	{
	}

	/** Jamais appelée (commande non annulable). */
	@Override
	public void redo()
	{
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}
}
