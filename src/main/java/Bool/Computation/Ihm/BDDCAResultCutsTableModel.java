package Bool.Computation.Ihm;

import Bool.Computation.Cuts.BDDCAResultCutsBytes;
import Bool.Computation.Cuts.CutsBytesHelper;
import Bool.Computation.Cuts.NodeEvt;
import Bool.Doc.BooleanManager;
import Bool.Law.ParameterMathTypeArl;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLawParamDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

import java.util.Set;

/**
 * The table of the cut sets of a target. In the list mode, a line per cut: its order, its text,
 * its probability and its frequency. In the details mode, a line per event of each cut: the values
 * of the cut on the first line of the cut only (so that the sums of the columns count each cut
 * once), then the event: its name, the description, the "Logicals" and the law of its logical, its
 * probability, the parameters of its law and the values of its attributes.
 *
 * The columns are the ones the row filters of the cuts rely on (see FactoryCutFilters).
 */
public class BDDCAResultCutsTableModel extends ModelTableLogAbstract
{
	private static final long		serialVersionUID			= 1L;

	public static final int			IDX_ORDER					= 0;
	public static final int			IDX_CUT						= 1;
	public static final int			IDX_PROBA					= 2;
	public static final int			IDX_FREQ					= 3;
	public static final int			IDX_EVT						= 4;
	public static final int			IDX_EVT_DESC				= 5;
	public static final int			IDX_EVT_LOGICALS			= 6;
	public static final int			IDX_EVT_LAW					= 7;
	public static final int			IDX_EVT_PROBA				= 8;
	/** First column of the parameters of the laws of the events. */
	public static final int			IDX_LAW_PARAMS_FIRST_IDX	= 9;
	/** First column of the attributes of the events. */
	public static final int			IDX_ATT_VALUES_FIRST_IDX	= IDX_LAW_PARAMS_FIRST_IDX + ParameterMathTypeArl.values().length;

	private final BDDCAResultCutsBytes			_result;
	private CutsBytesHelper						_helper;
	private final boolean						_detailsMode;
	/** Details mode: first line of each cut (one more value: the number of lines). */
	private int[]								_firstRows;
	private final ModelTableLawParamDelegate	_lawModel;
	private final ModelTableAttValuesDelegate	_attValuesModel;

	/**
	 * @param doc the document (for the logicals of the events)
	 * @param result the cut sets
	 * @param helper the cuts shown (filtered, sorted, limited)
	 * @param detailsMode true for a line per event
	 */
	public BDDCAResultCutsTableModel(final Document doc, final BDDCAResultCutsBytes result, final CutsBytesHelper helper,
			final boolean detailsMode)
	{
		// Without a document, the application comes from Appl.getAppl(), no data manager is set
		// and there are no attribute columns.
		super(doc != null ? doc.getAppl() : Appl.getAppl());
		if (doc != null)
			setDataManager(doc.getLogicalManager());
		_result = result;
		_helper = helper;
		_detailsMode = detailsMode;
		computeRows();
		_lawModel = new ModelTableLawParamDelegate(this, Logical.PROP_LAW, ParameterMathTypeArl.values());
		final int[] dataTypes = getAttributeDataTypes(doc);
		// The attribute delegate exists only with at least one data type and an application. When
		// it is null, the details mode ends at the law parameters.
		_attValuesModel = (dataTypes.length > 0 && getAppl() != null)
				? new ModelTableAttValuesDelegate(getAppl(), this, IDX_ATT_VALUES_FIRST_IDX, dataTypes)
				: null;
	}

	private static int[] getAttributeDataTypes(final Document doc)
	{
		if (doc == null)
			return new int[0];
		final DataManager mng = doc.getLogicalManager();
		if (!(mng instanceof BooleanManager))
			return new int[0];
		// The attribute columns follow the iteration order of the returned set.
		final Set<Integer> types = ((BooleanManager) mng).getDataTypesInDagVarNameSpace();
		final int[] res = new int[types.size()];
		int i = 0;
		for (Integer type : types)
			res[i++] = type;
		return res;
	}

