package Petro.Util.Compiler;

import Cvt.Logical.DataManager;

/**
 * Parser of the expressions that may use the constants only (definition of a constant, sizes,
 * initial values): a quoted name is a constant.
 */
public class OConstantNameCompilParser extends OCompilParser
{
    public OConstantNameCompilParser()
    {
        super();
    }

    @Override
    public void appendNamed(String name)
    {
        name = DataManager.unQuote(name);
        if (appendFirstFound(name, 101))
            return;
        appendVar(name);
    }
}
