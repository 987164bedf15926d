package TalveVel.Doc;

import TalveVel.Tables.BModelTableBloc;
import TalveVel.Tables.BModelTableConnectors;

import Bool.Doc.BoolLogDefineFactory;

import Cvt.Bloc.BlocLogDefineFactory;
import Cvt.Logical.LogTypeDefine;

import java.util.List;

/** The Bloc Log Type Defines.
* 
*/
public class BBlocLogDefineFactory
        extends BoolLogDefineFactory
        implements BlocLogDefineFactory {
    /** @see Cvt.Bloc.BlocLogDefineFactory#getDefines */
    @Override
    public List<LogTypeDefine> getDefines() {
        // The list from the parent factory is extended in place, so the Boolean defines come first
        // and the bloc defines follow in this fixed order.
        List<LogTypeDefine> defines = super.getDefines();
        defines.add(createLogBloc());
        defines.add(createLogConnect());
        defines.add(createLogLink());
        defines.add(createLogCCF());
        defines.add(createLogSysComp());
        return defines;
    }
    
    /** Create LogType Define for {@link LogBloc Bloc}.
     * @return created LogType Define;
     */
    protected LogTypeDefine createLogBloc() {
        // Blocs and connectors share the node identifier pattern and take batch modifiers and a
        // table model, which links do not.
        return createLogBlocEx()
                .setWithBatchModifier(true)
                .setTableModel(BModelTableBloc.class)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }
    /** Create LogType Define for {@link LogConnect Connector}.
     * @return created LogType Define;
     */
    protected LogTypeDefine createLogConnect() {
        return createLogConnectEx()
                .setWithBatchModifier(true)
                .setTableModel(BModelTableConnectors.class)
                .setNamePattern(_patternNodeIdentifier)
                .createLogTypeDefine();
    }
    
    /** Create LogType Define for {@link LogLink Link} {@link Logical}
     * Element.
     * @return created LogType Define;
     */
    protected LogTypeDefine createLogLink() {
        // Links are named with the parameter pattern rather than the node identifier pattern, and
        // get no table model or batch modifier.
        return createLogLinkEx()
                .setNamePattern(_patternParameter)
                .createLogTypeDefine();
    }
}
