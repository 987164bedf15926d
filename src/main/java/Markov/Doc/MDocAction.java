package Markov.Doc;

import Cvt.Appl;
import Cvt.Document;
import Cvt.DocumentAction;

/**
 * Commands of the menus of a Markov document that depend on the document: the computation needs a
 * state at least, the matrixes are useful in a multi-phase computation.
 * @see MDoc
 */
public class MDocAction extends DocumentAction {

	public MDocAction(Document document) {
		super(document);
	}

	/**
	 * Updates the enabled commands of the menu bar.
	 */
	@Override
	public void modifEnabledCommand() {
		super.modifEnabledCommand();
		Document doc = getDoc();
		Appl appl = getAppl();
		if (doc == null || appl == null)
			return;
		// Both commands need at least one object of data type 30 (the type the matrix checks use
		// for states) and a writable document.
		boolean withStates = doc.getLogicalManager().size(30) > 0;
		boolean readOnly = doc.isReadOnly();
		appl.setEnabledCommand("markov", withStates && !readOnly);
		appl.setEnabledCommand("markovConfigAndCompute", withStates && !readOnly);
	}
}
