package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Met en gras, ou retire le gras, du texte des graphiques sélectionnés : le premier graphique décide (s'il est en
 * gras, le gras est retiré de tous).
 */
public class CmdGraphEditFontBold extends CmdGraphEditFont
{
	public static final Icon ICON_BOLD = new TxtIcon("G", ApplFrame.getIconSize(), ApplFrame.getIconSize())
			.setFont("Serif", 12, Font.BOLD);

	private boolean _bold;

	public CmdGraphEditFontBold(Document doc)
	{
		super(doc);
	}

	@Override
	protected boolean prepare(TextPaintConfiguration exempleCfg)
	{
		// The first graph decides the toggle. If it is not bold, every graph becomes bold;
		// otherwise every graph loses bold.
		_bold = (exempleCfg.getFontStyle() & Font.BOLD) == 0;
		return true;
	}

	@Override
	protected TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg)
	{
		TextPaintConfiguration cfg = copy(oldCfg);
		// Each graph keeps its own name, size and italic.
		cfg.setFont(oldCfg.getFontName(), oldCfg.getFontSize(), _bold, (oldCfg.getFontStyle() & Font.ITALIC) != 0);
		return cfg;
	}
}
