package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolData;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.Logical;

/**
 * Pose sur une page une donnée locale : le graphique d'une donnée (variable, constante) déjà présente dans le
 * document. Le graphique est ajouté à la page de la commande et relié à la donnée ; l'annulation le retire et
 * défait ce lien, la donnée reste.
 */
public class CmdCreateLocalData extends CmdCreateGraph
{
	private final ToolData _tool;
	private final Logical _log;

	/**
	 * @param doc le document.
	 * @param tool le graphique de la donnée.
	 * @param log la donnée.
	 */
	public CmdCreateLocalData(Document doc, ToolData tool, Logical log)
	{
		super(doc, tool);
		_tool = tool;
		_log = log;
	}

	@Override
	public void firstdo()
	{
		// A data that already has a graphic in the document is refused: one graphic per data.
		if (_tool == null || _log == null || _page == null || _doc.getMediator().getGraph(_log) != null)
		{
			withoutEffect = true;
			return;
		}
		super.firstdo();
	}

	@Override
	public void redo()
	{
		// The graphic is reattached on every redo, not only the first time.
		if (_tool.getParentDoc() != _doc || _tool.getCreateIdx() < 0)
			_tool.setParentDoc(_doc);
		_tool.setParentPage(_page);
		// The connection is made between willBeModified and modified, so listeners see the page of
		// the data change from "" to this page.
		LogEvent evt = new LogEventOneProp(_log, "ToolPage", "", _page.getName());
		_doc.getLogicalManager().willBeModified(evt);
		_doc.getMediator().addConnect(_tool, _log);
		_doc.getLogicalManager().modified(evt);
		super.redo();
	}

	@Override
	public void undo()
	{
		removeGraph();
		// This is the inverse event: the page of the data goes back to "".
		LogEvent evt = new LogEventOneProp(_log, "ToolPage", _page.getName(), "");
		_doc.getLogicalManager().willBeModified(evt);
		_doc.getMediator().removeConnect(_tool, _log);
		_doc.getLogicalManager().modified(evt);
		_doc.setModified(true);
		refresh();
	}
}
