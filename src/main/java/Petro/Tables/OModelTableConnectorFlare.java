/*
 * Extends the connector table model with one extra column at index 4. That column shows and edits
 * the "TorchOutput" property of torch connectors. isDataForMe admits only OLogConnectTorch rows,
 * and the casts in getValueAt and in the cell editor depend on that. Each column method handles
 * IDX_OUTPUT itself and passes any other index to the superclass. Typed text becomes a
 * FormatLogicals wrapped in a compiler command, and the combo editor offers the row's next nodes
 * as choices.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Cmd.CmdLogModifierFLOParamCompiler;
import Petro.Doc.Connector.OLogConnectTorch;
import Petro.Res.ResPetro;

import Util.Exception.GrifException;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** <p>Connector table model for flare (torch) connectors, adding the output column.</p>
 */
public class OModelTableConnectorFlare extends OModelTableConnectorAbstract {

    /**
     * Index of the added column. It is correct only while the superclass reports four columns,
     * because getColumnCount appends exactly one column after them.
     */
    protected static final int IDX_OUTPUT = 4;


    // --------------------------------------------------------------------------------------------
    // Constructeurs
    // --------------------------------------------------------------------------------------------
    public OModelTableConnectorFlare(Appl app ) {
        super( app, 79 );
    }


    // --------------------------------------------------------------------------------------------
    // Add/Remove
    // --------------------------------------------------------------------------------------------
    @Override
    protected boolean isDataForMe( Logical log ) {
        // Accepting only torch connectors as rows is what makes the unchecked OLogConnectTorch
        // casts in getValueAt and getTableCellEditorComponent hold.
        return log instanceof OLogConnectTorch;
    }


    // --------------------------------------------------------------------------------------------
    // Rendering
    // --------------------------------------------------------------------------------------------
    @Override
    public int getColumnCount() {
        // With four superclass columns this gives 5, so the new column lands at IDX_OUTPUT.
        return super.getColumnCount() + 1;
    }


    @Override
    public int[] getDefaultCols() {
        // Shown by default are superclass columns 0, 1 and 3 plus the output column, so column 2
        // starts hidden.
        return new int[] { 0, 1, 3, IDX_OUTPUT };
    }


    @Override
    public int getColPreferedSize( int col ) {
        switch( col ) {
            case IDX_OUTPUT:
                // Preferred width for the output column only; other widths come from the
                // superclass.
                return 80;
            default:
                return super.getColPreferedSize( col );
        }
    }


    @Override
    public Class getColumnClass( int column ) {
        switch( column ) {
            case IDX_OUTPUT:
                return String.class;
            default:
                return super.getColumnClass( column );
        }
    }


    @Override
    public String getColumnName( int column ) {
        switch( column ) {
            case IDX_OUTPUT:
                return ResPetro.getString("DLG_EDIT_CONNECTOR_TORCH_OUTPUT" );
            default:    
                return super.getColumnName( column );
        }
    }


    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        switch( columnIndex ) {
            case IDX_OUTPUT:
                // The output cell is editable on every row, whatever the row index.
                return true;
            default:
                return super.isCellEditable( rowIndex, columnIndex );
        }
    }


    @Override
    public Object getValueAt( int rowIndex, int columnIndex ) {
        // The cast runs before the switch, so a row that is not a torch connector would fail here
        // for every column, superclass ones included.
        OLogConnectTorch log = (OLogConnectTorch)getLogical( rowIndex );
        switch( columnIndex ) {
            case IDX_OUTPUT:
                // Returns the formatted text of the property rather than the object, which matches
                // String in getColumnClass.
                return log.getFLProperty( "TorchOutput" ).getFormatedText();
            default:
                return super.getValueAt( rowIndex, columnIndex );
        }
    }


    // --------------------------------------------------------------------------------------------
    // Edition 
    // --------------------------------------------------------------------------------------------
    @Override
    public CmdLogModifier getModificationCommand( Object value, Logical log, int columnIndex ) throws GrifException {
        switch( columnIndex ) {
            // les proprietes numeriques
            case IDX_OUTPUT:
                {
                    // A null value becomes an empty string, so clearing the cell builds an empty
                    // FormatLogicals rather than the text "null". Other values, such as a LogNode
                    // picked in the combo, go through String.valueOf.
                    String val = value == null ? "" : String.valueOf( value );
                    FormatLogicals nFL = new FormatLogicals( val );
                    // The command is bound to the "TorchOutput" property of the edited logical in
                    // the model's document. The three fixed settings below are applied before it
                    // is returned.
                    CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler( getDoc(), log, "TorchOutput", nFL );
                    cmd.setParsingType( 2 );
                    cmd.setTargetType( 1 );
                    cmd.setModeCheck( 0 );
                    return cmd;
                }
            default:
                return super.getModificationCommand( value, log, columnIndex );
        }
    }


    @Override
    public TableCellEditor  getColumnCellEditor( int columnIndex ) {
        switch( columnIndex ) {
            case IDX_OUTPUT:
                // A new editor is built on each call, and its choice list is rebuilt every time
                // editing starts.
                return new ComboBoxCellEditor( new JComboBox() ) {
                    @Override
                    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
                        // la ligne de la vue est convertie en ligne du model (tri/filtre)
                        row = table.convertRowIndexToModel( row );
                        // ----- selection du model en fonction de la selection connecteur
                        OLogConnectTorch  log = (OLogConnectTorch) OModelTableConnectorFlare.this.getLogical( row );
                        // A fresh combo model per edit keeps the choices in step with this row's
                        // current next nodes, not those of a row edited earlier.
                        DefaultComboBoxModel model = new DefaultComboBoxModel();
                        List<LogNode> nexts = log.getNextNodes();
                        for( LogNode logNode : nexts ) {
                            model.addElement( logNode );
                        }
                        _editor.setModel( model );
                        // Puts the current cell value into the combo's editor component,
                        // independent of whether it appears in the list.
                        _editor.getEditor().setItem( value );
                        return _editor;
                    }
                };
            default:
                return super.getColumnCellEditor( columnIndex );
        }
    }


}
