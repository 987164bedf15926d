package Cvt.Box;

import Cvt.Appl;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.Exception.DialogException;
import Util.File.FileCopyUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Cette classe sert pour le lancement de la boite de dialogue lisant le fichier licence
 * dans l'optique de faire accepter à l'utilisateur le CLUF.
 */
public class BoxContract extends BoxDialogEXPanel {
	// Nom des fichiers licence francais et anglais
	private final String FR_FILE = "licence_fra.html";
	private final String EN_FILE = "licence_eng.html";
	// La case à cocher d'acceptation des conditions
	private JCheckBox _button;
	// Récuperation de l'application englobant afin de gérer les langues
	private final Appl _appl;

	/**
	 * Constructeur de la classe BoxContract
	 * @param appl l'appl qui a appelé cette boite
	 */
	public BoxContract(Appl appl) {
		_appl = appl;
	}

	/**
	 * Obtient le titre de la boite de dialogue.
	 */
	@Override
	public String getTitle() {
		return ResCvt.getString("CONTRACT_CONDITION_USES");
	}

	/**
	 * Cree l'interface utilisateur.
	 */
	@Override
	public void doCreate() {
		CvtJPanel panelContract = new CvtJPanel();
		JTextPane textPane = new JTextPane();
		textPane.setContentType("text/html");
		textPane.setText(getCLUFHtml());
		textPane.setPreferredSize(new Dimension(600, 600));
		// Setting the text moves the caret to the end, so it is reset to the top of the document.
		textPane.setCaretPosition(0); // Position initiale du curseur en haut de page
		textPane.setEditable(false);

		_button = new JCheckBox(ResCvt.getString("CONTRACT_ACCEPT_CONDITIONS_LBL"));
		_button.setEnabled(false);

		JScrollPane pane = new JScrollPane(textPane);
		JScrollBar bar = pane.getVerticalScrollBar();
		// La case n'est activée qu'une fois le texte défilé jusqu'en bas
		bar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int extent = bar.getModel().getExtent();
				// The checkbox is enabled once the view reaches the bottom, which is when value
				// plus extent equals maximum. It is never disabled again, even if the user scrolls
				// back up.
				if (bar.getValue() + extent == bar.getMaximum()) {
					_button.setEnabled(true);
				}
			}
		});
		panelContract.add(pane, new GBC(0,0).setFill(GBC.BOTH).setWeight(100, 100));
		panelContract.add(_button, new GBC(0,1).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.CENTER));
		add(panelContract, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/**
	 * Ne fais rien
	 */
	@Override
	public void copyToCtrl() {
	}

	/**
	 * Vérifie que les conditions ont été acceptées
	 * @throws DialogException si la case d'acceptation n'est pas cochée
	 */
	@Override
	public void copyFromCtrl() throws DialogException {
		// This stops the dialog from being validated until the box is ticked, which in turn
		// requires the text to have been scrolled to the end.
		if (!_button.isSelected()) {
			throw new DialogException(ResCvt.getString("CONTRACT_ERROR_ACCEPT_OBLIG"), this);
		}
	}

	/**
	 * Obtenir le contenu du fichier HTML contenant le CLUF
	 * @return String, Le CLUF en HTML
	 */
	public String getCLUFHtml() {
		try {
			// The licence file is read from the application bin directory. Language 0 selects the
			// French file, and any other value selects the English one.
			File f = new File(GrifDirectories.getGRIFBinDir().getAbsolutePath() +
							File.separator + (_appl.getLanguage() == 0 ? FR_FILE : EN_FILE));
			return FileCopyUtility.readTextFile(f);
		} catch (IOException err) {
			// When the file cannot be read, an error dialog is shown and null is returned.
			CvtOptionPane.showErrorDialog(getParent(), err.toString());
		}
		return null;
	}
}
