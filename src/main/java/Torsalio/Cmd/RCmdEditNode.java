/*
 * Carries a node's type and K-of-N value through the edit dialog, the change record and undo/redo,
 * on top of the inherited variable properties. toDlg loads both values from the edited logical
 * into the dialog and keeps them as old values. fromDlg takes the dialog's values as new ones, and
 * redoProperties or undoProperties writes one set back. Names and values are appended in the same
 * order, so index i of getModifiedProps matches index i of getOldValues and getNewValues.
 */
package Torsalio.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.BoxEditVarAralia;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Torsalio.Box.RBoxEditNode;
import Torsalio.Doc.NodeType;

import Util.Bean.CvtLong;

import java.util.Arrays;

/** Command editing a node, adding its type and K-of-N value to the edited properties.
 * @see RBoxEditNode */
public class RCmdEditNode extends RCmdEditVarAralia {
	
    /**
     * One dialog shared by every instance of this command, rebuilt only when the application says
     * a refresh is needed.
     */
    private static RBoxEditNode __dlg = null;
    /**
     * Holds -1 until a dialog is built, then the application's refresh code from the time of that
     * build.
     */
    private static int __codeRefresh = -1;
	
    private NodeType 	_oldType,
					_newType;
    private int 		_oldKofN,
                                _newKofN;

    public RCmdEditNode(Document pDoc, ToolGraph pGraph) {
        super(pDoc, pGraph);
    }

    public RCmdEditNode(Document pDoc, Logical pLog) {
        super(pDoc, pLog);
    }
    
    protected BoxEditVarAralia getDlg() {
    	Appl appl = _doc.getAppl();
    	// A new dialog is parented on the current modal window, and its code is recorded so later
    	// calls reuse it.
    	if(appl.needRefresh(__dlg, __codeRefresh)) {
    		__dlg = new RBoxEditNode(appl.getCurrentModal());
    		__codeRefresh = appl.getCodeRefresh();
    	}
    	return __dlg;
    }

    @Override
    protected String[] getModifiedProps() {
        String[] origin = super.getModifiedProps();
        // If the parent returns n names, Type is at index n and KofN at n+1, the same slots the
        // value arrays fill.
        String[] dest = Arrays.copyOf(origin, origin.length+2);
        dest[origin.length  ] = "Type";
        dest[origin.length+1] = "KofN";
        return dest;
    }

    protected Object[] getOldValues() {
        Object[] origin = super.getOldValues();
        Object[] dest = Arrays.copyOf(origin, origin.length+2);
        dest[origin.length  ] = _oldType;
        dest[origin.length+1] = _oldKofN;
        return dest;
    }

    protected Object[] getNewValues() {
        Object[] origin = super.getNewValues();
        Object[] dest = Arrays.copyOf(origin, origin.length+2);
        dest[origin.length  ] = _newType;
        dest[origin.length+1] = _newKofN;
        return dest;
    }

    protected void toDlg(BoxEditLogNameIDDesc pDlg) {
        super.toDlg(pDlg);
        RBoxEditNode dlg = (RBoxEditNode) pDlg;
        _oldType = dlg._type = (NodeType) _log.getProperty("Type");
        // The stored long is narrowed with intValue, and the same int becomes both the old value
        // and the dialog's K.
        _oldKofN = dlg._K = _log.getLongProperty("KofN").intValue();
}

    protected void fromDlg(BoxEditLogNameIDDesc pDlg) {
        super.fromDlg(pDlg);
        RBoxEditNode dlg = (RBoxEditNode) pDlg;
        _newType = dlg._type;
        _newKofN = dlg._K;
    }

    public void redoProperties() {
        super.redoProperties();
        _log.setProperty("Type",  _newType);
        // Stored back as a CvtLong, the form toDlg reads through getLongProperty.
        _log.setProperty("KofN", new CvtLong(_newKofN));
    }

    public void undoProperties() {
        super.undoProperties();
        _log.setProperty("Type",  _oldType);
        _log.setProperty("KofN", new CvtLong(_oldKofN));
    }

}
