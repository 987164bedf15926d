package Risk.Cmd;

import Bool.Doc.LogConsequence;
import Bool.Doc.WithConsequence;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.DefaultCmdLogModifier;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import ETree.Doc.StateCharacter;

import Risk.Doc.DLogState;
import Risk.Utils.DLopaBuilder;

import Util.Bean.CvtLong;

import java.util.Collection;

/**
 * Changes the character of a state ("Character"). A dangerous state is a feared event: it leads to
 * a consequence, which places it in the risk matrices. So a state that becomes dangerous gets a
 * consequence of its name when it has none (the existing consequence of this name when there is
 * one), and a state that stops being dangerous loses its consequence, deleted when no other
 * element leads to it.
 */
public class DCmdLogModifierStateCharacter extends DefaultCmdLogModifier {

    private Logical _log;
    private String _key = DLogState.PROP_CHARACTER;
    private StateCharacter _newVal;
    private final CmdArray _cmds;

    /**
     * Empty command, read from a file.
     */
    public DCmdLogModifierStateCharacter(Document doc) {
        super(doc);
        _cmds = new CmdArray(doc);
    }

    /**
     * @param doc the document
     * @param log the state
     * @param character its new character (null for undefined)
     */
    public DCmdLogModifierStateCharacter(Document doc, DLogState log, StateCharacter character) {
        this(doc);
        _log = log;
        // A null character becomes UNDEFINED, so _newVal is never null from this constructor.
        _newVal = character == null ? StateCharacter.UNDEFINED : character;
    }

    @Override
    public Logical getLogical() {
        return _log;
    }

    @Override
    public void setLogical(Logical log) {
        _log = log;
    }

    @Override
    public String getPropertyKey() {
        return _key;
    }

    @Override
    public void setPropertyKey(String propkey) {
        _key = propkey;
    }

    @Override
    public Object getNewProperty() {
        return _newVal;
    }

    @Override
    public void setNewProperty(Object p) {
        // Anything that is not a character, null included, becomes UNDEFINED.
        _newVal = p instanceof StateCharacter ? (StateCharacter) p : StateCharacter.UNDEFINED;
    }

    @Override
    public String getXMLID() {
        return getClass().getName();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        if (!(_log instanceof DLogState) || _newVal == null) {
            withoutEffect = true;
            return;
        }
        DLogState state = (DLogState) _log;
        // The dangerous status is read before and after the change: only a crossing of that
        // boundary touches the consequences. A change between two non-dangerous characters leaves
        // them alone.
        boolean wasER = state.isER();
        CmdLogChgDataProperty<StateCharacter> cmd = new CmdLogChgDataProperty<StateCharacter>(_doc, state,
                DLogState.PROP_CHARACTER, _newVal);
        cmd.firstdo();
        _cmds.add(cmd);
        boolean isER = state.isER();
        // A state that becomes dangerous and already has a consequence keeps it.
        if (isER && !wasER && state.getConsequence() == null) {
            addConsequence(state);
        } else if (!isER && wasER && state.getConsequence() != null) {
            removeConsequence(state);
        }
        // The character change is the first entry of _cmds, so an unchanged character with no
        // consequence work gives no effect.
        withoutEffect = _cmds.noEffect();
        updateLopas();
        refresh();
    }

    /** The feared events changed: the LOPAs are built again. */
    private void updateLopas() {
        // A computed document does not get its LOPAs rebuilt.
        if (!_doc.isComputedDocument()) {
            DLopaBuilder.scheduleCreateMode(_doc.getLogicalManager());
        }
    }

    /**
     * Gives the state a consequence of its own. The states and the consequences share the name
     * space of the variables of the DAG, so the consequence takes the generic name of its type
     * ("Consequence3") and the name of the state as description.
     */
    private void addConsequence(DLogState state) {
        DataManager mng = _doc.getLogicalManager();
        LogConsequence csq = new LogConsequence();
        // The new ID follows the last one of the consequence ID space: a last ID of 2 gives 3.
        csq.setProperty(Logical.PROP_ID, new CvtLong(mng.getLastIDSpace(LogConsequence.DATA_TYPE) + 1L));
        csq.setProperty(Logical.PROP_NAME, csq.getExportID());
        csq.setProperty(Logical.PROP_DESC, String.valueOf(state.getProperty(Logical.PROP_NAME)));
        CmdLogDataAdd cmdAdd = new CmdLogDataAdd(_doc, mng, csq);
        cmdAdd.firstdo();
        // When the consequence could not be added, the state is not linked to it and nothing of
        // this step is kept.
        if (cmdAdd.noEffect()) {
            return;
        }
        _cmds.add(cmdAdd);
        CmdLogModifierFormatLogical cmdLink = new CmdLogModifierFormatLogical(_doc, state,
                WithConsequence.PROP_CONSEQUENCE, csq);
        cmdLink.firstdo();
        _cmds.add(cmdLink);
    }

    /**
     * Takes its consequences from the state; a consequence no other element leads to is deleted.
     */
    private void removeConsequence(DLogState state) {
        FormatLogicals fl = state.getFLProperty(WithConsequence.PROP_CONSEQUENCE);
        if (fl == null) {
            return;
        }
        // Copied before the unlink, so the loop still sees the consequences that were attached to
        // the state.
        Collection<? extends Logical> csqs = new java.util.ArrayList<Logical>(fl.getAttachedLogicals());
        CmdLogModifierFormatLogical cmdUnlink = new CmdLogModifierFormatLogical(_doc, state,
                WithConsequence.PROP_CONSEQUENCE, (FormatLogicals) null);
        cmdUnlink.firstdo();
        _cmds.add(cmdUnlink);
        for (Logical csq : csqs) {
            // Checked after the unlink, so this state no longer counts as a user. A consequence
            // still reached from elsewhere is kept.
            if (csq.getParentUsers(WithConsequence.PROP_CONSEQUENCE).isEmpty()) {
                CmdLogDataDel cmdDel = new CmdLogDataDel(_doc, _doc.getLogicalManager(), csq);
                cmdDel.firstdo();
                _cmds.add(cmdDel);
            }
        }
    }

    @Override
    public void undo() {
        _cmds.undo();
        // Undo and redo change the feared events as well, so the LOPAs are scheduled again.
        updateLopas();
        refresh();
    }

    @Override
    public void redo() {
        _cmds.redo();
        updateLopas();
        refresh();
    }

    @Override
    public DCmdLogModifierStateCharacter clone() {
        DCmdLogModifierStateCharacter clone = new DCmdLogModifierStateCharacter(_doc);
        clone._log = _log;
        clone._key = _key;
        clone._newVal = _newVal;
        return clone;
    }
}
