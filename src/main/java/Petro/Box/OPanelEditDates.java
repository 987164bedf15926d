/*
 * Edits whether the document's computation uses calendar dates, with a checkbox in the panel
 * border and a start and end date. getDlg hands out one shared dialog, rebuilding it when needed
 * and binding it to the given document. copyToCtrl loads the date range from the document's
 * calendar options into the controls. copyFromCtrl writes the controls back as option-change
 * commands, which are applied at once and grouped into a single undo step. The checkbox also
 * enables or disables the date controls through updateSelection.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Document;
import Cvt.Option.OptionsTools;

import Moca.MocaOptions;
import Moca.ResMoca;

import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.ComponentTitledBorder;
import Util.Swing.CvtJPanel;
import Util.Swing.Date.CvtDatePanel;
import Util.Swing.GBC;
import Util.Time.ComputationTimeUtil;
import Util.Time.DateUtility;

import java.awt.Window;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor of option 'Use dates'.
 */
public class OPanelEditDates extends BoxDialogEXPanel{

    private  Document _doc;

    JLabel              _startingDateLBL;
    JLabel              _endingDateLBL;
    private CvtDatePanel _startingDatePanel;
    private CvtDatePanel _endingDatePanel;
    JCheckBox     _withDates;

    /**
     * One dialog instance is shared across all documents. The refresh code recorded with it tells
     * getDlg when the application has asked for dialogs to be rebuilt.
     */
    private static DefaultBoxDialogEx __dlg = null;
    private static int __codeRefresh = -1;

    /**
     * Builds a new dialog when none exists, when the application's refresh code has changed since
     * the last build, or when the current modal window is no longer the dialog's parent. In every
     * case the document is set again, so a reused dialog always works on the document passed in.
     */
    public static DefaultBoxDialogEx getDlg(Document doc) {
        Appl appl = doc.getAppl();
        Window currentModal = appl.getCurrentModal();
        if ((__dlg == null) ||
            (appl.getCodeRefresh() != __codeRefresh)||
            (__dlg.getParentWindow() != currentModal)) {
            __dlg = new DefaultBoxDialogEx(currentModal, new OPanelEditDates());
            __codeRefresh = appl.getCodeRefresh();
        }
        ((OPanelEditDates) __dlg.getPanel()).setDoc(doc);
        return __dlg;
    }

    public void doCreate() {
        JPanel mainPanel = new CvtJPanel();
        _withDates = new JCheckBox(ResPetro.getString("OPTION_USE_DATES"));
        ComponentTitledBorder border = new ComponentTitledBorder(_withDates, mainPanel);
        mainPanel.setBorder(border);

        _startingDateLBL = new JLabel(ResPetro.getString("OPTION_DATE_STARTUP"));
        _startingDateLBL.setToolTipText(ResPetro.getString("OPTION_DATE_STARTUP_DESC"));

        // default dates: today, and ten years minus one day later
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        _startingDatePanel = new CvtDatePanel();
        _startingDatePanel.setDate(cal.getTime());
        // The calendar is shifted after the start date is set. The start panel therefore keeps
        // today while the end panel gets the later date.
        _startingDatePanel.doCreate();

        _endingDateLBL = new JLabel(ResPetro.getString("OPTION_DATE_ENDING"));
        _endingDateLBL.setToolTipText(ResPetro.getString("OPTION_DATE_ENDING_DESC"));
        _endingDatePanel = new CvtDatePanel();
        cal.add(Calendar.YEAR, 10);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        _endingDatePanel.doCreate();
        _endingDatePanel.setDate(cal.getTime());

        _withDates.addActionListener(e -> updateSelection());

        // The dialog starts with dates off, and updateSelection disables the date fields to match.
        _withDates.setSelected(false);
        updateSelection();

        mainPanel.add(_startingDateLBL,
         new GBC(0,0).setFill(GBC.NONE).setAnchor(GBC.WEST).
                setInsets(5).setWeight(0, 0));
        mainPanel.add(_startingDatePanel,
                new GBC(1, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).
                setInsets(5).setWeight(100, 0));
        mainPanel.add(_endingDateLBL,
                new GBC(0, 1).setFill(GBC.NONE).setAnchor(GBC.WEST).
                setInsets(5).setWeight(0, 0));
        mainPanel.add(_endingDatePanel,
                new GBC(1, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).
                setInsets(5).setWeight(100, 0));
        add(mainPanel, new GBC(0, 0).setFill(GBC.BOTH).
            setWeight(100, 100).setAnchor(GBC.CENTER).setInsets(5));
    }

    /**
     * Keeps both labels and both date panels enabled exactly when the checkbox is ticked.
     */
    private void updateSelection() {
        boolean selected = _withDates.isSelected();
        _startingDateLBL.setEnabled(selected);
        _startingDatePanel.setEnabled(selected);
        _endingDateLBL.setEnabled(selected);
        _endingDatePanel.setEnabled(selected);
    }


