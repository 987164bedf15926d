package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;

import Petri.Doc.PNetManager;
import Petri.Doc.PToolTrans;

import Petri12.Box.QBoxPropTransition;
import Petri12.Doc.QLogTrans;
import Petri12.QCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;

public class QCmdPropertyTransition extends Command {
  // Members

  // Logical transitions modified
  private QLogTrans _logTrans;

  // Formated Logicals
  private Collection<FormatLogicals> _oldFormatLogicals;
  private Collection<FormatLogicals> _newFormatLogicals;

  // Commands used to modify properties
  protected CmdArray _otherCmds;

  // Properties
  private long _oldID;
  private long _newID;
  private boolean _oldAutoName;
  private boolean _newAutoName;
  private String _oldName;
  private String _newName;
  private FormatLogicals _oldMsgIn;
  private FormatLogicals _newMsgIn;
  private FormatLogicals _oldMsgOut;
  private FormatLogicals _newMsgOut;
  private FormatLogicals _oldPrio;
  private FormatLogicals _newPrio;
  private FormatLogicals _oldKeepMem;
  private FormatLogicals _newKeepMem;
  private Law _oldDelay;
  private Law _newDelay;
  private Law _oldFire;
  private Law _newFire;
  private boolean _oldHst;
  private boolean _newHst;
  private boolean _oldSpecifRes;
  private boolean _newSpecifRes;
  private boolean _oldMem;
  private boolean _newMem;
  private boolean _oldSeq;
  private boolean _newSeq;
  private long _oldLimit;
  private long _newLimit;
  private FormatLogicals _oldEqui;
  private FormatLogicals _newEqui;
  private String _oldDesc;
  private String _newDesc;
  private boolean _oldDyn;
  private boolean _newDyn;

  // Constructor
  public QCmdPropertyTransition(Document doc, PToolTrans trans) {
    // Heritage
    super(doc);

    // Initialize fields
    _logTrans = (QLogTrans) doc.getMediator().getLogical(trans);
    _oldFormatLogicals = new ArrayList<FormatLogicals>();
    _newFormatLogicals = new ArrayList<FormatLogicals>();
    _otherCmds = new CmdArray(doc);
  }

  private static QBoxPropTransition _dlg = null;
  protected static int _codeRefresh = -1;

  protected QBoxPropTransition getDlg() {
    // One dialog instance is shared and rebuilt only after the application's refresh code changes.
    if (_dlg == null || _doc.getAppl().getCodeRefresh() != _codeRefresh) {
      _dlg = new QBoxPropTransition(_doc.getAppl().getFrame());
      _codeRefresh = _doc.getAppl().getCodeRefresh();
    }
    return _dlg;
  }

  @Override
  public void firstdo() {
    // Create the modal dialog box
    QBoxPropTransition dlg = getDlg();

    // Set the dialog box properties
    toDlg(dlg);

    // Get the new properties of the transition
    if (!dlg.DoModal()) {
      // The dialog may already have run its own commands through _otherCmds; cancelling rolls
      // those back before the command is flagged as having no effect.
      _otherCmds.undo();
      withoutEffect = true;
      return;
    }

    // Get properties from the modal dialog's datas
    fromDlg(dlg);

    // Verify and compile
    compile();

    // Apply the properties; the other commands have already been done by the dialog.
    redoWithoutOtherCmds();

  }

  // Methods used by firstdo

