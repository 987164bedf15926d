package Petro.Util.ConditionUser;

import Cvt.Logical.Logical;

import Petro.Res.ResPetro;

import java.util.Objects;

/**
 * Variable published by a component and usable by the conditions and the model data of the
 * others: its code ("var") is the name of the variable in the model of the component, and its
 * description a resource key.
 */
public abstract class OModelVar
{
    /** Code of the variable. */
    protected String _code;

    /** Resource key of the description, null when the code describes the variable. */
    protected String _descKey;

    protected OModelVar()
    {
        this(null, null);
    }

    protected OModelVar(String code, String descKey)
    {
        _code = code;
        _descKey = descKey;
    }

    public String getCode()
    {
        return _code;
    }

    public void setCode(String code)
    {
        _code = code;
    }

    /** The code of the variable (name in the model of the component). */
    public String getVar()
    {
        return _code;
    }

    /** Description of the variable of the component. */
    public String getDesc(Logical log)
    {
        // The base description ignores log. Subclasses can use it.
        if (_descKey != null)
            return ResPetro.getString(_descKey);
        return _code;
    }

    /** Description of the variable. */
    public String getDesc()
    {
        return getDesc(null);
    }

    /**
     * Name of the variable in the exported network for the component log.
     */
    public abstract String getExportName(Logical log);

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        // Comparing classes rather than using instanceof keeps an OModelVarBloc and an
        // OModelVarBlocRes with the same code unequal.
        if (obj == null || obj.getClass() != getClass())
            return false;
        // Objects.equals lets two variables with a null code be equal.
        return Objects.equals(_code, ((OModelVar) obj)._code);
    }

    @Override
    public int hashCode()
    {
        // The class is hashed with the code so that hashCode agrees with equals, which compares
        // classes as well.
        return Objects.hash(getClass(), _code);
    }

    @Override
    public String toString()
    {
        return getDesc();
    }
}
