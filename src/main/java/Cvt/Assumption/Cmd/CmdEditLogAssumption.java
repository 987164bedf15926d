/*
 * Undoable edit of an assumption's properties through a shared BoxEditAssumption dialog. toDlg
 * records the current info, processed flag, date and file set as the old values and loads them
 * into the dialog; fromDlg captures the edited values as the new ones. redoProperties and
 * undoProperties write one set or the other back onto the logical, detaching the file set being
 * replaced and attaching the one installed. Commands the dialog issues are gathered in _dlgCmds
 * and are undone on cancel and replayed with redo. The modified-property list and the old- and
 * new-value lists extend the superclass lists in matching order.
 */
package Cvt.Assumption.Cmd;

import Cvt.Appl;
import Cvt.Assumption.Box.BoxEditAssumption;
import Cvt.Assumption.LogAssumption;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCancelable;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CmdEditLogAssumption extends CmdEditBasicProp implements CmdCancelable{

  private String _oldInfo;
  private String _newInfo;
  private boolean  _oldProcessed;
  private boolean  _newProcessed;
  private long   _oldDate;
  private long   _newDate;

  private FormatLogicals  _oldFiles;
  private FormatLogicals  _newFiles;
  /**
   * Given to the dialog through setCmds, so edits made inside the files panel are recorded here
   * and can be undone with this command.
   */
  private final CmdArray _dlgCmds;
  
  public CmdEditLogAssumption(Document doc, LogAssumption log) {  
    super(doc, log);
    _dlgCmds = new CmdArray(doc);
  }
  
  /**
   * One dialog shared by every instance. It is rebuilt when none exists yet, when the
   * application's refresh code has changed, or when its parent is no longer the current modal
   * window.
   */
  protected static BoxEditAssumption __dlg = null;
  protected static int __codeRefresh = -1;
  @Override
  protected BoxEditAssumption getDlg() {
    Appl appl = _doc.getAppl();
    Window currentModal = appl.getCurrentModal();
    if(__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal){
      __dlg = new BoxEditAssumption(currentModal);
      __codeRefresh = appl.getCodeRefresh();
    }
    return __dlg;
  }

  @Override
  protected void doCancel() {
    // Cancelling also reverts whatever the dialog's sub-commands already changed.
    super.doCancel();
    _dlgCmds.undo();
  }
  
  @Override
  public void redo() {
    // Dialog sub-commands are redone before the properties and undone after them, reversing the
    // order of application.
    _dlgCmds.redo();
    super.redo();
  }

  @Override
  public void undo() {
    // Properties are restored first and the dialog's sub-commands after, the reverse of redo.
    super.undo();
    _dlgCmds.undo();
  }
  
  @Override
  protected void toDlg(BoxEditLogNameIDDesc dlg) {
    super.toDlg(dlg);
    BoxEditAssumption box = (BoxEditAssumption)dlg;
    // Each chained assignment fills the dialog and also keeps the old value for undoProperties.
    box._info = _oldInfo = (String)_log.getProperty(LogAssumption.PROP_INFO);
    box._processed = _oldProcessed = _log.getBoolProperty(LogAssumption.PROP_PROCESSED);
    box._date = _oldDate = _log.getLongProperty(LogAssumption.PROP_PROCESSED_DATE);
    // The whole file set is kept so undo can reattach it; the dialog only receives its list of
    // logicals.
    _oldFiles = _log.getFLProperty(LogAssumption.PROP_FILE);
    box._listSelectFiles = _oldFiles.getLogicals();
    box.setCmds(_dlgCmds);
    box.setDataManager(_doc.getLogicalManager());
    box.setLogical(_log);
  }

  @Override
  protected void fromDlg(BoxEditLogNameIDDesc box) {
    super.fromDlg(box);
    BoxEditAssumption dlg = (BoxEditAssumption)box;
    _newInfo = dlg._info;
    _newProcessed = dlg._processed;
    _newDate = dlg._date;
    // A new ArrayList is built, so the new file set does not share the dialog's list object.
    _newFiles = FormatLogicals.createUnAttachedFormatLogicals(new ArrayList(dlg._listSelectFiles), _log);
  }
  
  @Override
  public void undoProperties() {
    super.undoProperties();
    _log.setProperty(LogAssumption.PROP_INFO, _oldInfo);
    _log.setProperty(LogAssumption.PROP_PROCESSED, new CvtBool(_oldProcessed));
    _log.setProperty(LogAssumption.PROP_PROCESSED_DATE, new CvtLong(_oldDate));
    // The outgoing file set is detached before the old one is put back and reattached;
    // redoProperties does the same with the roles swapped.
    _newFiles.detachs();
    _log.setProperty(LogAssumption.PROP_FILE, _oldFiles);
    _oldFiles.attachs();
  }
  @Override
  public void redoProperties() {
    super.redoProperties();
    _log.setProperty(LogAssumption.PROP_INFO, _newInfo);
    _log.setProperty(LogAssumption.PROP_PROCESSED, new CvtBool(_newProcessed));
    _log.setProperty(LogAssumption.PROP_PROCESSED_DATE, new CvtLong(_newDate));    
    _oldFiles.detachs();
    _log.setProperty(LogAssumption.PROP_FILE, _newFiles);
    _newFiles.attachs();
  }
  
  
  @Override
  protected String[] getModifiedProps() {
    // The three list methods must line up index by index: each appends info, file, processed and
    // date in that order after the superclass entries. For example, with 3 inherited entries,
    // PROP_INFO sits at index 3 and _oldInfo and _newInfo also sit at index 3.
    String[] superModifiedProps = super.getModifiedProps();
    List<Object> modifiedProps = new ArrayList();
    modifiedProps.addAll(Arrays.asList(superModifiedProps));
    modifiedProps.add(LogAssumption.PROP_INFO);
    modifiedProps.add(LogAssumption.PROP_FILE);
    modifiedProps.add(LogAssumption.PROP_PROCESSED);
    modifiedProps.add(LogAssumption.PROP_PROCESSED_DATE);
    return modifiedProps.toArray(new String[modifiedProps.size()]);
  }
  
  @Override
  protected Object[] getOldValues() {
    Object[] oldValues = super.getOldValues();
    List<Object> oldValuesList = new ArrayList();
    oldValuesList.addAll(Arrays.asList(oldValues));
    oldValuesList.add(_oldInfo);
    oldValuesList.add(_oldFiles);
    // The flag and date go in as boxed Boolean and Long, not as the CvtBool and CvtLong wrappers
    // that setProperty receives.
    oldValuesList.add(_oldProcessed);
    oldValuesList.add(_oldDate);
    return oldValuesList.toArray();
  }
  
  @Override
  protected Object[] getNewValues() {
    Object[] newValues = super.getNewValues();
    List<Object> newValuesList = new ArrayList();
    newValuesList.addAll(Arrays.asList(newValues));
    newValuesList.add(_newInfo);
    newValuesList.add(_newFiles);
    newValuesList.add(_newProcessed);
    newValuesList.add(_newDate);
    return newValuesList.toArray();
  }
}
