package Cvt.Option;

import Util.Bean.CvtCloneable;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Locale;

/**
 * Format de page d'impression utilisable comme valeur d'option : un {@link PageFormat} qui se copie,
 * se compare et s'ecrit en texte (orientation, taille du papier et zone imprimable, en points).
 */
public class PageFormatOption extends PageFormat implements CvtCloneable
{
	/** Separateur des nombres dans le texte. */
	private static final String SEPARATOR = ";";

	/**
	 * Format par defaut (papier par defaut, portrait).
	 */
	public PageFormatOption()
	{
		// The default Paper is letter size with one-inch margins, so writeToXML gives
		// "1;612.0;792.0;72.0;72.0;468.0;648.0" (1 is PageFormat.PORTRAIT).
		super();
	}

	/**
	 * @param format le format copie
	 */
	public PageFormatOption(PageFormat format)
	{
		super();
		setPageFormat(format);
	}

	/**
	 * Copie l'orientation et le papier d'un format.
	 */
	public void setPageFormat(PageFormat format)
	{
		if (format == null)
			return;
		setOrientation(format.getOrientation());
		// The paper is cloned so later changes to the source format's Paper do not reach this
		// option.
		setPaper((Paper) format.getPaper().clone());
	}

	/**
	 * @return une copie de ce format, en {@link PageFormat}
	 */
	public PageFormat getPageFormat()
	{
		PageFormat pf = new PageFormat();
		pf.setOrientation(getOrientation());
		pf.setPaper(getPaper());
		return pf;
	}

	@Override
	public PageFormatOption clone()
	{
		// The copy constructor clones the paper, so the clone and this option never share one
		// Paper.
		return new PageFormatOption(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof PageFormatOption))
			return false;
		// Equality and hash both come from the same text, so they always agree. Only another
		// PageFormatOption can be equal, never a plain PageFormat.
		return writeToXML().equals(((PageFormatOption) obj).writeToXML());
	}

	@Override
	public int hashCode()
	{
		return writeToXML().hashCode();
	}

	/**
	 * @return le texte du format : orientation;largeur;hauteur;x;y;largeur imprimable;hauteur imprimable
	 */
	public String writeToXML()
	{
		Paper p = getPaper();
		StringBuilder sb = new StringBuilder();
		sb.append(getOrientation());
		double[] values = { p.getWidth(), p.getHeight(), p.getImageableX(), p.getImageableY(), p.getImageableWidth(), p.getImageableHeight() };
		for (double v : values)
		{
			sb.append(SEPARATOR);
			// Locale.ROOT keeps '.' as the decimal mark, so readFromXML parses the text the same
			// way under any default locale.
			sb.append(String.format(Locale.ROOT, "%s", v));
		}
		return sb.toString();
	}

	/**
	 * Relit le texte ecrit par {@link #writeToXML()}.
	 * @throws IllegalArgumentException si le texte n'est pas un format
	 */
	public void readFromXML(String txt)
	{
		String[] parts = txt.trim().split(SEPARATOR);
		// Seven fields: the orientation, then six numbers in points. String.split drops trailing
		// empty fields, so "1;612.0;;;;;" has one field and is rejected.
		if (parts.length != 7)
			throw new IllegalArgumentException("Page format expected: " + txt);
		Paper p = new Paper();
		// Double.parseDouble and Integer.parseInt throw NumberFormatException, a subclass of
		// IllegalArgumentException, so bad numbers fail as the javadoc says.
		p.setSize(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
		p.setImageableArea(Double.parseDouble(parts[3]), Double.parseDouble(parts[4]), Double.parseDouble(parts[5]), Double.parseDouble(parts[6]));
		setPaper(p);
		setOrientation(Integer.parseInt(parts[0]));
	}

	@Override
	public String toString()
	{
		return writeToXML();
	}
}
