/*
 * Lists connectors with two extra read-only columns after the superclass ones: a type label at
 * index 4 and a localisation value at index 5. For most data types the label is the data manager's
 * type name. Data type 77 instead builds its label from the convergence code and an optional
 * sub-type description. Neither added column can be edited. Column headers, classes and defaults
 * for other indexes come from the superclass.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OLogConnect;
import Petro.Res.ResPetro;

/** <p>Table model of all connectors, adding the type and localisation columns.</p>
 */
public class OModelTableConnectorsAllSimple extends OModelTableConnectorAbstract {

    protected static final int IDX_TYPE = 4;
    /**
     * The localisation column sits right after the type column, at 5.
     */
    protected static final int IDX_PAGE = IDX_TYPE+1;

    
    // --------------------------------------------------------------------------------------------
    // Constructeurs
    // --------------------------------------------------------------------------------------------
    public OModelTableConnectorsAllSimple( Appl app ) {
        super( app, 21 );
    }


    // --------------------------------------------------------------------------------------------
    // Rendering
    // --------------------------------------------------------------------------------------------
    public int getColumnCount() {
        // Two columns are appended, so indices 4 and 5 line up only if the superclass reports four
        // columns.
        return super.getColumnCount() + 2;
    }
    
    
    public Object getValueAt( int rowIndex, int columnIndex ) {
        if( columnIndex == IDX_TYPE ) {
            OLogConnect conn = (OLogConnect) getLogical( rowIndex );
            int connType = conn.getDataType();
            // Any data type other than 77 gets the data manager's type name. Only 77 is labelled
            // from the convergence code.
            if( connType != 77 ) {
                return _dataManager.getTypeName( connType );
            } else {
                // Codes 0 and 1 give a resource label with an optional sub-type, and 2 and 3 give
                // fixed text. Any other code matches no case, fails the IDX_PAGE test and ends in
                // super.getValueAt for column 4.
                switch( conn.getConvergence() ) {
                    case 0: {
                            StringBuilder sb = new StringBuilder();
                            sb.append( ResPetro.getString("TOOL_CONNECTOR_CONV" ) );
                            OLogConnectConvDiv.ConnectorConvType subType = (OLogConnectConvDiv.ConnectorConvType)conn.getProperty("ConnectConvType");
                            // The sub-type is appended only when it is set and not CLASSIC. For
                            // example, a non-classic sub-type yields "label - desc", while null or
                            // CLASSIC yields the bare label.
                            if( subType != null && subType != OLogConnectConvDiv.ConnectorConvType.CLASSIC ) {
                                sb.append( " - " ).append( subType.getDesc() );
                            }
                            return sb.toString();
                        }
                    case 1: {
                            StringBuilder sb = new StringBuilder();
                            sb.append( ResPetro.getString("TOOL_CONNECTOR_DIV" ) );
                            OLogConnectConvDiv.ConnectorDivType subType = (OLogConnectConvDiv.ConnectorDivType)conn.getProperty("ConnectDivType");
                            // The same rule applies for divergence, with EQUI treated as the
                            // default that adds no suffix.
                            if( subType != null && subType !=OLogConnectConvDiv.ConnectorDivType.EQUI ) {
                                sb.append( " - " ).append( subType.getDesc() );
                            }
                            return sb.toString();
                        }
                    case 2:  return "1-1";
                    case 3:  return "N-N";
                }
            }
        }

        if( columnIndex == IDX_PAGE ) {
            // Returns the raw "@Localisation" property, read through the plain Logical API without
            // a cast.
            return getLogical( rowIndex ).getProperty( "@Localisation" );
        }

        return super.getValueAt( rowIndex, columnIndex );
    }
    
    
    // --------------------------------------------------------------------------------------------
    // edition
    // --------------------------------------------------------------------------------------------
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        if( columnIndex == IDX_TYPE ) {
            // The type label is computed from the connector, so it is read-only.
            return false;
        }
        if( columnIndex == IDX_PAGE ) {
            return false;
        }
        return super.isCellEditable( rowIndex, columnIndex );
    }
    

    // --------------------------------------------------------------------------------------------
    // column infos
    // --------------------------------------------------------------------------------------------
    @Override
    public Class getColumnClass( int column ) {
        switch( column ) {
            case IDX_TYPE: return String.class;
            case IDX_PAGE: return String.class;
            default: return super.getColumnClass( column );
        }
    }
    
    
    @Override
    public String getColumnName( int column ) {
        switch( column ) {
            case IDX_TYPE: return ResCvt.getString("GLOBAL_TYPE" );
            case IDX_PAGE: return ResCvt.getString("GLOBAL_LOCALIZATION" );
            default: return super.getColumnName( column );
        }
    }
    

    @Override
    public int[] getDefaultCols() {
        // Superclass columns 0, 1 and 3 plus both added columns are shown, leaving column 2
        // hidden.
        return new int[] { 0, 1, 3, IDX_TYPE, IDX_PAGE };
    }


}
