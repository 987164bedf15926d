package ETree.Box;

import Cvt.Box.BoxEditVarAralia;

import java.awt.Window;

/**
 * Edit dialog of the initiating event of an event tree: name, number, description, law of its
 * frequency, attributes and behaviour in the computations.
 * @see ETree.Cmd.ECmdEditInitialEvt
 */
public class EBoxEditInitialEvt extends BoxEditVarAralia {

	static final long serialVersionUID = 1L;

	public EBoxEditInitialEvt(Window parent) {
		// Only the string given to the base dialog differs from the barrier dialog.
		super(parent, "ETree.InitialEvent");
	}
}
