/*
 * Abstract table model for actuator and sensor components whose columns come from an ordered chain
 * of delegates, each owning a block of consecutive columns. Besides the shared delegates, it adds
 * two private ones: an editable parameter-mode column and a read-only safe-failure-fraction
 * column. The BDDTableModel methods either route a model column to the delegate that owns it or
 * walk all delegates in order. Every delegate must therefore also implement BDDTableModel, or the
 * casts throw ClassCastException.
 */
package SIL.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.ModelTableLogWithDelegates;

import SIL.BDD.BDDTableModel;
import SIL.Doc.ParamsMode;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Res.ResSIL;
import SIL.Tables.delegates.SModelTableAbsDelegate;
import SIL.Tables.delegates.SModelTableDevLambdaDelegate;
import SIL.Tables.delegates.SModelTableMTTRDelegate;
import SIL.Tables.delegates.SModelTablePartialStrokeDelegate;
import SIL.Tables.delegates.SModelTableSimpleLambdaDelegate;
import SIL.Tables.delegates.SModelTableTestDelegate;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Table model for actuator and sensor components.
 */
public abstract class SModelTableActuSensorWithDelegate extends SModelTableComponentWithDelegatesAbstract  implements BDDTableModel
{
	/**
	 * Type codes handed by subclasses to their delegate factories, as the sensor table does with
	 * TYPE_SENSOR.
	 */
	public static final int TYPE_SENSOR 	= 0;
	public static final int TYPE_ACTUATOR 	= 1;
	
	public SModelTableActuSensorWithDelegate(Appl appl) 
	{
		super(appl);
	}
	
	@Override
	protected void addDelegates()
	{
		// The superclass adds the identification delegate first; the calls below follow in the
		// order getColumnIndex and getColumnSetOrder walk the delegates, which is also how their
		// column offsets add up.
		super.addDelegates(); 
		
		this.addDelegate("TABLEMODEL_KEY_TEST", new SModelTableTestDelegate(this,true));
		this.addDelegate(new SModelTableModelLambdaDelegate(this));
		this.addDelegate("TABLEMODEL_KEY_SIMPLE_LAMBDA", new SModelTableSimpleLambdaDelegate(this));
		this.addDelegate("TABLEMODEL_KEY_DEV_LAMBDA", new SModelTableDevLambdaDelegate(this));
		this.addDelegate(new SModelTableModelSSFDelegate(this));
		this.addDelegate("TABLEMODEL_KEY_MTTR", new SModelTableMTTRDelegate(this));
		this.addDelegate("TABLEMODEL_KEY_ADV_PARAM", createDelegateAdvParam());
		this.addDelegate("TABLEMODEL_KEY_PARTIAL_TEST", new SModelTablePartialStrokeDelegate(this));
		this.addDelegate(new ModelTableLogWithDelegates.SModelTableAttValuesBDD(this)); 
	}
	
	/**
	 * Each subclass supplies its own advanced-parameter delegate; it is called while addDelegates
	 * runs.
	 */
	abstract protected SModelTableAbsDelegate createDelegateAdvParam();

	public static final int IDX_SSF_MODEL = 25;
	private static class SModelTableModelLambdaDelegate extends SModelTableAbsDelegate
	{
		private final int IDX_MODE_LAMBDA = 0;
		
		// Properties for BDD
		protected static final String CODE_PARAM_MODE		= "MODE";
		
		public SModelTableModelLambdaDelegate(ModelTableLogAbstract baseTableModel)
		{
			super(baseTableModel);
		}
		
		@Override
		public int getColumnCount() 
		{
			return 1;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch(columnIndex)
			{
				case IDX_MODE_LAMBDA: {
					return ParamsMode.class;}
				
				default:
					assert false;
					return null;
			}
		}
		
		@Override
		public String getColumnName(int column)
		{
			switch(column)
			{
				case IDX_MODE_LAMBDA:
					return ResSIL.getString("TABLEMODEL_PARAM_MODE");
				default:
					assert false;
					return null;
			}
		}
		
