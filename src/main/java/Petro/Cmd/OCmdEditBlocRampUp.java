/*
 * Undoable command that edits a ramp-up block: its ID, name, auto-name flag, description, a
 * WithPreservation flag and six delay expressions held as FormatLogicals. toDlg gives the dialog
 * the formatted text of each delay and stores the old objects in a fixed order. fromDlg builds
 * fresh FormatLogicals from the edited texts, lists them in the same order and compiles the
 * non-empty ones. myRedo and undo swap the property sets inside one willBeModified/modified
 * notification and move users between the two lists. Commands queued by the dialog in _otherCmds
 * run before the block change on redo and after it on undo.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocRampUp;
import Petro.Doc.Blocs.OLogBlocRampUp;
import Petro.Doc.Blocs.OToolBlocRampUp;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

public class OCmdEditBlocRampUp extends Command
{
    public OCmdEditBlocRampUp(Document doc, OToolBlocRampUp grph)
    {
        super(doc);
        _graph = grph;
        // The cast requires the mediator to map this graphic to an OLogBlocRampUp.
        _log = (OLogBlocRampUp) doc.getMediator().getLogical(grph);
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        _newFormatLogicals = new ArrayList<FormatLogicals>();
        _otherCmds = new CmdArray(doc);
    }

    public OCmdEditBlocRampUp(Document doc, OLogBlocRampUp log)
    {
        super(doc);
        _graph = (OToolBlocRampUp) doc.getMediator().getGraph(log);
        _log = log;
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        _newFormatLogicals = new ArrayList<FormatLogicals>();
        _otherCmds = new CmdArray(doc);
    }

    protected static OBoxEditBlocRampUp __dlg = null;
    protected static int __codeRefresh = -1;

    /**
     * The cached dialog is rebuilt when none exists yet, when the application's refresh code has
     * changed, or when its parent is not the current modal window.
     */
    protected OBoxEditBlocRampUp getDlg()
    {
        Appl appl = _doc.getAppl();
        Window modal = appl.getCurrentModal();

        if (__dlg == null || appl.getCodeRefresh() != __codeRefresh
                || __dlg.getParentWindow() != modal)
        {
            __dlg = OBoxEditBlocRampUp.create(modal);
            __codeRefresh = appl.getCodeRefresh();
        }

        return __dlg;
    }

    /**
     * A single helper is shared by all instances and its getter does no setup, so fromDlg
     * initializes it before compiling.
     */
    private static OCompilHelper _oCompil = null;
    /**
     * Retourne un CompilHelper libre d'utilisation
     */
    public static OCompilHelper getCompilHelper()
    {
        if (_oCompil == null)
            _oCompil = new OCompilHelper();
        return _oCompil;
    }
    
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    protected void toDlg(OBoxEditBlocRampUp dlg)
    {
        // Each chained assignment records the old value for undo and preloads the dialog field in
        // one step.
        _oldID = dlg._ID = _log.getLongProperty("ID");
        _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
        _oldName = dlg._name = (String) _log.getProperty("Name");
        _oldDesc = dlg._desc = (String) _log.getProperty("Desc");
        
        // The dialog edits only the formatted text of each delay; the FormatLogicals object is
        // kept so undo can put back the same instance.
        _oldDelayBeforeRampUp = _log.getFLProperty("DelayBeforeRampUp");
        dlg._delayBeforeRampUp = _oldDelayBeforeRampUp
                .getFormatedText();
        
        _oldWithPreservation = dlg._withPreservation = _log
                .getBoolProperty("WithPreservation");
        
        _oldDelayBeforePreservation = _log.getFLProperty("DelayBeforePreservation");
        dlg._delayBeforePreservation = _oldDelayBeforePreservation
                .getFormatedText();
        
        _oldDelayPreservation = _log.getFLProperty("DelayPreservation");
        dlg._delayPreservation = _oldDelayPreservation
                .getFormatedText();
        
        _oldDelayWarmCold = _log.getFLProperty("DelayWarmCold");
        dlg._delayWarmCold = _oldDelayWarmCold.getFormatedText();
        
        _oldDelayWarm = _log.getFLProperty("DelayWarm");
        dlg._delayWarm = _oldDelayWarm.getFormatedText();
        
        _oldDelayCold = _log.getFLProperty("DelayCold");
        dlg._delayCold = _oldDelayCold.getFormatedText();

        // The six old delays are listed in the same order fromDlg uses for the new ones, so that
        // both lists cover the same properties.
        _oldFormatLogicals.add(_oldDelayBeforeRampUp); 
        _oldFormatLogicals.add(_oldDelayBeforePreservation); 
        _oldFormatLogicals.add(_oldDelayPreservation); 
        _oldFormatLogicals.add(_oldDelayWarmCold); 
        _oldFormatLogicals.add(_oldDelayWarm); 
        _oldFormatLogicals.add(_oldDelayCold); 
        
        // send some objects to dlg
        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
        // Commands the dialog runs as side effects go into _otherCmds, so that they are undone and
        // redone together with this command.
        dlg.setOtherCommands(_otherCmds);

    }

    protected void fromDlg(OBoxEditBlocRampUp dlg)
    {
        _newID = dlg._ID;
        _newName = dlg._name;
        _newAutoName = dlg._autoName;
        _newDesc = dlg._desc;
        // Every delay becomes a new FormatLogicals even when its text is unchanged; after the
        // change the block therefore always holds new objects, and the old ones lose their users
        // in myRedo.
        _newDelayBeforeRampUp = new FormatLogicals(dlg._delayBeforeRampUp);
        _newWithPreservation = dlg._withPreservation;
        _newDelayBeforePreservation = new FormatLogicals(dlg._delayBeforePreservation);
        _newDelayPreservation = new FormatLogicals(dlg._delayPreservation);
        _newDelayWarmCold = new FormatLogicals(dlg._delayWarmCold);
        _newDelayWarm = new FormatLogicals(dlg._delayWarm);
        _newDelayCold = new FormatLogicals(dlg._delayCold);

        _newFormatLogicals.add(_newDelayBeforeRampUp); 
        _newFormatLogicals.add(_newDelayBeforePreservation); 
        _newFormatLogicals.add(_newDelayPreservation); 
        _newFormatLogicals.add(_newDelayWarmCold); 
        _newFormatLogicals.add(_newDelayWarm); 
        _newFormatLogicals.add(_newDelayCold); 
        
        // compile
        OCompilHelper oCompil = getCompilHelper();
        oCompil.init(_doc.getLogicalManager(), _log);
        // Delays are compiled with parsing type 1 and target 1, while the process-source command
        // uses type 4 for its flow.
        oCompil.setParsingType(1);
        oCompil.setTarget(1);
        
        // Delays with null or empty text skip compilation but stay in _newFormatLogicals and still
        // gain users in myRedo.
        for(FormatLogicals fl : _newFormatLogicals) {
            if (fl != null && fl.getText() != null && fl.getText().length() > 0)
                oCompil.action(fl);
        }
    }

    @Override
    public void firstdo()
    {
        OBoxEditBlocRampUp dlg = getDlg();

        toDlg(dlg);
        // On cancel the command is flagged withoutEffect and the block is left untouched, although
        // toDlg has already filled the old values.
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
        DataManager math = _doc.getLogicalManager();

        LogEvent evt = new LogEvent(_log, true);

        math.willBeModified(evt);

        // All eleven properties are set between willBeModified and modified with the same event,
        // so listeners see one change.
        redoProperties();

        math.modified(evt);

        // Users are removed from all six old delays before they are added to the six new ones.
        FormatLogicals.delUsers(_oldFormatLogicals);
        FormatLogicals.addUsers(_newFormatLogicals);

        _doc.setModified(true);
        refresh();
    }

    @Override
    public void undo()
    {
        DataManager math = _doc.getLogicalManager();

        LogEvent evt = new LogEvent(_log, true);

        math.willBeModified(evt);

        undoProperties();

        math.modified(evt);

        // Undo reverses myRedo: the new delays give up their users and the old ones get them back.
        FormatLogicals.delUsers(_newFormatLogicals);
        FormatLogicals.addUsers(_oldFormatLogicals);

        _doc.setModified(true);
        refresh();
        // The dialog's side commands are reverted only after the block's own properties and users
        // have been restored.
        _otherCmds.undo();
    }

    @Override
    public void redo()
    {
        // Commands the dialog added to _otherCmds are redone first and undone last, in reverse of
        // the order they ran in.
        _otherCmds.redo();
        myRedo();
    }

    protected void undoProperties()
    {
        _log.setProperty("ID", new CvtLong(_oldID));
        _log.setProperty("Name", _oldName);
        _log.setProperty("AutoName", new CvtBool(_oldAutoName));
        _log.setProperty("Desc", _oldDesc);
        _log.setProperty("DelayBeforeRampUp", _oldDelayBeforeRampUp);
        // WithPreservation is a plain boolean and is wrapped in CvtBool; the six delays are stored
        // as FormatLogicals objects.
        _log.setProperty("WithPreservation", new CvtBool(_oldWithPreservation));
        _log.setProperty("DelayBeforePreservation", _oldDelayBeforePreservation);
        _log.setProperty("DelayPreservation", _oldDelayPreservation);
        _log.setProperty("DelayWarmCold", _oldDelayWarmCold);
        _log.setProperty("DelayWarm", _oldDelayWarm);
        _log.setProperty("DelayCold", _oldDelayCold);
    }

    protected void redoProperties()
    {
        _log.setProperty("ID", new CvtLong(_newID));
        _log.setProperty("Name", _newName);
        _log.setProperty("AutoName", new CvtBool(_newAutoName));
        _log.setProperty("Desc", _newDesc);
        _log.setProperty("DelayBeforeRampUp", _newDelayBeforeRampUp);
        _log.setProperty("WithPreservation", new CvtBool(_newWithPreservation));
        _log.setProperty("DelayBeforePreservation", _newDelayBeforePreservation);
        _log.setProperty("DelayPreservation", _newDelayPreservation);
        _log.setProperty("DelayWarmCold", _newDelayWarmCold);
        _log.setProperty("DelayWarm", _newDelayWarm);
        _log.setProperty("DelayCold", _newDelayCold);
    }

    protected OToolBlocRampUp _graph;
    protected OLogBlocRampUp _log;

    /**
     * Both lists keep six entries in a fixed order, filled by toDlg and fromDlg, and are used only
     * for moving users between delays.
     */
    protected Collection<FormatLogicals> _oldFormatLogicals;
    protected Collection<FormatLogicals> _newFormatLogicals;

    protected CmdArray _otherCmds;

    protected long _oldID;
    protected long _newID;
    protected String _oldName;
    protected String _newName;
    protected boolean _oldAutoName;
    protected boolean _newAutoName;
    protected String _oldDesc;
    protected String _newDesc;

    protected FormatLogicals _oldDelayBeforeRampUp;
    protected FormatLogicals _newDelayBeforeRampUp;
    
    /**
     * WithPreservation is the only edited value that is neither text nor an expression; it is
     * copied directly between the block and the dialog.
     */
    protected boolean _oldWithPreservation;
    protected boolean _newWithPreservation;
    
    protected FormatLogicals _oldDelayBeforePreservation;
    protected FormatLogicals _newDelayBeforePreservation;
    protected FormatLogicals _oldDelayPreservation;
    protected FormatLogicals _newDelayPreservation;
    protected FormatLogicals _oldDelayWarmCold;
    protected FormatLogicals _newDelayWarmCold;
    protected FormatLogicals _oldDelayWarm;
    protected FormatLogicals _newDelayWarm;
    protected FormatLogicals _oldDelayCold;
    protected FormatLogicals _newDelayCold;

}
