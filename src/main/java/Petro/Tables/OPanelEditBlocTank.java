/*
 * Edit panel listing tanks through OModelTableBlocTank, with no add action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Blocs.OToolBlocTank;

public class OPanelEditBlocTank extends PanelEditLogWithUsers {

    public OPanelEditBlocTank(Appl appl) {
        super(appl);
        _icon = OToolBlocTank.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocTank(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }
}
