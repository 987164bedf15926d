package Util.Graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * État d'un contexte graphique (transformation, découpe, couleurs, police, trait, composition,
 * réglages de rendu), gardé avant un dessin qui le modifie pour être rétabli après.
 */
public final class CvtGraphicsState
{
	private final AffineTransform _transform;
	private final Shape _clip;
	private final Color _color;
	private final Paint _paint;
	private final Color _background;
	private final Font _font;
	private final Stroke _stroke;
	private final Composite _composite;
	private final RenderingHints _hints;

	private CvtGraphicsState(Graphics2D g)
	{
		_transform = g.getTransform();
		_clip = g.getClip();
		_color = g.getColor();
		_paint = g.getPaint();
		_background = g.getBackground();
		_font = g.getFont();
		_stroke = g.getStroke();
		_composite = g.getComposite();
		_hints = (RenderingHints) g.getRenderingHints().clone();
	}

	/**
	 * @param g un contexte graphique
	 * @return son état actuel
	 */
	public static CvtGraphicsState saveState(Graphics2D g)
	{
		return new CvtGraphicsState(g);
	}

	/**
	 * Rétablit un état gardé par {@link #saveState(Graphics2D)}.
	 *
	 * @param g le contexte graphique
	 * @param state l'état gardé
	 */
	public static void restoreState(Graphics2D g, CvtGraphicsState state)
	{
		if (g == null || state == null)
			return;
		g.setRenderingHints(state._hints);
		g.setTransform(state._transform);
		g.setClip(state._clip);
		// The color first: setColor replaces the paint, so a gradient or texture paint is set after it.
		g.setColor(state._color);
		g.setPaint(state._paint);
		g.setBackground(state._background);
		g.setFont(state._font);
		g.setStroke(state._stroke);
		g.setComposite(state._composite);
	}
}