		@Override
		public boolean hideIfDisable(int row, int column)
		{
			// Hidden for rows whose component is marked identical to another component, the same
			// rule the SSF delegate uses.
			SLogComponent log = (SLogComponent)getLogical(row);
			
			SLogComponent identicalTo = log.getIdenticalTo();
			if(identicalTo != null) {
				return true;
			}
			
			return false;
		}
		
		@Override
		public final boolean isCellEditable(int rowIndex, int columnIndex)
		{
			boolean readOnly = false;
			SLogComponent log = (SLogComponent)getLogical(rowIndex);
			
			SLogComponent identicalTo = log.getIdenticalTo();
			boolean locked = log.getBoolProperty("Lock");
			
			// A cell becomes read-only when the component is identical to another or its "Lock"
			// boolean property is set.
			readOnly = (identicalTo != null) || locked;
			return !(readOnly);
		}
		
		@Override
		public String getProperty(int columnIndex)
		{
			return "ParamsMode";
		}
		
		@Override
		public CmdLogModifier getModificationCommand(Object item,Logical log, int c) throws GrifException,GrifRuntimeException
		{
			switch(c)
			{
				// The chosen ParamsMode value is written to the component's "ParamsMode" data
				// property through a command, the same name getProperty reports.
				case IDX_MODE_LAMBDA:	return new CmdLogChgDataProperty(getDoc(), log, "ParamsMode",item);
				default:
					assert false;
					return null;
			}
		}
		
		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			switch(column)
			{
				case IDX_MODE_LAMBDA: return ModelTableLogUtils.createEnumCombo(ParamsMode.values()); 
				default:
					assert false;
					return null;
			}
		}

		@Override
		public int getColPreferedSize(int column) 
		{
			final int t0 = 10;
			
			switch(column)
			{
				case IDX_MODE_LAMBDA: return 8 * t0;
				default:
					assert false;
					return -1;
			}
		}	
		
		/**
		 * BDD codes in column order; its single entry matches IDX_MODE_LAMBDA and is what the
		 * outer getColumnSetOrder concatenates.
		 */
		protected static final String[] CODE_ORDER = 
			{
				CODE_PARAM_MODE // IDX_MODE_LAMBDA
			};
		
		@Override
		public boolean isColumnBDD(int modelcol) 
		{
			switch(modelcol)
			{
				case IDX_MODE_LAMBDA: return true;
				default:
					return false;
			}
		}

		@Override
		public String getColumnCode(int modelcol) 
		{
			switch(modelcol)
			{
				case IDX_MODE_LAMBDA: return CODE_PARAM_MODE;
				
				default:
					assert false;
					return null;
			}
		}
		
		@Override
		public int getColumnIndex(String code) 
		{
			// Returns -1 for an unknown code so the outer getColumnIndex moves on to the next
			// delegate; a null code throws NullPointerException in the String switch.
			switch(code)
			{
				case CODE_PARAM_MODE:
					return IDX_MODE_LAMBDA;
					
				default:
					return -1;
			}
		}

