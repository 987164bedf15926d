/*
 * Table model for contribution logicals with five fixed columns: id, name, auto-name flag, output
 * and flow. Values are read from node properties, and only the first logical of the "Output" and
 * "Flow" properties is shown. Edits become commands built by ModelTableLogUtils and
 * OModelTableBlocAbstract. Output and flow use combo editors that draw candidates from the data
 * manager. convertStringToModelObject resolves typed names under the same type codes those editors
 * use, so typed text and combo picks resolve to the same objects.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogUtils;

import Petro.Doc.OLogContrib;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OModelTableContrib extends ModelTableLog {

    /**
     * Indices run 0 to 4 in a row, which matches the fixed count of 5 in getColumnCount.
     */
    protected static final int IDX_ID = 0;
    protected static final int IDX_NAME = IDX_ID+1;
    protected static final int IDX_AUTONAME = IDX_NAME+1;
    protected static final int IDX_OUTPUT = IDX_AUTONAME+1;
    protected static final int IDX_FLOW = IDX_OUTPUT+1;

    // --------------------------------------------------------------------------------------------
    // Constructeurs
    // --------------------------------------------------------------------------------------------
    public OModelTableContrib( Appl app ) {
        // The default constructor passes type 93. The second constructor lets a caller choose the
        // type.
        super( app, 93 );
    }

    public OModelTableContrib( Appl app, int type ) {
        super( app, type );
    }


    @Override
    protected boolean isDataForMe( Logical log ) {
        return log instanceof OLogContrib;
    }

    // --------------------------------------------------------------------------------------------
    // Rendering
    // --------------------------------------------------------------------------------------------
    public int getColumnCount() {
        // The count is fixed here rather than taken from the superclass. Adding a column means
        // updating this value and every switch below.
        return 5;
    }

    @Override
    public int[] getDefaultCols() {
        // The id and auto-name columns start hidden.
        return new int[] { IDX_NAME, IDX_OUTPUT, IDX_FLOW };
    }    
    
    @Override
    public Class getColumnClass( int column ) {
        switch( column ) {
            case IDX_ID: return CvtLong.class;
            case IDX_NAME: return String.class;
            case IDX_AUTONAME: return Boolean.class;
            case IDX_OUTPUT: return Logical.class;
            case IDX_FLOW: return OLogFlow.class;
        }
        // Reached only for indices outside 0 to 4, since every case above returns.
        return super.getColumnClass( column );
    }


    @Override
    public String getColumnName( int column ) {
        switch( column ) {
            case IDX_ID : return ResCvt.getString("GLOBAL_ID" );
            case IDX_NAME :    return ResCvt.getString("GLOBAL_NAME" );
            case IDX_AUTONAME : return ResCvt.getString("GLOBAL_AUTOMATIC" );
            case IDX_OUTPUT : return ResPetro.getString("DLG_EDIT_CONTRIBUTION_OUTPUT" );
            case IDX_FLOW : return ResPetro.getString("DLG_EDIT_CONTRIBUTION_FLOW" );
        }
        return super.getColumnName( column );
    }

    @Override
    public String getHeaderToolTip( int column ) {
        switch( column ) {
            case IDX_OUTPUT : return ResPetro.getString("DLG_EDIT_CONTRIBUTION_OUTPUT_TOOLTIP" );
            case IDX_FLOW : return ResPetro.getString("DLG_EDIT_CONTRIBUTION_FLOW_TOOLTIP" );
        }
        return super.getHeaderToolTip( column );
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        // Every cell is editable, the ID column included.
        return true;
    }


    @Override
    public Object getValueAt( int rowIndex, int columnIndex ) {
        // The row is fetched once and read through the generic Logical API, so no cast is needed.
        Logical log = getLogical( rowIndex );
        switch( columnIndex ) {
            case IDX_ID : return log.getProperty( "ID" );
            case IDX_NAME : return log.getExport();
            case IDX_AUTONAME : return log.getBoolProperty( "AutoName" );
            // Only the first logical of each formatted property is shown, which is why these
            // columns are typed Logical and OLogFlow.
            case IDX_OUTPUT : return log.getFLProperty( "Output" ).getFirstLogical();
            case IDX_FLOW : return log.getFLProperty( "Flow" ).getFirstLogical();
        }
        return super.getValueAt( rowIndex, columnIndex );
    }


    // --------------------------------------------------------------------------------------------
    // Edition
    // --------------------------------------------------------------------------------------------
    @Override
    public CmdLogModifier getModificationCommand( Object value, Logical log, int columnIndex ) throws GrifException {
        assert( log != null );
        // The application's current document is handed to both OModelTableBlocAbstract builders.
        Document doc = _appl.getDocument();
        
        switch( columnIndex ) {
            case IDX_ID : return ModelTableLogUtils.getNodeIDModificationCommand( value, log );
            case IDX_NAME : return ModelTableLogUtils.getNodeNameModificationCommand( value, log );
            case IDX_AUTONAME : return ModelTableLogUtils.getNodeAutoNameModificationCommand( value, log );
            case IDX_OUTPUT : return OModelTableBlocAbstract.createComponentModifier( doc, log, value, "Output" );
            case IDX_FLOW : return OModelTableBlocAbstract.createFlowModifier( doc, log, value, "Flow" );
        }
        // A column outside 0 to 4 yields no command, and is not passed to the superclass.
        return null;
    }

    @Override
    public TableCellEditor getColumnCellEditor( int column ) {
        // With no data manager, no editor is returned at all, not even the superclass default.
        if( _dataManager == null ) {
            return null;
        }

        switch( column ) {
            // Output candidates come from two type codes, 72 and 85, while flow candidates come
            // from 89 alone.
            case IDX_OUTPUT: return ModelTableLogUtils.createLogComboEditor( _dataManager, 72, 85 );
            case IDX_FLOW: return ModelTableLogUtils.createLogComboEditor( _dataManager, 89, false );
        }
        return super.getColumnCellEditor( column );
    }

    @Override
    public TableCellRenderer getColumnCellRenderer( int column ) {
        return super.getColumnCellRenderer( column );
    }
    
    @Override
    public Object convertStringToModelObject( String value, Class expectedClass, int modelRowIdx, int modelColIdx ) throws GrifException {
        switch( modelColIdx ) {
            case IDX_OUTPUT: {
                // Type 72 is searched first. If the same name exists under both 72 and 85, the 72
                // match wins. No match returns null rather than deferring to the superclass.
                Logical log = _dataManager.findByName( 72, value );
                if( log != null ) {
                    return log;
                }
                log = _dataManager.findByName( 85, value );
                if( log != null ) {
                    return log;
                }
                return null;
            }
            case IDX_FLOW: {
                // A flow name is looked up only under type 89, and an unknown name gives null.
                Logical log = _dataManager.findByName( 89, value );
                if( log != null ) {
                    return log;
                }
                return null;
            }
        }
        // Columns other than output and flow use the superclass conversion.
        return super.convertStringToModelObject( value, expectedClass, modelRowIdx, modelColIdx );
    }




}
