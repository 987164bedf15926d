/*
 * Undoable command that edits a profiled process block through a shared modal dialog. firstdo
 * loads the block's properties into the dialog with toDlg and keeps them as the old values. If the
 * dialog is accepted, fromDlg reads the edits back, compiles the utility conditions and the
 * profiles into new format logicals, and myRedo applies everything. myRedo and undo swap the old
 * and new property sets inside one willBeModified/modified notification and move user
 * registrations between the old and new format-logical lists. Commands the dialog queues in
 * _otherCmds are undone before, and redone after, the block's own change.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;

import Petro.Box.OBoxEditBlocProcessProfiled;
import Petro.Doc.Blocs.OLogBlocProcessProfiled;
import Petro.Doc.Blocs.OToolBlocProcessProfiled;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditBlocProcessProfiled extends Command
{
    public OCmdEditBlocProcessProfiled(Document doc, OToolBlocProcessProfiled grph)
    {
        super(doc);
        _graph = grph;
        // The mediator maps the graphic to its logical; the cast requires that logical to be an
        // OLogBlocProcessProfiled.
        _log = (OLogBlocProcessProfiled) doc.getMediator().getLogical(grph);
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        _newFormatLogicals = new ArrayList<FormatLogicals>();
        _otherCmds = new CmdArray(doc);
    }

    public OCmdEditBlocProcessProfiled(Document doc, OLogBlocProcessProfiled log)
    {
        super(doc);
        _graph = (OToolBlocProcessProfiled) doc.getMediator().getGraph(log);
        _log = log;
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        _newFormatLogicals = new ArrayList<FormatLogicals>();
        _otherCmds = new CmdArray(doc);
    }

    /**
     * A single dialog instance is shared by all instances of this command, together with the
     * refresh code it was built for.
     */
    protected static OBoxEditBlocProcessProfiled __dlg = null;
    protected static int __codeRefresh = -1;

    protected OBoxEditBlocProcessProfiled getDlg()
    {
        Appl appl = _doc.getAppl();

        // The dialog is rebuilt on the current modal window when the application reports the
        // cached one as stale for the stored code; the new code is then stored so later commands
        // reuse this instance.
        if (appl.needRefresh(__dlg, __codeRefresh))
        {
            __dlg = OBoxEditBlocProcessProfiled.create(appl
                    .getCurrentModal());
            __codeRefresh = appl.getCodeRefresh();
        }

        return __dlg;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    protected void toDlg(OBoxEditBlocProcessProfiled dlg)
    {
        // Each chained assignment both records the value for undo and preloads the dialog field.
        _oldID = dlg._ID = _log.getLongProperty("ID");
        _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
        _oldName = dlg._name = (String) _log.getProperty("Name");
        _oldDesc = dlg._desc = (String) _log.getProperty("Desc");
        _oldProfiles = dlg._profiles = (OTabProfile) _log.getProperty("Profiles");
        // _oldFormatLogicals is wrapped in a RecupFL and passed to the old profiles' compilFormat;
        // this list is what myRedo later removes users from.
        RecupFL recupFL = new RecupFL(_oldFormatLogicals);
        _oldProfiles.compilFormat(recupFL);
        _oldUtilities = dlg._condUtility = (OConditionSet) _log.getProperty("Utilities");
        _oldFormatLogicals.addAll(_oldUtilities.getAllFls());

        // send some objects to dlg
        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
        // Commands the dialog runs as side effects are collected in _otherCmds so that they are
        // undone and redone together with this command.
        dlg.setOtherCommands(_otherCmds);

    }

    protected void fromDlg(OBoxEditBlocProcessProfiled dlg)
    {
        _newID = dlg._ID;
        _newName = dlg._name;
        _newAutoName = dlg._autoName;
        _newDesc = dlg._desc;
        _newProfiles = dlg._profiles;
        _newUtilities = dlg._condUtility;
     
     // compilation logicals
        List<FormatLogicals> lstCond = _newUtilities.getAllFls();

        OCompilHelper oCompil = getCompilHelper();
        oCompil.init(_doc.getLogicalManager(), _log);
        oCompil.setParsingType(2);
        oCompil.setTarget(1);

        for(FormatLogicals fl : lstCond) {
            if (fl != null && fl.getText() != null && fl.getText().length() > 0)
                oCompil.action(fl);
        }

        _newFormatLogicals.addAll(lstCond);

        // The profiles are compiled with the shared helper, which getCompilHelper re-initializes,
        // and their format logicals are appended after the condition ones.
        _newFormatLogicals.addAll(OTabProfile.compile(_doc,
                _log, _newProfiles, getCompilHelper()));
    }

    /**
     * A single helper is shared by all instances; getCompilHelper re-initializes it with this
     * command's data manager and block on every call.
     */
    private static OCompilHelper _oCompil = null;
    /**
     * Retourne un CompilHelper libre d'utilisation
     */
    
    public OCompilHelper getCompilHelper()
    {
        if (_oCompil == null)
            _oCompil = new OCompilHelper();

        _oCompil.init(_doc.getLogicalManager(), _log);
        return _oCompil;
    }

    @Override
    public void firstdo()
    {
        OBoxEditBlocProcessProfiled dlg = getDlg();

        toDlg(dlg);
        // On cancel the command is flagged withoutEffect and the block keeps its properties; the
        // old values captured by toDlg then go unused.
        if (!dlg.DoModal())
        {
            withoutEffect = true;
            return;
        }
        fromDlg(dlg);
        myRedo();
    }

    private void myRedo()
    {
        // Setting the properties between willBeModified and modified with the same event lets
        // listeners see the whole edit as one change. Users then move from the old format logicals
        // to the new ones.
        DataManager math = _doc.getLogicalManager();

        LogEvent evt = new LogEvent(_log, true);

        math.willBeModified(evt);

        redoProperties();

        math.modified(evt);

        FormatLogicals.delUsers(_oldFormatLogicals);
        FormatLogicals.addUsers(_newFormatLogicals);

        _doc.setModified(true);
        refresh();
    }

    @Override
    public void undo()
    {
        // The dialog's side commands are reverted first, which mirrors redo, where they are
        // reapplied last.
        _otherCmds.undo();

        DataManager math = _doc.getLogicalManager();

        LogEvent evt = new LogEvent(_log, true);

        math.willBeModified(evt);

        undoProperties();

        math.modified(evt);

        FormatLogicals.delUsers(_newFormatLogicals);
        FormatLogicals.addUsers(_oldFormatLogicals);

        _doc.setModified(true);
        refresh();
    }

    @Override
    public void redo()
    {
        myRedo();
        _otherCmds.redo();
    }

    protected void undoProperties()
    {
        // The primitive ID and AutoName values are wrapped in CvtLong and CvtBool before being
        // stored as properties.
        _log.setProperty("ID", new CvtLong(_oldID));
        _log.setProperty("Name", _oldName);
        _log.setProperty("AutoName", new CvtBool(_oldAutoName));
        _log.setProperty("Desc", _oldDesc);
        _log.setProperty("Profiles", _oldProfiles);
        _log.setProperty("Utilities", _oldUtilities);
    }

    protected void redoProperties()
    {
        _log.setProperty("ID", new CvtLong(_newID));
        _log.setProperty("Name", _newName);
        _log.setProperty("AutoName", new CvtBool(_newAutoName));
        _log.setProperty("Desc", _newDesc);
        _log.setProperty("Profiles", _newProfiles);
        _log.setProperty("Utilities", _newUtilities);
    }

    protected OToolBlocProcessProfiled _graph;
    protected OLogBlocProcessProfiled _log;
    protected CmdArray _otherCmds;

    /**
     * The old lists and fields hold what the block had before the dialog opened; the new ones hold
     * what the dialog returned.
     */
    protected Collection<FormatLogicals> _oldFormatLogicals;
    protected Collection<FormatLogicals> _newFormatLogicals;

    protected long _oldID;
    protected long _newID;
    protected String _oldName;
    protected String _newName;
    protected boolean _oldAutoName;
    protected boolean _newAutoName;
    protected String _oldDesc;
    protected String _newDesc;
    protected OTabProfile _oldProfiles;
    protected OTabProfile _newProfiles;
    protected OConditionSet _oldUtilities;
    protected OConditionSet _newUtilities;

}
