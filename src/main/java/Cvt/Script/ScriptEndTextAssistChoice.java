package Cvt.Script;

/**
 * Dernière proposition d'un script : le code choisi termine le script (une propriété d'une
 * donnée, par exemple).
 */
public class ScriptEndTextAssistChoice extends ScriptTextAssistChoice {

	/**
	 * Only the class differs from ScriptTextAssistChoice; getFieldAssists builds these for data
	 * properties.
	 */
	public ScriptEndTextAssistChoice(String code) {
		super(code);
	}

	public ScriptEndTextAssistChoice(String code, String desc) {
		super(code, desc);
	}
}
