package Petro.Util.ConditionUser;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.Objects;

/**
 * Difference between two demands of a flow: the demand (Dr) that the downstream neighbour
 * avalDelta1 addresses to delta1, minus the one that avalDelta2 addresses to delta2. When a
 * downstream neighbour is not given, the demand of the delta component itself towards the
 * component holding the condition is read.
 * <p>
 * Written in a condition as ite('delta1§avalDelta1§Dr[i]', 'delta2§avalDelta2§Dr[i]'), the
 * downstream neighbour being omitted ('delta2§Dr[i]') when unknown.
 */
public class OModelVarDelta extends OModelVar
{
    public static final String CODE = "delta";

    protected LogNode _delta1;
    protected LogNode _avalDelta1;
    protected LogNode _delta2;
    protected LogNode _avalDelta2;
    /** Index of the flow, 0 based. */
    protected int _flowIdx;

    public OModelVarDelta()
    {
        // The fixed code makes every delta compare equal at the OModelVar level. The node and
        // index fields then decide equality.
        super(CODE, null);
    }

    public OModelVarDelta(LogNode delta1, LogNode avalDelta1, LogNode delta2, LogNode avalDelta2, int flowIdx)
    {
        this();
        _delta1 = delta1;
        _avalDelta1 = avalDelta1;
        _delta2 = delta2;
        _avalDelta2 = avalDelta2;
        _flowIdx = flowIdx;
    }

    public LogNode getDelta1()
    {
        return _delta1;
    }

    public LogNode getAvalDelta1()
    {
        return _avalDelta1;
    }

    public LogNode getDelta2()
    {
        return _delta2;
    }

    public LogNode getAvalDelta2()
    {
        return _avalDelta2;
    }

    public int getFlowIdx()
    {
        return _flowIdx;
    }

    public void setDelta1(LogNode delta, LogNode aval)
    {
        _delta1 = delta;
        _avalDelta1 = aval;
    }

    public void setDelta2(LogNode delta, LogNode aval)
    {
        _delta2 = delta;
        _avalDelta2 = aval;
    }

    public void setFlowIdx(int flowIdx)
    {
        _flowIdx = flowIdx;
    }

    /**
     * Variable of the first demand, seen from the component log holding the condition.
     */
    public String getExportName1(Logical log)
    {
        return getDemandVar(_delta1, _avalDelta1, log);
    }

    /**
     * Variable of the second demand, seen from the component log holding the condition.
     */
    public String getExportName2(Logical log)
    {
        return getDemandVar(_delta2, _avalDelta2, log);
    }

    private String getDemandVar(LogNode delta, LogNode aval, Logical log)
    {
        // With a downstream neighbour, this reads the demand that aval addresses to delta.
        if (aval instanceof OComponentWithFlow && delta instanceof OComponentWithFlow)
            return OExportUtils.getTabVar(((OComponentWithFlow) aval).getVarNameDr((OComponentWithFlow) delta), _flowIdx);
        // Without one, this reads delta's demand towards the component holding the condition. A
        // log without flows is passed as null.
        if (delta instanceof OComponentWithFlow)
            return OExportUtils.getTabVar(((OComponentWithFlow) delta).getVarNameDr(log instanceof OComponentWithFlow ? (OComponentWithFlow) log : null), _flowIdx);
        // A missing delta gives the constant "0", so the difference still forms a valid
        // expression.
        return "0";
    }

    /** The difference of the two demands. */
    @Override
    public String getExportName(Logical log)
    {
        // The parentheses keep the subtraction grouped when the result is embedded in a larger
        // expression, for instance "(A - B)".
        return "(" + getExportName1(log) + " - " + getExportName2(log) + ")";
    }

    @Override
    public String getDesc(Logical log)
    {
        StringBuilder sb = new StringBuilder("delta(");
        appendDesc(sb, _delta1, _avalDelta1);
        sb.append(", ");
        appendDesc(sb, _delta2, _avalDelta2);
        // The description shows the index 1 based: flowIdx 1 shows "[2]".
        sb.append(")[").append(_flowIdx + 1).append("]");
        return sb.toString();
    }

    private static void appendDesc(StringBuilder sb, LogNode delta, LogNode aval)
    {
        // An unset component shows "?" so the user can see which side is missing.
        sb.append(delta == null ? "?" : delta.getUserUnderstandableName());
        if (aval != null)
            sb.append("->").append(aval.getUserUnderstandableName());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;
        OModelVarDelta o = (OModelVarDelta) obj;
        // Components are compared by identity, not by name.
        return _delta1 == o._delta1 && _avalDelta1 == o._avalDelta1 && _delta2 == o._delta2 && _avalDelta2 == o._avalDelta2
                && _flowIdx == o._flowIdx;
    }

    @Override
    public int hashCode()
    {
        // Only the index is hashed. Equal objects always share it, so this stays consistent with
        // the identity-based equals.
        return Objects.hash(super.hashCode(), _flowIdx);
    }
}
