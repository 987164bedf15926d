package Util.Action;

import Util.CvtDesktop;
import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Thread qui copie un InputStream dans un OutputStream. 
 * Chaque ligne est copiée, et affichée sur la sortie standard si Process.TraceStream est actif. 
 * La lecture est bloquante.
 */
public class CopyTxtStreamThread extends Thread
{
	InputStream _in;
	OutputStream _out;
	BufferedReader _inTxt;
	PrintWriter _outTxt;
	/**
	 * When true the thread ends at the first end of stream; when false it keeps polling every 100
	 * ms for more lines.
	 */
	boolean autoCloseInWhenEmpty = true;
	
	public CopyTxtStreamThread(InputStream in, OutputStream out)
	{
		this(in, out, "CopyTxtStreamThread");
	}
	
	public CopyTxtStreamThread(InputStream in, OutputStream out, String name)
	{
		super(name);
		assert (in != null);
		init(in,out);
	}
	
	public CopyTxtStreamThread(BufferedReader in, OutputStream out)
	{
		this(in, out, "CopyTxtStreamThread");
	}
	
	/**
	 * Reads lines from an existing reader; _in stays null, so only _inTxt is used by run. The output
	 * is closed at the end of the reader.
	 */
	public CopyTxtStreamThread(BufferedReader in, OutputStream out, String name)
	{
		super(name);
		assert (in != null);
		init(null,out);
		_inTxt = in;
	}
	
	public void setAutoCloseInWhenEmpty(boolean autoCloseIn)
	{
		autoCloseInWhenEmpty = autoCloseIn;
	}
	
	private void init(InputStream in, OutputStream out)
	{
		_in=in;
		_out=out;
		if (_in != null)
		{
			_inTxt=new BufferedReader(new InputStreamReader(in));
		}
		else
		{
			_inTxt = null;
		}
		if (_out != null)
			_outTxt=new PrintWriter( new OutputStreamWriter(out), true);
		else
			_outTxt = null;
		
	}
	
	protected boolean _finished = false;
	
	
	public boolean isFinished()
	{
		return _finished;
	}



	/**
	 * Effectue la copie depuis le stream 'in' vers 'out' ligne par ligne.
	 */
	public void run()
	{
		try
		{
			String line;
			while (true)
			{
				line = _inTxt.readLine();
				if (line != null)
				{
					if (_out != null)
					{
						synchronized(_out)
						{
							printLineToOutTxt(line);
						}
					}
					appendLine(line);
				}
				else
				{
					if (autoCloseInWhenEmpty)
					{
						_inTxt.close();
						// A reader feeds a process input: closing it gives the process its end of input.
						if (_in == null && _outTxt != null)
							_outTxt.close();
						return;
					}
					else
					{
						Thread.sleep(100);
					}
					
				}
			}
		}
		catch (IOException e)
		{
			Loggeur.log(Loggeur.SEVERE,"IOException in CopyTxtStreamThread:Run : \n");
			Loggeur.log(Loggeur.SEVERE,e);
		}
		catch (InterruptedException e)
		{
			Loggeur.log(Loggeur.SEVERE,e);
		}
		finally
		{
			// Set on every exit path, including errors, so callers polling isFinished never wait
			// forever.
			_finished = true;
		}
	}

	protected void appendLine(String line)
	{
		if (Boolean.getBoolean("Process.TraceStream"))
		{
			System.out.println(line);
		}
	}
	protected void printLineToOutTxt(String line)
	{
		_outTxt.println(line);
	}





	public static int launchProcess(String[] cmd, OutputStream outStream) throws IOException, InterruptedException
	{
		return runProcess(cmd, outStream, null, false);
	}
	
	
	public static int launchProcess(String[] cmd, OutputStream outStream, BufferedReader in) throws IOException, InterruptedException
	{
		return runProcess(cmd, outStream, in, false);
	}
	
	
	
	public static int waitProcess(String[] cmd, OutputStream outStream) throws IOException, InterruptedException
	{
		return runProcess(cmd, outStream, null, true);
	
	}
	public static int waitProcess(String[] cmd, OutputStream outStream, BufferedReader in) throws IOException, InterruptedException
	{
		return runProcess(cmd, outStream, in, true);
	
	}

	public static int runProcess(String[] cmd, OutputStream outStream, BufferedReader in, boolean wait) throws IOException, InterruptedException
	{
		return runProcess( cmd,  outStream,  in,  wait, null);
	}
	
	public static int runProcess(String[] cmd, OutputStream outStream, BufferedReader in, boolean wait, Map<String,String> env) throws IOException, InterruptedException
	{
		int result = -1;

		try
		{
			CopyTxtStreamThread inThread = null;
			
				ProcessBuilder builder = new ProcessBuilder(Arrays.asList(cmd));
				if (env != null)
					builder.environment().putAll(env);
				if (CvtDesktop.isTUMode())
					builder.environment().put("TU", "true");
				// stderr is merged into stdout here, so the error-stream copier normally sees an
				// empty stream and ends quickly.
				Process process = builder.redirectErrorStream(true).start();
				
				// When in is given, its lines are fed to the process standard input on a separate
				// thread.
				if (in != null)
				{
					inThread = new CopyTxtStreamThread(in, process.getOutputStream());
					inThread.start();
				}

				CopyTxtStreamThread outThread = new CopyTxtStreamThread(process.getInputStream(), outStream);
				outThread.start();

				CopyTxtStreamThread errThread = new CopyTxtStreamThread(process.getErrorStream(), outStream);
				errThread.start();

				// Without wait the method returns -1 at once and the copy threads keep running.
				if (wait)
				{
					result = process.waitFor();
					if (outStream != null)
					{
						outStream.flush();
						// The exit code can arrive before all output is copied, so this waits
						// until the stdout copier has reached end of stream.
						while(!outThread.isFinished())
						{
							Thread.sleep(100);
						}
					}
				}
				
				
			
		}
		catch (IOException ioe)
		{
			try
			{
				// outStream is closed on failure, so the caller must not reuse it; a null
				// outStream here would throw NullPointerException.
				outStream.close();
			}
			catch (IOException e)
			{
			}
			throw ioe;
		}
		catch (InterruptedException ie)
		{
			try
			{
				outStream.close();
			}
			catch (IOException e)
			{
			}
			throw ie;
		}
		return result;

	}

	
	
	public static int runProcessBatch(String[] cmd) throws  IOException
	{
		return runProcessBatch(cmd, null, null);
	}


/**
 * Lance le programme cmd[0] en priorite basse avec ses arguments, sans attendre sa fin.
 * Les arguments sont passes en liste, sans shell, donc ni espaces ni caracteres speciaux ne les coupent.
 * Pour intercepter la sortie standard, il faut donner un fichier out et le lire
 */
	public static int runProcessBatch(String[] cmd, File in, File out) throws  IOException
	{
		List<String> command = new ArrayList<String>();
		// The program runs at low priority so it does not slow the application.
		if (!CvtDesktop.isWindows())
			command.addAll(Arrays.asList("nohup", "nice", "-n", "19"));
		command.add(new File(cmd[0]).getAbsolutePath());
		command.addAll(Arrays.asList(cmd).subList(1, cmd.length));
		ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
		if (in != null)
			builder.redirectInput(in);
		if (out != null)
			builder.redirectOutput(out);
		Process process = builder.start();
		if (CvtDesktop.isWindows())
			new ProcessBuilder("powershell", "-NoProfile", "-Command", "(Get-Process -Id " + process.pid() + ").PriorityClass='Idle'").start();
		return 0;
	}
}
