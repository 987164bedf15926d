/*
 * Edit panel for separator connectors, backed by OModelTableConnectorSep. Its icon is a
 * ConnectorIcon labelled "Sep" that carries the separator default configuration, and it has no add
 * action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Bloc.ConnectorIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Connector.OToolConnectSep;

/***
 * Panel for oil flow separator connectors only
 */
public class OPanelEditConnectorSep extends PanelEditLogWithUsers {

    public OPanelEditConnectorSep(Appl appl) {
        // The one-argument form sets both flags to true.
        this(appl, true, true);
    }

    public OPanelEditConnectorSep(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        // One builder chain sets the label, the tree-node configuration and the default
        // configuration, and its result is assigned straight to _icon.
        _icon = new ConnectorIcon(3)
                .setTextUnder("Sep")
                .configure(ToolIcon.IconConfiguration.TREENODE)
                .setDefaultCfg(OToolConnectSep.DEFAULT_SEP_CONFIGURATION);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableConnectorSep(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
