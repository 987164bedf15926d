package SIL.Cmd;

import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Cmd.Command;
import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.Page;

import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;

import java.awt.geom.Rectangle2D;

/**
 * Creates the chart of a SIF on the page of the SIF, under its drawing. Its title is the name of
 * the SIF; its curves are set when the SIF is computed ({@link SCmdConfigureSIF}).
 */
public class SCmdCreateSToolCourbe extends Command
{
	/** Space between the drawing of the SIF and its chart. */
	private static final double MARGIN = 20.0;

	private final SSIF _sif;
	private SToolCourbe _toolCourbe;
	private CmdCreateLogicalUtil _cmd;

	public SCmdCreateSToolCourbe(Document doc, SSIF sif)
	{
		super(doc);
		_sif = sif;
	}

	/** @return the chart created (null before firstdo or without effect) */
	public SToolCourbe getToolCourbe()
	{
		return _toolCourbe;
	}

	@Override
	public void firstdo()
	{
		if (_sif == null)
		{
			withoutEffect = true;
			return;
		}
		ToolGraph toolSif = _doc.getMediator().getGraph(_sif);
		// The current page is used when the SIF has no drawing or its drawing has no page.
		Page page = _page;
		if (toolSif != null && toolSif.getParentPage() != null)
			page = toolSif.getParentPage();
		if (page == null)
		{
			withoutEffect = true;
			return;
		}
		_toolCourbe = new SToolCourbe();
		_toolCourbe.setParentDoc(_doc);
		_toolCourbe.setParentPage(page);
		// This default position is used when the drawing of the SIF has no bounds.
		double x = 20.0;
		double y = 15.0;
		if (toolSif != null)
		{
			Rectangle2D bounds = toolSif.getBounds();
			if (bounds != null)
			{
				x = bounds.getX();
				// The chart is left-aligned with the drawing and MARGIN below it; for example, a
				// drawing from y 100 to y 150 puts the chart at y 170.
				y = bounds.getMaxY() + MARGIN;
			}
		}
		_toolCourbe.setCoord(x, y);

		CourbeControleur ctrl = new CourbeControleur();
		ctrl.setTitle(_sif.getUserUnderstandableName());
		ctrl.setDisplayTitle(true);
		// The controller is registered before the creation and removed again if the creation has
		// no effect.
		_doc.getMediator().addLogical(_toolCourbe, ctrl);

		_cmd = new CmdCreateLogicalUtil(_doc, _toolCourbe);
		_cmd.setCurrentPage(page);
		_cmd.firstdo();
		if (_cmd.noEffect())
		{
			_doc.getMediator().removeLogical(_toolCourbe);
			_toolCourbe = null;
			withoutEffect = true;
			return;
		}
		// Resources are built only once the chart exists in the document.
		_toolCourbe.updateRessources(null);
	}

	@Override
	public void undo()
	{
		_cmd.undo();
	}

	@Override
	public void redo()
	{
		_cmd.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
