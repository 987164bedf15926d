/*
 * Edits an action that runs one transition by adding a single-selection chooser of logicals with
 * data type 4 below the inherited description panel. copyToCtrl first fills the inherited fields,
 * then gives the chooser the document's graphic manager and the current logs. copyFromCtrl reads
 * the selection back into logs and rejects an empty one. withDescPanel must be set before
 * doCreate, and doCreate must run before the copy methods.
 */
package Petri12.SimulLog.UI.Actions;

import Cvt.Box.CvtPanelSelectObjects;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class PanelEditRunTrAction extends PanelEditAction  {

    public List<Logical> logs;
    public boolean withDescPanel = true;
    protected CvtPanelSelectObjects logChooser;

    public PanelEditRunTrAction() {
        super();
    }

    @Override
    public void doCreate() {
        // The description panel is always built; withDescPanel only decides whether it is added.
        JPanel descPanel = createDescPanel();
        logChooser = new CvtPanelSelectObjects() {
            @Override
            protected boolean isAllowed(Logical log) {
                // only transitions can be selected
                return log.getDataType() == 4;
            }
        };
        logChooser.setPreferredSize(new Dimension(150, 200));
        logChooser.setMultiSelectionAllowed(false);
        logChooser.doCreate();
        // y tracks the grid row: the chooser lands in row 1 when the description panel is shown,
        // otherwise in row 0.
        int y = 0;
        if(withDescPanel) {
            add(descPanel, new GBC(0,y++).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100.0, 100.0));
        }
        add(logChooser, new GBC(0,y++).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100.0, 100.0));
    }
    @Override
    public void copyToCtrl() {
        super.copyToCtrl();
        // The graphic manager is handed over before the selection is set, on every call rather
        // than once in doCreate.
        logChooser.setGrphMng(mng.getDoc().getGraphicManager());
        logChooser.setSelectedLogical(logs);
        logChooser.copyToCtrl();
    }
    @Override
    public void copyFromCtrl()  throws DialogException{
        super.copyFromCtrl();
        logChooser.copyFromCtrl();
        logs = logChooser.getSelectedLogicals();
        // A null or empty selection raises a DialogException pointing at the chooser, but logs has
        // already been overwritten by then.
        if((logs == null) || logs.isEmpty()) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"),logChooser);
        }
    }
}
