/*
 * Table model for barrier laws over the data type code 48, filled by the delegates registered in
 * addDelegates: basic properties, law selection, the LAMBDA and PERIOD parameters, attribute
 * values and a ComputeBehavior enum column.
 */
package ETree.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Law.ParameterMathTypeArl;
import Bool.Tables.Delegates.ModelTableBoolLawParamDelegate;
import Bool.Tables.Delegates.ModelTableLogLawDelegate;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogWithDelegates;

public class EModelTableBarrierLaw extends ModelTableLogWithDelegates {

    /**
     * Create a table model displaying the barrier laws.
     *
     * @param appl The application containing the document.
     */
    public EModelTableBarrierLaw(Appl appl) {
        // The code 48 is passed literally, while ETreeLogDefineFactory ties this table to
        // ELogBarrierLaw.DATA_TYPE.
        super(appl, 48);
    }

    @Override
    protected void addDelegates() {
        addDelegate( new ModelTableLogBasic ( this, ModelTableLogBasic.PageColCfg.NO_PAGE ));
        addDelegate( new ModelTableLogLawDelegate ( this, true ) );
        // Manage standard parameters
        addDelegate( new ModelTableBoolLawParamDelegate( this, "Law", ParameterMathTypeArl.LAMBDA, ParameterMathTypeArl.PERIOD));
        addDelegate( new ModelTableAttValuesDelegate( this ) );

        // The behavior delegate is configured with setDefault(false) before it is registered,
        // after the attribute values delegate.
        final ModelTableLogPropEnum behavior = new ModelTableLogPropEnum( this, "DLG_BEHAVIOR", "Behavior", ComputeBehavior.class );
        behavior.setDefault(false);
        addDelegate( behavior );
    }

}
