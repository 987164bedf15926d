package Bool.Tables.Delegates;

import Bool.Law.ParameterMathTypeArl;
import Bool.Res.ResAralia;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParameterMathType;
import Cvt.Logical.DataManager;
import Cvt.TableLog.Delegates.ModelTableLawParamDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

/**
 * Delegate of a table of logicals that details the parameters of their Aralia law: one column per
 * kind of parameter (failure rate, test period...), showing its value in the standard unit of its
 * dimension (the expression itself in the tooltip of the law). A law without the parameter of a
 * column leaves its cell empty.
 */
public class ModelTableBoolLawParamDelegate extends ModelTableLawParamDelegate
{
	/**
	 * @param baseTableModel the table model
	 * @param lawPropKey the property of the law
	 * @param paramTypes the kinds of parameters, one per column
	 */
	public ModelTableBoolLawParamDelegate(final ModelTableLogAbstract baseTableModel, final String lawPropKey,
			final ParameterMathType... paramTypes)
	{
		super(baseTableModel, lawPropKey, paramTypes);
	}

	@Override
	public String getColumnName(final int column)
	{
		final ParameterMathType type = getParamType(column);
		// Aralia kinds take their header from the key built from their enum name; other kinds keep
		// the header of the superclass.
		if (type instanceof ParameterMathTypeArl)
			return ResAralia.getString("DLG_PARAM_MATH_TYPE_" + ((ParameterMathTypeArl) type).name());
		return super.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		// Every column is Double, matching the value of the parameter or null.
		return Double.class;
	}

	/**
	 * @return the value of the parameter of the column, null when the law does not have it
	 */
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final Law law = getLaw(rowIndex);
		if (law == null)
			return null;
		final Param param = law.getParamWithID(getParamType(columnIndex));
		if (param == null)
			return null;
		final DataManager mng = getDataManager();
		// Without a data manager or an evaluator the expression cannot be evaluated, so the cell
		// stays empty.
		final EvaluateHelper evaluator = mng == null ? null : mng.getEvaluateHelper();
		if (evaluator == null)
			return null;
		return param.getDoubleValue(evaluator);
	}
}
