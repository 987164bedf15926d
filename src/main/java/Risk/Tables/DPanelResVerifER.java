/*
 * Panel showing verification results in a table with grouped columns over DModelTableVerifER. A
 * row filter keeps only states whose "Character" property is DANGEROUS. The panel has no add or
 * delete actions.
 */
package Risk.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;

import ETree.Doc.StateCharacter;

import Risk.Doc.DLogState;

import javax.swing.RowFilter;

/**
 * The Type DPanelResVerifER.
 */
public class DPanelResVerifER extends PanelEditLog {

    /**
     * Instantiates a new dpanel res verifer.
     *
     * @param appl the appl
     */
    public DPanelResVerifER(final Appl appl) {
        super(appl, true, true, false);

    }

    @Override
    protected void createCtrlLog() {
        super.createCtrlLog();
        this.getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>() {
            @Override
            public boolean include(final Entry<? extends ModelTableLog, ? extends Integer> entry) {
                // Each row is resolved to its logical and cast to DLogState. The character is
                // compared by reference with DANGEROUS, so any other value, or a missing one,
                // hides the row.
                final DLogState log = (DLogState) entry.getModel().getLogical(entry.getIdentifier());
                if (log.getProperty("Character") == StateCharacter.DANGEROUS) {
                    return true;
                }
                return false;

            }
        });
    }

    @Override
    protected void createModelLog() {
        this.m_modelLog = new DModelTableVerifER(this.m_appl);

    }

    @Override
    protected CvtJXTableLog createTable(final ModelTableLogDocListener model) {
        // The cast holds because createModelLog always builds a DModelTableVerifER.
        return new CvtJXTableLogWithGroupedCol((DModelTableVerifER) model);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

    @Override
    protected boolean withDelAction() {
        return false;
    }

}
