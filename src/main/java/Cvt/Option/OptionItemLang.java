package Cvt.Option;

import Cvt.Appl;

/**
 * <p>Description: Langue de l'application (option Appl$Language, indice de la langue en texte :
 * 0 francais, 1 anglais). L'enregistrement d'une autre langue change la langue de l'application.</p>
 */
public class OptionItemLang extends OptionItemCombo
{
	/** Valeurs de l'option : les indices des langues. */
	private static final String[] LANGUAGES = { String.valueOf(Appl.FRENCH_LANGAGE), String.valueOf(Appl.ENGLISH_LANGAGE) };
	/** Noms des langues (cles de ressource). */
	private static final String[] LANGUAGE_NAMES = { "GLOBAL_FRENCH", "GLOBAL_ENGLISH" };

	/**
	 * @param ongletName Nom de l'onglet dans l'ecran des options
	 */
	public OptionItemLang(String ongletName)
	{
		// Option type 1 with key Appl and ID Language. The stored values are the language indices
		// as text, shown through their resource names.
		super(ongletName, 1, "OPTION_LANG_LANG", LANGUAGES, LANGUAGE_NAMES, "Appl", "Language");
	}

	/**
	 * Sans valeur (option vide), la langue courante de l'application est affichee.
	 */
	@Override
	protected void setComponentValue(Object val)
	{
		// A missing or empty option shows the language the application is using now.
		if (val == null || val.toString().isEmpty())
			val = String.valueOf(getAppl().getLanguage());
		super.setComponentValue(val.toString());
	}

	@Override
	public Object getComponentValue()
	{
		Object val = super.getComponentValue();
		return val == null ? null : val.toString();
	}

	/**
	 * Enregistre la langue et l'applique a l'application si elle a change.
	 */
	@Override
	public boolean saveProperty()
	{
		// The language is applied only after the save succeeds, and setLanguage is not called when
		// the language is unchanged.
		if (!super.saveProperty())
			return false;
		Object val = getComponentValue();
		if (val == null)
			return true;
		// The combo only offers the indices in LANGUAGES, so the text parses as an int.
		int lgg = Integer.parseInt(val.toString());
		Appl appl = getAppl();
		if (appl != null && appl.getLanguage() != lgg)
			appl.setLanguage(lgg, true);
		return true;
	}
}
