/*
 * Table model for utility output blocs: it keeps the parent's columns unchanged, accepts only
 * OLogBlocUtilityOutput rows and narrows the set of default columns.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocUtilityOutput;

public class OModelTableBlocUtilityOutput extends OModelTableBlocAbstract {

	
	
	/***********************************************************************************************
	 * CONSTRUCTORS
	 **********************************************************************************************/
	
	public OModelTableBlocUtilityOutput(Appl appl) {
		super(appl, 76);
	}

	
	
	/***********************************************************************************************
	 * ABSTRACTMODELTABLE IMPLEMENTATION
	 **********************************************************************************************/

	/** Pour vérifier que le logical est bien un OLogBlocUtilityOutput. */
	@Override
	protected boolean isDataForMe(Logical log) {
		return (log instanceof OLogBlocUtilityOutput);
	}
	
	@Override
	public int[] getDefaultCols() {
		// Only indices 0, 1 and 3 are in the default set; index 2 is left out, as in the utility
		// input table.
		return new int[] { 0, 1, 3};
	}

	
}
