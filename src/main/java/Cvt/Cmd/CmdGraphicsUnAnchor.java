package Cvt.Cmd;

import Cvt.Document;

/**
 * Libère les graphiques ancrés de la sélection : ils se déplacent de nouveau à la souris.
 */
public class CmdGraphicsUnAnchor extends CmdGraphicsAnchor
{
	public CmdGraphicsUnAnchor(Document doc)
	{
		// false frees anchored graphics; undo anchors them again.
		super(doc, false);
	}
}
