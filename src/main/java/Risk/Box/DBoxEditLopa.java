/*
 * Edits the three parts of a LOPA scenario held in _ci, _er and _barriers. init fills these fields
 * from an existing LOPA. copyToCtrl loads them into the two combos and the list. copyFromCtrl
 * checks the choices and writes them back, so the getters return the starting scenario until a
 * validation succeeds. The barrier list is edited in place through the add, remove, up and down
 * buttons, and the list order becomes the order returned by getBarriers.
 */
package Risk.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import ETree.Doc.ELogBarrierLaw;

import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.DLogState;
import Risk.Res.ResRisk;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Dialog defining a LOPA scenario: its initiating cause (CI), its feared event (ER) and the
 * barriers met between them, in order. The creation command then draws the states and the
 * barriers on the page.
 */
public class DBoxEditLopa extends BoxDialogEX {

    /**
     * Source of the states offered in both combos; when it is null the combos stay empty.
     */
    private DataManager _mng;
    private CmdArray _cmds;
    private DLogLopaDetailed _lopa;

    private DLogState _ci;
    private DLogState _er;
    /**
     * Working copy of the barrier order: init and copyFromCtrl fill it, copyToCtrl shows it, and
     * getBarriers hands out only copies of it.
     */
    private final List<ELogBarrierLaw> _barriers = new ArrayList<ELogBarrierLaw>();

    private JComboBox<DLogState> _ciCtrl;
    private JComboBox<DLogState> _erCtrl;
    private DefaultListModel<ELogBarrierLaw> _barriersModel;
    private JList<ELogBarrierLaw> _barriersCtrl;

    public DBoxEditLopa(Window parent) {
        super(parent);
        setTitle(ResRisk.getString("GLOBAL_LOPA"));
    }

    /**
     * @param mng the data manager of the states and barriers
     * @param lopa the LOPA whose scenario starts the dialog (null for an empty one)
     * @param cmds receives the commands done while the dialog is open
     */
    public void init(DataManager mng, DLogLopaDetailed lopa, CmdArray cmds) {
        _mng = mng;
        _lopa = lopa;
        _cmds = cmds;
        // With no LOPA, both states start null and the barrier list empty, so copyToCtrl falls
        // back on the first state and the first feared event.
        _ci = lopa == null ? null : lopa.getCIState();
        _er = lopa == null ? null : lopa.getERState();
        _barriers.clear();
        if (lopa != null) {
            // Only the law of each barrier is kept, in the order getBarriers(null) gives.
            for (Risk.Doc.IBarrier b : lopa.getBarriers(null)) {
                _barriers.add(b.getBarrierLaw());
            }
        }
    }

    /**
     * @return the initiating cause chosen
     */
    public DLogState getCI() {
        return _ci;
    }

    /**
     * @return the feared event chosen
     */
    public DLogState getER() {
        return _er;
    }

    /**
     * @return the barriers chosen, from the initiating cause to the feared event
     */
    public List<ELogBarrierLaw> getBarriers() {
        // A copy, so changes the caller makes to the returned list do not reach the dialog's own
        // list.
        return new ArrayList<ELogBarrierLaw>(_barriers);
    }

    @Override
    public String getJavaHelpID() {
        return "EDIT_LOPA";
    }

