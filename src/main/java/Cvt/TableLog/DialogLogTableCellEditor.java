package Cvt.TableLog;

import Cvt.Logical.Logical;
import Cvt.TableLog.Multi.JTableRow;

import Util.Logging.Loggeur;
import Util.Swing.Table.Editor.DialogTableCellEditor;

import java.util.logging.Level;

import javax.swing.JTable;

public abstract class  DialogLogTableCellEditor extends DialogTableCellEditor
{
	protected TableModelWithDataManager _tablemodel;
	
	public DialogLogTableCellEditor(TableModelWithDataManager tablemodel)
	{
		// The model is kept for subclasses; the logical passed on is taken from the table's own
		// model.
		super();
		_tablemodel = tablemodel;
	}

	/**
	 * Appelle {@link #initialiseDialogBox(Object, Logical)}
	 * 
	 * @see {@link DialogTableCellEditor#initialiseDialogBox(JTable, Object, int, int)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected final void initialiseDialogBox(JTable table, Object value, int row, int column)
	{
		Logical log = null;
		//de object row to model row
		if(table instanceof JTableRow)
		{
			//ok on gere pas, ca depend de la sous classe.
			log = null;
		}
		else if(table.getModel() instanceof TableModelWithLogical)
		{
			// The view index is converted so sorted or filtered tables still resolve the right
			// logical.
			int rowModelIdx = table.convertRowIndexToModel(row);
			log = ((TableModelWithLogical)table.getModel()).getLogical(rowModelIdx);
		}
		else
		{
			assert false;
			Loggeur.log(Level.SEVERE, "Initialise DialogBox for DialogLogTableCellEditor without model instanceof TableModelWithMogical");
		}
		initialiseDialogBox(value, log);
	}

	protected abstract void initialiseDialogBox(Object value, Logical log);

}
