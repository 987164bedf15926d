package Cvt.Box.Update;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Proposition d'une mise a jour : la version disponible et ses notes dans la langue de
 * l'application. OK accepte la mise a jour, Annuler la refuse.
 */
public class GRIFUpdatesBox extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	private final Appl _appl;
	private final String _lastDeployedUpdate;
	private final Map<Integer, String> _mapLggToUpdates;

	/**
	 * @param appl l'application
	 * @param lastDeployedUpdate la version disponible
	 * @param mapLggToUpdates les notes de la mise a jour par langue (Appl.FRENCH_LANGAGE, Appl.ENGLISH_LANGAGE)
	 */
	public GRIFUpdatesBox(Appl appl, String lastDeployedUpdate, Map<Integer, String> mapLggToUpdates)
	{
		super(appl.getFrame());
		_appl = appl;
		_lastDeployedUpdate = lastDeployedUpdate;
		_mapLggToUpdates = mapLggToUpdates;
	}

	/**
	 * @return les notes dans la langue de l'application, sinon en anglais, sinon en francais
	 */
	private String getNotes()
	{
		// With no map, the notes are empty and the pane shows nothing.
		if (_mapLggToUpdates == null)
			return "";
		// Fallback order is application language, then English, then French. An empty note counts
		// as missing.
		String notes = _mapLggToUpdates.get(_appl.getLanguage());
		if (notes == null || notes.isEmpty())
			notes = _mapLggToUpdates.get(Appl.ENGLISH_LANGAGE);
		if (notes == null || notes.isEmpty())
			notes = _mapLggToUpdates.get(Appl.FRENCH_LANGAGE);
		return notes == null ? "" : notes;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("DLG_UPDATE_TITLE"));
		JLabel header = new JLabel(ResCvt.msgFormat("DLG_UPDATE_AVAILABLE_MF", _lastDeployedUpdate));
		header.setBorder(new EmptyBorder(10, 10, 5, 10));
		String notes = getNotes();
		// Notes whose trimmed text starts with '<' are shown as HTML; anything else is shown as
		// plain text.
		JEditorPane pane = new JEditorPane(notes.trim().startsWith("<") ? "text/html" : "text/plain", notes);
		pane.setEditable(false);
		// Putting the caret at 0 keeps the view at the top of the notes.
		pane.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(pane);
		scroll.setPreferredSize(new Dimension(550, 350));
		scroll.setBorder(new EmptyBorder(0, 10, 0, 10));
		_root.add(header, BorderLayout.NORTH);
		_root.add(scroll, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, true, false);
		// Pack comes before centerBox so that centering uses the final size.
		pack();
		centerBox();
	}
}
