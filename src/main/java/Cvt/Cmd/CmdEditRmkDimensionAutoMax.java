package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.WithRmk;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * Ajuste les remarques des graphiques sélectionnés (ou de toute la page) à une même dimension : la plus grande
 * des dimensions ajustées à leurs textes. Les remarques deviennent ainsi toutes de la même taille.
 */
public class CmdEditRmkDimensionAutoMax extends CmdEditRmkDimensionAuto
{
	private Dimension _maxDim;

	public CmdEditRmkDimensionAutoMax(Document doc)
	{
		super(doc);
	}

	public CmdEditRmkDimensionAutoMax(Document doc, int idxRmk)
	{
		super(doc, idxRmk);
	}

	@Override
	protected boolean preProcess(Set<WithRmk> set, Graphics2D g)
	{
		// The parent check runs first. Then every remark is measured with the parent's own
		// fitting: fits of 80x20 and 60x35 give 80x35 for all of them.
		if (!super.preProcess(set, g))
			return false;
		int width = 0;
		int height = 0;
		for (WithRmk tool : set)
		{
			Dimension dim = super.getNewDimension(tool, g);
			width = Math.max(width, dim.width);
			height = Math.max(height, dim.height);
		}
		_maxDim = new Dimension(width, height);
		return true;
	}

	@Override
	protected Dimension getNewDimension(WithRmk tool, Graphics2D g)
	{
		// A copy, so a caller that changes the returned dimension cannot change the size given to
		// the other remarks.
		return new Dimension(_maxDim);
	}
}
