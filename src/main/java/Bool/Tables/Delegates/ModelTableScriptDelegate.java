package Bool.Tables.Delegates;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDResultScriptUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.WithOutVarNode;
import Bool.Res.ResAralia;
import Bool.Tables.ModelTableWithScriptItemResult;
import Bool.Tables.ResultCellRenderer;

import Computation.Bank.BankListenner;
import Computation.Bank.BankNode;
import Computation.Bank.ResultBank;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.ApplOptionsCreator;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Script.ScriptItemResult;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Exception.GrifException;
import Util.Math.RateUnit;

import javax.swing.table.TableCellRenderer;

/**
 * Delegate of a table of logicals: one column that shows, for each logical, the result of the
 * computations chosen by a script (by default the mean of the unavailability over the time), read
 * in the case analysis displayed by the result bank of the document. The column listens to this
 * bank, so that the table shows the results of a computation as soon as they are kept.
 */
public class ModelTableScriptDelegate extends ModelTableLogDelegate implements ModelTableWithScriptItemResult, BankListenner
{
	/** The script of the column. */
	protected ScriptItemResult _scriptResult;

	/** The document whose results are shown, null when none. */
	private Document _resultDoc;

	/**
	 * A column of the mean unavailability.
	 *
	 * @param baseTableModel the table model
	 */
	public ModelTableScriptDelegate(final ModelTableLogAbstract baseTableModel)
	{
		// The third item of the path is the target. It is null here and is set for each row by
		// updateScriptResult.
		this(baseTableModel, new ScriptItemResult(null, new Object[] { 100, BDDComputeTypes.PR, null }, "value",
				ScriptItemResult.AVG, null));
	}

	/**
	 * @param baseTableModel the table model
	 * @param script the script of the column
	 */
	public ModelTableScriptDelegate(final ModelTableLogAbstract baseTableModel, final ScriptItemResult script)
	{
		super(baseTableModel);
		_scriptResult = script;
		// The column listens to the result bank of the table's document from the moment it is
		// built.
		changeResultBank(baseTableModel.getDoc());
	}

	// ---------------------------------------------------------------------------
	// -- ModelTableWithScriptItemResult
	// ---------------------------------------------------------------------------

	@Override
	public ScriptItemResult getScript()
	{
		return _scriptResult;
	}

	@Override
	public void setScript(final ScriptItemResult script)
	{
		_scriptResult = script;
	}

	@Override
	public void changeResultBank(final Document doc)
	{
		// The old bank is left before the new one is joined, so the delegate listens to one bank
		// at most.
		if (_resultDoc != null && _resultDoc.getResultBank() != null)
			_resultDoc.getResultBank().removeListenner(this);
		_resultDoc = doc;
		// A null document, or one without a bank, leaves the delegate listening to nothing;
		// getResultDoc then falls back to the table's document.
		if (doc != null && doc.getResultBank() != null)
			doc.getResultBank().addListenner(this);
	}

	// ---------------------------------------------------------------------------
	// -- BankListenner
	// ---------------------------------------------------------------------------

	@Override
	public void addBankNode(final BankNode parent, final BankNode child)
	{
		// the column shows the case displayed (see changeDefaultDisplayedCase)
	}

	@Override
	public void removeBankNode(final BankNode parent, final BankNode child)
	{
		// the column shows the case displayed (see changeDefaultDisplayedCase)
	}

	/** New results kept in a case: the table shows them. */
	@Override
	public void changeBankNode(final BankNode node)
	{
		// The whole table is refreshed because any row may read the case that changed.
		getBaseTableModel().fireTableDataChanged();
	}

	@Override
	public void changeDefaultDisplayedCase(final CaseAnalysis oldCa, final CaseAnalysis ca)
	{
		getBaseTableModel().fireTableDataChanged();
	}

	// ---------------------------------------------------------------------------
	// -- Results
	// ---------------------------------------------------------------------------

	private Document getResultDoc()
	{
		// Falls back to the table's document when no result document was set.
		return _resultDoc != null ? _resultDoc : getDoc();
	}

	/**
	 * @return the case analysis whose results are shown, null when none
	 */
	protected CaseAnalysis getCaseAnalysis()
	{
		final Document doc = getResultDoc();
		if (doc == null)
			return null;
		final ResultBank bank = doc.getResultBank();
		if (bank == null)
			return null;
		// A displayed case, when one is defined, wins over the default case analysis.
		if (bank.isDisplayedCaseDefined())
			return bank.getDisplayedCase();
		return bank.getDefaultCaseAnalysis();
	}

	/**
	 * @param log a logical of the table
	 * @return the name of its variable in the computations
	 */
	protected String getEngineId(final Logical log)
	{
		// The order matters for a logical that is several of these: the out variable name comes
		// first, then the DAG variable name, then the quoted export name.
		if (log instanceof WithOutVarNode)
			return ((WithOutVarNode) log).getOutVariableName();
		if (log instanceof DagVariable)
			return ((DagVariable) log).getVariableName();
		return AlbiziaEngineManager.quote(log.getExport());
	}

