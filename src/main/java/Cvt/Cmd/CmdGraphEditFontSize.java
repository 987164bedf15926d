/*
 * Changes the font size of the selected graphs. prepare settles one size from an input dialog,
 * from a value given beforehand, or from the shared last-used size. getNewConfiguration sets it on
 * a copy of each graph's font. The static size and its menu icon are shared by every instance.
 */
package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;

import Util.Graphics.TextPaintConfiguration;
import Util.Swing.CvtOptionPane;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Change la taille de la police du texte des graphiques sélectionnés. La taille est demandée à l'utilisateur ou,
 * si setAskCfgObject(false) a été appelé, c'est la dernière taille utilisée.
 */
public class CmdGraphEditFontSize extends CmdGraphEditFont implements CmdGraphEditCfg
{
	/** Dernière taille utilisée, partagée par toutes les commandes. */
	public static int __lastUsedSize = 10;

	/** Icône qui montre la dernière taille utilisée. */
	public static TxtIcon LAST_USED_SIZE_ICON = createSizeIcon(__lastUsedSize);

	private boolean _askSize = true;
	/**
	 * -1 means no size chosen yet; any value of zero or less falls back to the last-used size.
	 */
	private int _newSize = -1;

	public CmdGraphEditFontSize(Document doc)
	{
		super(doc);
	}

	private static TxtIcon createSizeIcon(int size)
	{
		// The icon shows the number, but draws it at 6 to 14 points: size 30 draws "30" at 14
		// points, and size 4 draws "4" at 6 points.
		return new TxtIcon(String.valueOf(size), ApplFrame.getIconSize(), ApplFrame.getIconSize())
				.setFont("SansSerif", Math.max(6, Math.min(size, 14)), Font.PLAIN);
	}

	@Override
	public void setAskCfgObject(boolean ask)
	{
		_askSize = ask;
	}

	@Override
	public void setNewCfgObject(Object cfgObj)
	{
		_newSize = ((Number) cfgObj).intValue();
		_askSize = false;
	}

	@Override
	public void setLastUsedCfgObject(Object cfgObj)
	{
		__lastUsedSize = ((Number) cfgObj).intValue();
		// Only the icon's text changes; its drawing size stays the one set when it was created.
		LAST_USED_SIZE_ICON.setText(String.valueOf(__lastUsedSize));
	}

	@Override
	public Icon createIcon(Object cfgObj)
	{
		return createSizeIcon(((Number) cfgObj).intValue());
	}

	@Override
	protected boolean prepare(TextPaintConfiguration exempleCfg)
	{
		if (_askSize)
		{
			Object answer = CvtOptionPane.showInputDialog(_doc.getAppl().getFrame(),
					ResCvt.getString("DLG_TXTPAINT_FONT_SIZE"), ResCvt.getString("DLG_TXTPAINT_FONT_SIZE"),
					JOptionPane.QUESTION_MESSAGE, null, null, String.valueOf(exempleCfg.getFontSize()));
			if (answer == null)
				return false;
			try
			{
				// Surrounding spaces are accepted. A non-number becomes -1, so it takes the same
				// error path as zero or a negative size.
				_newSize = Integer.parseInt(answer.toString().trim());
			}
			catch (NumberFormatException e)
			{
				_newSize = -1;
			}
			if (_newSize <= 0)
			{
				CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
				return false;
			}
			// Only a size typed in the dialog updates the shared last-used size.
			__lastUsedSize = _newSize;
		}
		else if (_newSize <= 0)
		{
			_newSize = __lastUsedSize;
		}
		// The icon follows the applied size, including one given through setNewCfgObject.
		LAST_USED_SIZE_ICON.setText(String.valueOf(_newSize));
		return true;
	}

	@Override
	protected TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg)
	{
		TextPaintConfiguration cfg = copy(oldCfg);
		cfg.setFontSize(_newSize);
		return cfg;
	}
}
