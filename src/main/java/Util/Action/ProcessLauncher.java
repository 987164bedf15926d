/*
 * Runs an external command as a thread: it starts the process with an optional extra environment
 * and pumps the optional reader into its input. It copies stdout, with stderr merged unless a
 * separate error stream is set, through CopyTxtStreamThread. It then waits for the exit, turns a
 * non-zero code into ERROR, waits for the copy threads and closes the streams. setEnv and
 * setSeparateErrStream must be called before start; callers poll isFinished and then read
 * getResult.
 */
package Util.Action;

import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

public class ProcessLauncher extends Thread
{
	/**
	 * NORESULT means no exit code was obtained, for example when there is no output stream or the
	 * process failed to start.
	 */
	public static final int NORESULT = Integer.MIN_VALUE;
	public static final int ERROR = Integer.MAX_VALUE;
	
	
	 
	protected String[] _cmd;
	private BufferedReader _in;
	private OutputStream _outStream;
	protected OutputStream _separateErrStream;
	
	protected int _result;
	protected boolean _finished;
	
	protected Map<String,String> _specificEnv;
	
	private Process _process;
	public ProcessLauncher(String[] cmd, OutputStream out, BufferedReader in, String name) 
	{
		super(name);
		this.setPriority(Thread.NORM_PRIORITY);
		_cmd = cmd;
		_outStream = out;
		// With no output stream, output goes to a temporary file deleted at exit; if that file
		// cannot be made, the stream stays null and run ends at once with NORESULT.
		if (_outStream == null)
		{
			try
			{
				File tmp = TemporaryFileCreator.createTempFile(this.getName() + "OutputStream", ".txt");
				tmp.deleteOnExit();
				_outStream = new FileOutputStream(tmp);
			}
			catch (FileNotFoundException e)
			{
				Loggeur.log(e);
			}
			catch (IOException e)
			{
				Loggeur.log(e);
			}
		}
		_in = in;
	}
	
	public void setEnv(Map<String,String> env)
	{
		_specificEnv = env;
	}
	
	/**
	 * Leaves the command and streams null, so run returns NORESULT right away.
	 */
	public ProcessLauncher()
	{
		_finished= false;
		_result = NORESULT;
	}
	
	
	public void setSeparateErrStream(OutputStream separateErrStream)
	{
		_separateErrStream = separateErrStream;
	}

	/**
	 * Lance le processus et copie ses sorties vers les streams associés.
	 */
	public void run()
	{
		if (_outStream == null)
		{
			_result = NORESULT;
			_finished = true;
			return;
		}
		
		try
		{
			_result = NORESULT;
			ProcessBuilder builder = new ProcessBuilder(Arrays.asList(_cmd));
			if (_specificEnv != null)
				builder.environment().putAll(_specificEnv);
			// Without a separate stream, stderr is merged into stdout and no error copy thread is
			// made.
			if (_separateErrStream != null)
				_process = builder.redirectErrorStream(false).start();
			else
				_process = builder.redirectErrorStream(true).start();
			
			
			if (_in != null)
			{
				CopyTxtStreamThread inThread = createInCopyTxtStreamThread(_in,_process.getOutputStream());
				inThread.start();
			}

			CopyTxtStreamThread outThread = createOutCopyTxtStreamThread(_process.getInputStream(), _outStream);
			outThread.start();
			
			CopyTxtStreamThread errThread = null;

			if (_separateErrStream != null)
			{
				errThread = createErrCopyTxtStreamThread(_process.getErrorStream(), _separateErrStream);
				errThread.start();
			}

			
			try
			{
				_result = _process.waitFor();
				// After a stop request the raw code is kept; otherwise exit 2, for instance, is
				// logged and becomes ERROR, while 0 stays 0.
				if (_result != 0 && !_stopRequested)
				{
					Loggeur.log(Loggeur.WARNING,Arrays.asList(_cmd) + " : =>" + _result);
					_result = ERROR;
				}
			}
			catch ( IllegalStateException e)
			{
				System.out.println("IllegalStateException");
				_result = ERROR;
			}
			catch ( IllegalThreadStateException e)
			{
				System.out.println("IllegalThreadStateException");
				_result = ERROR;
			}
			catch (InterruptedException e)
			{
				_result = ERROR;
			}
			
			
			if (_outStream != null)
			{
				_outStream.flush();
				// Forces the copy thread to end at end of input, even if a subclass factory turned
				// auto-close off.
				if (_result == ERROR)
					outThread.setAutoCloseInWhenEmpty(true);
				// Waits so that every line is written before the stream is closed.
				while(!outThread.isFinished())
				{
					Thread.sleep(100);
				}
			}
			if (_outStream != null)
			{
				_outStream.close();
			}

			if (_separateErrStream != null)
			{
				_separateErrStream.flush();
				if (_result == ERROR)
					errThread.setAutoCloseInWhenEmpty(true);
				while(!errThread.isFinished())
				{
					Thread.sleep(100);
				}
			}
			if (_separateErrStream != null)
			{
				_separateErrStream.close();
			}

		}
		catch (IOException ioe)
		{
			
			try
			{
				if (_outStream != null)
					_outStream.close();
				Loggeur.log(ioe);
			}
			catch (IOException e)
			{
			}
		}
		catch (Exception e)
		{
			Loggeur.log(e);
		}
		finally
		{
			// Set on every path, so pollers of isFinished never wait forever.
			_finished = true;
		}
	}

	/**
	 * Overridable factories let subclasses change how lines are copied; each thread is named after
	 * the pipe it serves.
	 */
	public CopyTxtStreamThread createOutCopyTxtStreamThread(InputStream in, OutputStream out)
	{
		return new CopyTxtStreamThread(in, out,"PROCESS STDOUT");
	}
	public CopyTxtStreamThread createErrCopyTxtStreamThread(InputStream in, OutputStream out)
	{
		return new CopyTxtStreamThread(in, out,"PROCESS STDERR");
	}
	public CopyTxtStreamThread createInCopyTxtStreamThread(BufferedReader in, OutputStream out)
	{
		return new CopyTxtStreamThread(in, out,"PROCESS STDIN");
	}
	
	
	public boolean isFinished()
	{
		return _finished;
	}
	
	 /**
	  * Read by run after waitFor, to keep the raw exit code of a stopped process.
	  */
	 boolean _stopRequested = false;
	
	
	/**
	 * Destroying the process makes waitFor return, so run proceeds to drain and close the streams.
	 * It is ended through its handle: Process.destroy would also close the streams still read.
	 */
	public void requestStop()
	{
		_stopRequested = true;
		if (_process != null)
			_process.toHandle().destroy();
	}
	
	public int getResult()
	{
		return _result;
	}
}
