package Petro.Box;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petro.Export.OExportPetri12DocumentData;

import Util.File.FileChooserUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Choix du fichier du modèle Petri (".jpp") d'un composant : un champ (chemin relatif au dossier
 * des modèles) et un bouton d'ouverture.
 * <p>
 * Chaque changement de fichier par l'utilisateur (choix dans la boîte d'ouverture, validation ou
 * sortie du champ après modification) appelle {@link #copyFromCtrl()}, que les boîtes redéfinissent
 * pour relire le modèle choisi.
 */
@SuppressWarnings("serial")
public class OPanelEditFile extends CvtJPanel {

	/** Fichier courant (chemin tel qu'enregistré dans le composant). */
	private String _currentFile = "";
	private final JTextField _fileCtrl;
	/** Texte du champ lors de la dernière prise en compte. */
	private String _lastText = "";

	public OPanelEditFile() {
		super();
		JPanel paneFile = new CvtJPanel();
		_fileCtrl = new CvtJTextField();
		// Pressing Enter in the field applies the typed path.
		_fileCtrl.addActionListener(e -> fileChanged());
		_fileCtrl.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Focus loss applies the text only if it differs from the last text applied, so
				// tabbing through the field does not reload the model.
				if (!_fileCtrl.getText().equals(_lastText)) {
					fileChanged();
				}
			}
		});
		paneFile.add(_fileCtrl, new GBC(0, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		JButton button = new JButton(ResIcon.getIcon("open.gif"));
		button.setToolTipText(ResCvt.getString("DLG_EDIT_PETRI_FILE"));
		button.addActionListener(evt -> {
			// The chooser opens at the current file when it resolves to one.
			File old = OExportPetri12DocumentData.getFile(_fileCtrl.getText());
			File sel = FileChooserUtility.chooserOpenFile(getParentBox(), "*.jpp", old == null ? null : old.getAbsolutePath());
			// Cancelling, or choosing something that is not a file, changes nothing.
			if (sel == null || !sel.isFile()) {
				return;
			}
			// The field keeps the relative path and the tooltip shows the absolute one.
			_fileCtrl.setText(OExportPetri12DocumentData.getPathRelative(sel));
			_fileCtrl.setToolTipText(sel.getAbsolutePath());
			fileChanged();
		});
		paneFile.add(button, new GBC(1, 0).setFill(GBC.NONE).setWeight(0, 0));

		add(new JLabel(ResCvt.getString("DLG_EDIT_PETRI_FILE")), new GBC(0, 0).setInsets(0, 0, 0, 5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		add(paneFile, new GBC(1, 0).setInsets(0, 5, 0, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
	}

	private void fileChanged() {
		// This is recorded first, so a later focus loss with the same text does not apply it a
		// second time.
		_lastText = _fileCtrl.getText();
		copyFromCtrl();
	}

	/** Fixe le fichier courant (sans mettre à jour le champ : voir {@link #updateFileCtrl()}). */
	public void setCurrentFile(String file) {
		// Null is stored as an empty path.
		_currentFile = file == null ? "" : file;
	}

	/** @return le fichier courant */
	public String getCurrentFile() {
		return _currentFile;
	}

	/** Affiche le fichier courant dans le champ. */
	public void updateFileCtrl() {
		_fileCtrl.setText(_currentFile);
		// Text set here is not a user change, so a following focus loss does not trigger
		// copyFromCtrl.
		_lastText = _currentFile;
		File file = _currentFile.isEmpty() ? null : OExportPetri12DocumentData.getFile(_currentFile);
		_fileCtrl.setToolTipText(file == null ? "" : file.getAbsolutePath());
	}

	/** @return le chemin saisi dans le champ (relatif au dossier des modèles si possible) */
	public String getPathFromFileCtrl() {
		String txt = _fileCtrl.getText().trim();
		if (txt.isEmpty()) {
			return txt;
		}
		File file = OExportPetri12DocumentData.getFile(txt);
		// A path that getFile cannot resolve is returned as typed, trimmed.
		return file == null ? txt : OExportPetri12DocumentData.getPathRelative(file);
	}

	/** Le fichier saisi devient le fichier courant. */
	public void copyFromCtrl() {
		_currentFile = getPathFromFileCtrl();
	}
}
