/*
 * Edits an existing `OLogCost` through a shared modal dialog, with full undo and redo. `toDlg`
 * snapshots the current ID, name, auto-name flag, description and period set into `_old*` fields
 * and seeds the dialog. `fromDlg` reads the `_new*` values back and compiles the new periods'
 * format logicals. `myRedo` and `undo` then swap between the two snapshots, moving format-logical
 * user registrations to match. Commands the dialog executes itself while open are gathered in
 * `_otherCmds`, and their undo/redo is ordered around the property change.
 */
package Petro.Planning.Impl.Cost.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;

import Petro.Doc.OLogCost;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.Impl.Cost.Box.OBoxEditLogCost;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;

public class OCmdEditLogCost extends Command {
    private OLogCost _log;
    /**
     * Filled by `toDlg` through `RecupFL` from the old period set; `undo` registers these as users
     * again and `myRedo` releases them.
     */
    private Collection<FormatLogicals> _oldFormatLogicals;
    private Collection<FormatLogicals> _newFormatLogicals;
    /**
     * Passed to the dialog by `toDlg`, which may run commands into it while open. They have
     * already taken effect when the dialog closes.
     */
    private CmdArray _otherCmds;
    private long _oldID;
    private long _newID;
    private String _oldName;
    private String _newName;
    private boolean _oldAutoName;
    private boolean _newAutoName;
    private String _oldDesc;
    private String _newDesc;
    private CvtPeriodSet _oldPeriods;
    private CvtPeriodSet _newPeriods;

    public OCmdEditLogCost(Document doc, OLogCost log) {
        super(doc);
        this._log = log;
        this._oldFormatLogicals = new ArrayList<>();
        this._newFormatLogicals = new ArrayList<>();
        this._otherCmds = new CmdArray(doc);
    }

    @Override
    public void firstdo() {
        final OBoxEditLogCost dlg = getDlg(this._doc);
        this.toDlg(dlg);
        // On cancel, the dialog's own commands are rolled back, because they ran while it was
        // open.
        if (!dlg.DoModal()) {
            this._otherCmds.undo();
            this.withoutEffect = true;
        }
        else {
            // `fromDlg` must come first, because `myRedo` writes the `_new*` fields it fills.
            this.fromDlg(dlg);
            this.myRedo();
        }
    }

    /**
     * One dialog instance is shared by every edit command and rebuilt only when `Appl.needRefresh`
     * reports a change against the stored refresh code. `toDlg` must therefore reset every field
     * before each `DoModal`.
     */
    private static OBoxEditLogCost _dlg = null;
    private static int _codeRefresh = -1;

    public static OBoxEditLogCost getDlg(Document doc) {
        final Appl appl = Appl.getAppl();
        if (appl.needRefresh(OCmdEditLogCost._dlg, OCmdEditLogCost._codeRefresh)) {
            OCmdEditLogCost._dlg = new OBoxEditLogCost(appl.getCurrentModal());
            OCmdEditLogCost._codeRefresh = appl.getCodeRefresh();
        }
        return OCmdEditLogCost._dlg;
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    protected void toDlg(OBoxEditLogCost dlg) {
        // Each chained assignment records the old value and seeds the matching dialog field in one
        // step.
        this._oldID = (dlg._ID = this._log.getLongProperty("ID"));
        this._oldAutoName = (dlg._autoName = this._log.getBoolProperty("AutoName"));
        this._oldName = (dlg._name = (String)this._log.getProperty("Name"));
        this._oldDesc = (dlg._desc = (String)this._log.getProperty("Desc"));
        this._oldPeriods = this._log.getPlanning();
        dlg.setPeriodSet(this._oldPeriods);
        final RecupFL recupFl = new RecupFL(this._oldFormatLogicals);
        // `compilFormat` with a `RecupFL` collects the period set's format logicals into
        // `_oldFormatLogicals`.
        this._oldPeriods.compilFormat(recupFl);
        dlg.setLogical(this._log);
        dlg.setDataManager(this._doc.getLogicalManager());
        dlg.setOtherCommands(this._otherCmds);
    }

    protected void fromDlg(OBoxEditLogCost dlg) {
        this._newID = dlg._ID;
        this._newName = dlg._name;
        this._newAutoName = dlg._autoName;
        this._newDesc = dlg._desc;
        this._newPeriods = dlg.getPeriodSet();
        final RecupFL recupFl = new RecupFL(this._newFormatLogicals);
        this._newPeriods.compilFormat(recupFl);
        // The compile helper is a shared static, so it is re-initialised with this document's
        // manager and this entry on every use.
        final OCompilHelper oCompil = getCompilHelper();
        oCompil.init(this._doc.getLogicalManager(), this._log);
        oCompil.setParsingType(1);
        oCompil.setTarget(1);
        // Skips null entries and those with null or empty text; each remaining one is compiled
        // against the edited entry.
        for (final FormatLogicals fl : this._newFormatLogicals) {
            if (fl != null && fl.getText() != null && fl.getText().length() > 0) {
                oCompil.action(fl);
            }
        }
    }

    private static OCompilHelper _oCompil = null;

    /**
     * Created lazily on first call and reused afterwards; it is never reset.
     */
    public static OCompilHelper getCompilHelper() {
        if (OCmdEditLogCost._oCompil == null) {
            OCmdEditLogCost._oCompil = new OCompilHelper();
        }
        return OCmdEditLogCost._oCompil;
    }

    private void redoProperties() {
        // ID and AutoName are stored as fresh `CvtLong`/`CvtBool` wrappers, while the other
        // properties are stored directly.
        this._log.setProperty("ID", new CvtLong(this._newID));
        this._log.setProperty("Name", this._newName);
        this._log.setProperty("AutoName", new CvtBool(this._newAutoName));
        this._log.setProperty("Desc", this._newDesc);
        this._log.setProperty("Periods", this._newPeriods);
    }

    private void undoProperties() {
        this._log.setProperty("ID", new CvtLong(this._oldID));
        this._log.setProperty("Name", this._oldName);
        this._log.setProperty("AutoName", new CvtBool(this._oldAutoName));
        this._log.setProperty("Desc", this._oldDesc);
        this._log.setProperty("Periods", this._oldPeriods);
    }

    private void myRedo() {
        final DataManager dataManager = this._doc.getLogicalManager();
        final LogEvent evt = new LogEvent(this._log, true);
        // The same event brackets the change with `willBeModified` before and `modified` after, so
        // listeners see the old and new states.
        dataManager.willBeModified(evt);
        this.redoProperties();
        // Users of the old formats are released before the new ones are registered, mirroring the
        // swap in `undo`.
        FormatLogicals.delUsers(this._oldFormatLogicals);
        FormatLogicals.addUsers(this._newFormatLogicals);
        dataManager.modified(evt);
        this._doc.setModified(true);
        this.refresh();
    }

    @Override
    public void undo() {
        // The dialog's commands are undone before the properties are restored, and `redo` applies
        // the properties before replaying them. This keeps the two steps symmetric.
        this._otherCmds.undo();
        final DataManager dataManager = this._doc.getLogicalManager();
        final LogEvent evt = new LogEvent(this._log, true);
        dataManager.willBeModified(evt);
        this.undoProperties();
        FormatLogicals.delUsers(this._newFormatLogicals);
        FormatLogicals.addUsers(this._oldFormatLogicals);
        dataManager.modified(evt);
        this._doc.setModified(true);
        this.refresh();
    }

    @Override
    public void redo() {
        this.myRedo();
        this._otherCmds.redo();
    }
}
