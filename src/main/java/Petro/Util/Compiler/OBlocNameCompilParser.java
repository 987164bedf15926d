package Petro.Util.Compiler;

import Cvt.Logical.DataManager;

/**
 * Parser of the references to components: a quoted name is a bloc, else a connector.
 */
public class OBlocNameCompilParser extends OCompilParser
{
    public OBlocNameCompilParser()
    {
        super();
    }

    @Override
    public void appendNamed(String name)
    {
        name = DataManager.unQuote(name);
        if (appendFirstFound(name, 20, 21))
            return;
        appendVar(name);
    }
}
