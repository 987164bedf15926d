/*
 * Adds two columns to the Moca case-analysis table: a computation mode stored as a Boolean and a
 * sequence-generation target indicator. Each column override handles indexes 5 and 6 and hands
 * every other index to the inherited model. The mode column is edited as a Config enum but stored
 * as a boolean option. The target column is editable, and shown, only while its row's mode value
 * is true. Edits become CmdChgOptionTools commands on the "Moca" option section.
 */
package Petri12.Computation;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;

import Cvt.Cmd.CmdChgOptionTools;
import Cvt.Cmd.Command;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Moca.Computation.MocaCaseAnalysisTableModel;
import Moca.Moca12DataBoxV2;
import Moca.ResMoca;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Petri12 : Extension pour ajout des colonnes du mode de calcul et de la cible.
 */
public class QCaseAnalysisTableModel extends MocaCaseAnalysisTableModel {    
    /** Colonne d'indexe du mode de calcul. */
    public static final int COL_COMPUTATION_TYPE = 5; 
    
    /** Colonne d'indexe cible. */
    public static final int COL_TOP_EVENT = 6;

    /** Taille du tableau. */
    private static final int COL_COUNT = 7;
    
    @Override
    public int getColumnCount() {
        // Indexes 5 and 6 are the added columns, which gives seven columns in total.
        return COL_COUNT;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case COL_COMPUTATION_TYPE :
                // The mode cell holds a Boolean even though its editor offers enum constants; true
                // means the SEQGEN configuration was chosen.
                return Boolean.class;
            case COL_TOP_EVENT :
                return String.class;
        }
        return super.getColumnClass(columnIndex);
    }
    
    @Override
    public int getColPreferedSize(int col) {
        switch (col) {
            default: return super.getColPreferedSize(col);

            case COL_COMPUTATION_TYPE:
            case COL_TOP_EVENT:
                // Both added columns share a width of 30; every other column keeps the inherited
                // width.
                return 30;
        }
    }
    
    @Override
    public int getColMinSize(int col) {
        switch (col) {
            default: return super.getColPreferedSize(col);

            case COL_COMPUTATION_TYPE:
            case COL_TOP_EVENT:
                return 30;
        }
    }    
    
    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            default: return super.isCellEditable(row, col);
            
            case COL_COMPUTATION_TYPE:
                return true;
            case COL_TOP_EVENT:
                // The target becomes editable only when the same row's mode value is true. For
                // example, after SEQGEN is chosen the target cell opens its editor, and otherwise
                // it stays read-only.
                return (Boolean) getValueAt(row, COL_COMPUTATION_TYPE);
        }
    }
    
    @Override
    public String getColumnName(int col) {
        switch (col) {
            default: return super.getColumnName(col);
            
            case COL_COMPUTATION_TYPE:
                return ResMoca.getString("DLG_DATABOX_COMPUTATION_MODE");

            case COL_TOP_EVENT:
                return ResMoca.getString("DLG_DATABOX_SEQGEN_TARGET");
        } 
    }
    
    @Override
    protected Object getValueAt(Document doc, CaseAnalysis ca, CAParams params, int col) {
        switch (col) {
            default: return super.getValueAt(doc, ca, params, col);
            
            case COL_COMPUTATION_TYPE:
                // Both values are read from the case analysis's own params under the "Moca"
                // section.
                return (Boolean) ca.getParams().isProperty("Moca", "SeqGenMode");

            case COL_TOP_EVENT:
                // String.valueOf renders a null property as the text "null" instead of a null cell
                // value.
                return String.valueOf(ca.getParams().getProperty("Moca", "SeqGenTgt"));
        }
    }
    
    @Override
    protected Command getModificationCommand(Object aValue, Document doc, CaseAnalysis ca, CAParams params, int col) {
        switch (col) {
            default: return super.getModificationCommand(aValue, doc, ca, params, col);
            
            case COL_COMPUTATION_TYPE:
                // The editor supplies a Config constant, which is reduced to a boolean: SEQGEN
                // stores true and any other constant stores false. A null value breaks out and
                // returns null, so no command is issued.
                Moca12DataBoxV2.Config config = (Moca12DataBoxV2.Config)aValue;
                if (config != null) {
                    return new CmdChgOptionTools(doc, params, "Moca", "SeqGenMode", config == Moca12DataBoxV2.Config.SEQGEN);
                }
                break;
                
            case COL_TOP_EVENT: 
                // The chosen indicator is wrapped as an unattached FormatLogicals before it is
                // stored as SeqGenTgt. A null selection produces no command.
                Logical log = (Logical)aValue;
                if (log != null) {
                    return new CmdChgOptionTools(doc, params, "Moca", "SeqGenTgt", FormatLogicals.createUnAttachedFormatLogicals(log, null));
                }
                break;
        }
        return null;
    }
    
    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        if (col == COL_TOP_EVENT) {
            // The editor is rebuilt for each row from that row's document, so its choices come
            // from the matching logical manager. Without a document or manager, no editor is
            // returned.
            DataManager mng = this.getDoc(row) == null ? null : this.getDoc(row).getLogicalManager();
            if (mng == null) return null;
            
            // The collection is copied item by item into the combo. A null collection leaves the
            // combo empty.
            Collection vars = mng.logicals(100);
            JComboBox<Logical> combo = new JComboBox<Logical>();
            if (vars != null) {
                for (Object log : vars) {
                    combo.addItem((Logical) log);
                }
            }
            ComboBoxCellEditor editor = new ComboBoxCellEditor(combo);
            editor.setEditable(false);
            return editor;
        }
        // Every column other than the target gets null from this per-row lookup.
        return null;
    }
    
    @Override
    public TableCellEditor getColumnCellEditor(int col) {
        switch (col) {
            default: return super.getColumnCellEditor(col);
            
            case COL_COMPUTATION_TYPE:
                // The mode column uses a non-editable combo that offers every Config constant.
                ComboBoxCellEditor editor = new ComboBoxCellEditor(new JComboBoxForEnum(Moca12DataBoxV2.Config.values()) );
                editor.setEditable(false);
                return editor;
        }
    }
    
    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        switch (column) {
            default: return super.getColumnCellRenderer(column);
            
            case COL_COMPUTATION_TYPE:
                return new CvtTableCellRenderer() {

                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        // The Boolean is shown as a localized mode label instead of true or false:
                        // true uses the SEQGEN text and false the STAT text. The same text also
                        // serves as the tooltip.
                        boolean isSeqGenMode = (Boolean) value;
                        String txt = ResMoca.getString(isSeqGenMode ? "DLG_DATABOX_COMPUTATION_MODE_SEQGEN" : "DLG_DATABOX_COMPUTATION_MODE_STAT");
                        lbl.setText(txt);
                        lbl.setToolTipText(txt);
                        return lbl;
                    }   
                };

            case COL_TOP_EVENT:
                return new CvtTableCellRenderer() {
                    
                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowInTable, int columnInTable) {
                        JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
                        // The target is shown only for rows whose mode value is true. Otherwise
                        // the text is blanked and the tooltip cleared, which matches the
                        // editability rule in isCellEditable.
                        boolean isSeqGen = (Boolean) QCaseAnalysisTableModel.this.getValueAt(rowInTable, COL_COMPUTATION_TYPE);
                        if (isSeqGen) {
                            String txt = String.valueOf(value);
                            lbl.setText(txt);
                            lbl.setToolTipText(txt);
                        } else {
                            lbl.setText("");
                            lbl.setToolTipText(null);
                        }
                        return lbl;
                    }
                    
                };
        }
        
    }
}
