/*
 * Table header that, for tables with column filters, stores each user column resize in the filter
 * by model index and writes the filter options when the table supports that. The width listener is
 * attached to the first column model in the constructor and moved to each later model by
 * setColumnModel. Tooltips show the column's tooltip header or else its name, wrapped as HTML, and
 * the preferred height can be overridden in pixels or in DPI-scaled lines.
 */
package Cvt.Util.Swing.table;

import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtils;

import Util.CvtDesktop;
import Util.Swing.Table.JTableWithOptionsTools;
import Util.Txt.TextWrapper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CvtJTableHeader extends JTableHeader
{
	/**
	 * Unscaled pixel height of one header line.
	 */
	private static final int HEADER_HEIGHT = 20;

	private JTable _table;
	
	/**
	 * Values of zero or less keep the height computed by the superclass.
	 */
	private int _redefinedHeaderHeight = -1;
	
	public CvtJTableHeader(final TableColumnModel cm, final JTable table)
	{
		super(cm);

		_table = table;

		if (table instanceof CvtJXTableColumnFilterUtils.JTableWithColFilter)
		{
			_widthListener = new TableColumnModelListener()
			{
				@Override
				public void columnSelectionChanged(ListSelectionEvent e)
				{ }

				@Override
				public void columnRemoved(TableColumnModelEvent e)
				{ }

				@Override
				public void columnMoved(TableColumnModelEvent e)
				{ }

				@Override
				public void columnMarginChanged(ChangeEvent e)
				{
					// Only a column being dragged by the user is non-null here, so margin changes
					// from other causes leave the filter untouched; the model index keeps the
					// stored width with its column after reordering.
					TableColumn col = _table.getTableHeader().getResizingColumn();
					if (col != null)
					{
						((CvtJXTableColumnFilterUtils.JTableWithColFilter) _table).getColumnFilter().setColumnWidth(col.getModelIndex(), col.getWidth());
						
						//write the column filter options
						if (_table instanceof JTableWithOptionsTools)
						{
							((JTableWithOptionsTools) _table).writeOptionColsFilter();
						}
					}
				}

				@Override
				public void columnAdded(TableColumnModelEvent e)
				{ }
			};
			getColumnModel().addColumnModelListener(_widthListener);

		}
		else
			_widthListener = null;
	}

	private final TableColumnModelListener _widthListener;

	@Override
	public void setColumnModel( TableColumnModel columnModel)
	{
		TableColumnModel old = getColumnModel();
		if (old != null)
		{
			// Detached from the old model so resizes there no longer reach the filter.
			if (_widthListener != null)
				old.removeColumnModelListener(_widthListener);

		}

		super.setColumnModel(columnModel);

		// The super constructor calls this before the listener field is set, so it is null then
		// and nothing is added here; the constructor adds it to the first model.
		if (_widthListener != null)
			columnModel.addColumnModelListener(_widthListener);
	}


	@Override
	public String getToolTipText( MouseEvent e )
	{
		Point p = e.getPoint();
		int col =  getColumnModel().getColumnIndexAtX( p.x );
		
		String name = null;
		if( _table instanceof CvtJXTable )
			name = ((CvtJXTable)_table).getColumnToolTipHeader( col );

		// An empty or missing tooltip header falls back to the column name; String.valueOf turns a
		// null name into the text null.
		if( name == null || name.length()==0 )
			name = _table.getColumnName( col );
		
		return TextWrapper.wrapToHtml( String.valueOf( name ), 100 );
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		if( _redefinedHeaderHeight > 0 )
			d.height = _redefinedHeaderHeight;
		return d;
	}
	
	/**Redefine the height for the headr
	 * @param height pixel
	 */
	public void setHeaderHeight( final int height )
	{
		_redefinedHeaderHeight = height;
	}

	/**
	 * 
	 * Redefine the height for the header
	 * @param nbOfLines
	 */
	public void setHeaderHeightInLine(final int nbOfLines)
	{
		// Fewer than two lines restores the default height; with a scaled line of 20 pixels, 3
		// lines gives 60.
		if( nbOfLines < 2 )
			setHeaderHeight( -1 );
		else
			setHeaderHeight( CvtDesktop.getDpiScaledValue( HEADER_HEIGHT ) * nbOfLines );
	}
	
	/**
	 * Adjust the height of the header to the number of lines in a columns name
	 */
	public void adjustHeight()
	{
		// Reads the header's inherited table field, set when the header is installed on a JTable,
		// rather than _table; with no columns nbLines stays 0 and the default height returns.
		int nbCol = table.getColumnCount();
		int nbLines = 0;
		for (int i = 0; i < nbCol; i++)
		{
			String colName = table.getColumnName(i);
			colName = TextWrapper.unHtml(colName, "\n");
			nbLines = Math.max(nbLines, TextWrapper.countLines(colName, '\n'));
		}

		setHeaderHeightInLine(nbLines);
	}

	
}
