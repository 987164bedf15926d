/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiError;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionBuiltIn;
import com.total.albizia.expression.ExpressionConstant;
import com.total.albizia.expression.ExpressionMarkovLaw;
import com.total.albizia.expression.ExpressionOperator;
import com.total.albizia.expression.ExpressionParameter;
import com.total.albizia.expression.ExpressionRandomDeviate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reader of the DAG language of the boolean models (statements ended by ';', comments between
 * {@code /*} and {@code *}{@code /} or after {@code //}):
 * <ul>
 * <li>{@code name := formula;} a gate: {@code |} or, {@code &} and, {@code -} (or {@code ~}) not,
 * {@code @(k, [f1, f2...])} k true at least, {@code @([k, l], [f1...])} between k and l true,
 * {@code (c ? a : b)} if then else, constants {@code 0} {@code 1}, parentheses;</li>
 * <li>{@code law name <law>;} the failure law of a leaf: a keyword of law then its parameters,
 * separated by blanks (or commas), each an expression; {@code factor(f, <law>)} multiplies the
 * failure rates of a law; a bare expression is a constant probability;</li>
 * <li>{@code parameter name = expression;} a parameter (arithmetic + - * / ^, functions, numbers,
 * pi, Infinity, other parameters, random deviates such as {@code lognormal(median, EF)});</li>
 * <li>{@code attribute name attribute = value;} an attribute of a variable;</li>
 * <li>{@code ccf name { members a, b  model TYPE(f1, ...)  law <law> };} a group of CCF
 * ({@link AlbiCCF});</li>
 * <li>{@code set ...;} settings of other tools, ignored with a warning.</li>
 * </ul>
 * Names are identifiers (a letter, then letters, digits, '_', '.', '-') or any text between single
 * quotes or back quotes.
 */
public final class DagParser
{
	/** A statement of the text, without its ';', comments replaced by blanks. */
	private static final class Statement
	{
		final String	_text;
		final int		_line;

		Statement(final String text, final int line)
		{
			_text = text;
			_line = line;
		}
	}

	/** An error of syntax in a statement. */
	private static final class SyntaxError extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		SyntaxError(final String message)
		{
			super(message);
		}
	}

	private static final Set<String>	CCF_WORDS	= new HashSet<>(Arrays.asList("members", "model", "law"));
	/** Words that are numbers in the expressions. */
	private static final Set<String>	CONSTANT_WORDS	= new HashSet<>(Arrays.asList("pi", "Infinity", "infinity",
			"inf", "NaN", "true", "false", "mission-time"));

	private final StoreModel			_model;
	private final AlbiErrorHandler		_handler;
	private final String				_buffer;
	private final Set<String>			_paramNames	= new HashSet<>();
	private int							_errors		= 0;

	private DagParser(final StoreModel model, final AlbiErrorHandler handler, final String buffer)
	{
		_model = model;
		_handler = handler;
		_buffer = buffer;
		_paramNames.addAll(model.getParameters().keySet());
	}

	/**
	 * Reads a DAG into a store.
	 *
	 * @param reader the text
	 * @param buffer the name of the text (for the messages)
	 * @param model the store (what is read is added to it)
	 * @param handler receives the errors and warnings
	 * @return true when no error was found
	 * @throws IOException when the text cannot be read
	 */
	public static boolean parse(final Reader reader, final String buffer, final StoreModel model,
			final AlbiErrorHandler handler) throws IOException
	{
		final StringBuilder sb = new StringBuilder();
		final char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) > 0)
			sb.append(buf, 0, n);
		return new DagParser(model, handler, buffer).run(sb.toString());
	}

	private void error(final String message, final int line)
	{
		_errors++;
		_handler.add(new AlbiError(false, message, _buffer, line));
	}

	private void warning(final String message, final int line)
	{
		_handler.add(new AlbiError(true, message, _buffer, line));
	}

	private boolean run(final String text)
	{
		final List<Statement> statements = split(text);
		if (statements == null)
			return false;
		// first pass: the names of the parameters (they may be used before they are defined)
		for (Statement st : statements)
		{
			final Cursor c = new Cursor(st._text, true);
			c.skipWs();
			if (c.matchWord("parameter"))
			{
				final Cursor d = new Cursor(st._text, true);
				d.skipWs();
				d.readWordToken();
				d.skipWs();
				final String name = d.readName();
				if (name != null)
					_paramNames.add(name);
			}
		}
		for (Statement st : statements)
		{
			try
			{
				statement(st);
			}
			catch (SyntaxError e)
			{
				error(e.getMessage(), st._line);
			}
		}
		_model.attachPendingAttributes();
		final AlbiErrorHandler binding = new AlbiErrorHandler();
		_model.bindParameters(binding);
		for (AlbiError e : binding)
			error(e.getMessage(), -1);
		final AlbiErrorHandler loops = new AlbiErrorHandler();
		if (!_model.checkLoops(loops))
		{
			for (AlbiError e : loops)
				error(e.getMessage(), e.getLine());
		}
		// the leaves used by the formulas that have no law never fail
		final Set<Node> used = new java.util.LinkedHashSet<>();
		final List<Node> vars = new ArrayList<>();
		for (Node n : _model.getNodes().values())
		{
			if (n.getDefinition() == null)
				continue;
			vars.clear();
			n.getDefinition().collectVariables(vars);
			used.addAll(vars);
		}
		for (Node n : used)
		{
			if (n.isLeaf() && n.getLawExpression() == null)
				warning("The leaf " + n.getName() + " has no law: it never fails", -1);
		}
		return _errors == 0;
	}

	// ------------------------------------------------------------------ statements

	/** Splits the text into statements; null (and an error) when a quote or a comment is not closed. */
	private List<Statement> split(final String text)
	{
		final List<Statement> res = new ArrayList<>();
		final StringBuilder cur = new StringBuilder();
		int line = 1;
		int startLine = -1;
		final int n = text.length();
		int i = 0;
		while (i < n)
		{
			final char c = text.charAt(i);
			if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*')
			{
				final int end = text.indexOf("*/", i + 2);
				if (end < 0)
				{
					error("Comment not closed", line);
					return null;
				}
				for (int j = i; j < end + 2; j++)
				{
					if (text.charAt(j) == '\n')
					{
						line++;
						cur.append('\n');
					}
				}
				cur.append(' ');
				i = end + 2;
				continue;
			}
			if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/')
			{
				while (i < n && text.charAt(i) != '\n')
					i++;
				continue;
			}
			if (c == '\'' || c == '`' || c == '"')
			{
				final int end = text.indexOf(c, i + 1);
				if (end < 0)
				{
					error("Quote not closed", line);
					return null;
				}
				if (startLine < 0)
					startLine = line;
				for (int j = i; j <= end; j++)
				{
					if (text.charAt(j) == '\n')
						line++;
				}
				cur.append(text, i, end + 1);
				i = end + 1;
				continue;
			}
			if (c == ';')
			{
				if (cur.toString().trim().length() > 0)
					res.add(new Statement(cur.toString(), startLine));
				cur.setLength(0);
				startLine = -1;
				i++;
				continue;
			}
			if (c == '\n')
				line++;
			else if (startLine < 0 && !Character.isWhitespace(c))
				startLine = line;
			cur.append(c);
			i++;
		}
		if (cur.toString().trim().length() > 0)
			error("Statement not ended by ';': " + abbreviate(cur.toString().trim()), startLine);
		return res;
	}

	private static String abbreviate(final String s)
	{
		return s.length() > 60 ? s.substring(0, 57) + "..." : s;
	}

	private void statement(final Statement st)
	{
		final Cursor c = new Cursor(st._text, true);
		c.skipWs();
		// a definition, whatever its first word
		final int save = c._pos;
		final String first = c.readName();
		if (first != null)
		{
			c.skipWs();
			if (c.lookingAt(":="))
			{
				c._pos += 2;
				definition(first, c, st._line);
				return;
			}
		}
		c._pos = save;
		final String word = c.readWordToken();
		if (word == null)
			throw new SyntaxError("Statement not understood: " + abbreviate(st._text.trim()));
		switch (word)
		{
			case "law":
				lawStatement(c, st._line);
				break;
			case "parameter":
				parameterStatement(c, st._line);
				break;
			case "attribute":
				attributeStatement(c, st._line);
				break;
			case "ccf":
				ccfStatement(c, st._line);
				break;
			case "set":
				warning("Ignored: " + abbreviate(st._text.trim()), st._line);
				break;
			default:
				throw new SyntaxError("Statement not understood: " + abbreviate(st._text.trim()));
		}
	}

	private void definition(final String name, final Cursor c, final int line)
	{
		// the variable first: the variables are kept in order of appearance
		_model.getOrCreate(name);
		final Formula f = formula(c);
		c.skipWs();
		if (!c.atEnd())
			throw new SyntaxError("Unexpected text in the formula of " + name + ": " + abbreviate(c.rest()));
		final Node node = _model.getOrCreate(name);
		if (node.getDefinition() != null)
			throw new SyntaxError("The variable " + name + " is defined twice");
		if (node.getLawExpression() != null)
			throw new SyntaxError("The variable " + name + " has a law and a formula");
		if (_paramNames.contains(name))
			throw new SyntaxError("The name " + name + " is a parameter and a variable");
		node.setDefinition(f);
		node.setLine(line);
	}

	private void lawStatement(final Cursor c, final int line)
	{
		c.skipWs();
		final String name = c.readName();
		if (name == null)
			throw new SyntaxError("Name of variable expected after law");
		final Expression law = law(c, Collections.<String> emptySet());
		c.skipWs();
		if (!c.atEnd())
			throw new SyntaxError("Unexpected text in the law of " + name + ": " + abbreviate(c.rest()));
		final Node node = _model.getOrCreate(name);
		if (node.getDefinition() != null)
			throw new SyntaxError("The variable " + name + " has a law and a formula");
		if (node.getLawExpression() != null)
			throw new SyntaxError("The variable " + name + " has two laws");
		node.setLaw(law);
		node.setLine(line);
	}

	private void parameterStatement(final Cursor c, final int line)
	{
		c.skipWs();
		final String name = c.readName();
		if (name == null)
			throw new SyntaxError("Name expected after parameter");
		c.skipWs();
		if (c.lookingAt(":="))
			c._pos += 2;
		else
			c.eat('=');
		final Expression e = expression(c, false);
		c.skipWs();
		if (!c.atEnd())
			throw new SyntaxError("Unexpected text in the parameter " + name + ": " + abbreviate(c.rest()));
		if (_model.getParameters().containsKey(name))
			throw new SyntaxError("The parameter " + name + " is defined twice");
		final Node node = _model.getNode(name);
		if (node != null && (node.getDefinition() != null || node.getLawExpression() != null))
			throw new SyntaxError("The name " + name + " is a parameter and a variable");
		_model.defineParameter(name, e);
	}

	private void attributeStatement(final Cursor c, final int line)
	{
		c.skipWs();
		final String name = c.readName();
		if (name == null)
			throw new SyntaxError("Name of variable expected after attribute");
		c.skipWs();
		final String att = c.readName();
		if (att == null)
			throw new SyntaxError("Name of attribute expected");
		c.skipWs();
		String value = "true";
		if (c.eat('='))
		{
			c.skipWs();
			value = c.readAttributeValue();
			if (value == null)
				throw new SyntaxError("Value of the attribute " + att + " expected");
		}
		c.skipWs();
		if (!c.atEnd())
			throw new SyntaxError("Unexpected text in the attribute " + att + ": " + abbreviate(c.rest()));
		_model.setAttribute(name, StoreModel.unquote(att), "null".equals(value) ? null : value);
	}

	private void ccfStatement(final Cursor c, final int line)
	{
		c.skipWs();
		final String name = c.readName();
		if (name == null)
			throw new SyntaxError("Name expected after ccf");
		if (!c.eat('{'))
			throw new SyntaxError("'{' expected after ccf " + name);
		final CcfDefinition ccf = new CcfDefinition(name, line);
		while (true)
		{
			c.skipWs();
			if (c.eat('}'))
				break;
			final String word = c.readWordToken();
			if ("members".equals(word))
			{
				c.skipWs();
				if (c.lookingAt("{}"))
				{
					c._pos += 2;
					continue;
				}
				do
				{
					c.skipWs();
					final String m = c.readName();
					if (m == null)
						throw new SyntaxError("Name of member expected in ccf " + name);
					ccf._members.add(_model.getOrCreate(m));
				}
				while (c.eat(','));
			}
			else if ("model".equals(word))
			{
				c.skipWs();
				final String type = c.readWordToken();
				ccf._type = type == null ? null : AlbiCCF.Type.fromID(type);
				if (ccf._type == null)
					throw new SyntaxError("Unknown model of ccf: " + type);
				if (!c.eat('('))
					throw new SyntaxError("'(' expected after the model of ccf " + name);
				c.skipWs();
				if (!c.eat(')'))
				{
					do
						ccf._factors.add(expression(c, false));
					while (c.eat(','));
					if (!c.eat(')'))
						throw new SyntaxError("')' expected after the factors of ccf " + name);
				}
			}
			else if ("law".equals(word))
			{
				c.skipWs();
				final int save = c._pos;
				final String kind = c.readWordToken();
				if ("lethal".equals(kind))
					ccf._lethalLaw = law(c, CCF_WORDS);
				else if ("nonlethal".equals(kind))
					ccf._nonLethalLaw = law(c, CCF_WORDS);
				else
				{
					c._pos = save;
					ccf._law = law(c, CCF_WORDS);
				}
			}
			else
				throw new SyntaxError("members, model or law expected in ccf " + name);
		}
		c.skipWs();
		if (!c.atEnd())
			throw new SyntaxError("Unexpected text after ccf " + name + ": " + abbreviate(c.rest()));
		if (ccf._type == null)
			throw new SyntaxError("No model in ccf " + name);
		if (ccf._law == null)
			ccf._law = ccf._lethalLaw;
		_model.addCcf(ccf);
	}

	// ------------------------------------------------------------------ formulas

	private Formula formula(final Cursor c)
	{
		final Formula cond = disjunction(c);
		c.skipWs();
		if (c.eat('?'))
		{
			final Formula a = formula(c);
			if (!c.eat(':'))
				throw new SyntaxError("':' expected in (c ? a : b)");
			final Formula b = formula(c);
			return Formula.ite(cond, a, b);
		}
		return cond;
	}

	private Formula disjunction(final Cursor c)
	{
		final List<Formula> args = new ArrayList<>();
		args.add(conjunction(c));
		while (true)
		{
			c.skipWs();
			if (c.lookingAt("||"))
				c._pos += 2;
			else if (!c.eat('|'))
				break;
			args.add(conjunction(c));
		}
		return args.size() == 1 ? args.get(0) : Formula.or(args);
	}

	private Formula conjunction(final Cursor c)
	{
		final List<Formula> args = new ArrayList<>();
		args.add(negation(c));
		while (true)
		{
			c.skipWs();
			if (c.lookingAt("&&"))
				c._pos += 2;
			else if (!c.eat('&'))
				break;
			args.add(negation(c));
		}
		return args.size() == 1 ? args.get(0) : Formula.and(args);
	}

	private Formula negation(final Cursor c)
	{
		c.skipWs();
		if (c.eat('-') || c.eat('~') || c.eat('!'))
			return Formula.not(negation(c));
		return primaryFormula(c);
	}

	private Formula primaryFormula(final Cursor c)
	{
		c.skipWs();
		if (c.atEnd())
			throw new SyntaxError("Formula expected");
		final char ch = c.peek();
		if (ch == '(')
		{
			c._pos++;
			final Formula f = formula(c);
			if (!c.eat(')'))
				throw new SyntaxError("')' expected");
			return f;
		}
		if (ch == '@' || ch == '#')
		{
			c._pos++;
			return cardinality(c);
		}
		if (Character.isDigit(ch))
		{
			final int v = c.readInt();
			if (v == 0 || v == 1)
				return Formula.constant(v == 1);
			throw new SyntaxError("0 or 1 expected instead of " + v);
		}
		final String name = c.readName();
		if (name == null)
			throw new SyntaxError("Variable expected at: " + abbreviate(c.rest()));
		if (name.equals("true") || name.equals("false"))
			return Formula.constant(name.equals("true"));
		c.skipWs();
		if ((name.equals("ite") || name.equals("if")) && c.peekIs('('))
		{
			c._pos++;
			final Formula a = formula(c);
			if (!c.eat(','))
				throw new SyntaxError("',' expected in ite(c, a, b)");
			final Formula b = formula(c);
			if (!c.eat(','))
				throw new SyntaxError("',' expected in ite(c, a, b)");
			final Formula d = formula(c);
			if (!c.eat(')'))
				throw new SyntaxError("')' expected in ite(c, a, b)");
			return Formula.ite(a, b, d);
		}
		if (_paramNames.contains(name))
			throw new SyntaxError("The parameter " + name + " is used as a variable");
		return Formula.var(_model.getOrCreate(name));
	}

	private Formula cardinality(final Cursor c)
	{
		if (!c.eat('('))
			throw new SyntaxError("'(' expected after @");
		int min;
		int max = Integer.MAX_VALUE;
		c.skipWs();
		if (c.eat('['))
		{
			min = readIntArg(c);
			if (!c.eat(','))
				throw new SyntaxError("',' expected in @([min, max], ...)");
			max = readIntArg(c);
			if (!c.eat(']'))
				throw new SyntaxError("']' expected in @([min, max], ...)");
			if (!c.eat(','))
				throw new SyntaxError("',' expected in @([min, max], [...])");
		}
		else
		{
			min = readIntArg(c);
			if (!c.eat(','))
				throw new SyntaxError("',' expected in @(k, [...])");
			c.skipWs();
			if (!c.peekIs('['))
			{
				max = readIntArg(c);
				if (!c.eat(','))
					throw new SyntaxError("',' expected in @(min, max, [...])");
			}
		}
		if (!c.eat('['))
			throw new SyntaxError("'[' expected in @(k, [...])");
		final List<Formula> args = new ArrayList<>();
		c.skipWs();
		if (!c.eat(']'))
		{
			do
				args.add(formula(c));
			while (c.eat(','));
			if (!c.eat(']'))
				throw new SyntaxError("']' expected at the end of the list of @(k, [...])");
		}
		if (!c.eat(')'))
			throw new SyntaxError("')' expected at the end of @(k, [...])");
		if (max == Integer.MAX_VALUE)
			max = args.size();
		return Formula.card(min, Math.min(max, args.size()), args);
	}

	private static int readIntArg(final Cursor c)
	{
		c.skipWs();
		if (c.atEnd() || !Character.isDigit(c.peek()))
			throw new SyntaxError("Integer expected at: " + abbreviate(c.rest()));
		return c.readInt();
	}

	// ------------------------------------------------------------------ laws

	/**
	 * Reads a law.
	 *
	 * @param stop words that end the parameters of the law
	 */
	private Expression law(final Cursor c, final Set<String> stop)
	{
		c.skipWs();
		final int save = c._pos;
		final String word = c.readWordToken();
		if ("factor".equals(word))
		{
			c.skipWs();
			if (c.eat('('))
			{
				final Expression f = expression(c, false);
				if (!c.eat(','))
					throw new SyntaxError("',' expected in factor(f, law)");
				final Expression inner = law(c, stop);
				if (!c.eat(')'))
					throw new SyntaxError("')' expected at the end of factor(f, law)");
				if (!inner.isLaw())
					throw new SyntaxError("factor(f, law) applies to a law");
				return inner.scaleRates(f);
			}
		}
		if (word != null)
		{
			final ExpressionBuiltIn.Type type = ExpressionBuiltIn.Type.fromExportName(word);
			if (type != null && type.isLaw())
				return builtInLaw(type, arguments(c, stop));
			final ExpressionMarkovLaw.Type mk = ExpressionMarkovLaw.Type.fromExportName(word);
			if (mk != null)
			{
				final List<Expression> args = arguments(c, stop);
				if (args.size() != mk.getNbArgs() - 1)
					throw new SyntaxError(mk.getExportName() + " expects " + (mk.getNbArgs() - 1) + " parameters, "
							+ args.size() + " given");
				args.add(_model.getMissionTime());
				return new ExpressionMarkovLaw(mk, args);
			}
			if ("empirical-file".equals(word))
				return empiricalFile(c);
			c.skipWs();
			if (!_paramNames.contains(word) && !CONSTANT_WORDS.contains(word) && !c.peekIs('(')
					&& ExpressionRandomDeviate.Type.fromExportName(word) == null)
				throw new SyntaxError("Unknown law " + word);
		}
		// a bare expression: a constant probability
		c._pos = save;
		final Expression q = expression(c, true);
		return new ExpressionBuiltIn(ExpressionBuiltIn.Type.CONSTANT,
				Arrays.asList(q, new ExpressionConstant(0.0), _model.getMissionTime()));
	}

	private Expression builtInLaw(final ExpressionBuiltIn.Type type, final List<Expression> given)
	{
		List<Expression> args = given;
		if (type == ExpressionBuiltIn.Type.GPT && args.size() != 11)
			args = completePeriodicTest(args);
		if (type == ExpressionBuiltIn.Type.CONSTANT && args.size() == 1)
			args.add(new ExpressionConstant(0.0));
		args.add(_model.getMissionTime());
		final int n = args.size();
		if (n < type.getMinArgs() || (type.getMaxArgs() >= 0 && n > type.getMaxArgs()))
			throw new SyntaxError(type.getExportName() + ": wrong number of parameters (" + (n - 1) + ")");
		return new ExpressionBuiltIn(type, args);
	}

	/**
	 * The short forms of the periodic test: (lambda tau theta), (lambda mu tau theta), (lambda
	 * lambda* mu gamma tau theta), completed to the 11 parameters with neutral values.
	 */
	private static List<Expression> completePeriodicTest(final List<Expression> a)
	{
		final Expression zero = new ExpressionConstant(0.0);
		final Expression one = new ExpressionConstant(1.0);
		final Expression inf = new ExpressionConstant(Double.POSITIVE_INFINITY);
		switch (a.size())
		{
			case 3:
				return new ArrayList<>(Arrays.asList(a.get(0), zero, inf, a.get(1), a.get(2), zero, zero, one, one, zero,
						zero));
			case 4:
				return new ArrayList<>(Arrays.asList(a.get(0), zero, a.get(1), a.get(2), a.get(3), zero, zero, one, one,
						zero, zero));
			case 6:
				return new ArrayList<>(Arrays.asList(a.get(0), a.get(1), a.get(2), a.get(4), a.get(5), a.get(3), zero,
						one, one, zero, zero));
			default:
				throw new SyntaxError("periodic-test expects 3, 4, 6 or 11 parameters, " + a.size() + " given");
		}
	}

	private Expression empiricalFile(final Cursor c)
	{
		c.skipWs();
		final String path = c.readAttributeValue();
		if (path == null)
			throw new SyntaxError("File name expected after empirical-file");
		final List<Expression> args = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new FileReader(new File(path))))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				final String t = line.trim();
				if (t.isEmpty() || t.startsWith("#") || t.startsWith("//"))
					continue;
				for (String tok : t.split("[\\s;,]+"))
				{
					if (tok.isEmpty())
						continue;
					try
					{
						args.add(new ExpressionConstant(Double.parseDouble(tok)));
					}
					catch (NumberFormatException e)
					{
						throw new SyntaxError("Not a number in " + path + ": " + tok);
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new SyntaxError("Cannot read " + path + ": " + e.getMessage());
		}
		if (args.isEmpty() || args.size() % 2 != 0)
			throw new SyntaxError("The file " + path + " must give pairs (time, probability)");
		args.add(_model.getMissionTime());
		return new ExpressionBuiltIn(ExpressionBuiltIn.Type.EMPIRICAL, args);
	}

	/** Reads the parameters of a law, up to the end, ')', '}' or a stop word. */
	private List<Expression> arguments(final Cursor c, final Set<String> stop)
	{
		final List<Expression> args = new ArrayList<>();
		while (true)
		{
			c.skipWs();
			if (c.atEnd() || c.peekIs(')') || c.peekIs('}'))
				break;
			final String w = c.peekWord();
			if (w != null && stop.contains(w) && !_paramNames.contains(w))
				break;
			args.add(expression(c, true));
			c.eat(',');
		}
		return args;
	}

	// ------------------------------------------------------------------ expressions

	/**
	 * @param argMode true in a list of parameters separated by blanks: "a -b" is then two
	 *        parameters, "a - b" one
	 */
	private Expression expression(final Cursor c, final boolean argMode)
	{
		Expression e = term(c, argMode);
		while (true)
		{
			c.skipWs();
			if (c.atEnd())
				break;
			final boolean ws = c.afterBlank();
			final char ch = c.peek();
			if (ch != '+' && ch != '-')
				break;
			if (argMode && ws && c._pos + 1 < c._text.length() && !Character.isWhitespace(c._text.charAt(c._pos + 1)))
				break;
			c._pos++;
			final Expression r = term(c, argMode);
			e = new ExpressionOperator(ch == '+' ? ExpressionOperator.Op.ADD : ExpressionOperator.Op.SUB, e, r);
		}
		return e;
	}

	private Expression term(final Cursor c, final boolean argMode)
	{
		Expression e = power(c, argMode);
		while (true)
		{
			c.skipWs();
			if (c.lookingAt("**"))
				break;
			if (c.eat('*'))
				e = new ExpressionOperator(ExpressionOperator.Op.MUL, e, power(c, argMode));
			else if (c.eat('/'))
				e = new ExpressionOperator(ExpressionOperator.Op.DIV, e, power(c, argMode));
			else
				break;
		}
		return e;
	}

	private Expression power(final Cursor c, final boolean argMode)
	{
		final Expression base = unary(c, argMode);
		c.skipWs();
		if (c.lookingAt("**"))
		{
			c._pos += 2;
			return new ExpressionOperator(ExpressionOperator.Op.POW, base, power(c, argMode));
		}
		if (c.eat('^'))
			return new ExpressionOperator(ExpressionOperator.Op.POW, base, power(c, argMode));
		return base;
	}

	private Expression unary(final Cursor c, final boolean argMode)
	{
		c.skipWs();
		if (c.eat('-'))
		{
			final Expression e = unary(c, argMode);
			if (e instanceof ExpressionConstant)
				return new ExpressionConstant(-e.getValue());
			return new ExpressionOperator(e);
		}
		if (c.eat('+'))
			return unary(c, argMode);
		return primary(c, argMode);
	}

	private Expression primary(final Cursor c, final boolean argMode)
	{
		c.skipWs();
		if (c.atEnd())
			throw new SyntaxError("Expression expected");
		final char ch = c.peek();
		if (ch == '(')
		{
			c._pos++;
			final Expression e = expression(c, false);
			if (!c.eat(')'))
				throw new SyntaxError("')' expected in an expression");
			return e;
		}
		if (Character.isDigit(ch) || ch == '.')
			return new ExpressionConstant(c.readNumber());
		if (ch == '\'' || ch == '`')
			return parameter(c.readName());
		if (!(Character.isLetter(ch) || ch == '_'))
			throw new SyntaxError("Expression expected at: " + abbreviate(c.rest()));
		if (c.lookingAtWord("mission-time"))
		{
			c._pos += "mission-time".length();
			return _model.getMissionTime();
		}
		final String word = c.readExpressionIdentifier(_paramNames);
		switch (word)
		{
			case "pi":
				return new ExpressionConstant(Math.PI);
			case "Infinity":
			case "infinity":
			case "inf":
				return new ExpressionConstant(Double.POSITIVE_INFINITY);
			case "NaN":
				return new ExpressionConstant(Double.NaN);
			case "true":
				return new ExpressionConstant(1.0);
			case "false":
				return new ExpressionConstant(0.0);
			default:
				break;
		}
		if (_paramNames.contains(word))
			return parameter(word);
		final int afterWord = c._pos;
		c.skipWs();
		final boolean ws = c.afterBlank();
		final ExpressionRandomDeviate.Type deviate = ExpressionRandomDeviate.Type.fromExportName(word);
		if (c.peekIs('('))
		{
			final ExpressionBuiltIn.Type fn = ExpressionBuiltIn.Type.fromExportName(word);
			if (fn != null && !fn.isLaw())
			{
				c._pos++;
				final List<Expression> args = callArguments(c);
				if (args.size() < fn.getMinArgs() || (fn.getMaxArgs() >= 0 && args.size() > fn.getMaxArgs()))
					throw new SyntaxError("Wrong number of arguments for " + word);
				return new ExpressionBuiltIn(fn, args);
			}
			if (deviate != null)
			{
				c._pos++;
				return new ExpressionRandomDeviate(deviate, callArguments(c));
			}
			throw new SyntaxError("Unknown function " + word);
		}
		if (deviate != null && ws && !c.atEnd() && startsOperand(c.peek()))
		{
			// "lognormal median, EF": parameters separated by commas
			final List<Expression> args = new ArrayList<>();
			args.add(expression(c, true));
			while (true)
			{
				final int save = c._pos;
				c.skipWs();
				if (!c.eat(','))
				{
					c._pos = save;
					break;
				}
				args.add(expression(c, true));
			}
			return new ExpressionRandomDeviate(deviate, args);
		}
		// a parameter defined elsewhere (checked when the parameters are bound)
		c._pos = afterWord;
		return parameter(word);
	}

	private static boolean startsOperand(final char ch)
	{
		return Character.isDigit(ch) || ch == '.' || ch == '(' || ch == '\'' || ch == '`' || Character.isLetter(ch)
				|| ch == '-' || ch == '+';
	}

	private List<Expression> callArguments(final Cursor c)
	{
		final List<Expression> args = new ArrayList<>();
		c.skipWs();
		if (c.eat(')'))
			return args;
		do
			args.add(expression(c, false));
		while (c.eat(','));
		if (!c.eat(')'))
			throw new SyntaxError("')' expected at the end of the arguments");
		return args;
	}

	private Expression parameter(final String name)
	{
		final ExpressionParameter p = new ExpressionParameter(name);
		_model.addParameterReference(p);
		return p;
	}

	// ------------------------------------------------------------------ cursor

	/** Reading position in a statement. */
	private static final class Cursor
	{
		final String	_text;
		int				_pos	= 0;
		/** True when '-' may continue an identifier (names of variables). */
		final boolean	_dashInNames;

		Cursor(final String text, final boolean dashInNames)
		{
			_text = text;
			_dashInNames = dashInNames;
		}

		/** @return true when blanks were skipped */
		boolean skipWs()
		{
			final int start = _pos;
			while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
				_pos++;
			return _pos > start;
		}

		/** @return true when the character before the position is a blank */
		boolean afterBlank()
		{
			return _pos > 0 && _pos <= _text.length() && Character.isWhitespace(_text.charAt(_pos - 1));
		}

		boolean atEnd()
		{
			return _pos >= _text.length();
		}

		char peek()
		{
			return _text.charAt(_pos);
		}

		boolean peekIs(final char ch)
		{
			return _pos < _text.length() && _text.charAt(_pos) == ch;
		}

		boolean lookingAt(final String text)
		{
			return _text.startsWith(text, _pos);
		}

		boolean lookingAtWord(final String word)
		{
			if (!_text.startsWith(word, _pos))
				return false;
			final int end = _pos + word.length();
			return end >= _text.length() || !isNameChar(_text.charAt(end), true);
		}

		boolean eat(final char ch)
		{
			skipWs();
			if (peekIs(ch))
			{
				_pos++;
				return true;
			}
			return false;
		}

		String rest()
		{
			return _text.substring(Math.min(_pos, _text.length())).trim();
		}

		boolean matchWord(final String word)
		{
			return lookingAtWord(word);
		}

		static boolean isNameChar(final char ch, final boolean dash)
		{
			return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || (dash && ch == '-');
		}

		/** @return the end of the identifier (with dashes) that starts at the position */
		private int identifierEnd(final boolean dash)
		{
			int p = _pos;
			if (p >= _text.length())
				return p;
			final char first = _text.charAt(p);
			if (!(Character.isLetter(first) || first == '_'))
				return p;
			p++;
			while (p < _text.length())
			{
				final char ch = _text.charAt(p);
				if (ch == '-' && dash)
				{
					if (p + 1 < _text.length() && isNameChar(_text.charAt(p + 1), false))
					{
						p++;
						continue;
					}
					break;
				}
				if (!isNameChar(ch, false))
					break;
				p++;
			}
			return p;
		}

		/** Reads a name (identifier or quoted); @return its canonical form, null when none */
		String readName()
		{
			if (atEnd())
				return null;
			final char ch = peek();
			if (ch == '\'' || ch == '`')
			{
				final int end = _text.indexOf(ch, _pos + 1);
				if (end < 0)
					throw new SyntaxError("Quote not closed");
				final String inner = _text.substring(_pos + 1, end);
				_pos = end + 1;
				return StoreModel.canonical(inner);
			}
			final int end = identifierEnd(_dashInNames);
			if (end == _pos)
				return null;
			final String id = _text.substring(_pos, end);
			_pos = end;
			return StoreModel.canonical(id);
		}

		/** Reads a keyword (letters, digits, '_', '.', '-'); @return null when none */
		String readWordToken()
		{
			final int end = identifierEnd(true);
			if (end == _pos)
				return null;
			final String w = _text.substring(_pos, end);
			_pos = end;
			return w;
		}

		/** @return the keyword at the position, without reading it */
		String peekWord()
		{
			final int end = identifierEnd(true);
			return end == _pos ? null : _text.substring(_pos, end);
		}

		/**
		 * Reads an identifier of an expression: '-' is a subtraction, unless the name with the dash
		 * is a parameter.
		 */
		String readExpressionIdentifier(final Set<String> params)
		{
			final int plain = identifierEnd(false);
			final int dashed = identifierEnd(true);
			int best = plain;
			if (dashed > plain)
			{
				// the longest name with dashes that is a parameter
				for (int p = dashed; p > plain; p--)
				{
					if ((p == _text.length() || !isNameChar(_text.charAt(p), false)) && params.contains(_text.substring(_pos, p)))
					{
						best = p;
						break;
					}
				}
			}
			final String id = _text.substring(_pos, best);
			_pos = best;
			return id;
		}

		int readInt()
		{
			final int start = _pos;
			while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos)))
				_pos++;
			try
			{
				return Integer.parseInt(_text.substring(start, _pos));
			}
			catch (NumberFormatException e)
			{
				throw new SyntaxError("Integer expected: " + _text.substring(start, _pos));
			}
		}

		double readNumber()
		{
			final int start = _pos;
			while (_pos < _text.length() && (Character.isDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '.'))
				_pos++;
			if (_pos < _text.length() && (_text.charAt(_pos) == 'e' || _text.charAt(_pos) == 'E'))
			{
				int p = _pos + 1;
				if (p < _text.length() && (_text.charAt(p) == '+' || _text.charAt(p) == '-'))
					p++;
				if (p < _text.length() && Character.isDigit(_text.charAt(p)))
				{
					_pos = p;
					while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos)))
						_pos++;
				}
			}
			try
			{
				return Double.parseDouble(_text.substring(start, _pos));
			}
			catch (NumberFormatException e)
			{
				throw new SyntaxError("Number expected: " + _text.substring(start, _pos));
			}
		}

		/** Reads the value of an attribute: "text" ('' inside is a "), 'text', a number or a word. */
		String readAttributeValue()
		{
			if (atEnd())
				return null;
			final char ch = peek();
			if (ch == '"')
			{
				final int end = _text.indexOf('"', _pos + 1);
				if (end < 0)
					throw new SyntaxError("Quote not closed");
				final String inner = _text.substring(_pos + 1, end);
				_pos = end + 1;
				return inner.replace("''", "\"");
			}
			if (ch == '\'' || ch == '`')
			{
				final int end = _text.indexOf(ch, _pos + 1);
				if (end < 0)
					throw new SyntaxError("Quote not closed");
				final String inner = _text.substring(_pos + 1, end);
				_pos = end + 1;
				return inner;
			}
			final int start = _pos;
			while (_pos < _text.length() && !Character.isWhitespace(_text.charAt(_pos)))
				_pos++;
			return _pos == start ? null : _text.substring(start, _pos);
		}
	}
}
