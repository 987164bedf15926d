/*
 * Records a change to a logical's list of factors as a collection-modifier command and compiles
 * the new factors in two passes: a verification pass that the user can interrupt, then a
 * compilation pass with a parameter compiler. The verify helper and compiler are created once per
 * command and re-initialised with the data manager and logical on every use.
 */
package Bool.Cmd;

import Bool.Doc.Factor;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Cvt.Cmd.CmdLogModifierVirtualCollections;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;

import java.util.List;

public class CmdLogModifierFactors extends CmdLogModifierVirtualCollections
{
	// ********************
	// constructors methods
	// ********************
	public CmdLogModifierFactors(Document doc, Logical log, String key, List<Factor> newVal)
	{
		super(doc, log, key, newVal);
	}

	public CmdLogModifierFactors(Document doc)
	{
		super(doc);
	}

	@Override
	public CmdLogModifierFactors clone()
	{
		return new CmdLogModifierFactors(_doc, _log, _key, (List<Factor>) _nVal);
	}

	// ************************
	// CmdLogModifier db methods
	// ************************
	@Override
	public boolean compileCollection()
	{
		FormatLogsVerifyHelper verifyHelper = getVerifyHelper();
		// A null new value skips both passes and still reports success.
		if (_nVal != null)
		{
			List<Factor> factors = (List<Factor>) _nVal;
			for (Factor f : factors)
			{
				// If the user interrupts during verification, false is returned before any factor
				// reaches the compiler pass.
				f.compilFormat(verifyHelper);
				// TODO mode verbose sinon problemes
				if (verifyHelper.getUserInterrupt())
				{
					return false;
				}
			}
		}

		FormatLogsCompiler compiler = getCompiler();
		if (_nVal != null)
		{
			List<Factor> factors = (List<Factor>) _nVal;
			for (Factor f : factors)
			{
				f.compilFormat(compiler);
			}
		}
		return true;
	}

	// ******************
	// Compiler & Reset
	// ******************
	private FormatLogsCompileHelper _compiler = null;

	@Override
	protected FormatLogsCompiler getCompiler()
	{
		if (_compiler == null)
		{
			_compiler = new ParamCompiler();
		}
		// init and setTarget run on every call, so a reused compiler always works on this
		// command's manager and logical.
		_compiler.init(_mng, _log);
		_compiler.setTarget(_compiler.getExpressionTarget());
		return _compiler;
	}

	private FormatLogsVerifyHelper _verifyHelper = null;

	protected FormatLogsVerifyHelper getVerifyHelper()
	{
		if (_verifyHelper == null)
		{
			_verifyHelper = new BoolVerifyHelper();
		}
		_verifyHelper.init(_mng, _internCmds, true, _verifyHelper.getDefaultExpressionTarget(), false);
		return _verifyHelper;
	}

	// ***********************
	// Db. methods
	// ***********************
	@Override
	public String getXMLID()
	{
		// Identifier of this command class in its XML form; it equals the fully qualified class
		// name.
		return "Bool.Cmd.CmdLogModifierFactors";
	}

}
