package TalveVel.Doc;

import Cvt.Bloc.ToolTagInput;

/**
 * Input tag tool of the block diagrams: the repetition of an output tag ({@link BToolTagOutput})
 * elsewhere in the diagram. The links leaving the input tag leave, for the model, the output tag
 * it repeats; the tag has no logical of its own.
 */
public class BToolTagInput extends ToolTagInput {

	/**
	 * Constructeur
	 */
	public BToolTagInput() {
		super();
	}

	@Override
	public Object clone() {
		// A new instance is copied into, so the clone stays a BToolTagInput and not the base tag
		// type.
		BToolTagInput clone = new BToolTagInput();
		clone.copy(this);
		return clone;
	}
}
