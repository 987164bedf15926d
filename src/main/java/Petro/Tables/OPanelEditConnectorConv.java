/*
 * Edit panel for converging connectors. Its rows come from OModelTableConnectorConv, and a row
 * filter keeps only connectors with more than one previous link. It has no add action.
 */
package Petro.Tables;

import TalveVel.Bloc.KooNLinkIcon;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Connector.OLogConnectConvDiv;

import javax.swing.RowFilter;

/***
 * Panel for oil flow converging connectors only
 */
public class OPanelEditConnectorConv extends PanelEditLogWithUsers {

    public OPanelEditConnectorConv(Appl appl) {
        // The one-argument form sets both withButtons and displaySelection to true.
        this(appl, true, true);
    }

    public OPanelEditConnectorConv(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        _icon = new KooNLinkIcon();
    }

    @Override
    protected void createCtrlLog() {
        super.createCtrlLog();
        // The filter is installed after super.createCtrlLog, on the table reached through
        // getTable.
        getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>() {
            @Override
            public boolean include(Entry<? extends ModelTableLog, ? extends Integer> entry) {
                // Every row's logical is cast to OLogConnectConvDiv, so a row of another type
                // would throw a ClassCastException. For example, a getCountPrev() of 2 keeps the
                // row, while 1 or 0 hides it.
                OLogConnectConvDiv log = (OLogConnectConvDiv) entry.getModel().getLogical(entry.getIdentifier());
                if (log.getCountPrev() > 1)
                    return true;
                return false;
            }
        });
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableConnectorConv(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
