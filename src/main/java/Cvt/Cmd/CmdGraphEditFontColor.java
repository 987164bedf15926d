/*
 * Changes the text colour of the selected graphs. prepare settles one colour from a chooser
 * dialog, from a value given beforehand, or from the shared last-used colour. getNewConfiguration
 * then sets that colour on a copy of each graph's font. The static colour and its menu icon are
 * shared by every instance.
 */
package Cvt.Cmd;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;

import Util.Graphics.TextPaintConfiguration;
import Util.Swing.CvtColorChooser;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Change la couleur du texte des graphiques sélectionnés. La couleur est demandée à l'utilisateur ou, si
 * setAskCfgObject(false) a été appelé, c'est la dernière couleur utilisée.
 */
public class CmdGraphEditFontColor extends CmdGraphEditFont implements CmdGraphEditCfg
{
	/** Dernière couleur utilisée, partagée par toutes les commandes. */
	public static Color __lastUsedColor = Color.BLACK;

	/** Icône qui montre la dernière couleur utilisée. */
	public static TxtIcon LAST_USED_COLOR_ICON = createColorIcon(__lastUsedColor);

	private boolean _askColor = true;
	private Color _newColor;

	public CmdGraphEditFontColor(Document doc)
	{
		super(doc);
	}

	private static TxtIcon createColorIcon(Color color)
	{
		TxtIcon icon = new TxtIcon("A", ApplFrame.getIconSize(), ApplFrame.getIconSize()).setFont("SansSerif", 12, Font.BOLD);
		icon.setColor(color);
		return icon;
	}

	@Override
	public void setAskCfgObject(boolean ask)
	{
		_askColor = ask;
	}

	@Override
	public void setNewCfgObject(Object cfgObj)
	{
		_newColor = (Color) cfgObj;
		// Giving a value also turns off the dialog.
		_askColor = false;
	}

	@Override
	public void setLastUsedCfgObject(Object cfgObj)
	{
		__lastUsedColor = (Color) cfgObj;
		// The icon is changed in place, so menus that hold it show the new colour.
		LAST_USED_COLOR_ICON.setColor(__lastUsedColor);
	}

	@Override
	public Icon createIcon(Object cfgObj)
	{
		return createColorIcon((Color) cfgObj);
	}

	@Override
	protected boolean prepare(TextPaintConfiguration exempleCfg)
	{
		if (_askColor)
		{
			Color selected = CvtColorChooser.showDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_TXTPAINT_COLOR"),
					exempleCfg.getColor());
			// A null result means the chooser was cancelled, and the whole command is abandoned.
			if (selected == null)
				return false;
			_newColor = selected;
			__lastUsedColor = selected;
		}
		else if (_newColor == null)
		{
			_newColor = __lastUsedColor;
		}
		// The icon follows the applied colour even when it came from setNewCfgObject, which does
		// not change __lastUsedColor.
		LAST_USED_COLOR_ICON.setColor(_newColor);
		return true;
	}

	@Override
	protected TextPaintConfiguration getNewConfiguration(TextPaintConfiguration oldCfg)
	{
		TextPaintConfiguration cfg = copy(oldCfg);
		cfg.setColor(_newColor);
		return cfg;
	}
}
