package Bool.Doc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A coefficient of a risk matrix model ({@link LogMatrixModel}): the risk key (the main measure of
 * the gravity of a consequence), a risk coefficient (multiplies the risk key) or a frequency
 * coefficient (multiplies the frequency of the consequence). Each consequence gives its value
 * for each coefficient (see {@link LogConsequence#getPropName(MatrixCoeff)}).
 */
public class MatrixCoeff
{
	/** The kinds of coefficients. */
	public enum CoeffType
	{
		/** Multiplies the risk key. */
		RISK,
		/** Multiplies the frequency. */
		FREQUENCE,
		/** The main measure of the risk. */
		RISK_KEY
	}

	private final LogMatrixModel _parent;
	private long _id;
	private String _name;
	private String _desc;
	private final CoeffType _type;

	/**
	 * @param parent the matrix model
	 * @param id the identifier of the coefficient in its matrix
	 * @param name its name
	 * @param desc its description
	 * @param type its kind
	 */
	public MatrixCoeff(final LogMatrixModel parent, final long id, final String name, final String desc,
			final CoeffType type)
	{
		_parent = parent;
		_id = id;
		// Null name and description are stored as "", so the text form never holds "null" and
		// encode always gets a string.
		_name = name == null ? "" : name;
		_desc = desc == null ? "" : desc;
		_type = type;
	}

	/** @return the matrix model of the coefficient */
	public LogMatrixModel getParent()
	{
		return _parent;
	}

	/** @return the identifier of the coefficient in its matrix */
	public long getID()
	{
		return _id;
	}

	/**
	 * @param id the identifier of the coefficient (a creation index of the data manager, for the
	 *        key of risk of a new matrix model)
	 */
	public void setId(final long id)
	{
		_id = id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(final String name)
	{
		_name = name == null ? "" : name;
	}

	public String getDesc()
	{
		return _desc;
	}

	public void setDesc(final String desc)
	{
		_desc = desc == null ? "" : desc;
	}

	public CoeffType getType()
	{
		return _type;
	}

	/**
	 * @param parent the matrix model of the copy
	 * @return a copy of the coefficient for another matrix model
	 */
	public MatrixCoeff copyFor(final LogMatrixModel parent)
	{
		return new MatrixCoeff(parent, _id, _name, _desc, _type);
	}

	@Override
	public String toString()
	{
		return _name;
	}

	// ---------------------------------------------------------------------------
	// -- Text form (saved in an attribute of the matrix model)
	// ---------------------------------------------------------------------------

	/**
	 * @param coeffs coefficients
	 * @return the coefficients as "id,name,desc" separated by ';' (names and descriptions encoded)
	 */
	static String toText(final List<MatrixCoeff> coeffs)
	{
		final StringBuilder sb = new StringBuilder();
		for (MatrixCoeff coeff : coeffs)
		{
			if (sb.length() > 0)
				sb.append(';');
			// The name and description are URL-encoded so that a ',' or ';' inside them cannot
			// break the separators; "a,b" is written "a%2Cb".
			sb.append(coeff._id).append(',').append(encode(coeff._name)).append(',').append(encode(coeff._desc));
		}
		return sb.toString();
	}

	/**
	 * Reads back the text of {@link #toText(List)}.
	 *
	 * @param parent the matrix model
	 * @param text the text
	 * @param type the kind of the coefficients
	 * @return the coefficients
	 */
	static List<MatrixCoeff> fromText(final LogMatrixModel parent, final String text, final CoeffType type)
	{
		final List<MatrixCoeff> coeffs = new ArrayList<>();
		// Null or empty text gives no coefficient.
		if (text == null || text.isEmpty())
			return coeffs;
		for (String item : text.split(";"))
		{
			// The limit -1 keeps trailing empty fields, so "3,name," still gives three parts with
			// an empty description.
			final String[] parts = item.split(",", -1);
			// An item without a name field is skipped.
			if (parts.length < 2)
				continue;
			long id;
			try
			{
				id = Long.parseLong(parts[0].trim());
			}
			catch (NumberFormatException e)
			{
				// An unreadable identifier falls back to the position of the item among those read
				// so far; the third kept item gets 2.
				id = coeffs.size();
			}
			coeffs.add(new MatrixCoeff(parent, id, decode(parts[1]), parts.length > 2 ? decode(parts[2]) : "", type));
		}
		return coeffs;
	}

	private static String encode(final String txt)
	{
		try
		{
			return URLEncoder.encode(txt, StandardCharsets.UTF_8.name());
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported by the platform, so this fallback is not reached in
			// practice.
			return txt;
		}
	}

	private static String decode(final String txt)
	{
		try
		{
			return URLDecoder.decode(txt, StandardCharsets.UTF_8.name());
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			// Malformed escapes such as "%zz" also keep the raw text instead of failing the whole
			// read.
			return txt;
		}
	}
}
