package Util.BoxDialog;

import Cvt.Res.ResCvt;

import Util.Appl.Application;
import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;
import Util.Swing.CvtOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dialog box with the usual life cycle:
 * <ul>
 * <li>{@link #doCreate()} builds the box the first time it is shown (often through
 * {@link #classicInit(JComponent)});
 * <li>{@link #copyToCtrl()} fills the controls from the data, each time the box is shown;
 * <li>OK calls {@link #copyFromCtrl()}, which checks the controls and stores them; a
 * {@link DialogException} keeps the box open, shows the message and puts the focus on the faulty
 * control (and on its tab);
 * <li>Cancel, the Escape key and the closing of the window call {@link #onCancel()};
 * <li>every closing calls {@link #onClosing()}.
 * </ul>
 * {@link #startThread()} is called each time the box appears on the screen, so that work can start
 * while a modal box waits.
 */
public abstract class BoxDialogEX extends BoxDialog {

	private static final long serialVersionUID = 1L;

	/** Shift, in pixels, of a box placed beside the previous one. */
	private static final int CASCADE_OFFSET = 30;

	/** Key of the Escape action in the action map of the root pane. */
	protected static final String ESCAPE = "ESCAPE";

	/** The frame that owns the box (the parent itself or the frame above it), or null. */
	protected Frame _parentFrame;

	/** Class of the boxes this one is placed beside when shown (null: centered). */
	private Class<? extends Window> _relativeToOthers;

	/**
	 * The Escape binding is made here, so a subclass may replace the ESCAPE action of the root
	 * pane in its constructor.
	 *
	 * @param parent owner of the box, or null
	 */
	public BoxDialogEX(Window parent) {
		// Built at the first DoModal, once the fields of the subclass are set.
		super(parent, false);
		// Resolved once here; the ICONIFIED command iconifies this frame, or the application frame
		// when it is null.
		_parentFrame = frameOf(parent);

		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever control of the box has the focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE);
		getRootPane().getActionMap().put(ESCAPE, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				closeByEscape();
			}
		});

		// componentShown fires on every showing, not only the first, so startThread runs again
		// each time the box reappears.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				startThread();
			}
		});
	}

	/**
	 * Builds the content of the box: fills {@link #_root}, adds it to the content pane, adds the
	 * buttons, sizes and centers the box. {@link #classicInit(JComponent)} does all of it for a
	 * single panel.
	 */
	protected abstract void doCreate();

	@Override
	protected boolean create() {
		// doCreate runs only after the base box is built, since it fills _root, which the base box
		// provides.
		if (!super.create())
			return false;
		doCreate();
		return true;
	}

	/**
	 * The usual layout: the component in the center of {@link #_root}, the buttons below, the box
	 * packed and centered on its parent.
	 */
	protected void classicInit(JComponent panel) {
		_root.add(panel, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons();
		pack();
		centerBox();
	}

	/**
	 * The usual layout with a header: the first component at the top of {@link #_root}, the
	 * second in its center, the buttons below.
	 */
	protected void classicInit(JComponent top, JComponent panel) {
		_root.add(top, BorderLayout.NORTH);
		classicInit(panel);
	}

	/**
	 * Shows the box and waits until it is closed.
	 *
	 * @return true when the box was closed with OK
	 */
	@Override
	public boolean DoModal() {
		// Reset first, so that every way out without OK, including a failed create(), reports
		// false.
		_response = false;
		// The box is built only once; later calls reuse the controls and only refill them.
		if (!_isCreate && !create())
			return false;
		copyToCtrl();
		// Placed after create() and copyToCtrl(), because it uses the current width and height of
		// the box.
		placeRelativeToOthers();
		setModal(true);
		Application appl = Application.getApplication();
		if (appl != null)
			appl.registerModal(this);
		try {
			// For a modal box this call blocks until the box is hidden; the finally unregisters it
			// even if showing throws.
			setVisible(true);
		} finally {
			if (appl != null)
				appl.unRegisterModal(this);
		}
		// Set by actionPerformed just before the box was hidden.
		return _response;
	}

	/**
	 * Shows the box and returns at once; the box stays open beside the main window.
	 *
	 * @return true when the box is shown
	 */
	@Override
	public boolean DoVisible() {
		_response = false;
		if (!_isCreate && !create())
			return false;
		copyToCtrl();
		placeRelativeToOthers();
		setModal(false);
		setVisible(true);
		return true;
	}

	/**
	 * Places the box, when it is shown, a little below and right of the last box of this class
	 * still open, so that boxes opened one after the other do not hide each other.
	 *
	 * @param clazz class of the boxes to follow
	 */
	public void setLocationRelativeToOthers(Class<? extends Window> clazz) {
		_relativeToOthers = clazz;
	}

	private void placeRelativeToOthers() {
		if (_relativeToOthers == null)
			return;
		Window last = null;
		// Keeps the last matching window in the order getWindows returns them.
		for (Window w : Window.getWindows()) {
			if (w != this && w.isShowing() && _relativeToOthers.isInstance(w))
				last = w;
		}
		if (last == null)
			return;
		// Without a graphics configuration, the whole screen size from the origin is used.
		Rectangle screen = last.getGraphicsConfiguration() != null ? last.getGraphicsConfiguration().getBounds()
				: new Rectangle(getToolkit().getScreenSize());
		int x = last.getX() + CASCADE_OFFSET;
		int y = last.getY() + CASCADE_OFFSET;
		// When the shifted box would leave the screen it goes back to the edge: last box at x
		// 1600, this box 400 wide, screen 1920 wide gives 1630 + 400 > 1920, so x is the screen's
		// left edge.
		if (x + getWidth() > screen.x + screen.width)
			x = screen.x;
		if (y + getHeight() > screen.y + screen.height)
			y = screen.y;
		setLocation(x, y);
	}

	/**
	 * Fills the controls from the data; called each time the box is shown. Subclasses call
	 * super.copyToCtrl() first. Nothing to fill here.
	 */
	protected void copyToCtrl() {
		// The base box has no control of its own.
	}

	/**
	 * Checks the controls and stores their values; called by OK.
	 *
	 * @throws DialogException when a value is refused: the box stays open
	 */
	protected void copyFromCtrl() throws DialogException {
		// The base box has no control of its own.
	}

	/**
	 * Called when the box is closed without OK (Cancel button, Escape key, closing of the window).
	 * Subclasses undo or stop what they started.
	 */
	protected void onCancel() {
		// Nothing was started by the base box.
	}

	/**
	 * Called each time the box closes, whatever the way.
	 */
	protected void onClosing() {
		// Nothing to release in the base box.
	}

	/**
	 * Called each time the box appears on the screen (for a modal box, while DoModal waits).
	 * Subclasses start their work here.
	 */
	protected void startThread() {
		// No work of its own.
	}

	/**
	 * Escape closes the box as Cancel does.
	 */
	protected void closeByEscape() {
		// Goes through actionPerformed, so a subclass that handles CANCEL itself sees Escape too,
		// and onCancel and onClosing run.
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CANCEL"));
	}

	/**
	 * Shows the message of a refused value and brings the faulty control (and its tab) to the
	 * user; the user's own interruption shows no message.
	 */
	protected void displayDialogException(DialogException exc) {
		Component src = exc.getSrc();
		// The tab is selected before the focus request, since a control on a hidden tab cannot
		// take the focus.
		if (src != null) {
			selectedTab(src);
			src.requestFocusInWindow();
		}
		// A user interruption still moves the focus to the control but shows no message.
		if (exc instanceof UserInterruptException)
			return;
		CvtOptionPane.showMessageDialog(this, exc.getMessage(), ResCvt.getString("GLOBAL_ERROR"),
				JOptionPane.ERROR_MESSAGE);
		// Asked again because the message dialog took the focus while it was open.
		if (src != null)
			src.requestFocus();
	}

	/**
	 * Selects, in every tabbed pane of the box that holds the component, the tab that holds it.
	 */
	protected void selectedTab(Component src) {
		Component child = src;
		Container parent = src.getParent();
		// Stops at the box itself, so nested tabbed panes each select the tab on the path to the
		// control.
		while (parent != null && parent != this) {
			if (parent instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) parent;
				// child is the direct child of this pane, so it is the page of a tab; otherwise
				// the index is -1 and nothing is selected.
				int idx = tabs.indexOfComponent(child);
				if (idx >= 0)
					tabs.setSelectedIndex(idx);
			}
			child = parent;
			parent = parent.getParent();
		}
	}

	/**
	 * OK checks and stores the controls then closes the box with a positive answer; Cancel closes
	 * it with a negative one; "ICONIFIED" (the OK button of the waiting boxes) iconifies the
	 * application; Help shows the help page of the box.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if ("OK".equals(cmd)) {
			try {
				copyFromCtrl();
			} catch (DialogException exc) {
				displayDialogException(exc);
				// The box stays open and _response is unchanged; onClosing is not called.
				return;
			}
			// Called before hiding, since hiding a modal box lets DoModal return.
			onClosing();
			_response = true;
			setVisible(false);
		} else if ("CANCEL".equals(cmd)) {
			onCancel();
			onClosing();
			_response = false;
			setVisible(false);
		} else if ("ICONIFIED".equals(cmd)) {
			// This command leaves the box open and only iconifies the owning frame.
			Frame frame = _parentFrame;
			if (frame == null && Application.getApplication() != null)
				frame = Application.getApplication().getFrame();
			if (frame != null)
				frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
		} else {
			// Any other command, such as Help, goes to the base box.
			super.actionPerformed(event);
		}
	}

	/**
	 * @return the frame that owns the window (the window itself when it is a frame), or null
	 */
	private static Frame frameOf(Window window) {
		Window w = window;
		// Climbs the owners until a Frame, so a dialog owned by a dialog still finds the main
		// frame.
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		if (w != null)
			return (Frame) w;
		return window == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, window);
	}
}