	private void computeRows()
	{
		if (!_detailsMode || _helper == null)
		{
			_firstRows = null;
			return;
		}
		final int nb = _helper.getNbCuts();
		_firstRows = new int[nb + 1];
		for (int i = 0; i < nb; i++)
			_firstRows[i + 1] = _firstRows[i] + Math.max(1, _helper.getCutOrder(i));
	}

	/**
	 * Releases the copy of the cuts shown (the cuts of the result stay).
	 */
	public void trash()
	{
		// Only a copy is trashed: never the original cuts and never the result's own helper.
		// Afterwards the row count is 0 and every cell is null.
		if (_helper != null && !_helper.isOriginal() && (_result == null || _helper != _result.getHelper()))
			_helper.trash();
		_helper = null;
		_firstRows = null;
	}

	/**
	 * @return the cuts shown
	 */
	public CutsBytesHelper getHelper()
	{
		return _helper;
	}

	public ModelTableLawParamDelegate getDelegateLawModel()
	{
		return _lawModel;
	}

	public ModelTableAttValuesDelegate getDelegateAttValuesModel()
	{
		return _attValuesModel;
	}

	public boolean isDetailsMode()
	{
		return _detailsMode;
	}

	//------------------------------------------------------------------ lines

	/**
	 * @param row a line
	 * @return the index of its cut
	 */
	public int getCutIdx(final int row)
	{
		// This finds the last cut whose first line is at or before the row, searching only the nb
		// real entries (the last entry is the total). The midpoint rounds up so that low = mid
		// always moves forward. Example with {0, 2, 3, 6}: row 4 belongs to cut 2.
		if (_firstRows == null)
			return row;
		int low = 0;
		int high = _firstRows.length - 2;
		while (low < high)
		{
			final int mid = (low + high + 1) >>> 1;
			if (_firstRows[mid] <= row)
				low = mid;
			else
				high = mid - 1;
		}
		return low;
	}

	/**
	 * @param row a line of the details mode
	 * @return the position of its event in its cut
	 */
	private int getLiteralPos(final int row)
	{
		// Example with {0, 2, 3, 6}: row 4 is at position 4 - 3 = 1 in its cut. In the list mode
		// the position is always 0.
		return _firstRows == null ? 0 : row - _firstRows[getCutIdx(row)];
	}

	private boolean isFirstRowOfCut(final int row)
	{
		return _firstRows == null || getLiteralPos(row) == 0;
	}

	/**
	 * @param row a line
	 * @return the literal of the line (details mode), or the first literal of the cut
	 */
	private int getLiteral(final int row)
	{
		final int[] cut = _helper.getCut(getCutIdx(row));
		if (cut.length == 0)
			return -1;
		// The position is clamped, so a cut with fewer literals than lines still gives its last
		// literal. An empty cut gives -1.
		return cut[Math.min(getLiteralPos(row), cut.length - 1)];
	}

	/**
	 * @param row a line
	 * @return the target of the event of the line, null in the list mode
	 */
	public CATarget getEvtTarget(final int row)
	{
		if (!_detailsMode || _helper == null)
			return null;
		final int literal = getLiteral(row);
		final NodeEvt evt = literal < 0 ? null : _helper.getEvent(literal);
		return evt == null ? null : evt.tgt;
	}

	@Override
	public Logical getLogical(final int row)
	{
		final CATarget tgt = getEvtTarget(row);
		return (tgt instanceof CATargetLogical) ? ((CATargetLogical) tgt).getLogical() : null;
	}

	//------------------------------------------------------------------ table model

	@Override
	public int getRowCount()
	{
		if (_helper == null)
			return 0;
		return _firstRows == null ? _helper.getNbCuts() : _firstRows[_firstRows.length - 1];
	}

	@Override
	public int getColumnCount()
	{
		// The list mode shows only the cut columns: order, cut, probability and frequency.
		if (!_detailsMode)
			return IDX_EVT;
		return IDX_ATT_VALUES_FIRST_IDX + (_attValuesModel == null ? 0 : _attValuesModel.getColumnCount());
	}

