package Cvt;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Keeps the messages the program logs while it runs. Without a screen the program logs the boxes it would show
 * (messages, errors, refusals), so this is what the user would have read.
 */
public final class LogRecorder extends Handler implements AutoCloseable
{
	private final List<String> _messages = new ArrayList<>();

	private LogRecorder()
	{
	}

	/** Starts recording. */
	public static LogRecorder start()
	{
		LogRecorder recorder = new LogRecorder();
		// Added on the root logger, it gets the records of every logger that passes them up to the
		// root.
		Logger.getLogger("").addHandler(recorder);
		return recorder;
	}

	@Override
	public synchronized void publish(LogRecord record)
	{
		// getMessage is the raw text, parameters not filled in, so contains matches the
		// unformatted message.
		if (record.getMessage() != null)
			_messages.add(record.getMessage());
	}

	/** @return true if a message recorded so far contains the text */
	public synchronized boolean contains(String text)
	{
		for (String msg : _messages)
			if (msg.contains(text))
				return true;
		return false;
	}

	@Override
	public synchronized String toString()
	{
		return String.join("\n", _messages);
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
		// Without close the handler stays on the root logger and keeps recording after the test;
		// use it in try-with-resources.
		Logger.getLogger("").removeHandler(this);
	}
}
