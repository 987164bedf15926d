/*
 * Extends the shared connector edit command for the OBoxEditConnectorConv dialog: the components
 * to order come from the logical's previous nodes, and it adds the ConnectConvType, OptimAuto and
 * KofN properties. Each override handles its own fields first and then delegates to the base, so
 * the base's event bracket and user registration also cover them.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;

import Petro.Box.OBoxEditConnectorConv;
import Petro.Box.OBoxEditConnectorConvDiv;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorConvType;
import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class OCmdEditConnectorConv extends OCmdEditConnectorConvDiv {
	protected ConnectorConvType _oldConnectConvType, _newConnectConvType;
	protected boolean _oldOptimAuto, _newOptimAuto;
	protected FormatLogicals _oldKoon, _newKoon;

	public OCmdEditConnectorConv(Document doc, OToolConnectConvDiv grph) {
		super(doc, grph);
	}

	public OCmdEditConnectorConv(Document doc, OLogConnectConvDiv log) {
		super(doc, log);
	}

	protected static OBoxEditConnectorConv __dlg = null;
	protected static int __codeRefresh = -1;

	/**
	 * Recreates the class-wide dialog when none exists, when the application's refresh code has
	 * changed, or when its parent is no longer the current modal window.
	 */
	protected OBoxEditConnectorConv getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh ||
		        __dlg.getParentWindow() != currentModal) {
			__dlg = OBoxEditConnectorConv.create(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	protected List<LogNode> getNodes() {
		OLogConnectConvDiv log = (OLogConnectConvDiv) _log;
		return log.getPreviousNodes();
	}

	protected void toDlg(OBoxEditConnectorConvDiv dlg) {
		OBoxEditConnectorConv myDlg = (OBoxEditConnectorConv) dlg;
		_oldConnectConvType = myDlg._connectorType = (ConnectorConvType) _log.getProperty("ConnectConvType");
		_oldOptimAuto = myDlg._optimAuto = _log.getBoolProperty("OptimAuto");
		// The old KofN expression joins the old set, so redo releases its users and undo restores
		// them.
		_oldKoon = _log.getFLProperty("KofN");
		myDlg._koon = _oldKoon.getFormatedText();
		_oldFormatLogicals.add(_oldKoon);
		int koon = ((OLogConnectConvDiv) _log).getKoon();
		// The KofN option starts checked whenever getKoon returns anything but 1; for example, 2
		// gives true and 1 gives false.
		myDlg._withKoon = koon != 1;
		super.toDlg(dlg);
	}

	protected void fromDlg(OBoxEditConnectorConvDiv dlg) {
		OBoxEditConnectorConv myDlg = (OBoxEditConnectorConv) dlg;
		_newConnectConvType = myDlg._connectorType;
		_newOptimAuto = myDlg._optimAuto;
		// With the option on, the dialog text becomes a new expression, which is compiled if not
		// empty and always registered in the new set.
		if (myDlg._withKoon) {
			_newKoon = new FormatLogicals(myDlg._koon);
			List<FormatLogicals> lstExprs = new ArrayList<FormatLogicals>();
			lstExprs.add(_newKoon);
			OCompilHelper oCompil = getOCompilHelper();
			oCompil.init(_doc.getLogicalManager(), _log);
			oCompil.setParsingType(1);
			oCompil.setTarget(1);
			// compile every non-empty expression
			for (FormatLogicals fl : lstExprs)
				if (fl != null && fl.getText() != null && fl.getText().length() > 0)
					oCompil.action(fl);
			_newFormatLogicals.addAll(lstExprs);
		} else
			_newKoon = new FormatLogicals("1");
		super.fromDlg(dlg);
	}

	private static OCompilHelper _oCompil = null;

	/**
	 * A separate, lazily created helper for this class, distinct from the one the base returns
	 * from getCompilHelper.
	 */
	public static OCompilHelper getOCompilHelper() {
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}

	protected void undoProperties() {
		_log.setProperty("ConnectConvType", _oldConnectConvType);
		_log.setProperty("OptimAuto", new CvtBool(_oldOptimAuto));
		_log.setProperty("KofN", _oldKoon);
		super.undoProperties();
	}

	protected void redoProperties() {
		_log.setProperty("ConnectConvType", _newConnectConvType);
		_log.setProperty("OptimAuto", new CvtBool(_newOptimAuto));
		_log.setProperty("KofN", _newKoon);
		super.redoProperties();
	}
}
