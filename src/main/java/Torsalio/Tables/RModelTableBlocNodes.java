/*
 * Table model for node rows, built on the failure-mode table model. It adds a reliability column
 * and a behavior column, and uses a basic delegate set to PAGE_ONLY.
 */
package Torsalio.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Tables.ModelTableForFailureMode;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;

/**
 * RModelTableBlocNodes : modele de table des noeuds
 */
public class RModelTableBlocNodes extends ModelTableForFailureMode {

public RModelTableBlocNodes(final Appl appl) {
	// The public constructor fixes the type to 30. Subclasses can pass another type through the
	// protected constructor.
	this(appl,30);
	}


protected RModelTableBlocNodes(final Appl appl,
			       final int type) {
	super(appl,type);
	}

/*****************
 * Delegates Log *
 *****************/
@Override
protected void addDelegates() {
	// The superclass delegates are added first, so the reliability and behavior delegates come
	// after them.
	super.addDelegates();
	// Fiabilite
	addDelegate(new ModelTableLogPropCvtBool(this,"GLOBAL_SAFE","Reliable"));
	// Comportement
	final ModelTableLogPropEnum delegate= new ModelTableLogPropEnum(this,"DLG_BEHAVIOR","Behavior",ComputeBehavior.class);
	delegate.setDefault(false);
	addDelegate(delegate);
	}



/***********************
 * Default Table Model *
 ***********************/
@Override
protected ModelTableLogDelegate createModelTableLogBasic() {
	return new ModelTableLogBasic(this,ModelTableLogBasic.PageColCfg.PAGE_ONLY);
	}
};	// RModelTableBlocNodes
