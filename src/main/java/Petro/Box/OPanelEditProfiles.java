/*
 * Shows an editor for choosing a flow-profile table, a read-only preview of that table's
 * arguments, and an optional coefficient field. doCreate must run first because init and
 * copyToCtrl use the controls it builds. init then binds the document manager, the edited logical
 * and its current profile, and copyToCtrl loads them into the controls. Picking a combo entry, or
 * creating a new table with the "..." button, rebuilds the preview. Callers read the result
 * through getNewProfiles and getCoeff rather than through copyFromCtrl.
 */
package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petri12.Doc.QLogTabProfils;

import Petro.Cmd.OCmdCreateTabProfils;
import Petro.Doc.Blocs.OLogBlocProcessProfiled;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentWithProfile;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;
import Petro.Util.OTabProfilsFlowComboBoxModel;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OPanelEditProfiles extends BoxDialogEXPanel {

    private DataManager _mng;
    private CmdArray _cmds;
    private Logical _log;

    private OTabProfile _profile;
    private JComboBox _flowProfCtrl;
    private JLabel _applyFactorLbl;
    private CvtJTextField _applyFactorCrl;
    private CvtJXTable _tableCtrl;

    /**
     * The log argument is cast to Logical, so it must be both a Logical and an
     * OComponentWithProfile or a ClassCastException follows.
     */
    public void init(DataManager mng, OComponentWithProfile log, OTabProfile profile, CmdArray cmds) {
        _mng = mng;
        _cmds = cmds;
        _log = (Logical) log;
        _profile = profile;
        CvtTextComponentFactory.init(_applyFactorCrl, _mng);
        _flowProfCtrl.setModel(new OTabProfilsFlowComboBoxModel(_mng, true));
        // Installs a preview model with no table until copyToCtrl selects the profile's table.
        initTableModel(null);
    }

    @Override
    public void copyToCtrl() {
        QLogTabProfils qProf = _profile == null ? null : _profile.getTabProfils();
        _flowProfCtrl.setSelectedItem(qProf);
        initTableModel(qProf);
        // With no profile the factor starts at "1.0", the same value getCoeff returns when the
        // field is hidden.
        _applyFactorCrl.setText(_profile == null ? "1.0" : _profile.getFLProperty("Profiles_Coeff").getFormatedText());
        updateFactorVisible();
    }

    private void updateFactorVisible() {
        // The factor is shown only for OLogBlocProcessProfiled logicals; every other logical keeps
        // both label and field hidden.
        boolean visible = _log instanceof OLogBlocProcessProfiled;
        _applyFactorCrl.setVisible(visible);
        _applyFactorLbl.setVisible(visible);
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // Passes only the factor field to ComponentCheck.checkVariable; any DialogException it
        // throws reaches the caller.
        ComponentCheck.checkVariable(_mng, _cmds, _applyFactorCrl);
    }

    @Override
    public void doCreate() {
        JLabel flowProfLbl = new JLabel(ResPetro.getString("DLG_VARS_PROFILS"));
        _flowProfCtrl = new CvtComboBoxStatic();
        _flowProfCtrl.setPreferredSize(new Dimension(150, 20));
        _flowProfCtrl.setMinimumSize(new Dimension(150, 20));
        _flowProfCtrl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every change of selection, including those made by copyToCtrl and the "..."
                // button, rebuilds the preview from the newly selected table.
                QLogTabProfils tab = (QLogTabProfils) _flowProfCtrl.getSelectedItem();
                initTableModel(tab);
            }
        });
        JButton addflowProf = new JButton("...");
        addflowProf.setPreferredSize(new Dimension(35, 20));
        addflowProf.setMinimumSize(new Dimension(35, 20));
        addflowProf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The command is run at once with firstdo so the new table exists before the
                // dialog closes.
                OCmdCreateTabProfils cmd = new OCmdCreateTabProfils(_mng.getDoc());
                cmd.setOnlyFlowProfils(true);
                cmd.firstdo();
                // The command is kept in _cmds only when it changed something; cancelled or empty
                // creations leave the list and the selection untouched.
                if (!cmd.noEffect()) {
                    _cmds.add(cmd);
                    _flowProfCtrl.setSelectedItem(cmd.getCreatedLog());
                }
            }
        });
        JPanel paneFlowProf = new CvtJPanel();
        // y is the grid row and is increased after the last cell of each row, so the combo row is
        // 0 and the factor row is 1.
        int y = 0;
        paneFlowProf.add(flowProfLbl, new GBC(0, y).setInsets(5, 5, 5, 5).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
        paneFlowProf.add(_flowProfCtrl, new GBC(1, y).setInsets(5, 5, 5, 0).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
        paneFlowProf.add(addflowProf, new GBC(2, y++).setInsets(5, 0, 5, 5).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST));

        // coeffecient 
        _applyFactorLbl = new JLabel(ResPetro.getString("DLG_PROFILS_TAB_COEFF"));
        _applyFactorLbl.setToolTipText(ResPetro.getString("DLG_PROFILS_TAB_COEFF_TOOLTIP"));
        _applyFactorCrl = new CvtJTextField(5);
        paneFlowProf.add(_applyFactorLbl, new GBC(0, y).setInsets(5, 5, 5, 5).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
        paneFlowProf.add(_applyFactorCrl, new GBC(1, y++, 1, 1).setInsets(5, 5, 5, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.WEST));

        _tableCtrl = new CvtJXTable();
        JScrollPane scrolPane = new JScrollPane(_tableCtrl);
        _tableCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));
        // The preview is disabled, so the user can see the table but not edit it.
        _tableCtrl.setEnabled(false);
        _tableCtrl.setStringAlphaNumeric(true);

        add(paneFlowProf, new GBC(0, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.NORTHWEST));
        add(scrolPane, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setAnchor(GBC.NORTHWEST));
    }

    private void initTableModel(QLogTabProfils tab) {
        OTabProfilsTableModel newModel = new OTabProfilsTableModel();
        // The "Args" property is read as a list of FormatLogicals; when it is missing, an empty
        // list stands in so the loop below has nothing to add.
        List<FormatLogicals> args = tab == null ? null : (List<FormatLogicals>) tab.getProperty("Args");
        if (args == null) {
            args = new ArrayList<FormatLogicals>();
        }
        if (tab != null) {
            // Each argument's formatted text becomes one entry of defines, in list order, and is
            // passed to the model's init.
            List<String> defines = new ArrayList<String>();
            for (FormatLogicals fl : args) {
                defines.add(fl.getFormatedText());
            }
            newModel.init(_mng, tab, defines, false);
            // Column reordering is turned off for loop profiles and allowed otherwise.
            _tableCtrl.getTableHeader().setReorderingAllowed(!tab.isLoopProfile());
        }
        // A fresh model replaces the old one on each call, so no rows from an earlier selection
        // remain.
        _tableCtrl.setModel(newModel);
    }

    public QLogTabProfils getNewProfiles() {
        return (QLogTabProfils) _flowProfCtrl.getSelectedItem();
    }

    public String getCoeff() {
        // Reads the field only while it is visible, so for logicals without the factor the result
        // is always "1.0".
        return _applyFactorCrl.isVisible() ? _applyFactorCrl.getText() : "1.0";
    }
}
