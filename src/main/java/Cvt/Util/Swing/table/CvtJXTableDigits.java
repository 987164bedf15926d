/*
 * Table that formats numeric cells through a DigitsFormater, choosing per column between plain
 * formatting, percent formatting of a fraction, and formatting with an appended percent sign. The
 * two column sets hold model indexes, so formatValue converts the view column first. A second
 * formatter for percent output is derived lazily from the main one and rebuilt when the main one
 * is replaced. Renderers from a TableModelWithColumnDefines take priority over the type-based
 * renderers built here.
 */
package Cvt.Util.Swing.table;

import Util.Bean.CvtFloat;
import Util.Bean.CvtFloatEspsilon;
import Util.DigitsFormater;
import Util.DigitsFormaterProvider;
import Util.Math.Interval;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.TableModelWithColumnDefines;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CvtJXTableDigits extends CvtJXTable implements DigitsFormaterProvider
{
	/**
	 * May be null when a constructor without a formatter is used; plain values then print with
	 * String.valueOf.
	 */
	private DigitsFormater	_df;
	/**
	 * Derived from _df by updatePercentFormat; null until the first formatting call or
	 * setDigitsFormater.
	 */
	private DigitsFormater	_dfPercent;
	/**
	 * Model indexes of columns holding fractions shown as percentages; null means none.
	 */
	private int[] _percentColum = null;
	/**
	 * Model indexes of columns whose values get a percent sign appended without scaling; null
	 * means none.
	 */
	private int[] _appendingPercentChar = null;

	public CvtJXTableDigits(final TableModel dm, final DigitsFormater df)
	{
		super(dm);
		_df = df;
	}

	public CvtJXTableDigits(final DigitsFormater df)
	{
		super();
		_df = df;
	}

	public CvtJXTableDigits(final TableModel dm)
	{
		super(dm);
	}

	public CvtJXTableDigits()
	{
	}

	@Override
	public CvtJXTable clone()
	{
		CvtJXTableDigits clone = new CvtJXTableDigits();
		clone.copy(this);
		return clone;
	}

	@Override
	protected void copy(CvtJXTable src)
	{
		// The source must be a CvtJXTableDigits, otherwise the cast throws ClassCastException.
		CvtJXTableDigits Src = (CvtJXTableDigits) src;

		_df = Src._df == null ? null : Src._df.clone();
		_dfPercent = Src._dfPercent == null ? null : Src._dfPercent.clone();
		// The arrays are copied, so later edits to the source's arrays leave the copy unchanged.
		_percentColum = Src._percentColum == null ? null : Arrays.copyOf(Src._percentColum, Src._percentColum.length);
		_appendingPercentChar = Src._appendingPercentChar == null ? null : Arrays.copyOf(Src._appendingPercentChar, Src._appendingPercentChar.length);

		super.copy(src);
	}

	public void setDigitsFormater(final DigitsFormater df)
	{
		_df = df;
		updatePercentFormat();
	}

	@Override
	public DigitsFormater getFormater()
	{
		return _df;
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(int col)
	{
		TableModel model = getModel();
		if (model instanceof TableModelWithColumnDefines)
		{
			// The model is asked with the model column index, and a non-null answer wins over
			// every renderer below.
			TableCellRenderer renderer = ((TableModelWithColumnDefines) model).getColumnCellRenderer(convertColumnIndexToModel(col));
			if (renderer != null)
				return renderer;
		}

		if (Number.class.isAssignableFrom(getColumnClass(col)))
		{
			return new CvtTableCellRenderer()
			{
				@Override
				protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					if (value instanceof Number)
					{
						double val = ((Number) value).doubleValue();
						// formatValue receives the view column and converts it to the model index
						// itself.
						return formatValue(val, column);
					}

					return super.getText(table, value, isSelected, hasFocus, row, column);

				}

				@Override
				protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
				{
					// Tooltips and text export use the raw toString value, not the formatted text.
					if (value == null)
						return "";

					return value.toString();
				}

				@Override
				public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
				{
					if (value == null)
						return "";

					return value.toString();

				}
			};
		}
		
		if (CvtFloat.class.isAssignableFrom(getColumnClass(col)))
		{
			return new CvtTableCellRenderer()
			{

				@Override
				protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					if (value instanceof CvtFloat)
					{
						double val = ((CvtFloat) value).Float();
						StringBuffer sb = new StringBuffer();
						sb.append(formatValue(val, column));

						// Values carrying an epsilon also get their full suffix after the
						// formatted number.
						if( value instanceof CvtFloatEspsilon )
							sb.append( ((CvtFloatEspsilon)value).getFullSuffix() );

						return sb.toString();
					}
					return super.getText(table, value, isSelected, hasFocus, row, column);
				}

				@Override
				protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
				{
					if (value == null)
						return "";

					return value.toString();
				}

				@Override
				public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
				{
					if (value == null)
						return "";

					return value.toString();
				}

			};

		}

		if (getColumnClass(col) == Interval.class)
		{
			return new CvtTableCellRenderer()
			{
				@Override
				protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					Interval inter = (Interval) value;
					if (inter == null)
						return super.getText(table, value, isSelected, hasFocus, row, column);

					StringBuffer sb = new StringBuffer();
					// Bracket direction shows inclusion: an included min and excluded max render
					// as [min,max[, with bounds passed through _df when it is set; percent columns
					// are not applied here.
					sb.append(inter.isMinIncluded ? "[" : "]");

					if (_df != null)
						sb.append(_df.formatValue(((Interval) value).min));
					else
						sb.append(String.valueOf(((Interval) value).min));
					sb.append(",");
					if (_df != null)
						sb.append(_df.formatValue(((Interval) value).max));
					else
						sb.append(String.valueOf(((Interval) value).max));

					sb.append(inter.isMaxIncluded ? "]" : "[");

					return sb.toString();

				}
			};
		}
		
		//numeric text in a column flagged for an appended '%'
		if (getColumnClass(col).equals( String.class ) && isAppendingPercentCharColumn( convertColumnIndexToModel(col) ))
		{
			return new CvtTableCellRenderer()
			{

				@Override
				protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					if (value instanceof String)
					{
						double val = 0;
						
						try
						{
							// Text that does not parse as a double, such as abc, is shown
							// unchanged; 12.5 is parsed and formatted like a number.
							val = Double.parseDouble((String) value );
						}
						catch (NumberFormatException e)
						{
							return super.getText(table, value, isSelected, hasFocus, row, column);
						}
						return formatValue(val, column);
					}

					return super.getText(table, value, isSelected, hasFocus, row, column);
				}

				@Override
				protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
				{
					if (value == null)
						return "";

					return value.toString();
				}

				@Override
				public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
				{
					if (value == null)
						return "";

					return value.toString();
				}
			};
		}		

		return super.getColumnCellRenderer(col);
	}

	/**
	 * Define a new array of percent column
	 * if the column index is not in the array
	 * show the double value
	 * 
	 * if array is null, no percent cell reender is used
	 * @param modelColumnIndexes model indexes
	 */
	public void setPercentColumn(final int[] modelColumnIndexes)
	{
		// The array is kept by reference and this call triggers no repaint.
		this._percentColum = modelColumnIndexes;
	}
	
	/**
	 * Append a % to the number
	 * @param percentCol model indexes
	 */
	public void setAppendPercentCharCol(final int[] percentCol)
	{
		this._appendingPercentChar = percentCol;
	}
	
	/**
	 * Return true if the column index is a percent column
	 * @param modelColumnIndex a column in the model
	 * @return
	 */
	public boolean isPercentColumn(final int modelColumnIndex)
	{
		if( _percentColum == null )
			return false;
		
		// Linear scan; duplicate entries do not change the result.
		for( int i= 0; i < _percentColum.length; i++ )
		{
			if( _percentColum[i] == modelColumnIndex )
				return true;
		}
		return false;
	}
	
	/**
	 * Return true if the column index is a column with an appended '%'
	 * @param modelColumnIndex a column in the model
	 * @return
	 */
	protected boolean isAppendingPercentCharColumn(final int modelColumnIndex)
	{
		if( _appendingPercentChar == null )
			return false;
		
		for( int i= 0; i < _appendingPercentChar.length; i++ )
		{
			if( _appendingPercentChar[i] == modelColumnIndex )
				return true;
		}
		return false;
	}
	
	/**
	 * Build string return value as 0-100, with format as defined in _dfPercent formater
	 * @param val
	 * @return
	 */
	private String getPercentString( double val )
	{
		// Builds the percent formatter on first use.
		if( _dfPercent == null )
			updatePercentFormat();
		
		return getPercentString(val, _dfPercent);
	}

	public static String getPercentString( final double val, final DigitsFormater dfPercent )
	{
		// The value is a fraction: 0.125 gives 12.5, formatted by dfPercent with % appended;
		// exactly 0 and 1 give 0% and 100% without the formatter.
		double nbPercent = val * 100.0;
		
		if( nbPercent == 0 )
			return  "0%";
		else if ( nbPercent == 100.0 )
			return  "100%";
		else
			return new StringBuffer( dfPercent.formatValue(nbPercent) ).append("%").toString();
	}
	
	
	public String formatValue(final double val, final int column)
	{
		if( _dfPercent == null )
			updatePercentFormat();
		
		StringBuffer sb = new StringBuffer();
		// A column listed in both arrays is treated as a percent column.
		if( isPercentColumn(convertColumnIndexToModel(column)) )
		{
			sb.append( getPercentString(val));
		}
		else if ( isAppendingPercentCharColumn(convertColumnIndexToModel(column)) )
		{
			// No scaling here: 12.5 is formatted by the percent formatter and shown with a %
			// appended.
			sb.append( _dfPercent.formatValue(val) + "%" );
		}
		else
		{
			sb.append(_df == null ? String.valueOf(val) : _df.formatValue(val));
		}
		
		return sb.toString();
	}

	
	private void updatePercentFormat() 
	{
		// Starts from a clone of _df when set, otherwise from a default DigitsFormater.
		if( _df != null )
			_dfPercent = _df.clone();
		else
			_dfPercent = new DigitsFormater();
		
		//fix digits formater size
		_dfPercent.setScientificBeginLimit(1e-08);
		// The scientific limits 1e-08 and 100.1 are set whatever _df specified, and reconstructDF
		// applies them.
		_dfPercent.setScientificEndLimit(100.1);
		_dfPercent.reconstructDF();
	}

}
