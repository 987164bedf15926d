package Petri12;

import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Moca.MoK12Manager;

import Petri12.Cmd.CmdLogModifierFLQParamCompiler;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QToolLink;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.geom.Point2D;

/**
 * Builds Petri nets in a document the way the drawing tools do: one creation command per place,
 * transition and arc, on the document's current page.
 */
final class Nets
{
	private Nets()
	{
	}

	/**
	 * Creates a place with the given initial marking. The returned tool is what arc and setCode
	 * take.
	 */
	static QToolPlace place(Document doc, String name, long marking, double x, double y)
	{
		QLogPlace log = new QLogPlace();
		log.setProperty("Name", name);
		log.setProperty("AutoName", new CvtBool(false));
		log.setProperty("Init", new CvtLong(marking));
		QToolPlace tool = new QToolPlace();
		tool.setCoord(new Point2D.Double(x, y));
		// The command creates the node and its logical together. Its page must be set before
		// firstdo runs it.
		CmdCreateNode cmd = new CmdCreateNode(doc, tool, log);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
		return tool;
	}

	/** @param delay a delay law as the user types it in a table cell, e.g. "exp(0.001)" */
	static QToolTrans trans(Document doc, String name, String delay, double x, double y) throws Exception
	{
		QLogTrans log = new QLogTrans();
		log.setProperty("Name", name);
		log.setProperty("AutoName", new CvtBool(false));
		log.setProperty("Delay", MoK12Manager.convertString(delay));
		QToolTrans tool = new QToolTrans();
		tool.setCoord(new Point2D.Double(x, y));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool, log);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
		return tool;
	}

	/**
	 * Both ends must already be in the document. The link gets its document and page before the
	 * command runs.
	 */
	static QToolLink arc(Document doc, ToolNode from, ToolNode to)
	{
		QToolLink link = new QToolLink();
		link.setParentDoc(doc);
		link.setParentPage(doc.getCurrentPage());
		link.setConnect(from, to);
		CmdCreateLink cmd = new CmdCreateLink(doc, link);
		cmd.setCurrentPage(doc.getCurrentPage());
		cmd.firstdo();
		return link;
	}

	static void arcs(Document doc, ToolNode... chain)
	{
		// A chain of n nodes gives n - 1 arcs. For example, up, fail, down gives two arcs, and
		// fewer than two nodes give none.
		for (int i = 0; i + 1 < chain.length; i++)
			arc(doc, chain[i], chain[i + 1]);
	}

	static <L extends Logical> L addData(Document doc, L log)
	{
		new CmdLogDataAdd(doc, doc.getLogicalManager(), log).firstdo();
		return log;
	}

	/** Compile targets of the code language: 1 expression, 2 guard, 4 assignments, 7 sequential code */
	static final int EXPRESSION = 1, GUARD = 2, ASSIGNMENTS = 4;

	/**
	 * Types code in a cell of a data table (e.g. the guard or the assignments of a transition): the
	 * text is checked and compiled for its target, the data it names get it as a user.
	 *
	 * @return false if the code was refused
	 */
	static boolean setCode(Document doc, ToolNode node, String prop, String text, int target)
	{
		return setCode(doc, log(doc, node), prop, text, target);
	}

	static boolean setCode(Document doc, Logical log, String prop, String text, int target)
	{
		CmdLogModifierFLQParamCompiler cmd = new CmdLogModifierFLQParamCompiler(doc, log, prop, new FormatLogicals(text), target);
		cmd.firstdo();
		// A refused text leaves the command without effect, so true here means the text was
		// accepted.
		return !cmd.noEffect();
	}

	static Logical log(Document doc, ToolNode node)
	{
		return doc.getMediator().getLogical(node);
	}
}
