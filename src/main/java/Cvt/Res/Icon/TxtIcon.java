/*
 * Text icon that sizes itself to its text: width and height are the measured text extent, but
 * never below the minimum size. Measurement is lazy; changing the text, font or paint
 * configuration sets a dirty flag, and the next width or height query remeasures with the base
 * class's offscreen graphics and stores the font that painting then reuses.
 */
package Cvt.Res.Icon;

import Cvt.ApplFrame;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Font;

public class TxtIcon extends AbstractTxtIcon {
	/**
	 * True before the first measurement and after any change to text or font; computeDimension
	 * clears it.
	 */
	private boolean _refresh = true;

	private int _minWidth = 0;
	private int _minHeight = 0;

	public TxtIcon(String txt) {
		this(txt, ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}
	public TxtIcon(String txt, int minWidth, int minHeight) {
		super(txt);
		_txt = txt;
		_minWidth = minWidth;
		_minHeight = minHeight;
	}
	
	@Override
	public TxtIcon clone() {
		TxtIcon clone = new TxtIcon(_txt, _minWidth, _minHeight);
		clone._color = _color;
		clone._bgColor = _bgColor;
		clone.setFont(_font, _size, _style);
		clone.setOutline(_outline);
		clone.setUnderline(_underline);
		return clone;
	}

	/**
	 * Example: text 40 pixels wide with a minimum width of 18 gives width 40, while text 10 wide
	 * gives 18.
	 */
	private void computeDimension(){
		if(!_refresh)
			return;
		_refresh = false;

		_tmpFont = new Font(_font, _style, _size);
		
		_txtWidth = _tmpGraphics.getFontMetrics(_tmpFont).stringWidth(_txt);
		_w = Math.max(_txtWidth, _minWidth);

		_txtHeight = (int)_tmpFont.getLineMetrics(_txt, 0, _txt.length(), _tmpGraphics.getFontRenderContext()).getHeight();
		_h = Math.max(_txtHeight, _minHeight);

		_ascent = (int)_tmpFont.getLineMetrics(_txt, 0, _txt.length(), _tmpGraphics.getFontRenderContext()).getAscent();
	}
	
	/**
	 * Sets the minimum size for the icon
	 */
	public void setMinimumSize(int w, int h){
		_minWidth = w;
		_minHeight = h;
	}
	
	public void init(TextPaintConfiguration cfg){
		super.init(cfg);
		_refresh = true;
	}

	public void setText(String txt){
		super.setText(txt);
		_refresh = true;
	}

	public TxtIcon setFont(String font, int size, int style){
		_font = font;
		_size = size;
		_style = style;
		_refresh = true;
		return this;
	}

	@Override
	public int getIconHeight() {
		computeDimension();
		return super.getIconHeight();
	}

	@Override
	public int getIconWidth() {
		computeDimension();
		return super.getIconWidth();
	}
}
