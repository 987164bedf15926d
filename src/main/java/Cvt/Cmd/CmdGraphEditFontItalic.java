/*
 * Toggles italic on the selected graphs' text. The first graph decides the new state once, and it
 * is then set on a copy of each graph's font.
 */
package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Met en italique, ou retire l'italique, du texte des graphiques sélectionnés : le premier graphique décide.
 */
public class CmdGraphEditFontItalic extends CmdGraphEditFont
{
	public static final Icon ICON_ITALIC = new TxtIcon("I", ApplFrame.getIconSize(), ApplFrame.getIconSize())
			.setFont("Serif", 12, Font.ITALIC);

	private boolean _italic;

	public CmdGraphEditFontItalic(Document doc)
	{
		super(doc);
	}

	@Override
	protected boolean prepare(TextPaintConfiguration exempleCfg)
	{
		// If the first graph is upright, every graph becomes italic, including those already
		// italic.
		_italic = (exempleCfg.getFontStyle() & Font.ITALIC) == 0;
		return true;
	}

	@Override
	protected TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg)
	{
		TextPaintConfiguration cfg = copy(oldCfg);
		// Only the italic flag changes; the rest of the copy keeps the old font's settings.
		cfg.setFontItalic(_italic);
		return cfg;
	}
}
