package Petro.Util.Compiler;

import Cvt.Logical.DataManager;

/**
 * Parser of the references to the profile tables: a quoted name is a table of profiles, else a
 * flow (the column of a profile of flows).
 */
public class OTabProfilCompilParser extends OCompilParser
{
    public OTabProfilCompilParser()
    {
        super();
    }

    @Override
    public void appendNamed(String name)
    {
        name = DataManager.unQuote(name);
        if (appendFirstFound(name, 107, 89))
            return;
        appendVar(name);
    }
}
