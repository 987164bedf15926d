package Petro.Util.ConditionUser;

/**
 * Variable of a resource (stocks of spare parts, teams, timers): a variable of the model of the
 * resource.
 */
public class OModelVarBlocRes extends OModelVarBloc
{
    public OModelVarBlocRes()
    {
        super();
    }

    /**
     * Export name and description are inherited unchanged from the bloc variable.
     */
    public OModelVarBlocRes(String code, String descKey)
    {
        super(code, descKey);
    }
}
