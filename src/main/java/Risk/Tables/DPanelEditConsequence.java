package Risk.Tables;

import Cvt.Appl;

import ETree.Tables.EPanelEditConsequence;

/**
 * The Type DPanelEditConsequence.
 */
public class DPanelEditConsequence extends EPanelEditConsequence {

	/**
	 * Instantiates a new D panel edit consequence.
	 * 
	 * @param appl
	 *            the appl
	 */
	public DPanelEditConsequence(final Appl appl) {
		super(appl);
	}
	
	

	@Override
	protected void createActions() {
		super.createActions();
		// Removed after super registers it, so this panel never offers createCsqFromSeq.
		this._actionsMap.remove("createCsqFromSeq");
	}

}
