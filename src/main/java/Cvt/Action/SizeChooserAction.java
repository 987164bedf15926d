package Cvt.Action;

import Cvt.Cmd.CmdGraphEditCfg;
import Cvt.Cmd.CmdGraphEditCfgFactory;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.Icon.OptionArrowIcon;

import Util.Exception.GrifUIException;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Action to choose the graph size for edition. Display a popup on the source
 * of the event containing all possible sizes and a preview of the corresponding
 * graph. Selecting an item in the popup change the graph size to proposed value
 */
public class SizeChooserAction extends ContextualGrifAbstractAction
{
    /**
     * Popup with icons representing the effect of the corresponding size  value
     */
    private JPopupMenu _popupMenu;
    CmdGraphEditCfgFactory _cmdFactory;

    public SizeChooserAction(String name, CmdGraphEditCfgFactory cmdFactory)
    {
        super(name, new OptionArrowIcon());
        _cmdFactory=cmdFactory;
    }

    /**
     * Overwrite add to bar to optimize size
     */
    @Override
    public Component addTo(JComponent bar) throws GrifUIException
    {
        AbstractButton but=(AbstractButton)super.addTo(bar);
        ToolBarButtonUtils.configureSizeThinSize(but);
        return but;
    }

    /**
     * Array of size of character we will choose as graph size
     */
    public final static Integer[] POSSIBLE_SIZES = { 6, 8, 10, 12, 14, 16,18,20,24,28,32};

    /**
     * Create (once) and show a popup menu containing icons of all possible graph size,
     * each item executes the factory command with the corresponding size
     * @param doc active doc;
     * @param ae
     */
    public void actionPerformed(Document doc, ActionEvent ae)
    {

        // The popup is built once with icons from the document active on the first call; later
        // documents reuse those icons.
        if (_popupMenu == null)
        {
            _popupMenu = new JPopupMenu();
            for (int i = 0; i < POSSIBLE_SIZES.length; i++)
            {
                // Sizes run from 6 to 32, one menu item each, eleven in all, in array order.
                Integer size = POSSIBLE_SIZES[i];
                _popupMenu.add(new SizeChooserActionItem(size,_cmdFactory.createCommand(doc).createIcon(size)));
            }
        }
        Component src=(Component) ae.getSource();
        // Shown at the top-left corner of the source, which must be a Component.
        _popupMenu.show(src,0,0);
    }

    /**
     * Item of {@link SizeChooserAction} with specific icon (Value selected in
     * list); the action changes the graph size to the item value
     */
    public class SizeChooserActionItem extends ContextualGrifAbstractAction
    {
        /**
         * Graph size value
         */
        private Integer _size;

        public SizeChooserActionItem(Integer size,Icon icon)
        {

            super(null, icon);
            _size = size;
        }

        @Override
        public void actionPerformed(Document doc, ActionEvent ae)
        {
            CmdGraphEditCfg cmd=_cmdFactory.createCommand(doc);
            // The dialog is turned off and the chosen size is given directly, so the command runs
            // without asking the user.
            cmd.setAskCfgObject(false);
            cmd.setLastUsedCfgObject(_size);

            ((Command) cmd).firstdo();
            doc.addCommandUndo((Command)cmd);

            for (AbstractButton abstractButton : getButtonList())
            {
                // The parents of the item's buttons are repainted so the new size shows at once.
                abstractButton.getParent().repaint();
            }
        }
    }
}
