/*
 * A combo box model over the logicals of one or more data types that also accepts typed names.
 * setSelectedItem turns a String into the first logical with that name, searching the types in the
 * order given. modified rebuilds the items from the data manager.
 */
package Petro.Box;

import Cvt.Box.ComboWithDataManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/***************************************************/
/*  Combo box model of logicals                    */
/***************************************************/
public class OLogComboModelEditable extends DefaultComboBoxModel<Object> implements ComboWithDataManager {
	private final DataManager _mng;
	private final int[] _types;

	public OLogComboModelEditable(DataManager mng, int... types) {
		// Initial items keep the manager's order for all types; only modified sorts them.
		this(mng, mng.logicals(types).toArray(), types);
	}

	public OLogComboModelEditable(DataManager mng, Object[] items, int... types) {
		super(items);
		_mng = mng;
		_types = types;
	}

	@Override
	public DataManager getDataManager() {
		return _mng;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// A name with no matching logical is selected as the plain String itself.
		if (anObject != null && anObject instanceof String) {
			Logical log = getLogical((String) anObject, _types);
			if (log != null) {
				super.setSelectedItem(log);
				return;
			}
		}
		super.setSelectedItem(anObject);
	}

	protected final Logical getLogical(String name, int... types) {
		for (int dataType : types) {
			Logical log = _mng.findByName(dataType, name);
			if (log != null) {
				return log;
			}
		}
		return null;
	}

	@Override
	public void modified() {
		removeAllElements();
		List<Logical> logicals = new ArrayList<Logical>();
		// Each type's logicals are sorted by name, then appended in _types order, so types {A, B}
		// list A's sorted logicals before B's rather than one merged sort.
		for (int dataType : _types) {
			List<Logical> lst = new ArrayList<Logical>(_mng.logicals(dataType));
			Collections.sort(lst, new LogComparatorName());
			logicals.addAll(lst);
		}
		for (Logical log : logicals) {
			addElement(log);
		}
	}
}
