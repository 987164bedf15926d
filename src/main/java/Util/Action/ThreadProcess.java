package Util.Action;

import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Programme externe (moteur de calcul) lancé comme une tâche : la sortie du programme est écrite
 * dans un fichier, la tâche réussit quand le programme se termine avec le code 0 et l'arrêt
 * détruit le processus.
 */
public class ThreadProcess extends ProcessLauncher implements ActionStoppable
{
	private volatile boolean _launched = false;

	/**
	 * @param cmd la commande et ses arguments
	 * @param outPath fichier qui reçoit la sortie standard et d'erreur du programme ; null pour un
	 *            fichier temporaire
	 * @param in texte envoyé sur l'entrée standard du programme, peut être null
	 * @param name nom du thread et de la tâche
	 */
	public ThreadProcess(String[] cmd, String outPath, BufferedReader in, String name)
	{
		// openOutput runs before the superclass constructor. A file that cannot be opened becomes
		// null, and a temporary file is used instead.
		super(cmd, openOutput(outPath), in, name);
	}

	private static OutputStream openOutput(String outPath)
	{
		if (outPath == null)
			return null;
		try
		{
			return new FileOutputStream(outPath);
		}
		catch (FileNotFoundException e)
		{
			// ProcessLauncher écrit alors dans un fichier temporaire
			Loggeur.log(Loggeur.WARNING, "Output file not created : " + outPath);
			return null;
		}
	}

	@Override
	public synchronized void launchAction()
	{
		if (_launched)
			return;
		_launched = true;
		start();
	}

	@Override
	public synchronized void start()
	{
		// start also sets the flag, so a direct call to start counts as a launch and a later
		// launchAction does not start the thread again.
		_launched = true;
		super.start();
	}

	@Override
	public boolean isLaunched()
	{
		return _launched;
	}

	@Override
	public boolean isFinished()
	{
		// A task that was never launched is not finished, whatever the superclass reports.
		return _launched && super.isFinished();
	}

	@Override
	public boolean isResultOK()
	{
		// Success requires all three: the process has finished, no stop was requested, and the
		// exit code is 0.
		return isFinished() && !_stopRequested && getResult() == 0;
	}

	@Override
	public String getActionName()
	{
		return getName();
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	@Override
	public boolean isStopped()
	{
		return _stopRequested;
	}
}
