/*
 * A dialog that shows one row per attribute with the value shared by a set of logicals, and lets
 * the user set that value on all of them at once. init must run first: it stores the data manager,
 * the outer command list and the logicals, copies the attributes into a set sorted by name and
 * builds the title. copyToCtrl fills a two-column model and shows an empty cell wherever the
 * logicals disagree or one of them lacks the attribute. Each edit of the value column builds one
 * change command per logical, runs the group at once and appends it to the outer command list.
 * Confirming only commits the open edit, and cancelling drops it.
 */
package Cvt.Att.Box;

import Cvt.Att.Attribut;
import Cvt.Att.CmdLogChgAttVal;
import Cvt.Att.Tables.AttValuesTableCellEditor;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class BoxEditAttValues extends BoxDialogEX
{
	private DataManager					_mng;
	private CmdArray					_cmds;
	private Collection<Logical>			_affectedLogs;
	private Set<Attribut>				_attSet;
	private CvtJXTable					_attributsCtrl;

	public BoxEditAttValues( JDialog parent )
	{
		super( parent );
	}

	public BoxEditAttValues( JFrame parent )
	{
		super( parent );
	}

	public BoxEditAttValues( Window parent )
	{
		super( parent );
	}



	public void init( DataManager mng, CmdArray cmds, Collection<Logical> affectedLogs, Set<Attribut> attSet )
	{
		_mng = mng;
		_cmds = cmds;
		_affectedLogs = affectedLogs;
		// Rows follow the LogComparatorName order, and the caller's set is copied rather than
		// kept. Attributes that this comparator ranks equal end up in one row.
		_attSet = new TreeSet<Attribut>( new LogComparatorName() );
		_attSet.addAll( attSet );
		StringBuffer title = new StringBuffer();
		title.append( ResCvt.getString( "GLOBAL_ATTRIBUTS" ) );
		// Only a single affected logical adds its readable name to the title; with several, the
		// title is just the generic label.
		if( _affectedLogs.size() == 1 )
		{
			title.append( " - " );
			title.append( _affectedLogs.iterator().next().getUserUnderstandableName() );
		}
		setTitle( title.toString() );
	}

	@Override
	protected void doCreate()
	{
		_attributsCtrl = new CvtJXTable()
		{
			@Override
			public TableCellEditor getCellEditor( int row, int column )
			{
				// Column 1 holds the values, so its editor is chosen from the row's attribute in
				// column 0. The row is first converted to the model index so that a sorted or
				// filtered view still reads the right attribute.
				if( column == 1 )
				{
					TableModelWithDataManager model = (TableModelWithDataManager)getModel();
					Attribut att = (Attribut)model.getValueAt( convertRowIndexToModel( row ), 0 );
					return AttValuesTableCellEditor.getDelegateEditor( model, att, column );
				}
				return super.getCellEditor( row, column );
			}

			@Override
			public void setValueAt( Object aValue, int row, int column )
			{
				// A cell left as it was changes nothing, so differing values shown as an empty
				// cell are kept (an empty choice in a list comes back as null).
				if( Objects.equals( aValue == null ? "" : aValue, getValueAt( row, column ) ) )
					return;
				TableModel model = getModel();
				Attribut att = (Attribut)model.getValueAt( convertRowIndexToModel( row ), 0 );
				Document doc = _mng.getDoc();
				// The changes for all affected logicals are grouped in one CmdArray, so the outer
				// list receives a single entry per edit.
				CmdArray cmds = new CmdArray( doc );
				for( Logical log : _affectedLogs )
				{
					// A null value, such as an empty list choice, is passed on as null; any other
					// value is passed as its text wrapped in FormatLogicals.
					CmdLogChgAttVal cmd = new CmdLogChgAttVal( doc, log, att, aValue == null ? null : new FormatLogicals( aValue.toString() ) );
					cmds.add( cmd );
				}
				// The commands run before the cell is updated, so if firstdo throws, the table
				// keeps showing the old value.
				cmds.firstdo();
				_cmds.add( cmds );
				super.setValueAt( aValue, row, column );
			}
		};
		JScrollPane scrollLog = new JScrollPane( _attributsCtrl );
		scrollLog.setPreferredSize( new Dimension( 250, 100 ) );
		classicInit( scrollLog );
	}

	@Override
	protected void copyToCtrl()
	{
		CvtDefaultTableModel model = new EditAttValuesTableModel();
		model.addColumn( ResCvt.getString( "GLOBAL_ATTRIBUT" ), null );
		model.addColumn( ResCvt.getString( "GLOBAL_VALUE" ), null );
		// Merge rule across logicals: values "3" and "3" give "3", while "3" and "4" give "". A
		// logical without the attribute forces "", and once the value is "" it stays "". With no
		// affected logicals the cell stays null.
		for( Attribut attribut : _attSet )
		{
			Object[] row = new Object[ 2 ];
			row[ 0 ] = attribut;
			String value = null;
			for( Logical log : _affectedLogs )
			{
				AssocValues attValues = (AssocValues)log.getProperty( "Atts" );
				assert attValues != null;
				AssocValue attValue = attValues.get( attribut );
				if( attValue != null )
				{
					String currentValue = attValue.getProperty( "value" ).toString();
					if( value != null )
					{
						// est-ce que les valeurs sont homogenes?
						if( !value.equals( currentValue ) )
							value = "";
					}
					else
						value = currentValue;
				}
				else
					value = "";
			}
			row[ 1 ] = value;
			// Arrays.asList is a fixed-size view over the row array, which is all addRow needs.
			List<Object> newRow = Arrays.asList( row );
			model.addRow( newRow );
		}
		_attributsCtrl.setModel( model );
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// Committing a pending edit goes through setValueAt, which is where the commands are run
		// and recorded; an uncommitted edit would otherwise be lost.
		_attributsCtrl.fireEditingStopped();
	}

	@Override
	protected void onCancel()
	{
		// This only drops the edit in progress. Edits already committed have been run and added to
		// the command list.
		_attributsCtrl.fireEditingCanceled();
		super.onCancel();
	}

	/**
	 * Rows are attributes rather than logicals, and only column 1 accepts input.
	 */
	private class EditAttValuesTableModel extends CvtDefaultTableModel implements TableModelWithDataManager
	{
		@Override
		public boolean isCellEditable( int row, int column )
		{
			return column == 1;
		}

		@Override
		public Class<?> getColumnClass( int columnIndex )
		{
			if( columnIndex == 0 )
				return Attribut.class;
			else
				return String.class;
		}

		@Override
		public DataManager getDataManager()
		{
			return _mng;
		}

		@Override
		public Logical getLogical( int rawIdx )
		{
			return null;
		}

		@Override
		public int indexOf( Logical log )
		{
			return 0;
		}

	}
}
