package Bool.Parsing;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;

import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;

import Util.Logging.Loggeur;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Parser of the expressions of the boolean models (parameters of the laws, factors of the CCF...).
 * <p>
 * It checks the syntax of the text and links the names it uses to the data of the model: the
 * compiled code ({@link #getCode()}) is the text where each data is replaced by {@code $n$}, n
 * being its rank (from 1) in {@link #getLogicals()}. The names that match no data are listed in
 * {@link #getNewVarsToBeCreated()}.
 * <p>
 * Grammar: numbers, names (letters, digits, '_' and '.'; or any text between single quotes),
 * functions {@code name(args)}, operators {@code | & == != < <= > >= + - * / % ^ !}, unary
 * minus, parentheses. The key words of the engine ({@code true}, {@code pi}, {@code Infinity}...)
 * are constants, not data.
 * <p>
 * Subclasses change which data a name designates by overriding {@link #findData(String)}.
 */
public class ExpressionParser
{
	/** The text parsed. */
	protected String _text = "";
	/** The target of the expression (kind of expression expected). */
	protected int _target;
	/** The manager of the data. */
	protected DataManager _mng;

	/** The data used, in the order of their ranks in the code. */
	protected final List<Logical> _logicals = new ArrayList<>();
	/** The names that match no data. */
	protected final Set<String> _newVars = new LinkedHashSet<>();
	/** The errors found. */
	protected final List<String> _errors = new ArrayList<>();

	/**
	 * Compiled code built while parsing: data become $n$, everything else is written as read.
	 */
	private final StringBuilder _code = new StringBuilder();

	// the token being read
	private int _pos;
	private TokenType _type;
	private String _token;
	private int _tokenStart;

	private enum TokenType
	{
		NUMBER, NAME, QUOTED, OPERATOR, OPEN, CLOSE, COMMA, OPEN_BRACKET, CLOSE_BRACKET, END
	}

	public ExpressionParser()
	{
		super();
	}

	/**
	 * Prepares the parsing of a new text.
	 *
	 * @param reader the text
	 * @param target the target of the expression
	 * @param mng the manager of the data
	 */
	public void restart(final StringReader reader, final int target, final DataManager mng)
	{
		// The whole reader is read here. A read failure is only logged, and whatever was read so
		// far is parsed.
		_text = read(reader);
		_target = target;
		_mng = mng;
		_logicals.clear();
		_newVars.clear();
		_errors.clear();
		_code.setLength(0);
		_pos = 0;
	}

	private static String read(final Reader reader)
	{
		final StringBuilder sb = new StringBuilder();
		final char[] buf = new char[256];
		try
		{
			int n;
			while ((n = reader.read(buf)) > 0)
				sb.append(buf, 0, n);
		}
		catch (IOException e)
		{
			Loggeur.log(e);
		}
		return sb.toString();
	}

	/**
	 * Parses the text given to {@link #restart(StringReader, int, DataManager)}.
	 */
	public void run()
	{
		_pos = 0;
		_code.setLength(0);
		next();
		// Empty or whitespace-only text is an error.
		if (_type == TokenType.END)
		{
			addError(ResAralia.getString("PARSER_EMPTY_EXPRESSION"));
			return;
		}
		parseOr();
		// Leftover text is reported only when no earlier error was found, so the first error is
		// the one kept. Positions are 1-based.
		if (_type != TokenType.END && _errors.isEmpty())
			addError(ResAralia.msgFormat("PARSER_UNEXPECTED_MF", _token, _tokenStart + 1));
	}

	// ---------------------------------------------------------------------------
	// -- Results
	// ---------------------------------------------------------------------------

	/** @return true when errors were found */
	public boolean withError()
	{
		return !_errors.isEmpty();
	}

	/** @return the errors, one a line */
	public String getErrors()
	{
		final StringBuilder sb = new StringBuilder();
		for (String err : _errors)
		{
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(err);
		}
		return sb.toString();
	}

	/**
	 * Writes the errors, one a line.
	 *
	 * @param writer the output
	 * @throws IOException when writing fails
	 */
	public void printError(final Writer writer) throws IOException
	{
		for (String err : _errors)
		{
			writer.write(err);
			writer.write('\n');
		}
	}

	/** @return the data used by the expression, in the order of their ranks in the code */
	public List<Logical> getLogicals()
	{
		return _logicals;
	}

	/** @return the names that match no data of the model */
	public Set<String> getNewVarsToBeCreated()
	{
		return _newVars;
	}

	/** @return the compiled code: the text with {@code $n$} for the data */
	public String getCode()
	{
		return _code.toString();
	}

	/** @return the target of the expression */
	public int getTarget()
	{
		return _target;
	}

	protected void addError(final String msg)
	{
		_errors.add(msg);
	}

	/**
	 * Finds the data designated by a name. By default a parameter (constant) of the model.
	 *
	 * @param name the name (without quotes)
	 * @return the data, null when none
	 */
	protected Logical findData(final String name)
	{
		// Without a manager every name is a new one.
		if (_mng == null)
			return null;
		return _mng.findByNamespace(LogCst.DATA_TYPE, name);
	}

	/**
	 * @param name a name not followed by an opening parenthesis
	 * @return true when it is a constant of the engine (true, false, pi, Infinity...)
	 */
	protected boolean isKeyWord(final String name)
	{
		// "NaN" and "e" are constants too, besides the engine's key words.
		return AlbiziaEngineManager.isKeyWord(name) || "NaN".equals(name) || "e".equals(name);
	}

	// ---------------------------------------------------------------------------
	// -- Grammar
	// ---------------------------------------------------------------------------

	private void parseOr()
	{
		parseAnd();
		// "|" and "||" are both accepted and written as typed, and likewise "&" and "&&" below.
		while (isOperator("|") || isOperator("||"))
		{
			emitToken();
			next();
			parseAnd();
		}
	}

	private void parseAnd()
	{
		parseComparison();
		while (isOperator("&") || isOperator("&&"))
		{
			emitToken();
			next();
			parseComparison();
		}
	}

	private void parseComparison()
	{
		parseSum();
		// A single "=" is accepted as a comparison. Chains such as a < b < c parse.
		while (isOperator("==") || isOperator("!=") || isOperator("<") || isOperator("<=") || isOperator(">")
				|| isOperator(">=") || isOperator("="))
		{
			emitToken();
			next();
			parseSum();
		}
	}

	private void parseSum()
	{
		parseProduct();
		while (isOperator("+") || isOperator("-"))
		{
			emitToken();
			next();
			parseProduct();
		}
	}

	private void parseProduct()
	{
		parseUnary();
		while (isOperator("*") || isOperator("/") || isOperator("%"))
		{
			emitToken();
			next();
			parseUnary();
		}
	}

	private void parseUnary()
	{
		// Unary operators bind looser than power, so -2^2 parses as -(2^2). They can repeat, as in
		// --x or !!x.
		if (isOperator("-") || isOperator("+") || isOperator("!"))
		{
			emitToken();
			next();
			parseUnary();
			return;
		}
		parsePower();
	}

	private void parsePower()
	{
		parsePrimary();
		// The right operand goes through parseUnary, so power is right-associative (2^3^2 is
		// 2^(3^2)) and 2^-1 parses.
		if (isOperator("^") || isOperator("**"))
		{
			emitToken();
			next();
			parseUnary();
		}
	}

	private void parsePrimary()
	{
		// After the first error nothing more is emitted. The enclosing loops then stop, because
		// the current token is no longer one of their operators.
		if (!_errors.isEmpty())
			return;
		switch (_type)
		{
			case NUMBER:
				emitToken();
				next();
				return;
			case OPEN:
				emitToken();
				next();
				parseOr();
				expect(TokenType.CLOSE, ")");
				return;
			case OPEN_BRACKET:
				// a list of values, as the times of a test law: [a, b, c]
				emitToken();
				next();
				parseList(TokenType.CLOSE_BRACKET, "]");
				return;
			case QUOTED:
				emitData(_token, true);
				next();
				return;
			case NAME:
				final String name = _token;
				next();
				// A name followed by "(" is a function. It is never looked up as data or listed as
				// new.
				if (_type == TokenType.OPEN)
				{
					// a function: its name is kept as written
					_code.append(name);
					emitToken();
					next();
					parseList(TokenType.CLOSE, ")");
				}
				else if (isKeyWord(name))
					_code.append(name);
				else
					emitData(name, false);
				return;
			case END:
				addError(ResAralia.getString("PARSER_UNEXPECTED_END"));
				return;
			default:
				addError(ResAralia.msgFormat("PARSER_UNEXPECTED_MF", _token, _tokenStart + 1));
		}
	}

	private void parseList(final TokenType close, final String closeText)
	{
		// An empty list, "()" or "[]", is accepted.
		if (_type == close)
		{
			emitToken();
			next();
			return;
		}
		parseOr();
		// ',' and ';' are both read as COMMA.
		while (_type == TokenType.COMMA && _errors.isEmpty())
		{
			emitToken();
			next();
			parseOr();
		}
		expect(close, closeText);
	}

	private void expect(final TokenType type, final String text)
	{
		if (!_errors.isEmpty())
			return;
		if (_type != type)
		{
			// At end of text the missing token is placed just after the last character.
			if (_type == TokenType.END)
				addError(ResAralia.msgFormat("PARSER_MISSING_MF", text, _text.length() + 1));
			else
				addError(ResAralia.msgFormat("PARSER_MISSING_MF", text, _tokenStart + 1));
			return;
		}
		emitToken();
		next();
	}

	private boolean isOperator(final String op)
	{
		return _type == TokenType.OPERATOR && op.equals(_token);
	}

	private void emitToken()
	{
		// Spacing rule, for example "a+ f(b,c)" with a, b and c data gives "$1$ + f($2$, $3$)". A
		// space goes before a token unless the code is empty, the token closes, separates or
		// opens, or the code already ends with '(', '[' or a space. Operators and separators are
		// followed by a space.
		if (_code.length() > 0 && _type != TokenType.CLOSE && _type != TokenType.COMMA
				&& _type != TokenType.CLOSE_BRACKET && _type != TokenType.OPEN)
		{
			final char last = _code.charAt(_code.length() - 1);
			if (last != '(' && last != '[' && last != ' ')
				_code.append(' ');
		}
		_code.append(_token);
		if (_type == TokenType.OPERATOR || _type == TokenType.COMMA)
			_code.append(' ');
	}

	/**
	 * Writes a name of data in the code: {@code $n$} when it matches a data, the name itself
	 * (quoted when it was) when it does not, and the name is then to be created.
	 */
	private void emitData(final String name, final boolean quoted)
	{
		final Logical log = findData(name);
		if (log == null)
		{
			// The set keeps each unknown name once, in order of first use. A quoted name is
			// written back between single quotes, whichever quote opened it.
			_newVars.add(name);
			_code.append(quoted ? "'" + name + "'" : name);
			return;
		}
		// The same data used twice keeps one rank: "a*a" gives "$1$ * $1$".
		int idx = _logicals.indexOf(log);
		if (idx < 0)
		{
			_logicals.add(log);
			idx = _logicals.size() - 1;
		}
		_code.append('$').append(idx + 1).append('$');
	}

	// ---------------------------------------------------------------------------
	// -- Tokens
	// ---------------------------------------------------------------------------

	private void next()
	{
		while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
			_pos++;
		_tokenStart = _pos;
		if (_pos >= _text.length())
		{
			_type = TokenType.END;
			_token = "";
			return;
		}
		final char c = _text.charAt(_pos);
		// A number may start with '.' only when a digit follows. A lone '.' falls through to the
		// operators and is rejected.
		if (Character.isDigit(c) || (c == '.' && _pos + 1 < _text.length() && Character.isDigit(_text.charAt(_pos + 1))))
		{
			readNumber();
			return;
		}
		// Names start with a letter, '_' or '@'. The next characters may also be digits, '.' or
		// '#'.
		if (Character.isLetter(c) || c == '_' || c == '@')
		{
			int end = _pos + 1;
			while (end < _text.length() && isNameChar(_text.charAt(end)))
				end++;
			_type = TokenType.NAME;
			_token = _text.substring(_pos, end);
			_pos = end;
			return;
		}
		if (c == '\'' || c == '`')
		{
			// A quoted name ends at the same quote character, with no escape. An unclosed quote is
			// an error and ends the parsing.
			final int end = _text.indexOf(c, _pos + 1);
			if (end < 0)
			{
				addError(ResAralia.msgFormat("PARSER_MISSING_MF", String.valueOf(c), _text.length() + 1));
				_type = TokenType.END;
				_token = "";
				_pos = _text.length();
				return;
			}
			_type = TokenType.QUOTED;
			_token = _text.substring(_pos + 1, end);
			_pos = end + 1;
			return;
		}
		// Consumed before the switch, so every single-character token below is already past.
		_pos++;
		switch (c)
		{
			case '(':
				_type = TokenType.OPEN;
				_token = "(";
				return;
			case ')':
				_type = TokenType.CLOSE;
				_token = ")";
				return;
			case '[':
				_type = TokenType.OPEN_BRACKET;
				_token = "[";
				return;
			case ']':
				_type = TokenType.CLOSE_BRACKET;
				_token = "]";
				return;
			case ',':
			case ';':
				_type = TokenType.COMMA;
				_token = String.valueOf(c);
				return;
			default:
				break;
		}
		_type = TokenType.OPERATOR;
		// Two-character operators are tried first, so "<=" is not read as "<" then "=".
		final String two = _pos < _text.length() ? "" + c + _text.charAt(_pos) : "";
		if (two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("&&")
				|| two.equals("||") || two.equals("**"))
		{
			_token = two;
			_pos++;
			return;
		}
		if ("|&<>=+-*/%^!".indexOf(c) >= 0)
		{
			_token = String.valueOf(c);
			return;
		}
		// An unknown character stops the parsing by jumping to the end of the text.
		addError(ResAralia.msgFormat("PARSER_UNEXPECTED_MF", String.valueOf(c), _tokenStart + 1));
		_type = TokenType.END;
		_token = "";
		_pos = _text.length();
	}

	private static boolean isNameChar(final char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '@' || c == '#';
	}

	private void readNumber()
	{
		int end = _pos;
		// Digits and dots are taken greedily. "1.2.3" becomes one token that parseDouble then
		// rejects.
		while (end < _text.length() && (Character.isDigit(_text.charAt(end)) || _text.charAt(end) == '.'))
			end++;
		// The exponent is taken only when digits follow, with an optional sign. "1e-5" is one
		// token, while "2e" stops before the 'e'.
		if (end < _text.length() && (_text.charAt(end) == 'e' || _text.charAt(end) == 'E'))
		{
			int exp = end + 1;
			if (exp < _text.length() && (_text.charAt(exp) == '+' || _text.charAt(exp) == '-'))
				exp++;
			if (exp < _text.length() && Character.isDigit(_text.charAt(exp)))
			{
				end = exp;
				while (end < _text.length() && Character.isDigit(_text.charAt(end)))
					end++;
			}
		}
		_type = TokenType.NUMBER;
		_token = _text.substring(_pos, end);
		_pos = end;
		try
		{
			// Only checks the format; the value is not kept.
			Double.parseDouble(_token);
		}
		catch (NumberFormatException e)
		{
			addError(ResAralia.msgFormat("PARSER_BAD_NUMBER_MF", _token, _tokenStart + 1));
		}
	}
}
