/*
 * Sets the column layout of the bloc table. The inherited failure-mode columns come first, then a
 * negation checkbox and a behavior combo listing ComputeBehavior values. An observed-cuts checkbox
 * follows the inherited observable columns.
 */
package TalveVel.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Tables.ModelTableForFailureMode;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;

public class BModelTableBloc extends ModelTableForFailureMode {
	
	public BModelTableBloc(Appl appl) {
		super(appl, 20);
	}
	
	@Override
	protected void addDelegates() {
		// The inherited columns are added first, so the Neg and Behavior columns come after them.
		super.addDelegates();
		
		// Ajout de la colonne representant la negation du block
		addDelegate(new ModelTableLogPropCvtBool(this, "GLOBAL_NEGATE", "Neg"));
		
		// Ajout de la comboBox pour affecter le comportement d'un Block
		ModelTableLogPropEnum tableForDefaultBehaviors = new ModelTableLogPropEnum(this, "DLG_BEHAVIOR", "Behavior", ComputeBehavior.class);
		tableForDefaultBehaviors.setDefault(false);
		addDelegate(tableForDefaultBehaviors);
	}
	
	@Override
	protected ModelTableLogDelegate createModelTableLogBasic() {
		// The basic log columns use the PageColCfg.PAGE_ONLY page configuration.
		return new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.PAGE_ONLY);
	}
	
	@Override
	protected void addObservableDelegates() {
		super.addObservableDelegates();
		// The observed-cuts column is appended only after the parent's observable delegates.
		addDelegate(new ModelTableLogPropCvtBool(this, "DLG_EDIT_OBSERVED_CUTS_COLUMN_TITLE", "ObservedCuts").setDefault(false));
	}
}
