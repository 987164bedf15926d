/*
 * Edits the list of allowed values for an enumeration constraint in a one-column table whose cell
 * type follows the attribute's domain. init takes the values from an existing enumeration
 * constraint or starts with an empty list. doCreate must run before copyToCtrl, which builds the
 * table model over those values. copyFromCtrl commits any open edit, checks every row against the
 * domain and replaces the list with the table's contents.
 */
package Cvt.Att.Box;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.Attribut.AttDomain;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.ListOfValueTablePanel;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Contrainte par énumération de valeurs
 */
public class PanelAttConstraintEnum extends BoxDialogEXPanel
{
	private List<Object>		_datas;
	private AttDomain			_domain;
	private DataManager			_mng;
	private ListOfValueTablePanel _listOfValuePanel;

	public void init( DataManager mng, AttConstraint constraint, AttDomain domain )
	{
		_mng = mng;
		// Any other kind of constraint, or none, leaves the list empty.
		if( constraint != null && constraint instanceof AttConstraintEnumerate )
		{
			AttConstraintEnumerate enumerate = (AttConstraintEnumerate)constraint;
			_datas = (List<Object>)enumerate.getProperty( "values" );
		}
		else
		{
			_datas = new ArrayList<Object>();
		}
		_domain = domain;
	}

	public List<Object> getDatas()
	{
		return _datas;
	}

	@Override
	public void doCreate()
	{
		_listOfValuePanel = new ListOfValueTablePanel();
		_listOfValuePanel.doCreate();
		add( _listOfValuePanel, new GBC( 0, 1 ).setFill( GBC.BOTH ).setInsets( 2 ) );
	}

	@Override
	public void copyToCtrl()
	{

		CvtDefaultTableModel model = new CvtDefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass( int columnIndex )
			{
				// The column class selects the editor and renderer used for the domain's values.
				switch( _domain )
				{
				case BOOL:
					return CvtBool.class;
				case INT:
					return CvtLong.class;
				case FLOAT:
					return CvtFloat.class;
				case STRING:
					return String.class;
				default:
					return super.getColumnClass( columnIndex );
				}
			}

			@Override
			public boolean isCellEditable( int row, int column )
			{
				return true;
			}
		};
		model.addColumn( ResCvt.getString( "DLG_ATTRIBUT_CONSTRAINT_ENUM_VALUE" ), _datas );
		_listOfValuePanel.init( model );
		// New rows start with a text placeholder for STRING and with "0.0" for the other domains.
		_listOfValuePanel.setDefaultValue( _domain == AttDomain.STRING ? ResCvt.getString( "DLG_ATTRIBUT_CONSTRAINT" ) : "0.0" );
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		CvtJXTable table = _listOfValuePanel.getTable();
		table.fireEditingStopped();

		// A new list is built, so the list taken from the constraint in init is not changed in
		// place.
		_datas = new ArrayList<Object>();
		for( int i = 0; i < table.getRowCount(); i++ )
		{
			Object data = table.getValueAt( i, 0 );
			// The && binds tighter than ||: null is refused in every domain, but a blank is
			// refused only outside STRING, so a STRING enumeration may contain an empty value.
			if( data == null || data.toString().trim().isEmpty() && _domain != AttDomain.STRING )
				CvtJXTable.throwError( ResCvt.getString( "DLG_MSG_VALUE_ERROR" ), table, data, i, 0 );
			try
			{
				switch( _domain )
				{
				case BOOL:
					assert false;
					Boolean.parseBoolean( data.toString() );
					break;
				case INT:
					// INT values must fit an int, so "3.5" and "2147483648" are both refused.
					// FLOAT accepts any Double syntax, such as "1e3". The value is stored as the
					// table holds it, not as the parsed number.
					Integer.parseInt( data.toString() );
					break;
				case FLOAT:
					Double.parseDouble( data.toString() );
					break;
				default:
					break;
				}
			}
			catch( NumberFormatException e )
			{
				CvtJXTable.throwError( ResCvt.getString( "DLG_MSG_VALUE_ERROR" ), table, data, i, 0 );
			}
			_datas.add( data );
		}
	}

	@Override
	public void onCancel()
	{}

}