	@Override
	public String getColumnName(final int column)
	{
		switch (column)
		{
			case IDX_ORDER:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_ORDER");
			case IDX_CUT:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_CUT");
			case IDX_PROBA:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_PROBA");
			case IDX_FREQ:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_FREQ");
			case IDX_EVT:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_EVENT");
			case IDX_EVT_DESC:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_DESC");
			case IDX_EVT_LOGICALS:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_LOGICALS");
			case IDX_EVT_LAW:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_LAW");
			case IDX_EVT_PROBA:
				return ResAralia.getString("DLG_RESULT_CUTS_COL_EVENT_PROBA");
			default:
				// Columns from IDX_ATT_VALUES_FIRST_IDX on go to the attribute delegate. The
				// columns left between 9 and that index go to the law delegate.
				if (column >= IDX_ATT_VALUES_FIRST_IDX)
					return _attValuesModel.getColumnName(column - IDX_ATT_VALUES_FIRST_IDX);
				return _lawModel.getColumnName(column - IDX_LAW_PARAMS_FIRST_IDX);
		}
	}

	@Override
	public Class<?> getColumnClass(final int column)
	{
		switch (column)
		{
			case IDX_ORDER:
				return Integer.class;
			case IDX_PROBA:
			case IDX_FREQ:
			case IDX_EVT_PROBA:
				return Double.class;
			case IDX_CUT:
			case IDX_EVT:
			case IDX_EVT_DESC:
			case IDX_EVT_LOGICALS:
			case IDX_EVT_LAW:
				return String.class;
			default:
				if (column >= IDX_ATT_VALUES_FIRST_IDX)
					return _attValuesModel.getColumnClass(column - IDX_ATT_VALUES_FIRST_IDX);
				return _lawModel.getColumnClass(column - IDX_LAW_PARAMS_FIRST_IDX);
		}
	}

	@Override
	public Object getValueAt(final int row, final int column)
	{
		if (_helper == null)
			return null;
		final int cutIdx = getCutIdx(row);
		// In the list mode every row is the first row of its cut, so the cut values always show.
		if (column <= IDX_FREQ)
		{
			if (!isFirstRowOfCut(row))
				return null;
			switch (column)
			{
				case IDX_ORDER:
					return _helper.getCutOrder(cutIdx);
				case IDX_CUT:
					return _helper.getCutText(_helper.getCut(cutIdx));
				case IDX_PROBA:
					return _helper.getCutProba(cutIdx);
				default:
					return _helper.getCutFreq(cutIdx);
			}
		}
		final int literal = getLiteral(row);
		if (literal < 0)
			return null;
		final NodeEvt evt = _helper.getEvent(literal);
		final Logical log = getLogical(row);
		switch (column)
		{
			case IDX_EVT:
				return _helper.getLiteralName(literal);
			case IDX_EVT_DESC:
				return getText(log, Logical.PROP_DESC);
			case IDX_EVT_LOGICALS:
				// "Logicals" is read directly as a property name of the logical.
				return getText(log, "Logicals");
			case IDX_EVT_LAW:
				return getText(log, Logical.PROP_LAW);
			case IDX_EVT_PROBA:
				// A negated literal shows the complement of its event's probability. Example: 0.2
				// becomes 0.8.
				return evt == null ? null : (_helper.isNegative(literal) ? 1.0 - evt.proba : evt.proba);
			default:
				if (column >= IDX_ATT_VALUES_FIRST_IDX)
					return _attValuesModel.getValueAt(row, column - IDX_ATT_VALUES_FIRST_IDX);
				return _lawModel.getValueAt(row, column - IDX_LAW_PARAMS_FIRST_IDX);
		}
	}

	private static String getText(final Logical log, final String prop)
	{
		// An event with no logical, or with no value for the property, shows an empty text rather
		// than null.
		if (log == null)
			return "";
		final Object value = log.getProperty(prop);
		return value == null ? "" : value.toString();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		return false;
	}

	/** The cuts are results: no modification. */
	@Override
	public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int col)
	{
		return null;
	}
}
