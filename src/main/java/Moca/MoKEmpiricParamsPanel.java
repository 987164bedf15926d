/*
 * Edits an empirical distribution entered as a two-column table of times and cumulated values,
 * where every cell is a Double. copyToCtrl fills the rows from parameter 0 of the current law.
 * validateParamsEx checks the rows and writes them back into that same parameter. The two methods
 * therefore share the comma-separated table format of ParamNamed. Validation commits any open cell
 * edit, rejects an empty table and then checks each row's range and ordering before the parameter
 * is replaced.
 */
package Moca;

import Cvt.Check.IntervalValueChecker;
import Cvt.Cmd.CmdArray;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.JParamTablePanel;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;

public class MoKEmpiricParamsPanel extends JParamTablePanel
{

	public MoKEmpiricParamsPanel(LawManager lawManager, DataManager datamanager, CmdArray cmds)
	{
		super(lawManager, datamanager, cmds);
	}

	@Override
	protected CvtDefaultTableModel createTableModel()
	{
		CvtDefaultTableModel paramsModel = new CvtDefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int i)
			{
				return Double.class;
			}
		};

		paramsModel.addColumn(ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME"),null);
		paramsModel.addColumn(ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_CUMULTATED_RELIABILITY"),null);

		return paramsModel;
	}

	@Override
	public void validateParamsEx() throws DialogException
	{
		// Stopping the edit first makes a value still being typed visible to getValueAt.
		_paramsCtrl.fireEditingStopped();

		int rows=_paramsModel.getRowCount();

		if(rows==0)
		{
			throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_EMPTY"),_paramsCtrl);
		}

		GRIFMessages err = new GRIFMessages();

		// Starting both bounds at negative infinity lets the first row pass the ordering checks.
		double lastL=Double.NEGATIVE_INFINITY;
		double lastQ=Double.NEGATIVE_INFINITY;
		double[][] values=new double[rows][2];

		EvaluateHelper eval=_datamanager.getEvaluateHelper();
		for(int i=0; i<rows; i++)
		{
			double l=(double)_paramsModel.getValueAt(i,0);
			double q=(double)_paramsModel.getValueAt(i,1);

			// Range problems are only collected in err and reported together after the loop,
			// whereas ordering problems throw at the first offending row.
			IntervalValueChecker.TIME_CHECKER.check(eval,l,_currentLog,err,ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME"));
			IntervalValueChecker.PROBABILITY_CHECKER.check(eval,q,_currentLog,err,ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_CUMULTATED_RELIABILITY"));

			// Times must not decrease, cumulated values must strictly increase
			if(l<lastL) throw new DialogException(ResMoca.getString("MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_TIME"),_paramsCtrl);
			// For example, rows (1, 0.2) then (1, 0.5) pass because equal times are allowed, but
			// (2, 0.5) then (3, 0.5) fail because the cumulated value repeats.
			if(q<=lastQ) throw new DialogException(ResMoca.getString("MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_PROBA"),_paramsCtrl);

			values[i][0]=l;
			values[i][1]=q;
			lastL=l;
			lastQ=q;

		}
		if(err.containsErrors()) throw new DialogException(err.getMessages(),_paramsCtrl);

		Param par = new ParamNamed( 22,
			_lawManager,
			 ParamNamed.fromTable(values, ","));
		// The whole table replaces parameter 0 as one named parameter.
		_currentLaw.setParamAt(0, par);
	}

	@Override
	protected void copyToCtrl()
	{
		Param p = _currentLaw.getParamAt(0);

		// When parameter 0 is not a ParamNamed, the existing rows are left untouched.
		if (p instanceof ParamNamed)
		{
			_paramsModel.clearRows();
			// Reading back with two columns and a comma separator matches the format that
			// validateParamsEx writes.
			double[][] table = ParamNamed.getTable((ParamNamed)p,_datamanager.getEvaluateHelper(), 2, ",");
			for (int i = 0; i < table.length; i++)
			{
				double l=table[i][0];
				double q=table[i][1];

				List<Object> data = new ArrayList<Object>();
				data.add(l);
				data.add(q);
				_paramsModel.addRow(data);
			}
		}
	}
}
