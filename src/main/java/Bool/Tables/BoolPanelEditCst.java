/*
 * Edit panel for constants that keeps the PanelEditCst behaviour and only overrides
 * createModelLog, so that its table is driven by a BoolModelTableCst built from the same
 * application.
 */
package Bool.Tables;

import Cvt.Appl;
import Cvt.TableLog.PanelEditCst;

public class BoolPanelEditCst extends PanelEditCst {

    ///////////////////////////////////
    /*          Constructor          */
    ///////////////////////////////////
    public BoolPanelEditCst(Appl appl) {
        super(appl);


    }

    public BoolPanelEditCst(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
    }

    ///////////////////////////////////
    /*            Methods            */
    ///////////////////////////////////

    /**
     * Creates the ModelTableCst model
     */
    @Override
    protected void createModelLog() {
        // Stored in the inherited m_modelLog field.
        m_modelLog = new BoolModelTableCst(m_appl);
    }

}
