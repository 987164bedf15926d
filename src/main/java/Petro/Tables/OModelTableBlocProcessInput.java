/*
 * Declares the process input table: the basic bloc columns, then the profile array and its
 * coefficient, both bound to OComponentWithProfile.PROP_PROFILES, then the attribute value
 * columns.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.OComponentWithProfile;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;

/**
 * Table des entrées process : tableau de profils de production et coefficient appliqué, puis
 * attributs.
 */
@SuppressWarnings("serial")
public class OModelTableBlocProcessInput extends ModelTableLogWithDelegates
{
	public OModelTableBlocProcessInput(Appl appl)
	{
		super(appl, 71);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(new OModelTableDelegateBlocBasic.Profile(this, "DLG_EDIT_BLOC_PROCESS_INPUT_PROFILES", OComponentWithProfile.PROP_PROFILES));
		// The coefficient column is given the same PROP_PROFILES key as the profile column above
		// it.
		addDelegate(new OModelTableDelegateBlocBasic.ProfileCoeff(this, "DLG_PROFILS_TAB_COEFF", OComponentWithProfile.PROP_PROFILES));
		addDelegate(new ModelTableAttValuesDelegate(this));
	}
}
