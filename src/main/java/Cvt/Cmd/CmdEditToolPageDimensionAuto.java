package Cvt.Cmd;

import Cvt.Cmd.Footer.FooterUtils;
import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolPage;
import Cvt.Logical.Logical;

import Util.Graphics.IRecupInfo;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Ajuste la taille des cartouches (pieds de page) sélectionnés, ou de tous ceux de la page, à leurs textes.
 * <p>
 * Le cartouche est formé d'une description sur toute sa largeur, puis de la source et de la révision sur sa moitié
 * droite, chacune sur le tiers de sa hauteur : la largeur retenue est la plus grande de celle de la description et
 * du double de celles de la source et de la révision, la hauteur le triple du plus haut des trois textes. Le coin
 * bas droit du cartouche reste en place.
 */
public class CmdEditToolPageDimensionAuto extends AbstractContextualCommand
{
	private final CmdArray _cmds;

	public CmdEditToolPageDimensionAuto(Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		List<ToolPage> footers = new ArrayList<ToolPage>();
		// Selected footers come first. Only when none is selected are all footers of the page
		// taken.
		for (ToolGraph tg : getSelectedGraph())
		{
			if (tg instanceof ToolPage)
				footers.add((ToolPage) tg);
		}
		if (footers.isEmpty())
		{
			for (ToolGraph tg : _page)
			{
				if (tg instanceof ToolPage)
					footers.add((ToolPage) tg);
			}
		}
		// Without a view there is no Graphics2D, so every text measures 0x0 and each footer is
		// skipped.
		Graphics2D g = (getView() == null) ? null : getView().getGraphics();
		for (ToolPage footer : footers)
		{
			double[] dim0 = getTextDimension(footer, 0, g);
			double[] dimSrc = getTextDimension(footer, ToolPage.IDX_SRC, g);
			double[] dimRmk = getTextDimension(footer, ToolPage.IDX_RMK, g);
			// Description 120 wide with source 50 and revision 70 gives max(120, 2*70) = 140.
			// Heights 10, 12 and 9 give 3*12 = 36.
			double w = Math.ceil(Math.max(dim0[0], 2. * Math.max(dimSrc[0], dimRmk[0])));
			double h = Math.ceil(3. * Math.max(dim0[1], Math.max(dimSrc[1], dimRmk[1])));
			if (w <= 0. || h <= 0.)
				continue;
			// The bottom-right corner stays put. Near the origin, x and y stop at 0 and the footer
			// grows right or down instead.
			double x = Math.max(0., footer.getX() + footer.getWidth() - w);
			double y = Math.max(0., footer.getY() + footer.getHeight() - h);
			// A footer already at the fitted size and place adds no command.
			if (w == footer.getWidth() && h == footer.getHeight() && x == footer.getX() && y == footer.getY())
				continue;
			CmdEditGraphDimension cmd = new CmdEditGraphDimension(_doc, footer, x, y, w, h);
			// Each change is run now and stored in _cmds, so undo and redo replay it. A page
			// resize is added only when one is returned.
			cmd.firstdo();
			_cmds.add(cmd);
			Command resize = FooterUtils.getCmdResizePage(_doc, _page, footer);
			if (resize != null)
			{
				resize.firstdo();
				_cmds.add(resize);
			}
		}
		withoutEffect = _cmds.sizeOfCmds() == 0;
	}

	/**
	 * @return la largeur et la hauteur du texte d'une zone du cartouche, avec sa police et sa bordure.
	 */
	private double[] getTextDimension(ToolPage footer, int idx, Graphics2D g)
	{
		DescRectAbstract rect = footer.getRmk(idx);
		Logical log = _doc.getMediator().getLogical(footer);
		if (rect == null || log == null || g == null)
			return new double[] { 0., 0. };
		Object value = log.getProperty(footer.getRmkProperty(idx));
		final String text = (value == null) ? "" : value.toString();
		UtilDrawText util = new UtilDrawText();
		util.setInfo(new IRecupInfo()
		{
			@Override
			public String getInfo(Graphics2D g2)
			{
				return text;
			}
		});
		util.setInterLine(0);
		TextPaintConfiguration cfg = footer.getFontCfg(footer.getRmkConfigKey(idx));
		if (cfg != null)
		{
			cfg.configureDrawText(util);
			cfg.configureGraphics(g);
		}
		util.setBorder(rect.getRmk().getBorder());
		util.computeDimension(g);
		return new double[] { util.getTxtWidth(), util.getTxtHeight() };
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}
}
