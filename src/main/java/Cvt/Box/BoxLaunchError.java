package Cvt.Box;

import Util.BoxDialog.BoxDialogEX;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Boite qui montre un texte (erreurs, compte rendu) dans une zone defilante en lecture seule, avec
 * un seul bouton OK.
 */
public class BoxLaunchError extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Le texte affiche. */
	private final StringBuilder _text = new StringBuilder();
	/** La zone de texte. */
	private JTextArea _area;

	/**
	 * @param parent la fenetre parente
	 * @param title le titre de la boite
	 */
	public BoxLaunchError(Window parent, String title)
	{
		super(parent);
		setTitle(title);
	}

	/**
	 * Ajoute du texte a la fin du texte affiche.
	 */
	public void append(String text)
	{
		if (text == null)
			return;
		// The buffer keeps the whole text, so text appended before the box is created is shown
		// when it opens.
		_text.append(text);
		// Once created, the area is refreshed right away.
		if (_area != null)
			_area.setText(_text.toString());
	}

	@Override
	protected void doCreate()
	{
		_area = new JTextArea(15, 60);
		_area.setEditable(false);
		_area.setLineWrap(true);
		_area.setWrapStyleWord(true);
		_area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, _area.getFont().getSize()));
		JScrollPane scroll = new JScrollPane(_area);
		// The default size applies only if the caller has not set a preferred size.
		if (!isPreferredSizeSet())
			scroll.setPreferredSize(new Dimension(600, 300));
		_root.add(scroll, java.awt.BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, false);
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		_area.setText(_text.toString());
		// Put the caret at the start so the box opens on the first line.
		_area.setCaretPosition(0);
	}
}
