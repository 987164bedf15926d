package Petro.Cmd;

import Computation.ComputeManager;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Ctrl.EngineBoxWaiting;
import Cvt.Ctrl.EngineBoxWaitingWithNotes;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;

import Petri12.QDoc;

import Petro.Doc.PetroDoc;
import Petro.Export.OExportPetri12Action;
import Petro.Res.ResPetro;

import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;

/**
 * Export d'un document Petro (ou d'un seul de ses composants) en modèle Petri12 : le modèle est
 * construit, puis, si demandé, enregistré dans un fichier ".jpp" choisi par l'utilisateur et ouvert.
 * Le document Petro n'est pas modifié : la commande n'est pas annulable.
 */
public class OCmdExportToPetriFile extends Command {

	private final boolean _simulMode;
	private final Logical _selected;
	private boolean _exportToFile = true;
	private boolean _autoOpenFile = true;
	private boolean _withWaitingBox = true;
	private QDoc _qDoc = null;
	private File _file = null;

	/**
	 * @param doc document Petro
	 * @param simulMode export pour une simulation
	 * @param selected composant seul exporté (null : tout le document)
	 */
	public OCmdExportToPetriFile(Document doc, boolean simulMode, Logical selected) {
		super(doc);
		_simulMode = simulMode;
		_selected = selected;
	}

	public OCmdExportToPetriFile(Document doc) {
		this(doc, false, null);
	}

	/** Enregistre (ou non) le modèle dans un fichier. */
	public void setExportToFile(boolean exportToFile) {
		_exportToFile = exportToFile;
	}

	/** Ouvre (ou non) le fichier enregistré. */
	public void setAutoOpenFile(boolean autoOpen) {
		_autoOpenFile = autoOpen;
	}

	/**
	 * Fichier choisi d'avance (null : demandé à l'utilisateur).
	 */
	public void setFile(File file) {
		_file = file;
	}

	/** Montre (ou non) la boîte d'attente pendant l'export. */
	public void setWithWaitingBox(boolean withBox) {
		_withWaitingBox = withBox;
	}

	/** @return le modèle Petri12 construit (null si l'export a échoué ou a été interrompu) */
	public QDoc getQDoc() {
		return _qDoc;
	}

	/** @return le fichier enregistré (null s'il n'y en a pas) */
	public File getFile() {
		return _file;
	}

	@Override
	public void firstdo() {
		// aucune modification du document
		withoutEffect = true;
		// The preset file is used once, and _file is cleared so that getFile returns a file only
		// when this run saves one.
		final File chosen = _file;
		_file = null;
		if (!(_doc instanceof PetroDoc)) {
			return;
		}
		// la version d'évaluation n'exporte pas de fichier (comme pour les autres exports)
		GRIFMessages msgs = new GRIFMessages();
		// The ban is checked only when a file is to be written; building the model alone is still
		// allowed. The messages are always logged, but shown only when a waiting box is used.
		if (_exportToFile && _doc.isExportForbiden(msgs)) {
			if (_withWaitingBox) {
				GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentModal(), msgs);
			}
			Loggeur.log(Loggeur.WARNING, msgs.getMessages());
			return;
		}
		OExportPetri12Action action = new OExportPetri12Action((PetroDoc) _doc, true, _simulMode, null, _selected);
		if (_withWaitingBox) {
			EngineBoxWaiting box = new EngineBoxWaitingWithNotes(Appl.getAppl().getCurrentModal(), true);
			box.setDefaultTitle(ResPetro.getString("MENU_EXPORT_PETRI12"));
			box.setAction(action);
			boolean ok = box.DoModal();
			box.dispose();
			// When the box ends without success, _qDoc stays null.
			if (!ok) {
				return;
			}
		} else {
			// Without a box, the action runs in the same way and this call waits for it to end.
			ComputeManager.launchActionAndWait(_doc, action);
		}
		_qDoc = action.getQDoc();
		if (_qDoc == null || !_exportToFile) {
			return;
		}

		File dir = _doc.getFile() == null ? null : _doc.getFile().getParentFile();
		String name = _qDoc.getFileName();
		// No default file is offered when the model has no name, including the literal text
		// "null".
		File defaultFile = name == null || "null".equals(name) ? null : new File(dir, name);
		// A preset file skips the chooser.
		File file = chosen != null ? chosen : FileChooserUtility.chooserSaveAsFile(Appl.getAppl().getFrame(), "jpp", dir, defaultFile);
		if (file == null) {
			return;
		}
		// The extension check ignores case: "model" becomes "model.jpp", and "A.JPP" is kept as it
		// is.
		if (!file.getName().toLowerCase().endsWith(".jpp")) {
			file = new File(file.getParentFile(), file.getName() + ".jpp");
		}
		// If saving fails, _file stays null and nothing is opened.
		if (!_qDoc.save(file, _withWaitingBox)) {
			return;
		}
		_file = file;
		if (_autoOpenFile) {
			FileUtility.open(file);
		}
	}

	@Override
	public void undo() {
	}

	@Override
	public void redo() {
	}

	@Override
	public boolean isUndoable() {
		return false;
	}
}
