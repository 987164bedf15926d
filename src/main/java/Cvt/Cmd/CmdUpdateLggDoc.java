package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;

/**
 * Commande de changement temporaire de la langue, utilisée pendant l'export d'un rapport : {@link #firstdo()}
 * passe l'application dans la langue du rapport (ressources rechargées, sans rafraîchir l'interface) et
 * {@link #undo()} remet la langue précédente.
 * <p>
 * Les sous-classes peuvent compléter {@link #updateDoc(String)} pour mettre à jour les éléments du document
 * qui dépendent de la langue.
 * <p>
 * Temporarily switches the language ("fr" or "en") while a report is exported. Not recorded in the undo
 * history: the caller calls {@link #undo()} itself.
 */
public class CmdUpdateLggDoc extends Command
{
	/** Le code de la langue demandée ("fr" ou "en"). */
	protected final String _lgg;
	/** L'index de langue avant la commande (-1 : pas encore exécutée). */
	protected int _oldLanguage = -1;

	/**
	 * Constructeur.
	 *
	 * @param doc le document exporté.
	 * @param lgg le code de la langue : "fr" pour le français, toute autre valeur pour l'anglais.
	 */
	public CmdUpdateLggDoc(Document doc, String lgg)
	{
		super(doc);
		_lgg = lgg;
	}

	/**
	 * @return l'index de langue de {@link Appl} correspondant au code.
	 */
	protected int getLanguageIndex(String lgg)
	{
		// Any code other than "fr", null included, selects English.
		return "fr".equals(lgg) ? Appl.FRENCH_LANGAGE : Appl.ENGLISH_LANGAGE;
	}

	@Override
	public void firstdo()
	{
		Appl appl = getAppl();
		if (appl == null)
		{
			withoutEffect = true;
			return;
		}
		// The previous language is kept for undo; it stays -1 before this, so an early undo does
		// nothing.
		_oldLanguage = appl.getLanguage();
		if (_oldLanguage == getLanguageIndex(_lgg))
		{
			// Already in the right language: nothing to switch, but the document may still be
			// updated.
			withoutEffect = true;
		}
		// Runs even in the same language, so updateDoc is still called.
		redo();
	}

	@Override
	public void undo()
	{
		Appl appl = getAppl();
		if (appl == null || _oldLanguage < 0)
			return;
		appl.setLanguage(_oldLanguage, false);
		// The index is mapped back to a code; any index other than French gives "en".
		updateDoc(_oldLanguage == Appl.FRENCH_LANGAGE ? "fr" : "en");
	}

	@Override
	public void redo()
	{
		Appl appl = getAppl();
		if (appl == null)
			return;
		appl.setLanguage(getLanguageIndex(_lgg), false);
		updateDoc(_lgg);
	}

	/**
	 * Met à jour les éléments du document dépendant de la langue; rien par défaut.
	 *
	 * @param lgg le code de la langue qui vient d'être activée.
	 */
	protected void updateDoc(String lgg)
	{
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}

	private Appl getAppl()
	{
		// The document's application is preferred, the global one otherwise.
		if (_doc != null && _doc.getAppl() != null)
			return _doc.getAppl();
		return Appl.getAppl();
	}
}
