/*
 * Edit panel listing every connector through OModelTableConnectorsAllSimple, with no add action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Bloc.ConnectorIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

public class OPanelEditConnectorsAll extends PanelEditLogWithUsers {

    public OPanelEditConnectorsAll(Appl appl) {
        super(appl);
        // Only this constructor assigns a tree-node ConnectorIcon to _icon.
        _icon = new ConnectorIcon(3)
                .configure(ToolIcon.IconConfiguration.TREENODE);
    }

    public OPanelEditConnectorsAll(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
    }

    @Override
    protected void createModelLog() {
        // No row filter is installed here, unlike in the converging and divider panels, so every
        // row the model supplies stays visible.
        m_modelLog = new OModelTableConnectorsAllSimple(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
