/*
 * Extends the tab table model only to give column 4 a header tooltip from a resource key. Every
 * other column and behaviour comes from the superclass.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Petri12.Tables.QModelTableTab;

/** <p>Table model of tabs, with a header tooltip for the simulated value column.</p>
 */
public class OModelTableTab extends QModelTableTab {

    public OModelTableTab( Appl app ) {
        super( app );
    }
    
    // --------------------------------------------------------------------------------------------
    // ToolTips
    // --------------------------------------------------------------------------------------------

    @Override
    public String getHeaderToolTip( int col ) {
        // Column 4 is a fixed index. Any other column falls back to the superclass tooltip.
        if( col == 4 ) {
            return ResCvt.getString("DLG_TABS_VALUE_SIMUL_TOOLTIP" );
        } else {
            return super.getHeaderToolTip( col );
        }
    }
    
}
