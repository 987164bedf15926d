package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Changement de l'image des commentaires sélectionnés (commentaires image). Les autres graphiques de la
 * sélection sont ignorés ; sans commentaire, la commande est sans effet.
 *
 * @see CmdChgImage
 */
public class CmdCommentChangeImage extends CmdChgImage
{
	public CmdCommentChangeImage(Document doc)
	{
		super(doc);
	}

	@Override
	protected boolean verify()
	{
		List<ToolGraph> comments = new ArrayList<>();
		for (ToolGraph tg : _graphsList)
		{
			if (tg instanceof ToolComment)
				comments.add(tg);
		}
		// The list is replaced by its comments alone, so the parent check and the change never see
		// another graphic. With no comment left, the parent check decides.
		_graphsList = comments;
		return super.verify();
	}
}
