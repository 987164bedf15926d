package Util.Swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus listener that ignores the temporary focus changes (a menu or another window taking the
 * focus for a while): only the real gains and losses reach {@link #focusReallyGain(FocusEvent)}
 * and {@link #focusReallyLost(FocusEvent)}.
 */
public class CvtFocusAdapter extends FocusAdapter {

    /**
     * Final, so subclasses cannot skip the temporary filter. They override focusReallyGain or
     * focusReallyLost.
     */
    @Override
    public final void focusGained(FocusEvent e) {
        // A temporary change is, for example, a popup menu taking the focus.
        if (!e.isTemporary()) {
            focusReallyGain(e);
        }
    }

    @Override
    public final void focusLost(FocusEvent e) {
        if (!e.isTemporary()) {
            focusReallyLost(e);
        }
    }

    /**
     * The component got the focus for good. Nothing to do by default.
     */
    public void focusReallyGain(FocusEvent e) {
        // Listeners override the event they need.
    }

    /**
     * The component lost the focus for good. Nothing to do by default.
     */
    public void focusReallyLost(FocusEvent e) {
        // Listeners override the event they need.
    }
}
