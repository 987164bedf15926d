/*
 * Panel for state logicals, backed by DModelTableStates, with no add, edit or delete actions. It
 * adds an action that opens the network coefficients frame. The action is stored under
 * ACTION_EDIT_COEFF, enabled only when modification is allowed, placed after the parent's middle
 * toolbar buttons, and does nothing when no document is open.
 */
package Risk.Tables;

import Bool.Tables.EditScriptColumnAction;
import Bool.Tables.PanelEditFailureMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;

import Risk.Res.DToolStateIcon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class DPanelEditStates extends PanelEditFailureMode {

	/**
	 * Action key to create coefficients
	 */
	protected final String ACTION_EDIT_COEFF = "EditCoeff";

	public DPanelEditStates(final Appl appl) {
		super(appl);
		// The state icon is configured for display as a tree node.
		this._icon = new DToolStateIcon()
				.configure(ToolIcon.IconConfiguration.TREENODE);
	}

	@Override
	protected void createModelLog() {
		this.m_modelLog = new DModelTableStates(this.m_appl);

	}

	@Override
	protected GrifAbstractAction createEditAction() {
		return null;
	}

	@Override
	protected GrifAbstractAction createAddAction() {
		return null;
	}

	@Override
	protected boolean withDelAction() {
		return false;
	}

	@Override
	protected GrifAbstractAction createResultColEditAction() {
		return new EditScriptColumnAction(this);
	}

	@Override
	protected void createActions() {
		super.createActions();
		// The coefficients action is registered under ACTION_EDIT_COEFF after the parent's
		// actions, and updateActions and addMidActions look it up by that key.
		this._actionsMap.put(ACTION_EDIT_COEFF, this.createMatrixCoeffEditAction());
	}

	@Override
	public void updateActions() {
		super.updateActions();
		final GrifAbstractAction action = this._actionsMap.get(ACTION_EDIT_COEFF);
		if (action != null) {
			// The coefficients action follows the panel's modification permission each time the
			// actions are updated.
			action.setEnabled(this.isModificationAllowed());
		}
	}

	@Override
	protected void addMidActions(final JToolBar bar) {
		super.addMidActions(bar);
		final AbstractButton but = this.createButton(ACTION_EDIT_COEFF);
		// createButton can return null, so only an existing button is added to the toolbar.
		if (but != null) {
			bar.add(but);
		}
	}

	/**
	 * Create the matrix coeff edition action
	 * 
	 * @return the action opening the coefficients frame
	 */
	protected GrifAbstractAction createMatrixCoeffEditAction() {
		return new GrifAbstractAction("MENU_DATA_AND_COMPUTE_MATRIXCOEFF",
				ResIcon.getIcon("TABLE_COLORED_HEADER")) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (DPanelEditStates.this.m_appl.getDocument() == null)
					return;

				// Opens the frame registered as "MENU_NET_COEFFS" through Appl.getAppl(), not
				// through the panel's own application reference.
				Appl.getAppl().displayFrame("MENU_NET_COEFFS");

			}
		};
	}

}
