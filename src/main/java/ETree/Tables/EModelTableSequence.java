/*
 * Table model for sequences built from a basic delegate, a single consequence column and a script
 * delegate. The consequence column reads each sequence's Consequence format-logical property,
 * shows its attached logicals as a comma-separated list, and edits it through a combo of type 44
 * logicals whose choice a CmdLogModifierFormatLogical applies to the document.
 */
package ETree.Tables;

import Bool.Tables.Delegates.ModelTableScriptDelegate;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.ModelTableLogWithDelegates;

import ETree.Res.ResETree;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Classe gérant l'accès aux séquences
 *
 * <ul>
 * <li>Les proprietes standard</li>
 * <li>Les consequences</li>
 * <li>Mode de definition par un script</li>
 * </ul>
 *
 */
public class EModelTableSequence extends ModelTableLogWithDelegates implements ModelTableWithScriptItemResultProvider {

    public EModelTableSequence(Appl appl) {
        super(appl, 43);
    }

    @Override
    protected void addDelegates() {
        // PAGE_ONLY here differs from the NO_PAGE used by the other event tree tables.
        addDelegate( "BasicTableModel",      new ModelTableLogBasic ( this, ModelTableLogBasic.PageColCfg.PAGE_ONLY ));
        addDelegate( new ModelTableLogDelegateConsequence( this));
        addDelegate("ScriptTableModel",   new ModelTableScriptDelegate(this,createUFIAvgScript()));
    }

    /**
     * Exposes one column, index 0, bound to the Consequence property; any other property name maps
     * to -1. The string Consequence must stay the same in getColumnIdxForProp, getValueAt and
     * getModificationCommand.
     */
    private class ModelTableLogDelegateConsequence extends ModelTableLogDelegate {
        /**
         * Constructor.
         *
         * @param baseTableModel the table model
         */
        public ModelTableLogDelegateConsequence(ModelTableLogAbstract baseTableModel) {
            super(baseTableModel);
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getColumnIdxForProp(String prop) {
            return "Consequence".equals(prop) ? 0 : -1;
        }

        @Override
        public Class getColumnClass(int column) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public String getColumnName(int column) {
            return ResETree.getString("MENU_NET_CONSEQUENCE");
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            assert _dataManager!=null;
            final Logical log = getLogical(rowIndex);
            final StringBuilder sb = new StringBuilder();
            final FormatLogicals fl = log.getFLProperty("Consequence");
            // A sequence whose Consequence property is null shows an empty cell.
            if(fl==null) return "";
            final List <? extends Logical> conseq = fl.getAttachedLogicals();
            // Names are joined in attached order with a comma before all but the first, so
            // consequences C1 and C2 give C1, C2.
            for(int i=0;i<conseq.size();i++) {
                if(i>0) {
                    sb.append(", ");
                }
                sb.append(conseq.get(i).getUserUnderstandableName());
            }
            return sb.toString();
        }

        @Override
        public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException, GrifRuntimeException {
            // The edited item is cast to Logical, as chosen from the combo editor below, and the
            // command targets the Consequence property of the row's logical.
            return new CmdLogModifierFormatLogical(getDoc(), log,"Consequence" , (Logical) item);
        }

        @Override
        public TableCellEditor getColumnCellEditor(int i) {
            // Every column index gets the same combo editor, listing the data manager's logicals
            // of type 44, the code the consequence definition uses.
            return ModelTableLogUtils.createLogComboEditor(_dataManager, 44, true);
        }
    }
}
