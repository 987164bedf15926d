package Bool.Law;

import Bool.Res.ResAralia;

import Cvt.Law.Law;
import Cvt.Law.LawException;
import Cvt.Law.LawManager;

import Util.Logging.GRIFMessages;

import java.util.StringTokenizer;

/**
 * Reads a law written as text (in an imported table): the name of the law followed by its
 * parameters separated by spaces. The name is the export of the law ("exponential 1e-4", "GLM 0
 * 1e-4 0.1") or its code, the start of its label ("EXP 1e-4").
 */
public final class LawConverter
{
	private LawConverter()
	{
	}

	/**
	 * @param text the text of the law
	 * @param mng the law manager
	 * @param errors receives the error when the text is not a law
	 * @return the law, null when the text is not one
	 */
	public static Law createLaw(final String text, final LawManager mng, final GRIFMessages errors)
	{
		if (text == null || text.trim().isEmpty() || mng == null)
		{
			// errors must not be null: every failure writes to it.
			errors.addError(ResAralia.msgFormat("VERIFY_LAW_TEXT_MF", String.valueOf(text)));
			return null;
		}
		final String trimmed = text.trim();
		try
		{
			// The whole text is first read as the export form of a law.
			return mng.parseLaw(trimmed);
		}
		catch (LawException e)
		{
			// not an export name: try the code of the law
		}
		final StringTokenizer st = new StringTokenizer(trimmed);
		// The text is not blank, so there is at least one token.
		final String code = st.nextToken();
		final int lawID = mng.findLawId(code);
		if (lawID < 0)
		{
			errors.addError(ResAralia.msgFormat("VERIFY_LAW_TEXT_MF", trimmed));
			return null;
		}
		// The code is replaced by the law's export name and the parameters are kept: "EXP 1e-4"
		// becomes that export name followed by " 1e-4".
		final StringBuilder withExport = new StringBuilder(mng.getLawExport(lawID));
		while (st.hasMoreTokens())
			withExport.append(' ').append(st.nextToken());
		try
		{
			return mng.parseLaw(withExport.toString());
		}
		catch (LawException e)
		{
			errors.addError(ResAralia.msgFormat("VERIFY_LAW_TEXT_MF", trimmed) + " : " + e.getMessage());
			return null;
		}
	}
}
