/*
 * Modal, resizable dialog for editing a comment text that can embed script references to document
 * data. setDocument must be called before the dialog runs, because the insert button and the
 * auto-completion provider both read the document's logical manager and result bank. copyToCtrl
 * loads the stored comment, if any, and hooks up completion. copyFromCtrl reads the text back into
 * _comment, which getComment returns.
 */
package Cvt.Box;

import Computation.Bank.ResultBank;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Script.ScriptItemDataBox;
import Cvt.Script.ScriptListIntelliHints;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Rcupre un texte utilise par l'utilisateur.
 * 
 */
public class BoxDynaArea extends BoxDialogEX {
    /**
     * Set through setDocument and dereferenced lazily, so a null value fails only when the button
     * is pressed or completion queries data.
     */
    private Document _doc;

    public BoxDynaArea(JFrame win) {
        super(win);
        setTitle(ResCvt.getString("MENU_NET_COMMENT_DYN"));
    }

    @Override
    protected void doCreate() {
        setSize(450, 300);
        setResizable(true);
        setModal(true);
        _commentText = new CvtJTextArea(8, 30);
        _commentText.setToolTipText(TextWrapper.toHtml(ResCvt.getString("DLG_SCRIPT_HELP")));
        JScrollPane scroll = new JScrollPane(_commentText);
        scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _insertScriptButton = new JButton(ResIcon.getIcon("insert-script"));
        _insertScriptButton.setToolTipText(ResCvt.getString("DLG_DYNAFIELD_INSERT_DATA"));
        _insertScriptButton.setBorder(BorderFactory.createEmptyBorder());
        // Opens a data picker on the document's logical manager and, if it is confirmed, inserts
        // the chosen script at the caret instead of replacing the text.
        _insertScriptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ScriptItemDataBox box = new ScriptItemDataBox(BoxDynaArea.this);
                box.setMng(_doc.getLogicalManager());
                if (box.DoModal()) {
                    _commentText.insert(box.getScript(), _commentText.getCaretPosition());
                }
            }
        });
        CvtJPanel all = new CvtJPanel();
        all.add(scroll, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.BOTH));
        // Zero horizontal weight keeps the button at its natural width, so the scroll pane takes
        // the spare width.
        all.add(_insertScriptButton, new GBC(1, 0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setInsets(10, 0, 0, 10).setWeight(0, 100));
        classicInit(all);
    }
    protected CvtJTextArea _commentText;
    protected String _comment;
    protected JButton _insertScriptButton;

    @Override
    protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        _comment = _commentText.getText();
    }

    @Override
    protected void copyToCtrl() {
        super.copyToCtrl();
        // A null comment leaves the text area as it is, so the text already typed is kept.
        if (_comment != null) {
            _commentText.setText(_comment);
        }
        // complete data
        ScriptListIntelliHints.sharedInstance().registerComponent(_commentText, new ScriptListIntelliHints.ScriptDatasProvider() {

            public DataManager getDataManager() {
                return _doc.getLogicalManager();
            }

            public ResultBank getResultBank() {
                return _doc.getResultBank();
            }
        });
        _commentText.setAutoCompletionManager(ScriptListIntelliHints.sharedInstance());
        _commentText.requestFocus();
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        // Only asserted; with assertions disabled a null is stored, and copyToCtrl then skips
        // loading text.
        assert comment != null;
        _comment = comment;
    }

    public void setDocument(Document doc) {
        assert doc != null;
        _doc = doc;
    }

    @Override
    public String getJavaHelpID() {
        return "Saisie.ChampsDynamiques";
    }
}
