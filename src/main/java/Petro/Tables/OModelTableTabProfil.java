/*
 * Builds the tab-profile table model from delegates. On top of the superclass delegates it adds
 * one for an editable "Steps" expression column, then plugin-contributed models. It also swaps in
 * its own arguments delegate. The plugin group map is stored here and group queries are answered
 * by PluginModelDelegateUtils, which receives this model as its argument.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Table.PluginModelDelegateUtils;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Petri12.Res.ResPetri12;
import Petri12.Tables.QModelTableTabProfil;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;

public class OModelTableTabProfil extends QModelTableTabProfil implements PluginModelDelegateUtils.ModelTableLogWithPlugins{
    
    // groupes des plugins
    private Map<String, List<String>> _groups;
    
    // indexes
    public static final int IDX_STEPS = 4;

    
    // --------------------------------------------------------------------------------------------
    // Constructeurs
    // --------------------------------------------------------------------------------------------
    public OModelTableTabProfil( Appl app ) {
        super( app );
    }
    
    @Override
    protected void addDelegates() {
        super.addDelegates();
        // Registration order is superclass delegates first, then the steps delegate, then plugin
        // models.
        addDelegate( new OModelTableTabProfilSteps( this ) );
        
        // Passes itself, through the ModelTableLogWithPlugins interface, so the utility can add
        // plugin models.
        PluginModelDelegateUtils.addPluginModels( this );
    }

    @Override
    protected ModelTableLogDelegate createDelegateArgs() {
        // Supplies OModelTableTabProfilsArgs as the arguments delegate, replacing the superclass's
        // choice.
        return new OModelTableTabProfilsArgs( this );
    }


    // --------------------------------------------------------------------------------------------
    // groups
    // --------------------------------------------------------------------------------------------
    @Override
    public void setGroups( Map<String, List<String>> groups ) {
        // The map is kept as given, and getGroups hands back this same reference. The field stays
        // null until this is called.
        _groups = groups;
    }
    
    @Override
    public Map<String, List<String>> getGroups() {
        return _groups;
    }

    @Override
    public boolean isGrouped( int modelColIdx ) {
        // Grouping questions are left to PluginModelDelegateUtils, which is given this model.
        return PluginModelDelegateUtils.isGrouped( this, modelColIdx );
    }
    
    @Override
    public String getGroupKey( int modelColIdx ) {
        return PluginModelDelegateUtils.getGroupKey( this, modelColIdx );
    }
    
    @Override
    public String getGroupName( String groupKey) {
        return PluginModelDelegateUtils.getGroupName( this, groupKey );
    }

    
    // --------------------------------------------------------------------------------------------
    // Classes internes
    // --------------------------------------------------------------------------------------------
    /** <p>Delegate adding the editable steps column.</p>
     */
    private static class OModelTableTabProfilSteps extends ModelTableLogDelegate {


        public OModelTableTabProfilSteps( ModelTableLogAbstract baseTableModel ) {
            super( baseTableModel );
        }

        @Override
        public int getColumnCount() {
            // The delegate adds a single column, so getValueAt and getColumnName ignore the column
            // index they receive.
            return 1;
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex ) {
            // Returns the raw "Steps" property. getColumnClass declares it as FormatLogicals.
            return getLogical( rowIndex ).getProperty( "Steps" );
        }

        @Override
        public String getColumnName( int column ) {
            return ResPetri12.getString( "DLG_EDIT_TAB_PROFILE_STEPS" );
        }

        @Override
        public Class<?> getColumnClass( int columnIndex ) {
            return FormatLogicals.class;
        }

        @Override
        public int getColPreferedSize( int col ) {
            return 80;
        }

        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            return true;
        }

        @Override
        public boolean isMultipleEditAllowed( int col, List<Integer> selectedRows ) {
            // Several selected rows may be edited together in this column.
            return true;
        }

        @Override
        public CmdLogModifier getModificationCommand( Object item, Logical log, int c ) throws GrifException, GrifRuntimeException {
            // Builds an expression modifier for "Steps" with the fixed code 5, using the document
            // of the delegate's data manager.
            return OModelTableBlocAbstract.createExprModifier( _dataManager.getDoc(), log, item, "Steps", 5 );
        }

        @Override
        public TableCellEditor getCellEditor( int row, int col ) {
            // A new expression editor is created on each request.
            return ModelTableLogUtils.createExprEditor( _dataManager, false );
        }
    }
}
