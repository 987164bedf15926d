package Util.Logging;

import java.awt.EventQueue;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Handler de log qui écrit les messages à la fin d'une zone de texte (la console de
 * l'application, voir {@link Loggeur#displayConsole(JTextArea)}). L'écriture se fait dans le thread
 * graphique. Le texte est borné à {@link #MAX_LENGTH} caractères : les plus anciens sont retirés.
 */
public class TextAreaLogHandler extends Handler
{
	/** Taille maximale du texte gardé dans la zone */
	public static final int MAX_LENGTH = 1_000_000;

	private volatile JTextArea _textArea;

	public TextAreaLogHandler()
	{
		setLevel(Level.ALL);
		setFormatter(new SimpleFormatter());
	}

	/**
	 * @param textArea zone qui reçoit les messages suivants (null pour ne plus rien afficher)
	 */
	public void setTextArea(JTextArea textArea)
	{
		_textArea = textArea;
	}

	public JTextArea getTextArea()
	{
		return _textArea;
	}

	@Override
	public void publish(LogRecord record)
	{
		// The field is read once, so a concurrent setTextArea(null) or close() cannot change it
		// between the check and the append.
		final JTextArea area = _textArea;
		if (area == null || !isLoggable(record))
			return;
		final String txt;
		try
		{
			// The record is formatted in the publishing thread. A formatting failure goes to the
			// ErrorManager instead of reaching the logging caller.
			txt = getFormatter().format(record);
		}
		catch (Exception e)
		{
			reportError(null, e, ErrorManager.FORMAT_FAILURE);
			return;
		}
		// On the event thread the text is appended at once. Other threads queue the append, which
		// keeps messages in order.
		if (EventQueue.isDispatchThread())
			append(area, txt);
		else
			EventQueue.invokeLater(() -> append(area, txt));
	}

	private static void append(JTextArea area, String txt)
	{
		area.append(txt);
		Document doc = area.getDocument();
		// A document length of 1,000,250 removes the first 250 characters.
		int over = doc.getLength() - MAX_LENGTH;
		if (over > 0)
		{
			try
			{
				doc.remove(0, over);
			}
			catch (BadLocationException e)
			{
				// longueur lue juste avant : ne peut arriver
			}
		}
		// Moving the caret to the end keeps the last message in view.
		area.setCaretPosition(doc.getLength());
	}

	@Override
	public void flush()
	{
		// rien en attente : chaque message est écrit à sa publication
	}

	@Override
	public void close()
	{
		_textArea = null;
	}
}
