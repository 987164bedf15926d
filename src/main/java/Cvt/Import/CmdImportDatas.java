package Cvt.Import;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.LogicalRenamer;

import Util.Bean.CvtLong;
import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Import de données d'un fichier choisi par l'utilisateur : les sous-classes lisent le fichier
 * ({@link #getDatas()}), les données lues sont ajoutées au document. Une donnée dont le nom ou
 * l'identifiant est déjà pris est renommée ou renumérotée. L'import s'annule en une fois.
 */
public abstract class CmdImportDatas extends Command {

	/** Fichier importé */
	protected File _file;
	/** Extension des fichiers proposés ("*.txt", "JTree") */
	protected final String _ext;
	/** Types des données importées */
	protected final int[] _types;
	/** Commandes d'ajout faites */
	protected final CmdArray _cmds;
	/** Données ajoutées */
	protected final List<Logical> _created = new ArrayList<>();
	/** Gestionnaire des données du document (recherche des données nommées dans le fichier) */
	protected final DataManager _manager;

	/**
	 * @param doc le document qui reçoit les données
	 * @param ext l'extension des fichiers proposés
	 * @param types les types des données importées
	 */
	protected CmdImportDatas(Document doc, String ext, int... types) {
		super(doc);
		_ext = ext;
		// A null array becomes empty, which isImportedType reads as every type.
		_types = types == null ? new int[0] : types;
		_cmds = new CmdArray(doc);
		_manager = doc.getLogicalManager();
	}

	/**
	 * Lit les données du fichier {@link #_file}
	 * @return les données lues, ou null si le fichier ne peut pas être lu
	 */
	protected abstract List<Logical> getDatas();

	/** @return les données ajoutées */
	public List<Logical> getCreatedLogicals() {
		return new ArrayList<>(_created);
	}

	/** @param file le fichier à importer (sans le faire choisir) */
	public void setFile(File file) {
		_file = file;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		// The chooser opens only when no file was given through setFile. Cancelling leaves the
		// command without effect.
		if (_file == null)
			_file = chooseFile();
		if (_file == null) {
			withoutEffect = true;
			return;
		}
		_doc.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
		List<Logical> datas;
		try {
			datas = getDatas();
		} finally {
			_doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
		}
		if (datas == null) {
			GRIFMessages msgs = new GRIFMessages();
			msgs.addError(ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR") + " : " + _file.getAbsolutePath());
			GRIFMessagesBox.showMessages(_doc.getAppl().getCurrentModal(), msgs);
			withoutEffect = true;
			return;
		}
		addDatas(datas);
		// When every datum was filtered out or refused, the command has no effect.
		withoutEffect = _created.isEmpty();
	}

	/** Fait choisir le fichier à importer */
	protected File chooseFile() {
		String ext = _ext;
		if (ext != null && ext.startsWith("*."))
			ext = ext.substring(2);
		return FileChooserUtility.chooserOpenFile(_doc.getAppl().getCurrentModal(), ext, null);
	}

	/** Ajoute les données au document, renommées ou renumérotées si besoin */
	protected void addDatas(List<Logical> datas) {
		DataManager mng = _doc.getLogicalManager();
		// Names given during this import are tracked too, so two imported data with the same name
		// do not clash with each other.
		Set<String> usedNames = new HashSet<>();
		for (Logical log : datas) {
			if (log == null || !isImportedType(log.getDataType()))
				continue;
			int type = log.getDataType();
			Object name = log.getProperty(Logical.PROP_NAME);
			// A name is changed when the document or an earlier datum of this import already uses
			// it.
			if (name != null && (mng.findByNamespace(type, name.toString()) != null || usedNames.contains(name.toString())))
				log.setProperty(Logical.PROP_NAME, LogicalRenamer.AUTO_RENAME.getNewName(mng, log, usedNames));
			if (log.getProperty(Logical.PROP_NAME) != null)
				usedNames.add(log.getProperty(Logical.PROP_NAME).toString());
			Object id = log.getProperty("ID");
			// A colliding id is replaced by the type's last id plus one.
			if (id instanceof CvtLong && mng.findById(type, ((CvtLong) id).Long()) != null)
				log.setProperty("ID", new CvtLong(mng.getLastID(type) + 1));
			CmdLogDataAdd add = new CmdLogDataAdd(_doc, mng, log, true);
			// Each addition runs at once. Only those with an effect are kept, so undo and redo
			// cover only them.
			add.firstdo();
			if (!add.noEffect()) {
				_cmds.add(add);
				_created.add(log);
			}
		}
		if (!_created.isEmpty())
			_doc.setModified(true);
	}

	/** @return true si les données de ce type sont importées (tous les types si aucun n'est donné) */
	protected boolean isImportedType(int type) {
		if (_types.length == 0)
			return true;
		for (int t : _types) {
			// A type 0 in the list accepts every type.
			if (t == type || t == 0)
				return true;
		}
		return false;
	}

	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}
}
