/*
 * Abstract connector table model that adds two columns to the four base columns, giving six: the
 * WithNkMax flag at index 4 and the NkMax expression at index 5. The NkMax cell is editable only
 * while the row's flag is set, and its edits become an expression command built through
 * OModelTableBlocAbstract. Refresh is widened to links. Any added, removed or modified link whose
 * source or destination is a row of this model triggers a full table refresh. The type-level
 * modified and structureChange methods react only to codes 22 and 77.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;

import Petro.Res.ResPetro;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

public abstract class OModelTableConnectorConvDiv extends OModelTableConnectorAbstract {

	/***********************************************************************************************
	 * CONSTANTS
	 **********************************************************************************************/

	
	/** Positions of the NkMax columns */
	protected static final int IDX_WITH_NKMAX = IDX_DESC + 1;
	/**
	 * Indices 4 and 5 follow IDX_DESC at 3; subclasses start their own columns at IDX_NKMAX + 1.
	 */
	protected static final int IDX_NKMAX = IDX_WITH_NKMAX + 1;

	
	/**********************************************************************************************
	 * CONSTRUCTORS
	 *********************************************************************************************/

	public OModelTableConnectorConvDiv(Appl appl) {
		super(appl);
	}

	public OModelTableConnectorConvDiv(Appl appl, int type) {
		super(appl,type);
	}

	/***********************************************************************************************
	 * SPECIFIC TO THIS TABLE MODEL
	 **********************************************************************************************/

	@Override
	public int getColumnCount() {
		// The base class's 4 columns plus these 2 give 6.
		return super.getColumnCount() + 2;
	}

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case IDX_WITH_NKMAX:
				return Boolean.class;
			case IDX_NKMAX:
				return String.class;
			default:
				return super.getColumnClass(column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case IDX_WITH_NKMAX:
				return ResPetro.getString("TABLEMODEL_CONNECTOR_WITH_NKMAX");
			case IDX_NKMAX:
				return ResPetro.getString("TABLEMODEL_CONNECTOR_NKMAX");
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		switch (columnIndex) {
			case IDX_WITH_NKMAX:
				return true;
			case IDX_NKMAX:
				// The NkMax cell follows the row's WithNkMax flag, so clearing the flag locks the
				// expression without erasing it.
				return log.getBoolProperty("WithNkMax");
			default:
				return super.isCellEditable(rowIndex, columnIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		switch (columnIndex) {
			case IDX_WITH_NKMAX:
				return log.getBoolProperty("WithNkMax");
			case IDX_NKMAX:
				// Shows the formatted text of the expression, which matches the String class
				// reported for this column.
				return log.getFLProperty("NkMax").getFormatedText();
			default:
				return super.getValueAt(rowIndex, columnIndex);
		}
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex)
			throws GrifException {
		switch (columnIndex) {
			case IDX_WITH_NKMAX:
				return new CmdLogChgDataProperty(getDoc(), log, "WithNkMax", new CvtBool(value));
			case IDX_NKMAX: {
				// The command is built by the same expression helper that the bloc tables use.
				return OModelTableBlocAbstract.createExprModifier(getDoc(), log, value, "NkMax",
						1);
			}
			default:
				return super.getModificationCommand(value, log, columnIndex);
		}
	}

	@Override
	public TableCellEditor getColumnCellEditor(int columnIndex) {
		// Adds no editor of its own; subclasses override this method for the columns they add.
		return super.getColumnCellEditor(columnIndex);
	}
	
	@Override
	protected boolean forceFireTableDataChanged() {
		return true;
	}

	@Override
	public void added(LogEvent ... evts) {
		// Scans the batch for a link touching a row of this model. One match fires a full refresh
		// and returns at once, so super.added is skipped for the whole batch, including any
		// non-link events in it.
		for(LogEvent evt : evts){
			Logical log = evt.getLogical();
			if(log instanceof LogLink){
				LogLink link = (LogLink)log;
				if( this.isDataForMe(link.getSrc()) || this.isDataForMe(link.getDest())){
					this.fireTableDataChanged();
					return; // La table est déjà entièrement rafraîchie
				}
			}
		}
		super.added(evts);
	}

	@Override
	public void removed(LogEvent ... evts) {
		// Same rule as added: a matching link refreshes everything and skips super.removed for the
		// batch.
		for(LogEvent evt : evts){
			Logical log = evt.getLogical();
			if(log instanceof LogLink){
				LogLink link = (LogLink)log;
				if( this.isDataForMe(link.getSrc()) || this.isDataForMe(link.getDest())){
					this.fireTableDataChanged();
					return; // La table est déjà entièrement rafraîchie
				}
			}
		}
		super.removed(evts);
	}

	@Override
	public void modified(LogEvent ... evts) {
		// Same rule as added: a matching link refreshes everything and skips super.modified for
		// the batch.
		for(LogEvent evt : evts){
			Logical log = evt.getLogical();
			if(log instanceof LogLink){
				LogLink link = (LogLink)log;
				if( this.isDataForMe(link.getSrc()) || this.isDataForMe(link.getDest())){
					this.fireTableDataChanged();
					return; // La table est déjà entièrement rafraîchie
				}
			}
		}
		super.modified(evts);
	}

	@Override
	public void modified(int type) {
		// Only type codes 22 and 77 trigger a refresh; other codes are ignored, and the parent's
		// handling is not called.
		if (type == 22 || 
			type == 77) {
			fireTableDataChanged();
		}		
	}

	@Override
	public void structureChange(int type) {
		// As in modified(int), codes 22 and 77 rebuild the table structure and any other code does
		// nothing.
		if (type == 22 || 
			type == 77) {
			this.fireTableStructureChanged();
		}
		
	}
	
	
}
