/*
 * Supplies the table columns for repair time (MTTR), its time unit and Gamma, as a delegate that a
 * ModelTableLogAbstract asks for column count, class, title, editor, width, stored property and
 * edit command. Each row is an SLogComponent fetched by getLogical, and a column index is resolved
 * through parallel switches that must stay in step with the IDX_ constants, the CODE_ strings and
 * CODE_ORDER. Editability and hiding both rest on isCellEditableExt, which isCellEditable and
 * hideIfDisable call after their own row checks. The nested WithLambdaDU puts a Lambda DU column
 * at index 0 and passes most other lookups to this class with the index minus one.
 */
package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Res.ResSIL;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.Interval;
import Util.Math.TimeUnit;

import java.util.Arrays;

import javax.swing.table.TableCellEditor;

/**
 * Table delegate managing columns dealing with parameters Gamma & MTTR
 */
public class SModelTableMTTRDelegate extends SModelTableAbsDelegate {

	// Columns index
	protected static final int IDX_PARAM_MTTR           = 0;
	protected static final int IDX_PARAM_MTTR_U         = 1;
	protected static final int IDX_PARAM_GAMMA          = 2;
	/**
	 * Column count of this class alone; getValueAt compares it with getColumnCount() to detect
	 * columns a subclass adds in front.
	 */
	private static final int COL_COUNT = 3;

	// Columns param code
	public static final String CODE_PARAM_MTTR			= "MTTR";
	/**
	 * Codes are the column identifiers used by getColumnCode, getColumnIndex and
	 * getColumnSetOrder; the MTTR code is also passed to isCellEditableFromUnit.
	 */
	public static final String CODE_PARAM_MTTR_U		= "MTTR_UNIT";			
	protected static final String CODE_PARAM_GAMMA 		= "GAMMA";

