package Bool.Tables;

import Bool.BoolMultiAppl;
import Bool.Law.ParameterMathTypeArl;
import Bool.Tables.Delegates.ModelTableBoolLawParamDelegate;
import Bool.Tables.Delegates.ModelTableLogBoolRef;
import Bool.Tables.Delegates.ModelTableLogLawDelegate;
import Bool.Tables.Delegates.ModelTableScriptDelegate;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.ModelTableLogWithDelegates;

/**
 * Base of the different table models to deal with failures modes.
 */
public abstract class ModelTableForFailureMode extends ModelTableLogWithDelegates implements ModelTableWithScriptItemResultProvider {

    /**
     * Constructor
     *
     * @param appl application
     * @param type data type managed
     */
    protected ModelTableForFailureMode(Appl appl, int type) {
        super(appl, type);
    }

    @Override
    protected void addDelegates() {
        // Order of addDelegate calls sets the column order: basic, law, reference, observables,
        // script, parameters, attributes.
        addDelegate("BasicTableModel", createModelTableLogBasic());
        addDelegate("LawTableModel", new ModelTableLogLawDelegate(this, true));
        // The reference column exists only in the multi application.
        if( _appl instanceof BoolMultiAppl ) addDelegate("BoolRef", new ModelTableLogBoolRef(this));
        addObservableDelegates();
        if (withScripts())
            addDelegate("ScriptTableModel", new ModelTableScriptDelegate(this));
        if (withParamsDetails())
            addDelegate("LawParamTableModel", new ModelTableBoolLawParamDelegate(this, "Law",
                    ParameterMathTypeArl.LAMBDA, ParameterMathTypeArl.PERIOD));
        addDelegate(new ModelTableAttValuesDelegate(this));
    }

    /**
     * @return true if the script part shall be integrated, false otherwise.
     */
    protected boolean withScripts() {
        return true;
    }

    /**
     * @return true if the detailed parameters shall be integrated, false otherwise.
     */
    protected boolean withParamsDetails() {
        return true;
    }

    /**
     * @return the delegate in charge of some of the columns of the table.
     */
    protected abstract ModelTableLogDelegate createModelTableLogBasic();

    /**
     * Adds observable delegates
     */
    protected void addObservableDelegates() {
        // Both observation flags are shown as false when not set.
        addDelegate(new ModelTableLogPropCvtBool(this, "GLOBAL_OBSERVED", "Observed").setDefault(false));
        addDelegate(new ModelTableLogPropCvtBool(this, "DLG_EDIT_TIME_SPENT_COLUMN_TITLE", "ObservedTimeSpent").setDefault(false));
    }
}