    @Override
    protected void doCreate() {
        _ciCtrl = new JComboBox<DLogState>();
        _erCtrl = new JComboBoxDLogState();
        _barriersModel = new DefaultListModel<ELogBarrierLaw>();
        _barriersCtrl = new JList<ELogBarrierLaw>(_barriersModel);
        JScrollPane scroll = new JScrollPane(_barriersCtrl);
        scroll.setPreferredSize(new Dimension(250, 150));

        JButton add = new JButton(ResCvt.getString("GLOBAL_ADD"));
        add.addActionListener(e -> addBarriers());
        JButton remove = new JButton(ResCvt.getString("GLOBAL_REMOVE"));
        remove.addActionListener(e -> {
            // Removal is by value: DefaultListModel.removeElement drops the first equal entry, so
            // with a law listed twice the first copy is the one removed.
            for (ELogBarrierLaw b : _barriersCtrl.getSelectedValuesList()) {
                _barriersModel.removeElement(b);
            }
        });
        JButton up = new JButton(ResCvt.getString("GLOBAL_UP"));
        up.addActionListener(e -> move(-1));
        JButton down = new JButton(ResCvt.getString("GLOBAL_DOWN"));
        down.addActionListener(e -> move(1));

        CvtJPanel barriers = new CvtJPanel();
        barriers.setBorder(BorderFactory.createTitledBorder(ResRisk.getString("DLG_LOPA_COL_BARRIERS")));
        // The list spans rows 0 to 4 of column 0, while the four buttons stack in column 1 beside
        // it.
        barriers.add(scroll, new GBC(0, 0, 1, 5).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
        barriers.add(add, new GBC(1, 0).setFill(GBC.HORIZONTAL).setInsets(2).setWeight(0, 0));
        barriers.add(remove, new GBC(1, 1).setFill(GBC.HORIZONTAL).setInsets(2).setWeight(0, 0));
        barriers.add(up, new GBC(1, 2).setFill(GBC.HORIZONTAL).setInsets(2).setWeight(0, 0));
        barriers.add(down, new GBC(1, 3).setFill(GBC.HORIZONTAL).setInsets(2).setWeight(0, 0));

        CvtJPanel panel = new CvtJPanel();
        panel.add(new JLabel(ResRisk.getString("DLG_LOPA_CI")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_ciCtrl, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        panel.add(new JLabel(ResRisk.getString("DLG_LOPA_ER")), new GBC(0, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_erCtrl, new GBC(1, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        panel.add(barriers, new GBC(0, 2, 2, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        classicInit(panel);
    }

    /** A combo box of states (the same as the initiating cause one) */
    private static class JComboBoxDLogState extends JComboBox<DLogState> {
        private static final long serialVersionUID = 1L;
    }

    private void addBarriers() {
        DBoxSelectBarrier box = new DBoxSelectBarrier(this);
        // An empty list is handed in before the selection dialog opens; after a cancel or a null
        // result nothing is added.
        box.logs = new ArrayList<Logical>();
        if (!box.DoModal() || box.logs == null) {
            return;
        }
        // Chosen items are appended at the end in the order given; any item that is not a barrier
        // law is skipped, and repeats are not filtered.
        for (Logical log : box.logs) {
            if (log instanceof ELogBarrierLaw) {
                _barriersModel.addElement((ELogBarrierLaw) log);
            }
        }
    }

    private void move(int delta) {
        // Example: with 3 barriers and row 2 selected, move(1) gives to = 3, which equals the
        // size, so nothing moves. move(-1) takes row 2 out, reinserts it at 1 and keeps it
        // selected. With no selection idx is -1 and the call returns.
        int idx = _barriersCtrl.getSelectedIndex();
        int to = idx + delta;
        if (idx < 0 || to < 0 || to >= _barriersModel.size()) {
            return;
        }
        _barriersModel.add(to, _barriersModel.remove(idx));
        _barriersCtrl.setSelectedIndex(to);
    }

    private DefaultComboBoxModel<DLogState> createStatesModel() {
        // A fresh model on each call: a combo model holds its own selection, so the CI and ER
        // combos need separate models to be chosen independently. States come in the manager's
        // iteration order.
        DefaultComboBoxModel<DLogState> model = new DefaultComboBoxModel<DLogState>();
        if (_mng != null) {
            Iterator<? extends Logical> it = _mng.iterator(DLogState.DATA_TYPE);
            while (it.hasNext()) {
                model.addElement((DLogState) it.next());
            }
        }
        return model;
    }

    @Override
    protected void copyToCtrl() {
        _ciCtrl.setModel(createStatesModel());
        _erCtrl.setModel(createStatesModel());
        // When _ci is null, the first state stays selected, since DefaultComboBoxModel selects the
        // first element it receives.
        if (_ci != null) {
            _ciCtrl.setSelectedItem(_ci);
        }
        if (_er != null) {
            _erCtrl.setSelectedItem(_er);
        } else {
            // a feared event is a dangerous state: the first one is proposed
            for (int i = 0; i < _erCtrl.getItemCount(); i++) {
                if (_erCtrl.getItemAt(i).isER()) {
                    _erCtrl.setSelectedIndex(i);
                    break;
                }
            }
        }
        // Rebuilt from _barriers, so the list shows exactly the stored order whatever the model
        // held before.
        _barriersModel.clear();
        for (ELogBarrierLaw b : _barriers) {
            _barriersModel.addElement(b);
        }
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        DLogState ci = (DLogState) _ciCtrl.getSelectedItem();
        DLogState er = (DLogState) _erCtrl.getSelectedItem();
        // All checks run before any field is written, so a rejected choice leaves _ci, _er and
        // _barriers as they were.
        if (ci == null) {
            throw new DialogException(ResCvt.getString("VERIFY_NO_SOURCE"), _ciCtrl);
        }
        if (er == null) {
            throw new DialogException(ResCvt.getString("VERIFY_NO_TARGET"), _erCtrl);
        }
        // Identity test: the CI and the ER must be two different state objects.
        if (ci == er) {
            throw new DialogException(ResCvt.getString("DLG_MSG_SOURCE_DEST_ALREADY_CONNECTED"), _erCtrl);
        }
        _ci = ci;
        _er = er;
        _barriers.clear();
        // The list order, as left by the up and down buttons, becomes the barrier order.
        for (int i = 0; i < _barriersModel.size(); i++) {
            _barriers.add(_barriersModel.get(i));
        }
    }
}