	public SModelTableMTTRDelegate(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel);
	}

	// Columns management:

	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// The unit column is typed TimeUnit to match the unit combo that getColumnCellEditor
		// returns for it; the two expression columns are strings.
		switch(column) {
		case IDX_PARAM_MTTR:
			return String.class;
		case IDX_PARAM_MTTR_U:
			return TimeUnit.class;
		case IDX_PARAM_GAMMA:
			return String.class;
		default:
			assert false;
			return super.getColumnClass(column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
		case IDX_PARAM_MTTR:
			return ResSIL.getString("TABLEMODEL_PARAM_MTTR");
		case IDX_PARAM_MTTR_U:
			// The unit column has no label of its own and reuses the MTTR label passed through
			// formatWithUnit.
			return formatWithUnit(ResSIL.getString("TABLEMODEL_PARAM_MTTR"));
		case IDX_PARAM_GAMMA:
			return ResSIL.getString("TABLEMODEL_PARAM_GAMMA");
		default:
			assert false;
			return super.getColumnName(column);
		}
	}

	// Editable Data management:

	@Override
	public boolean hideIfDisable(int row, int column) {
		// A row linked to an identical component is hidden in every column; otherwise a cell is
		// hidden exactly when isCellEditableExt rejects it, so Lock makes a cell read-only without
		// hiding it.
		SLogComponent log = (SLogComponent) getLogical(row);
		SLogComponent identicalTo = log.getIdenticalTo();
		if (identicalTo != null)
			return true;
		return ! isCellEditableExt(row, column);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Editing needs no identical-to link, Lock false, and the per-column rule of
		// isCellEditableExt, which subclasses may override.
		SLogComponent log = (SLogComponent) getLogical(rowIndex);
		SLogComponent identicalTo = log.getIdenticalTo();
		boolean isLocked = log.getBoolProperty("Lock");
		if (identicalTo == null && ! isLocked)
			return isCellEditableExt(rowIndex, columnIndex);
		return false;		
	}

	protected boolean isCellEditableExt(int rowIndex, int columnIndex) {
		SLogComponent comp = (SLogComponent) getLogical(rowIndex);
		// Rows that are not SLogComponentActuSensor are never editable in these columns.
		if (! (comp instanceof SLogComponentActuSensor))
			return false;
		SLogComponentActuSensor log = (SLogComponentActuSensor) comp;

		// A NaN MTTR disables the MTTR and unit cells, and the unit cell also needs
		// isCellEditableFromUnit to accept MTTR. Example: MTTR 8.0 with Gamma unused leaves column
		// 0 editable, column 1 depending on the unit check, and column 2 disabled.
		boolean mttrActif = ! Double.isNaN(log.getMTTR());
		boolean gammaActif = log.isGammaUsed();
		switch (columnIndex) {
		case IDX_PARAM_MTTR:
			return mttrActif;
		case IDX_PARAM_MTTR_U:
			return mttrActif && isCellEditableFromUnit(comp,CODE_PARAM_MTTR); 
		case IDX_PARAM_GAMMA:
			return gammaActif;
		default:
			assert false;
			return false;
		}
	}

	// Logicals BDD management:


	@Override
	public String getProperty(int columnIndex) {
		// Maps a column to the logical property it reads and writes; an unknown index gives null
		// without asserting.
		switch (columnIndex) {
		case IDX_PARAM_MTTR:
			return "MTTR";
		case IDX_PARAM_MTTR_U:
			return "MTTRUnit";
		case IDX_PARAM_GAMMA:
			return "Gamma";
		default:
			return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		SLogComponent log = (SLogComponent) getLogical(rowIndex);
		// Columns added in front by a subclass are skipped so the parent indices apply.
		switch (columnIndex - getColumnCount() + COL_COUNT) {
		case IDX_PARAM_MTTR_U:
			// The unit cell is derived from the MTTR value together with its stored unit, not read
			// from a single property.
			return getValueFromUnit(log,"MTTR","MTTRUnit");
		default:
			return super.getValueAt(rowIndex, columnIndex);
		}
	}

	@Override
	public CmdLogModifier getModificationCommand(Object item, Logical log, int columnIndex) throws GrifException, GrifRuntimeException {
		switch (columnIndex) {
		case IDX_PARAM_MTTR:
			// MTTR is bounded below by 0 with no finite upper limit; the unit is stored as given.
			return createExprModifier(getDoc(), log, item, "MTTR", new Interval(0.,Double.POSITIVE_INFINITY, true, true));
		case IDX_PARAM_MTTR_U:
			return new CmdLogChgDataProperty(getDoc(), log, "MTTRUnit",item);
		case IDX_PARAM_GAMMA:
			// Gamma is bounded by 0 and 1.
			return createExprModifier(getDoc(), log, item, "Gamma", new Interval(0.,1.,true,true));
		default:
			assert false;
			return null;
		}
	}

	// custom tables editors
	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		switch(column) {
		case IDX_PARAM_MTTR:
			return createExprEditor(_dataManager);
		case IDX_PARAM_MTTR_U:
			return createUnitCombo();
		case IDX_PARAM_GAMMA:
			return createExprEditor(_dataManager);
		default:
			assert false;
			return super.getColumnCellEditor(column);
		}
	}

	// default size of some columns
	@Override
	public int getColPreferedSize(int col){
		// Relative widths: 10 for the expression columns, 20 for the unit combo.
		int baseSize = 10;
		
		switch (col) {
		case IDX_PARAM_MTTR:
			return baseSize;
		case IDX_PARAM_MTTR_U:
			return baseSize*2;
		case IDX_PARAM_GAMMA:
			return baseSize;
		default:
			assert false;
			return super.getColPreferedSize(col);
		}
	}

	/**
	 * Codes in column index order; getColumnSetOrder returns this array itself.
	 */
	protected static String[] CODE_ORDER = {
		CODE_PARAM_MTTR, 
		CODE_PARAM_MTTR_U,
		CODE_PARAM_GAMMA,};

	@Override
	public boolean isColumnBDD(int modelcol) {
		switch (modelcol) {
		case IDX_PARAM_MTTR:
		case IDX_PARAM_MTTR_U:
		case IDX_PARAM_GAMMA:
			return true;
		default:
			assert false;
			return false;
		}
	}

	@Override
	public String getColumnCode(int modelcol) {
		switch (modelcol) {
		case IDX_PARAM_MTTR:  
			return CODE_PARAM_MTTR ;
		case IDX_PARAM_MTTR_U:   
			return CODE_PARAM_MTTR_U ;
		case IDX_PARAM_GAMMA: 
			return CODE_PARAM_GAMMA ;
		default:
			assert false;
			return null;
		}
	}

	@Override
	public int getColumnIndex(String code) {
		// Inverse of getColumnCode; an unknown code gives -1, and a null code throws
		// NullPointerException from the String switch.
		switch (code) {
		case CODE_PARAM_MTTR:  
			return IDX_PARAM_MTTR ;
		case CODE_PARAM_MTTR_U:   
			return IDX_PARAM_MTTR_U ;
		case CODE_PARAM_GAMMA: 
			return IDX_PARAM_GAMMA ;
		default:
			return -1;
		}
	}

	@Override
	public String[] getColumnSetOrder() {
		return CODE_ORDER;
	}

	/**************************************************************************/
	//                            Static Classes
	/**************************************************************************/

	/**
	 * Redefined SModelTableMTTRDelegate with a leading Lambda DU column
	 */
	public static class WithLambdaDU extends SModelTableMTTRDelegate {

		/**
		 * Lambda DU takes index 0, so each inherited column sits one place right of its index in
		 * the parent.
		 */
		private static final int IDX_LAMBDADU = 0;

		protected static final String CODE_PARAM_LAMBDA = "LAMBDA_DU";

		public WithLambdaDU(ModelTableLogAbstract baseTableModel) {
			super(baseTableModel);
		}

		// Columns Definition:
		
		@Override
		public int getColumnCount() {
			return super.getColumnCount() + 1;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch(column) {
			case IDX_LAMBDADU:
				return String.class;
			default:
				// Example: column 1 maps to parent column 0, the MTTR string column.
				return super.getColumnClass(column - 1);
			}
		}

		@Override
		public String getColumnName(int column) {
			switch(column) {
			case IDX_LAMBDADU:
				return ResSIL.getString("TABLEMODEL_PARAM_LAMBDA_DU");
			default:
				return super.getColumnName(column - 1);
			}
		}

		// Editable Data Management:
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Same row checks as the parent: an identical-to link or Lock blocks every column.
			SLogComponent log = (SLogComponent) getLogical(rowIndex);
			SLogComponent identicalTo = log.getIdenticalTo();
			boolean isLocked = log.getBoolProperty("Lock");
			if (identicalTo == null && ! isLocked) {
				boolean locked = log.getBoolProperty("Lock");
				if (locked && rowIndex == IDX_LAMBDADU)
					return false;
				return isCellEditableExt(rowIndex, columnIndex);
			}
			return false;

		}

		@Override
		protected boolean isCellEditableExt(int rowIndex, int columnIndex) {
			SLogComponent comp = (SLogComponent) getLogical(rowIndex);
			// Every column, Lambda DU included, is editable only for TPC law rows; the parent's
			// MTTR and Gamma rules are not consulted, and the inherited hideIfDisable uses this
			// rule too.
			LawType lawType = (LawType) comp.getProperty("LawType");
			return lawType == LawType.TPC;
		}

		// Logicals BDD Management:

		@Override
		public String getProperty(int columnIndex) {
			if (columnIndex == IDX_LAMBDADU)
				return "Lambda";
			return super.getProperty(columnIndex-1);
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int columnIndex) throws GrifException, GrifRuntimeException {
			switch (columnIndex) {
			case IDX_LAMBDADU:
				// Lambda is bounded by 0 and 1, with the first bound flag false where Gamma's is
				// true.
				return createExprModifier(getDoc(), log, item, "Lambda", new Interval(0.,1.,false,true));
			default:
				return super.getModificationCommand(item, log, columnIndex-1);
			}
		}

		// customize tables editors:
		
		@Override
		public TableCellEditor getColumnCellEditor(int column) {
			switch(column) {
			case IDX_LAMBDADU:
				return createExprEditor(_dataManager);
			default:
				return super.getColumnCellEditor(column-1);
			}
		}
		
		// default size of some columns:
		
		@Override
		public int getColPreferedSize(int col) {
			int baseSize = 10;
			
			switch (col) {
			case IDX_LAMBDADU:
				// Lambda DU gets four times the base width, 40; other widths come from the parent.
				return baseSize*4;
			default:
				return super.getColPreferedSize(col-1);
			}
		}

		private static final String[] CODE_ORDER_LAMBDADU = {
			CODE_PARAM_LAMBDA};

		@Override
		public boolean isColumnBDD(int modelcol) {
			// Every column, Lambda DU included, is reported as a stored column.
			return true;
		}

		@Override
		public String getColumnCode(int modelcol) {
			switch (modelcol) {
			case IDX_LAMBDADU : 
				return CODE_PARAM_LAMBDA ;
			default:
				// Example: column 3 asks the parent for column 2 and yields GAMMA.
				return super.getColumnCode(modelcol-1);
			}
		}

		@Override
		public int getColumnIndex(String code) {
			switch (code) {
			case CODE_PARAM_LAMBDA :
				return IDX_LAMBDADU;
			default:
				int result = super.getColumnIndex(code);
				// A parent index moves one right for Lambda DU while -1 stays -1. Example:
				// MTTR_UNIT is 1 in the parent and 2 here.
				return (result == -1)?-1:result+1;
			}
		}

		@Override
		public String[] getColumnSetOrder() {
			String[] testStrs = super.getColumnSetOrder();
			int sizeTests = testStrs.length; 
			int sizeType = CODE_ORDER_LAMBDADU.length;
			// Arrays.copyOf gives a full-length array with LAMBDA_DU first and null padding, which
			// the loop fills with the parent codes: LAMBDA_DU, MTTR, MTTR_UNIT, GAMMA.
			String[] result = Arrays.copyOf(CODE_ORDER_LAMBDADU, sizeTests + sizeType);
			for (int i = 0; i < sizeTests; i++)
				result[i+sizeType] = testStrs[i];
			return result;
		}

	}

}
