/*
 * Ties a log message to a Logical element so the message viewer can point at it. A GRIFMessageLog
 * gives the Logical, or its log delegate when it has one, as origin, and the element's
 * "@Localisation" property as localisation, but only while the element belongs to a document. The
 * static helpers add a message to a GRIFMessages list when one is given, or send it to Loggeur
 * otherwise.
 */
package Cvt.Logging;

import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;

import Util.Logging.DefaultGRIFMessage;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.util.logging.Level;

public class GRIFMessageLog extends DefaultGRIFMessage
{
  private final Logical _log;

  public GRIFMessageLog(Logical log, Level level, CharSequence msg)
  {
    super(level, msg);
    _log = log;
  }

  public GRIFMessageLog(Logical log, CharSequence msg)
  {
    this(log, Loggeur.SEVERE, msg);
  }

  /**
   * An element with no document yields no origin; a non-null log delegate is preferred over the
   * element itself.
   */
  @Override
  public Object getOrigin()
  {
    if (_log.getDoc() == null)
      return null;
    if (_log instanceof WithLogDelegate)
    {
      Logical del = ((WithLogDelegate) _log).getLogDelegate();
      if (del != null)
        return del;
    }
    return _log;
  }

  @Override
  public Object getLocalisation()
  {
    if (_log == null || _log.getDoc() == null)
      return null;
    return _log.getProperty("@Localisation");
  }

  public static void addLogicalError(GRIFMessages msgs, Logical log, CharSequence desc)
  {
    addLogicalMessage(msgs, log, desc, Level.SEVERE);
  }

  public static void addLogicalError(GRIFMessages msgs, Logical log, Exception e)
  {
    // Only the exception's message text is kept, at SEVERE level.
    addLogicalMessage(msgs, log, e.getMessage(), Level.SEVERE);
  }

  public static void addLogicalWarning(GRIFMessages msgs, Logical log, CharSequence desc)
  {
    addLogicalMessage(msgs, log, desc, Level.WARNING);
  }

  public static void addLogicalMessage(GRIFMessages msgs, Logical log, CharSequence desc, Level level)
  {
    // Without a Logical, the text is logged as is or added as a GRIFMessageEx with no element
    // attached. With one, a GRIFMessageLog is built and either added or logged through its
    // toString.
    if (log == null)
    {
      if (msgs == null)
        Loggeur.log(level, desc);
      else
        msgs.addMessage(new GRIFMessageEx(level, null, null, desc));
      return;
    }
    GRIFMessageLog msgLogical = new GRIFMessageLog(log, level, desc);
    if (msgs == null)
      Loggeur.log(level, msgLogical.toString());
    else
      msgs.addMessage(msgLogical);
  }
}
