package Cvt.Res.Icon;

import Cvt.ApplFrame;

import Util.Graphics.TextPaintConfiguration;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Creates an icon with a text inside having automatic resizing of the font.
 */
public class TxtIconAutoFont extends AbstractTxtIcon implements ResizableColoredIcon {

	/**
	 * Set by any change that affects fitting; paintIcon still refits on every call.
	 */
	boolean  _refresh = true;

	/**
	 * The inset
	 */
	protected int _inset = 0;

	/**
	 * Construct the icon for drawing the given text
	 */
	public TxtIconAutoFont(String txt) {
		this(txt, ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}
	
	/**
	 * Construct the icon for drawing the given text
	 */
	public TxtIconAutoFont(String txt, double width, double height) {
		this(txt, width, height, "Dialog");
	}
	
	/**
	 * Construct the icon for drawing the given text
	 */
	public TxtIconAutoFont(String txt, double width, double height, String font) {
		super(txt);
		setIconWidth((int)width);
		setIconHeight((int)height);
		_font = font;
		_style = Font.PLAIN;
		_size = 12;
	}

	/**
	 * Sets the icon width and requests a font size recomputation
	 */
	public void setIconWidth(int w){
		super.setIconWidth(w);
		_refresh = true;
	}
	
	/**
	 * Sets the icon height and requests a font size recomputation
	 */
	public void setIconHeight(int h){
		super.setIconHeight(h);
		_refresh = true;
	}

	/**
	 * Compute font size based on text string
	 */
	private void computeFontSize(){
		_refresh = false;
		// compute for 90% of height to add some margin
		computeFontSize((int)(_h * 9.0 / 10.0));
	}

	/**
	 * Compute font size based on text string
	 */
	private void computeFontSize(int sizeToTest){
		_size = sizeToTest;
		_tmpFont = new Font(_font, _style, _size);

		_tmpGraphics.setFont(_tmpFont);
		Rectangle2D rect = _tmpGraphics.getFontMetrics(_tmpFont).getStringBounds(_txt, _tmpGraphics);

		_txtWidth = (int)rect.getWidth();
		_txtHeight = (int)rect.getHeight();

		_ascent = (int)_tmpFont.getLineMetrics(_txt, 0, _txt.length(), _tmpGraphics.getFontRenderContext()).getAscent();
		
		// now recompute
		double maxTxtWidth = (_w - 2 * _inset);
		// Shrinks only on width; the height-based start size already bounds the height.
		if(_txtWidth > maxTxtWidth && _size > 1){
			//recompute new size
			int newSizeTotest = (int)(sizeToTest * maxTxtWidth / (double)_txtWidth);
			// When truncation would retry the same size, forcing -1 makes the next try size 1, so
			// the recursion always ends.
			if(newSizeTotest == sizeToTest && sizeToTest > 2){
				newSizeTotest = -1;
			}
			// Size never goes below 1; at size 1 the recursion stops even if the text still
			// overflows.
			computeFontSize(Math.max(newSizeTotest, 1));
		}
	}

	@Override
	public TxtIconAutoFont clone() {
		// The clone copies the stored size, so it fits its font again from its own height when
		// painted.
		TxtIconAutoFont clone = new TxtIconAutoFont(_txt, _w, _h);
		clone._color = _color;
		clone._bgColor = _bgColor;
		clone.setFont(_font, _size, _style);
		clone.setOutline(_outline);
		clone.setUnderline(_underline);
		return clone;
	}
	
	/**
	 * Initializes the paint configuration for the text
	 */
	public void init(TextPaintConfiguration cfg) {
		super.init(cfg);
		_refresh = true;
	}
	
	/**
	 * Sets the text
	 */
	public void setText(String txt){
		// Overrides without calling super so it can also mark the size for refitting.
		_txt = txt;
		_tmpAttString = null;
		_refresh = true;
	}
	
	/**
	 * Sets the inset 
	 */
	public void setInset(int inset){
		_inset = inset;
		_refresh = true;
	}
	
	/**
	 * Sets the font name, size and style at the same time
	 */
	public TxtIconAutoFont setFont(String font, int size, int style){
		_font = font;
		_size = size;
		_style = style;
		_refresh = true;
		return this;
	}

	/**
	 * (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y){
		// Refitting on every paint replaces any size given to setFont with the size fitted to the
		// icon.
		computeFontSize();
		super.paintIcon(c, g, x, y);
	}

	/**
	 * Also for doubles
	 */
	public void paintIcon(Component c, Graphics g, double x, double y){
		paintIcon(c, g, (int)x, (int)y);
	}

	public static void main(String[] args) {
		JDialog dial = new JDialog();
		Color back = new Color(200, 214, 229);
		TxtIconAutoFont icon = new TxtIconAutoFont("123", 18, 18);
		icon.setBackgroundColor(back);
		icon.setColor(Color.DARK_GRAY);
		// The size argument of -1 is ignored because painting refits the size.
		icon.setFont("SansSerif", -1, Font.BOLD);
		
		TxtIcon icon3 = new TxtIcon("Abc", 18, 18);
		icon3.setBackgroundColor(back);
		icon3.setColor(Color.DARK_GRAY);
		icon3.setFont("SansSerif", 10, Font.PLAIN);
		
		TxtIcon icon2 = new TxtIcon("Y/N", 18, 18);
		icon2.setBackgroundColor(back);
		icon2.setColor(Color.DARK_GRAY);
		icon2.setFont("SansSerif", 10, Font.BOLD);
		
		CvtJPanel panel = new CvtJPanel();
		panel.setPreferredSize(new Dimension(100, 100));
		panel.setBackground(Color.white);
		panel.add(new JLabel(icon), new GBC(0, 0).setFill(GridBagConstraints.NONE).setInsets(5));
		panel.add(new JLabel(icon2), new GBC(1, 0).setFill(GridBagConstraints.NONE).setInsets(5));
		panel.add(new JLabel(icon3), new GBC(2, 0).setFill(GridBagConstraints.NONE).setInsets(5));
		dial.getContentPane().add(panel);
		dial.pack();
		dial.setVisible(true);
	}
}
