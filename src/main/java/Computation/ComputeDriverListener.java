package Computation;

import Util.Action.Action;

import java.util.EventListener;

/**
 * Listener of the compute driver: status of the actions, progress, freezing of the queue.
 * The calls come on the event dispatch thread.
 */
public interface ComputeDriverListener extends EventListener
{
    /** The status of an action changed (added, started, finished, removed...). */
    void statusChanged(Action action, ComputeDriver.ActionInfo infos);

    /** The progress of a running action changed. */
    void actionProgress(Action action, ComputeDriver.ActionInfo infos);

    /** The queue was frozen: no waiting action starts. */
    void computesFrozen();

    /** The queue was unfrozen, possibly with a new order of the actions. */
    void computesUnFrozen();
}
