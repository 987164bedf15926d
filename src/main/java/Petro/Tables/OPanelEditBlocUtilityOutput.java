/*
 * Edit panel for utility outputs, backed by OModelTableBlocUtilityOutput, with no add action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Blocs.OToolBlocUtilityOutput;

public class OPanelEditBlocUtilityOutput extends PanelEditLogWithUsers {

    public OPanelEditBlocUtilityOutput(Appl appl) {
        super(appl);
        _icon = OToolBlocUtilityOutput.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    /**
     * Same setup as the one-argument constructor, with the two flags forwarded unchanged to the
     * base class.
     */
    public OPanelEditBlocUtilityOutput(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        _icon = OToolBlocUtilityOutput.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocUtilityOutput(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

}
