package Petro.Util.ConditionUser;

import Cvt.Logical.Logical;

import Petro.Export.OExportUtils;

/**
 * Variable of a bloc (state, capacities...): in the exported network its name is the name of the
 * bloc followed by its code, for instance "Pump1_Ak".
 */
public class OModelVarBloc extends OModelVar
{
    public OModelVarBloc()
    {
        super();
    }

    public OModelVarBloc(String code, String descKey)
    {
        super(code, descKey);
    }

    @Override
    public String getExportName(Logical log)
    {
        // Without a component there is no prefix, so the bare code is returned.
        if (log == null)
            return _code;
        // The name joins the component and the code, for instance "Pump1_Ak".
        return OExportUtils.getVarNameFromRdp(log, _code);
    }
}
