package Cvt.Box;

import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;

import Util.Action.ActionStoppable;
import Util.BoxDialog.BoxDialogEX;
import Util.Logging.GRIFMessages;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * This class print a waiting dialog.
 * <ul>
 * <li>A thread launches the action set by setAction and waits for its end
 * <li>When the action ends, the dialog is closed; if an exception occurs, errors are displayed and the dialog is canceled.
 * </ul>
 * 
 */
public class BoxWaiting extends BoxDialogEX {

  /**
   * Thread communication.
   */
  protected Thread _computeThread;

  /**
   * Thread communication.
   */
  protected ActionStoppable _process;

  /**
   * Label to print.
   */
  protected JLabel _label;

  /**
   * Error messages collected during the action.
   */
  protected GRIFMessages _errors;

  /**
   * Top panel.
   */
  protected JPanel panel;

  /**
   * If error occur
   */
  private boolean _hasError = false;

  /**
   * The initial message displayed
   */
  protected String _messageLbl;

  /**
   * The initial title
   */
  protected String _title;

  /**
   * true if the cancel button shall be present
   */
  private final boolean _cancelBut;

  /**
   * Constructor.
   * 
   * @param parent The parent frame.
   * @param title The dialog title
   * @param label The initial waiting message
   * @param cancelBut if true, cancel button is present
   */
  public BoxWaiting(Window parent, String title, String label, boolean cancelBut) {
    // The dialog is laid out in doCreate, so title and label given here can still be replaced
    // before creation.
    super(parent);
    _messageLbl = label;
    _title = title;
    _cancelBut = cancelBut;
  }

  /**
   * The default title
   * 
   * @param title The default title
   */
  public void setDefaultTitle(String title) {
    _title = title;
  }

  /**
   * The action that has to run for this BoxWaiting
   * 
   * @param action The action to run
   */
  public void setAction(ActionStoppable action) {
    _process = action;
  }

  /** {@inheritDoc} */
  @Override
  protected void doCreate() {
    setTitle(_title);
    setSize(310, 150);

    createRefreshPanel();

    getContentPane().add(_root);
    addButtons(true, _cancelBut, false);
    if (_cancelBut) {
      // Put the default action to the cancel action
      JRootPane trueRoot = SwingUtilities.getRootPane(_root);
      if (trueRoot != null) {
        trueRoot.setDefaultButton(_buttonCANCEL);
      }
    }

    centerBox();
  }

  /** {@inheritDoc} */
  @Override
  protected JButton createButtonOK() {
    // The OK slot is used as an iconify button with its own action command.
    JButton ok = new JButton(ResCvt.getString("GLOBAL_ICONIFY"));
    ok.setActionCommand("ICONIFIED");
    ok.addActionListener(this);
    return ok;
  }

  /**
   * Create the task panel.
   */
  protected void createRefreshPanel() {
    panel = new JPanel(new GridBagLayout());
    _label = new JLabel("");
    panel.add(_label, new GBC(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.CENTER).setWeight(100,
        1000).setInsets(10, 0, 0, 0));
    JProgressBar progress = new JProgressBar();
    progress.setIndeterminate(true);
    panel.add(progress, new GBC(0, 1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.CENTER).setWeight(
        100, 1000).setInsets(5));
    _root.add(panel, BorderLayout.CENTER);
  }

  /**
   * Callback called if error occured.
   */
  protected void reportError() {
    // The flag is set before the dialog is cancelled, so hasErrors() is already true once the
    // cancel has run.
    _hasError = true;
    _label.setText(ResCvt.getString("GLOBAL_ERROR"));
    // Abort task
    if (_process != null) {
      // Stops the action if it is still running, then shows the collected messages before closing.
      _process.requestStop();
    }
    GRIFMessagesBox.showMessages(this, _errors, null);
    // The cancel is posted to the event queue because reportError runs on the worker thread.
    EventQueue.invokeLater(new Runnable() {

      public void run() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CANCEL");
        BoxWaiting.this.actionPerformed(event);
      }

    });
  }

  protected void success() {
    // Closing with OK is posted to the event queue because it is called from the worker thread.
    EventQueue.invokeLater(new Runnable() {

      public void run() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK");
        BoxWaiting.this.actionPerformed(event);
      }

    });
  }

  /** {@inheritDoc} */
  @Override
  protected void onCancel() {
    super.onCancel();
    if (_process != null) {
      _process.requestStop();
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void onClosing() {
    super.onClosing();
    if (_process != null) {
      if (!_process.isFinished()) {
        _process.requestStop();
      }
    }
  }

  /**
   * @return The errors messages
   */
  public String getMessages() {
    // _errors is created in copyToCtrl, so this must not be called before the dialog filled its
    // controls.
    return _errors.toString();
  }

  public boolean hasErrors() {
    return _hasError;
  }

  /** {@inheritDoc} */
  @Override
  final protected void startThread() {
    super.startThread();
    // Set the thread.
    _computeThread = new RefreshThread();
    // The worker runs at low priority so the waiting dialog stays responsive.
    _computeThread.setPriority(Thread.MIN_PRIORITY);
    _computeThread.start();
  }

  /**
   * The refresh thread.
   */
  class RefreshThread extends Thread {

    /**
     * Constructor.
     */
    public RefreshThread() {
      super("COMPUTEWAIT");
    }

    /**
     * Executed by the thread.
     */
    @Override
    public void run() {
      try {
        if (_process != null) {
          // Locking the action keeps two starters from launching it twice.
          synchronized (_process) {
            assert (!_process.isLaunched());
            if (!_process.isLaunched())
              _process.launchAction();
          }
          // Completion is polled every 100 ms; with no action set the dialog closes with OK at
          // once.
          while (!_process.isFinished()) {
            Thread.sleep(100);
          }
        }
        success();
      }
      catch (Exception e1) {
        // Any exception, including an interrupt during sleep, is recorded and turns into a cancel
        // with the error shown.
        e1.printStackTrace();
        _errors.addException(e1);
        reportError();
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void copyToCtrl() {
    super.copyToCtrl();
    // Reset errors.
    _errors = new GRIFMessages();

    _label.setText(_messageLbl);

  }
}
