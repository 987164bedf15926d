/*
 * Profile table combo box model restricted to the three flow types: FLOWS, FLOWS_LOOP and
 * FLOWS_QTY.
 */
package Petro.Util;

import Cvt.Logical.DataManager;

import Petri12.Doc.QLogTabProfils;

public class OTabProfilsFlowComboBoxModel extends OTabProfilsComboBoxModel {

	public OTabProfilsFlowComboBoxModel(DataManager mng, boolean logListener) {
		super(mng, logListener,
			QLogTabProfils.ProfilsType.FLOWS, QLogTabProfils.ProfilsType.FLOWS_LOOP, QLogTabProfils.ProfilsType.FLOWS_QTY);
	}

}
