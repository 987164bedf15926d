package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolLine;

/**
 * Création d'un trait (graphique sans logique) sur une page.
 */
public class CmdCreateLine extends CmdCreateGraph
{
	/**
	 * @param doc le document.
	 * @param line le trait.
	 */
	public CmdCreateLine(Document doc, ToolLine line)
	{
		// Everything is inherited: a line has no logical to create or remove.
		super(doc, line);
	}
}
