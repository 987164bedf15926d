package Bool.Tables;

import Bool.Action.CCFActions;
import Bool.Ihm.CCFIcon;
import Bool.Res.ResAralia;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.TableLog.PanelEditLogWithUsers;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Failure modes table panel
 * 
 */
public abstract class PanelEditFailureMode extends PanelEditLogWithUsers {

    /**
     * Constructor
     * 
     * @param appl
     *            Application container
     */
    public PanelEditFailureMode(Appl appl) {
        super(appl);
    }

    /**
     * Constructor without edit
     * 
     * @param appl
     *            Application container
     * @param withButtons
     *            Show action buttons on top of table?
     * @param displaySelection
     *            Show selection column?
     */
    public PanelEditFailureMode(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
    }

    /**
     * Constructor with edit
     * 
     * @param appl
     *            Application container
     * @param withButtons
     *            Show action buttons on top of table?
     * @param displaySelectionButton
     *            Show selection column?
     * @param displayEditButton
     *            Display edit buttons
     */
    public PanelEditFailureMode(Appl appl, boolean withButtons, boolean displaySelectionButton, boolean displayEditButton) {
        super(appl, withButtons, displaySelectionButton, displayEditButton);
    }

    @Override
    protected void createActions() {
        super.createActions();
        // Tools
        _actionsMap.put("attach-new-ccf", new CCFActions.ActionAttachNewCCF() {
            @Override
            public List getSelection(Document doc) {
                return getSelectedLogs();
            }
        });
        _actionsMap.put("attach-ccf", new CCFActions.ActionAttachCCF() {
            @Override
            public List getSelection(Document doc) {
                return getSelectedLogs();
            }
        });
        _actionsMap.put("detach-ccf", new CCFActions.ActionDetachCCF() {
            @Override
            public List getSelection(Document doc) {
                return getSelectedLogs();
            }
        });
    }

    @Override
    protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu) {
        // The CCF submenu is appended after the inherited entries, so it always appears last in
        // the popup.
        super.fillPopUp(iPopupMenu);
        JMenu ccfMenu = new JMenu(ResAralia.getString("MENU_TOOLS_CCF"));
        // Width and height both use the application icon size, keeping the icon square and in line
        // with other menu icons.
        ccfMenu.setIcon(new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
        ccfMenu.add(_actionsMap.get("attach-new-ccf"));
        ccfMenu.add(_actionsMap.get("attach-ccf"));
        ccfMenu.add(_actionsMap.get("detach-ccf"));
        iPopupMenu.add(ccfMenu);
        return iPopupMenu;
    }
}
