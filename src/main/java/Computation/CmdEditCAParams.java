package Computation;

import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;

import Util.Appl.Option.OptionsToolsInterface;
import Util.BoxDialog.BoxDialogEX;

/**
 * Command editing, through the dialog of an engine, the computation options of a case analysis
 * (or, without case analysis, those of the document). Only the option keys given by
 * getOptionsKeys are edited; undo and redo put back the old and the new values.
 * <p>
 * A subclass gives the dialog (getDlg), fills it from _oldOptions (toDlg) and sets _newOptions
 * from it (fromDlg). Cancelling the dialog leaves the command without effect.
 */
public abstract class CmdEditCAParams extends Command
{
    /** The case analysis whose options are edited; null for the document options. */
    protected final CaseAnalysis _ca;

    /** The edited options before the command. */
    protected OptionsToolsInterface _oldOptions;

    /** The edited options after the command; set by fromDlg. */
    protected OptionsToolsInterface _newOptions;

    /**
     * Edits the computation options of the document.
     */
    public CmdEditCAParams(Document doc)
    {
        this(doc, null);
    }

    /**
     * Edits the computation options of a case analysis.
     */
    public CmdEditCAParams(Document doc, CaseAnalysis ca)
    {
        super(doc);
        _ca = ca;
    }

    public CaseAnalysis getCaseAnalysis()
    {
        return _ca;
    }

    /** @return the options edited: those of the case analysis, or of the document */
    protected OptionsToolsInterface getEditedOptions()
    {
        // Looked up again on every call, so undo and redo act on the same options as firstdo.
        if (_ca != null)
            return _ca.getParams();
        return _doc.getDocOptions();
    }

    /** @return the keys of the option groups the dialog edits, null for all of them */
    protected abstract String[] getOptionsKeys();

    /** @return the dialog editing the options */
    protected abstract BoxDialogEX getDlg();

    /** Fills the dialog from _oldOptions. */
    protected abstract void toDlg(BoxDialogEX box);

    /** Sets _newOptions from the dialog closed with OK. */
    protected abstract void fromDlg(BoxDialogEX box);

    @Override
    public void firstdo()
    {
        OptionsToolsInterface edited = getEditedOptions();
        String[] keys = getOptionsKeys();
        // Without keys the whole options are saved; with keys only those groups are, so undo puts
        // back just what the dialog can change.
        _oldOptions = (keys == null || keys.length == 0) ? edited.clone() : edited.cloneKey(keys);
        // Reset so that a dialog that sets nothing leaves the command without effect.
        _newOptions = null;

        BoxDialogEX box = getDlg();
        toDlg(box);
        // Cancel: nothing is applied, and the command is marked without effect.
        if (!box.DoModal())
        {
            withoutEffect = true;
            return;
        }
        fromDlg(box);
        if (_newOptions == null)
        {
            withoutEffect = true;
            return;
        }
        apply(_newOptions);
    }

    private void apply(OptionsToolsInterface opts)
    {
        // The options object in place is updated, not replaced, so every holder of it sees the new
        // values.
        getEditedOptions().copy(opts, true);
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        // Nothing to put back when firstdo saved no options.
        if (_oldOptions != null)
            apply(_oldOptions);
    }

    @Override
    public void redo()
    {
        // Nothing to apply when the dialog was cancelled or set no options.
        if (_newOptions != null)
            apply(_newOptions);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }
}
