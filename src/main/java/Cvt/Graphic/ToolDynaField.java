/*
 * A comment tool whose content lives in a LogDynaField, which is looked up through the parent
 * document's mediator. Every change goes through commands that are applied right away and then
 * recorded for undo. createToolComment asks for text in a BoxDynaArea dialog, creates the logical
 * object, and then applies the text to it. The description and name shown for the tool come from
 * that logical object, with each tab replaced by three spaces.
 */
package Cvt.Graphic;

import Cvt.Appl;
import Cvt.Box.BoxDynaArea;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCommentDynEdit;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Document;
import Cvt.Logical.LogDynaField;
import Cvt.Res.Icon.TxtIcon;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class ToolDynaField extends ToolComment implements ToolUtil {

    public static final String OPTION_KEY_DYN = "CommentDyn";

    public String getOptionKey() {
        return OPTION_KEY_DYN;
    }

    public int getPreferedTxtBorder() {
        return 12;
    }

    public Object clone() {
        ToolDynaField clone = new ToolDynaField();
        clone.copy(this);
        return clone;
    }

    public String getXMLType() {
        return "dyn";
    }

    /**
     * Runs the edit command at once through firstdo and then records it, so one undo reverts the
     * whole property change.
     */
    public void setProperties() {
        LogDynaField logDynaField = (LogDynaField) getParentDoc().getMediator()
                .getLogical(this);

        CmdCommentDynEdit cmd = new CmdCommentDynEdit(m_ParentDoc,
                logDynaField);
        cmd.firstdo();
        m_ParentDoc.addCommandUndo(cmd);
    }

    public String getInfo(Graphics2D g) {
        LogDynaField log = (LogDynaField) getParentDoc().getMediator()
                .getLogical(this);
        // With no logical object attached yet, the description is empty text rather than null.
        if (log == null)
            return "";
        return log.getDescription(getScriptContext()).replace("\t", "   ");
    }

    public String getDisplayedName() {
        LogDynaField log = (LogDynaField) getParentDoc().getMediator()
                .getLogical(this);
        if (log == null)
            return "";
        return log.getCodeArea().replace("\t", "   ");
    }

    public ToolComment createToolComment(Document doc) {
        Appl appl = doc.getAppl();
        BoxDynaArea dlg = new BoxDynaArea(appl.getFrame());
        dlg.setDocument(doc);
        // A cancelled dialog or an empty comment returns null, and nothing is created or recorded.
        if (!dlg.DoModal())
            return null;
        String comment = dlg.getComment();
        if (comment == null || comment.length() == 0)
            return null;

        // The new field is a clone of this template tool, tied to the target document before its
        // logical object is created.
        ToolDynaField create = ((ToolDynaField) clone());
        create.setParentDoc(doc);

        CmdCreateLogicalUtil cmdCreate = new CmdCreateLogicalUtil(doc, create);
        cmdCreate.firstdo();
        LogDynaField log = (LogDynaField) cmdCreate.getCreatedLog();

        CmdCommentDynEdit cmdEdit = new CmdCommentDynEdit(doc, log, comment);
        cmdEdit.firstdo();

        // If applying the text changed nothing, the creation is undone, so no field without
        // content remains and no undo entry is added.
        if (cmdEdit.noEffect()) {
            cmdCreate.undo();
            return null;
        } else {
            // Both commands share one CmdArray, so a single undo removes the field together with
            // its text.
            CmdArray cmds = new CmdArray(doc);
            cmds.add(cmdCreate);
            cmds.add(cmdEdit);
            doc.addCommandUndo(cmds);
        }
        return create;
    }

    /**
     * Shared by all instances and built lazily on the first request.
     */
    private static Icon _icon = null;

    public Icon getDisplayedIcon() {
        if (_icon == null) {
            _icon = new TxtIcon("\u03b1 =");
            ((TxtIcon) _icon).setColor(Color.RED);
        }
        return _icon;
    }
}
