package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Changement de l'image qui représente les groupes sélectionnés sur leur page parente. Les autres graphiques de
 * la sélection sont ignorés ; sans groupe, la commande est sans effet.
 *
 * @see CmdChgImage
 */
public class CmdGroupImage extends CmdChgImage
{
	public CmdGroupImage(Document doc)
	{
		super(doc);
	}

	@Override
	protected boolean verify()
	{
		List<ToolGraph> groups = new ArrayList<>();
		for (ToolGraph tg : _graphsList)
		{
			if (tg instanceof ToolGroup)
				groups.add(tg);
		}
		// The selection is narrowed to groups before the base check, so the base command only ever
		// handles groups.
		_graphsList = groups;
		return super.verify();
	}
}
