package Computation.Ihm;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import Util.Bean.CvtFloat;

import java.util.TreeMap;

/**
 * Table of results of several targets: one row per point, with first the target of the result
 * and (isDisplayType) its type of computation, then the parameters of the case (if any) and the
 * values of the point.
 */
public class TargetTypePointTableModel extends CaPointTableModel
{
    private static final long serialVersionUID = 1L;

    /** Column of the target. */
    public static final int TARGET_IDX = 0;
    /** Column of the type of computation, when it is shown. */
    public static final int TYPE_IDX = 1;

    /**
     * @param withParameters true to show the parameters of the case (CaseAnalysis.getParameters)
     *            before the values of the points
     */
    public TargetTypePointTableModel(CaseAnalysis ca, CAPoint pointModel, boolean withParameters)
    {
        // false gives no parameter columns; true with a null case gives an empty map, so no
        // parameter columns either.
        super(ca, pointModel, withParameters ? createParameters(ca) : null);
    }

    /**
     * @param parameters parameters shown before the values of the points (name and value, in name
     *            order); null for none
     */
    public TargetTypePointTableModel(CaseAnalysis ca, CAPoint pointModel, TreeMap<String, CvtFloat> parameters)
    {
        super(ca, pointModel, parameters);
    }

    private static TreeMap<String, CvtFloat> createParameters(CaseAnalysis ca)
    {
        // TreeMap keeps the parameters in name order, whatever order getParameters returns them
        // in.
        TreeMap<String, CvtFloat> params = new TreeMap<String, CvtFloat>();
        if (ca == null)
            return params;
        for (String name : ca.getParameters())
        {
            // Parameters without a value get no column.
            Double value = ca.getParameterValue(name);
            if (value != null)
                params.put(name, new CvtFloat(value.doubleValue()));
        }
        return params;
    }

    /** @return true to show the column of the type of computation */
    protected boolean isDisplayType()
    {
        return true;
    }

    /** @return the number of columns before those of the parameters and of the points */
    public int getBaseSize()
    {
        // With the type column, column 2 is column 0 of the parent model; without it, column 1 is.
        return isDisplayType() ? 2 : 1;
    }

    @Override
    public int getColumnCount()
    {
        return super.getColumnCount() + getBaseSize();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        if (columnIndex == TARGET_IDX)
            return CATarget.class;
        // When the type is hidden, column 1 falls through to the parent model as its column 0.
        if (isDisplayType() && columnIndex == TYPE_IDX)
            return Object.class;
        return super.getColumnClass(columnIndex - getBaseSize());
    }

    @Override
    public String getColumnName(int column)
    {
        if (column == TARGET_IDX)
            return ResCvt.getString("DLG_RESULT_COL_TARGET");
        if (isDisplayType() && column == TYPE_IDX)
            return ResCvt.getString("DLG_RESULT_COL_TYPE");
        return super.getColumnName(column - getBaseSize());
    }

    @Override
    protected Object getValueAt(CAResult result, CAPoint pt, int columnIndex)
    {
        if (columnIndex == TARGET_IDX)
            return result.getTarget();
        if (isDisplayType() && columnIndex == TYPE_IDX)
            return result.getComputeType();
        return super.getValueAt(result, pt, columnIndex - getBaseSize());
    }
}
