package Bool.Parsing;

import Bool.Doc.BoolLogCst;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.AbstractFormatLogsVerifyHelper;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;

import Util.Exception.GrifException;
import Util.Math.CvtDimension;

import java.io.StringReader;
import java.util.Set;

/**
 * Checks the expressions of the boolean models with an {@link ExpressionParser}; the parameters
 * that the expressions name and that do not exist are created (after asking their definition to
 * the user, or automatically).
 */
public class BoolVerifyHelper extends AbstractFormatLogsVerifyHelper
{
	/** The target of the expressions of the parameters (as {@link ParamCompiler}). */
	private static final int EXPRESSION_TARGET = 347;

	private final ExpressionParser _parser = new ExpressionParser();
	private String _errors = "";

	public BoolVerifyHelper()
	{
		super();
	}

	@Override
	public boolean verifySyntax(final DataManager mng, final CmdArray cmds, final boolean cst, final int target,
			final boolean autoCreateData, final String expression) throws GrifException
	{
		// Reset first, so hasErrors and getErrors describe this call only.
		_errors = "";
		_userInterrupt = false;
		// A null or blank expression is accepted without parsing.
		if (expression == null || expression.trim().isEmpty())
			return true;

		_parser.restart(new StringReader(expression), target, mng);
		_parser.run();
		if (_parser.withError())
		{
			// The parser errors come first and the expression follows on its own line.
			_errors = _parser.getErrors() + "\n" + expression;
			throw new GrifException(_errors);
		}
		// only parameters in an expression of constants
		if (cst)
		{
			// Every data that is not a LogCst is listed, names separated by ", ".
			final StringBuilder names = new StringBuilder();
			for (Logical log : _parser.getLogicals())
			{
				if (!(log instanceof LogCst))
				{
					if (names.length() > 0)
						names.append(", ");
					names.append(log.getUserUnderstandableName());
				}
			}
			if (names.length() > 0)
			{
				_errors = ResAralia.msgFormat("VERIFY_EXPRESSION_ONLY_PARAMETERS_MF", names.toString(), expression);
				throw new GrifException(_errors);
			}
		}
		// Names that match no data of the model.
		final Set<String> newVars = _parser.getNewVarsToBeCreated();
		if (newVars.isEmpty())
			return true;
		// Without commands or a data manager the missing parameters cannot be created, so unknown
		// names are an error.
		if (cmds == null || mng == null)
		{
			_errors = ResAralia.msgFormat("VERIFY_EXPRESSION_UNKNOWN_NAMES_MF", String.join(", ", newVars), expression);
			throw new GrifException(_errors);
		}
		return createMissingParameters(cmds, mng, newVars, autoCreateData, false);
	}

	@Override
	public int getDefaultExpressionTarget()
	{
		return EXPRESSION_TARGET;
	}

	@Override
	public boolean hasErrors()
	{
		return !_errors.isEmpty();
	}

	@Override
	public String getErrors()
	{
		return _errors;
	}

	/**
	 * The parameters created are parameters of the boolean models, without dimension.
	 */
	@Override
	protected LogCst createCst(final String name, final CvtDomain dom, final double value)
	{
		return new BoolLogCst(name, value, CvtDimension.OTHER);
	}
}
