package Computation;

import Cvt.Document;

import Util.Action.Action;
import Util.Action.ActionPausable;
import Util.Action.ActionStoppable;

import java.util.List;

/**
 * Operations on the queue of compute actions: adding, removing, stopping, pausing, ordering and
 * reading the state of the actions, and the number of CPUs they may use together.
 * ComputeManager delegates each of them to its ComputeDriver.
 */
public interface Compute
{
    /** Queues an action of a document; it starts when enough CPUs are free. */
    void addAction(Document doc, Action action);

    /**
     * Removes an action that is waiting or over.
     * @return false when the action is unknown or still running
     */
    boolean removeAction(Action action);

    /** Removes every action that is over (finished, failed or stopped). */
    void removeFinished();

    /** Removes the actions of a document that are over. */
    void removeFinished(Document doc);

    /** Asks a running action to stop; a waiting action is stopped before it starts. */
    void stopAction(ActionStoppable action);

    /**
     * Stops every action of a document and waits for them to end.
     * @param timeout longest wait, in milliseconds
     * @return true when every action of the document is over
     */
    boolean stopActions(Document doc, long timeout);

    /**
     * Pauses an action; resumeAction lets it go on.
     */
    void suspendAction(ActionPausable action);

    void resumeAction(ActionPausable action);

    /**
     * Limit on the CPUs that all started actions may hold together.
     */
    int getNbCPUAllowed();

    void setNbCPUAllowed(int nbCPUAllowed);

    /** CPUs held by the actions started and not over. */
    int getNbCPUUsed();

    /** Actions waiting or running (not over). */
    int getNbRunningActions();

    /** Actions of a document waiting or running (not over). */
    int getNbRunningActions(Document doc);

    /** Actions that ended with a failure and are still in the list. */
    int getNbErrorsActions();

    /** The actions in queue order. */
    List<Action> getActions();

    /** Sets a new order on the actions (the same actions, in another order). */
    void setActions(List<Action> actions);

    /**
     * State the driver keeps for one action.
     */
    ComputeDriver.ActionInfo getInfo(Action action);

    /** No waiting action starts until unfreeze. */
    void freeze();

    boolean isFrozen();

    /**
     * Waiting actions may start again once CPUs are free.
     */
    void unfreeze();
}
