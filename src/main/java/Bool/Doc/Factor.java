package Bool.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;

import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A factor of a common cause failure ({@link LogCCF}): the expression of one parameter of the CCF
 * model (beta, alpha_k, phi_k...), of a given level (the number of failed elements it concerns,
 * from 0).
 */
public class Factor implements CvtCloneable, CompilFormater
{
	/** XML tag. */
	public static final String ID_XML = "factor";

	/** Separator of the factors in their text form. */
	private static final String SEPARATOR = ";";

	private int _level;
	private FormatLogicals _expression;

	/**
	 * @param level the level of the factor
	 * @param expression its expression
	 */
	public Factor(final int level, final FormatLogicals expression)
	{
		_level = level;
		// A null expression becomes an empty one, so equals, clone, toString and the writers can
		// use the expression without a null check. The setter keeps the same rule.
		_expression = expression == null ? new FormatLogicals("") : expression;
	}

	public int getLevel()
	{
		return _level;
	}

	public FormatLogicals getExpression()
	{
		return _expression;
	}

	public void setExpression(final FormatLogicals expression)
	{
		_expression = expression == null ? new FormatLogicals("") : expression;
	}

	/**
	 * Two factors are equal when they have the same level and the same expression: the commands
	 * that change the factors of a CCF compare the old and the new lists with it.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof Factor))
			return false;
		final Factor other = (Factor) obj;
		// The expression is never null here, because the constructor and the setter both replace
		// null with an empty expression.
		return _level == other._level && _expression.equals(other._expression);
	}

	/** The level only: the expressions have no hash code of their own. */
	@Override
	public int hashCode()
	{
		// This is consistent with equals: equal factors always share a level, so they always share
		// a hash code.
		return _level;
	}

	@Override
	public Factor clone()
	{
		return new Factor(_level, _expression.clone());
	}

	/**
	 * Compiles (links to the data) the expression.
	 *
	 * @param lfc the compiler
	 */
	@Override
	public void compilFormat(final FormatLogsCompiler lfc)
	{
		lfc.action(_expression);
	}

	/**
	 * Checks the syntax of the expression (and creates the parameters it names and that do not
	 * exist).
	 *
	 * @param verifier the syntax verifier
	 */
	public void compilFormat(final FormatLogsVerifyHelper verifier)
	{
		verifier.action(_expression);
	}

	/**
	 * @param mess receives the errors
	 * @param opts the options
	 * @param ccf the CCF of the factor
	 * @return true when the expression is defined and linked to its data
	 */
	public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts, final LogCCF ccf)
	{
		return _expression.isCorrect(ccf, mess, opts, ResAralia.msgFormat("DLG_CCF_FACTOR_MF", _level), false);
	}

	/**
	 * Writes the expression of the factor in the DAG.
	 *
	 * @param out the DAG
	 * @throws IOException when writing fails
	 */
	public void printDag(final Appendable out) throws IOException
	{
		// The expression is wrapped in parentheses so that it stays a single operand inside the
		// DAG formula it is appended to.
		out.append(AlbiziaEngineManager.parenthesis(AlbiziaEngineManager.toAlbiziaCode(_expression)));
	}

	/**
	 * Writes {@code <factor level="n"><lf .../></factor>}.
	 *
	 * @param out the output
	 * @throws IOException when writing fails
	 */
	public void writeExternalXML(final IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(ID_XML);
		out.write(" level=\"");
		out.write(String.valueOf(_level));
		out.write("\">");
		_expression.writeExternalXML(out);
		out.write("</");
		out.write(ID_XML);
		out.write(">");
	}

	/**
	 * @param factors factors
	 * @return their expressions, separated by ';' (the level is the rank)
	 */
	public static String convertListToString(final List<Factor> factors)
	{
		final StringBuilder sb = new StringBuilder();
		// A null list gives an empty text, the same as an empty list.
		if (factors == null)
			return "";
		for (Factor factor : factors)
		{
			// The separator goes only between expressions, never at the end. For example, "a" and
			// "b" give "a; b".
			if (sb.length() > 0)
				sb.append(SEPARATOR).append(' ');
			sb.append(factor.getExpression().getFormatedText());
		}
		return sb.toString();
	}

	/**
	 * Reads back the text of {@link #convertListToString(List)}: the expressions are not linked to
	 * their data yet.
	 *
	 * @param txt the text
	 * @return the factors, of levels 0, 1, 2...
	 */
	public static List<Factor> convertStringToList(final String txt)
	{
		final List<Factor> factors = new ArrayList<>();
		if (txt == null || txt.trim().isEmpty())
			return factors;
		int level = 0;
		// String.split drops trailing empty items, so "a;b;" gives the same two factors as "a;b".
		for (String item : txt.split(SEPARATOR))
		{
			final String expr = item.trim();
			// An empty item adds no factor but still uses up a level. For example, "a;;c" gives
			// "a" at level 0 and "c" at level 2, and "; b" gives "b" at level 1.
			if (expr.isEmpty())
			{
				level++;
				continue;
			}
			factors.add(new Factor(level++, new FormatLogicals(expr)));
		}
		return factors;
	}

	@Override
	public String toString()
	{
		return _expression.getFormatedText();
	}
}
