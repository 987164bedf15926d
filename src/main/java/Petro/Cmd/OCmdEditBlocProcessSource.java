/*
 * Undoable command that edits a source process block: its ID, name, auto-name flag, description
 * and a Flow property held as a FormatLogicals. The dialog is given the first logical of the
 * current flow. On acceptance, the chosen logical's Name becomes the text of a new flow, which is
 * compiled when not empty and applied by myRedo. Redo and undo swap the property sets inside one
 * willBeModified/modified notification and detach one flow while attaching the other.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Box.OBoxEditBlocProcessSource;
import Petro.Doc.OComponent;
import Petro.Doc.OToolBloc;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;

public class OCmdEditBlocProcessSource extends Command
{
    public OCmdEditBlocProcessSource(Document doc, OToolBloc grph)
    {
        super(doc);
        _graph = grph;
        _log = doc.getMediator().getLogical(grph);
    }

    public OCmdEditBlocProcessSource(Document doc, OComponent log)
    {
        super(doc);
        // The component passed in must also be a Logical, since it is cast both for the mediator
        // lookup and for _log.
        _graph = doc.getMediator().getGraph((Logical) log);
        _log = (Logical) log;
    }

    protected static OBoxEditBlocProcessSource __dlg = null;
    protected static int __codeRefresh = -1;

    protected OBoxEditBlocProcessSource getDlg()
    {
        Appl appl = _doc.getAppl();
        Window modal = appl.getCurrentModal();

        // The cached dialog is rebuilt when none exists yet, when the application's refresh code
        // has changed, or when its parent is no longer the current modal window.
        if (__dlg == null || appl.getCodeRefresh() != __codeRefresh
                || __dlg.getParentWindow() != modal)
        {
            __dlg = OBoxEditBlocProcessSource.create(modal);
            __codeRefresh = appl.getCodeRefresh();
        }

        return __dlg;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    protected void toDlg(OBoxEditBlocProcessSource dlg)
    {
        _oldID = dlg._ID = _log.getLongProperty("ID");
        _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
        _oldName = dlg._name = (String) _log.getProperty("Name");
        _oldDesc = dlg._desc = (String) _log.getProperty("Desc");
        // The old flow object itself is kept for undo; the dialog only sees and edits its first
        // logical.
        _oldFlow = _log.getFLProperty("Flow");
        dlg.flow = _oldFlow.getFirstLogical();

        // send some objects to dlg
        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
    }

    protected void fromDlg(OBoxEditBlocProcessSource dlg)
    {
        _newID = dlg._ID;
        _newName = dlg._name;
        _newAutoName = dlg._autoName;
        _newDesc = dlg._desc;
        // The new flow is text-based: if the dialog picks a logical whose Name is "Feed", the new
        // FormatLogicals holds "Feed"; if none is picked, it holds "".
        _newFlow = new FormatLogicals((dlg.flow == null) ? "" : dlg.flow.getProperty("Name").toString());
    }

    @Override
    public void firstdo()
    {
        OBoxEditBlocProcessSource dlg = getDlg();

        toDlg(dlg);
        if (!dlg.DoModal())
        {
            withoutEffect = true;
            return;
        }
        fromDlg(dlg);

        // compile entry log
        OCompilHelper oCompil = getCompilHelper();
        oCompil.init(_doc.getLogicalManager(), _log);
        oCompil.setParsingType(4);
        oCompil.setTarget(1);
        
        // An empty flow, for example when no logical was chosen, is not compiled but is still
        // applied.
        if (_newFlow != null && _newFlow.getText() != null && _newFlow.getText().length() > 0)
            oCompil.action(_newFlow);
        
        myRedo();
    }

    /**
     * A single helper is shared by all instances; it is created lazily and returned without any
     * setup.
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
    
    private void myRedo()
    {
        DataManager math = _doc.getLogicalManager();

        LogEvent evt = new LogEvent(_log, true);

        math.willBeModified(evt);

        redoProperties();

        math.modified(evt);

        // The old flow is detached before the new one is attached, after the Flow property already
        // points to the new object.
        _oldFlow.detachs();
        _newFlow.attachs();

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

        // Undo mirrors myRedo: the new flow is detached and the old one is reattached.
        _newFlow.detachs();
        _oldFlow.attachs();

        _doc.setModified(true);
        refresh();
    }

    @Override
    public void redo()
    {
        // No side commands exist here, so redo only reapplies the new properties and flow.
        myRedo();
    }

    protected void undoProperties()
    {
        _log.setProperty("ID", new CvtLong(_oldID));
        _log.setProperty("Name", _oldName);
        _log.setProperty("AutoName", new CvtBool(_oldAutoName));
        _log.setProperty("Desc", _oldDesc);
        _log.setProperty("Flow", _oldFlow);
    }

    protected void redoProperties()
    {
        _log.setProperty("ID", new CvtLong(_newID));
        _log.setProperty("Name", _newName);
        _log.setProperty("AutoName", new CvtBool(_newAutoName));
        _log.setProperty("Desc", _newDesc);
        _log.setProperty("Flow", _newFlow);
    }

    protected ToolGraph _graph;
    protected Logical _log;

    protected long _oldID;
    protected long _newID;
    protected String _oldName;
    protected String _newName;
    protected boolean _oldAutoName;
    protected boolean _newAutoName;
    protected String _oldDesc;
    protected String _newDesc;
    protected FormatLogicals _oldFlow;
    protected FormatLogicals _newFlow;
}
