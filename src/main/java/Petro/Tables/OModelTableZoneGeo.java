/*
 * Table model for a set of logicals created with a fixed type code, adding Default, Color and
 * Display columns after the base ones. The Logicals column uses a selection editor limited by
 * LogZoneGeo's filter and by the allowed data types, and the Color column is editable only for
 * rows whose Display property is true.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtColor;
import Cvt.TableLog.LogicalSelectEditor;
import Cvt.TableLog.ModelTableSet;

import Petro.Cmd.OCmdModifierZoneGeoDefault;
import Petro.Res.ResPetro;

import Util.Bean.CvtBool;

import javax.swing.table.TableCellEditor;

public class OModelTableZoneGeo extends ModelTableSet{
	
	public static final boolean WITH_COLORATION = false;
	
	public OModelTableZoneGeo(Appl appl)
	{
		super(appl, 54);
	}
	

	
	/**
	 * @return les datatype admis
	 */
	protected int [] getAllowedDataTypes()
	{
		// Only one data type code is accepted; the same array also sets which types the selection
		// editor's tree shows.
		return new int[]{80};
	}
	
	protected TableCellEditor getTableCellEditorLogicals()
	{
		LogicalSelectEditor editor = new LogicalSelectEditor(this, "Logicals", LogZoneGeo.ALLOWED_FILTER);
		editor.setTypesInTree(getAllowedDataTypes());
		return editor;
	}
	
    protected void addDelegates()
    {
    	// The base delegates are added before these three.
    	super.addDelegates();
	    
	    addDelegate(new ModelTableLogPropCvtBool(this, "DLG_EDIT_ZONEGEO_DEFAULT","Default")
	    {
			public String getHeaderToolTip(int col)
			{
				return ResPetro.getString("DLG_EDIT_ZONEGEO_DEFAULT_TOOLTIP");
			}
			public CmdLogModifier getModificationCommand(Object item,Logical log,int c)
			{
				// Changes to Default go through a dedicated command, built with the item wrapped
				// as a CvtBool, instead of the delegate's default command.
				return new OCmdModifierZoneGeoDefault(getDoc(),log,new CvtBool(item));
			}
	    });
	    
	    ModelTableLogPropCvtColor colorDelegate = new ModelTableLogPropCvtColor(this, "DLG_EDIT_ZONEGEO_COLOR","Color")
	    {
			public String getHeaderToolTip(int col)
			{
				return ResPetro.getString("DLG_EDIT_ZONEGEO_COLOR_TOOLTIP");
			}
		    public boolean isCellEditable(int r,int c)
		    {
		    	// Color can be edited only while the row's Display flag is set.
		    	return getLogical(r).getBoolProperty("Display");
		    }
	    };
	    colorDelegate.setHideIfDesable(true);
	    addDelegate(colorDelegate);
	    
	    addDelegate(new ModelTableLogPropCvtBool(this, "DLG_EDIT_ZONEGEO_DISPLAY","Display"){
			public String getHeaderToolTip(int col){
				return ResPetro.getString("DLG_EDIT_ZONEGEO_DISPLAY_TOOLTIP");
			}
		});
    }
    
}