		@Override
		public String[] getColumnSetOrder() 
		{
			return CODE_ORDER;
		}
	}
	
	
	private static class SModelTableModelSSFDelegate  extends SModelTableAbsDelegate 
	{
		public static final int IDX_PARAM_SSF = 0;
		
		private static final int COL_COUNT = 1;
		
		public SModelTableModelSSFDelegate(ModelTableLogAbstract baseTableModel) 
		{
			super(baseTableModel);
		}
		
		@Override
		public int getColumnCount() 
		{
			return COL_COUNT;
		}
		
		@Override
		public Class<?> getColumnClass(int column)
		{
			switch(column)
			{
				case IDX_PARAM_SSF: 
					return String.class;

				default:
					assert false;
				return super.getColumnClass(column);
			}
		}

		@Override
		public String getColumnName(int column)
		{
			switch(column)
			{
				case IDX_PARAM_SSF : 
					return ResSIL.getString("TABLEMODEL_PARAM_SFF");
				
				default:
					assert false;
					return super.getColumnName(column);
			}
		}
		
		@Override
		public boolean hideIfDisable(int row, int column)
		{
			SLogComponent log = (SLogComponent)getLogical(row);
			
			SLogComponent identicalTo = log.getIdenticalTo();
			if(identicalTo != null) {
				return true;
			}
			return false;
		}

		/**
		 * Never editable; getProperty, getModificationCommand and getColumnCellEditor likewise
		 * return null for this column.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			// see IDX_SSF_MODEL property
			return false;
		}

		@Override
		public String getProperty(int columnIndex) 
		{
			
			// see IDX_SSF_MODEL property
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex,int columnIndex) 
		{
			// Rows must hold SLogComponentActuSensor instances; the fraction is shown as a
			// percentage string, e.g. 0.5 becomes "50.0".
			SLogComponent log = (SLogComponent)getLogical(rowIndex);
			
			// see IDX_SSF_MODEL property
			return String.valueOf(((SLogComponentActuSensor)log).getSafeFailureFraction()*100);
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int columnIndex) throws GrifException, GrifRuntimeException 
		{
			// see IDX_SSF_MODEL property
			return null;
		}

		@Override
		public TableCellEditor getColumnCellEditor(int i) 
		{
			// see IDX_SSF_MODEL property
			return null;
		}

		@Override
		public int getColPreferedSize(int col) 
		{
			return 10;
		}

		/**
		 * No BDD code and an empty set order, so this column adds nothing to getColumnSetOrder and
		 * getColumnIndex never finds it, though its column count still shifts the offsets of later
		 * delegates.
		 */
		@Override
		public boolean isColumnBDD(int modelcol) 
		{
			return false;
		}

		@Override
		public String getColumnCode(int modelcol) 
		{
			return null;
		}

		@Override
		public int getColumnIndex(String code) 
		{
			return -1;
		}

		@Override
		public String[] getColumnSetOrder() 
		{
			return new String[0];
		}
	}
	
	
	
	@Override
	public boolean isColumnBDD(int modelcol) 
	{
		// Translates the model column into the owning delegate and its local index before asking
		// that delegate.
		return ((BDDTableModel)getDelegate(modelcol)).isColumnBDD(getIndexInDelegate(modelcol));
	}

	@Override
	public String getColumnCode(int modelcol) 
	{
		return ((BDDTableModel)getDelegate(modelcol)).getColumnCode(getIndexInDelegate(modelcol));
	}
	
	@Override
	public int getColumnIndex(String code) 
	{
		// count holds the first model column of the current delegate. Example: if the
		// identification and test delegates have 3 and 4 columns, "MODE" is found at local index 0
		// and maps to model column 0 + 7 = 7.
		int count = 0;
		
		for(ModelTableLogDelegateInterface model:this.getDelegates())
		{
			int index = ((BDDTableModel)model).getColumnIndex(code);
			if(index != -1) { 
				return index + count;
			}
			count += model.getColumnCount();
		}
		
		return -1;
	}

	@Override
	public String[] getColumnSetOrder() 
	{
		List<String> listTmp = new ArrayList<>();
		
		for(ModelTableLogDelegateInterface model:this.getDelegates())
		{
			// Codes are concatenated in delegate order so positions line up with getColumnIndex;
			// delegates returning an empty array, like the SSF one, add nothing.
			List list = Arrays.asList(((BDDTableModel)model).getColumnSetOrder());
			listTmp.addAll(list);
		}
		
		Object[] resArrayObj = listTmp.toArray();
		String [] result = new String[resArrayObj.length];
		int i = 0;		
		for(Object object : resArrayObj)
		{
			// Copies the list element by element into a String array; a null code would throw
			// NullPointerException on toString.
			result[i++] = object.toString();
		}
		return result;
	}
}
