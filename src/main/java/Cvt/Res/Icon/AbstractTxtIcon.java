package Cvt.Res.Icon;

import Util.Graphics.AntiAliasingUtility;
import Util.Graphics.CvtGraphicsState;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;

/**
 * Creates an icon with a text inside
 * Support anti-aliasing and underline
 */
public abstract class AbstractTxtIcon extends CvtIcon {
	
	/**
	 * Text
	 */
	protected String _txt;
	
	/**
	 * Font name
	 */
	protected String _font = "Dialog";
	
	/**
	 * Font style
	 */
	protected int _style = Font.BOLD;
	
	/**
	 * Font size
	 */
	protected int _size = 12;
	
	/**
	 * Toggle underline
	 */
	protected boolean _underline = false;
	
	/**
	 * Toggle outline
	 */
	protected boolean _outline = false;
	
	/**
	 * The text ascent
	 */
	protected int _ascent;

	/**
	 * Whether the leading is taken into account for vertical centering
	 */
	protected boolean _withLeading = true;

	/**
	 * The text width
	 */
	protected int _txtWidth = 0;

	/**
	 * The text height
	 */
	protected int _txtHeight = 0;

	/**
	 * Temporary font to avoid allocation
	 */
	protected Font _tmpFont = null;

	/**
	 * Temporary AttributedString to avoid allocation
	 */
	protected AttributedString _tmpAttString = null;

	/**
	 * To access the font metrics
	 */
	protected Graphics2D _tmpGraphics = (new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)).createGraphics();

	/**
	 * Construct the icon for drawing the given text
	 */
	public AbstractTxtIcon(String txt) {
		// The text is stored as given; paintIcon measures it, so a null text fails there, not
		// here.
		_txt = txt;
	}
	
	/**
	 * Initializes the paint configuration for the text
	 */
	public void init(TextPaintConfiguration cfg) {
		_font = cfg.getFontName();
		_size = cfg.getFontSize();
		_style = cfg.getFontStyle();
		_underline = cfg.isUnderlined();
		_color = cfg.getColor();
	}

	/**
	 * @return the text drawn by this icon
	 */
	public final String getText() {
		return _txt;
	}

	/**
	 * Sets the text draw by this icon
	 */
	public void setText(String txt) {
		_txt = txt;
		// Dropping the cached attributed string makes the next underlined paint rebuild it from
		// the new text.
		_tmpAttString = null;
	}

	/**
	 * @return the font name used for drawing the text
	 */
	public final String getFontName() {
		return _font;
	}

	/**
	 * @return the font size used for drawing the text
	 */
	public final int getFontSize() {
		return _size;
	}

    /**
     * @return the font style used for drawing the text
     */
    public final int getFontStyle() {
        return _style;
    }

	/**
	 * Sets the font name, size and style at the same time
	 */
	public AbstractTxtIcon setFont(String font, int size, int style){
		_font = font;
		_size = size;
		_style = style;
		return this;
	}

	/**
	 * Return true if underlined
	 */
	public final boolean isUnderline(){
		return _underline;
	}
	
	/**
	 * Sets the new underlined flag
	 */
	public final AbstractTxtIcon setUnderline(boolean underline){
		_underline = underline;
		return this;
	}
	
	/**
	 * Sets the new outline flag
	 */
	public final AbstractTxtIcon setOutline(boolean outline){
		_outline = outline;
		return this;
	}
	
	/**
	 * Toggles on the leading take into account
	 */
	public final AbstractTxtIcon setWithLeading(boolean withLeading){
		_withLeading = withLeading;
		return this;
	}
	
	/**
	 * (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D)g;
        CvtGraphicsState state = CvtGraphicsState.saveState(g2d);
        try {
			AntiAliasingUtility.setAA(g2d, true, true);

			// The font is built once and reused; setFont here does not clear it, so only a
			// subclass that rebuilds _tmpFont picks up new font settings.
			if(_tmpFont == null)
				_tmpFont = new Font(getFontName(), _style, _size);
			
		    g.setFont(_tmpFont);

			Rectangle2D rect = new Rectangle2D.Double(x, y, getIconWidth(), getIconHeight());
	
	        double cx = rect.getCenterX();
	        // Width is measured with the font just set on g, so x0 centres the text horizontally
	        // within the icon bounds.
	        double txtW = g.getFontMetrics().stringWidth(_txt);

	        double x0 = cx - (txtW / 2);
			double y0;

	        if (_withLeading) {
		        y0 = UtilDrawText.getBaselineForCenteredTxt(_txt, g2d, _tmpFont, rect.getY(), rect.getMaxY());
	        } else {
		        FontMetrics fm   = g2d.getFontMetrics(_tmpFont);
		        int         ascent  = fm.getAscent();
		        int         height   = fm.getHeight();
			      double      yTop  = rect.getY();
			      double      yBottom  = rect.getMaxY();
		        // Without leading, the line box of ascent plus descent plus leading is centred and
		        // the baseline sits one ascent below its top. Example: a 20 px icon at y=0 with
		        // height 15 and ascent 12 gives baseline 0 + 10 - 7.5 + 12 = 14.5.
		        y0 = yTop + (yBottom - yTop)/2 - (height/2.0) + ascent;
		    }
		        
	        if (_bgColor != null) { // If there's a background color, draw it
				g2d.setColor(_bgColor);
				g2d.fillRect(x, y, getIconWidth(), getIconHeight());
			}

			// A disabled component forces light gray; a null component counts as enabled.
			Color color = c != null && !c.isEnabled() ? Color.LIGHT_GRAY : getColorOrDefault(Color.BLACK);
			g2d.setColor(color);
			
			if (_outline) { // If it's wanted, draw the outline 
				// The outline uses the full icon bounds, so its right and bottom edges land one
				// pixel past the filled background.
				g2d.draw(rect);
			}
			
			if (!_underline || _txt.isEmpty()){
				g2d.drawString(_txt, (float)x0, (float)y0 );
			} else { // the text is underlined
				if(_tmpAttString == null)
					_tmpAttString = new AttributedString(_txt);
				// Attributes are added again on every paint to the cached string; later values
				// replace earlier ones over the same range.
				_tmpAttString.addAttribute(TextAttribute.FONT, _tmpFont);
				_tmpAttString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, _txt.length() );
				_tmpAttString.addAttribute(TextAttribute.FOREGROUND, _color);
				_tmpAttString.addAttribute(TextAttribute.BACKGROUND, _bgColor);
				g2d.drawString(_tmpAttString.getIterator( ), (float)x0, (float)y0);
			}
      } finally {
      	// Restoring in finally keeps the anti-aliasing, font and colour changes from leaking into
      	// the caller's graphics, even when drawing throws.
      	CvtGraphicsState.restoreState(g2d, state);
      }
	}
}