  /**
   * Fill properties dialog
   * 
   * @param dlg The dialog
   */
  protected void toDlg(QBoxPropTransition dlg) {
    // Fill the dialog box
    dlg.init(_logTrans, _doc.getLogicalManager(), _otherCmds);

    // Save old properties and put them in the dialog box
    _oldName = dlg._name = (String) _logTrans.getProperty("Name");
    _oldID = dlg._ID = ((CvtLong) _logTrans.getProperty("ID")).Int();
    _oldAutoName = dlg._autoName = _logTrans.getBoolProperty("AutoName");
    _oldDelay = (Law) _logTrans.getProperty("Delay");
    // Laws are cloned into the dialog so edits there cannot alter _oldDelay or _oldFire, which
    // undo restores.
    dlg.delay = _oldDelay.clone();
    _oldFire = (Law) _logTrans.getProperty("Fire");
    dlg.fire = _oldFire.clone();
    _oldHst = dlg.hst = _logTrans.getBoolProperty("Histo");
    _oldMem = dlg.mem = _logTrans.getBoolProperty("Memory");
    _oldDyn = dlg.dyn = _logTrans.getBoolProperty("Dyn");
    _oldSpecifRes = dlg.specifRes = _logTrans.getBoolProperty("SpecifResult");
    _oldMsgIn = (FormatLogicals) _logTrans.getProperty("MsgIn");
    _oldMsgOut = (FormatLogicals) _logTrans.getProperty("MsgOut");
    // The dialog works on text; the old FormatLogicals objects are kept for undo and for user
    // bookkeeping.
    dlg.msgOut = _oldMsgOut.getFormatedText();
    dlg.msgIn = _oldMsgIn.getFormatedText();
    _oldPrio = (FormatLogicals) _logTrans.getProperty("Prio");
    dlg.prio = _oldPrio.getFormatedText();
    _oldKeepMem = (FormatLogicals) _logTrans.getProperty("Amne");
    dlg.keepmem = _oldKeepMem.getFormatedText();
    _oldSeq = dlg.seq = ((CvtBool) _logTrans.getProperty("Seq")).Bool();
    _oldLimit = dlg.limit = ((CvtLong) _logTrans.getProperty("Limit")).Long();
    _oldEqui = (FormatLogicals) _logTrans.getProperty("Equi");
    dlg.equi = _oldEqui.getFormatedText();
    _oldDesc = dlg.desc = (String) _logTrans.getProperty("Desc");
  }

  /**
   * Recup changed properties from dialog
   * 
   * @param dlg The dialog
   */
  protected void fromDlg(QBoxPropTransition dlg) {
    _newName = dlg._name;
    _newID = dlg._ID;
    _newAutoName = dlg._autoName;
    _newDelay = dlg.delay.clone();
    _newFire = dlg.fire.clone();
    _newHst = dlg.hst;
    _newMem = dlg.mem;
    _newDyn = dlg.dyn;
    _newSpecifRes = dlg.specifRes;

    // A blank or whitespace-only message is stored as an empty FormatLogicals rather than the raw
    // blank text.
    if (dlg.msgIn.trim().length() > 0) {
      _newMsgIn = new FormatLogicals(dlg.msgIn);
    } else {
      _newMsgIn = new FormatLogicals("");
    }

    if (dlg.msgOut.trim().length() > 0) {
      _newMsgOut = new FormatLogicals(dlg.msgOut);
    } else {
      _newMsgOut = new FormatLogicals("");
    }
    _newPrio = new FormatLogicals(dlg.prio);
    _newKeepMem = new FormatLogicals(dlg.keepmem);
    _newSeq = dlg.seq;
    _newLimit = dlg.limit;
    _newEqui = new FormatLogicals(dlg.equi);
    _newDesc = dlg.desc;
  }

  /**
   * @return helper used to compile(verify) scripts.
   */
  protected QCompilHelper getCompilHelper() {
    QCompilHelper compiler = (QCompilHelper) _doc.getLogicalManager().getCompileHelper();
    compiler.init(_doc.getLogicalManager(), _logTrans);
    return compiler;
  }

  // Verify and compile datas
  private void compile() {

    // Get compile helper
    QCompilHelper qCompil = getCompilHelper();

    // Verify the FormatLogicals

    // Verify MsgIn
    qCompil.setTarget(2);
    qCompil.action(_newMsgIn);

    // Verify MsgOut
    if (_newSeq)
      qCompil.setTarget(7);
    else
      qCompil.setTarget(4);
    qCompil.action(_newMsgOut);

    // Verify Delay
    qCompil.setTarget(2);
    _newDelay.compilFormat(qCompil);

    // Verify Fire
    _newFire.compilFormat(qCompil);

    // Verify Prio
    qCompil.setTarget(1);
    qCompil.action(_newPrio);

    // Verify Memory
    qCompil.setTarget(1);
    qCompil.action(_newKeepMem);

    // Verify equi
    qCompil.action(_newEqui);

    // Recup old Formated Logicals
    RecupFL recupFl = new RecupFL(_oldFormatLogicals);
    recupFl.action(_oldMsgIn);
    recupFl.action(_oldMsgOut);
    _oldDelay.compilFormat(recupFl);
    _oldFire.compilFormat(recupFl);
    recupFl.action(_oldPrio);
    recupFl.action(_oldKeepMem);
    recupFl.action(_oldEqui);

    // Recup new Formated Logicals
    RecupFL recupFl1 = new RecupFL(_newFormatLogicals);
    recupFl1.action(_newMsgIn);
    recupFl1.action(_newMsgOut);
    _newDelay.compilFormat(recupFl1);
    _newFire.compilFormat(recupFl1);
    recupFl1.action(_newPrio);
    recupFl1.action(_newKeepMem);
    recupFl1.action(_newEqui);
  }

