package Computation;

import Computation.Ihm.ProgressingActionDisplayer;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Action.Action;
import Util.Action.ActionPausable;
import Util.Action.ActionStoppable;
import Util.Action.ActionWithConditionToStart;
import Util.Action.ActionWithRessource;
import Util.Action.ProgressDisplayerEventHandler;
import Util.Logging.Loggeur;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the queued compute actions, in queue order, each one on a thread of its own, as long as
 * the CPUs they need stay within the number of CPUs allowed. The driver itself runs on its own
 * thread (see ComputeManager.init) and checks the queue every POLL_DELAY ms or at each change.
 * <p>
 * An action that does not declare its CPUs (ActionWithRessource) needs none. An action that
 * needs more CPUs than allowed starts only when no other action is running. An action that is
 * an ActionWithConditionToStart waits until its condition is true; the actions behind it may
 * start meanwhile.
 * <p>
 * Listeners are told of each change on the event dispatch thread, with a copy of the action's
 * information taken at the time of the change.
 */
public class ComputeDriver implements Runnable, Compute, ProgressDisplayerEventHandler
{
    /** Status of an action in the queue. */
    public enum ActionStatus
    {
        /** waiting in the queue */
        ADDED,
        STARTED,
        SUSPENDED,
        RESUMED,
        /** over, with a good result */
        FINISHED,
        /** over and checked right (used by the test cases) */
        SUCCESS,
        /** over with an error */
        FAILED,
        /** stopped by the user */
        STOPPED,
        /** taken out of the queue */
        REMOVED,
        UNKNOWN;

        /** Text shown to the user. */
        public String getDesc()
        {
            // The resource key is built from the constant's name, so renaming a constant needs a
            // matching new text entry.
            return ResCvt.getString("DLG_COMPUTE_STATUS_" + name());
        }

        /** @return true when the action has ended (it will not change any more) */
        public boolean isOver()
        {
            // ADDED, the running states and REMOVED are not over; removeFinished and stopAction
            // rely on this split.
            return this == FINISHED || this == SUCCESS || this == FAILED || this == STOPPED;
        }

        /** @return true when the action has been started and is not over */
        public boolean isRunning()
        {
            return this == STARTED || this == SUSPENDED || this == RESUMED;
        }
    }

    /** What the driver knows of one action. */
    public static class ActionInfo
    {
        /**
         * Every field of an ActionInfo held by the driver is read and written under _lock, except
         * launchEnded and error, which the launch thread writes.
         */
        public ActionStatus status = ActionStatus.ADDED;
        public Date dateAdded;
        public Date dateStarted = null;
        public Date dateFinished = null;
        public Document _doc;
        public ProgressingActionDisplayer progress;
        /** CPUs held while the action runs */
        public int nbCPU;
        /** exception thrown by launchAction, if any */
        public Throwable error = null;
        /** the action has been stopped before its start or was asked to stop */
        boolean stopRequested = false;
        /** the thread running launchAction has ended */
        volatile boolean launchEnded = false;

        ActionInfo()
        {
        }

        /** Copy given to the listeners, so that later changes don't show through. */
        public ActionInfo copy()
        {
            // Shallow copy: _doc and progress are shared with the live info.
            ActionInfo info = new ActionInfo();
            info.status = status;
            info.dateAdded = dateAdded;
            info.dateStarted = dateStarted;
            info.dateFinished = dateFinished;
            info._doc = _doc;
            info.progress = progress;
            info.nbCPU = nbCPU;
            info.error = error;
            info.stopRequested = stopRequested;
            info.launchEnded = launchEnded;
            return info;
        }
    }

    /** Longest wait between two checks of the queue, in ms. */
    private static final long POLL_DELAY = 200;

    /**
     * Guards _actions, _infos, _nbCPUAllowed, _frozen and the live ActionInfo objects, and carries
     * the wait and notify that wake the driver loop.
     */
    private final Object _lock = new Object();

    /** The actions in queue order. */
    private final List<Action> _actions = new ArrayList<Action>();

    /**
     * Keyed by identity, so two actions that are equal but distinct objects are queued apart.
     */
    private final Map<Action, ActionInfo> _infos = new IdentityHashMap<Action, ActionInfo>();

    /**
     * Listeners are walked on the event thread while other threads may add or remove them; a
     * listener may remove itself during a call without breaking the walk.
     */
    private final List<ComputeDriverListener> _listeners = new CopyOnWriteArrayList<ComputeDriverListener>();

