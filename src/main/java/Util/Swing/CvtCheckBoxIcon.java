package Util.Swing;

import com.formdev.flatlaf.icons.FlatCheckBoxIcon;

import javax.swing.Icon;

/**
 * Check box icon of the application look: it draws the three states (checked, unchecked, and
 * indeterminate when the box has the client property "JButton.selectedState" set to
 * "indeterminate").
 */
public final class CvtCheckBoxIcon {

    private CvtCheckBoxIcon() {
    }

    /**
     * @return a new check box icon
     */
    public static Icon getCheckBoxIcon() {
        // Each call gives a new icon. Nothing is shared.
        return new FlatCheckBoxIcon();
    }
}
