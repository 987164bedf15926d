/*
 * Draws one gate symbol into a small icon. The symbol's shape comes from ToolGate.createGateShape
 * for the stored type, one pixel inside the drawing bounds. It is filled with the configuration's
 * background colour, or light yellow when none is set, and outlined with its border colour, or
 * black. A null type falls back to OR.
 */
package Tree.Res;

import Bool.Doc.GateType;

import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Tree.Doc.ToolGate;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Small icon (16 pixels) of a fault tree gate: the symbol of its type.
 */
public class ToolGateIcon16 extends ToolIcon {

	private final GateType _type;

	public ToolGateIcon16(GateType type) {
		this(type, 16, 16);
	}

	public ToolGateIcon16(GateType type, double w, double h) {
		super(w, h);
		_type = type == null ? GateType.OR : type;
	}

	/**
	 * @return the gate type drawn
	 */
	public GateType getType() {
		return _type;
	}

	@Override
	public Dimension getPreferedSize() {
		// This size is fixed at 16 by 16 and does not follow the width and height given to the
		// constructor.
		return new Dimension(16, 16);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		// Works on a copy of the graphics, so its rendering settings do not leak to the caller.
		// The copy is disposed of in the finally block, even when painting fails.
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			Rectangle2D r = getDrawBounds(x, y);
			// The one-pixel inset keeps the outline inside the bounds. For example, 16-pixel
			// bounds become a 14-pixel symbol that starts one pixel in.
			Rectangle2D sym = new Rectangle2D.Double(r.getX() + 1, r.getY() + 1, r.getWidth() - 2, r.getHeight() - 2);
			Shape shape = ToolGate.createGateShape(_type, sym);
			Color border = cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK;
			Color back = cfg.getBackgroundColor() != null ? cfg.getBackgroundColor() : new Color(255, 250, 205);
			g2d.setColor(back);
			g2d.fill(shape);
			g2d.setColor(border);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1);
			g2d.draw(shape);
		} finally {
			g2d.dispose();
		}
	}
}
