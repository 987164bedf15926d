/*
 * A factors modifier that compiles with the compiler pass alone and applies the property without
 * the inherited redo steps. redo runs the other sub-commands, then moves format-logical users from
 * the old set to the new one around storing the new factors; undo does the same steps in reverse
 * order.
 */
package Bool.Cmd;

import Bool.Doc.Factor;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import java.util.List;

public class CmdLogModifierFactorsTempCCF extends CmdLogModifierFactors 
{	
	// ********************
	// constructors methods
	// ********************
	public CmdLogModifierFactorsTempCCF(Document doc, Logical log, String key, List<Factor> newVal)
	{
		super(doc, log, key, newVal);
    }

	public CmdLogModifierFactorsTempCCF(Document doc)
	{
		super(doc);
    }

	@Override
	public CmdLogModifierFactorsTempCCF clone()
	{
		return new CmdLogModifierFactorsTempCCF(_doc, _log, _key, (List<Factor>) _nVal);
	}

	// ************************
	// CmdLogModifier db methods
	// ************************
	@Override
	public boolean compileCollection()
	{
		// compiles without the interruptible verification pass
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

	@Override
	protected void myRedo()
    {
		// Old format-logical users are removed before the property changes and new ones added
		// after, so each set is registered only while its value is on the logical.
		FormatLogicals.delUsers(_oldFormatLogicals);
		_log.setProperty(_key, _nVal);
		FormatLogicals.addUsers(_newFormatLogicals);
    }

	@Override
	public void redo()
    {
		redoOtherCmds();
		FormatLogicals.delUsers(_oldFormatLogicals);
		_log.setProperty(_key, _nVal);
		FormatLogicals.addUsers(_newFormatLogicals);
    }

	@Override
	public void undo()
    {
		// Undo mirrors redo step by step and restores the other sub-commands last, since redo runs
		// them first.
		FormatLogicals.delUsers(_newFormatLogicals);
		_log.setProperty(_key, _oVal);
		FormatLogicals.addUsers(_oldFormatLogicals);		
		undoOtherCmds();
    }
	// ********************
	// Xml . methods
	// ********************
	
	@Override
	public String getXMLID()
	{
		return "Bool.Cmd.CmdLogModifierFactorsTempCCF";
	}

}
