package Cvt.Import;

import org.xml.sax.SAXException;

/**
 * Interruption volontaire d'une lecture SAX : un lecteur la lève lorsqu'il a lu ce qu'il
 * cherchait (la version du document, une partie du document ...). L'appelant l'attrape comme une
 * fin normale de la lecture.
 */
public class BreakParsingSAXException extends SAXException {

	private static final long serialVersionUID = 1L;

	/**
	 * As a SAXException, it leaves the parser by the same path as a parse error. The default text
	 * only labels it.
	 */
	public BreakParsingSAXException() {
		super("Parsing stopped");
	}

	public BreakParsingSAXException(String message) {
		super(message);
	}
}
