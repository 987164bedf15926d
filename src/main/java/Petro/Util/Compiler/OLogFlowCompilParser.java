package Petro.Util.Compiler;

import Cvt.Logical.DataManager;

/**
 * Parser of the references to the flows of the document (oil, gas, water...): a quoted name is
 * a flow.
 */
public class OLogFlowCompilParser extends OCompilParser
{
    public OLogFlowCompilParser()
    {
        super();
    }

    @Override
    public void appendNamed(String name)
    {
        name = DataManager.unQuote(name);
        if (appendFirstFound(name, 89))
            return;
        appendVar(name);
    }
}
