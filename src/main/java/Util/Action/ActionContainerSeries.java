/*
 * Runs a flattened list of leaf actions one after another on the calling thread, and stops at the
 * first action that fails to launch, ends with a bad result or is stopped. Actions must be added
 * before launchAction; containers passed to addAction are unpacked so that only their leaves are
 * stored. While the series runs, _currentAction is the shared state: suspend, resume and
 * fireProgress read it, possibly from other threads. Progress from the current child reaches the
 * global displayer through fireProgress, with an "i/n" prefix when more than one child is visible.
 */
package Util.Action;

import Computation.Ihm.ProgressingActionDisplayer;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionContainerSeries implements ActionControlable,ActionContainer, ProgressDisplayerEventHandler, ActionWithConditionToStart
{
	private ProgressDisplayer _progressDisplayerGlobal;
	
	/**
	 * Holds one ProgressingActionDisplayer per leaf, created when the leaf is added; it gets this
	 * container as handler, so the child's progress reports come back into fireProgress.
	 */
	private Map<Action, ProgressingActionDisplayer> _actionsDisplayers = new HashMap<Action,ProgressingActionDisplayer>();
	
	protected List<Action> _actions;
	protected Action _currentAction;
	/**
	 * Counts the visible children reached so far by launchAction, so the first visible child gives
	 * 1.
	 */
	private int _currentActionVisibleIndex = 0;
	private int _visibleActionCount = 0; 
	private boolean _isLaunched = false;
	private boolean _isFinished = false;
	private boolean _requestStop = false;
	private String _name;
		
	
	public ActionContainerSeries(String name)
	{
		_actions = new ArrayList<Action>();
		_name = name;
	}

	@Override
	public String getActionName()
	{
		return _name;
	}

	public void addAction(Action action)
	{
		addActionNoContainer(action);
	}


	/**
	 * Recursion keeps only leaves: adding a container that holds two leaves, then one more leaf,
	 * stores three entries and no container; null is dropped after the assert.
	 */
	private void addActionNoContainer (Action action)
	{
		assert (action != null);
		if (action == null)
			return;
		if (action instanceof ActionContainer)
		{
			for ( Action actionChild : ((ActionContainer) action).getActions() )
			{
				addActionNoContainer(actionChild);
			}
		}
		else
		{
			_actionsDisplayers.put(action, new ProgressingActionDisplayer(this,action));
			_actions.add(action);
			if (action.isVisible())
				_visibleActionCount++;
		}
	}

	@Override
	public List<Action> getActions()
	{
		return _actions;
	}

	/**
	 * True if any stored child is visible; an empty series gives false.
	 */
	@Override
	public boolean isVisible()
	{
		for(Action action : _actions)
		{
			if (action.isVisible())
				return true;
		}
		return false;
	}




	@Override
	public boolean isFinished()
	{
		return _isFinished;
	}


	/**
	 * An empty series is OK, and children that never ran are asked too.
	 */
	@Override
	public boolean isResultOK()
	{
		for(Action proc : _actions)
			if (!proc.isResultOK())
				return false;
		return true;
	}
	/**
	 * The flag is set first so that launchAction breaks after the running child ends; only
	 * unfinished stoppable children not already stopped get the request.
	 */
	@Override
	public void requestStop()
	{
		_requestStop = true;
		for( Action action : _actions)
		{
			if (!action.isFinished())
				if (action instanceof ActionStoppable)
				{
					ActionStoppable actioStoppable = (ActionStoppable) action;
					if (!actioStoppable.isStopped())
						actioStoppable.requestStop();
				}
		}
			
	}
	@Override
	public boolean isStopped()
	{
		return _requestStop;
	}
	@Override
	public boolean isLaunched()
	{
		return _isLaunched;
	}
	

	/**
	 * False between children and after the end, when _currentAction is null, so suspend and resume
	 * then do nothing.
	 */
	private boolean isPausable()
	{
		return	_currentAction != null && 
				_currentAction instanceof ActionPausable && 
				_currentAction.isLaunched() &&
				!_currentAction.isFinished() &&
				((ActionPausable)_currentAction).isSuspendable();
	}
	@Override
	public boolean isSuspended()
	{
		if (_currentAction != null && _currentAction instanceof ActionPausable)
			return ((ActionPausable)_currentAction).isSuspended();
		return false;
	}
	
	
	@Override
	public boolean isSuspendable()
	{
		return isPausable();
	}
	@Override
	public void requestSuspend()
	{
		if (isPausable())
		{
			((ActionPausable)_currentAction).requestSuspend();
		}
	}
	
	
	@Override
	public void requestResume()
	{
		if (isPausable())
		{
			((ActionPausable)_currentAction).requestResume();
		}
	}

	@Override
	public void launchAction()
	{
		_isLaunched = true;
		for(int i = 0;i<_actions.size();i++)
		{
			_currentAction = _actions.get(i);
			if (_currentAction.isVisible())
			{
				_currentActionVisibleIndex++;
			}
			
			// Fired before the child starts, so the display already shows the new child's index.
			fireProgress(_currentAction );			
			try
			{
				_currentAction.launchAction();
			}
			catch (Throwable e)
			{
				Loggeur.log(e);	
				// A throw while launching is logged and ends the series without waiting on that
				// child.
				break;
			}
			
			try
			{
				// Polls every 100 ms; an interrupt ends the wait early and falls through to the
				// stop and result checks.
				while(!_currentAction.isFinished())
				{
					Thread.sleep(100);
				}
			}			
			catch (InterruptedException e)
			{
			}
			// A child that stopped by itself also stops the series, and isStopped then reports
			// true.
			if (_currentAction instanceof ActionStoppable && ((ActionStoppable)_currentAction).isStopped())
			{
				_requestStop = true;
				break;
			}
			if (_requestStop || !_currentAction.isResultOK())
				break;
		}
		// Cleared before the final fire, so pausing and child reports are ignored once the series
		// is over.
		_currentAction = null;
		_isFinished = true;	
		fireProgress(null);
	}

	@Override
	public int getNbCPURequired()
	{
		// Takes the maximum, not the sum, because only one child runs at a time.
		int maxCPU = 0;
		for (Action proc : _actions)
		{
			if (proc instanceof ActionWithRessource)
				maxCPU = Math.max(maxCPU, ((ActionWithRessource) proc).getNbCPURequired());
		}
		return maxCPU;
	}
	
	@Override
	public void setProgressDisplayer(ProgressDisplayer displayer)
	{
		_progressDisplayerGlobal = displayer;
	}

	@Override
	public void fireProgress(Action action)
	{
		if (_progressDisplayerGlobal == null)
			return;
		//quand on fire null c'est que tout le contener est fini
		if (action == null)
		{
			_progressDisplayerGlobal.setCurrentProgress(_progressDisplayerGlobal.getMaximumProgress());
			_progressDisplayerGlobal.setIndeterminate(false);
			return;
		}
		else if ( _currentAction != action)
		{
			// Reports from a child that is not the current one are ignored.
			return;
		}
		//Note: fireProgress est aussi appelé par "l'action fille"; il faut que ce soit pris en compte.
		ProgressingActionDisplayer currentActionDisplayer = _actionsDisplayers.get(action);
		boolean indeterminate = currentActionDisplayer.isIndeterminate();
		_progressDisplayerGlobal.setCurrentProgress(currentActionDisplayer.getCurrentProgress());
		_progressDisplayerGlobal.setMaximumProgress(currentActionDisplayer.getMaximumProgress());
		_progressDisplayerGlobal.setIndeterminate(indeterminate);
		StringBuffer sb = new StringBuffer();
		// For the third visible child of five, the string starts "3/5    ", followed by the
		// child's own display string.
		if (_visibleActionCount > 1)
		{
			sb.append(_currentActionVisibleIndex);	
			sb.append("/");
			sb.append(_visibleActionCount);	
			sb.append("    ");			
		}		
		if (currentActionDisplayer.getDisplayString() != null)
		{
			sb.append(currentActionDisplayer.getDisplayString());
			sb.append("    ");
		}
		_progressDisplayerGlobal.setDisplayString(sb.toString());
	}


	
	
	private boolean _condToStart = true;
	
	@Override
	public synchronized boolean conditionToStart()
	{
		return _condToStart;
	}
	
	@Override
	public final void setCondToStart(boolean startp)
	{
		_condToStart = startp;
	}
}
