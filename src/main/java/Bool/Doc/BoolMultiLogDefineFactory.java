/*
 * Extends the inherited list of logical type definitions with seven more, and specializes the
 * barrier law definition so that it keeps statistics, cannot be printed to PDF as data, uses its
 * own name key and uses DModelTableBarrierNormal as its table model.
 */
package Bool.Doc;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import Risk.Tables.DModelTableBarrierNormal;

import java.util.List;

public class BoolMultiLogDefineFactory extends BoolLogDefineFactory {

    @Override
    public List<LogTypeDefine> getDefines() {
        // The list from super is extended in place, so it has to be mutable.
        List<LogTypeDefine> defines = super.getDefines();
        
        defines.add(createLogCCF());
        defines.add(createLogSysComp());
        defines.add(createSRS());
        defines.add(createELogAcceptability());
        defines.add(createELogBarrierLaw());
        defines.add(createELogMatrixModel());
        defines.add(createELogConsequence());
                
        return defines;
    }
    
    @Override
    protected LogTypeDefine createELogBarrierLaw() {
        
        // Starts from the inherited barrier law definition and changes only the four settings
        // below.
        return new LogTypeDefineBuilder(super.createELogBarrierLaw())
                .setIsNotPDFPrintableAsData(true)
                .setWithStatistics(true)
                .setTypeNameKey("GLOBAL_RISK_BARRIER_LAW")
                .setTableModel(DModelTableBarrierNormal.class)
                .createLogTypeDefine();
    }
}
