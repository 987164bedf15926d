/*
 * Tracks the progress of one Action and notifies a ProgressDisplayerEventHandler whenever it
 * changes. Actions that report progress get this object as their displayer and stay determinate.
 * Other actions are indeterminate, and a timer then fires a notification every 50 ms so the view
 * keeps refreshing. refreshProgress ties the timer to the action's life: it starts on STARTED and
 * stops on FINISHED, FAILED or STOPPED, and FINISHED also forces the progress to full and clears
 * the text.
 */
package Computation.Ihm;

import Computation.ComputeDriver;

import Util.Action.Action;
import Util.Action.ActionWithProgress;
import Util.Action.ProgressDisplayer;
import Util.Action.ProgressDisplayerEventHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ProgressingActionDisplayer implements ProgressDisplayer
{
    private ProgressDisplayerEventHandler _eventHandler;
    private Action      _action;

    private boolean     _indeterminate = false;
    private String      _displayString = null;

    private double  _maxProgress = 100;
    private double  _curProgress = 0;

    private java.util.Timer _timer = null;
    private TimerTask   _notifier = null;

    public ProgressingActionDisplayer(ProgressDisplayerEventHandler handler, Action action)
    {
        super();
        _eventHandler = handler;
        _action = action;
        // Only visible actions get their name as the initial text.
        if (action.isVisible())
            _displayString = action.getActionName();

        if (action instanceof ActionWithProgress)
        {
            // _indeterminate starts false, so this call returns at once and leaves the determinate
            // state as it is.
            setIndeterminate(false);
            ((ActionWithProgress) action).setProgressDisplayer(this);
        }
        else
        {
            // The task is created but not scheduled here; refreshProgress starts it once the
            // action reports STARTED.
            setIndeterminate(true, false);
        }
    }

    private void setIndeterminate(boolean indeterminate, boolean startNotifier)
    {
        // Asking for the current mode again does nothing, so no second task is created.
        if ((_indeterminate==indeterminate))  return ;

        if (indeterminate)
        {
            _indeterminate = true;
            _notifier = new TimerTask()
            {
                @Override
                public void run()
                {
                    update();
                }
            };

            if (startNotifier) startNotifier();
        }
        else
        {
            _indeterminate = false;
            stopNotifier();
        }
    }

    private synchronized void startNotifier()
    {
        // Each timer gets a distinct thread name from a shared counter, e.g. ProgressDisplayer-0,
        // then ProgressDisplayer-1.
        _timer = new java.util.Timer("ProgressDisplayer-" + serialNumber());
        if (_notifier != null)
        {
            _timer.schedule(_notifier, 0, 50);
        }
    }
    private synchronized void stopNotifier()
    {
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
        // A TimerTask that was already scheduled cannot be scheduled again, so a later
        // indeterminate phase gets a fresh task from setIndeterminate.
        _notifier = null;
    }

    @Override
    public void setIndeterminate(boolean indeterminate)
    {
        setIndeterminate(indeterminate, true);
    }

    public void refreshProgress(Action action, ComputeDriver.ActionStatus status)
    {
        if (status == ComputeDriver.ActionStatus.STARTED)
        {
            if (_indeterminate) startNotifier();
        }
        else if (status == ComputeDriver.ActionStatus.FINISHED)
        {
            stopNotifier();
            _indeterminate = false;
            _displayString = null;
            // Progress is set to the maximum so getValue reports 100 once the action has finished.
            _curProgress = _maxProgress;
            update();
        }
        else if (status == ComputeDriver.ActionStatus.FAILED || status == ComputeDriver.ActionStatus.STOPPED)
            stopNotifier();
    }

    private static final AtomicInteger nextSerialNumber = new AtomicInteger(0);
    private static int serialNumber()
    {
        return nextSerialNumber.getAndIncrement();
    }

    private void update()
    {
        _eventHandler.fireProgress(_action);
    }


    public void setMaximumProgress(double max)
    {
        _maxProgress = max;
    }
    public double getMaximumProgress()
    {
        return _maxProgress;
    }

    public void setCurrentProgress(double cur)
    {
        // Values above the maximum are clamped: with a maximum of 100, 120 is stored as 100.
        if (cur>_maxProgress)
            cur = _maxProgress;
        _curProgress = cur;
        update();
    }
    public double getCurrentProgress()
    {
        return _curProgress;
    }

    public void setNote(String s)
    {
        _displayString = s;
        update();
    }

    @Override
    public void setDisplayString(String sToDisplay) {
        _displayString = sToDisplay;
        update();
    }

    @Override
    public String getDisplayString()
    {
        return _displayString;
    }


    /**
     * Indeterminate mode shows only the text; otherwise the percentage follows the text, e.g.
     * Loading at 30 of 60 gives Loading 50%.
     */
    protected String getString()
    {
        if (_indeterminate)
            return _displayString;
        else
        {
            StringBuffer sb = new StringBuffer();
            if (_displayString!=null)
            {
                sb.append(_displayString);
                sb.append(" ");
            }

            sb.append(getValue());
            sb.append("%");
            return sb.toString();
        }
    }

    public boolean isIndeterminate()
    {
        return _indeterminate;
    }

    public int getValue()
    {
        // The percentage is truncated, so 2 of 3 gives 66.
        return (int)(getCurrentProgress()/getMaximumProgress()*100);
    }
    public Action getAction()
    {
        return _action;
    }
}
