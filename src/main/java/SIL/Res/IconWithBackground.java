/*
 * Draws a filled background shape the size of the whole icon, then paints a resizable colored icon
 * centered on top of it. Changing the height also rescales the inner icon to a fixed fraction of
 * the outer height, keeping its own width-to-height ratio.
 */
package SIL.Res;

import Cvt.ApplFrame;
import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.Icon.ResizableColoredIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * An icon where a {@link ResizableColoredIcon} is displayed above a background shape, colored with provided configuration.
 */
public class IconWithBackground extends CvtIcon 
{
	private double _coef = 1;
	
	private final ResizableColoredIcon _refIcon;
	/**
	 * Width over height of the wrapped icon at construction, e.g. 24 by 16 gives 1.5, used to
	 * derive its width whenever its height changes.
	 */
	private final double _refWperWratio;
	
	private final ShapePaintConfiguration _bgCfg;
	private final ShapePaintConfiguration _bgCfgOriginal;

	
	public IconWithBackground(ResizableColoredIcon icon,ShapePaintConfiguration bgCfg,double coef)
	{
		super(icon.getIconWidth(),icon.getIconHeight());
		
		this._refIcon = icon;
		_bgCfgOriginal = bgCfg;
		// paintIcon writes resolved colors into _bgCfg but reads them from _bgCfgOriginal each
		// time, so the configuration passed in remains the source for every paint.
		_bgCfg = _bgCfgOriginal.clone();
		_coef = coef; 
		_refWperWratio = (double) icon.getIconWidth() / (double) icon.getIconHeight();
		
		this.setIconHeight(ApplFrame.getIconSize());
	}

	@Override
	public void setIconHeight(int h)
	{
		super.setIconHeight(h);		
		// A NaN coefficient leaves the wrapped icon's size alone; otherwise h 32, coef 0.5 and
		// ratio 1.5 give a 16-high, 24-wide inner icon, both casts truncating.
		if(!Double.isNaN(_coef)) 
		{
			int newRefHeight = (int) (h * _coef);
			_refIcon.setIconHeight(newRefHeight);
			_refIcon.setIconWidth((int)(newRefHeight * _refWperWratio));
		}
		
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		Graphics2D g2d = (Graphics2D)g;		
		
		// dependency to model color
		_bgCfg.setColor     (getColorOrDefault(_bgCfgOriginal.getColor()));
		_bgCfg.setBackgroundColor (getBackgroundColorOrDefault(_bgCfgOriginal.getBackgroundColor()));

		_bgCfg.drawAndFill(g2d, x, y, getIconWidth(), getIconHeight(),true);
		
		
		// draw contents
		final int iconX = x + (getIconWidth()-_refIcon.getIconWidth())/2;
		// With iconX, offsets by half the size difference to center the inner icon, e.g. (32-24)/2
		// = 4 pixels across.
		final int iconY = y + (getIconHeight()-_refIcon.getIconHeight())/2;
		
		// dependency to model color
		_refIcon.setColor(getColorOrDefault(Color.BLACK));
		_refIcon.paintIcon(c, g2d, iconX, iconY);
	}
	
	public ResizableColoredIcon getIcon() {
		return _refIcon;
	}
}
