package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Permute un renvoi et le noeud qu'il représente : le noeud prend la place du renvoi (page, position, liens) et
 * le renvoi celle du noeud. Le modèle logique n'est pas modifié : les liens restent reliés à la même logique.
 */
public class CmdReportPermute extends Command
{
	private final ToolReport _report;
	private ToolNode _source;

	/**
	 * @param doc le document.
	 * @param report le renvoi.
	 */
	public CmdReportPermute(Document doc, ToolReport report)
	{
		super(doc);
		_report = report;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// The node the report stands for.
		_source = (_report == null) ? null : _report.getSource();
		// Nothing to swap without a source, with a report that is its own source, or with either
		// node outside a page.
		if (_source == null || _source == _report || _source.getParentPage() == null || _report.getParentPage() == null)
		{
			withoutEffect = true;
			return;
		}
		permute();
	}

	/**
	 * Échange les places du renvoi et de sa source ; appliqué deux fois, il rend l'état de départ.
	 */
	private void permute()
	{
		ToolNode report = _report;
		ToolNode source = _source;
		addClipArea(report);
		addClipArea(source);

		// Links are exchanged first, the lists being taken before any change.
		List<ToolLink> reportLinks = new ArrayList<ToolLink>(report.getLinks());
		List<ToolLink> sourceLinks = new ArrayList<ToolLink>(source.getLinks());
		moveLinks(reportLinks, report, source);
		moveLinks(sourceLinks, source, report);

		// Places.
		Page reportPage = report.getParentPage();
		Page sourcePage = source.getParentPage();
		Point2D reportCoord = new Point2D.Double(report.getX(), report.getY());
		Point2D sourceCoord = new Point2D.Double(source.getX(), source.getY());
		// On the same page only coordinates swap; across pages each node takes the other's place
		// index.
		if (reportPage != sourcePage)
		{
			int reportIdx = reportPage.indexOf(report);
			int sourceIdx = sourcePage.indexOf(source);
			// Both are deselected before leaving their page.
			_grfManager.setSelected(report, false);
			_grfManager.setSelected(source, false);
			// Indexes are read before any removal; the pages differ, so one removal cannot shift
			// the other index.
			reportPage.remove(reportIdx);
			sourcePage.remove(sourceIdx);
			source.setParentPage(reportPage);
			report.setParentPage(sourcePage);
			reportPage.insert(reportIdx, source);
			sourcePage.insert(sourceIdx, report);
		}
		report.setCoord(sourceCoord);
		source.setCoord(reportCoord);
		report.updateRessources(null);
		source.updateRessources(null);
		for (ToolLink link : reportLinks)
			link.updateRessources(null);
		for (ToolLink link : sourceLinks)
			link.updateRessources(null);
		addClipArea(report);
		addClipArea(source);
		addClipArea(reportLinks);
		addClipArea(sourceLinks);
		_doc.setModified(true);
		refresh();
	}

	/** Les liens de <code>from</code> passent sur <code>to</code>. */
	private static void moveLinks(List<ToolLink> links, ToolNode from, ToolNode to)
	{
		for (ToolLink link : links)
		{
			// Only the end on from moves to to; the other end stays.
			ToolNode src = link.getSource() == from ? to : link.getSource();
			ToolNode dst = link.getDestination() == from ? to : link.getDestination();
			from.detach(link);
			link.setConnect(src, dst);
			to.attach(link, true);
		}
	}

	@Override
	public void redo()
	{
		// The swap is its own inverse, so redo and undo both apply it.
		permute();
	}

	@Override
	public void undo()
	{
		permute();
	}
}
