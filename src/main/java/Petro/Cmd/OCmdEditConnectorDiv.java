/*
 * Extends the shared connector edit command for the OBoxEditConnectorDiv dialog: the components to
 * order come from the logical's next nodes, and the command adds the ConnectDivType property to
 * the base's fields.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.LogNode;

import Petro.Box.OBoxEditConnectorConvDiv;
import Petro.Box.OBoxEditConnectorDiv;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorDivType;
import Petro.Doc.Connector.OToolConnectConvDiv;

import java.awt.Window;
import java.util.List;

public class OCmdEditConnectorDiv extends OCmdEditConnectorConvDiv {
	protected ConnectorDivType _oldConnectDivType, _newConnectDivType;

	public OCmdEditConnectorDiv(Document doc, OToolConnectConvDiv grph) {
		super(doc, grph);
	}

	public OCmdEditConnectorDiv(Document doc, OLogConnectConvDiv log) {
		super(doc, log);
	}

	protected static OBoxEditConnectorDiv __dlg = null;
	protected static int __codeRefresh = -1;

	/**
	 * Recreates the class-wide dialog when it is missing, when the refresh code has changed, or
	 * when its parent is not the current modal window.
	 */
	protected OBoxEditConnectorDiv getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh ||
		        __dlg.getParentWindow() != currentModal) {
			__dlg = OBoxEditConnectorDiv.create(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	protected List<LogNode> getNodes() {
		OLogConnectConvDiv log = (OLogConnectConvDiv) _log;
		return log.getNextNodes();
	}

	/**
	 * Records and fills in the connector type, then lets the base handle the shared fields and
	 * attach the dialog to the logical.
	 */
	protected void toDlg(OBoxEditConnectorConvDiv dlg) {
		OBoxEditConnectorDiv myDlg = (OBoxEditConnectorDiv) dlg;
		_oldConnectDivType = myDlg._connectorType = (ConnectorDivType) _log.getProperty("ConnectDivType");
		super.toDlg(dlg);
	}

	protected void fromDlg(OBoxEditConnectorConvDiv dlg) {
		OBoxEditConnectorDiv myDlg = (OBoxEditConnectorDiv) dlg;
		_newConnectDivType = myDlg._connectorType;
		super.fromDlg(dlg);
	}

	/**
	 * The type is written inside the base's event bracket, because the base calls these writers
	 * from myRedo and undo.
	 */
	protected void undoProperties() {
		_log.setProperty("ConnectDivType", _oldConnectDivType);
		super.undoProperties();
	}

	protected void redoProperties() {
		_log.setProperty("ConnectDivType", _newConnectDivType);
		super.redoProperties();
	}
}
