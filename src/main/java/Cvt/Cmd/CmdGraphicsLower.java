package Cvt.Cmd;

import Cvt.Document;

/**
 * Met à l'arrière plan les graphiques sélectionnés de la page : ils passent en début de page (dessinés en
 * premier), dans leur ordre.
 */
public class CmdGraphicsLower extends CmdGraphicsRaise
{
	public CmdGraphicsLower(Document doc)
	{
		// false sends the selected graphics to the start of the page instead of the end.
		super(doc, false);
	}
}
