package Cvt.Script;

import Cvt.Document;
import Cvt.Graphic.Page;

/**
 * Contexte de l'évaluation d'un script : le document et la page du champ dynamique qui l'affiche
 * (certains modes de listes ne retiennent que les données de la page).
 */
public class ScriptContext {

	/**
	 * Both stay null after the constructor without arguments until they are set.
	 */
	private Document _doc;
	private Page _page;

	public ScriptContext() {
		super();
	}

	public ScriptContext(Document doc, Page page) {
		_doc = doc;
		_page = page;
	}

	public Document getDoc() {
		return _doc;
	}

	public void setDoc(Document doc) {
		_doc = doc;
	}

	public Page getPage() {
		return _page;
	}

	public void setPage(Page page) {
		_page = page;
	}
}
