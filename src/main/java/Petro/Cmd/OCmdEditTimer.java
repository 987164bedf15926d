/*
 * Edits the properties of a timer block through a shared modal dialog and records the change as an
 * undoable command. toDlg reads nine properties from the node into the old fields and the dialog,
 * and collects every FormatLogicals they reference. fromDlg turns the dialog's text back into
 * FormatLogicals, groups them as delay expression, conditions and affectations, and compiles the
 * non-empty ones with a shared compile helper. redoProperties and undoProperties write the new or
 * old set onto the node, while myRedo and myUndo move user registrations between the two
 * collections. The three array methods append nine entries, in one order, to the arrays of the
 * base class.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditTimer;
import Petro.Doc.Blocs.OLogBlocRessourceTimer;
import Petro.Doc.Blocs.OToolBlocRessourceTimer;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class OCmdEditTimer extends CmdEditBasicProp
{
  /**
   * Field initializers run after the super constructor returns, so this array is built with the
   * _doc left by the base constructor; the dialog may add nested commands to it.
   */
  private CmdArray _innerCmds = new CmdArray(_doc);

  /**
   * Every FormatLogicals referenced by the node before the edit, filled by toDlg; it is
   * unregistered on redo and registered again on undo.
   */
  protected Collection<FormatLogicals> _oldFormatLogicals = new ArrayList<FormatLogicals>();
  /**
   * Same for the values built in fromDlg, in the same grouping order: delay, then conditions, then
   * affectations.
   */
  protected Collection<FormatLogicals> _newFormatLogicals = new ArrayList<FormatLogicals>();

  protected OConditionSet _oldCondToStart, _newCondToStart;
  protected FormatLogicals _oldAffectStart, _newAffectStart;
  protected FormatLogicals _oldDelay, _newDelay;
  protected boolean _oldDelayMem, _newDelayMem;
  protected OConditionSet _oldCondToEnd, _newCondToEnd;
  protected FormatLogicals _oldAffectEnd, _newAffectEnd;
  protected OConditionSet _oldCondToReset, _newCondToReset;
  protected OConditionSet _oldCondToResetWaiting, _newCondToResetWaiting;
  protected FormatLogicals _oldAffectReset, _newAffectReset;

  public OCmdEditTimer( Document doc, OLogBlocRessourceTimer logNode)
  {
    super( doc, logNode);
  }

  public OCmdEditTimer( Document doc, OToolBlocRessourceTimer toolNode)
  {
    super( doc, toolNode);
  }

  /**
   * Static, so one dialog serves every instance and is rebuilt only when the application reports
   * that it needs a refresh.
   */
  private static OBoxEditTimer __dlg = null;
  private static int __codeRefresh = -1;
  @Override
  protected OBoxEditTimer getDlg()
  {
    Appl appl = _doc.getAppl();
    if ( appl.needRefresh( __dlg, __codeRefresh))
    {
      __dlg = new OBoxEditTimer( appl.getCurrentModal());
      __codeRefresh = appl.getCodeRefresh();
    }
    return __dlg;
  }

  private static OCompilHelper __oCompil = null;
  /**
   * Created on first call and shared by all instances; fromDlg calls init on it before each use.
   */
  public static OCompilHelper getCompilHelper()
  {
    if ( __oCompil == null)
    {
      __oCompil = new OCompilHelper();
    }
    return __oCompil;
  }

  /**
   * Number of entries appended by getModifiedProps, getOldValues and getNewValues; it must equal
   * the nine assignments in each.
   */
  private static final int PROPS_COUNT = 9;

  @Override
  protected void toDlg( BoxEditLogNameIDDesc dlg)
  {
    super.toDlg(dlg);
		OBoxEditTimer box = ((OBoxEditTimer)dlg);
    OLogBlocRessourceTimer log = ((OLogBlocRessourceTimer)_log);
    _oldCondToStart = ((OConditionSet)log.getProperty( "UserCondStart"));
    box._condToStart = _oldCondToStart;
    _oldAffectStart = log.getFLProperty( "affectStart");
    box._affectStart = _oldAffectStart.getFormatedText();
    _oldDelay = log.getFLProperty( "delay");
    box._delay = _oldDelay.getFormatedText();
    _oldDelayMem = log.getBoolProperty( "delayMem");
    box._delayMem = _oldDelayMem;
    _oldCondToEnd = ((OConditionSet)log.getProperty( "UserCondEnd"));
    box._condToEnd = _oldCondToEnd;
    _oldAffectEnd = log.getFLProperty( "affectEnd");
    box._affectEnd = _oldAffectEnd.getFormatedText();
    _oldCondToResetWaiting = ((OConditionSet)log.getProperty( "UserCondResetWaiting"));
    box._condToResetWaiting = _oldCondToResetWaiting;
    _oldCondToReset = ((OConditionSet)log.getProperty( "UserCondReset"));
    box._condToReset = _oldCondToReset;
    _oldAffectReset = log.getFLProperty( "affectReset");
    box._affectReset = _oldAffectReset.getFormatedText();
    // Builds the old collection from the delay, every FormatLogicals in the four condition sets,
    // and the three affectations.
    _oldFormatLogicals.add( _oldDelay);
    _oldFormatLogicals.addAll( _oldCondToStart.getAllFls());
    _oldFormatLogicals.addAll( _oldCondToEnd.getAllFls());
    _oldFormatLogicals.addAll( _oldCondToReset.getAllFls());
    _oldFormatLogicals.addAll( _oldCondToResetWaiting.getAllFls());
    _oldFormatLogicals.add( _oldAffectStart);
    _oldFormatLogicals.add( _oldAffectEnd);
    _oldFormatLogicals.add( _oldAffectReset);
		// Called last, so the dialog starts from the fields set above and can add its own commands
		// to _innerCmds.
		box.init( _doc.getLogicalManager(), _innerCmds, log);
	}

  @Override
  protected void fromDlg( BoxEditLogNameIDDesc dlg)
  {
    super.fromDlg( dlg);
		OBoxEditTimer box = ((OBoxEditTimer)dlg);
    _newCondToStart = box._condToStart;
    _newAffectStart = new FormatLogicals( box._affectStart);
    _newDelay = new FormatLogicals( box._delay);
    _newDelayMem = box._delayMem;
    _newCondToEnd = box._condToEnd;
    _newAffectEnd = new FormatLogicals( box._affectEnd);
    _newCondToResetWaiting = box._condToResetWaiting;
    _newCondToReset = box._condToReset;
    _newAffectReset = new FormatLogicals( box._affectReset);

    List<FormatLogicals> lstExpr = new ArrayList<FormatLogicals>();
    List<FormatLogicals> lstCond = new ArrayList<FormatLogicals>();
    List<FormatLogicals> lstAffect = new ArrayList<FormatLogicals>();

    lstExpr.add( _newDelay);

    lstCond.addAll(_newCondToStart.getAllFls());
    lstCond.addAll( _newCondToEnd.getAllFls());
    lstCond.addAll( _newCondToReset.getAllFls());
    lstCond.addAll( _newCondToResetWaiting.getAllFls());

    lstAffect.add( _newAffectStart);
    lstAffect.add( _newAffectEnd);
    lstAffect.add( _newAffectReset);

    // Every built value is registered, including empty ones that the loops below skip, so an empty
    // delay "" is tracked but not compiled.
    _newFormatLogicals.addAll( lstExpr);
    _newFormatLogicals.addAll( lstCond);
    _newFormatLogicals.addAll( lstAffect);

    OCompilHelper oCompil = getCompilHelper();
    // Each group sets its parsing type and target before its loop, because the helper is shared
    // and keeps the settings of the previous group.
    oCompil.init( _doc.getLogicalManager(), _log);
    // compile the delay expression
    oCompil.setParsingType(1);
    oCompil.setTarget(1);
    for (FormatLogicals fl : lstExpr)
    {
      if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0))
      {
        oCompil.action( fl);
      }
    }
    // compile the conditions
    oCompil.setParsingType(2);
    oCompil.setTarget(1);
    for (FormatLogicals fl : lstCond)
    {
      if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0))
      {
        oCompil.action( fl);
      }
    }
    // compile the affectations
    oCompil.setParsingType(8);
    oCompil.setTarget(7);
    for (FormatLogicals fl : lstAffect)
    {
      if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0))
      {
        oCompil.action( fl);
      }
    }
  }

  @Override
  protected void myRedo()
  {
    super.myRedo();
    FormatLogicals.delUsers( _oldFormatLogicals);
    FormatLogicals.addUsers( _newFormatLogicals);
  }

  @Override
  protected void myUndo()
  {
    super.myUndo();
    FormatLogicals.delUsers( _newFormatLogicals);
    FormatLogicals.addUsers( _oldFormatLogicals);
  }

  @Override
  protected boolean modified()
  {
    return super.modified() || !_innerCmds.noEffect();
  }

  @Override
  protected void redoProperties()
  {
    super.redoProperties();
    _log.setProperty( "UserCondStart", _newCondToStart);
    _log.setProperty( "affectStart", _newAffectStart);
    _log.setProperty( "delay", _newDelay);
    // The boolean is wrapped in CvtBool before it is stored on the node.
    _log.setProperty( "delayMem", new CvtBool(_newDelayMem));
    _log.setProperty( "UserCondEnd", _newCondToEnd);
    _log.setProperty( "affectEnd", _newAffectEnd);
    _log.setProperty( "UserCondReset", _newCondToReset);
    _log.setProperty( "UserCondResetWaiting", _newCondToResetWaiting);
    _log.setProperty( "affectReset", _newAffectReset);
  }

  @Override
  protected void undoProperties()
  {
    super.undoProperties();
    _log.setProperty( "UserCondStart", _oldCondToStart);
    _log.setProperty( "affectStart", _oldAffectStart);
    _log.setProperty( "delay", _oldDelay);
    _log.setProperty( "delayMem", new CvtBool(_oldDelayMem));
    _log.setProperty( "UserCondEnd", _oldCondToEnd);
    _log.setProperty( "affectEnd", _oldAffectEnd);
    _log.setProperty( "UserCondReset", _oldCondToReset);
    _log.setProperty( "UserCondResetWaiting", _oldCondToResetWaiting);
    _log.setProperty( "affectReset", _oldAffectReset);
  }

  @Override
  protected String[] getModifiedProps()
  {
    String[] origin = super.getModifiedProps();
  	int i = 0;
  	// Arrays.copyOf pads with nulls up to the new length, and each padded slot is assigned below.
  	String[] dest = Arrays.copyOf(origin, origin.length + PROPS_COUNT);
    dest[origin.length + (i++)] = "UserCondStart";
    dest[origin.length + (i++)] = "affectStart";
    dest[origin.length + (i++)] = "delay";
    dest[origin.length + (i++)] = "delayMem";
    dest[origin.length + (i++)] = "UserCondEnd";
    dest[origin.length + (i++)] = "affectEnd";
    // ResetWaiting comes before Reset here, unlike in redoProperties, but the same order is kept
    // in getOldValues and getNewValues so that index k matches across the three arrays.
    dest[origin.length + (i++)] = "UserCondResetWaiting";
    dest[origin.length + (i++)] = "UserCondReset";
    dest[origin.length + (i)] = "affectReset";
    return dest;
  }

	@Override
  protected Object[] getOldValues()
  {
    Object[] origin = super.getOldValues();
  	int i = 0;
  	Object[] dest = Arrays.copyOf(origin, origin.length + PROPS_COUNT);
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldCondToStart;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldAffectStart;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldDelay;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldDelayMem;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldCondToEnd;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldAffectEnd;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldCondToResetWaiting;
    dest[origin.length + (i++)] = OCmdEditTimer.this._oldCondToReset;
    dest[origin.length + (i)] = OCmdEditTimer.this._oldAffectReset;
    return dest;
  }
  
  @Override
  protected Object[] getNewValues()
  {
    Object[] origin = super.getNewValues();
  	int i = 0;
  	Object[] dest = Arrays.copyOf(origin, origin.length + PROPS_COUNT);
    dest[origin.length + (i++)] = OCmdEditTimer.this._newCondToStart;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newAffectStart;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newDelay;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newDelayMem;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newCondToEnd;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newAffectEnd;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newCondToResetWaiting;
    dest[origin.length + (i++)] = OCmdEditTimer.this._newCondToReset;
    dest[origin.length + (i)] = OCmdEditTimer.this._newAffectReset;
    return dest;
  }
}
