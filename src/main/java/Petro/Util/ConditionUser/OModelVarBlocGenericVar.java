package Petro.Util.ConditionUser;

import Cvt.Logical.Logical;

/**
 * Variable of the Petri12 model of a generic bloc (a bloc whose model is chosen by the user). Its
 * description is its name in the model.
 */
public class OModelVarBlocGenericVar extends OModelVarBloc
{
    public OModelVarBlocGenericVar()
    {
        super();
    }

    public OModelVarBlocGenericVar(String name)
    {
        super(name, null);
    }

    @Override
    public String getDesc(Logical log)
    {
        // Shows the model name directly, with no resource lookup.
        return _code;
    }
}
