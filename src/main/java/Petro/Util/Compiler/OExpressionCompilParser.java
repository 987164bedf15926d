package Petro.Util.Compiler;

import Cvt.Logical.DataManager;

/**
 * Parser of the numerical expressions (delays, capacities, definitions of variables): a quoted
 * name is a variable, a constant, a table or a profile; else the variable of a component.
 */
public class OExpressionCompilParser extends OCompilParser
{
    private static final int[] EXPRESSION_TYPES = { 100, 101, 105, 107 };

    public OExpressionCompilParser()
    {
        super();
    }

    @Override
    public void appendNamed(String name)
    {
        name = DataManager.unQuote(name);
        if (appendFirstFound(name, EXPRESSION_TYPES))
            return;
        if (appendComponentRef(name))
            return;
        appendVar(name);
    }
}
