/*
 * Maps SIL components (sensors, actuators, solvers) onto ten identification columns of a log
 * table: ID, code, name, nickname, description, identical-to link, instrument type, manufacturer,
 * data source and parent SIFs. Every method switches on the IDX_ column constants, so indices,
 * classes, names, editors, editability and commands stay in step column by column. Identical-to
 * and SIFs values are built here in getValueAt, while other columns are handed to the superclass.
 * Edits come back as command objects from getModificationCommand, and a row's identical-to link
 * and its "Lock" property decide which cells stay editable or visible. The CODE_ constants and the
 * getColumnCode, getColumnIndex, isColumnBDD and getColumnSetOrder methods expose five columns by
 * code, and the nested WithCharacter adds an eleventh column at index 10.
 */
package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.Util.Swing.CvtComboBoxStatic;

import SIL.ActuatorsType;
import SIL.Cmd.SCmdLogChgComponentID;
import SIL.Doc.SComponentCode;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SSIF;
import SIL.Ihm.SComp.IdenticalToComboRenderer;
import SIL.Ihm.SComp.IdenticalToCompPanel;
import SIL.Res.ResSIL;
import SIL.SensorsType;
import SIL.SolverType;

import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.combo.JComboBoxForEnumRenderer;

import java.awt.Component;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Delegate whose column set is fixed by the IDX_ constants below, with the instrument-type column
 * specialised by _typeEnumerate.
 */
public class SModelTableIdentificationDelegate extends SModelTableAbsDelegate
{
    /**
     * Column indices run contiguously from 0 to 9, so COL_COUNT (10) covers all of them.
     * WithCharacter appends its own column at index 10.
     */
    public static final int IDX_ID                  = 0;
    public static final int IDX_CODE                = 1;
    public static final int IDX_NAME                = 2;
    public static final int IDX_NICKNAME            = 3;
    public static final int IDX_DESC                = 4;
    public static final int IDX_IDENTICAL_TO        = 5;

    public static final int IDX_TYPE_INSTRU         = 6;
    public static final int IDX_MANUFACTURER        = 7;
    public static final int IDX_SOURCE              = 8;
    public static final int IDX_SIFS                = 9;

    /**
     * Must stay one past the highest IDX_ value. WithCharacter reports this count plus one and
     * puts its extra column exactly at this index.
     */
    public static final int COL_COUNT               = 10;

    /**
     * Nine of the ten indices, every column except IDX_NICKNAME, in index order.
     */
    public static final int[] DEFAULT_COLS = {
        IDX_ID, IDX_CODE, IDX_NAME, IDX_DESC, IDX_IDENTICAL_TO, IDX_TYPE_INSTRU, IDX_MANUFACTURER, IDX_SOURCE, IDX_SIFS };

    /**
     * Chooses the enum for the instrument-type column: 0 gives SensorsType, 1 gives ActuatorsType
     * and 2 gives SolverType. Any other value makes getColumnClass report EnumWithDesc, and
     * getColumnCellEditor then builds a per-row combo from getTypeInstru.
     */
    public final int _typeEnumerate; // 0 : capteur, 1 : action, 2 : solveur.

    /**************************************************************************************************
    * SModelTableIdentificationDelegate
    **************************************************************************************************/
    public SModelTableIdentificationDelegate( ModelTableLogAbstract baseTableModel, int type )
    {
        // The type code is stored unchecked. Out-of-range values fall into the default branches
        // described at the field.
        super( baseTableModel );
        _typeEnumerate = type;
    }

    /**************************************************************************************************
    * getColumnCount
    **************************************************************************************************/
    @Override
    public int getColumnCount()
    {
        // WithCharacter adds one to this value, so its extra column lands at index 10.
        return COL_COUNT;
    }

