package Cvt.Ctrl;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Action.Action;
import Util.Action.ActionControler;
import Util.Action.ActionPausable;
import Util.Action.ActionStoppable;
import Util.Action.ActionWithProgress;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * CtrlActionComponent is used to control the invocation of Action. Each having
 * any Feature such as possibity to Suspend, Resume, Stop the Action. such kind of
 * Action have to be implement ActionControlable Interface. One Action only can have
 * such kind of component to control it.<br>
 * 
 *< b > It is intenable for Only one action only. </b> <br>
 */
public class CtrlActionComponent extends JComponent implements ActionControler
{
	/**
	 * The panel used to display the progress bar and the 
	 * Stop, Suspend and Desuspend buttons.
	 */
	protected JPanel _ctrlPanel;

	/**
	 * The button used to suspend the calculation.
	 */
	protected JButton _suspendBut;

	/**
	 * The button used to desuspend the calculation.
	 */
	protected JButton _resumeBut;

	/**
	 * The button used to stop the computing process.
	 */
	protected JButton _stopBut;

	/**
	 * If true, we are displaying some probgress String.
	 */
	protected boolean _withDisplayString;

	/**
	 * The progress String to be displayed (if usefull)
	 */
	protected String _displayString = null;



	/**
	 * The progress bar.
	 */
	protected JProgressBar _progress;
	/**
	 * The maximum value of the progress.
	 */
	protected double _maxProgress = 100.;
	/**
	 * The current value of the progress.
	 */
	protected double _curProgress = 0.;

	/**
	 * Creates a new CtrlActionComponent object.
	 */
	public CtrlActionComponent()
	{
		this(false);
	}

	/**
	 * Creates a new CtrlActionComponent object.
	 */
	public CtrlActionComponent(boolean displayString)
	{
		_withDisplayString = displayString;
		doCreate();
	}

	/**
	 * Initializes and creates the GUI.
	 */
	protected void doCreate()
	{
		setLayout(new BorderLayout());

		// the pane containing all the buttons (and progress bar)
		// This whole component will be painted in an etched border !
		_ctrlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		_ctrlPanel.setBorder(BorderFactory.createEtchedBorder());

		addButtons();

		// Progress...
		_progress = new JProgressBar(0,0,100);

		_progress.setStringPainted(_withDisplayString);
		_progress.setPreferredSize(new Dimension(260, 20));

		_ctrlPanel.add(_progress);

		JPanel south = new JPanel(new GridBagLayout());
		south.setOpaque(false);
		south.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		south.add(_ctrlPanel, new GBC(0, 0).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0));