    private int _nbCPUAllowed;

    /**
     * Only keeps waiting actions from starting; the running ones go on.
     */
    private boolean _frozen = false;

    /**
     * Written by shutdown from another thread and read by the loop without the lock.
     */
    private volatile boolean _stopDriver = false;

    /**
     * @param nbCPUAllowed number of CPUs the running actions may use together; less than 1 counts
     *            as 1
     */
    public ComputeDriver(int nbCPUAllowed)
    {
        // Example: 0 or -3 gives 1.
        _nbCPUAllowed = Math.max(1, nbCPUAllowed);
    }

    public void addComputeDriverListener(ComputeDriverListener listener)
    {
        if (listener != null && !_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void removeComputeDriverListener(ComputeDriverListener listener)
    {
        _listeners.remove(listener);
    }

    // ---------------------------------------------------------------------------------------
    // Driver thread
    // ---------------------------------------------------------------------------------------

    @Override
    public void run()
    {
        while (!_stopDriver)
        {
            try
            {
                // Ended actions are handled first, so the CPUs they free can be given to waiting
                // actions in the same pass.
                checkRunningActions();
                startWaitingActions();
                synchronized (_lock)
                {
                    // Woken early by wakeUp; the timeout still catches actions that end without
                    // waking the driver, since the end is seen only through isFinished.
                    _lock.wait(POLL_DELAY);
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop at once, like shutdown.
                return;
            }
            catch (Throwable e)
            {
                // The driver must survive a faulty action: the error is logged and the loop goes
                // on.
                Loggeur.log(e);
            }
        }
    }

    /** Ends the driver loop; the running actions go on. */
    public void shutdown()
    {
        _stopDriver = true;
        wakeUp();
    }

    private void wakeUp()
    {
        synchronized (_lock)
        {
            _lock.notifyAll();
        }
    }

    /** Gives its final status to each running action that is over. */
    private void checkRunningActions()
    {
        // Changes are gathered under the lock and told to the listeners after it is released.
        List<Action> ended = new ArrayList<Action>();
        List<ActionInfo> endedInfos = new ArrayList<ActionInfo>();
        synchronized (_lock)
        {
            for (Action action : _actions)
            {
                ActionInfo info = _infos.get(action);
                if (!info.status.isRunning())
                    continue;
                // An action that threw from launchAction is over even if it never says so.
                boolean over = action.isFinished() || (info.launchEnded && info.error != null);
                if (!over)
                    continue;
                info.dateFinished = new Date();
                // An error wins over a stop, and a stop wins over the action's own result.
                if (info.error != null)
                    info.status = ActionStatus.FAILED;
                else if (info.stopRequested
                        || (action instanceof ActionStoppable && ((ActionStoppable) action).isStopped()))
                    info.status = ActionStatus.STOPPED;
                else if (action.isResultOK())
                    info.status = ActionStatus.FINISHED;
                else
                    info.status = ActionStatus.FAILED;
                ended.add(action);
                endedInfos.add(info.copy());
            }
        }
        for (int i = 0; i < ended.size(); i++)
            fireStatusChanged(ended.get(i), endedInfos.get(i));
    }

    /** Starts, in queue order, the waiting actions that the free CPUs allow. */
    private void startWaitingActions()
    {
        List<Action> started = new ArrayList<Action>();
        List<ActionInfo> startedInfos = new ArrayList<ActionInfo>();
        List<ActionInfo> startedCopies = new ArrayList<ActionInfo>();
        synchronized (_lock)
        {
            if (_frozen)
                return;
            int used = getNbCPUUsedNoLock();
            // Counts running actions of every size, so an oversized action also waits for running
            // actions that need no CPU.
            int running = getNbStartedNoLock();
            for (Action action : _actions)
            {
                ActionInfo info = _infos.get(action);
                if (info.status != ActionStatus.ADDED)
                    continue;
                // An action whose condition is false is skipped without holding back the actions
                // behind it.
                if (action instanceof ActionWithConditionToStart
                        && !((ActionWithConditionToStart) action).conditionToStart())
                    continue;
                int need = info.nbCPU;
                // Example: 4 allowed, 3 used, need 2 gives 5 > 4, so it does not fit.
                boolean fits = used + need <= _nbCPUAllowed;
                // An action asking for more than allowed runs alone rather than never.
                boolean alone = need > _nbCPUAllowed && running == 0;
                if (!fits && !alone)
                {
                    // The order of the queue is kept: a bigger action waiting in front is not
                    // overtaken by the actions behind it that need CPUs.
                    if (need > 0)
                        break;
                    // Reached by an action needing 0 CPU only when more CPUs are in use than
                    // allowed (a lone oversized action, or a lowered limit); it is skipped this
                    // pass and the scan goes on.
                    continue;
                }
                // Counted at once, so the actions further on in the same pass see these CPUs as
                // taken.
                used += need;
                running++;
                // Set under the lock before the launch, so the next pass never starts the same
                // action twice.
                info.status = ActionStatus.STARTED;
                info.dateStarted = new Date();
                started.add(action);
                // The live info goes to the launch thread and the copy to the listeners.
                startedInfos.add(info);
                startedCopies.add(info.copy());
            }
        }
        for (int i = 0; i < started.size(); i++)
        {
            final Action action = started.get(i);
            final ActionInfo info = startedInfos.get(i);
            final ActionInfo copy = startedCopies.get(i);
            // The listeners (among them the progress displayer of the action) are told of the
            // start before the action runs.
            fireOnEventThread(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyStatusChanged(action, copy);
                    launch(action, info);
                }
            });
        }
    }

    private void launch(final Action action, final ActionInfo info)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A normal return does not end the action; only isFinished does, or an
                    // exception thrown here.
                    action.launchAction();
                }
                catch (Throwable e)
                {
                    Loggeur.log(e);
                    // Written before launchEnded, so the volatile write of launchEnded also
                    // publishes the error to the driver thread.
                    info.error = e;
                }
                finally
                {
                    info.launchEnded = true;
                    // The driver sees the end at once instead of at the next poll.
                    wakeUp();
                }
            }
        }, "Compute-" + action.getActionName());
        // A running action never keeps the JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    // ---------------------------------------------------------------------------------------
    // Compute
    // ---------------------------------------------------------------------------------------

    @Override
    public void addAction(Document doc, Action action)
    {
        // A null action is ignored.
        if (action == null)
            return;
        ActionInfo copy;
        synchronized (_lock)
        {
            // The same instance added twice is queued once.
            if (_infos.containsKey(action))
                return;
            ActionInfo info = new ActionInfo();
            info.status = ActionStatus.ADDED;
            info.dateAdded = new Date();
            info._doc = doc;
            // A negative CPU need counts as 0.
            info.nbCPU = action instanceof ActionWithRessource
                    ? Math.max(0, ((ActionWithRessource) action).getNbCPURequired()) : 0;
            _infos.put(action, info);
            _actions.add(action);
            // Made after the action is known, since the displayer may report progress at once.
            info.progress = new ProgressingActionDisplayer(this, action);
            copy = info.copy();
        }
        // The event is sent after the lock is released, then the driver is woken to try starting
        // the action.
        fireStatusChanged(action, copy);
        wakeUp();
    }

    @Override
    public boolean removeAction(Action action)
    {
        ActionInfo copy;
        synchronized (_lock)
        {
            ActionInfo info = _infos.get(action);
            // Only a waiting or ended action can be removed; false for a running or unknown one.
            if (info == null || info.status.isRunning())
                return false;
            _actions.remove(action);
            _infos.remove(action);
            info.status = ActionStatus.REMOVED;
            copy = info.copy();
        }
        fireStatusChanged(action, copy);
        wakeUp();
        return true;
    }

    @Override
    public void removeFinished()
    {
        removeFinished(null);
    }

    /**
     * @param doc document whose ended actions are removed, null for every document
     */
    @Override
    public void removeFinished(Document doc)
    {
        List<Action> removed = new ArrayList<Action>();
        List<ActionInfo> removedInfos = new ArrayList<ActionInfo>();
        synchronized (_lock)
        {
            // Walks a copy, since entries are removed during the walk.
            for (Action action : new ArrayList<Action>(_actions))
            {
                ActionInfo info = _infos.get(action);
                if (!info.status.isOver())
                    continue;
                // Documents are compared by identity.
                if (doc != null && info._doc != doc)
                    continue;
                _actions.remove(action);
                _infos.remove(action);
                info.status = ActionStatus.REMOVED;
                removed.add(action);
                removedInfos.add(info.copy());
            }
        }
        for (int i = 0; i < removed.size(); i++)
            fireStatusChanged(removed.get(i), removedInfos.get(i));
    }

    @Override
    public void stopAction(ActionStoppable action)
    {
        ActionInfo copy = null;
        boolean request = false;
        synchronized (_lock)
        {
            ActionInfo info = _infos.get(action);
            // Unknown or ended actions are ignored.
            if (info == null || info.status.isOver())
                return;
            // Makes checkRunningActions give STOPPED even if the action then reports a good
            // result.
            info.stopRequested = true;
            if (info.status == ActionStatus.ADDED)
            {
                // Never started: it is stopped at once.
                info.status = ActionStatus.STOPPED;
                info.dateFinished = new Date();
                copy = info.copy();
            }
            else
            {
                request = true;
            }
        }
        // The action's own stop and resume code runs without the driver lock held.
        if (request)
        {
            // A suspended action must run again to see the stop request.
            if (action instanceof ActionPausable && ((ActionPausable) action).isSuspended())
                ((ActionPausable) action).requestResume();
            action.requestStop();
        }
        if (copy != null)
            fireStatusChanged(action, copy);
        wakeUp();
    }

    @Override
    public boolean stopActions(Document doc, long timeout)
    {
        List<Action> toStop = new ArrayList<Action>();
        synchronized (_lock)
        {
            for (Action action : _actions)
            {
                ActionInfo info = _infos.get(action);
                // Listed under the lock, then stopped after the lock is released.
                if ((doc == null || info._doc == doc) && !info.status.isOver())
                    toStop.add(action);
            }
        }
        for (Action action : toStop)
        {
            if (action instanceof ActionStoppable)
                stopAction((ActionStoppable) action);
            else
                stopNotStoppable(action);
        }
        // A negative timeout counts as 0: one last check, no wait.
        long end = System.currentTimeMillis() + Math.max(0, timeout);
        try
        {
            // Waiting actions count too. A running action that can't be stopped keeps the count
            // above 0 until it ends, so the call may return false after the timeout. Ended actions
            // are checked here, since the driver thread may no longer be running.
            while (getNbRunningActions(doc) > 0 && System.currentTimeMillis() < end)
            {
                checkRunningActions();
                Thread.sleep(50);
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the wait early; the result still comes from the last check.
            Loggeur.log(e);
        }
        checkRunningActions();
        // True when no action of the document (or of any document, for null) is waiting or
        // running.
        return getNbRunningActions(doc) == 0;
    }

    /** An action that can't be stopped is only kept from starting. */
    private void stopNotStoppable(Action action)
    {
        ActionInfo copy = null;
        synchronized (_lock)
        {
            ActionInfo info = _infos.get(action);
            // A running action that can't be stopped is left to run to its end.
            if (info != null && info.status == ActionStatus.ADDED)
            {
                info.stopRequested = true;
                info.status = ActionStatus.STOPPED;
                info.dateFinished = new Date();
                copy = info.copy();
            }
        }
        if (copy != null)
            fireStatusChanged(action, copy);
    }

    @Override
    public void suspendAction(ActionPausable action)
    {
        ActionInfo copy = null;
        synchronized (_lock)
        {
            ActionInfo info = _infos.get(action);
            // Only an action started or resumed can be suspended.
            if (info == null || !(info.status == ActionStatus.STARTED || info.status == ActionStatus.RESUMED))
                return;
            if (!action.isSuspendable())
                return;
            action.requestSuspend();
            // The status follows the request; it does not wait for the action to pause.
            info.status = ActionStatus.SUSPENDED;
            copy = info.copy();
        }
        fireStatusChanged(action, copy);
    }

    @Override
    public void resumeAction(ActionPausable action)
    {
        ActionInfo copy = null;
        synchronized (_lock)
        {
            ActionInfo info = _infos.get(action);
            if (info == null || info.status != ActionStatus.SUSPENDED)
                return;
            action.requestResume();
            info.status = ActionStatus.RESUMED;
            copy = info.copy();
        }
        fireStatusChanged(action, copy);
        // Wakes the driver so that a resumed action is checked at once.
        wakeUp();
    }

    @Override
    public int getNbCPUAllowed()
    {
        synchronized (_lock)
        {
            return _nbCPUAllowed;
        }
    }

    @Override
    public void setNbCPUAllowed(int nbCPUAllowed)
    {
        synchronized (_lock)
        {
            // Same floor of 1 as the constructor. A lower limit stops no running action; it only
            // delays waiting ones.
            _nbCPUAllowed = Math.max(1, nbCPUAllowed);
        }
        // A raised limit can start waiting actions at once.
        wakeUp();
    }

    @Override
    public int getNbCPUUsed()
    {
        synchronized (_lock)
        {
            return getNbCPUUsedNoLock();
        }
    }

    /**
     * The caller must hold _lock.
     */
    private int getNbCPUUsedNoLock()
    {
        int used = 0;
        for (ActionInfo info : _infos.values())
            if (info.status.isRunning())
                used += info.nbCPU;
        return used;
    }

    private int getNbStartedNoLock()
    {
        int nb = 0;
        for (ActionInfo info : _infos.values())
            if (info.status.isRunning())
                nb++;
        return nb;
    }

    @Override
    public int getNbRunningActions()
    {
        return getNbRunningActions(null);
    }

    /**
     * @param doc document whose actions are counted, null for every document
     */
    @Override
    public int getNbRunningActions(Document doc)
    {
        int nb = 0;
        synchronized (_lock)
        {
            for (ActionInfo info : _infos.values())
            {
                if (doc != null && info._doc != doc)
                    continue;
                // A waiting action counts as running here, unlike in getNbCPUUsed.
                if (info.status == ActionStatus.ADDED || info.status.isRunning())
                    nb++;
            }
        }
        return nb;
    }

    @Override
    public int getNbErrorsActions()
    {
        int nb = 0;
        synchronized (_lock)
        {
            for (ActionInfo info : _infos.values())
                if (info.status == ActionStatus.FAILED)
                    nb++;
        }
        return nb;
    }

    @Override
    public List<Action> getActions()
    {
        synchronized (_lock)
        {
            // A copy: changing it does not change the queue; use setActions.
            return new ArrayList<Action>(_actions);
        }
    }

    /**
     * Puts the known actions in the order given; the actions not in the list keep their place
     * after the listed ones, the unknown actions of the list are ignored.
     */
    @Override
    public void setActions(List<Action> actions)
    {
        synchronized (_lock)
        {
            // Example: queue [A, B, C] and list [C, X, A] give [C, A, B], with the unknown X
            // dropped.
            List<Action> ordered = new ArrayList<Action>();
            for (Action action : actions)
                if (_infos.containsKey(action) && !ordered.contains(action))
                    ordered.add(action);
            for (Action action : _actions)
                if (!ordered.contains(action))
                    ordered.add(action);
            _actions.clear();
            _actions.addAll(ordered);
        }
        wakeUp();
    }

    @Override
    public ActionInfo getInfo(Action action)
    {
        synchronized (_lock)
        {
            // The live info, not a copy: its fields keep changing under the lock.
            return _infos.get(action);
        }
    }

    @Override
    public void freeze()
    {
        synchronized (_lock)
        {
            // A second freeze sends no event.
            if (_frozen)
                return;
            _frozen = true;
        }
        fireOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (ComputeDriverListener l : _listeners)
                    l.computesFrozen();
            }
        });
    }

    @Override
    public boolean isFrozen()
    {
        synchronized (_lock)
        {
            return _frozen;
        }
    }

    @Override
    public void unfreeze()
    {
        synchronized (_lock)
        {
            if (!_frozen)
                return;
            _frozen = false;
        }
        fireOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (ComputeDriverListener l : _listeners)
                    l.computesUnFrozen();
            }
        });
        // Waiting actions may start as soon as the queue is unfrozen.
        wakeUp();
    }

    // ---------------------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------------------

    /** Called by the progress displayer of an action when its progress changes. */
    @Override
    public void fireProgress(final Action action)
    {
        final ActionInfo info;
        synchronized (_lock)
        {
            ActionInfo known = _infos.get(action);
            // Progress of an action already removed is dropped.
            if (known == null)
                return;
            info = known.copy();
        }
        fireOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (ComputeDriverListener l : _listeners)
                    l.actionProgress(action, info);
            }
        });
    }

    private void fireStatusChanged(final Action action, final ActionInfo info)
    {
        fireOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                notifyStatusChanged(action, info);
            }
        });
    }

    /** Tells the listeners of a change, on the calling thread. */
    private void notifyStatusChanged(Action action, ActionInfo info)
    {
        for (ComputeDriverListener l : _listeners)
        {
            // A failing listener does not keep the others from being told.
            try
            {
                l.statusChanged(action, info);
            }
            catch (Exception e)
            {
                Loggeur.log(e);
            }
        }
    }

    private static void fireOnEventThread(Runnable r)
    {
        // On the event thread the call runs at once, keeping its order relative to the caller's
        // own work there.
        if (EventQueue.isDispatchThread())
            r.run();
        else
            EventQueue.invokeLater(r);
    }
}
