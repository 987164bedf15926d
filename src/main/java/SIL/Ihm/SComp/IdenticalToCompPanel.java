package SIL.Ihm.SComp;

import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import SIL.Doc.SChanel;
import SIL.Doc.SLogComponent;
import SIL.Doc.SSIF;
import SIL.Ihm.UI.SILPanel;
import SIL.Ihm.UI.WithUpdateLog;
import SIL.Res.ResSIL;

import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel choosing the component that a component is identical to ("IdenticalTo"): the component
 * then takes all its parameters from it. The components proposed are of the same kind, in the
 * same SIF (the brothers in the chanel and the cousins in the other chanels), and are not
 * themselves identical to another one.
 */
public class IdenticalToCompPanel extends SILPanel {

    private static final long serialVersionUID = 1L;

    private JLabel _label;
    private JComboBox<Object> _combo;
    /**
     * Set while the model or the selection is changed from code. The action listener fires then
     * too and would otherwise save a command.
     */
    private boolean _updating = false;
    private final WithUpdateLog _updater;

    /**
     * @param updater the view refreshed when the link changes (may be null)
     */
    public IdenticalToCompPanel(WithUpdateLog updater) {
        _updater = updater;
        createLayout();
    }

    /**
     * @param mng the manager of the components
     * @param comp the component edited
     * @param onlySameSif true for the components of the SIF of the component only
     * @return the components that the component can be identical to (a new list)
     */
    public static List<SLogComponent> getReferences(DataManager mng, SLogComponent comp, boolean onlySameSif) {
        List<SLogComponent> refs = new ArrayList<SLogComponent>();
        // A null manager or component gives an empty list.
        if (mng == null || comp == null) {
            return refs;
        }
        SSIF sif = comp.getSif();
        Iterator<? extends Logical> it = mng.iterator(comp.getDataType());
        while (it.hasNext()) {
            Logical log = it.next();
            // The classes must match exactly. The cast below relies on this, since the component
            // is an SLogComponent.
            if (log == comp || log.getClass() != comp.getClass()) {
                continue;
            }
            SLogComponent other = (SLogComponent) log;
            // no chain of identical components
            if (other.getIdenticalTo() != null) {
                continue;
            }
            // The SIF is compared by identity. A component with no SIF matches only others with no
            // SIF.
            if (onlySameSif && other.getSif() != sif) {
                continue;
            }
            refs.add(other);
        }
        // the brothers (same chanel) first
        SChanel chanel = (comp.getParent() instanceof SChanel) ? (SChanel) comp.getParent() : null;
        // Brothers come first, then name order (String.compareTo, case-sensitive). Example: edited
        // in chanel A, with "B2" in A, "A1" in B and "A3" in A, the order is A3, B2, A1.
        refs.sort((c1, c2) -> {
            boolean b1 = chanel != null && c1.getParent() == chanel;
            boolean b2 = chanel != null && c2.getParent() == chanel;
            if (b1 != b2) {
                return b1 ? -1 : 1;
            }
            return c1.getUserUnderstandableName().compareTo(c2.getUserUnderstandableName());
        });
        return refs;
    }

    @Override
    protected void createLayout() {
        _label = new JLabel(ResSIL.getString(ResSIL.DLG_SIF_EQUAL_TO));
        _combo = new JComboBox<Object>();
        _combo.setRenderer(new IdenticalToComboRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            protected Logical getLogical() {
                return IdenticalToCompPanel.this.getLogical();
            }
        });
        _combo.addActionListener(e -> {
            if (!_updating) {
                saveIdenticalTo();
            }
        });
        add(_label, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(_combo, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 5).setWeight(100, 0));
        refreshUI();
    }

    /** Fills the list with the components proposed. */
    public void refreshListOfBrotherAndCousin() {
        _updating = true;
        try {
            DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
            // The first entry is null, which is shown empty and clears the link.
            model.addElement(null);
            if (_log instanceof SLogComponent) {
                for (SLogComponent comp : getReferences(_mng, (SLogComponent) _log, true)) {
                    model.addElement(comp);
                }
                SLogComponent current = ((SLogComponent) _log).getIdenticalTo();
                // The current target is kept in the list even when it is no longer proposed (for
                // example, it is now identical to another), so the selection can still show it.
                if (current != null && model.getIndexOf(current) < 0) {
                    model.addElement(current);
                }
            }
            _combo.setModel(model);
        } finally {
            _updating = false;
        }
        // Runs after the guard is reset. updateFromLog sets its own guard.
        updateFromLog();
    }

    @Override
    public void updateFromLog() {
        if (!(_log instanceof SLogComponent)) {
            return;
        }
        _updating = true;
        try {
            _combo.setSelectedItem(((SLogComponent) _log).getIdenticalTo());
        } finally {
            _updating = false;
        }
    }

    private void saveIdenticalTo() {
        if (!(_log instanceof SLogComponent)) {
            return;
        }
        Object selected = _combo.getSelectedItem();
        // Choosing the current target again creates no command. The comparison is by identity.
        if (selected == ((SLogComponent) _log).getIdenticalTo()) {
            return;
        }
        Document doc = getDoc();
        // The null entry gives no format, and the command then clears the link.
        FormatLogicals fl = (selected instanceof Logical) ? FormatLogicals.createUnAttachedFormatLogicals((Logical) selected, _log)
                : null;
        CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(doc, _log, "IdenticalTo", fl);
        // The command is done before it is registered for undo. The updater is refreshed because
        // the component now takes all its parameters from the target.
        cmd.firstdo();
        addCommandUndo(cmd, "IdenticalTo");
        if (_updater != null) {
            _updater.updateFromLog();
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        _label.setText(ResSIL.getString(ResSIL.DLG_SIF_EQUAL_TO));
        _label.setToolTipText(wrapToHtml(ResSIL.getString(ResSIL.DLG_SIF_EQUAL_TO_TOOLTIP)));
    }

    @Override
    public boolean updateVisibleState() {
        // a component defined by a reference takes everything from it
        return updateVisibleStateFor(true, false, false);
    }
}
