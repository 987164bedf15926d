package ETree.Tables;

import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogWithDelegates;

import ETree.Tables.Delegates.EModelTableConsequenceMatCoeff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of the coefficients of the consequences (data type 44) in the risk matrix models: the
 * basic columns, then the coefficients of each matrix model grouped under the name of the matrix
 * (or the coefficients of one matrix model only).
 */
public class EModelTableConsequenceCoeff extends ModelTableLogWithDelegates
		implements ModelTableLogWithDelegateWithGroupedCol {

	static final long serialVersionUID = 1L;

	/** Rank of the matrix model shown, -1 for every matrix model */
	private final int _idxMatrixModel;

	/** Keys of the delegates of each matrix model, by group key (the name of the matrix) */
	private final Map<String, List<String>> _groups = new LinkedHashMap<String, List<String>>();

	/**
	 * @param appl the application
	 * @param idxMatrixModel rank of the matrix model shown, -1 for every matrix model
	 */
	public EModelTableConsequenceCoeff(Appl appl, int idxMatrixModel) {
		super(appl, LogConsequence.DATA_TYPE);
		_idxMatrixModel = idxMatrixModel;
	}

	/**
	 * @return the matrix models shown
	 */
	private List<LogMatrixModel> getMatrices() {
		List<LogMatrixModel> matrices = new ArrayList<LogMatrixModel>();
		// With no document there is no matrix model, so only the basic columns are built.
		if (getDoc() == null)
			return matrices;
		for (Iterator<? extends Logical> it = getDoc().getLogicalManager().iterator(LogMatrixModel.DATA_TYPE); it.hasNext();) {
			Logical log = it.next();
			// Entries of another class under the matrix data type are skipped.
			if (log instanceof LogMatrixModel)
				matrices.add((LogMatrixModel) log);
		}
		// A negative rank keeps every matrix model, and a rank past the end gives none. For
		// example, rank 3 with 2 models gives an empty list.
		if (_idxMatrixModel >= 0) {
			if (_idxMatrixModel < matrices.size())
				return new ArrayList<LogMatrixModel>(matrices.subList(_idxMatrixModel, _idxMatrixModel + 1));
			return new ArrayList<LogMatrixModel>();
		}
		return matrices;
	}

	@Override
	protected void addDelegates() {
		// Emptied first so each call starts with no group left from an earlier build.
		_groups.clear();
		addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		for (LogMatrixModel matrix : getMatrices()) {
			// String.valueOf turns a missing name into "null". Two models with the same name share
			// one key: the later group replaces the earlier one in the map but keeps its first
			// position.
			String groupKey = String.valueOf(matrix.getProperty("Name"));
			Group group = new Group(this, groupKey);
			group.addDelegate(new EModelTableConsequenceMatCoeff(this, matrix));
			_groups.put(groupKey, group);
		}
	}

	/**
	 * The matrix models may have changed with the document: the delegates are built again.
	 */
	@Override
	public void changeDoc(Cvt.Document doc) {
		super.changeDoc(doc);
		init();
		super.changeDoc(doc);
		// This is a structure change, not a data change, because the column count follows the
		// number of matrix models.
		fireTableStructureChanged();
	}

	@Override
	public Map<String, List<String>> getGroups() {
		return _groups;
	}

	@Override
	public boolean isGrouped(int col) {
		String key = getDelegateKey(getDelegate(col));
		// A column is grouped only when its key holds '#' past the first character. A key starting
		// with '#', or with no '#', is not grouped.
		return key != null && key.lastIndexOf('#') > 0;
	}

	@Override
	public String getGroupKey(int col) {
		return isGrouped(col) ? getGroupKey(getDelegate(col)) : null;
	}

	/**
	 * The group key is the name of the matrix model.
	 */
	@Override
	public String getGroupName(String groupKey) {
		return groupKey;
	}
}
