/*
 * Represents a case-analysis target for one cost figure of a component bloc, named as the
 * component name, an underscore, then a target-type suffix. createTarget matches a name against
 * the known suffixes, looks the component up in the case analysis, and picks OPEX or CAPEX from
 * the name. The new target keeps the suffix, the cost type and the bloc's component subtype.
 * updateEngineID rebuilds the same name form from the bloc's current "Name" property. Two
 * instances of this class are equal when they share the bloc instance and the suffix; against any
 * other target, only the engine IDs are compared.
 */
package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Document;
import Cvt.Logical.DataManager;

import Petro.Doc.BlocType;
import Petro.Doc.OLogBloc;
import Petro.Planning.Impl.Cost.OPeriodCost;

public class CATargetCompCost extends CATargetLogical {

    private String _targetType;
    private OPeriodCost.CostType _costType;
    private BlocType _blocType;

    /**
     * Each prefix joins with the shared suffixes below, so most cost items exist in both forms,
     * e.g. "Local_OPEX" + "_FTS" gives "Local_OPEX_FTS" and "Local_CAPEX" + "_FTS" gives
     * "Local_CAPEX_FTS".
     */
    private final static String OPEX = "Local_OPEX";
    private final static String CAPEX = "Local_CAPEX";

    public final static String TARGET_SPARE_STORAGE_COST = "Storage_Cost";

    /**
     * Bare suffixes such as this one are not in __targetsType, so createTarget matches only the
     * prefixed forms.
     */
    public final static String TARGET_SPARE_PARTS = "_SpareParts";
    public final static String TARGET_SPARE_LOCAL_OPEX = OPEX + "_SpareParts";
    public final static String TARGET_SPARE_LOCAL_CAPEX = CAPEX + "_SpareParts";

    public final static String TARGET_CM_PM_TEAMS = "_CM_PM_TEAMS";
    public final static String TARGET_TEAM_LOCAL_CAPEX = CAPEX + "_CM_PM_TEAMS";
    public final static String TARGET_TEAM_LOCAL_OPEX = OPEX + "_CM_PM_TEAMS";

    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_PM = OPEX + "_PM";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_CM = OPEX + "_CM";
    /**
     * Yields "Local_CAPEX_PM", the CAPEX counterpart of TARGET_ROTATING_MACHINE_LOCAL_OPEX_PM.
     */
    public final static String TARGET_ROTATING_MACHINE_LOCAL_CAPEX = CAPEX + "_PM";
    public final static String TARGET_ROTATING_MACHINE_EQUIPMENT = "_Equipment_Purchase";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_EQUIPMENT = OPEX + "_Equipment_Purchase";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_CAPEX_EQUIPMENT = CAPEX + "_Equipment_Purchase";

    public final static String TARGET_ROTATING_MACHINE_FTS = "_FTS";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_FTS = OPEX + "_FTS";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_CAPEX_FTS = CAPEX + "_FTS";

    public final static String TARGET_ROTATING_MACHINE_DEGRADED_FAILURE = "_Degraded_Failure";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_DEGRADED_FAILURE = OPEX + "_Degraded_Failure";

    public final static String TARGET_ROTATING_MACHINE_LOCAL_CAPEX_DEGRADED_FAILURE = CAPEX + "_Degraded_Failure";

    public final static String TARGET_ROTATING_MACHINE_CRITICAL_FAILURE = "_Critical_Failure";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_CRITICAL_FAILURE = OPEX + "_Critical_Failure";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_CAPEX_CRITICAL_FAILURE = CAPEX + "_Critical_Failure";

    public final static String TARGET_ROTATING_MACHINE_ADDITIONAL_FAILURE = "_Additional_Failure";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_OPEX_ADDITIONAL_FAILURE = OPEX + "_Additional_Failure";
    public final static String TARGET_ROTATING_MACHINE_LOCAL_CAPEX_ADDITIONAL_FAILURE = CAPEX + "_Additional_Failure";

    /**
     * Any name containing this prefix gets the OPEX cost type in createTarget, because that test
     * comes before the CAPEX test.
     */
    public final static String TARGET_ROTATING_MACHINE_PM_TYPE = "Local_COST_DETAILED_PM_TYPE";

    public final static String TARGET_ROTATING_MACHINE_PM_TYPE_1 = TARGET_ROTATING_MACHINE_PM_TYPE + "_1";
    public final static String TARGET_ROTATING_MACHINE_PM_TYPE_2 = TARGET_ROTATING_MACHINE_PM_TYPE + "_2";
    public final static String TARGET_ROTATING_MACHINE_PM_TYPE_3 = TARGET_ROTATING_MACHINE_PM_TYPE + "_3";
    public final static String TARGET_ROTATING_MACHINE_PM_TYPE_4 = TARGET_ROTATING_MACHINE_PM_TYPE + "_4";
    public final static String TARGET_ROTATING_MACHINE_PM_TYPE_5 = TARGET_ROTATING_MACHINE_PM_TYPE + "_5";

