/*
 * Edits a network link through a dialog shared by all instances, adding a "bidirect" boolean
 * property to the inherited edit command. toDlg reads the link's current direction into the dialog
 * and keeps it as the old value, fromDlg reads the chosen one back, and redoProperties and
 * undoProperties write the new or old value as a CvtBool. The three array methods each append one
 * entry at the same index, so the property name, old value and new value stay aligned.
 */
package Torsalio.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.BoxEditVarAralia;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Torsalio.Res.ResTorsalio;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** Command editing a link of the network, adding its direction (one-way or two-way) to the edited
 * properties.
 * @see Torsalio.Doc.RToolLink */
public class RCmdEditLink extends RCmdEditVarAralia {

    private static BoxEditLink __dlg = null;
    /**
     * Refresh code the shared dialog was built under; -1 until the first build.
     */
    private static int __codeRefresh = -1;

    /**
     * Set by toDlg and fromDlg; undo and redo write these back, so the dialog round must run
     * first.
     */
    private boolean _oldBidirect,
                    _newBidirect;

    public RCmdEditLink(Document pDoc, ToolGraph pGraph) {
        super(pDoc, pGraph);
    }

    public RCmdEditLink(Document pDoc, Logical pLog) {
        super(pDoc, pLog);
    }

    @Override
    protected BoxEditVarAralia getDlg() {
        Appl appl = _doc.getAppl();
        // The dialog is rebuilt, with the current modal window as parent, only when the
        // application reports that a refresh is needed for the stored code.
        if (appl.needRefresh(__dlg, __codeRefresh)) {
            __dlg = new BoxEditLink(appl.getCurrentModal());
            __codeRefresh = appl.getCodeRefresh();
        }
        return __dlg;
    }

    @Override
    protected String[] getModifiedProps() {
        String[] origin = super.getModifiedProps();
        // the old and new value arrays below append at the same position
        String[] dest = Arrays.copyOf(origin, origin.length + 1);
        dest[origin.length] = "bidirect";
        return dest;
    }

    @Override
    protected Object[] getOldValues() {
        Object[] origin = super.getOldValues();
        Object[] dest = Arrays.copyOf(origin, origin.length + 1);
        // The boolean is autoboxed so it can sit beside the inherited old values.
        dest[origin.length] = _oldBidirect;
        return dest;
    }

    @Override
    protected Object[] getNewValues() {
        Object[] origin = super.getNewValues();
        Object[] dest = Arrays.copyOf(origin, origin.length + 1);
        dest[origin.length] = _newBidirect;
        return dest;
    }

    @Override
    protected void toDlg(BoxEditLogNameIDDesc pDlg) {
        super.toDlg(pDlg);
        BoxEditLink dlg = (BoxEditLink) pDlg;
        // Read from the link before the dialog opens, so that undo restores the value seen at that
        // moment.
        _oldBidirect = _log.isBoolProperty("bidirect");
        dlg._bidirect = _oldBidirect;
    }

    @Override
    protected void fromDlg(BoxEditLogNameIDDesc pDlg) {
        super.fromDlg(pDlg);
        BoxEditLink dlg = (BoxEditLink) pDlg;
        _newBidirect = dlg._bidirect;
    }

    @Override
    public void redoProperties() {
        super.redoProperties();
        // A fresh CvtBool is built on each redo and undo, so repeating the command writes the same
        // value again.
        _log.setProperty("bidirect", new CvtBool(_newBidirect));
    }

    @Override
    public void undoProperties() {
        super.undoProperties();
        _log.setProperty("bidirect", new CvtBool(_oldBidirect));
    }

    /**
     * Edit dialog of a link: name, ID, description, reliability and law, plus the direction.
     */
    public static class BoxEditLink extends BoxEditVarAralia {

        static final long serialVersionUID = 1L;

        /** true for a two-way link */
        public boolean _bidirect;

        private JCheckBox _ctrlBidirect;

        public BoxEditLink(Window parent) {
            super(parent, "Torsalio.Diagramme.Saisie.Link.Bidir");
            // a link may be reliable: the check box must exist before the panel is built
            setReliabEnable(true);
        }

        @Override
        protected JComponent createOther() {
            // The check box is the whole extra part of the form, built on the first display.
            _ctrlBidirect = new JCheckBox(ResTorsalio.getString("MENU_NET_LINK_BIDIR"));
            return _ctrlBidirect;
        }

        @Override
        protected void copyToCtrl() {
            super.copyToCtrl();
            _ctrlBidirect.setSelected(_bidirect);
        }

        @Override
        protected void copyFromCtrl() throws Util.Exception.DialogException {
            super.copyFromCtrl();
            _bidirect = _ctrlBidirect.isSelected();
        }
    }
}
