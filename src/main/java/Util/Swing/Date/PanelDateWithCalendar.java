package Util.Swing.Date;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Date field with a calendar button: the date is typed in the given format or picked in a month
 * calendar. Choosing a day in the calendar, or validating the field with Enter, changes the date
 * and calls {@link #fireDateChanged()}.
 * <p>
 * {@link #setDate(Date)} / {@link #copyToCtrl()} show a date, {@link #copyFromCtrl()} reads the
 * field (an empty field gives a null date) and {@link #getDate()} returns the date read.
 */
public class PanelDateWithCalendar extends CvtJPanel {

    private static final long serialVersionUID = 1L;

    /** Format of the date in the field. */
    private final String _pattern;

    private CvtJTextField _field;
    private JButton _calendarBut;

    /** The date of the panel (null: no date). */
    private Date _date;

    /**
     * @param pattern format of the date (SimpleDateFormat), e.g. "yyyy/MM/dd"
     */
    public PanelDateWithCalendar(String pattern) {
        super();
        _pattern = pattern;
    }

    /**
     * Builds the field and the calendar button.
     */
    public void doCreate() {
        // Width in columns is the pattern length plus 2: "yyyy/MM/dd" gives 12.
        _field = new CvtJTextField(_pattern.length() + 2);
        _field.setToolTipText(_pattern);
        _field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        // The field is read before fireDateChanged so subclasses see the typed
                        // date; a wrong text leaves the last good date in place.
                        copyFromCtrl();
                        fireDateChanged();
                    }
                    catch (DialogException ex) {
                        // The pink stays until copyToCtrl or a later successful copyFromCtrl
                        // resets the background.
                        _field.setBackground(Color.PINK);
                    }
                }
            }
        });
        _calendarBut = new JButton("...");
        _calendarBut.setMargin(new Insets(0, 4, 0, 4));
        // A click on the button leaves the focus where it is.
        _calendarBut.setFocusable(false);
        _calendarBut.addActionListener(e -> showCalendar());

        add(_field, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.WEST));
        add(_calendarBut, new GBC(1, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(0, 2, 0, 0));
        // Shows a date given to setDate before the panel was built.
        copyToCtrl();
    }

    /**
     * @return the date of the panel (read by copyFromCtrl), or null
     */
    public Date getDate() {
        return _date;
    }

    /**
     * Sets the date and shows it when the panel is built.
     */
    public void setDate(Date date) {
        _date = date;
        if (_field != null) {
            copyToCtrl();
        }
    }

    /**
     * Shows the date in the field.
     */
    public void copyToCtrl() {
        // Before doCreate there is no field; the date is kept and shown by doCreate.
        if (_field == null) {
            return;
        }
        _field.setText(_date == null ? "" : new SimpleDateFormat(_pattern).format(_date));
        // Clears the pink left by a failed Enter.
        _field.setBackground(UIManager.getColor("TextField.background"));
    }

    /**
     * Reads the date typed in the field.
     *
     * @throws DialogException when the text is not a date in the format
     */
    public void copyFromCtrl() throws DialogException {
        if (_field == null) {
            // Before doCreate the date is left unchanged.
            return;
        }
        String text = _field.getText() == null ? "" : _field.getText().trim();
        if (text.isEmpty()) {
            _date = null;
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat(_pattern);
        // Out-of-range fields are rejected, not rolled over: day 31 of a 30-day month fails
        // instead of becoming the 1st of the next month.
        format.setLenient(false);
        try {
            _date = format.parse(text);
        }
        catch (ParseException e) {
            throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + text + " (" + _pattern + ")", _field);
        }
        _field.setBackground(UIManager.getColor("TextField.background"));
    }

    /**
     * Called when the user changed the date (calendar or Enter in the field). Subclasses react
     * here; nothing to do by default.
     */
    protected void fireDateChanged() {
        // The panel itself only holds the date.
    }

    /**
     * Opens the month calendar under the field, on the month of the typed date (or of today).
     */
    private void showCalendar() {
        // Opening the calendar also reads the typed text. An empty field gives a null date, so the
        // calendar opens on today. A wrong text keeps this last good date.
        Date start = _date;
        try {
            copyFromCtrl();
            start = _date;
        }
        catch (DialogException e) {
            // A wrong text: the calendar opens on the last good date.
        }
        JPopupMenu popup = new JPopupMenu();
        popup.add(new MonthPanel(popup, start == null ? new Date() : start));
        // Opens at the left edge of the field, just under it.
        popup.show(_field, 0, _field.getHeight());
    }

    /**
     * A month of days; a click on a day chooses it.
     */
    private class MonthPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        private final JPopupMenu _popup;
        /**
         * Always on day 1 of the month shown; fill relies on that.
         */
        private final GregorianCalendar _month = new GregorianCalendar();
        private final JLabel _title = new JLabel("", SwingConstants.CENTER);
        private final JPanel _days = new JPanel(new GridLayout(0, 7, 1, 1));

        MonthPanel(JPopupMenu popup, Date shown) {
            super(new BorderLayout(0, 4));
            _popup = popup;
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            _month.setTime(shown);
            // Day 1 keeps DAY_OF_WEEK as the weekday of the month's first day, which fill uses for
            // the leading blanks.
            _month.set(Calendar.DAY_OF_MONTH, 1);

            JButton prev = smallButton("<");
            prev.addActionListener(e -> moveMonth(-1));
            JButton next = smallButton(">");
            next.addActionListener(e -> moveMonth(1));
            JPanel header = new JPanel(new BorderLayout());
            header.add(prev, BorderLayout.WEST);
            header.add(_title, BorderLayout.CENTER);
            header.add(next, BorderLayout.EAST);

            add(header, BorderLayout.NORTH);
            add(_days, BorderLayout.CENTER);
            fill();
        }

        private JButton smallButton(String text) {
            JButton but = new JButton(text);
            but.setMargin(new Insets(0, 2, 0, 2));
            but.setFocusable(false);
            return but;
        }

        private void moveMonth(int delta) {
            _month.add(Calendar.MONTH, delta);
            fill();
            // The popup is resized because a month may need one more or one fewer row of weeks.
            _popup.pack();
        }

        private void fill() {
            _title.setText(new SimpleDateFormat("MMMM yyyy").format(_month.getTime()));
            _days.removeAll();

            // The array is indexed by Calendar.SUNDAY (1) to SATURDAY (7); index 0 is unused.
            String[] names = new DateFormatSymbols().getShortWeekdays();
            int firstDay = _month.getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                // The weekdays are turned so the first column is the locale's first day: with
                // MONDAY (2), i = 6 gives ((2 - 1 + 6) % 7) + 1 = 1, SUNDAY.
                int day = ((firstDay - 1 + i) % 7) + 1;
                _days.add(new JLabel(names[day], SwingConstants.CENTER));
            }

            // Blank cells before day 1. First day MONDAY (2) and day 1 a SUNDAY (1) give (1 - 2 +
            // 7) % 7 = 6 blanks.
            int offset = (_month.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
            for (int i = 0; i < offset; i++) {
                _days.add(new JLabel(""));
            }

            // Marks the panel's date only when it falls in the month shown.
            GregorianCalendar selected = null;
            if (_date != null) {
                selected = new GregorianCalendar();
                selected.setTime(_date);
            }
            int count = _month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= count; d++) {
                final int day = d;
                JButton but = smallButton(String.valueOf(d));
                // GridLayout gives every cell the largest preferred size, so this sets the width
                // of all the day columns.
                but.setPreferredSize(new Dimension(34, but.getPreferredSize().height));
                if (selected != null && selected.get(Calendar.YEAR) == _month.get(Calendar.YEAR)
                        && selected.get(Calendar.MONTH) == _month.get(Calendar.MONTH)
                        && selected.get(Calendar.DAY_OF_MONTH) == d) {
                    but.setForeground(UIManager.getColor("List.selectionBackground"));
                }
                but.addActionListener(e -> choose(day));
                _days.add(but);
            }
            _days.revalidate();
            _days.repaint();
        }

        private void choose(int day) {
            GregorianCalendar chosen = new GregorianCalendar();
            // The time of day of the current date is kept. With no date, clear() leaves midnight.
            if (_date != null) {
                chosen.setTime(_date);
            }
            else {
                chosen.clear();
            }
            chosen.set(_month.get(Calendar.YEAR), _month.get(Calendar.MONTH), day);
            // The popup is hidden before the date is applied and listeners run.
            _popup.setVisible(false);
            setDate(chosen.getTime());
            fireDateChanged();
        }
    }
}
