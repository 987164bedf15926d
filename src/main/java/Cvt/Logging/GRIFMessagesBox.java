/*
 * Shows a list of GRIFMessages in a dialog and returns CONTINUE or CANCEL. showMessages is the
 * entry point: it keeps messages at or above a threshold level and builds a title from the
 * application name and the most serious kind present. It then logs each kept message and, unless
 * in console or TU mode, opens the box on the AWT event thread, using invokeAndWait when called
 * from another thread. createBox picks a parent window, showBox converts texts to HTML and runs
 * the box, and the box hands content and selection handling to a GRIFMessagesPanel.
 */
package Cvt.Logging;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.CvtDesktop;
import Util.Exception.DialogException;
import Util.Logging.DefaultGRIFMessage;
import Util.Logging.GRIFMessage;
import Util.Logging.GRIFMessageException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Txt.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class GRIFMessagesBox extends BoxDialogEX
{
  private final GRIFMessagesPanel _msgPanel = new GRIFMessagesPanel();
  /**
   * These are the return codes of showBox and showMessages. CONTINUE is also returned whenever
   * nothing is shown: a null or fully filtered list, console or TU mode, or a failure while
   * waiting on the event thread.
   */
  public final static int CANCEL = -1;
  public final static int CONTINUE = 0;

  public GRIFMessagesBox(JDialog parent)
  {
    super(parent);
  }

  public GRIFMessagesBox(JFrame parent)
  {
    super(parent);
  }

  public GRIFMessagesBox(Window parent)
  {
    super(parent);
  }

  /**
   * The parent is narrowed to a JFrame, a JDialog or another Window; a null parent falls back to
   * the application frame.
   */
  private static GRIFMessagesBox createBox(Component parent)
  {
    // With no parent, the box hangs off the application frame, or off nothing when no application
    // exists.
    if (parent == null)
    {
      return new GRIFMessagesBox(Appl.getAppl() != null ? Appl.getAppl().getFrame() : null);
    }
    if (parent instanceof JFrame)
    {
      return new GRIFMessagesBox((JFrame) parent);
    }
    if (parent instanceof JDialog)
    {
      return new GRIFMessagesBox((JDialog) parent);
    }
    // A Window that is neither JFrame nor JDialog uses the Window constructor.
    if (parent instanceof Window)
    {
      return new GRIFMessagesBox((Window) parent);
    }
    // For a plain component, the nearest enclosing JDialog is tried before an enclosing JFrame, so
    // a message raised inside a dialog is parented to that dialog rather than to the main frame.
    JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, parent);
    if (dialog != null)
      return new GRIFMessagesBox(dialog);
    JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, parent);
    if (frame != null)
      return new GRIFMessagesBox(frame);
    // A component in no window falls back to the application's current modal window, which the
    // recursive call sends through the Window branches above. Without one, the box has no parent.
    Window currentModal = Appl.getAppl().getCurrentModal();
    if (currentModal != null)
      return createBox(currentModal);
    return new GRIFMessagesBox((JFrame) null);
  }

  @Override
  protected void doCreate()
  {
    if (_parentFrame != null)
      setIconImage(_parentFrame.getIconImage());
    _msgPanel.doCreate();
    _root.add(_msgPanel, BorderLayout.CENTER);
    getContentPane().add(_root);
    // This reads the list given through setMessages, so that list must be set before the box is
    // created. Only the branch without errors passes true as the first button flag and relabels
    // _buttonOK to Continue.
    if (_msgPanel.getMEssages().containsErrors())
      addButtons(false, true, false);// [ok cancel help]
    else
    {
      addButtons(true, true, false);// [ok cancel help]
      _buttonOK.setText(ResCvt.getString("GLOBAL_CONTINUE"));
    }
    pack();
    centerBox();
  }

  public void setIntro(String intro)
  {
    _msgPanel.setIntro(intro);
  }

  public void setMessages(GRIFMessages mess)
  {
    _msgPanel.setMessages(mess);
  }

  @Override
  protected void copyToCtrl()
  {
    super.copyToCtrl();
    _msgPanel.copyToCtrl();
  }

  @Override
  protected void copyFromCtrl() throws DialogException
  {
    super.copyToCtrl();
    _msgPanel.copyFromCtrl();
  }

  @Override
  protected void onCancel()
  {
    super.onCancel();
    _msgPanel.onCancel();
  }

  /**
   * Show the GRIFMessagesBox, in AWT thread.
   */
  protected static int showBox(Component parent, GRIFMessages msgs,
          String specificDialogTitle, String intro, boolean modal)
  {
    GRIFMessagesBox box = createBox(parent);
    if (msgs != null)
    {
      // Each DefaultGRIFMessage's text is rewritten in place as HTML wrapped at width 1000 before
      // display; other GRIFMessage kinds keep their text.
      for (GRIFMessage msg : msgs)
      {
        if (msg instanceof DefaultGRIFMessage)
        {
          String msgStr = msg.getMessage();
          String htmlMsgStr = TextWrapper.wrapToHtml(msgStr, 1000);
          ((DefaultGRIFMessage) msg).setMessage(htmlMsgStr);
        }
      }
    }
    box.setMessages(msgs);
    box.setTitle(specificDialogTitle);
    box.setIntro(intro);
    // DoModal or DoVisible, chosen by the modal flag, reports a boolean: true maps to CONTINUE and
    // false to CANCEL.
    if (modal)
    {
      if (box.DoModal())
        return CONTINUE;
      else
        return CANCEL;
    } else
    {
      if (box.DoVisible())
        return CONTINUE;
      else
        return CANCEL;
    }
  }

  public static int showMessages(Component parent, GRIFMessages msgs,
          String specificDialogTitle, String intro, boolean modal, Level level)
  {
    if (msgs == null)
      return CONTINUE;
    GRIFMessages grifMessages = new GRIFMessages();
    // The threshold is inclusive on Level.intValue. With level WARNING (900), SEVERE (1000) and
    // WARNING messages are kept and INFO (800) is dropped. Kept messages go into a new
    // GRIFMessages, so the caller's list itself is not filtered.
    for (GRIFMessage grifMessage : msgs)
    {
      // On rajoute le message si son niveau permet son ajout
      if (level.intValue() <= grifMessage.getLevel().intValue())
        grifMessages.addMessage(grifMessage);
    }

    if (grifMessages.isEmpty())
      return CONTINUE;

    StringBuilder title = new StringBuilder();
    // Without an explicit title, the title is the application title plus one word for the most
    // serious kind present: errors before warnings before information.
    if (specificDialogTitle == null)
    {
      title.append(Appl.getAppl().getApplTitle()).append(" ");
      if (grifMessages.containsErrors())
        title.append(ResCvt.getString("GLOBAL_ERRORS"));
      else if (grifMessages.containsWarnings())
        title.append(ResCvt.getString("GLOBAL_WARNING"));
      else
        title.append(ResCvt.getString("GLOBAL_INFORMATION"));
    } else
    {
      title.append(specificDialogTitle);
    }

    for (GRIFMessage grifMessage : grifMessages)
    {
      // On log les messages
      Loggeur.log(grifMessage.getLevel(), grifMessage.getMessage());
      // A SEVERE exception message also logs its stack. In TU mode with assertions enabled, such a
      // message fails the assert with the exception text.
      if (grifMessage.getLevel() == Level.SEVERE
              && grifMessage instanceof GRIFMessageException ex)
      {
        Loggeur.log(grifMessage.getLevel(), ex.getStack());
        if (CvtDesktop.isTUMode())
          assert false : (ex == null ? "" : ex.getMessage());
      }
    }
    // Console and TU modes stop after logging and never open a window.
    if (CvtDesktop.isConsoleMode() || CvtDesktop.isTUMode())
      return CONTINUE;
    // Swing components belong on the event dispatch thread. On it, the box is shown directly;
    // otherwise invokeAndWait blocks this thread until the ShowBox runnable has run, and its res
    // then holds the box result.
    if (EventQueue.isDispatchThread())
    {
      return showBox(parent, grifMessages, title.toString(), intro, modal);
    } else
    {
      try
      {
        ShowBox r = new ShowBox(parent, grifMessages, title.toString(), intro, modal);
        EventQueue.invokeAndWait(r);
        return r.res;
      } catch (InvocationTargetException | InterruptedException e)
      {
        Loggeur.log(e);
        return CONTINUE;
      }
    }
  }

  /**
   * Show the messages, whatever their level.
   *
   * @see Level
   */
  public static int showMessages(Component parent, GRIFMessages msgs,
          String specificDialogTitle, String intro, boolean modal)
  {
    return showMessages(parent, msgs, specificDialogTitle, intro, modal, Level.FINEST);
  }

  public static int showMessages(Component parent, GRIFMessages msgs,
          String specificDialogTitle, String intro, Level level)
  {
    // The Level overload always shows the box modally.
    return showMessages(parent, msgs, specificDialogTitle, intro, true, level);
  }

  /**
   * Show the messages in a modal box, whatever their level.
   *
   * @see Level
   */
  public static int showMessages(Component parent, GRIFMessages msgs,
          String specificDialogTitle, String intro)
  {
    return showMessages(parent, msgs, specificDialogTitle, intro, Level.FINEST);
  }

  public static int showMessages(Component parent, GRIFMessages msgs)
  {
    return showMessages(parent, msgs, (String) null, null);
  }

  public static int showMessages(Component parent, GRIFMessage msg)
  {
    // A single message is wrapped in a new list and shown with the default title in a modal box.
    GRIFMessages msgs = new GRIFMessages();
    msgs.addMessage(msg);
    return showMessages(parent, msgs, (String) null, null);
  }

  public static int showMessages(Component parent, Throwable e)
  {
    // GRIFMessages.addException turns the throwable into a message, which is then shown like any
    // other list.
    GRIFMessages msgs = new GRIFMessages();
    msgs.addException(e);
    return showMessages(parent, msgs);
  }

  public static int showMessages(Component parent, GRIFMessages mess, String specificDialogTitle)
  {
    return showMessages(parent, mess, specificDialogTitle, null);
  }
}
