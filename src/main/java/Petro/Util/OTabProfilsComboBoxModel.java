/*
 * Combo box model that lists only the profile tables whose Type property is one of the types
 * passed to the constructor. It wraps a data-type 107 model from the given manager, with a filter
 * and the no-value set to null.
 */
package Petro.Util;

import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Logical.DataManager;
import Cvt.TableLog.FilterDataComboBoxModelWithNoValue;

import Petri12.Doc.QLogTabProfils;

import java.util.HashSet;
import java.util.Set;

public class OTabProfilsComboBoxModel extends FilterDataComboBoxModelWithNoValue {

	public OTabProfilsComboBoxModel(DataManager mng, boolean logListener, QLogTabProfils.ProfilsType...allowedTypes) {
		// With no types given, the set is empty and the filter matches no table.
		Set<QLogTabProfils.ProfilsType> set = new HashSet<QLogTabProfils.ProfilsType>();
		for (QLogTabProfils.ProfilsType t : allowedTypes) {
			set.add(t);
		}

		DataComboBoxModelLog model = new DataComboBoxModelLog(mng, logListener, 107);
		model.setNoValue(null);
		FilterWithNoValue filter = new FilterWithNoValue() {
			@Override
			public boolean matchFilterEx(Object obj) {
				QLogTabProfils tab = (QLogTabProfils) obj;
				QLogTabProfils.ProfilsType type = (QLogTabProfils.ProfilsType) tab.getProperty("Type");

				return set.contains(type);
			}
		};

		// The model and the filter are both set before initFilteredModel runs.
		this.setDataComboBoxModelLogWithNoValue(model);
		this.setFilterWithNoValue(filter);

		initFilteredModel();
	}

}
