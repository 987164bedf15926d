package Cvt.Export;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.File.FileChooserUtility;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Export des données d'un type (tous les objets logiques de ce type du document) dans un fichier
 * XML au format des documents, relu par l'import XML des tables. Les sous-classes peuvent refuser
 * l'export de données qui ne se relisent pas seules ({@link #verifyExportation(int, StringBuffer)}).
 * La commande n'est pas annulable.
 */
public class CmdExportDatasXML extends Command
{
	/** Type des données exportées */
	protected final int _type;

	private File _file;

	/**
	 * @param doc le document
	 * @param type type des données exportées
	 */
	public CmdExportDatasXML(Document doc, int type)
	{
		super(doc);
		_type = type;
	}

	/** Fichier d'export ; sans lui, il est demandé à l'utilisateur. */
	public void setFile(File file)
	{
		_file = file;
	}

	public File getFile()
	{
		return _file;
	}

	/**
	 * Vérifie que les données peuvent être exportées.
	 *
	 * @param type type des données exportées
	 * @param message reçoit la raison d'un refus
	 * @return vrai si l'export peut se faire (toujours, par défaut)
	 */
	protected boolean verifyExportation(int type, StringBuffer message)
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		Component parent = _doc.getAppl().getCurrentModal();
		StringBuffer message = new StringBuffer();
		// The check runs before the file chooser, so a refused export never asks for a file; the
		// reason put in message by the subclass is shown as the error.
		if (!verifyExportation(_type, message))
		{
			withoutEffect = true;
			CvtOptionPane.showMessageDialog(parent, message.toString(), ResCvt.getString("GLOBAL_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (_file == null)
			_file = FileChooserUtility.chooserSaveAsFile(parent, "xml", null);
		// abandon de l'utilisateur
		if (_file == null)
		{
			withoutEffect = true;
			return;
		}
		// le document affiche lui-même l'erreur d'écriture
		if (!_doc.exportData(_file, _type, true))
			withoutEffect = true;
	}

	@Override
	public void undo()
	{
	}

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
