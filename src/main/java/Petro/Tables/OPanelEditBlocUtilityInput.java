/*
 * Edit panel for utility inputs, backed by OModelTableBlocUtilityInput, with no add action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Blocs.OToolBlocUtilityInput;

public class OPanelEditBlocUtilityInput extends PanelEditLogWithUsers {

    public OPanelEditBlocUtilityInput(Appl appl) {
        super(appl);
        _icon = OToolBlocUtilityInput.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    /**
     * Same setup as the one-argument constructor, with the two flags forwarded unchanged to the
     * base class.
     */
    public OPanelEditBlocUtilityInput(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        _icon = OToolBlocUtilityInput.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocUtilityInput(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }
}
