/*
 * Lets a component take an existing component as its boolean reference. getReferences lists the
 * candidates from the data manager, and getPossibleRef picks a default among them. verifyParameter
 * checks the chosen one with BooleanReferenceUtils.canBeRef, and the inherited check box and combo
 * show the choice.
 */
package SIL.Ihm.SComp;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Cmd.CmdArray;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Ihm.ExistingPanel;
import SIL.Res.ResSIL;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Panel choosing whether a component of a SIF is an existing component (of another chanel or
 * another SIF): the component then takes the existing one as boolean reference. The components
 * proposed are of the same kind and are not themselves defined by a reference.
 */
public class ExistingCompPanel extends ExistingPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
        // Nothing to check when the box is unchecked or the component cannot hold a reference.
        if (!_existComponentCheckBox.isSelected() || !(_log instanceof WithBooleanReference)) {
            return true;
        }
        BooleanReference ref = (BooleanReference) _existComponentComboBox.getSelectedItem();
        StringBuilder msg = new StringBuilder();
        // canBeRef writes the reason for a refusal into msg, which is logged as an error against
        // the component.
        if (!BooleanReferenceUtils.canBeRef((WithBooleanReference) _log, ref, msg)) {
            GRIFMessageLog.addLogicalError(msgs, _log, msg.toString());
            return false;
        }
        return true;
    }

    @Override
    protected String getBooleanReferenceRenderer(BooleanReference ref) {
        // Uses the same text as the identical-to list, so a candidate from another SIF shows that
        // SIF's name.
        return IdenticalToComboRenderer.getText(ref, _log);
    }

    @Override
    protected BooleanReference getPossibleRef() {
        if (!(_log instanceof WithBooleanReference)) {
            return null;
        }
        WithBooleanReference withRef = (WithBooleanReference) _log;
        BooleanReference selected = (BooleanReference) _existComponentComboBox.getSelectedItem();
        // Prefers the current selection when it is valid, otherwise the first valid candidate in
        // manager order. Returns null when none is valid.
        if (selected != null && BooleanReferenceUtils.canBeRef(withRef, selected, null)) {
            return selected;
        }
        for (BooleanReference ref : getReferences()) {
            if (BooleanReferenceUtils.canBeRef(withRef, ref, null)) {
                return ref;
            }
        }
        return null;
    }

    @Override
    protected List<BooleanReference> getReferences() {
        return getReferences(_log, _mng);
    }

    /**
     * @param comp a component
     * @param mng the manager of the components
     * @return the components that the component can take as reference
     */
    public static List<BooleanReference> getReferences(Logical comp, DataManager mng) {
        List<BooleanReference> refs = new ArrayList<BooleanReference>();
        // With no component or manager, the list of candidates is empty.
        if (comp == null || mng == null) {
            return refs;
        }
        Iterator<? extends Logical> it = mng.iterator(comp.getDataType());
        while (it.hasNext()) {
            Logical log = it.next();
            // Candidates share the data type and exact class, exclude the component itself, and
            // must implement BooleanReference.
            if (log == comp || log.getClass() != comp.getClass() || !(log instanceof BooleanReference)) {
                continue;
            }
            // A component that already has a reference is skipped, which prevents chains of
            // references.
            if (log instanceof WithBooleanReference
                    && BooleanReferenceUtils.getBooleanReference((WithBooleanReference) log) != null) {
                continue;
            }
            refs.add((BooleanReference) log);
        }
        return refs;
    }

    /** Fills the list of the components proposed. */
    public void refreshListOfBrotherAndCousin() {
        // The items are refilled first, so updateFromLog can select among the new ones.
        refreshComboItems();
        updateFromLog();
    }

    @Override
    public boolean updateEnableState() {
        // The panel's enabled state comes from the lock; the tooltip then explains why it is
        // disabled.
        boolean enabled = updateEnableStateForLock();
        String tooltip = enabled ? ResSIL.getString(ResSIL.DLG_SIF_EXIST_COMPONENT_TOOLTIP)
                : ResSIL.getString(ResSIL.DLG_SIF_EXIST_IMPOSSIBLE_WITH_LOCK);
        _existComponentCheckBox.setToolTipText(tooltip);
        return enabled;
    }

    @Override
    public void refreshUI() {
        _existComponentCheckBox.setText(ResSIL.getString(ResSIL.DLG_SIF_EXIST_COMPONENT));
        _existComponentCheckBox.setToolTipText(ResSIL.getString(ResSIL.DLG_SIF_EXIST_COMPONENT_TOOLTIP));
        _existComponentComboBox.setToolTipText(ResSIL.getString(ResSIL.DLG_SIF_EXIST_COMPONENT_TOOLTIP));
    }

    @Override
    public void updateFromLog() {
        // Only components are shown; any other logical leaves the controls as they are.
        if (_log instanceof SLogComponent) {
            super.updateFromLog();
        }
    }
}
