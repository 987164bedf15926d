package Cvt.Box;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Saisie du texte (sur plusieurs lignes) d'un commentaire.
 */
public class CommentDialog extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	private String _comment = "";
	private JTextArea _textCtrl;

	/**
	 * @param parent la fenetre parente
	 */
	public CommentDialog(Window parent)
	{
		super(parent);
	}

	/**
	 * @return vrai si le texte peut etre celui d'un commentaire : non vide (hors blancs)
	 */
	public static boolean verifyComment(String text)
	{
		// Null and whitespace-only text are both rejected.
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * @param comment le texte propose
	 */
	public void setComment(String comment)
	{
		// Null becomes empty, so the text area is never given null.
		_comment = comment == null ? "" : comment;
	}

	/**
	 * @return le texte saisi
	 */
	public String getComment()
	{
		return _comment;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("MENU_NET_COMMENT"));
		_textCtrl = new JTextArea(8, 40);
		_textCtrl.setLineWrap(true);
		_textCtrl.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(_textCtrl);
		scroll.setPreferredSize(new Dimension(400, 200));
		scroll.setBorder(new EmptyBorder(10, 10, 0, 10));
		_root.add(scroll, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons();
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		_textCtrl.setText(_comment);
		_textCtrl.requestFocusInWindow();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		String text = _textCtrl.getText();
		if (!verifyComment(text))
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _textCtrl);
		// Stored as typed, not trimmed. It is stored only after the check, so a rejected entry
		// keeps the previous comment.
		_comment = text;
	}
}
