package Util.Swing;

import Cvt.Res.ResCvt;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Color chooser of the application: the boxes get the application title when none is given.
 */
public class CvtColorChooser extends JColorChooser {

    private static final long serialVersionUID = 1L;

    /**
     * Shows a modal color chooser.
     *
     * @param component the parent of the box
     * @param title the title, null for the default title
     * @param initialColor the color selected at first
     * @return the chosen color, or null if the box was cancelled
     */
    public static Color showDialog(Component component, String title, Color initialColor) {
        // Only null is replaced. An empty title is kept as it is.
        return JColorChooser.showDialog(component, titleOrDefault(title), initialColor);
    }

    /**
     * Makes a color chooser box (see JColorChooser.createDialog).
     *
     * @param title the title, null for the default title
     */
    public static JDialog createDialog(Component c, String title, boolean modal, JColorChooser chooserPane,
            ActionListener okListener, ActionListener cancelListener) {
        // The default title is used the same way as in showDialog.
        return JColorChooser.createDialog(c, titleOrDefault(title), modal, chooserPane, okListener, cancelListener);
    }

    private static String titleOrDefault(String title) {
        // The resource is read on each call, so the current language is used.
        return title != null ? title : ResCvt.getString("DLG_COLOR_CHOOSER_TITLE");
    }
}
