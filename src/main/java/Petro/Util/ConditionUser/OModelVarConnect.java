package Petro.Util.ConditionUser;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.Objects;

/**
 * Flow variable (K, P, N, Dr or Dp) that a connector exchanges with one of its neighbours, the
 * destination component. K, P and N go to a downstream neighbour, Dr and Dp to an upstream one.
 * <p>
 * The code may carry the index of the flow, 1 based, between brackets: "K[2]" is the capacity
 * of the second flow. Without index the first flow is used.
 */
public class OModelVarConnect extends OModelVar
{
    /** Neighbour of the connector the variable is exchanged with, null for the connector itself. */
    protected LogNode _dest;

    public OModelVarConnect()
    {
        super();
    }

    public OModelVarConnect(String code, String descKey)
    {
        super(code, descKey);
    }

    public OModelVarConnect(String code, String descKey, LogNode dest)
    {
        super(code, descKey);
        _dest = dest;
    }

    public LogNode getDestComponent()
    {
        return _dest;
    }

    public void setDestComponent(LogNode dest)
    {
        _dest = dest;
    }

    /** Name of the flow variable (K, P, N, Dr, Dp), without the index of the flow. */
    @Override
    public String getVar()
    {
        return stripIndex(_code);
    }

    /** Index of the flow, 0 based, given between brackets in the code; 0 when the code has none. */
    public int getFlowIdx()
    {
        return readIndex(_code);
    }

    /** The flow the variable stands for. */
    public OComponentWithFlow.OutputFlow getOutputFlow()
    {
        // The code without its index must be the exact name of an OutputFlow constant. Otherwise
        // valueOf throws.
        return OComponentWithFlow.OutputFlow.valueOf(getVar());
    }

    @Override
    public String getDesc(Logical log)
    {
        String desc = super.getDesc(log);
        // A resource description carries no index, so it is added back 1 based: "K[2]" shows as
        // "<desc> [2]". Without a key the code already shows "[2]".
        if (_descKey != null && _code != null && _code.indexOf('[') >= 0)
            desc = desc + " [" + (getFlowIdx() + 1) + "]";
        return desc;
    }

    /**
     * The variable of the connector log towards its destination: for instance "Conn1_K" (one
     * neighbour on that side) or "Conn1_K_Bloc2", and then the flow.
     */
    @Override
    public String getExportName(Logical log)
    {
        // A component without flows has no flow variables, so the raw code is returned.
        if (!(log instanceof OComponentWithFlow))
            return _code;
        OComponentWithFlow comp = (OComponentWithFlow) log;
        // A null or non-flow destination is passed as null to getVarName.
        OComponentWithFlow other = (_dest instanceof OComponentWithFlow) ? (OComponentWithFlow) _dest : null;
        String name = comp.getVarName(getOutputFlow(), other);
        // The index is 0 based here: "K[2]" uses index 1.
        return OExportUtils.getTabVar(name, getFlowIdx());
    }

    @Override
    public boolean equals(Object obj)
    {
        // super.equals has already checked that the classes are the same, so the cast below holds.
        if (!super.equals(obj))
            return false;
        // Destinations are compared by identity. hashCode uses identityHashCode to stay consistent
        // with that.
        return _dest == ((OModelVarConnect) obj)._dest;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), _dest == null ? 0 : System.identityHashCode(_dest));
    }

    /** "K[2]" gives "K". */
    static String stripIndex(String code)
    {
        if (code == null)
            return null;
        int i = code.indexOf('[');
        return i < 0 ? code.trim() : code.substring(0, i).trim();
    }

    /** "K[2]" gives 1, "K" gives 0. */
    static int readIndex(String code)
    {
        if (code == null)
            return 0;
        int i = code.indexOf('[');
        // The search for ']' starts after '[', so "K]2[" gives no index.
        int j = code.indexOf(']', i + 1);
        if (i < 0 || j < 0)
            return 0;
        try
        {
            // The value is taken 1 based: "K[2]" gives 1. "K[0]" is clamped to 0, and a
            // non-numeric or out-of-range index gives 0.
            return Math.max(0, Integer.parseInt(code.substring(i + 1, j).trim()) - 1);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
