/*
 * Replaces the "Args" list of definitions on a tab logical as an undoable command, and concrete
 * subclasses supply clone. firstdo verifies each non-empty new definition and compiles the new
 * ones. It then collects the logicals referenced by the new and old lists into _addLogs and
 * _delLogs, and applies the list between manager notifications. Internal commands (_internalsCmds)
 * are undone on abandon, redone before the property on redo, and undone after it on undo. The
 * command also writes itself as a modifier-cmd XML element, and it is rebuilt from that element
 * through readCommandXML and addLogProp.
 */
package Petri12.Cmd;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdPropertyCode;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsRecupData;
import Cvt.Logical.Logical;

import Moca.Moca12Verifier;

import Petri.Doc.PLogTab;

import Petri12.QHelpVerifyEvaluation;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public abstract class QCmdTabAbstractDefine extends CmdPropertyCode implements CmdLogModifier {
  protected List<FormatLogicals> _oldDef;
  protected List<FormatLogicals> _newDef;

  /**
   * Copies the caller's list, so later changes to that list do not alter what this command
   * applies.
   */
  public QCmdTabAbstractDefine(Document doc, PLogTab log, List<FormatLogicals> newDef) {
    super(doc);
    _log = log;
    _newDef = new ArrayList<FormatLogicals>(newDef);
  }

  /**
   * Starts with no logical and an empty list; readCommandXML sets the logical and addLogProp fills
   * the definitions.
   */
  public QCmdTabAbstractDefine(Document doc) {
    this(doc, null, new ArrayList<FormatLogicals>());
  }

  @Override
  public abstract QCmdTabAbstractDefine clone();

  protected QHelpVerifyEvaluation _vEvaluate = null;

  /**
   * The helper object is reused, but its manager, commands and parent window are reset on every
   * call so they match the current document and modal window.
   */
  protected QHelpVerifyEvaluation getEvaluate() {
    if (_vEvaluate == null)
      _vEvaluate = new QHelpVerifyEvaluation();
    _vEvaluate.setManager(_doc.getLogicalManager());
    _vEvaluate.setCmds(_internalsCmds);
    _vEvaluate.setParent(_doc.getAppl().getCurrentModal());
    return _vEvaluate;
  }

  protected void verifyEvaluation(QHelpVerifyEvaluation vEvaluate, String key) {
    Moca12Verifier.verifyEvaluation(vEvaluate, key);
  }

  /**
   * Definitions whose text is empty are skipped. The method returns false only when the user
   * interrupts, and any later definitions are then left unchecked; with three definitions and an
   * interrupt on the first, the other two are never evaluated.
   */
  protected boolean verifyEvaluation() {
    QHelpVerifyEvaluation vEvaluate = getEvaluate();
    for (final FormatLogicals frm : _newDef) {
      String txt = frm.toString();
      if (txt.isEmpty())
        continue;
      vEvaluate.setTarget(1);
      vEvaluate.setCode(txt);
      verifyEvaluation(vEvaluate, "GLOBAL_DEFINITION");
      if (vEvaluate.getUserInterrupt())
        return false;
    }
    return true;
  }

  @Override
  public void firstdo() {
    _oldDef = (List) _log.getProperty("Args");
    // && binds tighter than ||, so the command is abandoned when both lists are empty or when
    // verification is interrupted. Because of short-circuiting, verification never runs when both
    // lists are empty.
    if (_newDef.isEmpty() && _oldDef.isEmpty() || !verifyEvaluation()) {
      _internalsCmds.undo();
      withoutEffect = true;
      return;
    }
    myFirstDo();
    // An override of myFirstDo can set withoutEffect to stop here, before any property changes.
    if (withoutEffect)
      return;
    redoWithoutOtherCmds();
  }

  protected void myFirstDo() {
    FormatLogsCompileHelper qCompil = getCompilHelper();
    qCompil.setTarget(1);

    for (final FormatLogicals frm : _newDef) {
      qCompil.action(frm);
    }
    FormatLogsRecupData qRecup = getRecupHelper();
    // One recup helper serves both passes. init points it at a fresh list, so new logicals are
    // gathered first and old ones second.
    ArrayList allNewLog = new ArrayList();
    qRecup.init(allNewLog);
    for (final FormatLogicals frm : _newDef) {
      qRecup.action(frm);
    }
    ArrayList allOldLog = new ArrayList();
    qRecup.init(allOldLog);
    for (final Object frm : _oldDef) {
      // The old list comes raw from the property, so only its FormatLogicals entries are scanned.
      if (frm instanceof FormatLogicals) {
        qRecup.action((FormatLogicals) frm);
      }
    }
    _delLogs = allOldLog;
    _addLogs = allNewLog;
  }

  protected void undoProperties() {
    _log.setProperty("Args", _oldDef);
  }

  protected void redoProperties() {
    _log.setProperty("Args", _newDef);
  }

  @Override
  public void undo() {
    LogEvent evt = new LogEvent(_log, true);
    _doc.getLogicalManager().willBeModified(evt);
    // Mirrors redo: the new logicals lose their users before the old list returns, then the old
    // logicals regain theirs.
    FormatLogicals.delUsers(_addLogs);
    undoProperties();
    FormatLogicals.addUsers(_delLogs);
    _doc.getLogicalManager().modified(evt);

    // Internal commands are undone after the property is restored, the reverse of redo, which
    // redoes them first.
    undoOtherCmds();

    _log.fireParentsUpdateData();
    _doc.setModified(true);
    refresh();
  }

  protected void redoWithoutOtherCmds() {
    LogEvent evt = new LogEvent(_log, true);
    _doc.getLogicalManager().willBeModified(evt);
    FormatLogicals.delUsers(_delLogs);
    redoProperties();
    FormatLogicals.addUsers(_addLogs);
    _doc.getLogicalManager().modified(evt);
    _log.fireParentsUpdateData();
    _doc.setModified(true);
    refresh();
  }

  @Override
  public void redo() {
    redoOtherCmds();
    redoWithoutOtherCmds();
  }

  // XMLHelperWriter

  @Override
  public Command getCommand() {
    return this;
  }

  @Override
  public void saveCommandToXML(IndentWriter out) throws IOException {
    out.append("<modifier-cmd ");
    writeAttributs(out);
    out.append(">");
    out.append("\n");
    out.addIndent(1);
    // Each definition is written as its own "Args" property element; on reading, addLogProp
    // appends them back to _newDef in the same order.
    for (int i = 0; i < _newDef.size(); i++) {
      FormatLogicals fl = _newDef.get(i);
      fl.writeLogPropertyXML(out, "Args");
      out.append("\n");
    }
    out.addIndent(-1);
    out.append("</modifier-cmd>");
  }

  protected void writeAttributs(IndentWriter out) throws IOException {

    out.append("propkey=\"");
    out.append("Args");
    out.append("\" ");
    out.append("class=\"");
    out.append(getXMLID());
    out.append("\" log=\"");
    // The log attribute holds the logical's "$Create" value, which readCommandXML reads back as a
    // long key into the logicals map.
    out.append(_log.getProperty("$Create").toString());

    out.append("\" ");
  }

  @Override
  public void readCommandXML(Map attMAp, XMLHelperReader helper) throws SAXParseException {
    _log = helper.getLogicalsMap().get(helper.getLongAttribut(attMAp, "log"));
  }

  @Override
  public void addLogProp(Object prop) {
    // Guards the append in case the list was never created, for example when the command is built
    // from XML.
    if (_newDef == null)
      _newDef = new ArrayList<FormatLogicals>();
    _newDef.add((FormatLogicals) prop);
  }

  @Override
  public Object getNewProperty() {
    return _newDef;
  }

  @Override
  public String getPropertyKey() {
    return "Args";
  }
}
