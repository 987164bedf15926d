package ETree.Box;

import Cvt.Box.BoxEditVarAralia;

import java.awt.Window;

/**
 * Edit dialog of a barrier law of an event tree: name, number, description, law of the failure on
 * demand of the barrier, attributes and behaviour in the computations.
 * @see ETree.Cmd.ECmdEditBarrierLaw
 */
public class EBoxEditBarrier extends BoxEditVarAralia {

	static final long serialVersionUID = 1L;

	public EBoxEditBarrier(Window parent) {
		super(parent, "ETree.Barrier");
	}

	/**
	 * @param win the parent window
	 * @return a new dialog
	 */
	public static EBoxEditBarrier create(Window win) {
		// Each call builds a new dialog.
		return new EBoxEditBarrier(win);
	}
}
