package Tree.ArboLog;

import Cvt.Appl;

import Tree.Res.ResTree;

import Util.BoxDialog.BoxDialogEX;

import java.awt.Dimension;
import java.awt.Window;

/**
 * Dialog showing the logical tree of the current fault tree document (gates and their inputs).
 * The tree follows the changes of the document while the dialog is open.
 * @see TLogSelectionPanel
 */
public class TLogTreeBox extends BoxDialogEX {

	static final long serialVersionUID = 1L;

	private TLogSelectionPanel _panel;

	public TLogTreeBox(Window parent) {
		super(parent);
		setTitle(ResTree.getString(ResTree.DLG_LOG_TREE_TITLE));
		setResizable(true);
	}

	@Override
	protected void doCreate() {
		// The panel follows the document from its creation here until releasePanel.
		_panel = new TLogSelectionPanel(Appl.getAppl());
		_panel.init();
		_panel.setPreferredSize(new Dimension(400, 500));
		_root.add(_panel, java.awt.BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, false);
		pack();
		centerBox();
	}

	@Override
	public String getJavaHelpID() {
		return "Reseau.Tableaux";
	}

	/**
	 * The tree stops following the document when the dialog is closed.
	 */
	@Override
	public void dispose() {
		// releasePanel nulls the field, so the panel is disposed only once, whether the dialog is
		// closed, validated or disposed.
		releasePanel();
		super.dispose();
	}

	@Override
	protected void onClosing() {
		super.onClosing();
		releasePanel();
	}

	@Override
	protected void copyFromCtrl() throws Util.Exception.DialogException {
		super.copyFromCtrl();
		// Validating also stops the tree following the document.
		releasePanel();
	}

	private void releasePanel() {
		if (_panel != null) {
			_panel.dispose();
			_panel = null;
		}
	}
}
