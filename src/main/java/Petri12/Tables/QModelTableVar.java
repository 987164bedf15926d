/*
 * Builds the variable table from a chain of column delegates, each supplying the header, value,
 * editor and modification command for its own columns. An edit to the initial-value column becomes
 * a QCmdVarChgFL that carries the new definition text plus any external-value commands. An edit to
 * the observed column becomes a QCmdConfigVarComputeFromMap built from a property map. The model
 * registers as a compute-option listener on the Moca12Manager of the document it shows, moving
 * that registration in changeDoc. When compute options change, it re-applies every definition
 * containing delay() and refreshes the whole table.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Option.ComputeOptionListener;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropDesc;
import Cvt.TableLog.Delegates.ModelTableLogPropName;
import Cvt.TableLog.Delegates.ModelTableLogPropString;
import Cvt.TableLog.Delegates.ModelTableLogPropValue;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogDelegateDimension;
import Cvt.TableLog.ModelTableVar;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;
import Cvt.Util.Swing.table.filter.ColumnFilterBooleanFromMap;

import Moca.Moca12Manager;

import Petri.Doc.PLogVar;

import Petri12.Cmd.QCmdConfigVarComputeFromMap;
import Petri12.Cmd.QCmdVarChgFL;
import Petri12.Doc.QLogVar;
import Petri12.Doc.WithEtatStat;
import Petri12.EtatStatUtils;
import Petri12.QCodeEditor;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/*
 * Model et CodeEditor de la Table des variables et leurs valeurs initiales   
 * 
 */