    /**
     * createTarget tries these in array order and returns at the first suffix whose remaining
     * prefix names an existing bloc.
     */
    private final static String[] __targetsType = {TARGET_SPARE_STORAGE_COST,
        TARGET_SPARE_LOCAL_OPEX,
        TARGET_SPARE_LOCAL_CAPEX,
        TARGET_TEAM_LOCAL_CAPEX,
        TARGET_TEAM_LOCAL_OPEX,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_CM,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_PM,
        TARGET_ROTATING_MACHINE_LOCAL_CAPEX,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_EQUIPMENT,
        TARGET_ROTATING_MACHINE_LOCAL_CAPEX_EQUIPMENT,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_FTS,
        TARGET_ROTATING_MACHINE_LOCAL_CAPEX_FTS,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_DEGRADED_FAILURE,
        TARGET_ROTATING_MACHINE_LOCAL_CAPEX_DEGRADED_FAILURE,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_ADDITIONAL_FAILURE,
        TARGET_ROTATING_MACHINE_LOCAL_CAPEX_ADDITIONAL_FAILURE,
        TARGET_ROTATING_MACHINE_LOCAL_OPEX_CRITICAL_FAILURE,
        TARGET_ROTATING_MACHINE_LOCAL_CAPEX_CRITICAL_FAILURE,
        CATargetCompCost.TARGET_ROTATING_MACHINE_PM_TYPE_1,
        CATargetCompCost.TARGET_ROTATING_MACHINE_PM_TYPE_2,
        CATargetCompCost.TARGET_ROTATING_MACHINE_PM_TYPE_3,
        CATargetCompCost.TARGET_ROTATING_MACHINE_PM_TYPE_4,
        CATargetCompCost.TARGET_ROTATING_MACHINE_PM_TYPE_5
    };

    /**
     * The engine ID goes to the superclass. The target type, cost type and bloc type are only
     * stored here, and the getters return them unchanged.
     */
    public CATargetCompCost(OLogBloc bloc, String engineID, String targetType, OPeriodCost.CostType costType, BlocType blocType) {
        super(bloc, engineID);
        _targetType = targetType;
        _costType = costType;
        _blocType = blocType;
    }

    /**
     * Example: "Pump1_Local_CAPEX_FTS" matches the suffix "_Local_CAPEX_FTS", so the component is
     * "Pump1". If that bloc exists, the name contains "CAPEX" but not "OPEX", so the result is a
     * CAPEX target whose engine ID is the full name. The result is null when no suffix matches or
     * no matching prefix resolves to a bloc.
     */
    public static CATargetCompCost createTarget(CaseAnalysis ca, String name) {
        for (String targetType : __targetsType) {
            String suff = "_" + targetType;
            if (name.endsWith(suff)) {
                String component = name.substring(0, name.length() - suff.length());
                OLogBloc bloc = (OLogBloc) ca.getLogical(20, component);
                if (bloc != null) {
                    // The OPEX and CAPEX tests search the whole name, component part included.
                    // Storage cost and detailed PM-type targets count as OPEX.
                    if (name.contains(OPeriodCost.CostType.OPEX.name())
                            || name.endsWith(TARGET_SPARE_STORAGE_COST)
                            || name.contains(TARGET_ROTATING_MACHINE_PM_TYPE)) {
                        return new CATargetCompCost(bloc, name, targetType, OPeriodCost.CostType.OPEX, bloc.getComponentSubType());
                    }
                    else if (name.contains(OPeriodCost.CostType.CAPEX.name())) {
                        return new CATargetCompCost(bloc, name, targetType, OPeriodCost.CostType.CAPEX, bloc.getComponentSubType());
                    }
                    return new CATargetCompCost(bloc, name, targetType, OPeriodCost.CostType.OPEX, bloc.getComponentSubType());

                }
            }
        }
        return null;
    }

    public String getTargetType() {
        return _targetType;
    }

    public OPeriodCost.CostType getCostType() {
        return _costType;
    }

    public BlocType getBlocType() {
        return _blocType;
    }

    @Override
    public void updateEngineID() {
        StringBuffer sb = new StringBuffer();
        sb.append(_logical.getProperty("Name"));
        sb.append("_");
        sb.append(_targetType);
        _engineID = sb.toString();
    }

    @Override
    public CATarget clone() {
        return new CATargetCompCost((OLogBloc) _logical, _engineID, _targetType, _costType, _blocType);
    }

    @Override
    public String getUserFriendlyExport() {
        StringBuffer sb = new StringBuffer();
        sb.append(getTargetName());
        sb.append(" : ");
        sb.append(_targetType);
        return sb.toString();
    }

    @Override
    public boolean isConnected() {
        Document doc = _logical.getDoc();
        if (doc == null) {
            return false;
        }
        DataManager mng = doc.getLogicalManager();
        return mng.containsData(_logical);
    }

    @Override
    public String toString() {
        return getUserFriendlyExport();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (getClass().equals(obj.getClass())) {
            return ((CATargetCompCost) obj)._logical == this._logical && ((CATargetCompCost) obj)._targetType.equals(this._targetType);
        }
        return ((CATarget) obj).getEngineID().equals(this.getEngineID());
    }
}
