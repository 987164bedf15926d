/*
 * Table model listing the logicals of one data type, _type, taken from the data manager. When a
 * block model list is set, that list alone supplies the rows instead. Row count, lookup, indexOf
 * and contains all follow this same choice of source.
 */
package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import java.util.ArrayList;

public abstract class ModelTableLog extends ModelTableLogDocListener {
	protected int _type;
	
	public ModelTableLog(Appl appl, int type) {
		super(appl);
		_type = type;
	}
	
	public int getType() {
		return _type;
	}
	
	@Override
	protected final ArrayList<Logical> getAllLogicals() {
		// Copies the collected logicals into a new list.
		return new ArrayList<Logical>(_dataManager.collect(_type));
	}
	
	@Override
	public int getRowCount() {
		// No data manager yet means an empty table, whereas the other accessors assert that one is
		// present.
		if (_dataManager == null)
			return 0;
		if (_blockModel != null)
			return _blockModel.size();
		return _dataManager.size(_type);
	}
	
	@Override
	public Logical getLogical(int idx) {
		assert(_dataManager != null);
		if (_blockModel != null)
			return _blockModel.get(idx);
		return _dataManager.get(_type, idx);
	}
	
	@Override
	public int indexOf(Logical log) {
		assert(_dataManager != null);
		if (_blockModel != null)
			return _blockModel.indexOf(log);
		return _dataManager.indice(_type, log);
	}
	
	@Override
	public boolean contains(Logical log) {
		assert(_dataManager != null);
		if (_blockModel != null)
			return _blockModel.contains(log);
		return _dataManager.contains(_type, log);
	}

	@Override
	protected boolean isDataForMe(Logical log) {
		return log instanceof LogVar;
	}
	
	@Override
	public boolean isTypeForMe(int dataType) {
		return dataType == _type;
	}

	@Override
	public String getFullSavingProperty() {
		return String.valueOf(_type);
	}
}