    /**************************************************************************************************
    * getColumnClass
    **************************************************************************************************/
    @Override
    public Class<?> getColumnClass( int column )
    {
        // An unknown column trips the assertion when assertions are enabled; otherwise the call
        // falls through to the superclass.
        switch( column )
        {
            case IDX_ID                 : return CvtLong                .class;
            case IDX_CODE               : return SComponentCode         .class;
            case IDX_NAME               : return String                 .class;
            case IDX_NICKNAME           : return String                 .class;
            case IDX_DESC               : return String                 .class;
            case IDX_IDENTICAL_TO       : return SLogComponent          .class;

            // The class depends on the delegate's type code and not on the row, so every row of
            // one table shares one instrument enum.
            case IDX_TYPE_INSTRU        :
                switch( _typeEnumerate )
                {
                    case 0 : return SensorsType  .class;
                    case 1 : return ActuatorsType.class;
                    case 2 : return SolverType   .class;
                    default: return EnumWithDesc .class;
                }
            
            case IDX_MANUFACTURER       : return String                 .class;
            case IDX_SOURCE             : return String                 .class;
            case IDX_SIFS               : return String                 .class;

            default: { assert( false ); return super.getColumnClass( column ); }
        }
    }

    /**************************************************************************************************
    * getColumnName
    **************************************************************************************************/
    @Override
    public String getColumnName( int column )
    {
        // Header labels come from resource bundles. ID and description use shared ResCvt keys, and
        // the other columns use ResSIL keys.
        switch( column )
        {
            case IDX_ID                 : return ResCvt.getString( "GLOBAL_ID"          );
            case IDX_CODE               : return ResSIL.getString( "TABLEMODEL_CODE"    );
            case IDX_NAME               : return ResSIL.getString( "TABLEMODEL_REPERE"  );
            case IDX_NICKNAME           : return ResSIL.getString( "TABLEMODEL_NICKNAME" );
            case IDX_DESC               : return ResCvt.getString( "GLOBAL_DESCRIPTION" );
            case IDX_IDENTICAL_TO       : return ResSIL.getString( "TABLEMODEL_IDENTICALTO"    );

            case IDX_TYPE_INSTRU        : return ResSIL.getString( "TABLEMODEL_INSTRUMENT_TYPE" );
            case IDX_MANUFACTURER       : return ResSIL.getString( "TABLEMODEL_MANUFACTURER"    );
            case IDX_SOURCE             : return ResSIL.getString( "TABLEMODEL_SOURCE"          );
            case IDX_SIFS               : return ResSIL.getString( "TABLEMODEL_SIFS"            );

            default: { assert( false ); return super.getColumnName( column ); }
        }
    }

    /**************************************************************************************************
    * hideIfDisable
    **************************************************************************************************/
    @Override
    public boolean hideIfDisable( int rowIndex, int columnIndex )
    {
        // The row's identical-to link decides visibility. The "Lock" property is not consulted
        // here, unlike in isCellEditable.
        final SLogComponent log         = (SLogComponent)getLogical( rowIndex );
        final SLogComponent identicalTo = log.getIdenticalTo();

        // A linked row shows only ID, code, nickname, name, identical-to and SIFs. Description,
        // type, manufacturer and source are hidden, because they come from the referenced
        // component.
        if ( identicalTo != null )
        {
            switch( columnIndex )
            {
                case IDX_ID                 :
                case IDX_CODE               :
                case IDX_NICKNAME           :
                case IDX_NAME               :
                case IDX_IDENTICAL_TO       :
                case IDX_SIFS               : return false;
                
                default: break;
            }

            return true;
        }
        else
        {
            // For an unlinked row, code and SIFs are always shown. Any other column is hidden
            // exactly when isCellEditableExt calls it read-only. With the isCellEditableExt shown
            // here, only code and SIFs are read-only, and those are exempted, so an unlinked row
            // hides no valid column.
            switch( columnIndex )
            {
                case IDX_SIFS:
                case IDX_CODE: return false;
                default      : break;
            }

            return !isCellEditableExt( rowIndex, columnIndex );
        }
    }

    /**************************************************************************************************
    * isCellEditable
    **************************************************************************************************/
    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // The "Lock" flag is read as a boolean property of the component. A locked row is
        // restricted just like a linked one.
        final SLogComponent log         = (SLogComponent)getLogical( rowIndex );
        final SLogComponent identicalTo = log.getIdenticalTo();
        final boolean isLocked = log.getBoolProperty( "Lock" );

