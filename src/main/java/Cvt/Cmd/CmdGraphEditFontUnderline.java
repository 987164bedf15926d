/*
 * Toggles underlining on the text configuration of the selected graphics. prepare receives the
 * first graphic's configuration and fixes one target state, which getNewConfiguration then sets on
 * a copy of each configuration it is given.
 */
package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Souligne, ou retire le soulignement, du texte des graphiques sélectionnés : le premier graphique décide.
 */
public class CmdGraphEditFontUnderline extends CmdGraphEditFont
{
	public static final Icon ICON_UNDERLINED = new TxtIcon("S", ApplFrame.getIconSize(), ApplFrame.getIconSize())
			.setFont("Serif", 12, Font.PLAIN).setUnderline(true);

	private boolean _underlined;

	public CmdGraphEditFontUnderline(Document doc)
	{
		super(doc);
	}

	@Override
	protected boolean prepare(TextPaintConfiguration exempleCfg)
	{
		// The first graphic decides: if it is underlined, _underlined becomes false and
		// underlining is removed from every edited graphic.
		_underlined = !exempleCfg.isUnderlined();
		return true;
	}

	@Override
	protected TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg)
	{
		TextPaintConfiguration cfg = copy(oldCfg);
		cfg.setUnderlined(_underlined);
		return cfg;
	}
}
