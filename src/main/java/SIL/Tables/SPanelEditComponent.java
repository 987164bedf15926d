/*
 * Lists every component, with isInclude always returning true, so only the reference check in the
 * base row filter hides rows. It also adds a toolbar button bound to the application's initBDD
 * action.
 */
package SIL.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;

import SIL.Doc.SLogComponent;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/** panel with all components */
public class SPanelEditComponent extends SPanelEditAbstract {
	public static final String ACTION_INITIALIZETHEBASE = "initializeBase";
	/**
	 * Set only by addRightActions; it stays null until the toolbar has been built.
	 */
	public AbstractButton _initializeButton;

	public SPanelEditComponent(Appl appl) {
		super(appl);
	}
	
	@Override
	protected void createModelLog() {
		m_modelLog = new SModelTableComponentWithDelegate(m_appl);
	}
	
	@Override
	protected boolean isInclude(SLogComponent log) {
		return true;
	}

	@Override
	protected void createActions() {
		super.createActions();
		// The application's initBDD action is stored under this panel's key, so the toolbar button
		// built from that key triggers it.
		_actionsMap.put(ACTION_INITIALIZETHEBASE, (GrifAbstractAction) m_appl.getAction("initBDD"));
	}

	/** button to initiali bdd */
	@Override
	protected void addRightActions(JToolBar but) {
		super.addRightActions(but);
		// This button is added after the base right-side buttons, so it appears after them.
		_initializeButton = createButton(ACTION_INITIALIZETHEBASE);
		but.add(_initializeButton);
	}
}
