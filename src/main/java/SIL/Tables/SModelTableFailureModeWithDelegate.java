/*
 * Failure-mode table that extends the shared failure-mode model with a behavior column. It also
 * uses its own basic delegate that shows, for each failure mode, the owning SIF, the component and
 * the failure-mode type. Scripts, parameter details and observable delegates are switched off by
 * returning false or doing nothing in the base model's hooks.
 */
package SIL.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Res.ResAralia;
import Bool.Tables.ModelTableForFailureMode;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogAbstract;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogFailureMode;
import SIL.Doc.SSIF;
import SIL.Res.ResSIL;

public class SModelTableFailureModeWithDelegate extends ModelTableForFailureMode 
{
	public SModelTableFailureModeWithDelegate(Appl appl)
	{
		super(appl,53);
	}
	@Override
	protected void addDelegates()
	{
		super.addDelegates();
		
		// Enum column bound to the "Behavior" property and the ComputeBehavior values, added after
		// the base delegates.
		ModelTableLogPropEnum behavior = new ModelTableLogPropEnum(this,"DLG_BEHAVIOR","Behavior",ComputeBehavior.class);
		behavior.setDefault(true);
		addDelegate(behavior);
	}
	
	@Override
	protected boolean withScripts()
	{
		return false;
	}
	
	@Override
	protected boolean withParamsDetails()
	{
		return false;
	}
	
	@Override
	protected void addObservableDelegates() 
	{
		// no observable delegates
	}
	
	/**
	 * Editability is taken from the base model; the basic delegate marks its SIF, component and
	 * failure-mode columns read-only.
	 */
	@Override
	public boolean isCellEditable(int r, int c) 
	{
		return super.isCellEditable(r, c);
	}
	
	
	@Override
	protected ModelTableLogDelegate createModelTableLogBasic() 
	{
		return new MyModelTableLogBasic(this);
	}
	
	// ++ SSIF - Component - FM -------------
	private class MyModelTableLogBasic extends ModelTableLogBasic
    {
		/**
		 * The three added columns use fixed indexes 4 to 6, which agree with getColumnCount only
		 * when the base delegate has four columns in NO_PAGE mode.
		 */
		public static final int IDX_SIF = 4;
		public static final int IDX_COMP = 5;
		public static final int IDX_FM = 6;
		
		public MyModelTableLogBasic(ModelTableLogAbstract baseTableModel) 
		{
			super(baseTableModel,ModelTableLogBasic.PageColCfg.NO_PAGE);
		}
    	
		@Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
			// Rows must be SLogFailureMode; a failure mode without a component, or a component
			// without a SIF, shows an empty string instead of failing.
			SLogFailureMode log = (SLogFailureMode)getLogical(rowIndex);
			
			switch(columnIndex)
			{
				case IDX_SIF:
				{
					SLogComponent comp = log.getSLogComponent();
					if(comp == null) { return ""; }
					
					SSIF sif = comp.getSif();
					if(sif == null) { return ""; }
					
					return sif.getUserUnderstandableName();
				}
				case IDX_COMP:
				{
					SLogComponent comp = log.getSLogComponent();
					if(comp == null) { return ""; }
					
					return comp.getUserUnderstandableName();
				}
				case IDX_FM:
				{
					return log.getFMType().toString();
				}
				
				default:
				{
					return super.getValueAt(rowIndex, columnIndex);
				}
			}
        }
    			
    	@Override
		public boolean isCellEditable(int r, int c) 
		{
			// The derived name columns are always read-only; the other columns follow the base
			// delegate.
			switch(c)
			{
				case IDX_SIF:
				case IDX_COMP:
				case IDX_FM:
					return false;
					
				default:
					return super.isCellEditable(r, c);
			}
		}
    	
    	@Override
		public int getColumnCount()
		{
			return super.getColumnCount()+3;
		}
    	
    	@Override
		public int[] getDefaultCols()
		{
			// Returns a new array on each call, so callers may change it without affecting later
			// calls.
			int[] cols = {IDX_SIF,IDX_COMP,IDX_FM};
			return cols;
		}
    	
    	@Override
		public String getColumnName(int column)
		{
			switch(column)
			{
				case IDX_SIF:
					return ResSIL.getString("GLOBAL_SSIFS");
				case IDX_COMP:
					return ResSIL.getString("GLOBAL_COMPONENTS");
				case IDX_FM:
					return ResAralia.getString("GLOBAL_FAILURE_MODES");
					
				default:
					return super.getColumnName(column);
			}
		}
    	
    	
    	@Override
		public Class getColumnClass(int column)
		{
			switch(column)
			{
				case IDX_SIF:
				case IDX_COMP:
				case IDX_FM:
					return String.class;
					
				default:
					return super.getColumnClass(column);
			}
		}
    	
    	@Override
    	public int getColPreferedSize(int col)
    	{
    		switch (col) 
    		{
    		case IDX_SIF:
    			return 30;
    		case IDX_COMP:
    			return 60;
    		case IDX_FM:
    			return 60;
    		default:
    			return super.getColPreferedSize(col); 
    	}
    }
 }
}
