package Computation;

import Cvt.Cmd.Command;

/**
 * Collects the commands made by a compute action (saving results...), to put them in an undo
 * history of its own choice.
 */
public interface ComputeHolderCmd
{
    /**
     * Receives one command made by the action, for the chosen undo history.
     */
    void addCommandUndo(Command cmd);
}
