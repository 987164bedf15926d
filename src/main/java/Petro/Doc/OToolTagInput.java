package Petro.Doc;

import Cvt.Bloc.ToolTagInput;

/**
 * Input tag of the Petro networks: the repetition of an output tag ({@link OToolTagOutput})
 * elsewhere in the network. The links leaving the input tag leave, for the model, the connector of
 * the output tag it repeats; the tag has no logical of its own.
 */
public class OToolTagInput extends ToolTagInput
{
  public OToolTagInput()
  {
    super();
  }

  @Override
  public Object clone()
  {
    // Building an OToolTagInput keeps the runtime class; copy() brings over the state.
    final OToolTagInput clone = new OToolTagInput();
    clone.copy(this);
    return clone;
  }
}
