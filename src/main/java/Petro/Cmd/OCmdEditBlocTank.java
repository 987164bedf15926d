/*
 * Edits a tank block's logical through a modal dialog, as an undoable command. toDlg stores each
 * property both in an _old field and in the dialog. After the dialog is accepted, fromDlg builds
 * the _new values, and myRedo and undo write one snapshot or the other between the data manager's
 * willBeModified and modified calls. Formula properties travel to the dialog as text and come back
 * as new FormatLogicals. fromDlg sorts these into four groups, and the shared OCompilHelper
 * compiles each group with its own parsing type. The flow differs: the dialog handles it as one
 * logical, and that logical's Name becomes the new formula text.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocTank;
import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.Blocs.OToolBlocTank;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({
   "primitive",
   "gcc-rawtypes"
})
public class OCmdEditBlocTank extends Command {

   protected OToolBlocTank           _tool;
   // The logical the mediator returns for _tool, cast to OLogBlocTank; all property reads and
   // writes go through it.
   protected OLogBlocTank            _log;
   // Filled by toDlg with the flow, ten text formulas, the start-condition formulas and
   // OverCapacity; myRedo drops their users and undo registers them again.
   protected Collection<FormatLogicals> _oldFormatLogicals;

   // Filled by fromDlg in group order: flows, constants, expressions, conditions. These formulas
   // gain users in myRedo and lose them in undo.
   protected Collection<FormatLogicals> _newFormatLogicals;

   // Commands the dialog runs while open; undo rolls them back before restoring properties, and
   // redo replays them after myRedo.
   protected CmdArray                _otherCmds;
   protected String                  _oldName;
   protected String                  _newName;
   protected long                    _oldID;
   protected long                    _newID;
   protected boolean                 _oldAutoName;
   protected boolean                 _newAutoName;
   protected String                  _oldDesc;
   protected String                  _newDesc;
   protected FormatLogicals          _oldFlow;
   protected FormatLogicals          _newFlow;
   protected FormatLogicals          _oldNk;
   protected FormatLogicals          _newNk;
   protected FormatLogicals          _oldNkRel;
   protected FormatLogicals          _newNkRel;
   // Flag saved as WithNkRel next to the NkRel formula; the flag and the formula are written
   // independently.
   protected boolean                 _oldWithNkRel;
   protected boolean                 _newWithNkRel;
   protected OConditionSet        _oldCondToStart;
   protected OConditionSet        _newCondToStart;
   // Packing goes to and from the dialog as the object itself, not as text.
   protected OLogBlocTank.Packing         _oldPacking;
   protected OLogBlocTank.Packing         _newPacking;
   protected FormatLogicals          _oldStockInit;
   protected FormatLogicals          _newStockInit;
   protected FormatLogicals          _oldStockNominal;
   protected FormatLogicals          _newStockNominal;
   protected FormatLogicals          _oldStockMax;
   protected FormatLogicals          _newStockMax;
   protected FormatLogicals          _oldNh;
   protected FormatLogicals          _newNh;
   protected FormatLogicals          _oldNb;
   protected FormatLogicals          _newNb;
   protected FormatLogicals          _oldCoeffNh;
   protected FormatLogicals          _newCoeffNh;
   protected FormatLogicals          _oldCoeffNb;
   protected FormatLogicals          _newCoeffNb;
   protected FormatLogicals          _oldStepUpdate;
   protected FormatLogicals          _newStepUpdate;
   protected FormatLogicals          _oldOverCapacity;
   protected FormatLogicals          _newOverCapacity;

   public OCmdEditBlocTank(Document doc, OToolBlocTank tg) {
      super(doc);
      _tool = tg;
      _log = (OLogBlocTank) doc.getMediator().getLogical(tg);
      _oldFormatLogicals = new ArrayList<>();
      _newFormatLogicals = new ArrayList<>();
      _otherCmds = new CmdArray(doc);
   }

   // Shared by all instances and rebuilt by getDlg when it is missing, when the application's
   // refresh code differs from __codeRefresh, or when its parent is not the current modal window.
   protected static OBoxEditBlocTank   __dlg         = null;
   protected static int                __codeRefresh = -1;

   protected OBoxEditBlocTank getDlg() {
      Appl appl = _doc.getAppl();
      Window currentModal = appl.getCurrentModal();
      if ((__dlg == null) || (appl.getCodeRefresh() != __codeRefresh) ||
          (__dlg.getParentWindow() != currentModal)) {
         __dlg = OBoxEditBlocTank.create(currentModal);
         __codeRefresh = appl.getCodeRefresh();
      }
      return __dlg;
   }

   private static OCompilHelper _oCompil = null;


   // Built on first call and shared by all instances; fromDlg re-initialises it with the data
   // manager and this logical before compiling.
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

   // Each chained assignment sets both the undo snapshot and the dialog's starting value; formula
   // properties reach the dialog as formatted text.
   protected void toDlg(OBoxEditBlocTank dlg) {
      _oldID = dlg._ID = _log.getLongProperty("ID");
      _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
      _oldName = dlg._name = (String) _log.getProperty("Name");
      _oldDesc = dlg._desc = (String) _log.getProperty("Desc");

      _oldFlow = _log.getFLProperty("Flow");

      // Only the flow formula's first logical reaches the dialog; fromDlg rebuilds the formula
      // from that logical's Name property.
      dlg._flow = _oldFlow.getFirstLogical();

      _oldNk = _log.getFLProperty("Nk");
      dlg._nk = _oldNk.getFormatedText();
      _oldNkRel = _log.getFLProperty("NkRel");
      dlg._nkRel = _oldNkRel.getFormatedText();
      _oldWithNkRel = dlg._withNkRel = _log.getBoolProperty("WithNkRel");

      _oldPacking = dlg._packing = (OLogBlocTank.Packing) _log.getProperty("Packing");
      _oldStockMax = _log.getFLProperty("StockMax");
      dlg._stockMax = _oldStockMax.getFormatedText();
      _oldStockInit = _log.getFLProperty("StockInit");
      dlg._stockInit = _oldStockInit.getFormatedText();
      _oldStockNominal = _log.getFLProperty("StockNominal");
      dlg._stockNominal = _oldStockNominal.getFormatedText();
      _oldNh = _log.getFLProperty("Nh");
      dlg._nh = _oldNh.getFormatedText();
      _oldNb = _log.getFLProperty("Nb");
      dlg._nb = _oldNb.getFormatedText();
      _oldCoeffNh = _log.getFLProperty("CoeffNh");
      dlg._coeffNh = _oldCoeffNh.getFormatedText();
      _oldCoeffNb = _log.getFLProperty("CoeffNb");
      dlg._coeffNb = _oldCoeffNb.getFormatedText();
      _oldStepUpdate = _log.getFLProperty("UpdateStep");
      dlg._stepUpdate = _oldStepUpdate.getFormatedText();
      _oldOverCapacity = _log.getFLProperty("OverCapacity");
      dlg._overCapacity = _oldOverCapacity.getFormatedText();
      
      _oldCondToStart = dlg._condStart = (OConditionSet) _log.getProperty("UserCondStart");

      // The flow and ten text formulas come first, then the start-condition formulas, with
      // OverCapacity last.
      _oldFormatLogicals.add(_oldFlow);
      _oldFormatLogicals.add(_oldNk);
      _oldFormatLogicals.add(_oldNkRel);
      _oldFormatLogicals.add(_oldStockMax);
      _oldFormatLogicals.add(_oldStockInit);
      _oldFormatLogicals.add(_oldStockNominal);
      _oldFormatLogicals.add(_oldNh);
      _oldFormatLogicals.add(_oldNb);
      _oldFormatLogicals.add(_oldCoeffNh);
      _oldFormatLogicals.add(_oldCoeffNb);
      _oldFormatLogicals.add(_oldStepUpdate);

      _oldFormatLogicals.addAll(_oldCondToStart.getAllFls());
      _oldFormatLogicals.add(_oldOverCapacity);
      dlg.setLogical(_log);
      dlg.setDataManager(_doc.getLogicalManager());
      dlg.setOtherCommands(_otherCmds);
   }

   // Builds every new value from the dialog, sorts the formulas into four groups and compiles each
   // group's non-empty texts with its own parsing type, using target 1 throughout.
   @SuppressWarnings({
      "rawtypes",
      "unchecked"
   })
   protected void fromDlg(OBoxEditBlocTank dlg) {
      _newID = dlg._ID;
      _newName = dlg._name;
      _newAutoName = dlg._autoName;
      _newDesc = dlg._desc;
      // A null flow selection gives an empty formula, which the flow loop then skips.
      _newFlow = new FormatLogicals(dlg._flow == null ? "" : dlg._flow.getProperty("Name").toString());
      _newNk = new FormatLogicals(dlg._nk);
      _newNkRel = new FormatLogicals(dlg._nkRel);
      _newWithNkRel = dlg._withNkRel;
      _newPacking = dlg._packing;
      _newStockMax = new FormatLogicals(dlg._stockMax);
      _newStockInit = new FormatLogicals(dlg._stockInit);
      _newStockNominal = new FormatLogicals(dlg._stockNominal);
      _newNh = new FormatLogicals(dlg._nh);
      _newNb = new FormatLogicals(dlg._nb);
      _newCoeffNh = new FormatLogicals(dlg._coeffNh);
      _newCoeffNb = new FormatLogicals(dlg._coeffNb);
      _newStepUpdate = new FormatLogicals(dlg._stepUpdate);
      _newOverCapacity = new FormatLogicals(dlg._overCapacity);
      _newCondToStart = dlg._condStart;

      // The group sets the parsing type. Nk, NkRel and OverCapacity go to lstCst; the three
      // stocks, Nh, Nb, both coefficients and the update step go to lstExpr. The flow goes alone
      // to lstFlows, and the start conditions to lstCondComplexe.
      List<FormatLogicals> lstCst = new ArrayList();
      List<FormatLogicals> lstExpr = new ArrayList();
      List<FormatLogicals> lstFlows = new ArrayList();
      List<FormatLogicals> lstCondComplexe = new ArrayList();

      lstFlows.add(_newFlow);
      lstCst.add(_newNk);
      lstCst.add(_newNkRel);
      lstExpr.add(_newStockMax);
      lstExpr.add(_newStockInit);
      lstExpr.add(_newStockNominal);
      lstExpr.add(_newNh);
      lstExpr.add(_newNb);
      lstExpr.add(_newCoeffNh);
      lstExpr.add(_newCoeffNb);
      lstExpr.add(_newStepUpdate);
      
      lstCondComplexe.addAll(_newCondToStart.getAllFls());
      lstCst.add(_newOverCapacity);
      // Filled before compilation, so it holds every new formula, including the empty ones the
      // loops skip.
      _newFormatLogicals.addAll(lstFlows);
      _newFormatLogicals.addAll(lstCst);
      _newFormatLogicals.addAll(lstExpr);
      _newFormatLogicals.addAll(lstCondComplexe);

      OCompilHelper oCompil = getCompilHelper();

      oCompil.init(_doc.getLogicalManager(), _log);

      oCompil.setParsingType(3);
      oCompil.setTarget(1);

      // Skips null formulas and those with null or empty text; a cleared field such as a blank
      // NkRel is still stored by redoProperties but is not compiled.
      for (FormatLogicals fl : lstCst) {
         if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0)) {
            oCompil.action(fl);
         }

      }

      oCompil.setParsingType(1);
      oCompil.setTarget(1);

      for (FormatLogicals fl : lstExpr) {
         if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0)) {
            oCompil.action(fl);
         }

      }

      oCompil.setParsingType(4);
      oCompil.setTarget(1);

      for (FormatLogicals fl : lstFlows) {
         if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0)) {
            oCompil.action(fl);
         }

      }
      oCompil.setParsingType(2);
      oCompil.setTarget(1);
      for (FormatLogicals fl : lstCondComplexe) {
         if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0)) {
            oCompil.action(fl);
         }
      }

   }

   @SuppressWarnings("rawtypes")
   @Override
   public void firstdo() {
      OBoxEditBlocTank dlg = getDlg();
      toDlg(dlg);
      // On cancel the command is flagged withoutEffect and returns, so neither fromDlg nor myRedo
      // runs.
      if (!dlg.DoModal()) {
         withoutEffect = true;
         return;
      }

      fromDlg(dlg);

      myRedo();
   }

   // Shared by firstdo and redo: writes the new snapshot inside one willBeModified/modified pair
   // for a LogEvent on this logical, then moves user registration from the old formulas to the new
   // ones.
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

   // The dialog's commands are undone first, then the old properties are written inside the
   // notification pair, then users move from the new formulas back to the old.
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

      _doc.setModified(true); // pour que le doc se considere modifie et soit sauvable
      refresh();
   }

   // Reverse order of undo: properties and users first, then the dialog's commands.
   @Override
   public void redo() {

      myRedo();
      _otherCmds.redo();

   }

   // Writes back each property read in toDlg, with ID and the flags wrapped as CvtLong and
   // CvtBool.
   protected void undoProperties() {
      _log.setProperty("ID", new CvtLong(_oldID));
      _log.setProperty("Name", _oldName);
      _log.setProperty("AutoName", new CvtBool(_oldAutoName));
      _log.setProperty("Desc", _oldDesc);
      _log.setProperty("Flow", _oldFlow);
      _log.setProperty("Nk", _oldNk);
      _log.setProperty("NkRel", _oldNkRel);
      _log.setProperty("WithNkRel", new CvtBool(_oldWithNkRel));

      _log.setProperty("Packing", _oldPacking);
      _log.setProperty("StockMax", _oldStockMax);
      _log.setProperty("StockInit", _oldStockInit);
      _log.setProperty("StockNominal", _oldStockNominal);
      _log.setProperty("Nh", _oldNh);
      _log.setProperty("Nb", _oldNb);
      _log.setProperty("CoeffNh", _oldCoeffNh);
      _log.setProperty("CoeffNb", _oldCoeffNb);
      _log.setProperty("UpdateStep", _oldStepUpdate);
      
      _log.setProperty("OverCapacity", _oldOverCapacity);

      _log.setProperty("UserCondStart", _oldCondToStart);
   }

   // Uses the same property names as undoProperties; a property added to the tank must be handled
   // in toDlg, fromDlg and both of these methods to undo correctly.
   protected void redoProperties() {
      _log.setProperty("ID", new CvtLong(_newID));
      _log.setProperty("Name", _newName);
      _log.setProperty("AutoName", new CvtBool(_newAutoName));
      _log.setProperty("Desc", _newDesc);
      _log.setProperty("Flow", _newFlow);
      _log.setProperty("Nk", _newNk);
      _log.setProperty("NkRel", _newNkRel);
      _log.setProperty("WithNkRel", new CvtBool(_newWithNkRel));

      _log.setProperty("Packing", _newPacking);
      _log.setProperty("StockMax", _newStockMax);
      _log.setProperty("StockInit", _newStockInit);
      _log.setProperty("StockNominal", _newStockNominal);
      _log.setProperty("Nh", _newNh);
      _log.setProperty("Nb", _newNb);
      _log.setProperty("CoeffNh", _newCoeffNh);
      _log.setProperty("CoeffNb", _newCoeffNb);
      _log.setProperty("UpdateStep", _newStepUpdate);
      _log.setProperty("OverCapacity", _newOverCapacity);
      _log.setProperty("UserCondStart", _newCondToStart);
   }
}
