package ETree.Tables;

import Bool.Tables.Delegates.ModelTableScriptDelegate;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtColor;
import Cvt.TableLog.ModelTableLogWithDelegates;

/**
 * Table of consequences (type 44). It provides script results to the script delegate.
 */
public class EModelTableConsequence extends ModelTableLogWithDelegates  implements ModelTableWithScriptItemResultProvider {

    /**
     * Create a table model displaying the consequences.
     *
     * @param appl The application containing the document.
     */
    public EModelTableConsequence(Appl appl) {
        super(appl, 44);
    }

    /*
     * Delegates of the consequence table:
     * standard properties, script definition, observed flag, color and attribute values.
     */
    @Override
    protected void addDelegates() {
        addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
        // The delegate is registered under the key "ScriptTableModel", which is also used for the
        // same delegate in the sequence table.
        addDelegate("ScriptTableModel",   new ModelTableScriptDelegate(this,createUFIAvgScript()));
        addDelegate(new ModelTableLogPropCvtBool ( this, "GLOBAL_OBSERVED", "Observed"));
        addDelegate(new ModelTableLogPropCvtColor ( this, "GLOBAL_COLOR", "Color"));
        addDelegate(new ModelTableAttValuesDelegate( this ) );
    }
}
