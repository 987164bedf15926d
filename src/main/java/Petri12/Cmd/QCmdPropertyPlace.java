/*
 * Edits a place's logical properties (name, ID, initial token count "Init" kept as jets, and the
 * auto-name flag) as an undoable command, using a modal dialog shared by all instances. firstdo
 * copies the current values into both the dialog and the _old fields, then shows the dialog. If
 * the user confirms, it records the _new fields and applies them. undo and redo write back the old
 * or new set in the same way, each time between willBeModified and modified on the net manager.
 */
package Petri12.Cmd;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;

import Petri.Doc.PLogPlace;
import Petri.Doc.PToolPlace;

import Petri12.Box.QBoxPropPlace;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;

public class QCmdPropertyPlace extends Command {
  protected PToolPlace _place;
  protected PLogPlace _log;

  protected String _oldName;
  protected String _newName;
  protected boolean _oldAutoName, _newAutoName;
  protected long _oldID, _newID;

  protected long _oldJets, _newJets;

  protected Appl _appl;

  public QCmdPropertyPlace(Document doc, QToolPlace place) {
    super(doc);
    _appl = doc.getAppl();
    _place = place;
    _log = (PLogPlace) doc.getMediator().getLogical(place);
  }

  /**
   * Static, so every instance shares one dialog; it is rebuilt when it is missing or when the
   * application's refresh code differs from the one it was built with.
   */
  private static QBoxPropPlace _dialog = null;
  protected static int _codeRefreshDlg = -1;

  protected QBoxPropPlace getDlg() {
    if (_dialog == null || _doc.getAppl().getCodeRefresh() != _codeRefreshDlg) {
      _dialog = new QBoxPropPlace(_doc.getAppl().getFrame());
      _codeRefreshDlg = _doc.getAppl().getCodeRefresh();
    }
    return _dialog;
  }

  @Override
  public boolean isUndoable() {
    return true;
  }

  @Override
  public void firstdo() {
    QBoxPropPlace dlg = getDlg();
    _oldName = dlg._name = (String) _log.getProperty("Name");
    // The ID is read with Int() and widened into the long fields.
    _oldID = dlg._ID = ((CvtNumber) _log.getProperty("ID")).Int();
    _oldJets = dlg.jets = ((CvtNumber) _log.getProperty("Init")).Long();
    _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
    dlg.setLogical(_log);
    dlg.setDataManager(_doc.getLogicalManager());

    // Cancelling marks the command withoutEffect before any property has been touched, so there is
    // nothing to roll back.
    if (!dlg.DoModal()) {
      withoutEffect = true;
      return;
    }

    _newName = dlg._name;
    _newID = dlg._ID;
    _newJets = dlg.jets;
    _newAutoName = dlg._autoName;

    QNetManager mng = (QNetManager) _doc.getLogicalManager();
    LogEvent evt = new LogEvent(_log, true);
    // The same event brackets all four setProperty calls, so the manager sees a single
    // modification of the place.
    mng.willBeModified(evt);

    _log.setProperty("Name", _newName);
    _log.setProperty("ID", new CvtLong(_newID));
    _log.setProperty("Init", new CvtLong(_newJets));
    _log.setProperty("AutoName", new CvtBool(_newAutoName));

    mng.modified(evt);

    // Only a change in the initial token count notifies the parents; a renamed or renumbered place
    // does not trigger that update.
    if (_oldJets != _newJets) {
      _log.fireParentsUpdateData();
    }

    _doc.setModified(true);
    refresh();
  }

  @Override
  public void undo() {
    QNetManager mng = (QNetManager) _doc.getLogicalManager();
    LogEvent evt = new LogEvent(_log, true);
    mng.willBeModified(evt);

    _log.setProperty("Name", _oldName);
    _log.setProperty("ID", new CvtLong(_oldID));
    _log.setProperty("Init", new CvtLong(_oldJets));
    _log.setProperty("AutoName", new CvtBool(_oldAutoName));

    mng.modified(evt);

    // The test compares the same old and new pair as firstdo, so undo and redo notify parents
    // exactly when the first run did.
    if (_oldJets != _newJets) {
      _log.fireParentsUpdateData();
    }
    _doc.setModified(true);
    refresh();
  }

  @Override
  public void redo() {
    QNetManager mng = (QNetManager) _doc.getLogicalManager();
    LogEvent evt = new LogEvent(_log, true);
    mng.willBeModified(evt);

    _log.setProperty("Name", _newName);
    _log.setProperty("ID", new CvtLong(_newID));
    _log.setProperty("Init", new CvtLong(_newJets));
    _log.setProperty("AutoName", new CvtBool(_newAutoName));

    mng.modified(evt);

    if (_oldJets != _newJets) {
      _log.fireParentsUpdateData();
    }
    _doc.setModified(true);
    refresh();
  }
}
