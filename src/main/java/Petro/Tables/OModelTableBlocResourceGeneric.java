/*
 * Assembles a resource-bloc table model, created with table type 92, from three delegates added in
 * turn: basic bloc columns, a file column bound to the "PetriFile" property, and attribute-value
 * columns.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.RM.OModelTableLogPropFile;

import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OModelTableBlocResourceGeneric extends ModelTableLogWithDelegates
{
    public OModelTableBlocResourceGeneric ( Appl appl )
    {
        super( appl, 92);
    }
    
    @Override
    protected void addDelegates()
    {
        addDelegate(new OModelTableDelegateBlocBasic(this));
        
        // The file delegate is subclassed only to replace its cell renderer; everything else comes
        // from OModelTableLogPropFile.
        addDelegate (new OModelTableLogPropFile(this, "PetriFile" )
        {
            @Override
            public TableCellRenderer getColumnCellRenderer( int column )
            {
                return new CvtTableCellRendererDisableable()
                {
                    @Override
                    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                    {
                        // A null file value is shown as an empty cell; any other value goes
                        // through the inherited text formatting.
                        if (value==null)
                           return "";
                        else
                           return super.getText(table, value, isSelected, hasFocus, row, column);
                    }
                };
            }
        });
        
        addDelegate (new ModelTableAttValuesDelegate(this));
    }
    
}
