/*
 * Presents one row per QLogVar with its computation settings: the nine TS flags, whether it uses
 * its own times, the compute-time triple, and the Histo, Chrono, ConvergenceGrf and Observed
 * flags. getValueAt reads these from the variable, or from the document's Moca options when the
 * variable follows default times. getModificationCommand turns an edited cell back into
 * property-change commands gathered in one CmdModifierArray. The model listens for compute-option
 * changes on the document's Moca12Manager and simply refreshes.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdModifierArray;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Option.ComputeOptionListener;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;

import Moca.Moca12Manager;
import Moca.ResMoca;

import Petri.Res.ResPetri;

import Petri12.Doc.QLogVar;
import Petri12.Doc.WithEtatStat;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.util.Arrays;

import javax.swing.table.TableCellRenderer;

/**
 * Modèle du tableau de valeurs
 */
public class QModelTableVarCompute extends ModelTableLog implements ComputeOptionListener 
 {
    
    /**
     * Column positions used by every switch below; INDEX_DEF_TYPE is -1, outside the 0 to 12 range
     * set by getColumnCount, and INDEX_OBSERVED is the only public one.
     */
    private final static  int INDEX_NAME=0;
    private final static  int INDEX_DEF_TYPE=-1;
    private final static  int INDEX_TS1=1;
    private final static  int INDEX_TS2=2;
    private final static  int INDEX_TS3=3;
    private final static  int INDEX_TS4=4;
    private final static  int INDEX_TS5=5;
    private final static  int INDEX_TS6=6;
    private final static  int INDEX_TS7=7;
    private final static  int INDEX_TS8=8;
    private final static  int INDEX_TS9=9;
    private final static  int INDEX_SPECIF_TIMES=10;
    private final static  int INDEX_COMPUTE_TIMES=11;
    private final static  int INDEX_HST=12;
    private final static  int INDEX_CHRO=13;
    private final static  int INDEX_MGRF=14;
    public final static  int INDEX_OBSERVED=15;
    
        
    public QModelTableVarCompute(Appl appl) 
    {  super(appl,100);
    }
   
    /**
     * Only QLogVar logicals become rows of this table.
     */
    protected boolean isDataForMe(Logical log){return log instanceof QLogVar;}
    
    /**
     * The compute-times column gets a disableable renderer; every other column uses the parent's
     * renderer.
     */
    public TableCellRenderer getColumnCellRenderer(int column)
    {	if(column==INDEX_COMPUTE_TIMES)
    		return new CvtTableCellRendererDisableable();
    	return super.getColumnCellRenderer(column);
    }
    
    /**
     * Thirteen columns, indices 0 to 12: name, TS1 to TS9, specific times, compute times and HST;
     * the higher constants lie outside this count.
     */
    public int getColumnCount(){return 13;	}
  
   
    
    // fonction de trie des colonnes et d'affichage des colonnes du tableau
    public int[] getDefaultCols() { return new int[]{INDEX_NAME,INDEX_TS1,INDEX_TS2,INDEX_TS3,INDEX_TS4,INDEX_TS5,INDEX_TS6,INDEX_TS7,INDEX_TS8,INDEX_TS9,INDEX_SPECIF_TIMES,INDEX_COMPUTE_TIMES,INDEX_HST,INDEX_CHRO,INDEX_MGRF};}
    
    // default Colonne de tri
    public int getDefaultColSorted() { return 0;}
   
    // traduction
    public String getHeaderToolTip(int col)
	{	switch(col)
		{	case INDEX_TS1:return ResMoca.getString("DLG_DATABOX_TYPE1");		
			case INDEX_TS2:return ResMoca.getString("DLG_DATABOX_TYPE2");
			case INDEX_TS3:return ResMoca.getString("DLG_DATABOX_TYPE3");		
			case INDEX_TS4:return ResMoca.getString("DLG_DATABOX_TYPE4");
			case INDEX_TS5:return ResMoca.getString("DLG_DATABOX_TYPE5");		
			case INDEX_TS6:return ResMoca.getString("DLG_DATABOX_TYPE6");
			case INDEX_TS7:return ResMoca.getString("DLG_DATABOX_TYPE7");		
			case INDEX_TS8:return ResMoca.getString("DLG_DATABOX_TYPE8");
			case INDEX_TS9:return ResMoca.getString("DLG_DATABOX_TYPE9");
			
		}
		// Only the nine TS columns have a header tooltip; any other column gives null.
		return null;
	}
    
    /**
     * Swing picks default renderers and editors from these classes: flags are Boolean, the
     * compute-times cell is ComputeTimeEpsilon, and any unlisted index falls back to String.
     */
    public Class getColumnClass(int columnIndex)
   {	switch(columnIndex)
    	{	case INDEX_NAME: return String.class;
    		case INDEX_DEF_TYPE: return Boolean.class;
    		case INDEX_TS1: return Boolean.class;
    		case INDEX_TS2: return Boolean.class;
    		case INDEX_TS3: return Boolean.class;
    		case INDEX_TS4: return Boolean.class;
    		case INDEX_TS5: return Boolean.class;
    		case INDEX_TS6: return Boolean.class;
    		case INDEX_TS7: return Boolean.class;
    		case INDEX_TS8: return Boolean.class;
    		case INDEX_TS9: return Boolean.class;
    		case INDEX_SPECIF_TIMES: return Boolean.class;
    		case INDEX_COMPUTE_TIMES: return ComputeTimeEpsilon.class;
    		case INDEX_HST: return Boolean.class;
    		case INDEX_CHRO: return Boolean.class;
    		case INDEX_MGRF: return Boolean.class;
    		case INDEX_OBSERVED: return Boolean.class;
    		
    	}
    	return String.class;
    }
    /**
     * Only the compute-times column asks for a wider preferred size (100); the rest use the
     * parent's value.
     */
    public int getColPreferedSize(int col)
	{	switch(col)
		{	case INDEX_COMPUTE_TIMES:
				return 100;
		}
		return super.getColPreferedSize(col);
	}
    /**
     * An unknown index yields the text Error instead of null.
     */
    public String getColumnName(int column)
	{	switch(column)
		{	case INDEX_NAME:
				return ResCvt.getString("GLOBAL_NAME");
   			case INDEX_TS1:return ResMoca.getString("DLG_DATABOX_TS1");
			case INDEX_TS2:return ResMoca.getString("DLG_DATABOX_TS2");
			case INDEX_TS3:return ResMoca.getString("DLG_DATABOX_TS3");
			case INDEX_TS4:return ResMoca.getString("DLG_DATABOX_TS4");
			case INDEX_TS5:return ResMoca.getString("DLG_DATABOX_TS5");
			case INDEX_TS6:return ResMoca.getString("DLG_DATABOX_TS6");
			case INDEX_TS7:return ResMoca.getString("DLG_DATABOX_TS7");
			case INDEX_TS8:return ResMoca.getString("DLG_DATABOX_TS8");
			case INDEX_TS9:return ResMoca.getString("DLG_DATABOX_TS9");
    		case INDEX_DEF_TYPE:return ResPetri12.getString("DLG_VAR_DEF_TYPES");
    		case INDEX_SPECIF_TIMES:return ResPetri12.getString("DLG_VAR_SPECIF_TIMES");
    		case INDEX_COMPUTE_TIMES:return ResMoca.getString("DLG_DATABOX_COMPUTE_TIMES");
    		case INDEX_HST:return ResPetri.getString("GLOBAL_HST");
    		case INDEX_CHRO:return ResMoca.getString("DLG_DATABOX_CHRO");
    		case INDEX_MGRF:return ResMoca.getString("DLG_DATABOX_CONVGRAPH");
    		case INDEX_OBSERVED:return ResPetri12.getString("DLG_VAR_OBSERVED");
		}
		return "Error";
	}




               
     /**
      * The asserts state that a data manager is set and that the row resolves to a logical. The
      * specific-times column shows the negation of DefTime, so a variable with DefTime true shows
      * false there.
      */
     public Object getValueAt(int rowIndex, int columnIndex)
     {	// On trouve la variable
    	assert _dataManager!=null;
     	Logical log= getLogical(rowIndex);
         assert log!=null;

         switch (columnIndex) 
         { case INDEX_NAME: return log.getExport();
           case INDEX_TS1: return log.getBoolProperty("TS1");       
           case INDEX_TS2: return log.getBoolProperty("TS2");       
           case INDEX_TS3: return log.getBoolProperty("TS3");       
           case INDEX_TS4: return log.getBoolProperty("TS4");       
           case INDEX_TS5: return log.getBoolProperty("TS5");       
           case INDEX_TS6: return log.getBoolProperty("TS6");       
           case INDEX_TS7: return log.getBoolProperty("TS7");       
           case INDEX_TS8: return log.getBoolProperty("TS8");       
           case INDEX_TS9: return log.getBoolProperty("TS9");
           case INDEX_SPECIF_TIMES: return new Boolean(!log.getBoolProperty("DefTime"));
           case INDEX_COMPUTE_TIMES: 
           { ComputeTimeEpsilon val=new ComputeTimeEpsilon();
             if(log.getBoolProperty("DefTime"))
       		 {  val.computeTime=getDoc().getDocOptions().getProperty("Moca", "ComputeTimes").toString();
       		    val.effectiveTimeType=(Long)getDoc().getDocOptions().getProperty("Moca", "TimesType");
     			val.computeTimeUnit=getDoc().getDocOptions().getProperty("Moca", "ComputeTimesUnit").toString();
       		 }
             else
             {	val.computeTime=log.getProperty("Time").toString();
     		    val.effectiveTimeType=log.getLongProperty("TimeType");
     			val.computeTimeUnit=log.getProperty("TimeUnit").toString();
             }    		 
             return val;
           }
           // These casts assume Histo, Chrono, ConvergenceGrf and Observed hold CvtBool values.
           case INDEX_HST:return ((CvtBool)log.getProperty("Histo")).Bool();
           case INDEX_CHRO:return ((CvtBool)log.getProperty("Chrono")).Bool();
           case INDEX_MGRF:return ((CvtBool)log.getProperty("ConvergenceGrf")).Bool();
           case INDEX_OBSERVED:return ((CvtBool)log.getProperty("Observed")).Bool();
        }
         return null;
     }
     /**
      * Only columns 1 to 12 produce a command: an index at or below 0, or at or above INDEX_CHRO
      * (13), returns null before the switch, so column 13 gives null. The switch maps the column
      * to its property name, and every change is collected in one CmdModifierArray for the current
      * document.
      */
     @Override
     public CmdLogModifier getModificationCommand(Object value,Logical log,int columnIndex) throws GrifException 
     {	assert _dataManager!=null;
     	assert _dataManager instanceof Moca12Manager;
     	assert log!=null;
     	Document doc=_appl.getDocument();	     	
 		// Modification du resultat à true ou à false
 		if(0>=columnIndex || INDEX_CHRO<=columnIndex) return null;
 		String prop="";
 		Object val=null;
   		 switch(columnIndex)
         {  case INDEX_TS1: prop="TS1";break;
            case INDEX_TS2: prop="TS2";break;       
            case INDEX_TS3: prop="TS3";break;       
            case INDEX_TS4: prop="TS4";break;       
            case INDEX_TS5: prop="TS5"; break;      
            case INDEX_TS6: prop="TS6";break;       
            case INDEX_TS7: prop="TS7";break;       
            case INDEX_TS8: prop="TS8";break;       
            case INDEX_TS9: prop="TS9";break;       
            case INDEX_SPECIF_TIMES: prop="DefTime";break;
            case INDEX_COMPUTE_TIMES:prop="Time";break;
            case INDEX_HST: prop="Histo";break; //GRAPH1
            case INDEX_CHRO: prop="Chrono";break; //GRAPH2
            case INDEX_MGRF:prop="ConvergenceGrf";break; // GRAPH3
            case INDEX_OBSERVED:prop="Observed";break;
    		default: return null;
         }
   		CmdModifierArray cmdArray=new CmdModifierArray(doc);
   		// The compute-times cell writes three properties as three commands in the same array:
   		// Time, TimeType wrapped in CvtLong, and TimeUnit. A null value yields no command.
   		if(INDEX_COMPUTE_TIMES==columnIndex){
   			if(value==null) return null;
   			assert value instanceof ComputeTimeEpsilon:value.getClass().getCanonicalName();
   			val=value;
   			cmdArray.add(new CmdLogChgDataProperty(doc,log,"Time",((ComputeTimeEpsilon)val).computeTime));
   			cmdArray.add(new CmdLogChgDataProperty(doc,log,"TimeType",new CvtLong(((ComputeTimeEpsilon)val).effectiveTimeType)));
   			cmdArray.add(new CmdLogChgDataProperty(doc,log,"TimeUnit",((ComputeTimeEpsilon)val).computeTimeUnit));
   		}
         else
         {	assert value instanceof Boolean;
        	 // Specific times is stored inverted into DefTime: ticking the box (true) stores
        	 // DefTime false, matching the negation in getValueAt.
        	 if(columnIndex ==INDEX_SPECIF_TIMES)
        		 val=new CvtBool(!(Boolean)value);
        	 else
        		 val=new CvtBool(value);
        	 cmdArray.add(new CmdLogChgDataProperty(doc,log,prop,val));
        	 // When the property is one of WithEtatStat's observable properties, updateObserved
        	 // adds its follow-up changes to the same array, so they are returned together.
        	 if(Arrays.asList(WithEtatStat.getPropertiesObservable()).contains(prop))
        		 WithEtatStat.updateObserved(cmdArray,doc,log,prop,(CvtBool)val);
         }
   		return  cmdArray;
     }
     /**
      * Maximum widths are 35 or 40 for the boolean columns and 0 for name, specific times, compute
      * times and observed; unlisted indices use the parent's value.
      */
     public int getColMaxSize(int col)
	{ switch(col)
		{  
        	case INDEX_NAME: return 0;
        	case INDEX_DEF_TYPE: return 35;
        	case INDEX_TS1: return 35;
        	case INDEX_TS2: return 35;
        	case INDEX_TS3: return 35;
        	case INDEX_TS4: return 35;
        	case INDEX_TS5: return 35;
        	case INDEX_TS6: return 35;
        	case INDEX_TS7: return 35;
        	case INDEX_TS8: return 35;
        	case INDEX_TS9: return 35;
        	case INDEX_SPECIF_TIMES: return 0;
        	case INDEX_COMPUTE_TIMES: return 0;
        	case INDEX_HST: return 35; //GRAPH1
        	case INDEX_CHRO: return 40; //GRAPH2
        	case INDEX_MGRF: return 40; // GRAPH3
        	case INDEX_OBSERVED: return 0;
		}
		return super.getColMaxSize(col);
	}
    /**
     * Name (column 0) and compute times are read-only here; every other column is editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {	if(0==columnIndex ) return false;
    	if(INDEX_COMPUTE_TIMES==columnIndex) return false;
    	return true;
    }
    
	/**
	 * Moves the compute-option listener from the old document's manager to the new one around
	 * super.changeDoc, as in QModelTableVar.
	 */
	public void changeDoc(Document doc)
	{	if(_dataManager!=null) ((Moca12Manager)_dataManager).removeComputeOptionListener(this); 
		super.changeDoc(doc);
		if(_dataManager!=null) ((Moca12Manager)_dataManager).addComputeOptionListener(this);
	}
	/**
	 * A compute-option change only needs a repaint, because getValueAt reads the default times
	 * from the document options on each call.
	 */
	public void changeComputeOptionAll()
	{	fireTableDataChanged();
	}
  }