        // Linked or locked rows allow only ID, name and nickname to change. The identical-to cell
        // also stays editable when the row is not locked, so a linked but unlocked row can still
        // change or clear its link. A locked row can never change its link.
        if ( ( identicalTo != null ) || isLocked )
        {
            switch ( columnIndex )
            {
                case IDX_ID                 : return true;
                case IDX_NAME               : return true;
                case IDX_NICKNAME           : return true;
                case IDX_IDENTICAL_TO       : return !isLocked;

                default                     : return false;
            }
        }
        else return isCellEditableExt( rowIndex, columnIndex );
    }

    /**************************************************************************************************
    * isCellEditableExt
    **************************************************************************************************/
    protected boolean isCellEditableExt( int rowIndex, int columnIndex )
    {
        // Base editability for a free row: only the derived columns, code and parent SIFs, are
        // read-only. Subclasses may override this, and hideIfDisable uses it too.
        switch ( columnIndex )
        {
            case IDX_ID                 : return true;
            case IDX_CODE               : return false;
            case IDX_NAME               : return true;
            case IDX_NICKNAME           : return true;
            case IDX_DESC               : return true;
            case IDX_IDENTICAL_TO       : return true;

            case IDX_TYPE_INSTRU        : return true;
            case IDX_MANUFACTURER       : return true;
            case IDX_SOURCE             : return true;
            case IDX_SIFS               : return false;

            default                     : assert( false ); return false;
        }
    }

    /**************************************************************************************************
    * isMultipleEditAllowed
    **************************************************************************************************/
    @Override
    public boolean isMultipleEditAllowed( int col, List<Integer> selectedRows )
    {
        // ID, code, name, nickname, identical-to link and SIFs refuse multi-row editing.
        // Description, type, manufacturer and source fall back to the superclass rule.
        switch ( col )
        {
            case IDX_ID                 : return false;
            case IDX_CODE               : return false;
            case IDX_NAME               : return false;
            case IDX_NICKNAME           : return false;
            case IDX_IDENTICAL_TO       : return false;
            case IDX_SIFS               : return false;

            default                     : return super.isMultipleEditAllowed( col, selectedRows );
        }
    }

    /**************************************************************************************************
    * getProperty
    **************************************************************************************************/
    @Override
    public String getProperty( int columnIndex )
    {
        // Property names for the data-backed columns. The source column reads the "DataSource"
        // property, which differs from its column code DATA_SOURCE. Identical-to and SIFs return
        // null because getValueAt computes those two values itself.
        switch( columnIndex )
        {
            case IDX_ID                 : return "ID"           ;
            case IDX_CODE               : return "Code"     ;
            case IDX_NAME               : return "Name"           ;
            case IDX_NICKNAME           : return "Nickname"     ;
            case IDX_DESC               : return "Desc"         ;
            case IDX_IDENTICAL_TO       : return null         ;
            case IDX_TYPE_INSTRU        : return "TypeInstru"    ;
            case IDX_MANUFACTURER       : return "Manufacturer" ;
            case IDX_SOURCE             : return "DataSource"   ;
            case IDX_SIFS               : return null;

            default                     : return null;
        }
    }

    /**************************************************************************************************
    * getValueAt
    **************************************************************************************************/
    @Override
    public Object getValueAt( final int rowIndex, final int columnIndex )
    {
        // getLogical takes a model row index, so callers must convert view rows first.
        final SLogComponent log = (SLogComponent)getLogical( rowIndex );

        switch ( columnIndex )
        {
            // Returns the linked component object, or null when unlinked, and not a property
            // value.
            case IDX_IDENTICAL_TO   : return log.getIdenticalTo();
            // Joins the names of the SIF objects that own this component.
            case IDX_SIFS           : return getParentUser(log);

            default                  : return super.getValueAt( rowIndex, columnIndex );
        }
    }

    /**************************************************************************************************
    * getParentUser
    **************************************************************************************************/
    public static String getParentUser(SLogComponent comp)
    {
        // Joins the displayed names of the component's parent SIFs with ", ". The coma flag adds
        // the separator before every name except the first, so SIFs A and B give "A, B" and an
        // empty set gives "". Order follows the set's iteration order.
        Set<SSIF> ssifs = comp.getParentSIFs();
        StringBuffer sb = new StringBuffer();
        boolean coma=false;
        for (SSIF sif: ssifs ) { if ( coma ) sb.append( ", "); sb.append(sif.getDisplayedName()); coma=true; }
        return sb.toString();
    }

    /**************************************************************************************************
    * getModificationCommand
    **************************************************************************************************/
    @Override
    public CmdLogModifier getModificationCommand( Object value, Logical log, int columnIndex )
            throws GrifException
    {
        // Turns a cell edit into a command on the document. Code, SIFs and unknown columns return
        // null, which matches their read-only status in isCellEditableExt.
        switch ( columnIndex )
        {
            // The raw value is wrapped in a CvtLong, and a dedicated component-ID command performs
            // the change instead of the generic property command.
            case IDX_ID         : return new SCmdLogChgComponentID( getDoc(), log, "ID", new CvtLong( value ) );
            // Renaming goes through the shared node-name helper rather than a plain property
            // change.
            case IDX_NAME       : return ModelTableLogUtils.getNodeNameModificationCommand( value, log );
            case IDX_NICKNAME   : return new CmdLogChgDataProperty( getDoc(), log, "Nickname", value );
            // String.valueOf turns any value, including null, into text before it is stored as the
            // description.
            case IDX_DESC       : return new CmdLogChgDataProperty( getDoc(), log, "Desc", String.valueOf(value) );

            case IDX_IDENTICAL_TO:
                {
                    // The value is the combo selection: a component of the same table or null
                    // (index 0 of the editor list).
                    final Logical idtTo = (Logical)value;
                    // Linking a component to itself is rejected with the loop message.
                    if ( idtTo == log ) { throw new GrifException( ResCvt.getString( "VERIFY_LOOP" ) ); }

                    // The candidate must have exactly the same runtime class as the edited
                    // component, so for example a sensor cannot point to a solver. A null value
                    // passes both checks.
                    if ( (idtTo != null) && (idtTo.getClass() != log.getClass()) )
                    {
                        throw new GrifException( ResCvt.getString( "DLG_MSG_INVALID_PARAM" ) );
                    }
                    // The link is written to the "IdenticalTo" property through unattached format
                    // logicals built from the target and the edited component.
                    return new CmdLogModifierFormatLogical( getDoc(), log, "IdenticalTo", FormatLogicals.createUnAttachedFormatLogicals( idtTo, log ) );
                }

            case IDX_TYPE_INSTRU    : return new CmdLogChgDataProperty( getDoc(), log, "TypeInstru" , value );
            case IDX_MANUFACTURER   : return new CmdLogChgDataProperty( getDoc(), log, "Manufacturer", value );
            case IDX_SOURCE         : return new CmdLogChgDataProperty( getDoc(), log, "DataSource" , value );

            default             : return null;
        }
    }

    /**************************************************************************************************
    * getColumnCellEditor
    **************************************************************************************************/
    @Override
    public TableCellEditor getColumnCellEditor( int column )
    {
        switch( column )
        {
            // Description uses the shared description editor from ModelTableLogUtils.
            case IDX_DESC   : return ModelTableLogUtils.getDescCellEditor( this, column );

            case IDX_IDENTICAL_TO:
            {
                // The combo starts empty and is refilled each time editing begins, so the list
                // fits the row being edited. Without a data manager, the empty model is left as
                // is.
                return new ComboBoxCellEditor( new CvtComboBoxStatic( new DefaultComboBoxModel() ) )
                {
                    @Override
                    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int col )
                    {
                        if( _dataManager != null )
                        {
                            // The table can be sorted (isSortable is always true) and getLogical
                            // expects model indices, so the view row must be converted first.
                            final int modelIdx = table.convertRowIndexToModel( row );
                            final SLogComponent comp = (SLogComponent)getLogical( modelIdx );
                            // Candidate link targets for this component come from
                            // IdenticalToCompPanel.
                            final List<SLogComponent> items = IdenticalToCompPanel.getReferences( _dataManager, comp, true );
                            // A leading null gives the user a "no link" choice, which
                            // getModificationCommand accepts and uses to clear the link.
                            items.add(0, null);

                            _editor.setModel( new DefaultComboBoxModel( items.toArray() ) );
                            // The renderer is bound to the component under edit, so entries can be
                            // shown relative to it.
                            _editor.setRenderer( new IdenticalToComboRenderer(){
                                @Override
                                protected Logical getLogical()
                                {
                                    return comp;
                                }
                            });
                            // A non-editable combo limits input to the listed components and free
                            // text is not allowed.
                            _editor.setEditable( false );
                        }
                        return super.getTableCellEditorComponent( table, value, isSelected, row, col );
                    }
                };
            }

            // Every inner branch returns, so control never falls through to the outer default.
            case IDX_TYPE_INSTRU:
            {
                switch( _typeEnumerate )
                {
                    // Known type codes get a fixed combo over all constants of their enum.
                    case 0  : return ModelTableLogUtils.createEnumCombo( SensorsType.values() );
                    case 1  : return ModelTableLogUtils.createEnumCombo( ActuatorsType.values() );
                    case 2  : return ModelTableLogUtils.createEnumCombo( SolverType.values() );
                    default :
                    {
                        // For an unknown type code, the choices come per row from getTypeInstru
                        // for the converted model row and are shown with the enum renderer.
                        return new ComboBoxCellEditor( new CvtComboBoxStatic( new DefaultComboBoxModel() ) )
                        {
                            @Override
                            public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int col )
                            {
                                if( _dataManager != null )
                                {
                                    final int modelIdx = table.convertRowIndexToModel( row );
                                    final SLogComponent comp = (SLogComponent)getLogical( modelIdx );
                                    _editor.setModel( new DefaultComboBoxModel( getTypeInstru( comp ) ) );
                                    _editor.setRenderer( new JComboBoxForEnumRenderer() );
                                    _editor.setEditable( false );
                                }
                                return super.getTableCellEditorComponent( table, value, isSelected, row, col );
                            }
                        };
                    }
                }
            }

            // Columns without a custom editor keep the superclass editor.
            default         : return super.getColumnCellEditor( column );
        }
    }

    /**************************************************************************************************
    * isSortable
    **************************************************************************************************/
    @Override
    public boolean isSortable( int col ) { return true; }

    /**************************************************************************************************
    * getColPreferedSize
    **************************************************************************************************/
    @Override
    public int getColPreferedSize( int column )
    {
        // Widths are multiples of t0 = 10: code 40, name and nickname 60, description and
        // identical-to 30, instrument type 100. Other columns keep the superclass width.
        final int t0 = 10;
        switch ( column )
        {
            case IDX_CODE               : return ( t0 * 4  );
            case IDX_NAME               : return ( t0 * 6  );
            case IDX_NICKNAME           : return ( t0 * 6  );
            case IDX_DESC               : return ( t0 * 3  );
            case IDX_IDENTICAL_TO       : return ( t0 * 3  );
            case IDX_TYPE_INSTRU        : return ( t0 * 10 );

            default : return super.getColPreferedSize( column );
        }
    }

    /**************************************************************************************************
    * convertModelObjectToString
    **************************************************************************************************/
    @Override
    public String convertModelObjectToString( final Object value, final int modelRowIdx, final int modelColIdx )
    {
        // Only the ID column is special. A stored id of -1 is shown as the row's position among
        // its own family instead of as -1.
        switch ( modelColIdx )
        {
            case IDX_ID            :
            {
                // The value is expected to be the CvtLong that the ID column holds.
                final long id = ((CvtLong)value).Long();
                // Tracing -1: with data manager order S1 (sensor), A1 (actuator), S2 (sensor, the
                // edited row), idx starts at 1. S1 is the same family and a BDD row, so idx
                // becomes 2. A1 is skipped, and the match on S2 returns "2". If the row is never
                // found, "-1" is printed.
                if ( id == -1 )
                {
                    int idx = 1;
                    final Iterator<SLogComponent> it = (Iterator<SLogComponent>)_dataManager.iterator( 500 );
                    // The edited row's component is found by identity (==) in the data manager's
                    // sequence.
                    final Logical log = getLogical( modelRowIdx );
                    while( it.hasNext() )
                    {
                        final SLogComponent comp = it.next();
                        if ( comp == log ) return String.valueOf( idx );

                        // Le capteurs et actionneurs n'ont pas la même numérotation.
                        if  ( ((comp instanceof SLogComponentSensor) && !(log instanceof SLogComponentSensor))
                           || ( (comp instanceof SLogComponentSolver) && !(log instanceof SLogComponentSolver))
                           || (((comp instanceof SLogComponentPrimActuator) || (comp instanceof SLogComponentSecActuator))
                                 &&  !(log instanceof SLogComponentPrimActuator) && !(log instanceof SLogComponentSecActuator) )
                            ) continue;

                        // Only components whose table row passes isRowBDD raise the counter. Rows
                        // outside that set are skipped even within the family.
                        final int compIdx = indexOf( comp );
                        if ( !isRowBDD( compIdx ) ) continue;

                        idx++;
                    }
                }
                // Any stored id other than -1, or a -1 whose row was not found, is printed as its
                // own number.
                return String.valueOf( id );
            }

            default : return super.convertModelObjectToString( value, modelRowIdx, modelColIdx );
        }
    }

    /**************************************************************************************************
    * convertStringToModelObject
    **************************************************************************************************/
    @Override
    public Object convertStringToModelObject( String value, Class expectedClass, int modelRowIdx, int modelColIdx ) throws GrifException
    {
        // Instrumentation :
        if ( modelColIdx == IDX_TYPE_INSTRU )
        {
            // The runtime class of the row's current TypeInstru value replaces the column class.
            // Parsing therefore uses the row's real enum even when getColumnClass reports
            // EnumWithDesc.
            final Logical log = getLogical( modelRowIdx );
            expectedClass = log.getProperty( "TypeInstru" ).getClass();
            if ( expectedClass.isEnum() )
            {
                try
                {
                    // Input is upper-cased before lookup, so "abc" matches a constant named ABC.
                    return Enum.valueOf( expectedClass, value.toUpperCase() );
                }
                catch ( Exception e )
                {
                   // Any lookup failure, such as an unknown name or a null value, becomes a
                   // GrifException that shows the rejected text.
                   throw new GrifException( ResCvt.getString( "DLG_MSG_INVALID_PARAM" ) + "->'" + value + "'" );
                }
            }
        }

        // Other columns, and a TypeInstru value that is not an enum, use the superclass
        // conversion, the latter with the replaced expected class.
        return super.convertStringToModelObject( value, expectedClass , modelRowIdx, modelColIdx );
    }

    /**************************************************************************************************
    * Column codes
    **************************************************************************************************/
    // Order APEL of columns.

    public final static String   CODE_ID                     = "ID";
    /**
     * Only five columns carry a code. isColumnBDD, getColumnCode, getColumnIndex and CODE_ORDER
     * must cover exactly these five, so a new coded column has to be added to all four.
     */
    public final static String   CODE_DESC                   = "DESCRIPTION";
    public final static String   CODE_TYPE_INSTRU            = "INSTRUMENTED_TYPE";
    public final static String   CODE_MANUFACTURER           = "MANUFACTURER";
    public final static String   CODE_SOURCE                 = "DATA_SOURCE";

    /**
     * Code order that getColumnSetOrder returns, and that WithCharacter extends by placing its own
     * code in front.
     */
    protected final static String[] CODE_ORDER =
    {
        CODE_ID     ,
        CODE_DESC       ,
		CODE_TYPE_INSTRU,
		CODE_MANUFACTURER,
        CODE_SOURCE };

    //----------------------------------------------------------------------
    @Override
    public boolean isColumnBDD( int modelcol )
    {
        // Returns true exactly for the five columns that have a code in getColumnCode. The other
        // columns are derived or display-only.
        switch( modelcol )
        {
            case IDX_ID             : return true;
            case IDX_CODE           : return false;
            case IDX_NAME           : return false;
            case IDX_NICKNAME       : return false;
            case IDX_DESC           : return true;
            case IDX_IDENTICAL_TO   : return false;

            case IDX_TYPE_INSTRU    : return true;
            case IDX_MANUFACTURER   : return true;
            case IDX_SOURCE         : return true;
            case IDX_SIFS           : return false;

            default                 : return false;
        }
    }

    //----------------------------------------------------------------------
    @Override
    public String getColumnCode( int modelcol )
    {
        // Inverse of getColumnIndex. Columns without a code give null.
        switch( modelcol )
        {
            case IDX_ID             : return CODE_ID;
            case IDX_DESC           : return CODE_DESC;
            case IDX_TYPE_INSTRU    : return CODE_TYPE_INSTRU;
            case IDX_MANUFACTURER   : return CODE_MANUFACTURER;
            case IDX_SOURCE         : return CODE_SOURCE;
            default                 : return null;
        }
    }

    //----------------------------------------------------------------------
    @Override
    public int getColumnIndex( String code )
    {
        // Unknown codes give -1. A null code throws NullPointerException, as a switch on a String
        // does.
        switch( code )
        {
            case CODE_ID           : return IDX_ID;
            case CODE_DESC         : return IDX_DESC;
            case CODE_TYPE_INSTRU  : return IDX_TYPE_INSTRU;
            case CODE_MANUFACTURER : return IDX_MANUFACTURER;
            case CODE_SOURCE       : return IDX_SOURCE;
            default                : return -1;
        }
    }

    //----------------------------------------------------------------------
    @Override
    public String[] getColumnSetOrder() { return CODE_ORDER; }

