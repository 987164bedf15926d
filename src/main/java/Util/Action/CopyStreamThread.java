package Util.Action;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thread qui copie un InputStream dans un OutputStream.
 * La lecture est bloquante.
 */
public class CopyStreamThread extends Thread
{
	/**
	 * Copies a stream byte by byte on its own thread so that a child process does not block on a
	 * full output pipe.
	 */
	InputStream _in;
	OutputStream _out;
	
	public CopyStreamThread(InputStream in, OutputStream out)
	{
		
		super();
		_in=in;
		_out=out;
	}
	/**
	 * Effectue la copie depuis le stream 'in' vers 'out'
	 */
	public void run()
	{
		try
		{
			int carRead = -1;
			while ((carRead = _in.read()) != -1)
			{
				// Locking on the output lets the stdout and stderr copiers share one stream
				// without interleaving bytes mid-write.
				if (_out != null)
					synchronized (_out)
					{
						_out.write(carRead);
					}
				append((char) carRead);
			}
			_in.close();
		}
		catch (IOException e)
		{
			System.err.println("IOException in CopyStreamThread:Run : \n");
			System.err.println(e.getMessage());
		}
	}
	protected void append(char c)
	{
		// Echo to the console is enabled by the system property Process.TraceStream being "true".
		if (Boolean.getBoolean("Process.TraceStream"))
		{
			System.out.print(c);
		}
	}

	public static int waitProcess(String[] cmd, OutputStream outStream) throws IOException, InterruptedException
	{
		int result = -1;

		try
		{
			// Both pipes are drained concurrently; the result is returned once the copy threads
			// have ended.
			Process process = Runtime.getRuntime().exec(cmd);

			CopyStreamThread outThread = new CopyStreamThread(process.getInputStream(), outStream);
			outThread.start();

			CopyStreamThread errThread = new CopyStreamThread(process.getErrorStream(), outStream);
			errThread.start();

			result = process.waitFor();
			outThread.join();
			errThread.join();
		}
		catch (IOException ioe)
		{
			try
			{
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
}
