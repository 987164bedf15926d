/*
 * Dialog that edits a cost log by adding a cost-periods table under the inherited name, ID and
 * description fields. The caller hands in the period set and extra commands through the setters
 * before the dialog is shown. copyToCtrl passes the manager, log, commands and period set to the
 * periods panel and fills it. copyFromCtrl reads the panel back after the inherited fields.
 * createPanel creates the periods panel, so it must run before either copy method.
 */
package Petro.Planning.Impl.Cost.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;

import Petro.Planning.CvtPeriodSet;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class OBoxEditLogCost extends BoxEditLogNameIDDesc {

    private CvtPeriodSet _periodSet;
    private OPanelEditLogCostPeriods _periodsPanel;
    private CmdArray _otherCmds;

    public OBoxEditLogCost(Window parent) {
        super(parent);
    }

    public void setPeriodSet(CvtPeriodSet periodSet) {
        _periodSet = periodSet;
    }

    public CvtPeriodSet getPeriodSet() {
        return _periodSet;
    }

    public void setOtherCommands(CmdArray otherCmds) {
        _otherCmds = otherCmds;
    }

    protected void copyToCtrl() {
        super.copyToCtrl();
        // The panel gets the manager, log and extra commands each time the controls are filled,
        // then the period set it will display, and only then copies into its table.
        _periodsPanel.init(_mng, _log, _otherCmds);
        _periodsPanel.setPeriodSet(_periodSet);
        
        _periodsPanel.copyToCtrl();
    }

    protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        
        _periodsPanel.copyFromCtrl();
        // The stored set is replaced only if the panel's copyFromCtrl returned; a DialogException
        // from it leaves the previous set in place for getPeriodSet.
        _periodSet = _periodsPanel.getPeriodSet();
    }

    protected JComponent createPanel() {
        JComponent header = super.createPanel();
        JPanel descPanel = createDescPanel();

        _periodsPanel = new OPanelEditLogCostPeriods();
        _periodsPanel.doCreate();
        _periodsPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_COST_PERIODS")));

        CvtJPanel panel = new CvtJPanel();
        panel.setPreferredSize(new Dimension(300, 400));

        // Vertical weights 0, 30 and 70 give the header no extra height and let the periods table
        // take most of any resize.
        int y = 0;
        panel.add(header, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        panel.add(descPanel, new GBC(0, y++).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.WEST).setWeight(100, 30));
        panel.add(_periodsPanel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 70).setInsets(5));
        return panel;
    }

}
