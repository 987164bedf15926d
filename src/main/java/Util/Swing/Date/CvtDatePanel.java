package Util.Swing.Date;

import Util.Time.DateUtility;

/**
 * Date field with a calendar, in the date format of the application (DateUtility.DEFAULT_DATE_FORMAT).
 */
public class CvtDatePanel extends PanelDateWithCalendar {

    private static final long serialVersionUID = 1L;

    public CvtDatePanel() {
        // The pattern comes from the application setting, so all these panels share one format.
        super(DateUtility.DEFAULT_DATE_FORMAT);
    }
}
