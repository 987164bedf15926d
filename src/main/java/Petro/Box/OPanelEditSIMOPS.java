/*
 * Lays out two titled areas side by side, approach on the left and intervention on the right, each
 * holding a PanelEditLogSet for picking components. The approach area also has a text field for
 * the delay. doCreate builds the controls and must run before init. init binds the manager and
 * edited logical and fills both editors. The same selection rule is applied to both editors: they
 * offer only OComponentWithSIMOPS components other than the logical being edited.
 */
package Petro.Box;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.PanelEditLogSet;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;

import Util.Filter;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OPanelEditSIMOPS extends CvtJPanel {

    private DataManager _mng;
    private Logical _log;
    /**
     * No method shown here reads or writes the delay text; init only passes the field to
     * CvtTextComponentFactory with the manager.
     */
    protected CvtJTextField _simopsDelayCtrl;
    protected PanelEditLogSet _simopsApproachCtrl;
    protected PanelEditLogSet _simopsInterventionCtrl;

    public void doCreate() {
        //approach
        JPanel paneApproach = new CvtJPanel();
        paneApproach.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_APPROACH")));
        paneApproach.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_APPROACH_TOOLTIP"));

        JLabel simopsDelayLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_SIMOPS_DELAY"));
        simopsDelayLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_SIMOPS_DELAY_TOOLTIP"));

        _simopsDelayCtrl = new CvtJTextField(5);
        _simopsDelayCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_SIMOPS_DELAY_TOOLTIP"));

        _simopsApproachCtrl = new PanelEditLogSet();
        _simopsApproachCtrl.doCreate();
        _simopsApproachCtrl.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_IMPACTED_COMPONENTS")));

        paneApproach.add(simopsDelayLbl, new GBC(0, 0).setInsets(5).setAnchor(GBC.NORTH).setWeight(0, 0).setFill(GBC.NONE));
        paneApproach.add(_simopsDelayCtrl, new GBC(1, 0).setInsets(5, 5, 5, 30).setAnchor(GBC.NORTH).setWeight(100, 0).setFill(GBC.HORIZONTAL));
        // The impacted-component editor spans both columns under the delay row and takes all extra
        // height.
        paneApproach.add(_simopsApproachCtrl, new GBC(0, 1, 2, 1).setInsets(5).setAnchor(GBC.NORTH).setWeight(100, 100).setFill(GBC.BOTH));

        //intervention
        JPanel paneIntervention = new CvtJPanel();
        paneIntervention.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_INTERVENTION")));
        paneIntervention.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_INTERVENTION_TOOLTIP"));

        _simopsInterventionCtrl = new PanelEditLogSet();
        _simopsInterventionCtrl.doCreate();
        _simopsInterventionCtrl.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_SIMOPS_IMPACTED_COMPONENTS")));

        paneIntervention.add(_simopsInterventionCtrl, new GBC(0, 0).setInsets(5).setAnchor(GBC.NORTH).setWeight(100, 100).setFill(GBC.BOTH));

        // Equal weights give the two areas an even share of the width.
        add(paneApproach, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
        add(paneIntervention, new GBC(1, 0).setFill(GBC.BOTH).setWeight(100, 100));
    }

    public void init(DataManager mng, Logical log, FormatLogicals simopsApproach, FormatLogicals simopsIntervention) {
        _mng = mng;
        _log = log;
        CvtTextComponentFactory.init(_simopsDelayCtrl, mng);
        // The manager must be a PetroManager, or this cast throws a ClassCastException; both
        // editors take their component types from it.
        PetroManager petroManager = (PetroManager) _mng;
        _simopsApproachCtrl.init(petroManager, simopsApproach, petroManager.getComponentTypes());
        _simopsApproachCtrl.setAllowedFilter(new Filter() {
            @Override
            public boolean matchFilter(Object obj) {
                // The test uses reference equality with _log, so the logical being edited can
                // never be chosen as one of its own impacted components.
                return obj instanceof OComponentWithSIMOPS && obj != _log;
            }

            @Override
            public boolean isUseFull() {
                return true;
            }
        });
        // Uses the same manager object as the approach editor, passed under its DataManager type
        // rather than the cast one.
        _simopsInterventionCtrl.init(_mng, simopsIntervention, petroManager.getComponentTypes());
        _simopsInterventionCtrl.setAllowedFilter(new Filter() {
            @Override
            public boolean matchFilter(Object obj) {
                // This filter repeats the approach rule, so both lists accept exactly the same
                // kinds of component.
                return obj instanceof OComponentWithSIMOPS && obj != _log;
            }

            @Override
            public boolean isUseFull() {
                return true;
            }
        });
    }
}
