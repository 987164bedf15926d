/*
 * Forwards every FormatLogsCompileHelper call to one of two parsers, an expression parser or a
 * barrier parser, chosen by setParsingType; the expression parser is used until that method
 * switches it.
 */
package Risk;

import Bool.Parsing.ParamCompiler;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.LogicalCompiler;
import Cvt.Logical.Logical;

public class DCompilHelper implements FormatLogsCompileHelper
{
	public static final int EXPR_PARSING = 1;
	public static final int BARRIER_PARSING = 2;
	
	private final FormatLogsCompileHelper _exprParser;
	private final FormatLogsCompileHelper _barrierParser;
	private FormatLogsCompileHelper _delegate = null;  
	
	public DCompilHelper()
	{
		_exprParser = new ParamCompiler();
		_barrierParser = new LogicalCompiler(48);
		_delegate   = _exprParser;
	}

	/**
	 * Values other than the two constants leave the delegate unchanged; init and setTarget reach
	 * only the delegate that is current when they are called, so switch before calling them.
	 */
	public void setParsingType(int type)
	{
		if (type==EXPR_PARSING) _delegate = this._exprParser;
		else if (type==BARRIER_PARSING) _delegate = this._barrierParser;
	}
	
	public boolean action(FormatLogicals lf)
	{
		return this._delegate.action(lf);
	}

	public void init(DataManager mng, Logical parent)
	{
		this._delegate.init(mng, parent);		
	}

	public int getExpressionTarget()
	{
		return this._delegate.getExpressionTarget();
	}

	public void setTarget(int target)
	{
		this._delegate.setTarget(target);
	}
}
