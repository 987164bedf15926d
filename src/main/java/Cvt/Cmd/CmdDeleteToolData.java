/*
 * Deletes a data graphic together with its data. removeTool takes the graphic off its page and
 * disconnects it from its logical, then a nested CmdLogDataDel deletes the logical from the
 * document. Undo runs these steps in reverse, and redo repeats them in the same order as firstdo.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolData;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.Logical;

/**
 * Suppression d'une donnée locale et de sa donnée : le graphique est retiré de sa page, son lien avec la donnée
 * est défait, puis la donnée est retirée du document.
 */
public class CmdDeleteToolData extends Command
{
	private final ToolData _tool;
	private Page _toolPage;
	/**
	 * Position of the graphic within its page, saved by removeTool so that undo can insert it back
	 * at the same place.
	 */
	private int _idx;
	private Logical _log;
	private CmdLogDataDel _cmdDel;

	/**
	 * @param doc le document.
	 * @param tool le graphique de la donnée.
	 */
	public CmdDeleteToolData(Document doc, ToolData tool)
	{
		super(doc);
		_tool = tool;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		_toolPage = (_tool == null) ? null : _tool.getParentPage();
		_log = (_tool == null) ? null : _doc.getMediator().getLogical(_tool);
		// Nothing is done if the graphic is not on its parent page or has no logical.
		if (_toolPage == null || _toolPage.indexOf(_tool) < 0 || _log == null)
		{
			withoutEffect = true;
			return;
		}
		removeTool();
		_cmdDel = new CmdLogDataDel(_doc, _doc.getLogicalManager(), _log);
		_cmdDel.firstdo();
		_doc.setModified(true);
		refresh(false);
	}

	private void removeTool()
	{
		if (_toolPage == _page)
			addClipArea(_tool);
		_idx = _toolPage.indexOf(_tool);
		if (_tool.isSelected())
			_grfManager.setSelected(_tool, false);
		_toolPage.remove(_idx);
		// The "ToolPage" property goes from the page name to empty, and the
		// willBeModified/modified pair surrounds the disconnection.
		LogEvent evt = new LogEventOneProp(_log, "ToolPage", _toolPage.getName(), "");
		_doc.getLogicalManager().willBeModified(evt);
		_doc.getMediator().removeConnect(_tool, _log);
		_doc.getLogicalManager().modified(evt);
	}

	@Override
	public void undo()
	{
		// The logical is restored before the graphic is reconnected and inserted back at _idx.
		if (!_cmdDel.noEffect())
			_cmdDel.undo();
		LogEvent evt = new LogEventOneProp(_log, "ToolPage", "", _toolPage.getName());
		_doc.getLogicalManager().willBeModified(evt);
		_doc.getMediator().addConnect(_tool, _log);
		_doc.getLogicalManager().modified(evt);
		_toolPage.insert(_idx, _tool);
		if (_toolPage == _page)
			addClipArea(_tool);
		_doc.setModified(true);
		refresh(false);
	}

	@Override
	public void redo()
	{
		removeTool();
		if (!_cmdDel.noEffect())
			_cmdDel.redo();
		_doc.setModified(true);
		refresh(false);
	}
}
