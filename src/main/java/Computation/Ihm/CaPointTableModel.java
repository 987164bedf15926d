/*
 * Table model whose first columns are optional named parameters, in the sorted key order of the
 * TreeMap, followed by the point model's columns. Every column index past the parameters is
 * shifted back by the parameter count before the point model is asked.
 */
package Computation.Ihm;

import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;

import Util.Bean.CvtFloat;

import java.util.Map;
import java.util.TreeMap;

public class CaPointTableModel extends ResultsUnionsTableModel
{
  private CAPoint _pointModel;
  private CaseAnalysis _ca;
  private TreeMap<String, CvtFloat> _parameters;
  private int _currentParam;

  public CaPointTableModel(CaseAnalysis ca, CAPoint pointModel)
  {
    super();
    _ca = ca;
    _pointModel = pointModel;
  }
  
  public CaPointTableModel(CaseAnalysis ca, CAPoint pointModel, TreeMap<String, CvtFloat> parameters)
  {
    super();
    _ca = ca;
    _pointModel = pointModel;
    _parameters = parameters;
    _currentParam = 0;
  }
  private boolean isWithParameters(int columnIndex)
  {
    // With two parameters, columns 0 and 1 are parameter columns and column 2 maps to point column
    // 0.
    return ((_parameters != null) && (_parameters.size() > 0) && (columnIndex < getParamsCount()));
  }
  
  @Override
  protected Object getValueAt(CAResult result, CAPoint pt, int columnIndex)
  {
    if (isWithParameters(columnIndex))
    {
      return getParamValue(columnIndex);
    }
    // The result argument is not used; the value comes from the point at the shifted index.
    return pt.getValue(columnIndex - getParamsCount(), _ca.getParams());
  }
  
  /**
   * Walks the sorted entries until the position equals the column index; returns null if the index
   * is past the last parameter.
   */
  private CvtFloat getParamValue(int columnIndex)
  {
    int i = 0;
    for (Map.Entry<String, CvtFloat> entry: _parameters.entrySet())
    {
      if (i == columnIndex)
      {
        return entry.getValue();
      }
      i += 1;
    }
    return null;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    if (isWithParameters(columnIndex))
    {
      return CvtFloat.class;
    }
    return _pointModel.getColumnClass(columnIndex - getParamsCount());
  }

  @Override
  public String getColumnName(int column)
  {    
    if (isWithParameters(column))
    {
      int i = 0;
      for (Map.Entry<String, CvtFloat> entry: _parameters.entrySet())
      {
        if (i == column)
        {
          return entry.getKey();
        }
        i += 1;
      }
      return "Error";
    }
    if (_ca == null)
    {
      // With no case analysis, the point model is asked for the name with null parameters.
      return _pointModel.getColumnName(column - getParamsCount(), null);
    } else
    {
      return _pointModel.getColumnName(column - getParamsCount(), _ca.getParams());
    }    
  }

  private int getParamsCount()
  {
    return _parameters == null ? 0 : _parameters.size();
  }
  
  @Override
  public int getColumnCount()
  {
    // Column count is the point model size plus the parameter count, e.g. 3 point columns and 2
    // parameters give 5.
    int columnCount = _pointModel.size();
    if ((_parameters != null) && (getParamsCount() > 0))
    {
        columnCount += getParamsCount();
    }
    return columnCount;
  }  
}
