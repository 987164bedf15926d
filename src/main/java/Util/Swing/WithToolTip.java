package Util.Swing;

/**
 * A value that has its own tooltip (shown by the tables, combo boxes and tabs that display it).
 */
public interface WithToolTip {

    /**
     * @return the tooltip text of the value, or null
     */
    String getToolTip();
}