public class QModelTableVar extends ModelTableVar  implements ComputeOptionListener
 {

	/*******************************************************/
	public static String OBSERVED_DELEGATE_TU="observedDel_TU";

	/**
	 * Registers the delegates in this sequence: domain, name, description, initial value, current
	 * value, observed, dimension, the spec columns from addSpecsDelegate, then attribute values.
	 * The description delegate is added with setDefault(false), as are the three spec columns.
	 */
	protected void addDelegates() 
	{	addDelegate(new ModelTableLogDelegateDomain(this));
		addDelegate("PropName",new ModelTableLogPropName(this));
		addDelegate("PropDesc", new ModelTableLogPropDesc(this).setDefault(false));
		addDelegate("Value",getTableModelLogValue());
		addDelegate(new QModelTableLogPropValue(this));
		addDelegate(OBSERVED_DELEGATE_TU,new QModelTableLogObserved(this));
		addDelegate("PropDim",new ModelTableLogDelegateDimension(this));
		addSpecsDelegate();
		addDelegate(new ModelTableAttValuesDelegate(this));

    }
  
	/**
	 * Factory hook for the delegate registered under the key "Value"; overriding it changes that
	 * column's editor and modification command without touching addDelegates.
	 */
	protected ModelTableLogDelegate getTableModelLogValue()
	{	return  new QModelTableLogInitValue(this);
	}
	/**
	 * Adds three property columns with a preferred size of 40: Intern and Extern are boolean
	 * properties, while the ToolPage string column overrides isCellEditable so it is never
	 * editable.
	 */
	protected void addSpecsDelegate() 
    {	addDelegate(new ModelTableLogPropCvtBool(this,"GLOBAL_INTERNAL","Intern"){public int getColPreferedSize(int col){return 40;}}.setDefault(false));
    	addDelegate(new ModelTableLogPropCvtBool(this,"DLG_EXTERNAL_CONNEXION","Extern"){public int getColPreferedSize(int col){return 40;}}.setDefault(false));
    	addDelegate(new ModelTableLogPropString(this,"GLOBAL_ICONE","ToolPage"){public int getColPreferedSize(int col){return 40;}public boolean isCellEditable(int r,int c){return false;}}.setDefault(false));
    }
	
    /**
     * Fixed zero-based column positions, from domain at 0 through icon at 8, public so other
     * classes can address columns by meaning instead of by raw number.
     */
    public final static  int INDEX_VAR_DOMAIN_TU=0;
    public final static  int INDEX_VAR_NAME_TU=1;
    public final static  int INDEX_VAR_DESC_TU=2;
    public final static  int INDEX_VAR_INIT_VALUE_TU=3;
    public final static  int INDEX_VAR_VALUE_TU=4;
    public final static  int INDEX_VAR_OBSERVED_TU=5;
    public final static  int INDEX_VAR_DIMENSION_TU=6;
    public final static  int INDEX_VAR_INTERN_TU=7;
    public final static  int INDEX_VAR_ICONE_TU=8;
  
	
	/*******************************************************/
	

	public QModelTableVar(Appl appl) 
	{	super(appl,100);
		
	}

	/**
	 * Edits are only expected in create mode; the assert states that precondition but, as with any
	 * Java assert, is checked only when assertions are enabled, and the command itself comes from
	 * the parent class.
	 */
	@Override
	public CmdLogModifier getModificationCommand(Object item,Logical log,int c) throws GrifException
	{	assert _appl.getCurrentMode().isCreateMode();
		return super.getModificationCommand(item,log,c);
	}

	/**
	 * The listener is removed from the current manager before super.changeDoc swaps it and added
	 * to the new one afterwards, so the model does not stay subscribed to a document it no longer
	 * shows and is not registered twice on the same manager; both casts assume a Moca12Manager.
	 */
	@Override
	public void changeDoc(Document doc)
	{	if(_dataManager!=null) ((Moca12Manager)_dataManager).removeComputeOptionListener(this);
		super.changeDoc(doc);
		if(_dataManager!=null) ((Moca12Manager)_dataManager).addComputeOptionListener(this);
	}

	/**
	 * Factory for the command that rewrites a variable's definition from text;
	 * changeComputeOptionAll goes through it, so a subclass can supply a different command.
	 */
	protected QCmdVarChgFL getCmdLogChgLF(Document doc,String code,LogVar log)
	{	return new QCmdVarChgFL(doc,log,code);
	}

	// les variables dont la définition utilise delay() sont recalculées
	@Override
	public void changeComputeOptionAll()
	{	Pattern delayPattern=Pattern.compile("delay\\(\\)");
		// The parentheses are escaped, so the pattern finds the exact text delay() anywhere in the
		// definition; a definition reading delay(2) would not match. Matching variables are
		// collected first and re-applied in a second loop, keeping the iteration over the data
		// manager apart from the commands that change those variables.
		List<PLogVar> toBeRefresh=new ArrayList<PLogVar>();
		// Uses the same 100 that the constructor passes to the superclass.
		Iterator<? extends Logical> vars=_dataManager.iterator(100);
		while(vars.hasNext())
		{	Logical logical=vars.next();
			// A variable with no Define property has no definition text to test and is skipped.
			FormatLogicals define=(FormatLogicals)logical.getProperty("Define");
			if(define!=null && delayPattern.matcher(define.getFormatedText()).find())
				toBeRefresh.add((PLogVar)logical);
		}
		for(PLogVar logVar:toBeRefresh)
		{	FormatLogicals define=(FormatLogicals)logVar.getProperty("Define");
			if(define==null) continue;
			// Re-applies the variable's current definition text through a fresh command; firstdo
			// executes it here instead of handing it back to a caller.
			QCmdVarChgFL cmd=getCmdLogChgLF(getDoc(),define.getFormatedText(),logVar);
			cmd.firstdo();
		}
		// One full refresh after every matching variable has been re-applied, rather than one per
		// variable.
		fireTableDataChanged();
	}

	  /********************************/
      /*          UTILITES            */
	/********************************/

	  /************* TU ********************* */ 
	public int getUnitIdx() {return -1;} // unit si multi modèle
 

	 /************* Value ************************/
private static class QModelTableLogPropValue extends  ModelTableLogPropValue
{	public QModelTableLogPropValue(ModelTableLogAbstract baseModel)  
	{super(baseModel);}
	/**
	 * Current-value column: cells are typed as CvtNumber, never editable, and the empty array
	 * keeps the column out of batch modification.
	 */
	public Class<?> getColumnClass(int columnIndex){ return CvtNumber.class;}
	public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
     
	@Override
	public int[] getBatchMofiableColumns() { return new int[]{};}
    /**
     * Returns the variable's Value property, or null when the row resolves to no logical.
     */
    @Override
	public Object getValueAt(int rowIndex, int columnIndex) 
    {	Logical log=getLogical(rowIndex);
    	return (log!=null)?log.getProperty("Value"):null; 
    }	
}

	 /************* INIT VALUE ************************/
private static class QModelTableLogInitValue extends ModelTableLogPropValue
{	public QModelTableLogInitValue(ModelTableLogAbstract baseModel) 
	{ super(baseModel);}

	/**
	 * Each call builds a new QCodeEditor bound to this delegate, so the initial value is entered
	 * as code text.
	 */
	public TableCellEditor getColumnCellEditor(int i) 
	{ return new QCodeEditor(1,this); }

	public boolean isTooltipFocusable(int row, int column){return true;} 
	/**
	 * The edited item is the definition text and becomes a QCmdVarChgFL on the variable; the
	 * commands that the shared TableCellEditorHelper holds for the same item are attached as
	 * external commands, so they travel with the returned command.
	 */
	public CmdLogModifier getModificationCommand(Object item,Logical log,int c) throws GrifException
	{	assert item instanceof String;
		Document doc=_appl.getDocument();
		String txt=(String)item;
		//appeler le propriété a une action defined dans QLogVar
		QCmdVarChgFL cmd=new QCmdVarChgFL(doc,(QLogVar)log,txt); // define
		//Ajout, le cas échéant, de la commande de la zone extern (value des extern)
		CmdArray cmds= TableCellEditorHelper.getInstance().getCommand(item);
		cmd.setExternalsCommands(cmds);
		return cmd;
	}

	public String getColumnName(int column) { return  ResPetri12.getString("DLG_VAR_INIT_VAL"); }
	
	/**
	 * Only the Define property maps to a column, this delegate's column 0; every other property
	 * gives -1.
	 */
	public int getColumnIdxForProp(String prop)
	{	return "Define".equals(prop)?0:-1;
	}
}

/**************Table observed ******************************/
private static class QModelTableLogObserved  extends ModelTableLogDelegate
{	public QModelTableLogObserved(ModelTableLogAbstract baseModel) 
	{ super(baseModel);}
	/**
	 * Single-column delegate whose cell value is the property map that EtatStatUtils reads from
	 * the variable; the editor and renderer work on that map, and the filter is built on the
	 * Observed property.
	 */
	public TableCellEditor getColumnCellEditor(int i) {return new QVarComputeEditor(this);}
	public AbstractColumnFilter getFilter(int col){return new ColumnFilterBooleanFromMap(this,"Observed");}
	public TableCellRenderer getColumnCellRenderer(int column)
	{ return new QConfigCompureRenderer();}
	public Class getColumnClass(int column)
    {	return Map.class;
    }
    public String getColumnName(int column) {	return ResPetri12.getString("DLG_VAR_OBSERVED");}
    public String getProperty(int columnIndex) {	return "Observed";}
    public int getColumnCount() { return 1;}
    public int getColPreferedSize(int col) { return 35;}
    /**
     * An edited map becomes a QCmdConfigVarComputeFromMap on the variable; the unchecked cast
     * assumes String keys.
     */
    public CmdLogModifier getModificationCommand(Object item,Logical log,int c)throws GrifException, GrifRuntimeException 
	{	assert item instanceof Map;
		Map<String,Object> map=(Map<String, Object>)item;
		return new QCmdConfigVarComputeFromMap(log.getDoc(),(QLogVar)log,map);
	 }
	public Object getValueAt(int rowIndex,int columnIndex)
	{	Logical log=getLogical(rowIndex);
		return  EtatStatUtils.getProperties(log);
	}
	public boolean isColumnSearchable(int modelCol){ return false;} // ou ajout de propriétés dans le filtre.
	 
	 /**
	  * Parses text such as {x=1, y}: braces are stripped, entries are split on commas and then on
	  * =, and keys are trimmed but values are not, giving x mapped to 1 and y to an empty string.
	  * Null text, or a key given twice (toMap throws), lands in the catch and yields an empty map,
	  * and for a=b=c only b is kept. The result is passed to WithEtatStat.createPropertiesMap.
	  */
	 public Object convertStringToModelObject(String value,Class expectedClass,int modelRowIdx,int modelColIdx) throws GrifException 
	 {	if(value!=null && value.startsWith("{") && value.endsWith("}"))
		 	value=value.substring(1,value.length()-1);
		Map<String,String> tmpMap;
		try{tmpMap=Arrays.stream(value.split(","))
					.map(def->def.split("\\="))
				 	.collect(Collectors.toMap(pair->pair[0].trim(),pair->pair.length>1?pair[1]:"")) ;
		}catch(Exception e)
		{	tmpMap=new HashMap<String, String>();
		}
		return WithEtatStat.createPropertiesMap(tmpMap);
	 }
	/**
	 * Every row of the observed column is editable.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{	return true; 
	}
 }	
}
