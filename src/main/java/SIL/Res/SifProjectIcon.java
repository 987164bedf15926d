/*
 * Paints a file icon followed, when the invalid count is non-zero, by a 10-point "(count", a small
 * red flag image and a closing ")". setInvalidateCount measures that text with a Graphics and
 * widens the icon to fit, and paintIcon reuses the measured widths. So setFileIcon must come
 * before either call, and a measuring call with a non-null Graphics must come before painting a
 * non-zero count.
 */
package SIL.Res;

import Cvt.ApplFrame;
import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.ResIcon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class SifProjectIcon extends CvtIcon
{
	private Icon _fileIcon;
	
	private final Image _redFlagImg;
	private int _invalidCount = 0;
	private int _txtWidth = -1;
	private int _parenthesisWidth = -1;
	
	private final static int SIZE_FLAG = 15;
	private final static int SIZE_FLAG_OFFSET_X = 7;
	private final static int SIZE_FLAG_OFFSET_Y = 5;
	
	private final static int MARGIN_X = 2;
	public SifProjectIcon()
	{
		super(ApplFrame.getIconSize(), ApplFrame.getIconSize());
		Icon icone = ResIcon.getIcon("FLAG_RED");
		// The flag resource is rendered once into an ARGB image so paintIcon can draw it scaled to
		// SIZE_FLAG with drawImage.
		_redFlagImg = new BufferedImage(icone.getIconWidth(), icone.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = _redFlagImg.getGraphics();
		icone.paintIcon(null, g, 0, 0);
	}
	
	public void setFileIcon(Icon fileIcon) {
		_fileIcon = fileIcon;
	}
	
	public void setInvalidateCount(int invalidCount,Graphics g)
	{	
		_invalidCount = invalidCount;
		// Without a Graphics only the count changes; the measured widths and the icon width keep
		// their previous values.
		if(g != null)
		{
			Font oldFont = g.getFont();
			Font newFont = new Font(oldFont.getFamily(),oldFont.getStyle(),10);
			g.setFont(newFont);
			_txtWidth = g.getFontMetrics().stringWidth("(" + String.valueOf(invalidCount)) ;
			_parenthesisWidth = g.getFontMetrics().stringWidth(")") ;
			if(invalidCount != 0)
			{
				// Example: a 16-pixel file icon, "(3" 12 pixels and ")" 4 pixels wide gives
				// 16+2+12+2+15-7+4 = 44, the flag being pulled back by SIZE_FLAG_OFFSET_X.
				setIconWidth(_fileIcon.getIconWidth() + MARGIN_X + _txtWidth + MARGIN_X + SIZE_FLAG - SIZE_FLAG_OFFSET_X + _parenthesisWidth);
			}
			else
			{
				setIconWidth(_fileIcon.getIconWidth());
			}
			g.setFont(oldFont);
		}
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		if(g instanceof Graphics2D)
		{
			AntiAliasingUtility.setAA((Graphics2D)g,true,true);
			
			Graphics2D g2d = (Graphics2D)g;
			
			//save properties
			Color oldColor = g2d.getColor();
			g2d.setColor(Color.BLACK);
			
			int height = getIconHeight();
			_fileIcon.paintIcon(c,g2d, x,y);
			if(_invalidCount != 0)
			{
				String invalidateSIFNbr = "(" + String.valueOf(_invalidCount);
				
				//set font to 10pt
				Font oldFont = g2d.getFont();
				Font newFont = new Font(oldFont.getFamily(),oldFont.getStyle(),10);
				g2d.setFont(newFont);
				// Text baseline sits at seven eighths of the height, e.g. 14 for a 16-pixel icon;
				// the flag and ")" x positions below repeat the sums used in setInvalidateCount so
				// the drawing fills the computed width.
				g2d.drawString(invalidateSIFNbr,x + _fileIcon.getIconWidth() + MARGIN_X,y + (int)(height*0.875));
				g2d.drawImage(_redFlagImg, x + _fileIcon.getIconWidth() + MARGIN_X + _txtWidth + MARGIN_X - SIZE_FLAG_OFFSET_X , y + (int)(height*0.5) - SIZE_FLAG_OFFSET_Y,SIZE_FLAG,SIZE_FLAG,null);
				g2d.drawString(")",x + _fileIcon.getIconWidth() + MARGIN_X + _txtWidth + MARGIN_X + SIZE_FLAG - SIZE_FLAG_OFFSET_X,y + (int)(height*0.875));
				g2d.setFont(oldFont);
			}
			g2d.setColor(oldColor);
		}
	}
	
	
	

}
