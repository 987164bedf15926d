package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class of <code>ContextualCommand</code>.<br>
 * This class is use for one or several command.
 */
public abstract class AbstractContextualCommand extends Command implements ContextualCommand
{
	protected List<ToolGraph> _graphsList;
	
	/**
	 * Before use <code>firstdo()</code>, call <code>ContextualCommand.setSelected()</code> to initialize graphical selection.
	 * @param doc concerned document.
	 */
	public AbstractContextualCommand(Document doc)
	{
		super(doc);
	}

	/**
	 * Apply command on this list. 
	 * @param graphsList 
	 */
	@Override
	public final void setSelected(List<ToolGraph> graphsList)
	{
		// The list is stored as given, not copied, so later changes by the caller affect the
		// command.
		_graphsList = graphsList;
	}
	
	/**
	 * Apply command only on one graph.
	 * @param oneGrph
	 */
	public final void setSelected(ToolGraph oneGrph)
	{
		_graphsList = new ArrayList<>();
		_graphsList.add(oneGrph);
	}
	
	public final void setSelected(Logical log)
	{
		_graphsList = new ArrayList<>();
		// The mediator may return null for the logical; getSelectedLogs skips entries that lead to
		// no logical.
		_graphsList.add(_doc.getMediator().getGraph(log));
	}
	
	/** 
	 * Populate _graphList if empty.<br>
	 * This method uses <code>GraphicManager.getSelectedGraphs(_page)</code> to obtain list.
	 */
	protected final void populateGraphListIfEmpty()
	{
		// Fills only a null list. An empty list set earlier is kept and not replaced by the page
		// selection.
		if (_graphsList == null)
		{
			_graphsList = _grfManager.getSelectedGraphs(_page);
		}
	}
	
	/** 
	 * Obtain mathematical objects list from <code>_graphList</code>.<br>
	 * This method use <code>_doc.getMediator()</code>.
	 */
	protected final List<Logical> getSelectedLogs()
	{
		populateGraphListIfEmpty();
		List<Logical> logs = new ArrayList<>();
		for (ToolGraph tg : _graphsList)
		{
			// A node is replaced by its source graph before lookup, so nodes resolve to their
			// owner's logical.
			if (tg != null && tg instanceof ToolNode)
			{
				tg = ((ToolNode)tg).getSource();
			}
			Logical log = _doc.getMediator().getLogical(tg);
			if (log != null)
			{
				logs.add(log);
			}
		}
		return logs;
	}
	
	/**
	 * Get all selected graphics (internaly use or from <code>GraphicManager.getSelectedGraphs(_page)</code>).
	 */
	public final List<ToolGraph> getSelectedGraph()
	{
		populateGraphListIfEmpty();
		return _graphsList;
	}
	
	/**
	 * Get and verify the first selected graph.
	 */
	protected final ToolGraph getFirst()
	{	
		// Returns a graph only when exactly one is selected. The assert treats several selected
		// graphs as a misuse.
		if (_graphsList != null && _graphsList.size() == 1)
		{
			return _graphsList.get(0);
		}
		else
		{
			assert (_graphsList == null || _graphsList.isEmpty());
			
			return null;
		}
	}
	
	/**
	 * Clear all graphics selections and select first of <code>_graphsList</code>.
	 */
	protected void initSelectionOnFirstGraph()
	{
		_doc.getGraphicManager().clearAllSelection();
		_doc.getAppl().displayGraphical(getFirst());
	}
	
}
