/*
 * Edit panel for flare connectors, backed by OModelTableConnectorFlare. Its icon is a tree-node
 * ConnectorIcon carrying the flare default configuration, and it has no add action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Bloc.ConnectorIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Connector.OToolConnectTorch;

/***
 * Panel for oil flow flare connectors only
 */
public class OPanelEditConnectorFlare extends PanelEditLogWithUsers {

    public OPanelEditConnectorFlare(Appl appl) {
        // The one-argument form sets both flags to true.
        this(appl, true, true);
    }

    public OPanelEditConnectorFlare(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        // The configured icon is stored in _icon first and then cast back to ConnectorIcon so the
        // flare default configuration can be applied to it.
        _icon = new ConnectorIcon(3)
                .configure(ToolIcon.IconConfiguration.TREENODE);
        ((ConnectorIcon) _icon).setDefaultCfg(OToolConnectTorch.DEFAULT_FLARE_CFG);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableConnectorFlare(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
