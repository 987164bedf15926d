/*
 * Edit panel for divider connectors. Its rows come from OModelTableConnectorDiv, and a row filter
 * keeps only connectors with more than one next link. It has no add action.
 */
package Petro.Tables;

import TalveVel.Bloc.DividerLinkIcon;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Connector.OLogConnectConvDiv;

import javax.swing.RowFilter;

/***
 * Panel for oil flow Divider connectors only
 */
public class OPanelEditConnectorDiv extends PanelEditLogWithUsers {

    public OPanelEditConnectorDiv(Appl appl) {
        // The one-argument form sets both withButtons and displaySelection to true.
        this(appl, true, true);
    }

    public OPanelEditConnectorDiv(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        _icon = new DividerLinkIcon();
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
                // would throw a ClassCastException. For example, a getCountNext() of 3 keeps the
                // row, while 1 hides it.
                OLogConnectConvDiv log = (OLogConnectConvDiv) entry.getModel().getLogical(entry.getIdentifier());
                if (log.getCountNext() > 1)
                    return true;
                return false;
            }
        });
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableConnectorDiv(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
