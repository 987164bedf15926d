/*
 * Undoable command that creates a new LogSRS data item. It takes the name from the constructor or
 * asks the user for one, and gives the item the ID after the manager's last one for that type. It
 * adds the item through a CmdLogDataAdd, which is run at once and kept in a CmdArray that undo and
 * redo replay.
 */
package Bool.SRS;

import Bool.Res.ResAralia;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SRSCmdCreateLog extends Command
{
    private CmdArray _cmds;
    private String _name;
    private LogSRS _createdLog;

    public SRSCmdCreateLog(Document doc)
    {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    public SRSCmdCreateLog(Document doc, String name)
    {
        super(doc);
        _cmds = new CmdArray(doc);
        this._name = name;
    }

    @Override
    public void firstdo()
    {
        final Appl appl = _doc.getAppl();
        final Component parent = appl.getCurrentModal();
        final int modelType = LogSRS.DATA_TYPE;
        final DataManager mng = _doc.getLogicalManager();
        // The new ID is one more than the last ID for LogSRS data: a last ID of 4 gives 5 and a
        // proposed name of "Specif5".
        long id = mng.getLastID(modelType) + 1;

        if (this._name == null) {
            // get the name of the specification from user
            String name = "Specif" + id;
            boolean loop = true;
            // The dialog repeats until the name passes verifyName and matches no existing item;
            // each retry shows the rejected name as its initial text. Cancel or an empty entry
            // ends the command without effect and without creating anything.
            while (loop) {
                name = (String) CvtOptionPane.showInputDialog(parent,
                    ResAralia.getString("SRS_NEW_DATA_NAME"),
                    ResAralia.getString("SRS_NEW_DATA"),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    name
                );
                if ( (name == null) || (name.length() == 0) ) {
                    this.withoutEffect = true;
                    return;
                }
                if (!mng.verifyName(modelType, name)) {
                    CvtOptionPane.showMessageDialog(parent, ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
                    continue;
                }
                Logical log = mng.findByName(modelType, name);
                if (log != null) {
                    CvtOptionPane.showMessageDialog(parent, ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
                    continue;
                }
                loop = false;
            }
            this._name = name;
        }

        // create the new specification
        this._createdLog = new LogSRS();
        CvtLong propID = (CvtLong)this._createdLog.getProperty("ID");
        propID.setValue(id);
        this._createdLog.setProperty("Name", this._name);
        // if name is not automatically exported add an non automatic name property
        if (!this._createdLog.getExportID().equals(this._name))
            this._createdLog.setProperty("AutoName", new CvtBool(false));
        CmdLogDataAdd cmd = new CmdLogDataAdd(this._doc, mng, this._createdLog);
        // The add command runs here and is stored so undo and redo can reverse and repeat it.
        cmd.firstdo();

        this._cmds.add(cmd);
    }

    @Override
    public void undo()
    {
        this._cmds.undo();
    }

    @Override
    public void redo()
    {
        this._cmds.redo();
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Null until firstdo has created the item, and still null if the user cancelled the name
     * dialog.
     */
    public LogSRS getCreatedLog() {
        return this._createdLog;
    }

}
