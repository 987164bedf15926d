/*
 * Replaces the whole text configuration of the selected graphs with one edited in a dialog. The
 * dialog opens on a copy of the first graph's configuration. Every graph then receives its own
 * copy of the result, so its former style, size and colour are replaced.
 */
package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Util.Draw.BoxPaintConfig;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Édition complète de la police du texte des graphiques sélectionnés dans une boite de dialogue initialisée avec
 * celle du premier graphique.
 */
public class CmdGraphEditFontFull extends CmdGraphEditFont
{
	public static final Icon FONT_ICON = new TxtIcon("Aa", ApplFrame.getIconSize(), ApplFrame.getIconSize())
			.setFont("SansSerif", 12, Font.PLAIN);

	private TextPaintConfiguration _newCfg;

	public CmdGraphEditFontFull(Document doc)
	{
		super(doc);
	}

	@Override
	protected boolean prepare(TextPaintConfiguration exempleCfg)
	{
		BoxPaintConfig dlg = BoxPaintConfig.createBoxPaintConfig(_doc.getAppl().getCurrentModal());
		// The dialog edits a copy, so a cancel leaves the first graph's font untouched.
		dlg.setConfiguration(copy(exempleCfg));
		if (_previewTxt != null)
			dlg.setPreviewTxt(_previewTxt);
		if (!dlg.DoModal())
			return false;
		_newCfg = dlg.getConfiguration();
		return _newCfg != null;
	}

	@Override
	protected TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg)
	{
		// Each graph gets its own copy, so no two graphs share one mutable configuration.
		return copy(_newCfg);
	}
}
