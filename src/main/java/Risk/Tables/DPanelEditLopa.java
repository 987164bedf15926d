/*
 * Panel for LOPA entries, backed by DModelTableLopa and shown in a DTableLopa. Its column dialog
 * stores a minimum barrier count as the document option "Lopa"/"BarMinima", then rebuilds the
 * table structure and its column filter. New entries come from DCmdCreateLopa, and the panel
 * offers neither duplicate nor delete actions.
 */
package Risk.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Document;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Risk.Cmd.DCmdCreateLopa;

import java.awt.event.ActionEvent;

/**
 * The Type DPanelEditLopa.
 */
public class DPanelEditLopa extends PanelEditLog {

    /**
     * Instantiates a new D panel edit lopa.
     *
     * @param appl the appl
     */
    public DPanelEditLopa(final Appl appl) {
        super(appl, true, true, false);
    }

    /* (non-Javadoc)
     * @see Cvt.TableLog.PanelEditLog#createModelLog()
     */
    @Override
    protected void createModelLog() {
        this.m_modelLog = new DModelTableLopa(this.m_appl);
    }

    /* (non-Javadoc)
     * @see Cvt.TableLog.PanelEditLog#refreshUI()
     */
    @Override
    public void refreshUI() {
        super.refreshUI();
        // The renderer is updated after the parent's refresh, so it reflects the refreshed state.
        this.getTable().updateRenderer();
    }

    /* (non-Javadoc)
     * @see Cvt.TableLog.PanelEditLog#actionColsChange()
     */
    @Override
    protected void actionColsChange() {

        // The cast holds because createTable always builds a DTableLopa, whose filter box is
        // expected to be a BoxManageColumnsLopa.
        final DTableLopa.BoxManageColumnsLopa filterBox = (DTableLopa.BoxManageColumnsLopa) this.getTable()
                .getColFilterBox();
        if (filterBox.DoModal()) {
            final Document doc = this.m_modelLog.getDoc();
            final CmdArray cmds = new CmdArray(doc);

            // The chosen minimum barrier count is stored as a Long document option. The command
            // runs at once and is collected in a CmdArray, so its effect can be checked.
            final CmdChgOptionDoc cmd = new CmdChgOptionDoc(doc, "Lopa", "BarMinima",
                    new Long(filterBox.barrierMinCount));
            cmd.firstdo();
            cmds.add(cmd);
            // If the option change had no effect, the table is left untouched.
            if (cmds.noEffect()) return;
            this.m_modelLog.fireTableStructureChanged();
            // After the structure change, a new column filter is built from the model so the
            // filter matches the new column set.
            final CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(this.m_modelLog);
            this.setColFilter(colFilter);
        }
    }

    /* (non-Javadoc)
     * @see Cvt.TableLog.PanelEditLog#createTable(Cvt.TableLog.ModelTableLogDocListener)
     */
    @Override
    protected CvtJXTableLog createTable(final ModelTableLogDocListener model) {
        return new DTableLopa((DModelTableLopa) model);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            public void actionPerformed(final ActionEvent e) {

                if (DPanelEditLopa.this.m_appl.getDocument() == null) return;
                final Document doc = DPanelEditLopa.this.m_appl.getDocument();

                final DCmdCreateLopa cmd = new DCmdCreateLopa(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
    }

    /**
     * Returning null leaves the panel without a duplicate action.
     */
    protected GrifAbstractAction createDuplicateAction() {
        return null;
    }

    @Override
    protected boolean withDelAction() {
        return false;
    }
    
    
}
