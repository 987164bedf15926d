package Util.Graphics;

import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.Page;

import Util.Logging.Loggeur;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterJob;
import java.util.Map;

/**
 * Contexte graphique d'impression et d'export (PDF, image) : il transmet tout le dessin au
 * contexte qu'il enveloppe. Les objets dessinés savent ainsi qu'ils sont imprimés et non affichés
 * ({@code g instanceof ProxyPrintGraphics2D}) ; ils peuvent y déposer des liens hypertextes vers
 * d'autres pages, transmis au travail d'impression s'il les reçoit ({@link HyperLinkReceiver}).
 */
public class ProxyPrintGraphics2D extends Graphics2D
{
	/**
	 * Travail d'impression qui reçoit les liens hypertextes (export PDF).
	 */
	public interface HyperLinkReceiver
	{
		/**
		 * @param drawingInfo les informations de dessin de la page en cours
		 * @param srcPage la page qui porte le lien
		 * @param deviceRect zone du lien, dans les coordonnées du contexte imprimé
		 * @param targetPage la page visée
		 */
		void addHyperLink(DrawingInfos drawingInfo, Page srcPage, Rectangle2D deviceRect, Page targetPage);
	}

	/** Contexte réel */
	protected final Graphics2D _g;
	/** Travail d'impression, peut être null (export en image) */
	protected final PrinterJob _job;

	/**
	 * @param g contexte réel, qui reçoit le dessin
	 * @param job travail d'impression en cours, ou null
	 */
	public ProxyPrintGraphics2D(Graphics2D g, PrinterJob job)
	{
		// Each overridden method forwards to this context, so code holding getDelegate() sees the
		// same transform, clip and colours.
		_g = g;
		// May be null for image export; it is passed unchanged to every copy from create(), so
		// links drawn in nested contexts reach the same job.
		_job = job;
	}

	/**
	 * @return le travail d'impression, ou null
	 */
	public PrinterJob getPrinterJob()
	{
		return _job;
	}

	/**
	 * @return le contexte réel
	 */
	public Graphics2D getDelegate()
	{
		return _g;
	}

	/**
	 * Dépose un lien hypertexte : la zone rect (coordonnées de dessin de la page srcPage) renvoie à
	 * targetPage. Le lien est transmis au travail d'impression s'il est un
	 * {@link HyperLinkReceiver}, avec sa zone convertie dans les coordonnées du contexte réel ;
	 * sinon (export en image) il n'a pas d'effet.
	 *
	 * @param drawingInfo les informations de dessin
	 * @param srcPage la page qui porte le lien
	 * @param rect zone du lien
	 * @param targetPage la page visée
	 */
	public void addHyperLink(DrawingInfos drawingInfo, Page srcPage, Rectangle2D rect, Page targetPage)
	{
		// Silently ignored unless the job accepts links and both the zone and the target page are
		// given; drawingInfo and srcPage are passed on as they are.
		if (!(_job instanceof HyperLinkReceiver) || rect == null || targetPage == null)
			return;
		// Converts the zone from the current user space into the real context's space: after
		// translate(10,0) then scale(2), rect (5,5,10,10) becomes (20,10,20,20). Bounds2D encloses
		// the shape, so a rotated zone grows to its bounding box.
		Rectangle2D deviceRect = _g.getTransform().createTransformedShape(rect).getBounds2D();
		((HyperLinkReceiver) _job).addHyperLink(drawingInfo, srcPage, deviceRect, targetPage);
	}

	/**
	 * @return un contexte de même classe sur une copie du contexte réel
	 */
	@Override
	public Graphics create()
	{
		// The real context is copied first so the new proxy has its own transform and clip.
		Graphics2D g = (Graphics2D) _g.create();
		try
		{
			// Reflection keeps the subclass, so instanceof checks still hold on copies; it needs a
			// public (Graphics2D, PrinterJob) constructor, since getConstructor finds only public
			// ones.
			return getClass().getConstructor(Graphics2D.class, PrinterJob.class).newInstance(g, _job);
		}
		catch (ReflectiveOperationException e)
		{
			// Without that constructor the copy falls back to the base class and loses subclass
			// behaviour; the failure is only logged at FINE level.
			Loggeur.log(Loggeur.FINE, "ProxyPrintGraphics2D copy : " + e.getMessage());
			return new ProxyPrintGraphics2D(g, _job);
		}
	}

	@Override
	public void translate(int x, int y)
	{
		_g.translate(x, y);
	}

	@Override
	public Color getColor()
	{
		return _g.getColor();
	}

	@Override
	public void setColor(Color c)
	{
		_g.setColor(c);
	}

	@Override
	public void setPaintMode()
	{
		_g.setPaintMode();
	}

