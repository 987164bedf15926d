/*
 * Serves as the evaluation and verification callback that tells whether some code is a pure number
 * expression. Each lookup callback (place, tab by index or name, variable) clears the flag. So
 * isNumberExpression stays true only if evaluation never asked for any of them. Target, verify
 * mode and mission time are fixed answers.
 */
package Petro.Util.Compiler;

import Cvt.Logical.DataManager;

import com.total.moca.MoK12HlpEvaluateCode;
import com.total.moca.MoK12HlpVerifyCode;

public class ExpressionNumberVerifyer implements MoK12HlpEvaluateCode, MoK12HlpVerifyCode
{
    private DataManager _mng;
    private String _code;
    /**
     * Starts true and is only ever cleared, so one instance serves one check.
     */
    private boolean _numberExpression = true;

    public ExpressionNumberVerifyer(DataManager mng, String code)
    {
        _mng = mng;
        _code = code;
    }

    public boolean isNumberExpression()
    {
        return _numberExpression;
    }

    @Override
    public int findPlace(int index)
    {
        _numberExpression = false;
        return 0;
    }

    @Override
    public String findTab(int index)
    {
        _numberExpression = false;
        return String.valueOf(index);
    }

    @Override
    public String findTab(String name)
    {
        _numberExpression = false;
        return name;
    }

    @Override
    public String findVariable(String name)
    {
        _numberExpression = false;
        return name;
    }

    @Override
    public String getCode()
    {
        return _code;
    }

    @Override
    public double getMissionTime()
    {
        return 0;
    }

    @Override
    public void printMsgDebug(String message)
    {
    }

    @Override
    public int getTarget()
    {
        return 1;
    }

    @Override
    public int getVerify()
    {
        return 2;
    }
}
