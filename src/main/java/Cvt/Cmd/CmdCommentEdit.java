package Cvt.Cmd;

import Cvt.Box.CommentDialog;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.LogComment;
import Cvt.Logical.Logical;

/**
 * Modification du texte d'un commentaire (propriété "Desc" de sa logique).
 * <p>
 * Sans texte donné au constructeur, le texte est saisi dans la boite d'édition des commentaires, initialisée avec
 * le texte courant. Un texte vide, refusé ou inchangé laisse la commande sans effet. Le graphique du commentaire
 * recalcule ensuite sa taille.
 */
public class CmdCommentEdit extends Command
{
	/** Propriété qui porte le texte. */
	protected static final String PROP_TEXT = "Desc";

	protected final Logical _log;
	/** Le nouveau texte, ou null pour le demander à l'utilisateur. */
	protected String _newText;
	private String _oldText;

	/**
	 * Édition interactive du texte.
	 *
	 * @param doc le document.
	 * @param log la logique du commentaire.
	 */
	public CmdCommentEdit(Document doc, LogComment log)
	{
		super(doc);
		_log = log;
		_newText = null;
	}

	/**
	 * @param doc le document.
	 * @param log la logique du commentaire.
	 * @param text le nouveau texte.
	 */
	public CmdCommentEdit(Document doc, LogComment log, String text)
	{
		super(doc);
		_log = log;
		_newText = text;
	}

	/**
	 * Constructeur des sous-classes dont la logique n'est pas un commentaire.
	 *
	 * @param log la logique qui porte le texte.
	 * @param text le nouveau texte, ou null pour le demander.
	 * @param doc le document.
	 */
	protected CmdCommentEdit(Logical log, String text, Document doc)
	{
		super(doc);
		_log = log;
		_newText = text;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * @return le texte courant.
	 */
	protected String getOldText()
	{
		Object txt = _log.getProperty(PROP_TEXT);
		return (txt == null) ? "" : txt.toString();
	}

	/**
	 * Demande le nouveau texte à l'utilisateur.
	 *
	 * @return le texte saisi, ou null si l'utilisateur annule.
	 */
	protected String askText(String oldText)
	{
		CommentDialog dlg = new CommentDialog(_doc.getAppl().getFrame());
		dlg.setComment(oldText);
		if (!dlg.DoModal())
			return null;
		return dlg.getComment();
	}

	/**
	 * @return true si le texte peut être donné au commentaire.
	 */
	protected boolean isTextAccepted(String text)
	{
		return CommentDialog.verifyComment(text);
	}

	@Override
	public void firstdo()
	{
		// Without a logical there is nothing to edit.
		if (_log == null)
		{
			withoutEffect = true;
			return;
		}
		String oldText = getOldText();
		// A text given to the constructor is used without asking. Only null opens the dialog.
		String text = (_newText != null) ? _newText : askText(oldText);
		// Any of these conditions leaves the command without effect and the stored texts
		// untouched.
		if (text == null || text.isEmpty() || text.equals(oldText) || !isTextAccepted(text))
		{
			withoutEffect = true;
			return;
		}
		// The text typed by the user is stored, so redo applies it again without asking.
		_newText = text;
		_oldText = oldText;
		apply(_oldText, _newText);
	}

	/**
	 * Donne le texte à la logique (sans notification).
	 *
	 * @param text le texte.
	 */
	protected void setText(String text)
	{
		_log.setProperty(PROP_TEXT, text);
	}

	/**
	 * @return la clef de la propriété annoncée comme modifiée aux listeners.
	 */
	protected String getTextPropertyKey()
	{
		return PROP_TEXT;
	}

	private void apply(String oldText, String newText)
	{
		ToolGraph tg = getGraph();
		// The old area is added before the change, so a graphic that shrinks is repainted where it
		// was.
		if (tg != null)
			addClipArea(tg);
		LogEvent evt = new LogEventOneProp(_log, getTextPropertyKey(), oldText, newText);
		// The same event is sent before and after the change, so listeners see both the old and
		// the new state.
		_doc.getLogicalManager().willBeModified(evt);
		setText(newText);
		_doc.getLogicalManager().modified(evt);
		_doc.setModified(true);
		updateGraph();
	}

	private ToolGraph getGraph()
	{
		return _doc.getMediator().getGraph(_log);
	}

	/** Le graphique recalcule sa taille et son dessin avec le nouveau texte. */
	private void updateGraph()
	{
		ToolGraph tg = getGraph();
		if (tg != null)
		{
			tg.updateRessources(null);
			addClipArea(tg);
			if (tg.isInGlue())
			{
				// A comment inside a glue changes its size, so the glue places its content again
				// and is repainted too.
				tg.getGlue().computePosition(0);
				tg.getGlue().updateRessources(null);
				addClipArea((ToolGraph) tg.getGlue());
			}
		}
		refresh();
	}

	@Override
	public void undo()
	{
		// The texts are swapped, so the event reports the change actually being made.
		apply(_newText, _oldText);
	}

	@Override
	public void redo()
	{
		apply(_oldText, _newText);
	}
}
