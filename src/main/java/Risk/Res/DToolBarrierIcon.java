/*
 * Paints barrier tool icons. The instance method picks a fill colour and shape width from the
 * study flag, the barrier mode and the open document's options, then calls the static painter,
 * which fills a gradient shape and outlines it. Plain barriers are a centred rectangle and other
 * modes a hexagon over the full width. Font, colour, paint and stroke are put back afterwards, and
 * nothing is drawn on a non-Graphics2D context.
 */
package Risk.Res;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.CvtIcon;

import ETree.Doc.BarrierMode;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class DToolBarrierIcon extends CvtIcon {

	public final static Color DBARRIER_COLOR_EXISTING = new Color(0xFF, 0x66, 0x66);
	public final static Color DBARRIER_COLOR_TOSTUDY = new Color(0x33, 0x99, 0xFF);
	private boolean _toStudy;
	private BarrierMode _mode;

	public DToolBarrierIcon(double w, double h, boolean toStudy, BarrierMode mode) {
		super(w, h);
		this._toStudy = toStudy;
		this._mode = mode;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// This constant is used only when no application or document is open; otherwise the Type1
		// or Type2 option of RiskBarrierNode supplies the colour.
		Color col = DBARRIER_COLOR_EXISTING;
		Appl appl = Appl.getAppl();
		if (appl != null) {
			Document doc = appl.getDocument();
			if (doc != null) {
				String optKey = _toStudy ? "Type2.Col" : "Type1.Col";
				col = (Color) doc.getDocOptions().getProperty("RiskBarrierNode", optKey);
			}
		}
		// A plain barrier is a third of the icon width, so a 24-wide icon gives 8; other modes use
		// the whole width, and enabling events turn yellow.
		int barrierWidth = getIconWidth() / 3;
		if (!_mode.equals(BarrierMode.BARRIER)) {
			barrierWidth = getIconWidth();
			if (_mode.equals(BarrierMode.ENABLING_EVENT))
				col = Color.YELLOW;
		}
		paintIcon(c, g, x, y, getIconWidth(), getIconHeight(), col, Color.BLACK, barrierWidth, _mode);
	}

	public final static void paintIcon(Component c, Graphics g, double x, double y, double w, double h, Color color1,
			Color colorBorder, int barrierWidth, BarrierMode mode) {
		if (g instanceof Graphics2D) {
			final Color color2 = Color.WHITE;
			Graphics2D g2 = (Graphics2D) g;

			Rectangle2D rect = new Rectangle2D.Double(x + 1, y + 1, w - 2, h - 2);

			AntiAliasingUtility.setAA(g2, true, true);

			Font oldFont = g2.getFont();
			Color oldColor = g2.getColor();
			Paint oldPaint = g2.getPaint();
			Stroke oldStroke = g2.getStroke();

			// Centres the shape: x 0, w 24 and width 8 start it at 8. The gradient reaches white
			// two widths right of the start, so the shape fades only halfway.
			int barrierXStart = (int) (x + (w - barrierWidth) / 2);
			g2.setPaint(new GradientPaint(barrierXStart, (int) rect.getY(), color1, barrierXStart + 2 * barrierWidth,
					(int) rect.getY(), color2));
			if (mode.equals(BarrierMode.BARRIER)) {
				Rectangle2D shape = new Rectangle2D.Double(barrierXStart, rect.getY(), barrierWidth, rect.getHeight());
				g2.fill(shape);
				g2.setPaint(colorBorder);
				g2.draw(shape);
			}else{
				// The hexagon's side points sit at mid-height, and its top and bottom edges span
				// the middle half of the width.
				java.awt.geom.Path2D.Double shape = new Path2D.Double();
				shape.append(new Line2D.Double(barrierXStart, rect.getY()+0.5*rect.getHeight(), barrierXStart+0.25*barrierWidth,rect.getMaxY()),true);
				shape.append(new Line2D.Double(barrierXStart+barrierWidth*1.0/4.0, rect.getMaxY(), barrierXStart+barrierWidth*3.0/4.0,rect.getMaxY()),true);
				shape.append(new Line2D.Double(barrierXStart+barrierWidth*3.0/4.0,rect.getMaxY(), barrierXStart+barrierWidth,rect.getY()+0.5*rect.getHeight()),true);
				shape.append(new Line2D.Double(barrierXStart+barrierWidth,rect.getY()+0.5*rect.getHeight(), barrierXStart+0.75*barrierWidth, rect.getY()),true);
				shape.append(new Line2D.Double(barrierXStart+0.75*barrierWidth, rect.getY(), barrierWidth*1.0/4.0+barrierXStart, rect.getY()),true);
				shape.closePath();
				g2.fill(shape);
				g2.setPaint(colorBorder);
				g2.draw(shape);
			}

			g2.setFont(oldFont);
			g2.setColor(oldColor);
			g2.setPaint(oldPaint);
			g2.setStroke(oldStroke);
		}
	}
}
