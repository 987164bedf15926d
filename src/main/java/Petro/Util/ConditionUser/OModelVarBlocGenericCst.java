package Petro.Util.ConditionUser;

import Cvt.Logical.Logical;

/**
 * Constant of the Petri12 model of a generic bloc. Its description is its name in the model,
 * marked as a constant.
 */
public class OModelVarBlocGenericCst extends OModelVarBloc
{
    public OModelVarBlocGenericCst()
    {
        super();
    }

    public OModelVarBlocGenericCst(String name)
    {
        super(name, null);
    }

    @Override
    public String getDesc(Logical log)
    {
        // Any resource key is ignored: code "Tau" is shown as "Tau (cst)".
        return _code + " (cst)";
    }
}
