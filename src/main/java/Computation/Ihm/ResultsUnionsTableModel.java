/*
 * Table model that shows the points of several CAResult objects as one list of read-only rows.
 * setResult stores the results, and computeNbValues builds a row index that maps each row to a
 * result and a point in it. Subclasses render each cell from that result and point.
 */
package Computation.Ihm;

import Computation.Case.CAResult;
import Computation.Case.Point.CAPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class ResultsUnionsTableModel extends AbstractTableModel
{
    protected transient List<CAResult> _results = new ArrayList<CAResult>();

    private int[][]               _idxInCA;

    public final void setResult(Collection results)
    {
        _results = new ArrayList<CAResult>();
        for (Object result : results)
        {
            final CAResult res = (CAResult) result;
            // Null and empty results are dropped here. The single-result setter keeps an empty
            // result, but it adds no rows.
            if (null != res && res.size()>0)
                _results.add(res);
        }
        computeNbValues();
    }
    public final void setResult(CAResult result)
    {
        _results = new ArrayList<CAResult>();
        if (null != result)
            _results.add(result);
        computeNbValues();
    }
    public void computeNbValues()
    {
        if (_results==null || _results.isEmpty())
        {
            _idxInCA = null;
        }
        else
        {
            int rowcount = 0;
            for (int i=0; i < _results.size();i++)
                rowcount += _results.get(i).size();

            // Each row stores its result index and point index; with result sizes 2 and 3 there
            // are 5 rows, and row 3 maps to {1, 1}.
            _idxInCA = new int[rowcount][2];
            int k = 0;
            for (int i=0; i < _results.size();i++)
            {
                CAResult res = _results.get(i);
                for (int j=0; j < res.size(); j++)
                {
                    _idxInCA[k][0] = i; _idxInCA[k++][1] = j;
                }
            }
        }
    }

    @Override
    public int getRowCount()
    {
        // With no results the index is null, and this gives zero rows.
        return (_idxInCA==null ? 0 : _idxInCA.length);
    }

    protected int[] getCAPoint(int rowIndex)
    {
        return _idxInCA[rowIndex];
    }
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
        final int[] idx = getCAPoint(rowIndex);
        final CAResult<CAPoint> result = _results.get(idx[0]);
        final CAPoint pt = result.get(idx[1]);
        return getValueAt(result, pt, columnIndex);
    }
    protected abstract Object getValueAt(CAResult<CAPoint> result, CAPoint point, int columnIndex);

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }
}
