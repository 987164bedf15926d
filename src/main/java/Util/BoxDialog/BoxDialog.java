package Util.BoxDialog;

import Cvt.Help.CvtHelp;
import Cvt.Res.ResCvt;

import Util.Appl.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

/**
 * Base of the dialog boxes.
 * <p>
 * The box is built once, by {@link #create()}: in the constructor, or at the first
 * {@link #DoModal()} when the constructor is told so (the subclass then builds the box with its
 * own fields already set). Subclasses fill
 * {@link #_root} (a panel with a BorderLayout), add it to the content pane and call
 * {@link #addButtons()}, which puts the OK, Cancel and Help buttons at the bottom of
 * {@link #_root}. The buttons send the action commands "OK", "CANCEL" and "HELP" to
 * {@link #actionPerformed(ActionEvent)}.
 * <p>
 * {@link #DoModal()} shows the box and waits until it is closed: it returns true when the user
 * closed it with OK.
 */
public class BoxDialog extends JDialog implements ActionListener, WindowListener {

    private static final long serialVersionUID = 1L;

    /** Action command of the OK button. */
    private static final String CMD_OK = "OK";
    /** Action command of the Cancel button. */
    private static final String CMD_CANCEL = "CANCEL";
    /** Action command of the Help button. */
    private static final String CMD_HELP = "HELP";

    /** Main panel of the box (BorderLayout); the buttons go to its south. */
    protected JPanel _root;

    /** True once {@link #create()} has built the box. */
    protected boolean _isCreate = false;

    /** True when the box was closed with OK. */
    protected boolean _response = false;

    /** Panel of the buttons, made by {@link #createButtons(boolean, boolean, boolean)}. */
    protected JPanel _buttons;

    protected JButton _buttonOK;
    protected JButton _buttonCANCEL;
    protected JButton _buttonHELP;

    /** The window given as parent, or null. */
    protected Window _parentWin;

    /**
     * Builds the box at once (create() is called here).
     */
    public BoxDialog(Frame parent) {
        this(parent, true);
    }

    /**
     * @param create true to build the box here; false to build it at the first DoModal, once the
     *        fields of the subclass are set
     */
    public BoxDialog(Frame parent, boolean create) {
        super(parent);
        _parentWin = parent;
        init(create);
    }

    /**
     * Builds the box at once (create() is called here).
     */
    public BoxDialog(JDialog parent) {
        this(parent, true);
    }

    /**
     * @param create true to build the box here; false to build it at the first DoModal
     */
    public BoxDialog(JDialog parent, boolean create) {
        super(parent);
        _parentWin = parent;
        init(create);
    }

    /**
     * @param create true to build the box here; false to build it at the first DoModal
     */
    protected BoxDialog(Window parent, boolean create) {
        super(parent);
        _parentWin = parent;
        init(create);
    }

