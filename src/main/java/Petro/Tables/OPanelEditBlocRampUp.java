/*
 * Edit panel for ramp-up blocs, backed by OModelTableBlocRampUp, with no add action and a table
 * header HEADER_HEIGHT pixels tall.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Blocs.OToolBlocRampUp;

public class OPanelEditBlocRampUp extends PanelEditLogWithUsers {
    // Hauteur du header de la JTableLog
    private static final int HEADER_HEIGHT = 40;

    public OPanelEditBlocRampUp(Appl appl) {
        super(appl);
        _icon = OToolBlocRampUp.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    public OPanelEditBlocRampUp(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        _icon = OToolBlocRampUp.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createCtrlLog() {
        // The base control setup runs first, and only then is the header height read from
        // getTable() and changed.
        super.createCtrlLog();
        getTable().getTableHeader().setHeaderHeight(HEADER_HEIGHT);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocRampUp(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
