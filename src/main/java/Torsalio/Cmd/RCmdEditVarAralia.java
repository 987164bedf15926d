/*
 * Adds the Reliable flag to the edit command for Aralia variables. Each override calls the parent
 * first, then appends or applies its own part. A subclass that extends again, such as the node
 * command, therefore places its entries after Reliable.
 */
package Torsalio.Cmd;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.BoxEditVarAralia;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

import java.util.Arrays;

/** Command editing an Aralia variable, adding the "Reliable" property to the edited properties. */
abstract public class RCmdEditVarAralia extends CmdEditVarAralia {
	
    /**
     * The flag as read before editing, and the value taken from the dialog; undo restores the
     * first, redo applies the second.
     */
    private boolean 	_oldReliab,
                        _newReliab;
    
    public RCmdEditVarAralia(Document pDoc, ToolGraph pGraph) {
        super(pDoc, pGraph);
    }

    public RCmdEditVarAralia(Document pDoc, Logical pLog) {
        super(pDoc, pLog);
    }

    @Override
    protected String[] getModifiedProps() {
        String[] origin = super.getModifiedProps();
        // One slot longer than the parent's array; Reliable takes the last slot, at the same index
        // used by the old and new value arrays.
        String[] dest = Arrays.copyOf(origin, origin.length+1);
        dest[origin.length] = "Reliable";
        return dest;
    }

    @Override
    protected Object[] getOldValues() {
        Object[] origin = super.getOldValues();
        Object[] dest = Arrays.copyOf(origin, origin.length+1);
        // Added as a boxed Boolean here, while redo and undo write a CvtBool to the logical.
        dest[origin.length] = _oldReliab;
        return dest;
    }

    @Override
    protected Object[] getNewValues() {
        Object[] origin = super.getNewValues();
        Object[] dest = Arrays.copyOf(origin, origin.length+1);
        dest[origin.length] = _newReliab;
        return dest;
    }

    @Override    
    protected void toDlg(BoxEditLogNameIDDesc pDlg) {
        super.toDlg(pDlg);
        BoxEditVarAralia dlg = (BoxEditVarAralia) pDlg;
        // Captured before the dialog can change it, so undo restores the value that was there
        // before the edit.
        _oldReliab = (_log.getBoolProperty("Reliable"));
        dlg.setReliab(_oldReliab);
    }

    @Override
    protected void fromDlg(BoxEditLogNameIDDesc pDlg) {
        super.fromDlg(pDlg);
        BoxEditVarAralia dlg = (BoxEditVarAralia) pDlg;
        _newReliab = dlg.isReliab();
    }

    @Override
    public void redoProperties() {
        super.redoProperties();
        // Written as a CvtBool, the same form the link constructor uses for Reliable.
        _log.setProperty("Reliable", new CvtBool(_newReliab));
    }

    @Override
    public void undoProperties() {
        super.undoProperties();
        _log.setProperty("Reliable", new CvtBool(_oldReliab));
    }

}
