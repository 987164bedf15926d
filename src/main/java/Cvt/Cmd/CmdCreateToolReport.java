package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.ToolReport;

/**
 * Création d'un renvoi : un graphique qui représente sur une page un noeud (sa source) placé ailleurs.
 * <p>
 * Le noeud observé doit avoir été donné au renvoi (<code>setObserved</code>) avant <code>firstdo()</code>. Le
 * renvoi est ajouté à la page de la commande ; l'annulation le retire et le détache de sa source.
 */
public class CmdCreateToolReport extends CmdCreateGraph
{
	private final ToolReport _report;
	private NodeObservable _observed;

	/**
	 * @param doc le document.
	 * @param report le renvoi.
	 */
	public CmdCreateToolReport(Document doc, ToolReport report)
	{
		super(doc, report);
		_report = report;
	}

	@Override
	public void firstdo()
	{
		if (_report == null || _page == null)
		{
			withoutEffect = true;
			return;
		}
		// The observed node is captured at the first run, so redo can restore it after undo
		// cleared it.
		_observed = _report.getObserved();
		super.firstdo();
	}

	@Override
	public void redo()
	{
		if (_report.getObserved() != _observed)
			_report.setObserved(_observed);
		super.redo();
	}

	@Override
	public void undo()
	{
		super.undo();
		// The report is detached from its source only after it has left the page.
		_report.setObserved(null);
	}

	/**
	 * @return le renvoi créé.
	 */
	public ToolReport getReport()
	{
		return _report;
	}
}
