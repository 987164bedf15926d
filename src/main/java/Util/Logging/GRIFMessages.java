/*
 * Collects messages in insertion order, then merges them into one text for display or sends each
 * one to Loggeur. Most add methods return this so calls can be chained. A GrifException adds its
 * own messages, and any other throwable is wrapped whole. getMessages produces HTML only when
 * every message starts with <html>; otherwise it removes the markup and writes plain lines.
 */
package Util.Logging;

import Util.Exception.GrifException;
import Util.Txt.TextWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Permet de recolte une suite de message puis generer un seul message plus clair.
 */
public class GRIFMessages implements Iterable<GRIFMessage>
{

	private final List<GRIFMessage> _msgs = new ArrayList<>();
	

	public GRIFMessages()
	{
	}
	
	public GRIFMessages(GRIFMessage msg)
	{
		_msgs.add(msg);
	}
	

	public GRIFMessages insertErrorFirst(CharSequence err)
	{
		// Index 0 puts this error ahead of every earlier message, so it heads the merged text.
		_msgs.add(0, new DefaultGRIFMessage(Level.SEVERE, err));
		return this;
	}

	
	public GRIFMessages addError(CharSequence err)
	{
		_msgs.add(new DefaultGRIFMessage(Level.SEVERE, err));
		return this;
	}

	
	public GRIFMessages addWarning(CharSequence warning)
	{
		_msgs.add(new DefaultGRIFMessage(Level.WARNING, warning));
		return this;
	}

	
	public GRIFMessages addInfo(CharSequence warning)
	{
		_msgs.add(new DefaultGRIFMessage(Level.INFO, warning));
		return this;
	}

	
	public GRIFMessages addException(Throwable th)
	{
		// A GrifException adds its messages to this collection through addYourMessages, while any
		// other throwable becomes one wrapped message.
		if (th instanceof GrifException)
			((GrifException)th).addYourMessages(this);
		else
			_msgs.add(new GRIFMessageException(th));
		return this;
	}


	public GRIFMessages addMessage(GRIFMessage msg)
	{
		_msgs.add(msg);
		return this;
	}

	
	public void addAll(Collection<GRIFMessage> msgsList)
	{
		_msgs.addAll(msgsList);
	}

	
	public void addMessages(GRIFMessages msgs)
	{
		// A null collection is ignored, and the messages of a non-null one are added one by one in
		// iteration order.
		if (msgs==null)
			return;
		for (GRIFMessage msg : msgs)
			addMessage(msg);
	}


	/**
	 * Regroupe tous les messages en un seul texte (HTML si tous les messages le sont).
	 */
	public String getMessages()
	{
		if (_msgs.isEmpty())
			return "";
		// A single message is returned unchanged, with any HTML wrapper kept, so merging only
		// happens for two or more messages.
		if (_msgs.size()==1)
			return _msgs.get(0).getMessage();
		
		// Plusieurs messages
		boolean html = allMessageCompatibleWithHTML();
		
		StringBuffer sb = new StringBuffer();
		if (html)
			sb.append("<html>");
		for (GRIFMessage msg : _msgs)
		{
			// In HTML mode each message goes through TextWrapper.removeHtmlHeaderFooter and is
			// followed by <br/>, all inside one outer <html> and </html> pair.
			if (html)
			{
				sb.append(TextWrapper.removeHtmlHeaderFooter(msg.getMessage()));
				sb.append("<br/>");
			}
			else
			{
				// In plain mode TextWrapper.unHtml turns each message into plain text using
				// newline separators, and each message ends with a newline.
				sb.append(TextWrapper.unHtml(msg.getMessage(), "\n"));
				sb.append("\n");
			}
		}
		if (html)
			sb.append("</html>");
		
		return sb.toString();
	}


	private boolean allMessageCompatibleWithHTML()
	{
		for (GRIFMessage msg : _msgs)
		{
			// A single message without a leading <html> makes the whole merge plain text.
			if (!msg.getMessage().startsWith("<html>"))
				return false;
		}
		return true;
	}
	
	
	@Override
	public String toString()
	{
		return getMessages();
	}
	

	public void log()
	{
		for (GRIFMessage msg : _msgs)
			Loggeur.log( msg.getLevel(), msg.getMessage());
	}
	
	
	public boolean isEmpty()
	{
		return _msgs.size()==0;
	}


	public boolean containsErrors()
	{
		// Levels are compared with ==, so only a message whose level is the Level.SEVERE object
		// counts as an error.
		for (GRIFMessage msg : _msgs)
			if (msg.getLevel()==Level.SEVERE)
				return true;
		return false;
	}

	
	public boolean containsWarnings()
	{
		for (GRIFMessage msg : _msgs)
			if (msg.getLevel()==Level.WARNING)
				return true;
		return false;
	}

	@Override
	public Iterator<GRIFMessage> iterator()
	{
		return _msgs.iterator();
	}


	/**
	 * @return le nombre de messages.
	 */
	public int size()
	{
		return _msgs.size();
	}
	
	
	public int size(Level level)
	{
		// Counts the messages whose level is the same Level object as the argument, and returns 0
		// for an empty list.
		return (int)_msgs.stream()
				.filter(gm -> gm.getLevel() == level)
				.count();
	}
	
	
}
