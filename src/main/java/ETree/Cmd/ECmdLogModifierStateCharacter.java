package ETree.Cmd;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.Logical;

import ETree.Doc.StateCharacter;

/**
 * Change of the character of the end state of a sequence ("Character").
 */
public class ECmdLogModifierStateCharacter extends CmdLogChgDataProperty<StateCharacter> {

	/**
	 * @param doc the document
	 * @param log the sequence
	 * @param character its new character
	 */
	public ECmdLogModifierStateCharacter(Document doc, Logical log, StateCharacter character) {
		// A null character is stored as UNDEFINED, so this command never sets the property to
		// null.
		super(doc, log, "Character", character == null ? StateCharacter.UNDEFINED : character);
	}
}
