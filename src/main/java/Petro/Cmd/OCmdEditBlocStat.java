/*
 * Edits a stat block's logical through a modal dialog, as an undoable command. firstdo fetches the
 * shared dialog, and toDlg stores the current properties both in the _old fields and in the
 * dialog. Once the dialog is accepted, fromDlg builds the _new values, compiles their formula
 * texts with the shared OCompilHelper and applies a separate command for the Logicals property.
 * myRedo and undo write one snapshot or the other between the data manager's willBeModified and
 * modified calls, and move FormatLogicals user registration between the old and new collections.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocStat;
import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.Blocs.OToolBlocStat;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("primitive")
public class OCmdEditBlocStat extends Command {

   /**
    * _log is the logical the mediator returns for this tool, cast to OLogBlocStat; every property
    * read and write goes through it.
    */
   protected OToolBlocStat                _graph;
   protected OLogBlocStat                 _log;

   /**
    * Formulas the logical held before the edit: the period, the start conditions, and each event's
    * min and max delay. toDlg fills it, myRedo drops their users and undo registers them again.
    */
   protected Collection<FormatLogicals>   _oldFormatLogicals;

   protected Collection<FormatLogicals>   _newFormatLogicals;

   /**
    * Commands the dialog runs while open, handed over by setOtherCommands; they are undone on
    * cancel and in undo, and redone after myRedo in redo.
    */
   protected CmdArray                     _otherCmds;
   protected OConditionSet                _oldCondUserStart;
   protected OConditionSet                _newCondUserStart;
   protected long                         _oldID;
   protected long                         _newID;
   protected String                       _oldName;
   protected String                       _newName;
   protected boolean                      _oldAutoName;
   protected boolean                      _newAutoName;
   protected String                       _oldDesc;
   protected String                       _newDesc;
   protected FormatLogicals               _oldPeriodFqc;
   protected FormatLogicals               _newPeriodFqc;
   protected CvtList<OStatEvent>          _oldStatEvents;

   protected CvtList<OStatEvent>          _newStatEvents;
   protected boolean                      _oldAllComponents;
   protected boolean                      _newAllComponents;

   /**
    * Created and first applied only in fromDlg, so it stays null when the dialog is cancelled;
    * undo and redo test for that.
    */
   private CmdLogModifierFormatLogical    _cmdModifierCollection;

   public OCmdEditBlocStat(Document doc, OToolBlocStat grph) {
      super(doc);
      _graph = grph;
      _log = (OLogBlocStat) doc.getMediator().getLogical(grph);
      _oldFormatLogicals = new ArrayList<>();
      _newFormatLogicals = new ArrayList<>();
      _otherCmds = new CmdArray(doc);
   }

   protected static OBoxEditBlocStat   __dlg         = null;
   protected static int                __codeRefresh = -1;

   /**
    * Reuses the cached dialog unless none exists, the application's refresh code has changed since
    * it was built, or its parent is not the current modal window; otherwise it builds a new one
    * under that window and records the code.
    */
   protected OBoxEditBlocStat getDlg() {
      Appl appl = _doc.getAppl();
      Window currentModal = appl.getCurrentModal();
      if ((__dlg == null) || (appl.getCodeRefresh() != __codeRefresh) || (__dlg.getParentWindow() != currentModal)) {
         __dlg = OBoxEditBlocStat.create(currentModal);
         __codeRefresh = appl.getCodeRefresh();
      }
      return __dlg;
   }

   private static OCompilHelper _oCompil = null;


   /**
    * Built on first call and shared by all instances; fromDlg re-initialises it with the data
    * manager and this logical before compiling.
    */
   public static OCompilHelper getCompilHelper() {
      if (_oCompil == null) {
         _oCompil = new OCompilHelper();
      }

      return _oCompil;
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   /**
    * Each chained assignment sets both the undo snapshot and the dialog's starting value; formula
    * properties reach the dialog only as formatted text.
    */
   protected void toDlg(OBoxEditBlocStat dlg) {
      _oldID = dlg._ID = _log.getLongProperty("ID");
      _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
      _oldName = dlg._name = (String) _log.getProperty("Name");
      _oldDesc = dlg._desc = (String) _log.getProperty("Desc");
      _oldAllComponents = dlg._allComponents = _log.getBoolProperty("AllComps");
      _oldPeriodFqc = _log.getFLProperty("PeriodFqc");
      dlg._periodFqc = _oldPeriodFqc.getFormatedText();

      _oldFormatLogicals.add(_oldPeriodFqc);

      _oldCondUserStart = dlg._condToStart = (OConditionSet) _log.getProperty("UserCondStart");

      _oldFormatLogicals.addAll(_oldCondUserStart.getAllFls());

      _oldStatEvents = _log.getStatEvents();
      // The dialog gets a clone, so _oldStatEvents keeps the list read from the logical for
      // undoProperties to write back.
      dlg._statEvents = _oldStatEvents.clone();

      // Each event adds two entries: with three events, the list holds the period, the condition
      // formulas and six delays.
      for (OStatEvent evt : _oldStatEvents) {
         _oldFormatLogicals.add(evt.getDelayMin());
         _oldFormatLogicals.add(evt.getDelayMax());

      }

      dlg.setLogical(_log);
      dlg.setDataManager(_doc.getLogicalManager());
      dlg.setOtherCommands(_otherCmds);

   }

   /**
    * Formulas are compiled in two passes with different parsing types, the period and delays first
    * and then the start conditions; null formulas and those with null or empty text are skipped.
    */
   protected void fromDlg(OBoxEditBlocStat dlg) {
      _newID = dlg._ID;
      _newName = dlg._name;
      _newAutoName = dlg._autoName;
      _newDesc = dlg._desc;
      _newPeriodFqc = new FormatLogicals(dlg._periodFqc);
      _newFormatLogicals.add(_newPeriodFqc);
      _newStatEvents = new CvtList<>(dlg._statEvents);

      for (OStatEvent evt : _newStatEvents) {
         _newFormatLogicals.add(evt.getDelayMin());
         _newFormatLogicals.add(evt.getDelayMax());

      }

      OCompilHelper oCompil = getCompilHelper();

      // Contruction de la collection des logicals sur chaque composants
      oCompil.init(_doc.getLogicalManager(), _log);

      _newCondUserStart = dlg._condToStart;
      oCompil.setParsingType(3);
      oCompil.setTarget(1);

      for (FormatLogicals fl : _newFormatLogicals) {
         if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0)) {
            oCompil.action(fl);
         }

      }

      // The condition formulas join _newFormatLogicals only after both passes; adding them before
      // the first loop would also compile them under the first parsing type.
      oCompil.setParsingType(2);
      oCompil.setTarget(1);

      for (FormatLogicals fl : _newCondUserStart.getAllFls()) {
         if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0)) {
            oCompil.action(fl);
         }

      }

      _newFormatLogicals.addAll(_newCondUserStart.getAllFls());

      _newAllComponents = dlg._allComponents;
      // With AllComps set, Logicals becomes an empty formula; otherwise it takes the dialog's
      // _logicals. The change is applied here, before myRedo writes the other properties.
      if (_newAllComponents) {
         _cmdModifierCollection = new CmdLogModifierFormatLogical(_doc,
               _log,
               "Logicals",
               new FormatLogicals(""));
      }
      else {
         _cmdModifierCollection = new CmdLogModifierFormatLogical(_doc,
               _log,
               "Logicals",
               dlg._logicals);
      }

      _cmdModifierCollection.firstdo();

   }

   @Override
   public void firstdo() {
      OBoxEditBlocStat dlg = getDlg();
      toDlg(dlg);

      // On cancel, the commands the dialog already ran are rolled back and the command is flagged
      // withoutEffect, skipping fromDlg and myRedo.
      if (!dlg.DoModal()) {
         _otherCmds.undo();

         withoutEffect = true;
         return;
      }

      fromDlg(dlg);

      myRedo();

   }

   /**
    * Shared by firstdo and redo: writes the new snapshot inside one willBeModified/modified pair,
    * then moves user registration from the old formulas to the new ones.
    */
   private void myRedo() {

      DataManager math = _doc.getLogicalManager();
      LogEvent evt = new LogEvent(_log, true);

      math.willBeModified(evt);

      redoProperties();

      math.modified(evt);

      FormatLogicals.delUsers(_oldFormatLogicals);
      FormatLogicals.addUsers(_newFormatLogicals);

      _doc.setModified(true); // pour que le doc se considere modifie et soit sauvable
      refresh();

   }

   /**
    * Mirrors myRedo in reverse. The dialog's commands are undone first, then the old properties
    * are written inside the notification pair and the users are moved back. The Logicals change is
    * undone last, if it had an effect.
    */
   @Override
   public void undo() {

      _otherCmds.undo();

      DataManager math = _doc.getLogicalManager();
      LogEvent evt = new LogEvent(_log, true);

      math.willBeModified(evt);

      undoProperties();

      math.modified(evt);

      FormatLogicals.delUsers(_newFormatLogicals);
      FormatLogicals.addUsers(_oldFormatLogicals);

      // Undo de la modification de la propriete Logicals
      if ((_cmdModifierCollection != null) && !_cmdModifierCollection.noEffect()) {
         _cmdModifierCollection.undo();
      }

      _doc.setModified(true); // pour que le doc se considere modifie et soit sauvable
      refresh();

   }

   /**
    * Properties and users are applied first, then the dialog's commands, then the Logicals change.
    */
   @Override
   public void redo() {

      myRedo();

      _otherCmds.redo();

      // Redo de la modification de la propriete Logicals
      if ((_cmdModifierCollection != null) && !_cmdModifierCollection.noEffect()) {
         _cmdModifierCollection.redo();
      }

      _doc.setModified(true); // pour que le doc se considere modifie et soit sauvable
      refresh();

   }

   /**
    * Restores each property read in toDlg, with ID and the flags wrapped as CvtLong and CvtBool.
    */
   protected void undoProperties() {
      _log.setProperty("ID", new CvtLong(_oldID));
      _log.setProperty("Name", _oldName);
      _log.setProperty("AutoName", new CvtBool(_oldAutoName));
      _log.setProperty("Desc", _oldDesc);
      _log.setProperty("AllComps", new CvtBool(_oldAllComponents));
      _log.setProperty("PeriodFqc", _oldPeriodFqc);
      _log.setProperty("Events", _oldStatEvents);
      _log.setProperty("UserCondStart", _oldCondUserStart);

   }

   protected void redoProperties() {
      _log.setProperty("ID", new CvtLong(_newID));
      _log.setProperty("Name", _newName);
      _log.setProperty("AutoName", new CvtBool(_newAutoName));
      _log.setProperty("Desc", _newDesc);
      _log.setProperty("AllComps", new CvtBool(_newAllComponents));
      _log.setProperty("PeriodFqc", _newPeriodFqc);
      _log.setProperty("Events", _newStatEvents);
      _log.setProperty("UserCondStart", _newCondUserStart);

   }


}
