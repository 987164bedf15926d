/*
 * Builds the list of type definitions for the risk model by appending risk-specific entries to
 * those of the boolean factory. Each create method fills in a LogTypeDefineBuilder chain, either
 * from scratch or, in the two overrides, starting from the parent's definition so that only the
 * listed settings change. getDefines is the single point where all of them are gathered, in a
 * fixed order.
 */
package Risk.Doc;

import Bool.Doc.BoolLogDefineFactory;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import Risk.Tables.DModelTableBarrierNormal;
import Risk.Tables.DModelTableLopa;
import Risk.Tables.DModelTableStates;
import Risk.Utils.LopaComparator;

import java.util.List;

public class DNetLogDefineFactory extends BoolLogDefineFactory {

    @Override
    public List<LogTypeDefine> getDefines() {
        // The risk definitions are appended after the parent's entries; the barrier-law and
        // consequence entries come from the overrides in this class.
        List<LogTypeDefine> defines = super.getDefines();
        defines.add(createDLogStateNode());
        defines.add(createDLogState());
        defines.add(createDLogBarrierNode());
        defines.add(createDLogLink());
        defines.add(createDLogLopaDetailled());
        defines.add(createDLogLopaWithoutIntermediate());
        defines.add(createDLogLopaSimplifiedER());
        defines.add(createDLogLopaSimplifiedBarStudy());
        defines.add(createELogBarrierLaw());
        defines.add(createELogConsequence());
        defines.add(createELogAcceptability());
        defines.add(createELogMatrixModel());
        defines.add(createLogCCF());
        defines.add(createSRS());
        defines.add(createLogSysComp());
        return defines;
    }

    @Override
    protected LogTypeDefine createELogBarrierLaw() {
        // Starts from the parent's barrier-law definition and changes only these settings:
        // excluded from PDF printing as data, with statistics, a risk name key and the
        // DModelTableBarrierNormal table model.
        return new LogTypeDefineBuilder(super.createELogBarrierLaw())
            .setIsNotPDFPrintableAsData(true)
            .setWithStatistics(true)
            .setTypeNameKey("GLOBAL_RISK_BARRIER_LAW")
            .setTableModel(DModelTableBarrierNormal.class)
            .createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createELogConsequence() {
        return new LogTypeDefineBuilder(super.createELogConsequence())
            .setTypeNameKey("GLOBAL_RISK_CONSEQUENCE")
            .createLogTypeDefine();
    }

    /**
     * Data type 304 must match DLogStateNode.getDataType. Nodes are renumberable and renamable,
     * follow the shared identifier pattern and are hidden from script display.
     */
    protected LogTypeDefine createDLogStateNode() {
        return new LogTypeDefineBuilder()
            .setDataType(304)
            .setPropNameDefined(true)
            .setIsRenumberable(true)
            .setIsRenamable(true)
            .setTypeNameKey("GLOBAL_RISK_STATE")
            .setShortName("riskstatenode")
            .setIsScriptDisplayable(false)
            .setNamePattern(_patternNodeIdentifier)
            .createLogTypeDefine();
    }

    /**
     * The only definition here marked as data, switchable and cleanable, and the only one with
     * attributes; it is shown through DModelTableStates.
     */
    protected LogTypeDefine createDLogState() {
        return new LogTypeDefineBuilder()
            .setDataType(DLogState.DATA_TYPE)
            .setPropNameDefined(true)
            .setIsCleanable(true)
            .setWithStatistics(true)
            .setWithAttribut(true)
            .setTypeNameKey("GLOBAL_RISK_STATE_INTERN")
            .setShortName("riskevent")
            .setIsData(true)
            .setIsSwitchable(true)
            .setIsRenumberable(true)
            .setIsRenamable(true)
            .setNamePattern(_patternNodeIdentifier)
            .setTableModel(DModelTableStates.class)
            .createLogTypeDefine();
    }

    /**
     * Unlike the state-node definition, the barrier node has no short name and no script-display
     * setting.
     */
    protected LogTypeDefine createDLogBarrierNode() {
        return new LogTypeDefineBuilder()
            .setDataType(301)
            .setPropNameDefined(true)
            .setIsRenumberable(true)
            .setIsRenamable(true)
            .setTypeNameKey("GLOBAL_BARRIER")
            .setNamePattern(_patternNodeIdentifier)
            .createLogTypeDefine();
    }

    /**
     * Links are renumberable but, unlike the nodes, have neither renaming nor a name-defined
     * setting.
     */
    protected LogTypeDefine createDLogLink() {
        return new LogTypeDefineBuilder()
            .setDataType(DLogLink.DATA_TYPE)
            .setIsRenumberable(true)
            .setTypeNameKey("GLOBAL_LINKS")
            .setNamePattern(_patternNodeIdentifier)
            .createLogTypeDefine();
    }

    /**
     * LOPA entries have no ID property and need a name, but names may repeat and are never
     * generated automatically; LopaComparator fixes their order in the tree.
     */
    protected LogTypeDefine createDLogLopaDetailled() {
        return new LogTypeDefineBuilder()
            .setDataType(303)
            .setPropIdDefined(false)
            .setWithStatistics(true)
            .setTypeNameKey("GLOBAL_LOPA")
            .setShortName("Lopa")
            .setIsScriptDisplayable(false)
            .setPropNameDefined(true)
            .setPropNameUnique(false)
            .setIsAutonameAllowed(false)
            .setTreeRankComparator(new LopaComparator())
            .setNamePattern(_patternNodeIdentifier)
            .setTableModel(DModelTableLopa.class)
            .createLogTypeDefine();
    }

    
    /**
     * This variant and the next two (305, 306, 307) share the same settings and differ only in
     * data type. None has the statistics, short name, script-display setting or table model of the
     * detailed variant.
     */
    protected LogTypeDefine createDLogLopaWithoutIntermediate() {
        return new LogTypeDefineBuilder()
            .setDataType(305)
            .setPropIdDefined(false)
            .setPropNameDefined(true)
            .setPropNameUnique(false)
            .setTreeRankComparator(new LopaComparator())
            .setIsAutonameAllowed(false)
            .setNamePattern(_patternNodeIdentifier)
            .createLogTypeDefine();
    }

    protected LogTypeDefine createDLogLopaSimplifiedER() {
        return new LogTypeDefineBuilder()
            .setDataType(306)
            .setPropIdDefined(false)
            .setPropNameDefined(true)
            .setPropNameUnique(false)
            .setTreeRankComparator(new LopaComparator())
            .setIsAutonameAllowed(false)
            .setNamePattern(_patternNodeIdentifier)
            .createLogTypeDefine();
    }

    protected LogTypeDefine createDLogLopaSimplifiedBarStudy() {
        return new LogTypeDefineBuilder()
            .setDataType(307)
            .setPropIdDefined(false)
            .setPropNameDefined(true)
            .setPropNameUnique(false)
            .setTreeRankComparator(new LopaComparator())
            .setIsAutonameAllowed(false)
            .setNamePattern(_patternNodeIdentifier)
            .createLogTypeDefine();
    }
}
