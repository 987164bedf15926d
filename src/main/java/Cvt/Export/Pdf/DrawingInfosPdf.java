package Cvt.Export.Pdf;

import Cvt.Graphic.DrawingInfos;

import Util.Graphics.TextPaintConfiguration;

import java.awt.print.PageFormat;

/**
 * Informations de dessin d'une page imprimée dans un PDF : le format de la page, le facteur
 * d'échelle appliqué pour la faire tenir dans la zone imprimable, et la police du texte qui porte
 * un lien hypertexte (pour donner au lien la hauteur du texte).
 */
public class DrawingInfosPdf extends DrawingInfos
{
	private PageFormat _pageFormat = null;
	/**
	 * 1.0 means the page is drawn unscaled until a ratio is set.
	 */
	private double _scaleRatio = 1.0;
	private TextPaintConfiguration _fontConf = null;

	public DrawingInfosPdf()
	{
		super();
	}

	public DrawingInfosPdf(DrawingInfosPdf src)
	{
		// The copy shares the page format and font configuration objects with src rather than
		// duplicating them.
		super(src);
		_pageFormat = src._pageFormat;
		_scaleRatio = src._scaleRatio;
		_fontConf = src._fontConf;
	}

	@Override
	public DrawingInfosPdf clone()
	{
		// Cloning goes through the copy constructor, so the DrawingInfos fields are copied as
		// well.
		return new DrawingInfosPdf(this);
	}

	public PageFormat getPageFormat()
	{
		return _pageFormat;
	}

	public void setPageFormat(PageFormat pageFormat)
	{
		_pageFormat = pageFormat;
	}

	/** @return le facteur d'échelle du dessin de la page dans la zone imprimable */
	public double getScaleRatio()
	{
		return _scaleRatio;
	}

	public void setScaleRatio(double scaleRatio)
	{
		_scaleRatio = scaleRatio;
	}

	/** @return la police du texte en cours de dessin (lien hypertexte), null si inconnue */
	public TextPaintConfiguration getFontConf()
	{
		return _fontConf;
	}

	public void setFontConf(TextPaintConfiguration fontConf)
	{
		_fontConf = fontConf;
	}
}
