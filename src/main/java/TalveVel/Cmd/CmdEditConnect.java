/*
 * An undoable command that edits a connect's ID, Name, AutoName, K-of-N value and gate type
 * through a modal dialog. The constructor records the graphic and its logical object, and decides
 * whether K-of-N and gate type changes apply to this connect. firstdo copies the current values
 * into the dialog and shows it. If the user confirms, it keeps the dialog's values and calls redo.
 * redo and undo write the new or old values between willBeModified and modified notifications on
 * the document's data manager, then refresh the graphic. Both use three parallel arrays for the
 * event, and these arrays must keep the same property order.
 */
package TalveVel.Cmd;

import TalveVel.Box.BoxEditConnect;
import TalveVel.Doc.BToolConnect;

import Bool.Doc.GateType;

import Cvt.Appl;
import Cvt.Bloc.LogConnect;
import Cvt.Bloc.ToolConnect;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;

public class CmdEditConnect extends Command {

  protected ToolGraph _graph;
  protected Logical _log;
  protected CvtLong _oldID;
  protected CvtLong _newID;
  protected String _oldName;
  protected String _newName;
  protected CvtBool _oldAutoName;
  protected CvtBool _newAutoName;
  protected CvtLong _oldK;
  protected CvtLong _newK;

  protected boolean _gateTypeEnable;

  protected GateType _oldGateType;

  protected GateType _newGateType;

  protected boolean _KofNEnable;

  public CmdEditConnect(Document doc, ToolConnect graph) {
    super(doc);
    _graph = graph;
    _log   = doc.getMediator().getLogical(graph);
    // K-of-N is only offered when the connect has more than one previous node. For example, with 3
    // inputs K is read and written, and with 1 input it is never touched.
    _KofNEnable = ((LogConnect)_log).getCountPrev() > 1;
    // Gate type values are written back only when the graphic is a BToolConnect.
    _gateTypeEnable = (graph instanceof BToolConnect);
  }

  /**
   * One dialog is shared by every instance and reused across commands, together with the refresh
   * code it was built under.
   */
  private static BoxEditConnect _dlg = null;
  protected static int _codeRefresh = -1;
  protected BoxEditConnect getDlg(){
    Appl appl = _doc.getAppl();
    Window currentModal = appl.getCurrentModal();
    // The dialog is rebuilt when none exists yet, when the application's refresh code has changed
    // since it was built, or when the current modal window is no longer its parent.
    if (_dlg == null || appl.getCodeRefresh()!= _codeRefresh ||
        _dlg.getParentWindow() != currentModal) {
      _dlg = BoxEditConnect.create(currentModal);
      _dlg._KofNEnable = _KofNEnable;
      _codeRefresh  = _doc.getAppl().getCodeRefresh();
    }
    return _dlg;
  }


  @Override
public boolean isUndoable()   { return true; }

  @Override
public void firstdo() {
    BoxEditConnect dlg = getDlg();

    _oldID       = (CvtLong)_log.getProperty("ID");
    dlg._ID      = _oldID.Int();
    _oldName     = dlg._name = (String)_log.getProperty("Name");
    _oldAutoName = new CvtBool(_log.getBoolProperty("AutoName"));
    dlg._autoName  = _oldAutoName.Bool();
    
    // This is set again on every call because the cached dialog may have been built by a command
    // for a connect with a different input count.
    dlg._KofNEnable = _KofNEnable;
    if(_KofNEnable) {
      _oldK = (CvtLong)_log.getProperty("KofN");
      dlg._K = _oldK.Int();
    }
    dlg._gateTypeEnable = _gateTypeEnable;
    // The old gate type is read even when gate type editing is disabled, so the event arrays
    // always carry a value for it.
    _oldGateType        = (GateType)_log.getProperty("type");
    dlg._gateType       = _oldGateType;

    dlg.setDataManager(_doc.getLogicalManager());
    dlg.setLogical(_log);
    // On cancel the command is flagged as having no effect, and the new values stay null, so redo
    // is never reached.
    if (!dlg.DoModal()) {
      withoutEffect = true;
      return;
    }

    _newID       = new CvtLong(dlg._ID);
    _newName     = dlg._name;
    _newAutoName = new CvtBool(dlg._autoName);
    // The new K is built from the dialog even when K-of-N is disabled, but redo only writes it
    // when it is enabled.
    _newK        = new CvtLong(dlg._K);
    _newGateType = dlg._gateType;

    redo();
  }

  @Override
public void undo() {
    DataManager mng = _doc.getLogicalManager();
    // The clip area is added before and after the change so that both the old bounds and the new
    // bounds get repainted.
    addClipArea(_graph.getBounds(true));
    // The old and new arrays are swapped compared with redo, so the event describes the change
    // back from the new values to the old ones.
    LogEvent evt = new LogEventMultiProp(_log,getModifiedProps(),
                                         getNewValues(), getOldValues(),true);
    mng.willBeModified(evt);
    _log.setProperty("ID",_oldID);
    _log.setProperty("Name",_oldName);
    _log.setProperty("AutoName",_oldAutoName);
    if(_KofNEnable)
      _log.setProperty("KofN",_oldK);
    if(_gateTypeEnable)
      _log.setProperty("type",_oldGateType);

    mng.modified(evt);
    _graph.updateRessources(null);
    addClipArea(_graph.getBounds(true));
    if (_graph instanceof ToolNode) {
      ((ToolNode)_graph).notifyObservers(2);
    }
    _doc.setModified(true);
    refresh();
  }

  @Override
public void redo() {
    DataManager mng = _doc.getLogicalManager();
    addClipArea(_graph.getBounds(true));
    LogEvent evt = new LogEventMultiProp(_log,getModifiedProps(),
                                         getOldValues(), getNewValues(),true);
    mng.willBeModified(evt);
    _log.setProperty("ID",_newID);
    _log.setProperty("Name",_newName);
    _log.setProperty("AutoName",_newAutoName);
    if(_KofNEnable)
      _log.setProperty("KofN",_newK);
    if(_gateTypeEnable)
      _log.setProperty("type",_newGateType);
    mng.modified(evt);
    _graph.updateRessources(null);
    addClipArea(_graph.getBounds(true));
    if (_graph instanceof ToolNode)
      ((ToolNode)_graph).notifyObservers(2);
    _doc.setModified(true);
    refresh();
  }

  protected String[] getModifiedProps() {
    // Positions must match getOldValues and getNewValues. KofN and type are always listed, even
    // when they were not written, so the old K may be null here.
    return new String[]{"ID", "Name","AutoName","KofN","type"};
  }

  protected Object[] getOldValues() {
    return new Object[]{_oldID, _oldName,_oldAutoName,_oldK,_oldGateType};
  }

  protected Object[] getNewValues() {
    return new Object[]{_newID,_newName,_newAutoName,_newK, _newGateType};
  }

}