		// And add this pane to my component...
		add(south, BorderLayout.SOUTH);
	}

	/**
	 * Add the stop, suspend and desuspend buttons.
	 */
	public void addButtons()
	{
		// adds the Stop button
		_stopBut = new JButton(ResIcon.getIcon("CtrlStop"));
		_stopBut.setToolTipText(ResCvt.getString("DLG_ACTION_STOP"));
		_stopBut.setBorder(null);
		// The cast assumes the controlled action is stoppable. setControlable enables this button
		// only in that case.
		_stopBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				((ActionStoppable) _ctrlableAction).requestStop();
			}
		});
		_ctrlPanel.add(_stopBut);

		// adds the Suspend button
		_suspendBut = new JButton(ResIcon.getIcon("CtrlSuspend"));
		_suspendBut.setToolTipText(ResCvt.getString("DLG_ACTION_PAUSE"));
		_suspendBut.setBorder(null);
		_suspendBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Suspend and resume are enabled one at a time, so only the opposite request can
				// be sent next.
				_suspendBut.setEnabled(false);
				_resumeBut.setEnabled(true);

				((ActionPausable) _ctrlableAction).requestSuspend();
			}
		});
		_ctrlPanel.add(_suspendBut);

		// adds the Resume button
		_resumeBut = new JButton(ResIcon.getIcon("CtrlResume"));
		_resumeBut.setToolTipText(ResCvt.getString("DLG_ACTION_RESTART"));
		_resumeBut.setBorder(null);
		_resumeBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_suspendBut.setEnabled(true);
				_resumeBut.setEnabled(false);

				((ActionPausable) _ctrlableAction).requestResume();
			}
		});
		_ctrlPanel.add(_resumeBut);

		// All buttons start disabled until setControlable names an action.
		_stopBut.setEnabled(false);
		_suspendBut.setEnabled(false);
		_resumeBut.setEnabled(false);
	}

	/**
	 * Adds an ActionListener to the stop button.
	 *
	 * @param listener The listener to add.
	 */
	public void addActionListenerStop(ActionListener listener)
	{
		_stopBut.addActionListener(listener);
	}

	/**
	 * Adds an ActionListener to the resume button.
	 *
	 * @param listener The listener ot add.
	 */
	public void addActionListenerResume(ActionListener listener)
	{
		_resumeBut.addActionListener(listener);
	}

	/**
	 *
	 * The Controlable object,
	 */
	protected Action _ctrlableAction = null;

	/**
	 * Set this component to control an action.
	 *
	 *@param ctrlableAction
	 *        ActionControlable
	 *           ctrl action
	 */
	public void setControlable(Action ctrlableAction)
	{
		_ctrlableAction = ctrlableAction;

		boolean stoppable = ctrlableAction instanceof ActionStoppable;
		_stopBut.setEnabled(stoppable);

		// Pause buttons are shown only for an action that is ActionPausable and also reports
		// isSuspendable. Either way, suspend starts enabled and resume disabled.
		boolean pausable = ctrlableAction instanceof ActionPausable && ((ActionPausable)ctrlableAction).isSuspendable();

		_suspendBut.setEnabled(true);
		_resumeBut.setEnabled(false);

		_suspendBut.setVisible(pausable);
		_resumeBut.setVisible(pausable);

		boolean withProgress = ctrlableAction instanceof ActionWithProgress;
		// An action without progress reporting gets an indeterminate bar with no text.
		_progress.setStringPainted(withProgress);
		_progress.setIndeterminate(!withProgress);
	}

	/**
	 * Returns the controlable Action
	 *
	 * @return the controlable Action
	 */
	public Action getControlable()
	{
		return _ctrlableAction;
	}

	///
	/// IMPLEMENTATION of ActionControler
	///
	/**
	 * Sets the Maximum value of the progress.
	 *
	 * @param max The maximum value for the progress.
	 */
	public void setMaximumProgress(double max)
	{
		_maxProgress = max;
	}

	/**
	 * Retrieves the maximum value of the progress.
	 *
	 * @return The maximum value of the progress.
	 */
	public double getMaximumProgress()
	{
		return _maxProgress;
	}

	/**
	 * Sets the current value of the progress.
	 *
	 * @param cur The current value of the progress
	 */
	public void setCurrentProgress(double cur)
	{
		// check the value...
		if (cur > _maxProgress) {
            // Values above the maximum are clamped to it, so the bar never passes 100. Values
            // below zero are not clamped.
            cur = _maxProgress;
        }

		_curProgress = cur;

		// Turns the value into a percentage. For example, 30 of a maximum of 120 gives 25. A
		// maximum of zero makes the quotient infinite or NaN before the int cast.
		int pc = (int)((_curProgress / _maxProgress) * 100.);
		_progress.setValue(pc);

		if(_withDisplayString){
			_progress.setString(getString());
		}

	}

	/**
	 * Retrieves the current value of the progress.
	 *
	 * @return The current value of the progress.
	 */
	public double getCurrentProgress()
	{
		return _curProgress;
	}

	/**
	 * Notes are not displayed by this component.
	 *
	 * @param s The note.
	 */
	public void setNote(String s)
	{
	}

	/**
	  * Sets a string to be displayed in the Progressbar. In case of null nothing will appear.
	  * By default the string to display is the value contained in the progressbar (see getString).
	  */
	  public void setDisplayString(String sToDisplay){
	  	_displayString = sToDisplay;
	  }

	   /**
	  * Returns the string to be displayed in the Progressbar.
	  */
	  public String getDisplayString(){
	  	return _displayString;
	  }

	  /**
	  * Caculates and returns the string to be displayed in the Progressbar.
	  */
	  protected String getString(){
	  	if(_displayString != null){
	  		return _displayString;
	  	}
	  	// With no custom string, the text is the bar value, such as "25 %".
	  	return _progress.getValue() + " %";
	  }

	/**
	 * Sets indeterminate the value or not of the progress.
	 *
	 * @param b If true the progress bar is indetermiante else not.
	 */
	public void setIndeterminate(boolean b)
	{
		if (b) {
            // An indeterminate bar carries no text. Leaving that mode brings back the text setting
            // chosen at construction.
            _progress.setStringPainted(false);
        } else {
            _progress.setStringPainted(_withDisplayString);
        }

		_progress.setIndeterminate(b);
	}

	///
	/// END OF  IMPLEMENTATION of ActionControler
	///
}