	@Override
	public void setXORMode(Color c1)
	{
		_g.setXORMode(c1);
	}

	@Override
	public Font getFont()
	{
		return _g.getFont();
	}

	@Override
	public void setFont(Font font)
	{
		_g.setFont(font);
	}

	@Override
	public FontMetrics getFontMetrics(Font f)
	{
		return _g.getFontMetrics(f);
	}

	@Override
	public FontMetrics getFontMetrics()
	{
		return _g.getFontMetrics();
	}

	@Override
	public Rectangle getClipBounds()
	{
		return _g.getClipBounds();
	}

	@Override
	public void clipRect(int x, int y, int width, int height)
	{
		_g.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height)
	{
		_g.setClip(x, y, width, height);
	}

	@Override
	public Shape getClip()
	{
		return _g.getClip();
	}

	@Override
	public void setClip(Shape clip)
	{
		_g.setClip(clip);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
		_g.copyArea(x, y, width, height, dx, dy);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		_g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void fillRect(int x, int y, int width, int height)
	{
		_g.fillRect(x, y, width, height);
	}

	@Override
	public void drawRect(int x, int y, int width, int height)
	{
		_g.drawRect(x, y, width, height);
	}

	@Override
	public void clearRect(int x, int y, int width, int height)
	{
		_g.clearRect(x, y, width, height);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		_g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		_g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void drawOval(int x, int y, int width, int height)
	{
		_g.drawOval(x, y, width, height);
	}

	@Override
	public void fillOval(int x, int y, int width, int height)
	{
		_g.fillOval(x, y, width, height);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		_g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		_g.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
	{
		_g.drawPolyline(xPoints, yPoints, nPoints);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		_g.drawPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		_g.fillPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer)
	{
		return _g.drawImage(img, x, y, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
		return _g.drawImage(img, x, y, width, height, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
	{
		return _g.drawImage(img, x, y, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
	{
		return _g.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
	{
		return _g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
	{
		return _g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	@Override
	public void dispose()
	{
		// The real context is disposed, not only this wrapper.
		_g.dispose();
	}

	@Override
	public void draw(Shape s)
	{
		_g.draw(s);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
	{
		return _g.drawImage(img, xform, obs);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
	{
		_g.drawImage(img, op, x, y);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform)
	{
		_g.drawRenderedImage(img, xform);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform)
	{
		_g.drawRenderableImage(img, xform);
	}

	@Override
	public void drawString(String str, int x, int y)
	{
		_g.drawString(str, x, y);
	}

	@Override
	public void drawString(String str, float x, float y)
	{
		_g.drawString(str, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y)
	{
		_g.drawString(iterator, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y)
	{
		_g.drawString(iterator, x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y)
	{
		_g.drawGlyphVector(g, x, y);
	}

	@Override
	public void fill(Shape s)
	{
		_g.fill(s);
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke)
	{
		return _g.hit(rect, s, onStroke);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration()
	{
		return _g.getDeviceConfiguration();
	}

	@Override
	public void setComposite(Composite comp)
	{
		_g.setComposite(comp);
	}

	@Override
	public void setPaint(Paint paint)
	{
		_g.setPaint(paint);
	}

	@Override
	public void setStroke(Stroke s)
	{
		_g.setStroke(s);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
	{
		_g.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey)
	{
		return _g.getRenderingHint(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints)
	{
		_g.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints)
	{
		_g.addRenderingHints(hints);
	}

	@Override
	public RenderingHints getRenderingHints()
	{
		return _g.getRenderingHints();
	}

	@Override
	public void translate(double tx, double ty)
	{
		_g.translate(tx, ty);
	}

	@Override
	public void rotate(double theta)
	{
		_g.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y)
	{
		_g.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy)
	{
		_g.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy)
	{
		_g.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform Tx)
	{
		_g.transform(Tx);
	}

	@Override
	public void setTransform(AffineTransform Tx)
	{
		_g.setTransform(Tx);
	}

	@Override
	public AffineTransform getTransform()
	{
		return _g.getTransform();
	}

	@Override
	public Paint getPaint()
	{
		return _g.getPaint();
	}

	@Override
	public Composite getComposite()
	{
		return _g.getComposite();
	}

	@Override
	public void setBackground(Color color)
	{
		_g.setBackground(color);
	}

	@Override
	public Color getBackground()
	{
		return _g.getBackground();
	}

	@Override
	public Stroke getStroke()
	{
		return _g.getStroke();
	}

	@Override
	public void clip(Shape s)
	{
		_g.clip(s);
	}

	@Override
	public FontRenderContext getFontRenderContext()
	{
		return _g.getFontRenderContext();
	}

}
