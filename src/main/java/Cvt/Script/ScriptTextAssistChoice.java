package Cvt.Script;

/**
 * Proposition de la complétion des scripts : un texte affiché et le code écrit quand elle est
 * choisie (le même par défaut). Une proposition peut être suivie d'autres propositions (le code se
 * poursuit), à la différence d'une {@link ScriptEndTextAssistChoice}.
 */
public class ScriptTextAssistChoice {

	/** Texte de la proposition */
	protected String _text;
	/** Description affichée à côté du texte, ou null */
	protected String _desc;

	public ScriptTextAssistChoice() {
		// This gives an empty text and no description.
		this("", null);
	}

	public ScriptTextAssistChoice(String text) {
		this(text, null);
	}

	public ScriptTextAssistChoice(String text, String desc) {
		_text = text;
		_desc = desc;
	}

	/** @return le code écrit quand la proposition est choisie */
	public String getCode() {
		return _text;
	}

	/** @return la description de la proposition, ou null */
	public String getDesc() {
		return _desc;
	}

	@Override
	public String toString() {
		// An empty description is shown like a missing one, with no separator. For example, text
		// "x" and description "y" show as "x - y".
		if (_desc == null || _desc.isEmpty())
			return _text;
		return _text + " - " + _desc;
	}
}