	/**
	 * @param log a logical of the table
	 * @return its target in the case analysis shown, null when there is none
	 * @throws WrongResultsComputationException when the target cannot be found
	 */
	public CATarget getCATarget(final Logical log) throws WrongResultsComputationException
	{
		final CaseAnalysis ca = getCaseAnalysis();
		if (ca == null || log == null || log.getDoc() == null)
			return null;
		final String engineId = getEngineId(log);
		if (engineId == null)
			return null;
		return ca.getTarget(log.getDoc().getLogicalManager().getComputeHelper(), engineId);
	}

	/**
	 * Points the script at the result of a logical in the case analysis shown.
	 *
	 * @param log the logical
	 */
	protected void updateScriptResult(final Logical log)
	{
		// One script serves every row. Each read re-points it, so its result only holds for the
		// logical of the last call.
		if (_scriptResult == null)
			return;
		final CaseAnalysis ca = getCaseAnalysis();
		_scriptResult.setCa(ca);
		final Object[] path = _scriptResult.getResultPath();
		// A path with fewer than three items has no target slot; only the case analysis is
		// updated.
		if (path == null || path.length < 3)
			return;
		// A copy is set rather than writing into the array the script returned.
		final Object[] newPath = path.clone();
		try
		{
			newPath[2] = getCATarget(log);
		}
		catch (WrongResultsComputationException e)
		{
			// A target that cannot be found is treated as no target.
			newPath[2] = null;
		}
		_scriptResult.setResultPath(newPath);
	}

	/**
	 * @return the rate unit chosen in the document options (Display / PreferredUnitRate) for the
	 *         results that are rates, per hour when no document or option is set
	 */
	public RateUnit getPreferedRateUnit()
	{
		final Document doc = getResultDoc();
		final Object unit = doc == null || doc.getDocOptions() == null ? null
				: doc.getDocOptions().getProperty(ApplOptionsCreator.OPTION_DISPLAY,
						ApplOptionsCreator.OPTION_PREFERRED_UNIT_RATE);
		// Without a document, options or a chosen unit, rates are shown per hour.
		return unit == null ? RateUnit.HOUR_1 : RateUnit.getUnit(unit.toString());
	}

	/**
	 * @return true when the script reads a rate (w or lambda eq, computed per hour), whose values
	 *         are shown in the {@link #getPreferedRateUnit() preferred rate unit}
	 */
	protected boolean isRateResult()
	{
		final Object[] path = _scriptResult == null ? null : _scriptResult.getResultPath();
		// The item at index 1 of the path is the compute type. It is compared by identity with the
		// rate types.
		return path != null && path.length > 1
				&& (path[1] == BDDComputeTypes.UFI || path[1] == BDDComputeTypes.LBDEQ);
	}

	/**
	 * @param log a logical of the table
	 * @return the formula of the script and its result for the logical
	 */
	public String getScriptToolTip(final Logical log)
	{
		if (_scriptResult == null)
			return "";
		// The script is re-pointed at this logical before its formula and result are read.
		updateScriptResult(log);
		final StringBuilder sb = new StringBuilder();
		sb.append(BDDResultScriptUtils.getFormula(getResultDoc(), _scriptResult));
		if (_scriptResult.hasResult())
		{
			sb.append(" = ");
			sb.append(_scriptResult.getResult());
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------------------
	// -- Table model
	// ---------------------------------------------------------------------------

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		if (_scriptResult == null)
			return ResAralia.getString("DLG_RESULT_COLUMN");
		// The header is the formula, so it follows any change of the script.
		return BDDResultScriptUtils.getFormula(getResultDoc(), _scriptResult);
	}

	@Override
	public String getHeaderToolTip(final int col)
	{
		return ResAralia.msgFormat("DLG_RESULT_COLUMN_TOOLTIP_MF", getColumnName(col));
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return Double.class;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		return false;
	}

	/**
	 * @return the result of the logical of the row, NaN when it has none
	 */
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		if (_scriptResult == null)
			return Double.NaN;
		final Logical log = getLogical(rowIndex);
		updateScriptResult(log);
		if (!_scriptResult.hasResult())
			return Double.NaN;
		final Object result = _scriptResult.getResultObject();
		// A result that is not a number is shown as NaN, like a missing one.
		if (result instanceof Number)
		{
			final double value = ((Number) result).doubleValue();
			// Rates are computed per hour and shown in the preferred unit; other results are shown
			// as they are.
			return isRateResult() ? getPreferedRateUnit().fromStandardValue(value) : value;
		}
		return Double.NaN;
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(final int column)
	{
		return new ResultCellRenderer(this);
	}

	@Override
	public int getColPreferedSize(final int col)
	{
		return 40;
	}

	/**
	 * The results are read only.
	 */
	@Override
	public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int col)
			throws GrifException
	{
		throw new GrifException(ResAralia.getString("DLG_RESULT_COLUMN_READ_ONLY"));
	}
}
