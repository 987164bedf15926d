package Util.Swing;

import Cvt.Res.ResCvt;

import Util.Appl.Application;
import Util.CvtDesktop;
import Util.Logging.Loggeur;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The message, question and input boxes of the application (JOptionPane boxes, whose constants it
 * shares).
 * <ul>
 * <li>Without a parent, the box is shown over the window in front (the current modal box, else
 * the main frame).
 * <li>Long plain texts are cut into lines.
 * <li>Called from another thread, the box is shown on the event thread and the caller waits for
 * the answer.
 * <li>Without screen (console mode, unit tests, headless), nothing is shown: the message is
 * logged and the answer is the one of a closed box (CLOSED_OPTION or null).
 * </ul>
 */
public class CvtOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    /** Width, in characters, at which plain messages are cut into lines. */
    private static final int WRAP_WIDTH = 100;

    public static void showMessageDialog(Component parentComponent, Object message) {
        showMessageDialog(parentComponent, message, UIManager.getString("OptionPane.messageDialogTitle"), INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        show(() -> {
            // The parent is resolved and the message wrapped inside the supplier, so both run on
            // the event thread.
            JOptionPane.showMessageDialog(parent(parentComponent), wrap(message), title, messageType);
            return null;
        }, null, levelOf(messageType), title, message);
    }

    /**
     * Shows an error message, titled "Error".
     */
    public static void showErrorDialog(Component parentComponent, Object message) {
        showMessageDialog(parentComponent, message, ResCvt.getString("GLOBAL_ERROR"), ERROR_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, Object message) {
        return showConfirmDialog(parentComponent, message, UIManager.getString("OptionPane.titleText"), YES_NO_CANCEL_OPTION,
                QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType,
            int messageType) {
        // res is never null: the answer starts as CLOSED_OPTION and keeps it when the box fails,
        // so unboxing cannot throw.
        Integer res = show(() -> JOptionPane.showConfirmDialog(parent(parentComponent), wrap(message), title,
                optionType, messageType), CLOSED_OPTION, levelOf(messageType), title, message);
        return res;
    }

    public static String showInputDialog(Component parentComponent, Object message) {
        return showInputDialog(parentComponent, message, UIManager.getString("OptionPane.inputDialogTitle"), QUESTION_MESSAGE);
    }

    public static String showInputDialog(Component parentComponent, Object message, Object initialSelectionValue) {
        Object res = showInputDialog(parentComponent, message, UIManager.getString("OptionPane.inputDialogTitle"), QUESTION_MESSAGE, null,
                null, initialSelectionValue);
        // A typed or chosen value is turned into text with toString; null still means cancelled.
        return res == null ? null : res.toString();
    }

    public static String showInputDialog(Component parentComponent, Object message, String title, int messageType) {
        Object res = showInputDialog(parentComponent, message, title, messageType, null, null, null);
        return res == null ? null : res.toString();
    }

    /**
     * @return the value typed or chosen, or null when the box was cancelled
     */
    public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType,
            Icon icon, Object[] selectionValues, Object initialSelectionValue) {
        return show(() -> JOptionPane.showInputDialog(parent(parentComponent), wrap(message), title, messageType, icon,
                selectionValues, initialSelectionValue), null, levelOf(messageType), title, message);
    }

    /**
     * @return the index of the option chosen, or CLOSED_OPTION
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
            int messageType, Icon icon, Object[] options, Object initialValue) {
        // As for the confirm box, res keeps CLOSED_OPTION when the box fails, so it is never null.
        Integer res = show(() -> JOptionPane.showOptionDialog(parent(parentComponent), wrap(message), title,
                optionType, messageType, icon, options, initialValue), CLOSED_OPTION, levelOf(messageType), title,
                message);
        return res;
    }

    /**
     * Shows a box on the event thread, or only logs its text when no box can be shown.
     *
     * @param box shows the box and gives the answer
     * @param noScreenAnswer answer when no box can be shown
     */
    private static <T> T show(Supplier<T> box, T noScreenAnswer, Level level, String title, Object message) {
        if (GraphicsEnvironment.isHeadless() || CvtDesktop.isConsoleMode() || CvtDesktop.isTUMode()) {
            // Example: title "Error" and message "Disk full" are logged as "Error : Disk full"; a
            // null message is logged as "null".
            Loggeur.log(level, (title == null ? "" : title + " : ") + String.valueOf(message));
            return noScreenAnswer;
        }
        // invokeAndWait throws an Error when called on the event thread, so the box is run
        // directly there.
        if (EventQueue.isDispatchThread()) {
            return box.get();
        }
        // The answer starts as noScreenAnswer, so a box that throws or an interrupted wait returns
        // the answer of a closed box.
        AtomicReference<T> answer = new AtomicReference<>(noScreenAnswer);
        try {
            EventQueue.invokeAndWait(() -> answer.set(box.get()));
        }
        catch (InvocationTargetException e) {
            Loggeur.log(e);
        }
        catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can see it. The queued box may still
            // appear later, and its answer is then ignored.
            Thread.currentThread().interrupt();
            Loggeur.log(e);
        }
        return answer.get();
    }

    /**
     * A missing parent is replaced by the window in front.
     */
    private static Component parent(Component parentComponent) {
        if (parentComponent != null) {
            return parentComponent;
        }
        Application appl = Application.getApplication();
        // Without an application this gives null, and JOptionPane then uses its default frame.
        return appl != null ? appl.getCurrentModal() : null;
    }

    /**
     * Plain texts with long lines are cut into lines; HTML texts and components are kept.
     */
    private static Object wrap(Object message) {
        if (!(message instanceof String)) {
            return message;
        }
        String text = (String) message;
        // Only "<html>" at the very start is recognised, in any case; a text with spaces before
        // the tag counts as plain and may be wrapped.
        if (text.regionMatches(true, 0, "<html>", 0, 6)) {
            return text;
        }
        // Wrapping happens only when some line is longer than 100 characters, and then the whole
        // text is wrapped: one line of 120 characters triggers it, many lines of 80 do not.
        for (String line : text.split("\n")) {
            if (line.length() > WRAP_WIDTH) {
                return TextWrapper.wrap(text, WRAP_WIDTH, "\n");
            }
        }
        return text;
    }

    /**
     * Gives the log level used when there is no screen. Plain, question and information messages
     * are logged as INFO.
     */
    private static Level levelOf(int messageType) {
        switch (messageType) {
            case ERROR_MESSAGE:
                return Level.SEVERE;
            case WARNING_MESSAGE:
                return Level.WARNING;
            default:
                return Level.INFO;
        }
    }
}
