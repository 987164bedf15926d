/*
 * Base for computations that report steps: initDisplayer sets the maximum to the step count and
 * resets the current value to 0. Each incProgress adds to it and doubles as a cancellation point.
 * startStep logs the step, sends it to the displayer as a note and records it in the optional
 * duration counter, prefixed by getPrompt.
 */
package Util.Action;

import Util.Logging.Loggeur;
import Util.Time.DurationCounter;

import java.io.IOException;

public abstract class ProgressDisplayerHelper
{
	private ProgressDisplayer _progressDisplayer;
	private DurationCounter _chrono;

	protected abstract String getPrompt();
	
	/**
	 * A null displayer is allowed; progress then only checks for interruption.
	 */
	public void initDisplayer(ProgressDisplayer progressDisplayer, long nbSteps)
	{
		_progressDisplayer = progressDisplayer;
		if (_progressDisplayer != null)
		{
			_progressDisplayer.setMaximumProgress(nbSteps);
			_progressDisplayer.setCurrentProgress(0);
		}
	}
	
	
	public void incProgress() throws InterruptedException
	{
		incProgress(1);
	}
	public void incProgress(int count) throws InterruptedException
	{
		// Thread.interrupted clears the flag, so the interrupt surfaces once as this exception.
		if (Thread.interrupted())
			throw new InterruptedException();
		if (_progressDisplayer != null)
		{
			_progressDisplayer.setCurrentProgress(_progressDisplayer.getCurrentProgress() + count);
		}
	}
	
	public void startStep(String step)
	{
		Loggeur.log(Loggeur.FINE,step);
		if (_chrono != null)
		{
			_chrono.startStep(this.getPrompt() + step);
		}
		if (_progressDisplayer != null)
		{
			_progressDisplayer.setNote(step);
		}
	}
	/**
	 * Must follow setChrono with a non-null counter, since _chrono is used without a check; write
	 * errors are ignored.
	 */
	public void displayChrono()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			_chrono.displaySteps(sb,true);
		}
		catch (IOException e)
		{
			
		}
		Loggeur.log(Loggeur.FINE,sb.toString());
	}
	
	public void setChrono(DurationCounter chrono)
	{
		_chrono = chrono;
	}
	
}
