package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;

/**
 * Création d'un lien entre deux noeuds déjà présents : son graphique sur la page de la commande et, si ce type
 * de lien en a une, sa variable logique qui relie les logiques des deux noeuds (pour un renvoi, la logique de sa
 * source).
 * <p>
 * Les extrémités du lien doivent avoir été données au graphique (<code>setConnect</code>) avant
 * <code>firstdo()</code> ; la commande attache le lien à ses noeuds. L'annulation le détache et le retire.
 */
public class CmdCreateLink extends CmdCreateGraph
{
	private final ToolLink _link;
	private Logical _log;

	/**
	 * @param doc le document.
	 * @param link le lien, ses extrémités données.
	 */
	public CmdCreateLink(Document doc, ToolLink link)
	{
		super(doc, link);
		_link = link;
	}

	@Override
	public void firstdo()
	{
		// Both ends must already be set, since the link is attached to them and its logical joins
		// their logicals.
		if (_link == null || _page == null || _link.getSource() == null || _link.getDestination() == null)
		{
			withoutEffect = true;
			return;
		}
		if (_link.getParentDoc() != _doc || _link.getCreateIdx() < 0)
			_link.setParentDoc(_doc);
		_link.setParentPage(_page);
		Mediator mediator = _doc.getMediator();
		// An existing logical for the link is reused; a new one is created only when the mediator
		// has none.
		_log = mediator.getLogical(_link);
		if (_log == null)
			_log = mediator.createLogical(_link);
		if (_log instanceof LogLink)
		{
			// Comme pour un noeud : identifiant libre et nom générique (variable du lien).
			CmdCreateNode.initNewLogical(_doc, _log);
			// Each end is replaced by its source when it is a report, so the link joins the
			// logical of the node shown.
			LogNode src = (LogNode) mediator.getLogical(source(_link.getSource()));
			LogNode dst = (LogNode) mediator.getLogical(source(_link.getDestination()));
			((LogLink) _log).setConnect(src, dst);
		}
		redo();
	}

	/** Un renvoi est relié par la logique de sa source. */
	private static ToolNode source(ToolNode node)
	{
		ToolNode src = node.getSource();
		return (src == null) ? node : src;
	}

	@Override
	public void redo()
	{
		// The order is: logical attached, both ends attached, logical registered, then the graphic
		// added by super.redo().
		if (_log instanceof LogLink)
			((LogLink) _log).attach();
		_link.getSource().attach(_link, true);
		_link.getDestination().attach(_link, true);
		if (_log != null)
			_doc.getMediator().addLogical(_link, _log);
		super.redo();
	}

	@Override
	public void undo()
	{
		// Undo removes the graphic first, then undoes the steps of redo.
		removeGraph();
		if (_log instanceof LogLink)
			((LogLink) _log).detach();
		_link.getSource().detach(_link);
		_link.getDestination().detach(_link);
		if (_log != null)
			_doc.getMediator().removeLogical(_link);
		_doc.setModified(true);
		refresh();
	}
}
