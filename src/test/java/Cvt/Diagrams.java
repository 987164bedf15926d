package Cvt;

import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import TalveVel.BAppl;

/** Block diagram pieces drawn as the program's drawing tools draw them. */
final class Diagrams
{
	/** Data type of the blocs of a block diagram. */
	static final int BLOC = 20;

	private Diagrams()
	{
	}

	/** Draws a bloc with the bloc tool on the current page, at (x, y). */
	static ToolGraph bloc(Document doc, int x, int y)
	{
		// Each call defines a new bloc tool, placed and then created on the document's current
		// page.
		ToolGraph tool = BAppl.defineTool(BAppl.TOOL_ID_BLOC);
		tool.setCoord(x, y);
		return tool.create(doc);
	}

	/** Draws n blocs in a row. */
	static void blocs(Document doc, int n)
	{
		// 12 blocs per row, 70 apart, starting at (60, 80). For example, i = 13 is drawn at (130,
		// 150).
		for (int i = 0; i < n; i++)
			bloc(doc, 60 + 70 * (i % 12), 80 + 70 * (i / 12));
	}

	static Logical logical(Document doc, ToolGraph graph)
	{
		return doc.getMediator().getLogical(graph);
	}

	static String name(Document doc, ToolGraph graph)
	{
		return logical(doc, graph).getProperty(Logical.PROP_NAME).toString();
	}

	static int nbBlocs(Document doc)
	{
		// Counts the logicals of the bloc data type across the whole document, not only the
		// current page.
		return doc.getLogicalManager().size(BLOC);
	}
}
