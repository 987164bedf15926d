package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolPage;
import Cvt.Logical.LogComment;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.LogPage;
import Cvt.Logical.Logical;

/**
 * Création d'un graphique utilitaire et de sa logique : commentaire, champ dynamique, pied de page.
 * <p>
 * La logique (LogComment, LogDynaField ou LogPage selon le graphique, sinon celle que crée le médiateur) est
 * rattachée au document et associée au graphique ; le graphique est ajouté à la page de la commande.
 * L'annulation retire le graphique et sa logique.
 */
public class CmdCreateLogicalUtil extends CmdCreateGraph
{
	private Logical _log;

	/**
	 * @param doc le document.
	 * @param tool le graphique utilitaire.
	 */
	public CmdCreateLogicalUtil(Document doc, ToolGraph tool)
	{
		super(doc, tool);
	}

	@Override
	public void firstdo()
	{
		if (_grf == null || _page == null)
		{
			withoutEffect = true;
			return;
		}
		if (_grf.getParentDoc() != _doc || _grf.getCreateIdx() < 0)
			_grf.setParentDoc(_doc);
		_grf.setParentPage(_page);
		_log = _doc.getMediator().getLogical(_grf);
		if (_log == null)
			_log = createLogical(_grf);
		// A logical not yet in a document is attached to this one. setDoc is used when it has no
		// creation property, setDocOnly otherwise.
		if (_log != null && _log.getDoc() == null)
		{
			if (_log.getProperty(Logical.PROP_CREATE) == null)
				_log.setDoc(_doc);
			else
				_log.setDocOnly(_doc);
		}
		redo();
	}

	/**
	 * @return la logique neuve qui correspond au graphique.
	 */
	protected Logical createLogical(ToolGraph tool)
	{
		// The specific logical types are tested first; any other graphic gets the logical created
		// by the mediator.
		if (tool instanceof ToolDynaField)
			return new LogDynaField();
		if (tool instanceof ToolComment)
			return new LogComment();
		if (tool instanceof ToolPage)
			return new LogPage();
		return _doc.getMediator().createLogical(tool);
	}

	@Override
	public void redo()
	{
		// The logical is registered before the graphic is added to the page, and removed only
		// after the graphic is gone in undo.
		if (_log != null)
			_doc.getMediator().addLogical(_grf, _log);
		super.redo();
	}

	@Override
	public void undo()
	{
		removeGraph();
		if (_log != null)
			_doc.getMediator().removeLogical(_grf);
		_doc.setModified(true);
		refresh();
	}

	/**
	 * @return la logique créée.
	 */
	public Logical getCreatedLog()
	{
		return _log;
	}
}
