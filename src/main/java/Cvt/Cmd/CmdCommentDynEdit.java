package Cvt.Cmd;

import Cvt.Box.BoxDynaArea;
import Cvt.Document;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.Logical;

/**
 * Modification du code d'un champ dynamique : un texte qui peut contenir des scripts (valeurs de données,
 * résultats) évalués à l'affichage. Le code est donné au champ par son accesseur (le champ en déduit les données
 * qu'il référence).
 * <p>
 * Sans code donné au constructeur, il est saisi dans la boite d'édition des champs dynamiques.
 */
public class CmdCommentDynEdit extends CmdCommentEdit
{
	/**
	 * Édition interactive du code.
	 *
	 * @param doc le document.
	 * @param log le champ dynamique.
	 */
	public CmdCommentDynEdit(Document doc, LogDynaField log)
	{
		super(log, null, doc);
	}

	/**
	 * @param doc le document.
	 * @param log le champ dynamique.
	 * @param code le nouveau code.
	 */
	public CmdCommentDynEdit(Document doc, LogDynaField log, String code)
	{
		super(log, code, doc);
	}

	@Override
	protected String getOldText()
	{
		String code = ((LogDynaField) _log).getCodeArea();
		// A field with no code gives an empty text, never null, to the comparisons in firstdo.
		return (code == null) ? "" : code;
	}

	@Override
	protected void setText(String text)
	{
		// The code of a dynamic field is its description.
		_log.setProperty(Logical.PROP_DESC, text);
	}

	@Override
	protected String getTextPropertyKey()
	{
		// This key must match the property written by setText, so listeners are told of the
		// property that really changed.
		return Logical.PROP_DESC;
	}

	@Override
	protected String askText(String oldText)
	{
		BoxDynaArea dlg = new BoxDynaArea(_doc.getAppl().getFrame());
		dlg.setDocument(_doc);
		dlg.setComment(oldText);
		// Cancelling the dialog returns null, which leaves the command without effect.
		if (!dlg.DoModal())
			return null;
		return dlg.getComment();
	}

	/** Un code n'a pas d'autre contrainte que de ne pas être vide. */
	@Override
	protected boolean isTextAccepted(String text)
	{
		// Empty text is already refused in firstdo before this check is reached.
		return true;
	}
}
