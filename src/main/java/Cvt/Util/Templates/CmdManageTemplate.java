/*
 * Opens the template management panel in a dialog over the application frame; nothing here is
 * recorded, so undo and redo are empty and isUndoable reports false.
 */
package Cvt.Util.Templates;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.Command;
import Cvt.Document;

public class CmdManageTemplate extends Command {

    public CmdManageTemplate(Document doc) {
        super(doc);
    }

    @Override
    public void firstdo() {
        TemplateManagePanel panel = new TemplateManagePanel(Appl.getAppl());
        DefaultBoxDialogEx box = new DefaultBoxDialogEx(
                Appl.getAppl().getFrame(), panel);
        box.DoVisible();
    }

    @Override
    public void undo() {
    }

    @Override
    public void redo() {
    }

    @Override
    public boolean isUndoable() {
        return (false);
    }
}
