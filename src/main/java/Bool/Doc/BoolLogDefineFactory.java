/*
 * Describes the logical types of the boolean model as LogTypeDefine values built with
 * LogTypeDefineBuilder. Constants and attributes start from the base factory's definitions and
 * only add settings on top of them. The other types are built from scratch, each with a data type,
 * a table model class, a menu name key and the node-identifier name pattern. Both name patterns
 * are read from AlbiziaEngineManager once per factory instance.
 */
package Bool.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.SRS.SRSModelTableLog;
import Bool.Tables.BoolModelTableCst;
import Bool.Tables.ModelTableAcceptability;
import Bool.Tables.ModelTableCCF;
import Bool.Tables.ModelTableMatrixModel;
import Bool.Tables.ModelTableSysComp;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;
import Cvt.Logical.LogTypeDefineFactory;

import ETree.Tables.EModelTableBarrierLaw;
import ETree.Tables.EModelTableConsequence;

import java.util.regex.Pattern;

public class BoolLogDefineFactory  extends LogTypeDefineFactory {

    /**
     * The parameter pattern names constants and attributes; every other type defined below uses
     * the node-identifier pattern.
     */
    protected final Pattern _patternNodeIdentifier = AlbiziaEngineManager.getNodeIdentifierPattern();
    protected final Pattern _patternParameter = AlbiziaEngineManager.getParameterPattern();

    @Override
    protected LogTypeDefine createLogCst() {
        // Starts from the base constant definition and adds statistics, the parameter name pattern
        // and the boolean table model.
        return new LogTypeDefineBuilder(super.createLogCst())
                .setWithStatistics(true)
                .setNamePattern(_patternParameter)
                .setTableModel(BoolModelTableCst.class)
                .createLogTypeDefine();
    }

    @Override
    protected LogTypeDefine createLogAttribut() {
        // Only the name rule differs from the base attribute definition.
        return new LogTypeDefineBuilder(super.createLogAttribut())
                .setNamePattern(_patternParameter)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createLogCCF() {
        // Renumberable, renamable and batch-modifiable with statistics, but unlike system
        // components it does not set cleanable.
        return new LogTypeDefineBuilder()
                .setDataType(51)
                .setPropNameDefined(true)
                .setIsData(true)
                .setWithStatistics(true)
                .setWithBatchModifier(true)
                .setTableModel(ModelTableCCF.class)
                .setTypeNameKey("MENU_NET_CCF")
                .setShortName("ccf")
                .setNamePattern(_patternNodeIdentifier)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .createLogTypeDefine();

    }

    protected LogTypeDefine createLogSysComp() {
        // Cleanable with statistics, but sets neither a short name nor a batch modifier; the data
        // type comes from BoolLogSysComponent rather than a literal.
        return new LogTypeDefineBuilder()
                .setDataType(BoolLogSysComponent.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsData(true)
                .setIsCleanable(true)
                .setWithStatistics(true)
                .setTableModel(ModelTableSysComp.class)
                .setTypeNameKey("MENU_NET_SYS_COMPS")
                .setNamePattern(_patternNodeIdentifier)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createELogConsequence() {
        // Among the definitions built from scratch here, the only one with both statistics and
        // attributes; it is also switchable, cleanable and batch-modifiable.
        return new LogTypeDefineBuilder()
                .setDataType(LogConsequence.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsData(true)
                .setIsSwitchable(true)
                .setIsCleanable(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_NET_CONSEQUENCE")
                .setShortName("consequence")
                .setWithBatchModifier(true)
                .setTableModel(EModelTableConsequence.class)
                .setNamePattern(_patternNodeIdentifier)
                .setWithStatistics(true)
                .setWithAttribut(true)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createELogBarrierLaw() {
        // Same flags as a consequence, except that statistics are not set.
        return new LogTypeDefineBuilder()
                .setDataType(48)
                .setPropNameDefined(true)
                .setIsData(true)
                .setIsSwitchable(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setIsCleanable(true)
                .setTypeNameKey("MENU_NET_BARRIER_LAW")
                .setShortName("barrier")
                .setWithBatchModifier(true)
                .setTableModel(EModelTableBarrierLaw.class)
                .setNamePattern(_patternNodeIdentifier)
                .setWithAttribut(true)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createELogAcceptability() {
        // Switchable, renumberable and renamable, but sets no cleanable flag, batch modifier or
        // statistics.
        return new LogTypeDefineBuilder()
                .setDataType(LogAcceptability.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsData(true)
                .setIsSwitchable(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_ACCEPTABILITIES_LEVEL")
                .setShortName("acceptability")
                .setTableModel(ModelTableAcceptability.class)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createELogMatrixModel() {
        // Same flags as an acceptability, plus statistics.
        return new LogTypeDefineBuilder()
                .setDataType(LogMatrixModel.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsData(true)
                .setIsSwitchable(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_MATRIX_MODEL")
                .setShortName("matrix")
                .setTableModel(ModelTableMatrixModel.class)
                .setNamePattern(_patternNodeIdentifier)
                .setWithStatistics(true)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createSRS() {
        // Among the definitions built from scratch here, the only one that does not set
        // renumberable; it carries attributes and has no short name.
        return new LogTypeDefineBuilder()
                .setDataType(55)
                .setPropNameDefined(true)
                .setWithAttribut(true)
                .setTypeNameKey("SRS_REQUIREMENTS")
                .setIsData(true)
                .setIsSwitchable(true)
                .setIsRenamable(true)
                .setNamePattern(_patternNodeIdentifier)
                .setTableModel(SRSModelTableLog.class)
                .createLogTypeDefine();
    }
}