  /**
   * Undo properties modifications
   */
  @Override
  public void undo() {
    // Undo others commands
    _otherCmds.undo();

    // Notify manager whe begin manipulations
    PNetManager mng = (PNetManager) _doc.getLogicalManager();
    LogEvent evt = new LogEvent(_logTrans, true);
    mng.willBeModified(evt);

    // Restore old properties
    undoProperties();

    // Update FormatLogicals
    FormatLogicals.delUsers(_newFormatLogicals);
    FormatLogicals.addUsers(_oldFormatLogicals);

    // Notify manager we modify the log
    mng.modified(evt);

    _doc.setModified(true);

    refresh();
  }

  /**
   * Redo properties modifications
   */
  @Override
  public void redo() {
    // Redo properties
    redoWithoutOtherCmds();

    // Redo others commands
    _otherCmds.redo();
  }

  /**
   * Redo properties modifications, without redoing the other commands.
   */
  protected void redoWithoutOtherCmds() {
    // Notify manager whe begin manipulations
    PNetManager mng = (PNetManager) _doc.getLogicalManager();
    LogEvent evt = new LogEvent(_logTrans, true);
    mng.willBeModified(evt);

    // Redo properties
    redoProperties();

    // Update FormatLogicals
    FormatLogicals.delUsers(_oldFormatLogicals);
    FormatLogicals.addUsers(_newFormatLogicals);

    // Notify manager we have finished the modifications
    mng.modified(evt);

    _doc.setModified(true);

    refresh();
  }

  /**
   * Set new transition properties
   */
  protected void redoProperties() {
    _logTrans.setProperty("Name", _newName);
    _logTrans.setProperty("ID", new CvtLong(_newID));
    _logTrans.setProperty("AutoName", new CvtBool(_newAutoName));
    _logTrans.setProperty("Delay", _newDelay);
    _logTrans.setProperty("Fire", _newFire);
    _logTrans.setProperty("Histo", new CvtBool(_newHst));
    _logTrans.setProperty("Memory", new CvtBool(_newMem));
    _logTrans.setProperty("Dyn", new CvtBool(_newDyn));
    _logTrans.setProperty("MsgIn", _newMsgIn);
    _logTrans.setProperty("MsgOut", _newMsgOut);
    _logTrans.setProperty("Prio", _newPrio);
    _logTrans.setProperty("Amne", _newKeepMem);
    _logTrans.setProperty("Seq", new CvtBool(_newSeq));
    _logTrans.setProperty("Limit", new CvtLong(_newLimit));
    _logTrans.setProperty("Equi", _newEqui);
    _logTrans.setProperty("Desc", _newDesc);
    _logTrans.setProperty("SpecifResult", new CvtBool(_newSpecifRes));
    // Called after all properties are set, as the type update may read several of them.
    _logTrans.updateIECCType();
  }

  /**
   * Restore old transition properties
   */
  protected void undoProperties() {
    // Restore old properties
    _logTrans.setProperty("Name", _oldName);
    _logTrans.setProperty("ID", new CvtLong(_oldID));
    _logTrans.setProperty("AutoName", new CvtBool(_oldAutoName));
    _logTrans.setProperty("Delay", _oldDelay);
    _logTrans.setProperty("Fire", _oldFire);
    _logTrans.setProperty("Histo", new CvtBool(_oldHst));
    _logTrans.setProperty("Memory", new CvtBool(_oldMem));
    _logTrans.setProperty("Dyn", new CvtBool(_oldDyn));
    _logTrans.setProperty("SpecifResult", new CvtBool(_oldSpecifRes));
    _logTrans.setProperty("MsgIn", _oldMsgIn);
    _logTrans.setProperty("MsgOut", _oldMsgOut);
    _logTrans.setProperty("Prio", _oldPrio);
    _logTrans.setProperty("Amne", _oldKeepMem);
    _logTrans.setProperty("Seq", new CvtBool(_oldSeq));
    _logTrans.setProperty("Limit", new CvtLong(_oldLimit));
    _logTrans.setProperty("Equi", _oldEqui);
    _logTrans.setProperty("Desc", _oldDesc);
    _logTrans.updateIECCType();
  }

  /**
   * Check if the command can be undone.
   *
   * @return true
   */
  @Override
  public boolean isUndoable() {
    return true;
  }
}