    /**
     * Transfers the dates of the document options to the controls.
     */
    public void copyToCtrl() {
        OptionsTools opts = _doc.getDocOptions();
        List<String> calendarValues = MocaOptions.getCalendarValues(opts);
        // With no calendar values the panels only refresh their own controls and keep the dates
        // they already hold, and the checkbox is cleared.
        if (calendarValues.isEmpty()) {
            _startingDatePanel.copyToCtrl();
            _endingDatePanel.copyToCtrl();
            _withDates.setSelected(false);
            updateSelection();
            return;
        }
        // The first value is read as the start and the second as the end, so a non-empty list
        // needs at least two entries. A value that is null or cannot be parsed leaves that panel's
        // current date unchanged.
        String beginDateStr = calendarValues.get(0);
        if (beginDateStr!=null && DateUtility.canBeParsed(beginDateStr)) {
            Date beginDate = DateUtility.getDateFromStr(beginDateStr);
            _startingDatePanel.setDate(beginDate);
        }
        String endDateStr = calendarValues.get(1);
        if (endDateStr!=null && DateUtility.canBeParsed(endDateStr)) {
            Date endDate = DateUtility.getDateFromStr(endDateStr);
            _endingDatePanel.setDate(endDate);
        }
        _startingDatePanel.copyToCtrl();
        _endingDatePanel.copyToCtrl();
        // Dates count as in use only when both strings are present and non-empty, even if they
        // failed to parse above.
        _withDates.setSelected(
                beginDateStr!=null && endDateStr!=null &&
                        !beginDateStr.isEmpty() && !endDateStr.isEmpty()
        );
        updateSelection();
    }


    /**
     * Checks the data of the controls and transfers it to the document options.
     */
    public void copyFromCtrl()
            throws DialogException {
        OptionsTools opts = _doc.getDocOptions();
        CmdArray cmds = new CmdArray(_doc);

        // Turning dates off only changes options when the document is in calendar mode. If the box
        // is unticked and calendar mode is already off, nothing is recorded.
        if (!_withDates.isSelected() && MocaOptions.isCalendarMode(opts)) {
            // not use dates => back to year
            CmdChgOptionDoc cmdTimesUnit = new CmdChgOptionDoc(_doc,
                    "Moca",
                    "ComputeTimesUnit",
                    TimeUnit.YEAR.name());
            // Each command is applied immediately with firstdo, and the group is then added as one
            // undo entry. Undoing therefore restores both the unit and the times together.
            cmdTimesUnit.firstdo();
            cmds.add(cmdTimesUnit);

            CmdChgOptionDoc cmdTimes = new CmdChgOptionDoc(_doc,
                    "Moca",
                    "ComputeTimes",
                    ComputationTimeUtil.createFromToStepOpt("0", "10", "1"));
            cmdTimes.firstdo();
            cmds.add(cmdTimes);
            _doc.addCommandUndo(cmds);

        } else if (_withDates.isSelected()) {
            // The date panels must copy their fields into their dates before getDate is read.
            // Otherwise the dates from the last load would be used.
            _startingDatePanel.copyFromCtrl();
            _endingDatePanel.copyFromCtrl();

            Date beginDate = _startingDatePanel.getDate();
            Date endDate = _endingDatePanel.getDate();

            // Equal start and end dates are accepted because after is strict; only a start later
            // than the end is rejected.
            if (beginDate.after(endDate))
                throw new DialogException(ResMoca.getString("DLG_DATABOX_CALENDAR_TIME_START_SUPERIOR_END"), this);

            String beginDateStr = DateUtility.getStrFromDate(beginDate);
            String endDateStr = DateUtility.getStrFromDate(endDate);

            // time unit in hours
            CmdChgOptionDoc cmdTimesUnit = new CmdChgOptionDoc(_doc,
                    "Moca",
                    "ComputeTimesUnit",
                    TimeUnit.HOUR.name());
            cmdTimesUnit.firstdo();
            cmds.add(cmdTimesUnit);

            // calendar times between begin and end date
            String newTimes = MocaOptions.createCalendarValues(beginDateStr, endDateStr, TimeUnit.YEAR, false);

            // time configuration: depending on begin/end date
            CmdChgOptionDoc cmdTimes = new CmdChgOptionDoc(_doc,
                    "Moca",
                    "ComputeTimes",
                    newTimes);
            cmdTimes.firstdo();
            cmds.add(cmdTimes);
            _doc.addCommandUndo(cmds);
        }
    }

    /**
     * Sets the document that this box will use to transfer the data.
     *
     * @param aDoc the document
     */
    public void setDoc(Document aDoc) {
        _doc = aDoc;
    }
}