    private void init(boolean create) {
        _root = new JPanel(new BorderLayout());
        // The title-bar close is left to windowClosing, which turns it into a Cancel. The box is
        // then hidden through actionPerformed with _response set to false.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        if (create) {
            // Here create() runs inside the base constructor, before the fields of the subclass
            // are initialized. A subclass whose create() reads its own fields passes create=false.
            create();
        }
    }

    /**
     * @return the window given as parent at construction, or null
     */
    public Window getParentWindow() {
        return _parentWin;
    }

    /**
     * Builds the box. Subclasses call super.create() first and stop when it returns false.
     *
     * @return true when the box is built
     */
    protected boolean create() {
        // This is set before the rest, so DoModal and DoVisible do not call create() again, even
        // when a subclass's create() returns false after this.
        _isCreate = true;
        // A subclass may give its title through getTitle().
        String title = getTitle();
        if (title != null) {
            setTitle(title);
        }
        // The help anchor is read here. When create() runs in the constructor, a subclass's
        // getJavaHelpID() is called before that subclass's fields are set.
        CvtHelp.addHelpSystem(this, getJavaHelpIDChecked());
        return true;
    }

    /**
     * Shows the box and waits until it is closed.
     *
     * @return true when the box was closed with OK
     */
    public boolean DoModal() {
        // _response is reset before showing, so a box shown again returns false unless it is
        // closed with OK this time.
        _response = false;
        // The box is built here when the constructor was told not to build it. If create() returns
        // false, the box is not shown.
        if (!_isCreate && !create()) {
            return false;
        }
        setModal(true);
        Application appl = Application.getApplication();
        if (appl != null) {
            // The box is registered before setVisible, which blocks until the box is hidden.
            // Meanwhile the box is the owner given to new windows.
            appl.registerModal(this);
        }
        try {
            setVisible(true);
        }
        finally {
            // The dialog is popped in finally, so the stack stays in step with the pushes even
            // when showing the box throws.
            if (appl != null) {
                appl.unRegisterModal(this);
            }
        }
        return _response;
    }

    /**
     * Shows the box without waiting for it to be closed.
     *
     * @return true when the box is shown
     */
    public boolean DoVisible() {
        _response = false;
        if (!_isCreate && !create()) {
            return false;
        }
        // In modeless mode setVisible returns at once, so _response does not hold the user's
        // answer yet, and the box is not put on the modal stack.
        setModal(false);
        setVisible(true);
        return true;
    }

    /**
     * Adds the OK, Cancel and Help buttons at the bottom of {@link #_root}.
     */
    protected void addButtons() {
        addButtons(true, true, true);
    }

    /**
     * Adds the OK and Help buttons, and the Cancel button when asked.
     */
    protected void addButtons(boolean withCancel) {
        addButtons(true, withCancel, true);
    }

    /**
     * Adds the buttons asked for at the bottom of {@link #_root}, in the panel {@link #_buttons};
     * OK is the default button.
     */
    protected void addButtons(boolean ok, boolean cancel, boolean help) {
        createButtons(ok, cancel, help);

        int count = (ok ? 1 : 0) + (cancel ? 1 : 0) + (help ? 1 : 0);
        // GridLayout gives every cell the same size, so the buttons all take the width of the
        // widest one, with 10 pixels between them. At least one column is asked for.
        JPanel grid = new JPanel(new GridLayout(1, Math.max(count, 1), 10, 0));
        if (_buttonOK != null) {
            resizeButton(_buttonOK);
            grid.add(_buttonOK);
        }
        if (_buttonCANCEL != null) {
            resizeButton(_buttonCANCEL);
            grid.add(_buttonCANCEL);
        }
        if (_buttonHELP != null) {
            resizeButton(_buttonHELP);
            grid.add(_buttonHELP);
        }
        _buttons = new JPanel();
        _buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // With no button, the panel is made but not added, so the south of _root stays free.
        if (count > 0) {
            _buttons.add(grid);
            _root.add(_buttons, BorderLayout.SOUTH);
        }
        JRootPane trueRoot = getRootPane();
        if (trueRoot != null && _buttonOK != null) {
            // OK as the default button lets Enter close the box with a positive answer.
            trueRoot.setDefaultButton(_buttonOK);
        }
    }

    /**
     * Makes the buttons asked for ({@link #_buttonOK}, {@link #_buttonCANCEL},
     * {@link #_buttonHELP}; a button not asked for is set to null) without placing them, so that
     * subclasses can lay them out in their own panel.
     */
    protected void createButtons(boolean ok, boolean cancel, boolean help) {
        _buttonOK = ok ? createButtonOK() : null;
        _buttonCANCEL = cancel ? createButtonCancel() : null;
        _buttonHELP = help ? createButtonHelp() : null;
    }

    protected JButton createButtonOK() {
        JButton ok = new JButton(ResCvt.getString("GLOBAL_OK"));
        ok.setActionCommand(CMD_OK);
        ok.addActionListener(this);
        ok.setDefaultCapable(true);
        return ok;
    }

    protected JButton createButtonCancel() {
        JButton cancel = new JButton(ResCvt.getString("GLOBAL_CANCEL"));
        cancel.setActionCommand(CMD_CANCEL);
        cancel.addActionListener(this);
        return cancel;
    }

    protected JButton createButtonHelp() {
        JButton help = new JButton(ResCvt.getString("GLOBAL_HELP"));
        help.setActionCommand(CMD_HELP);
        help.addActionListener(this);
        return help;
    }

    /**
     * Gives a button its size before it is placed; the buttons of a bar share one width, so the
     * default only makes sure a button is wide enough for short labels.
     */
    protected void resizeButton(JButton but) {
        Dimension size = but.getPreferredSize();
        // 90 pixels is the minimum width: a button 60 wide gets 90, and one 120 wide is left as
        // is.
        if (size.width < 90) {
            but.setPreferredSize(new Dimension(90, size.height));
        }
    }

    /**
     * @return the Cancel button, or null before the buttons are made
     */
    public JButton getButtonCancel() {
        return _buttonCANCEL;
    }

    /**
     * Centers the box on its parent window, or on the screen without parent, keeping it on the
     * screen.
     */
    public void centerBox() {
        Window parent = getParentWindow();
        // A parent that is not showing gives no useful place, so the box is centered on the screen
        // instead.
        if (parent != null && parent.isShowing()) {
            setLocationRelativeTo(parent);
        }
        else {
            setLocationRelativeTo(null);
        }
        // Without a graphics configuration, the default screen size placed at 0,0 is used.
        Rectangle screen = getGraphicsConfiguration() != null ? getGraphicsConfiguration().getBounds()
                : new Rectangle(getToolkit().getScreenSize());
        Point location = getLocation();
        Dimension size = getSize();
        // The box is clamped onto the screen. On a screen 1920 wide, a box 400 wide at x 1700
        // moves to 1520. The max comes last, so a box wider than the screen keeps its left edge on
        // it.
        int x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - size.width));
        int y = Math.max(screen.y, Math.min(location.y, screen.y + screen.height - size.height));
        setLocation(x, y);
    }

    /**
     * @return the help anchor shown by the Help button and F1
     */
    public String getJavaHelpID() {
        return CvtHelp.HELPHOME;
    }

    private String getJavaHelpIDChecked() {
        String id = getJavaHelpID();
        // A null anchor falls back to the help home page.
        return id != null ? id : CvtHelp.HELPHOME;
    }

    /**
     * OK closes the box with a positive answer, Cancel with a negative one, Help shows the help
     * page of the box.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();
        if (CMD_OK.equals(cmd)) {
            _response = true;
            // Hiding the box ends the wait of setVisible in DoModal, which then returns _response.
            setVisible(false);
        }
        else if (CMD_CANCEL.equals(cmd)) {
            _response = false;
            setVisible(false);
        }
        else if (CMD_HELP.equals(cmd)) {
            // Help leaves the box open and _response unchanged.
            CvtHelp.displayModuleHelp(this, getJavaHelpIDChecked(), event);
        }
    }

    /**
     * Closing the window is a cancel.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        // The close goes through actionPerformed, so a subclass that overrides it to handle Cancel
        // also handles the close button.
        actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, CMD_CANCEL));
    }

    @Override
    public void windowOpened(WindowEvent e) {
        // Only the closing of the window matters to the box; subclasses may listen to the rest.
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Only the closing of the window matters to the box; subclasses may listen to the rest.
    }

    @Override
    public void windowIconified(WindowEvent e) {
        // Only the closing of the window matters to the box; subclasses may listen to the rest.
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
        // Only the closing of the window matters to the box; subclasses may listen to the rest.
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // Only the closing of the window matters to the box; subclasses may listen to the rest.
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        // Only the closing of the window matters to the box; subclasses may listen to the rest.
    }

    /**
     * @return a label for the title of a part of a box, with a space below it
     */
    public static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        return label;
    }
}
