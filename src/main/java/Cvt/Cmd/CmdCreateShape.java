package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;

/**
 * Création d'une forme dessinée (rectangle, ellipse, cercle ...) sur une page ; une forme n'a pas de logique.
 */
public class CmdCreateShape extends CmdCreateGraph
{
	/**
	 * @param doc le document.
	 * @param shape la forme.
	 */
	public CmdCreateShape(Document doc, ToolGraph shape)
	{
		// Everything is inherited: a shape registers no logical.
		super(doc, shape);
	}
}
