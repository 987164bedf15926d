package Util;

import Cvt.Res.SVGIcon;

import Util.Logging.Loggeur;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Lecture et mise à l'échelle des images (icônes, logos, images des documents). Les images SVG
 * sont dessinées par Batik ({@link SVGIcon}), les autres lues par ImageIO.
 */
public final class IconUtils
{
	/** Taille par défaut d'une image SVG lue sans taille demandée */
	public static final int DEFAULT_SVG_SIZE = 64;

	/** Extensions des fichiers image acceptés */
	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "svg");

	private IconUtils()
	{
	}

	/**
	 * @return les extensions des fichiers image acceptés (sans point)
	 */
	public static List<String> getImageFileExtension()
	{
		return IMAGE_EXTENSIONS;
	}

	private static boolean isSVG(URL url)
	{
		// Only the URL path is checked, case-insensitively, so a query string does not hide the
		// extension.
		return url.getPath().toLowerCase(Locale.ROOT).endsWith(".svg");
	}

	/**
	 * @param url adresse de l'image
	 * @return l'image dans sa taille naturelle ({@value #DEFAULT_SVG_SIZE} pixels pour une image SVG),
	 *         ou null si elle ne peut être lue (l'erreur est loggée)
	 */
	public static Image getImage(URL url)
	{
		return getImageRes(url, -1, -1);
	}

	/**
	 * @param url adresse de l'image
	 * @param size côté du carré dans lequel l'image est mise à l'échelle, ou -1 pour sa taille
	 *            naturelle
	 * @return l'image, ou null si elle ne peut être lue
	 */
	public static Image getImageRes(URL url, int size)
	{
		return getImageRes(url, size, size);
	}

	/**
	 * @param url adresse de l'image
	 * @param width largeur de l'image rendue (-1 : taille naturelle)
	 * @param height hauteur de l'image rendue (-1 : taille naturelle)
	 * @return l'image étirée à cette taille, ou null si elle ne peut être lue
	 */
	public static Image getImageRes(URL url, int width, int height)
	{
		if (url == null)
			return null;
		try
		{
			if (isSVG(url))
			{
				// An SVG has no natural pixel size, so a missing or non-positive size becomes
				// DEFAULT_SVG_SIZE.
				int w = width > 0 ? width : DEFAULT_SVG_SIZE;
				int h = height > 0 ? height : DEFAULT_SVG_SIZE;
				return renderSVG(url, w, h);
			}
			BufferedImage img = ImageIO.read(url);
			// ImageIO.read returns null, without throwing, when no reader handles the format.
			if (img == null)
			{
				Loggeur.log(Loggeur.WARNING, "Unknown image format : " + url);
				return null;
			}
			// If either size is not positive, the image keeps its natural size. It also keeps it
			// when the requested size already matches.
			if (width <= 0 || height <= 0 || (img.getWidth() == width && img.getHeight() == height))
				return img;
			return toBufferedImage(img, width, height);
		}
		catch (Exception e)
		{
			// Every failure, including SVG rendering errors, is logged and turned into null.
			// Callers never get an exception from here.
			Loggeur.log(Loggeur.WARNING, "Image not read : " + url + " : " + e.getMessage());
			return null;
		}
	}

	private static BufferedImage renderSVG(URL url, int w, int h) throws Exception
	{
		SVGIcon icon = new SVGIcon(url, w, h);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The icon is painted at the origin onto a transparent ARGB image of exactly w x h.
			icon.paintIcon(null, g, 0, 0);
		}
		finally
		{
			g.dispose();
		}
		return img;
	}

	/**
	 * @param img une image
	 * @param size côté du carré
	 * @return l'image étirée en un carré de ce côté
	 */
	public static BufferedImage toBufferedImage(Image img, int size)
	{
		return toBufferedImage(img, size, size);
	}

	/**
	 * @param img une image (null donne null)
	 * @param width largeur
	 * @param height hauteur
	 * @return l'image étirée à cette taille
	 */
	public static BufferedImage toBufferedImage(Image img, int width, int height)
	{
		if (img == null)
			return null;
		// A zero or negative size becomes 1, because BufferedImage rejects sizes below 1.
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = res.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(img, 0, 0, w, h, null);
		}
		finally
		{
			g.dispose();
		}
		return res;
	}

	/**
	 * @param url adresse de l'image
	 * @param maxWidth largeur maximale
	 * @param maxHeight hauteur maximale
	 * @return l'image mise à l'échelle, en gardant ses proportions, pour tenir dans
	 *         maxWidth x maxHeight
	 * @throws IOException si l'image ne peut être lue
	 */
	public static BufferedImage toScaledBufferedImage(URL url, double maxWidth, double maxHeight) throws IOException
	{
		Image img = getImage(url);
		if (img == null)
			throw new IOException("Image not read : " + url);
		// For an SVG these are the DEFAULT_SVG_SIZE square, so the ratio is computed from that
		// square.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0)
			throw new IOException("Empty image : " + url);
		// Taking the smaller ratio keeps both sides inside the box: 200x100 into 100x100 gives
		// ratio 0.5 and a 100x50 result. Ratios above 1 enlarge the image.
		double ratio = Math.min(maxWidth / w, maxHeight / h);
		if (isSVG(url))
		{
			try
			{
				// Une image SVG est redessinée à la taille voulue plutôt qu'étirée
				return renderSVG(url, (int) Math.max(1, Math.round(w * ratio)), (int) Math.max(1, Math.round(h * ratio)));
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
		// A side that rounds to 0 becomes 1 in toBufferedImage.
		return toBufferedImage(img, (int) Math.round(w * ratio), (int) Math.round(h * ratio));
	}
}
