/*
 * Supplies the event-specific columns of a logical table: a Type column and, when requested, an
 * Initiator column, numbered from 0 within this delegate. Reading goes through getValueAt on the
 * row's logical, and edits come back as property-change commands from getModificationCommand. The
 * type property name, its enum class and its values come from three overridable hooks, which the
 * gate subclass replaces.
 */
package Tree.Tables;

import Bool.Res.ResAralia;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

import Tree.Doc.EventType;

import Util.Bean.CvtBool;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * handle tree evt specific
 */
public class ModelTableEventSpecDelegate extends ModelTableLogDelegate {

    /**
     * Column indexes are local to this delegate; subclasses append their own columns after these.
     */
    protected static final int TYPE_IDX = 0;
    protected static final int INITIATOR_IDX = 1;
    /**
     * When false, the Initiator column is not counted in getColumnCount.
     */
    private final boolean _withInitiator;
    
    public ModelTableEventSpecDelegate(ModelTableLogAbstract baseTableModel) {
       this(baseTableModel, true);
    }

    public ModelTableEventSpecDelegate(ModelTableLogAbstract baseTableModel, boolean withInitiator) {
        super(baseTableModel);
        _withInitiator = withInitiator;
    }

    /**
     * Hook read by getValueAt, getColumnIdxForProp and getModificationCommand, so a subclass that
     * renames it changes all three.
     */
    protected String getTypeProperty() {
        return "Type"; // NOI18N
    }

    protected Class getTypeClass() {
        return EventType.class;
    }

    protected EnumWithDesc[] getTypes() {
        return EventType.values();
    }
    

    @Override
    public int getColumnIdxForProp(String prop) {
        if (getTypeProperty().equals(prop)) {
            return TYPE_IDX;
        }
        if("Initiator".equals(prop)){
            return INITIATOR_IDX;
        }
        // -1 means the property has no column in this delegate.
        return -1;
    }

    /**
     * Redirige l'édition des cellules de la colonne TYPE (doivent utiliser les
     * JComboBox.
     */
    // <editor-fold defaultstate="collapsed" desc="Table Model methods">
    @Override
    public TableCellEditor getColumnCellEditor(final int i) {
        // The Type cell is edited through a combo box listing getTypes, so subclasses get their
        // own enum choices.
        if (i == TYPE_IDX) {
            JComboBoxForEnum behaviorCbx = new JComboBoxForEnum(getTypes());
            return new DefaultCellEditor(behaviorCbx);
        }
        return super.getColumnCellEditor(i);
    }


    @Override
    public int getColumnCount() {
        return _withInitiator ? 2 : 1;
    }

    @Override
    public String getColumnName(int column) {
        if (column == TYPE_IDX) {
            return ResCvt.getString("GLOBAL_TYPE"); // NOI18N
        } else if (column == INITIATOR_IDX) {
            return ResAralia.getString("GLOBAL_INITIATOR"); // NOI18N
        }
        // Any other column index is out of range here; with assertions off, the name is an empty
        // string.
        assert false;
        return ""; // NOI18N
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case TYPE_IDX:
                return getTypeClass();
            case INITIATOR_IDX:
                return Boolean.class;
            default:
                return super.getColumnClass(column);
        }
    } 

    @Override
    public int getColPreferedSize(int col) {
        switch (col) {
            case TYPE_IDX:
                return 80;
            case INITIATOR_IDX:
                return 25;
            default:
                return super.getColPreferedSize(col);
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert _dataManager != null;
        final Logical log = getLogical(rowIndex);
        switch (columnIndex) {
        case TYPE_IDX:
            return log.getProperty(getTypeProperty());
        case INITIATOR_IDX:
            return log.getBoolProperty("Initiator");
        }
        // Other columns yield null.
        return null;
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        return true;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, final Logical log, int c) throws GrifException {
        assert _dataManager != null;
        assert log != null;

        Document doc = _appl.getDocument();
        switch (c) {
        case TYPE_IDX:
            {
                EventType type = (EventType) item;
                // A cleared type is stored as EventType.BASE, never null.
                if( type==null)
                    type=EventType.BASE;
                return new CmdLogChgDataProperty(doc, log, getTypeProperty(), type);
            }
        case INITIATOR_IDX:
            // The raw cell value is wrapped in CvtBool before it is stored.
            return new CmdLogChgDataProperty(doc, log, "Initiator", new CvtBool(item));
        }
        return null;

    }

    
    // </editor-fold>

    @Override
    public int[] getDefaultCols() {
        // No column of this delegate is shown by default.
        return new int[]{};
    }
    
}
