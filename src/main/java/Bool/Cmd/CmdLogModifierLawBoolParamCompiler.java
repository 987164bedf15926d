package Bool.Cmd;

import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierLawParamCompiler;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.AbstractFormatLogsVerifyHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the law of a logical of a boolean model: the expressions of the parameters of the law are
 * checked (the parameters of the model they name and that do not exist are created, after asking
 * the user or automatically) and compiled, that is linked to the parameters of the model.
 */
public class CmdLogModifierLawBoolParamCompiler extends CmdLogModifierLawParamCompiler
{
	/** Target of the expressions of the parameters of the laws (see Bool.Parsing.ParamCompiler). */
	private static final int EXPRESSION_TARGET = 347;

	/** True when the law was checked already (by the dialog box that made it). */
	private boolean _alreadyChecked = false;

	/** The parameters created by the check. */
	private final List<Logical> _createdVars = new ArrayList<>();

	public CmdLogModifierLawBoolParamCompiler(final Document doc, final Logical log, final String key, final Law newVal)
	{
		super(doc, log, key, newVal);
		// Every constructor sets the same target type, so the check and the compilation read the
		// expressions the same way.
		setTargetType(EXPRESSION_TARGET);
	}

	/**
	 * @param alreadyChecked true when the law was checked already (by the dialog box that made
	 *        it): the parameters are then only compiled
	 */
	public CmdLogModifierLawBoolParamCompiler(final Document doc, final Logical log, final String key, final Law newVal,
			final boolean alreadyChecked)
	{
		this(doc, log, key, newVal);
		_alreadyChecked = alreadyChecked;
	}

	public CmdLogModifierLawBoolParamCompiler(final Document doc)
	{
		super(doc);
		setTargetType(EXPRESSION_TARGET);
	}

	@Override
	public CmdLogModifierLawBoolParamCompiler clone()
	{
		final CmdLogModifierLawBoolParamCompiler clone = new CmdLogModifierLawBoolParamCompiler(_doc, _log, _key,
				(Law) _nVal, _alreadyChecked);
		clone.setAutoCreate(_autoCreateData);
		return clone;
	}

	/**
	 * @return the parameters of the model created by the command
	 */
	public List<Logical> getCreatedVars()
	{
		// The list is copied, so callers cannot change the one the command keeps.
		return new ArrayList<>(_createdVars);
	}

	/**
	 * Checks the expressions of the named parameters of the law; the parameters of the model they
	 * name and that do not exist are created by commands added to cmds.
	 */
	@Override
	protected void checkLaw(final DataManager mng, final CmdArray cmds, final Law law, final Component owner)
			throws DialogException
	{
		// The list is cleared before any early return, so it never holds the parameters created by
		// an earlier check.
		_createdVars.clear();
		if (law == null || _alreadyChecked || mng == null)
			return;
		final FormatLogsVerifyHelper verifier = mng.getSyntaxVerifyHelper();
		if (verifier == null)
			return;
		for (int i = 0; i < law.getNbrParam(); i++)
		{
			final Param param = law.getParamAt(i);
			// Only named parameters hold an expression to check; the other parameters are skipped.
			if (!(param instanceof ParamNamed))
				continue;
			final String code = param.toString();
			if (code == null || code.trim().isEmpty())
				continue;
			boolean correct;
			try
			{
				// The checker may ask the user about the missing parameters and adds the commands
				// that create them to cmds.
				correct = verifier.verifySyntax(mng, cmds, true, _targetType, _autoCreateData, code);
			}
			catch (GrifException e)
			{
				throw new DialogException(e, owner);
			}
			// A cancel by the user is checked before the result, so it ends as an interruption and
			// not as an incorrect-law error.
			if (verifier.getUserInterrupt())
				throw new UserInterruptException(null, owner);
			if (!correct)
				throw new DialogException(ResAralia.msgFormat("VERIFY_LAW_PARAM_INCORRECT_MF", code), owner);
		}
		// The created parameters are collected once, after all the parameters are checked, and
		// only from checkers that keep them.
		if (verifier instanceof AbstractFormatLogsVerifyHelper)
			_createdVars.addAll(((AbstractFormatLogsVerifyHelper) verifier).getAndFlushCreatedData());
	}

	@Override
	protected FormatLogsCompiler getCompiler()
	{
		final FormatLogsCompileHelper compiler = _mng.getCompileHelper();
		// The compile helper of the manager is set up again for this logical and this target each
		// time it is asked for.
		compiler.init(_mng, _log);
		compiler.setTarget(_targetType);
		return compiler;
	}

	public String getXMLID()
	{
		return "Bool.Cmd.CmdLogModifierLawBoolParamCompiler";
	}
}
