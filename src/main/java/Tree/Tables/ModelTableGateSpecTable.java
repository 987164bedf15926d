/*
 * Extends the event columns for gates. A K-of-N column and, when requested, an AtMost column are
 * placed after the Type and optional Initiator columns, and the type column switches to the gate
 * enum under another property name. Both numeric columns read long properties as ints and write
 * them back as CvtLong after a positive check. Whether they can be edited depends on the row's
 * current gate type.
 */
package Tree.Tables;

import Bool.Doc.GateType;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogTypeModifier;
import Cvt.Document;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;

import Tree.Res.ResTree;

import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import javax.swing.table.TableCellRenderer;

/**
 * Handle specific data for GATE.
 */
public class ModelTableGateSpecTable extends ModelTableEventSpecDelegate {

    protected final int KOON_IDX;
    protected final int AT_MOST_IDX;

    private final boolean _withAtMost;


    public ModelTableGateSpecTable(ModelTableLogAbstract parentModel) {
        this(parentModel, true, true);
    }

    public ModelTableGateSpecTable(ModelTableLogAbstract parentModel, boolean withInitiator, boolean withAtMost) {
        super(parentModel, withInitiator);
        _withAtMost = withAtMost;
        // KOON_IDX shifts down by one when the Initiator column is absent, and AtMost always
        // follows it. With Initiator and AtMost, Type is 0, Initiator 1, K-of-N 2 and AtMost 3,
        // and getColumnCount gives 2 + 2 = 4. Without either, Type is 0, K-of-N 1 and the count is
        // 1 + 1 = 2.
        KOON_IDX  = withInitiator ? 2 : 1;
        AT_MOST_IDX = KOON_IDX + 1;
    }
    
    @Override
    public TableCellRenderer getColumnCellRenderer(final int column) {
        if (column == KOON_IDX) {
            // Only the K-of-N column gets this renderer; the AtMost column keeps the parent's.
            return new CvtTableCellRendererDisableable();
        }
        return super.getColumnCellRenderer(column);
    }


@Override
    public int getColumnCount() {
        return super.getColumnCount()+ ( _withAtMost ? 2:1);
    }

    @Override
    public String getColumnName(int column) {
        if (column == KOON_IDX) {
            return ResCvt.getString("GLOBAL_K_OF_N"); // NOI18N
        } else if (column == AT_MOST_IDX) {
            return ResTree.getString("GLOBAL_AT_MOST"); // NOI18N
        }
        return super.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == KOON_IDX || column == AT_MOST_IDX) {
            return Integer.class;
        }
        return super.getColumnClass(column);
    }

    @Override
    public int getColPreferedSize(int col) {
        if (col == KOON_IDX || col == AT_MOST_IDX) {
            return 40;
        }
        return super.getColPreferedSize(col);
    }
    
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        assert _dataManager != null;
        final Logical log = getLogical(rowIndex);
        assert log != null;
        if (columnIndex == KOON_IDX) {
            // Long values are narrowed to int to match the Integer column class.
            return log.getLongProperty(getKofNProp()).intValue();
        } else if (columnIndex == AT_MOST_IDX) {
            return log.getLongProperty("AtMost").intValue();
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(final int r, final int c) {
        if (c == KOON_IDX) {
            // Column 0 is the type column, so this reads the gate's Typ property: K-of-N is
            // editable for KOFN and CARD gates, AtMost only for CARD.
            final GateType gateType = (GateType) getValueAt(r, 0);
            return (gateType == GateType.KOFN || gateType == GateType.CARD);
        }else if (c == AT_MOST_IDX) {
            final GateType gateType = (GateType) getValueAt(r, 0);
            return (gateType == GateType.CARD);
        }
        return super.isCellEditable(r, c);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, final Logical log, final int c) throws GrifException {
        assert _dataManager != null;
        // These checks run only with assertions enabled; edits are expected in create mode.
        assert _appl.getCurrentMode().isCreateMode();
        assert log != null;
        final LogNode node = (LogNode) log;
        final Document doc = _appl.getDocument();

        if (c == 0) {            // Type
            final GateType gateType = (GateType) item;

            // NEG and RMK gates accept only one son
            if (node.getCountPrev() > 1 && (gateType == GateType.NEG || gateType == GateType.RMK)) {
                throw new GrifException(ResTree.getString("DLG_MSG_NEG_RMK_ONE_SON"));
            }

            // The type column uses a type modifier command instead of a plain property change.
            return new CmdLogTypeModifier( doc,node , getTypeProperty(), gateType);
        }

        if (c == KOON_IDX) {
            // Zero or negative values are rejected; the cell value arrives as an Integer and is
            // stored as a CvtLong.
            if ((Integer) item <= 0) {
                throw new GrifException(ResTree.getString("VERIFY_GLOBAL_VALUE_ERROR")); // NOI18N
            }
            return new CmdLogChgDataProperty(doc, node, getKofNProp(), new CvtLong(item));
        }
        if (c == AT_MOST_IDX){
            if((Integer) item <=0) {
                throw new GrifException(ResTree.getString("VERIFY_GLOBAL_VALUE_ERROR")); // NOI18N
            }
            return new CmdLogChgDataProperty(doc, node, "AtMost", new CvtLong(item));
        }
        return super.getModificationCommand(item, log, c);
    }

    @Override
    public int[] getBatchMofiableColumns() {
        // Type, K-of-N and AtMost may be changed on several rows at once.
        return new int[]{TYPE_IDX,KOON_IDX, AT_MOST_IDX};
    }
    
    @Override
    public String getProperty(int columnIndex) {
        // Maps the two gate columns to their property names and leaves other columns to the
        // parent.
        if(columnIndex==KOON_IDX)
            return getKofNProp();
        if(columnIndex==AT_MOST_IDX)
            return "AtMost";
        return super.getProperty(columnIndex);
    }

    @Override
    public int getColumnIdxForProp(String prop) {
        if (getKofNProp().equals(prop)) {
            return KOON_IDX;
        }  
        if ("AtMost".equals(prop)) {
            return AT_MOST_IDX;
        }
        return super.getColumnIdxForProp(prop); 
    }
  
    @Override
    protected String getTypeProperty() {
        // Gates keep their type under Typ rather than the parent's Type, and every inherited type
        // lookup follows it through this hook.
        return "Typ"; // NOI18N
    }

    @Override
    protected Class getTypeClass() {
        return GateType.class;
    }

    @Override
    protected EnumWithDesc[] getTypes() {
        return GateType.values();
    }

    /**
     * Single source of the K-of-N property name for reading, writing and column lookup.
     */
    protected String getKofNProp() {
        return "KofN"; // NOI18N
    }
   
    
}
