package Cvt.File;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Ajout de fichiers au document : chaque fichier (choisi par l'utilisateur ou donné) est copié
 * avec le document dans un nouveau {@link LogFile}. Un fichier déjà joint (même chemin source) est
 * recopié, ce qui met sa copie à jour.
 */
public class CmdCreateLogFile extends Command {

	/** Fichiers à joindre, null pour les faire choisir */
	private File[] _files;
	/** Extensions permises (sans point), null pour toutes */
	private List<String> _extensionsAllowed = null;
	/** Commandes faites */
	private final CmdArray _cmds;
	/** Fichiers créés */
	private final List<Logical> _created = new ArrayList<>();
	/** Fichiers mis à jour */
	private final List<Logical> _updated = new ArrayList<>();

	/** Fichiers à choisir par l'utilisateur */
	public CmdCreateLogFile(Document doc) {
		// The cast passes null as the array itself, so _files is null and firstdo asks the user to
		// choose.
		this(doc, (File[]) null);
	}

	/** @param files les fichiers à joindre */
	public CmdCreateLogFile(Document doc, File... files) {
		super(doc);
		_files = files;
		_cmds = new CmdArray(doc);
	}

	/** @param extensions les extensions des fichiers qui peuvent être choisis (sans point) */
	public void setExtensionsAllowed(List<String> extensions) {
		_extensionsAllowed = extensions;
	}

	/** @return les fichiers créés */
	public List<Logical> getLogicals() {
		return new ArrayList<>(_created);
	}

	/** @return les fichiers créés et ceux qui ont été mis à jour */
	public List<Logical> getAddedAndUpdatedLogicals() {
		List<Logical> all = new ArrayList<>(_created);
		all.addAll(_updated);
		return all;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		// Files are chosen only on the first do. Redo replays the stored commands and does not ask
		// again.
		if (_files == null)
			_files = chooseFiles();
		// Cancelling the chooser or choosing nothing leaves the command without effect.
		if (_files == null || _files.length == 0) {
			withoutEffect = true;
			return;
		}
		DataManager mng = _doc.getLogicalManager();
		GRIFMessages msgs = new GRIFMessages();
		for (File src : _files) {
			// A missing, unreadable or disallowed file is reported and skipped. The other files
			// are still added.
			if (src == null || !src.exists() || !src.canRead() || !isAllowed(src)) {
				msgs.addWarning(ResCvt.getString("DLG_FILE_INFO_BAD_FILE") + " : " + (src == null ? "" : src.getAbsolutePath()));
				continue;
			}
			LogFile existing = findBySrcPath(mng, src);
			// A file with the same absolute source path is updated instead of being added a second
			// time. The update is already done when it returns.
			if (existing != null) {
				CmdArray update = updateFile(existing, src);
				if (update != null) {
					_cmds.add(update);
					// A null update, for an unreadable source, is not recorded.
					_updated.add(existing);
				}
				continue;
			}
			LogFile log = new LogFile();
			try {
				// The file is copied before it is added. If the copy fails, the file is skipped.
				log.importSrcFile(src);
			} catch (IOException e) {
				Loggeur.log(e);
				msgs.addError(e.getMessage());
				continue;
			}
			// The name is made unique among the document's files.
			log.setProperty(Logical.PROP_NAME, getFreeName(mng, src.getName()));
			CmdLogDataAdd add = new CmdLogDataAdd(_doc, mng, log);
			// The add is done here and kept only if it had an effect, so undo only replays real
			// changes.
			add.firstdo();
			if (!add.noEffect()) {
				_cmds.add(add);
				_created.add(log);
			}
		}
		if (!msgs.isEmpty())
			Loggeur.log(Loggeur.WARNING, msgs.toString());
		// Without effect only when no file was created or updated.
		withoutEffect = _created.isEmpty() && _updated.isEmpty();
		if (!withoutEffect)
			_doc.setModified(true);
	}

	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}

	private boolean isAllowed(File file) {
		// No list, or an empty list, allows every file.
		if (_extensionsAllowed == null || _extensionsAllowed.isEmpty())
			return true;
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String ext : _extensionsAllowed) {
			// Extensions may be given with or without the dot, and case is ignored. For example
			// "PDF" matches "a.pdf", while ".df" does not match it.
			String e = ext.startsWith(".") ? ext : "." + ext;
			if (name.endsWith(e.toLowerCase(Locale.ROOT)))
				return true;
		}
		return false;
	}

	private File[] chooseFiles() {
		FileNameExtensionFilter filter = null;
		if (_extensionsAllowed != null && !_extensionsAllowed.isEmpty()) {
			String[] exts = new String[_extensionsAllowed.size()];
			for (int i = 0; i < exts.length; i++) {
				String ext = _extensionsAllowed.get(i);
				// FileNameExtensionFilter takes extensions without the dot.
				exts[i] = ext.startsWith(".") ? ext.substring(1) : ext;
			}
			filter = new FileNameExtensionFilter(String.join(", ", exts), exts);
		}
		return FileChooserUtility.chooserOpenFilesChooser(_doc.getAppl().getCurrentModal(), filter, null, true);
	}

	private static LogFile findBySrcPath(DataManager mng, File src) {
		String path = src.getAbsolutePath();
		Iterator<? extends Logical> it = mng.iterator(109);
		while (it.hasNext()) {
			Logical log = it.next();
			// Matched on the full absolute path as a string.
			if (log instanceof LogFile && path.equals(String.valueOf(log.getProperty(LogFile.PROP_SRC_PATH))))
				return (LogFile) log;
		}
		return null;
	}

	/** @return le nom, ou le nom suivi d'un numéro s'il est déjà pris */
	private static String getFreeName(DataManager mng, String name) {
		// Example: if "a.pdf" is taken, "a.pdf_1" is tried, then "a.pdf_2". The number goes after
		// the extension.
		if (mng.findByName(109, name) == null)
			return name;
		int i = 1;
		while (mng.findByName(109, name + "_" + i) != null)
			i++;
		return name + "_" + i;
	}

	// ----------------------------------------------------------------------------------
	// Mise à jour de la copie d'un fichier
	// ----------------------------------------------------------------------------------

	/**
	 * Recopie un fichier source dans un fichier du document (nouveau fichier source ou mise à jour
	 * d'une copie périmée). La commande est faite.
	 * @return la commande faite, ou null si le fichier ne peut pas être lu
	 */
	public static CmdArray updateFile(LogFile log, File srcFile) {
		// Without a source file on disk, nothing is done and null is returned.
		if (log == null || srcFile == null || !srcFile.exists())
			return null;
		Document doc = log.getDoc();
		CmdUpdateLogFile update = new CmdUpdateLogFile(doc, log, srcFile);
		// The update is done at once. It is returned inside a CmdArray only if it changed
		// something.
		update.firstdo();
		if (update.noEffect())
			return null;
		CmdArray cmds = new CmdArray(doc);
		cmds.add(update);
		return cmds;
	}

	/**
	 * Met à jour les copies de fichiers depuis leurs fichiers sources.
	 * @param doc le document
	 * @param logs les fichiers à mettre à jour
	 * @param msgs reçoit les erreurs (fichiers sources introuvables ou illisibles)
	 * @param cmds reçoit les commandes faites; null pour les ajouter à l'historique du document
	 * @return les commandes faites
	 */
	public static CmdArray updateFiles(Document doc, List<LogFile> logs, GRIFMessages msgs, CmdArray cmds) {
		CmdArray done = new CmdArray(doc);
		for (LogFile log : logs) {
			File src = log.getSrcFile();
			// A source that can no longer be found is reported with its stored path, and the file
			// is left unchanged.
			if (src == null) {
				msgs.addError(ResCvt.getString("DLG_FILE_STATUS_NOTFOUND") + " : " + log.getProperty(LogFile.PROP_SRC_PATH));
				continue;
			}
			CmdArray update = updateFile(log, src);
			if (update == null)
				msgs.addError(ResCvt.getString("DLG_FILE_INFO_BAD_FILE") + " : " + src.getAbsolutePath());
			else
				done.add(update);
		}
		// Nothing is recorded when no file was updated. Given commands receive the updates;
		// otherwise they go to the document's undo history.
		if (done.sizeOfCmds() > 0) {
			if (cmds != null)
				cmds.add(done);
			else
				doc.addCommandUndo(done);
		}
		return done;
	}

	/** Remplacement de la copie d'un fichier (et de ses propriétés) par celle d'un fichier source */
	private static class CmdUpdateLogFile extends Command {
		private final LogFile _log;
		private final File _src;
		private File _oldFile;
		private File _newFile;
		private Object[] _oldProps;
		private Object[] _newProps;
		private static final String[] PROPS = { LogFile.PROP_SRC_PATH, LogFile.PROP_SIZE, LogFile.PROP_DATE_LAST_MOD, LogFile.PROP_TYPE };

		CmdUpdateLogFile(Document doc, LogFile log, File src) {
			super(doc);
			_log = log;
			_src = src;
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		@Override
		public void firstdo() {
			// The current file and properties are saved before the import replaces them, so undo
			// can restore them.
			_oldFile = _log.getFileIfExists();
			_oldProps = readProps();
			try {
				_log.importSrcFile(_src);
			} catch (IOException e) {
				Loggeur.log(e);
				// A failed import marks the command without effect, so it is not recorded.
				withoutEffect = true;
				return;
			}
			_newFile = _log.getFile();
			_newProps = readProps();
			refreshLog();
		}

		private Object[] readProps() {
			Object[] props = new Object[PROPS.length];
			for (int i = 0; i < PROPS.length; i++) {
				Object val = _log.getProperty(PROPS[i]);
				// CvtLong values are stored as new instances, so the saved state does not share
				// the object the file holds.
				props[i] = val instanceof CvtLong ? new CvtLong(((CvtLong) val).Long()) : val;
			}
			return props;
		}

		private void apply(File file, Object[] props) {
			// The file is set before the properties, then listeners are told.
			_log.setFile(file);
			for (int i = 0; i < PROPS.length; i++)
				_log.setProperty(PROPS[i], props[i]);
			refreshLog();
		}

		private void refreshLog() {
			// Image wrappers are marked to reload so they show the new copy.
			if (_log.getWrapper() instanceof Cvt.File.Wrapper.WrapperImg)
				((Cvt.File.Wrapper.WrapperImg) _log.getWrapper()).setNeedRefresh(true);
			if (_doc != null) {
				// The change is always reported as a change of the source path, whatever
				// properties changed.
				_doc.getLogicalManager().fireLogicalModified(_log, LogFile.PROP_SRC_PATH);
				_doc.setModified(true);
			}
		}

		@Override
		public void undo() {
			apply(_oldFile, _oldProps);
		}

		@Override
		public void redo() {
			apply(_newFile, _newProps);
		}
	}
}
