/*
 * Supplies the type definitions for event tree documents: getDefines takes the list built by the
 * parent Boolean factory and appends one definition per event tree type. Each definition comes
 * from a small builder method that chains LogTypeDefineBuilder setters and ends with
 * createLogTypeDefine. The builders differ in which flags, resource keys, short names and table
 * model classes they set, and every builder shown here uses the shared _patternNodeIdentifier name
 * pattern. ETreeManager returns a new instance of this factory from getFactory.
 */
package ETree.Doc;

import Bool.Doc.BoolLogDefineFactory;
import Bool.Tables.ModelTableAcceptability;
import Bool.Tables.ModelTableMatrixModel;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import ETree.Tables.EModelTableBarrier;
import ETree.Tables.EModelTableBarrierLaw;
import ETree.Tables.EModelTableConsequence;
import ETree.Tables.EModelTableInitialEvent;
import ETree.Tables.EModelTableSequence;

import java.util.List;

public class ETreeLogDefineFactory extends BoolLogDefineFactory {

    /**
     * Returns the inherited data type definitions extended with the event tree ones.
     * Each LogTypeDefine describes a specific data type, its properties and features.
     *
     * @return the list of defined data types.
     */
    @Override
    public List<LogTypeDefine> getDefines() {
        // The parent's definitions come first, and this method appends to that same returned list
        // instead of building a new one, so the list the parent returns must accept add calls.
        final List<LogTypeDefine> defines = super.getDefines();

        // Event tree structure types come first: initial events, tree nodes and the links between
        // them.
        defines.add(createELogInitialEvent());
        defines.add(createELogNode());
        defines.add(createELogLink());

        // Each call adds exactly one entry, so thirteen definitions are appended in all: the typed
        // items, the two column types, then acceptability, matrix, CCF and system component
        // definitions.
        defines.add(createELogSequence());
        defines.add(createELogConsequence());
        defines.add(createELogBarrier());
        defines.add(createELogBarrierLaw());
        defines.add(createELogInitialEventColumn());

        defines.add(createELogSequenceColumn());
        defines.add(createELogAcceptability());
        defines.add(createELogMatrixModel());
        defines.add(createLogCCF());
        defines.add(createLogSysComp());

        return defines;
    }

    /**
     * Unlike the node and link definitions, this one names a table model, so initial events get
     * their own editing table, plus a short name and batch modification.
     */
    protected LogTypeDefine createELogInitialEvent() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogInitEvt.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_NET_INIT_EVT")
                .setShortName("initEvt")
                .setWithBatchModifier(true)
                .setTableModel(EModelTableInitialEvent.class)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }

    /**
     * Nodes are renamable and renumberable with statistics, but set no short name, batch modifier
     * or table model, so no dedicated table is attached by this definition.
     */
    protected LogTypeDefine createELogNode() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogNodeBarrier.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_NET_NODE")
                .setNamePattern(_patternNodeIdentifier)
                .setWithStatistics(true)
                .createLogTypeDefine();
    }

    /**
     * Links are the only type here that turns autonaming off and that is not marked renamable, and
     * they carry no menu key; ETreeManager.isLink and getLinkDataType both answer with this same
     * ELogLink.DATA_TYPE.
     */
    protected LogTypeDefine createELogLink() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogLink.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsAutonameAllowed(false)
                .setIsRenumberable(true)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }

    /**
     * Sequences take the initial event settings and add statistics; their table,
     * EModelTableSequence, also lets each sequence name its consequences.
     */
    protected LogTypeDefine createELogSequence() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogSequence.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_NET_SEQUENCE")
                .setShortName("sequence")
                .setWithBatchModifier(true)
                .setTableModel(EModelTableSequence.class)
                .setNamePattern(_patternNodeIdentifier)
                .setWithStatistics(true)
                .createLogTypeDefine();
    }

    /**
     * This, the acceptability and the matrix builders are the three that pass a literal type code
     * instead of a DATA_TYPE constant; 44 is also the code the consequence table and the sequence
     * table's consequence editor use. Consequences and barrier laws are the only types here
     * flagged both cleanable and with attributes.
     */
    @Override
    protected LogTypeDefine createELogConsequence() {
        return new LogTypeDefineBuilder()
                .setDataType(44)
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
    
    /**
     * Barriers have a table and statistics but, unlike barrier laws, no short name, batch modifier
     * or data and switchable flags.
     */
    protected LogTypeDefine createELogBarrier() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogBarrier.DATA_TYPE)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setTypeNameKey("MENU_NET_BARRIER")
                .setTableModel(EModelTableBarrier.class)
                .setNamePattern(_patternNodeIdentifier)
                .setWithStatistics(true)
                .createLogTypeDefine();
    }
    
    /**
     * Overrides the parent's barrier law builder; the table it names, EModelTableBarrierLaw, is
     * also the model EPanelEditBarrierLaw edits, and that panel casts its rows to ELogBarrierLaw.
     */
    @Override
    protected LogTypeDefine createELogBarrierLaw() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogBarrierLaw.DATA_TYPE)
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
    
    /**
     * The two column types use identical minimal settings and differ only in their data type
     * constants; neither has a menu key, short name or table model.
     */
    protected LogTypeDefine createELogInitialEventColumn() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogColumn.INIT_EVENT_COLUMN)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }
    
    protected LogTypeDefine createELogSequenceColumn() {
        return new LogTypeDefineBuilder()
                .setDataType(ELogColumn.SEQUENCE_COLUMN)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }

    /**
     * The acceptability and matrix model overrides take their table models from the Boolean
     * package rather than the event tree tables, and are flagged data and switchable but not
     * cleanable.
     */
    @Override
    protected LogTypeDefine createELogAcceptability() {
        return new LogTypeDefineBuilder()
                .setDataType(58)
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

    /**
     * Of these two, only the matrix model also enables statistics.
     */
    @Override
    protected LogTypeDefine createELogMatrixModel() {
        return new LogTypeDefineBuilder()
                .setDataType(57)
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

}
