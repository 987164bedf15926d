/*
 * Lets the user set or replace the result script of a table. firstdo reads the current script from
 * the provider's table model, opens a new edit box prepared with a point from the default case
 * analysis and the scriptable compute types, and builds a new ScriptItemResult from the user's
 * choices. Undo and redo put the old or new script into the model and fire change events so its
 * views refresh. The model is looked up through the provider on each call rather than kept.
 */
package Bool.Cmd;

import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.QuantilisableResultUtil;
import Bool.Tables.ModelTableWithScriptItemResult;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Computation.Case.Point.CAPoint;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Script.ScriptItemResult;
import Cvt.Script.ScriptItemResultEditBox;

import Util.EnumWithDesc;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class CmdEditScriptOfTable extends Command
{
	private final ModelTableWithScriptItemResultProvider _modelProvider;
	private ScriptItemResult _oldScriptItemResult = null;
	private ScriptItemResult _newScriptItemResult = null;

	public CmdEditScriptOfTable(Document doc, ModelTableWithScriptItemResultProvider tablemodel)
	{
		super(doc);
		if (tablemodel == null)
		{
			throw new IllegalArgumentException("CmdEditScriptOfTable needs a non null _modelProvider");
		}

		this._modelProvider = tablemodel;
	}

	/**
	 * _dlg is recreated on every getDlg call; _codeRefresh only records the refresh code current
	 * at that time.
	 */
	private static ScriptItemResultEditBox _dlg = null;
	protected static int _codeRefresh = -1;

	protected ScriptItemResultEditBox getDlg()
	{
		_dlg = new ScriptItemResultEditBox(_doc.getAppl().getCurrentWindowFocusOwner());
		_codeRefresh = _doc.getAppl().getCodeRefresh();
		return _dlg;
	}

	@Override
	public void firstdo()
	{
		_oldScriptItemResult = getScriptTableModel().getScript();

		// The cast requires the document's default case analysis to be a BDDDefaultCaseAnalysis;
		// any other kind throws ClassCastException.
		BDDDefaultCaseAnalysis defaultCA = (BDDDefaultCaseAnalysis) _doc.getResultBank().getDefaultCaseAnalysis();
		CAPoint pt = defaultCA.createPoint(defaultCA.withMean(), defaultCA.withMean(), defaultCA.withTriesProba(),
				QuantilisableResultUtil.getNbOfItvQuantilesProba(defaultCA.getParams()));

		ScriptItemResultEditBox box = getDlg();
		box.setPointModel(pt);
		if (_oldScriptItemResult != null)
		{
			box.initFromScript(_oldScriptItemResult);
		}

		// do we use all types or the one already there when editing a previous script /
		// else types of the computer d'ordre
		box.setAvailableComputeTypes(getScriptableTypes(getDoc().getAppl()));

		// Cancel leaves the table model untouched and marks the command as without effect.
		if (!box.DoModal())
		{
			withoutEffect = true;
			return;
		}

		// preparing _newScriptItemResult with found param
		Object[] resultPath =
		{ 100, box.getComputeType(), null };
		_newScriptItemResult = new ScriptItemResult(defaultCA, resultPath, box.getIdxToDisplay(), box.getIdxForFilter(),
				box.getMatchingTxt());
		// redo installs the new script, so the first run and every later redo take the same path.
		redo();
	}

	@Override
	public void undo()
	{
		setScript(_oldScriptItemResult);
	}

	@Override
	public void redo()
	{
		setScript(_newScriptItemResult);
	}

	private void setScript(ScriptItemResult script)
	{
		ModelTableWithScriptItemResult scriptTableModel = getScriptTableModel();
		// With no table model from the provider, setting the script does nothing.
		if (scriptTableModel != null)
		{
			scriptTableModel.setScript(script);
			AbstractTableModel scriptTableModelAbstract = (AbstractTableModel) scriptTableModel;
			// A first row of -1 is TableModelEvent.HEADER_ROW, which JTable treats as a structure
			// change, and fireTableDataChanged then reports that all row data changed.
			scriptTableModelAbstract
					.fireTableChanged(new TableModelEvent(scriptTableModelAbstract, -1, -1, -1, TableModelEvent.UPDATE));
			scriptTableModelAbstract.fireTableDataChanged();
		}
	}

	private ModelTableWithScriptItemResult getScriptTableModel()
	{
		return _modelProvider.getTableModelWithScripts();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	private static final EnumWithDesc[] SCRIPTABLE_TYPES =
	{ BDDComputeTypes.PR, BDDComputeTypes.AVAIL, BDDComputeTypes.UFI, BDDComputeTypes.LBDEQ, BDDComputeTypes.R,
			BDDComputeTypes.F, BDDComputeTypes.ALLOC, BDDComputeTypes.ALLOCMARGIN, BDDComputeTypes.PR_Back };

	/**
	 * Returns the nine SCRIPTABLE_TYPES, plus the four cost types for application ID "Tree" or
	 * OMEGA25 for "Risk"; any other ID gets the base nine. A new array is built on each call, so
	 * callers may change it without touching SCRIPTABLE_TYPES.
	 */
	public static EnumWithDesc[] getScriptableTypes(Appl appl)
	{
		List<EnumWithDesc> list = new ArrayList<EnumWithDesc>();
		for (EnumWithDesc type : SCRIPTABLE_TYPES)
		{
			list.add(type);
		}
		if (appl.getID().equals("Tree"))
		{
			list.add(BDDComputeTypes.COST_HOURLY);
			list.add(BDDComputeTypes.COST_OCCURENCE);
			list.add(BDDComputeTypes.COST_TEST);
			list.add(BDDComputeTypes.COST_ALL);
		} else if (appl.getID().equals("Risk"))
		{
			list.add(BDDComputeTypes.OMEGA25);
		}
		return list.toArray(new EnumWithDesc[list.size()]); // here we create and return an array
	}
}