/**************************************************************************************************/
/**************************************************************************************************
* WithCharacter
**************************************************************************************************/
/**************************************************************************************************/
    public static class WithCharacter extends SModelTableIdentificationDelegate
    {
        /**
         * Variant that adds a "DetCar" column whose index 10 equals COL_COUNT, the slot created by
         * getColumnCount's +1. The two values must move together.
         */
        private static final int IDX_DETCAR     = 10;

        /**
         * Code under which the extra column appears in the coded column set, in BDD checks and in
         * the column order.
         */
        protected static final String CODE_DETCAR = "DETERMINED_CHARACTER";

        /**************************************************************************************************
        * WithCharacter
        **************************************************************************************************/
        public WithCharacter( ModelTableLogAbstract baseTableModel, int type )
        {
            // Passes the type code through unchanged, so the instrument-type column behaves as in
            // the base class.
            super( baseTableModel, type );
        }

        /**************************************************************************************************
        * getColumnCount
        **************************************************************************************************/
        @Override
        public int getColumnCount()
        {
            // Ten base columns plus one gives eleven, which makes index 10 valid.
            return super.getColumnCount() + 1;
        }

        /**************************************************************************************************
        * getProperty
        **************************************************************************************************/
        @Override
        public String getProperty( int columnIndex )
        {
            // The new column is backed by the "DetCar" data property, and other columns keep their
            // base names.
            if ( columnIndex == IDX_DETCAR ) { return "DetCar"; }
            else                                  return super.getProperty( columnIndex );
        }

        /**************************************************************************************************
        * getColumnClass
        **************************************************************************************************/
        @Override
        public Class<?> getColumnClass( int column )
        {
            switch( column )
            {
                // The column holds constants of SLogComponent.SifComponentDeterminatedChar, the
                // same enum the editor lists.
                case IDX_DETCAR     : return SLogComponent.SifComponentDeterminatedChar    .class;

                default             : return super.getColumnClass( column );
            }
        }

        /**************************************************************************************************
        * getColumnName
        **************************************************************************************************/
        @Override
        public String getColumnName( int column )
        {
            switch( column )
            {
                // Header from ResSIL, like most base columns.
                case IDX_DETCAR     : return ResSIL.getString( "TABLEMODEL_DETCAR"   );
                default             : return super.getColumnName( column );
            }
        }

        /**************************************************************************************************
        * getModificationCommand
        **************************************************************************************************/
        @Override
        public CmdLogModifier getModificationCommand( Object value, Logical log, int columnIndex )
                throws GrifException, GrifRuntimeException
        {
            switch ( columnIndex )
            {
                // A change is stored as a plain data-property command on "DetCar". Other columns
                // keep the base rules, including the identical-to checks.
                case IDX_DETCAR     : return new CmdLogChgDataProperty( getDoc(), log, "DetCar", value );
                default             : return super.getModificationCommand( value, log, columnIndex );
            }
        }

        /**************************************************************************************************
        * getColumnCellEditor
        **************************************************************************************************/
        @Override
        public TableCellEditor getColumnCellEditor( int column )
        {
            switch( column )
            {
                // Fixed combo over all constants of the enum.
                case IDX_DETCAR :return ModelTableLogUtils.createEnumCombo( SLogComponent.SifComponentDeterminatedChar.values() );
                default         :return super.getColumnCellEditor( column );
            }
        }

        /**************************************************************************************************
        * isCellEditable
        **************************************************************************************************/
        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex )
        {
            // The extra column is editable whenever the row is not locked, even when it is linked
            // through identical-to, unlike most base columns. The other columns follow the base
            // rules.
            final SLogComponent comp = (SLogComponent)getLogical( rowIndex );
            final boolean isLocked = comp.getBoolProperty( "Lock" );

            switch ( columnIndex )
            {
                case IDX_DETCAR     : return !isLocked;
                default             : return super.isCellEditable( rowIndex, columnIndex );
            }
        }

        /**************************************************************************************************
        * hideIfDisable
        **************************************************************************************************/
        @Override
        public boolean hideIfDisable( int rowIndex, int columnIndex )
        {
            switch( columnIndex )
            {
                // The extra column is never hidden, whatever the link or lock state.
                case IDX_DETCAR     : return false;

                default             : return super.hideIfDisable( rowIndex, columnIndex );
            }
        }

        /**************************************************************************************************
        * getColPreferedSize
        **************************************************************************************************/
        @Override
        public int getColPreferedSize( int column )
        {
            final int t0 = 10;
            switch ( column )
            {
               // 10 * 4 = 40, the same width as the code column.
               case IDX_DETCAR     : return ( t0 * 4 );
               default : return super.getColPreferedSize( column );
            }
        }

        /**************************************************************************************************/
        // Order APEL of columns.

        protected final String[] CODE_ORDER_WITH_TYPE =
        { CODE_DETCAR };

        //----------------------------------------------------------------------
        @Override
        public boolean isColumnBDD( int modelcol )
        {
            switch( modelcol )
            {
                // The extra column has a code, so it joins the BDD set alongside the five base
                // columns.
                case IDX_DETCAR : return true;
                default         : return super.isColumnBDD( modelcol );
            }
        }

        //----------------------------------------------------------------------
        @Override
        public String getColumnCode( int modelcol )
        {
            switch( modelcol )
            {
                // Keeps getColumnCode and getColumnIndex inverse for the new code.
                case IDX_DETCAR : return CODE_DETCAR;
                default         : return super.getColumnCode( modelcol );
            }
        }

        //----------------------------------------------------------------------
        @Override
        public int getColumnIndex( String code )
        {
            switch( code )
            {
                // A null code still throws NullPointerException before delegation, because the
                // switch is on a String.
                case CODE_DETCAR        : return IDX_DETCAR;
                default :
                {
                    return super.getColumnIndex( code );
                }
            }
        }

        //----------------------------------------------------------------------
        @Override
        public String[] getColumnSetOrder()
        {
            // Builds a fresh array each call with DETERMINED_CHARACTER first, followed by the base
            // codes. copyOf pads CODE_ORDER_WITH_TYPE to the full length, and the loop fills the
            // tail starting at offset sizeType. The result is six entries: DETERMINED_CHARACTER,
            // ID, DESCRIPTION, INSTRUMENTED_TYPE, MANUFACTURER, DATA_SOURCE.
            final String[] testStrs = super.getColumnSetOrder();
            final int sizeTests = testStrs.length;
            final int sizeType = CODE_ORDER_WITH_TYPE.length;

            final String[] result = Arrays.copyOf( CODE_ORDER_WITH_TYPE, sizeTests + sizeType );
            // Shifting by sizeType keeps the base order intact after the new code and leaves the
            // static CODE_ORDER unchanged.
            for( int i = 0; i < sizeTests; i++ ) { result[ i + sizeType ] = testStrs[ i ]; }

            return result;
        }
    }
}
