/*
 * Edits a variable's name, domain and value source (profils, condition, model data or a Define
 * text) through a shared modal dialog, as one undoable command. firstdo shows the dialog; on
 * cancel it marks the command without effect, otherwise fromDlg runs nested commands at once and
 * keeps them in _cmds, then myRedo applies the direct properties. undo restores the properties and
 * registrations first and then undoes the nested commands; redo reapplies them in the opposite
 * order. The dialog, compile helper and collection compiler are static and shared by all
 * instances.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCollectionCompiler;
import Cvt.Res.ResCvt;

import Petri12.Cmd.QCmdConfigVarCompute;

import Petro.Box.OBoxEditVar;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.OLogVar;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtNumber;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCmdEditVar extends QCmdConfigVarCompute
{
  private final OLogVar _log;
  protected String _oldName;
  protected String _newName;
  protected CvtDomain _oldDomain;
  protected CvtDomain _newDomain;
  protected FormatLogicals _oldProfil;
  protected FormatLogicals _newProfil;
  protected OConditionSet _oldCondition;
  protected OConditionSet _newCondition;
  protected OModelDataSet _oldModelData;
  protected OModelDataSet _newModelData;
  protected CmdArray _cmds;
  protected Collection<FormatLogicals> _oldFormatLogicals;
  protected Collection<FormatLogicals> _newFormatLogicals;

  public OCmdEditVar( Document doc, OLogVar var)
  {
    // Uses the application's current modal window as the dialog parent.
    this( doc, var, doc.getAppl().getCurrentModal());
  }

  public OCmdEditVar( Document doc, OLogVar var, Window parent)
  {
    super( doc, var, parent);
    _log = var;
    _cmds = new CmdArray( doc);
    _oldFormatLogicals = new ArrayList<FormatLogicals>();
    _newFormatLogicals = new ArrayList<FormatLogicals>();
  }

  private static OBoxEditVar __dlg = null;
  private static int __codeRefresh = -1;
  @Override
  protected OBoxEditVar getDlg()
  {
    Appl appl = _doc.getAppl();
    Window currentModal = appl.getCurrentModal();
    if ( (__dlg == null) || (appl.getCodeRefresh() != __codeRefresh) || (__dlg.getParentWindow() != currentModal))
    {
      __dlg = OBoxEditVar.create( currentModal);
      __dlg.setTitle( ResCvt.getString( "GLOBAL_PROPERTIES"));
      __codeRefresh = appl.getCodeRefresh();
    }
    return __dlg;
  }

  private static OCompilHelper _oCompil = null;
  public static OCompilHelper getCompilHelper()
  {
    if ( _oCompil == null)
    {
      _oCompil = new OCompilHelper();
    }
    return _oCompil;
  }

  @Override
  public void firstdo()
  {
    OBoxEditVar dlg = getDlg();
    toDlg( dlg);
    if ( !dlg.DoModal())
    {
      withoutEffect = true;
      return;
    }
    fromDlg( dlg);
    myRedo();
  }

  protected void toDlg( OBoxEditVar dlg)
  {
    super.toDlg( dlg);
    dlg._name = _oldName = (String)_log.getProperty( "Name");
    dlg._domain = _oldDomain = (CvtDomain)_log.getProperty( "Domain");
    _oldProfil = _log.getFLProperty( "profils");
    _oldCondition = (OConditionSet)_log.getProperty( "condition");
    _oldModelData = (OModelDataSet)_log.getProperty( "modeldata");
    if ( _oldProfil != null)
    {
      _oldFormatLogicals.add( _oldProfil);
    }
    if ( _oldCondition != null)
    {
      FormatLogicals oldFlExpr = (FormatLogicals)_oldCondition.getProperty( "expression");
      _oldFormatLogicals.add( oldFlExpr);
      List<FormatLogicals> oldArgs = (List<FormatLogicals>)_oldCondition.getProperty( "args");
      _oldFormatLogicals.addAll( oldArgs);
    }
    if ( _oldModelData != null)
    {
      FormatLogicals oldFlExpr = (FormatLogicals)_oldModelData.getProperty( "expression");
      _oldFormatLogicals.add( oldFlExpr);
      List<FormatLogicals> oldArgs = (List<FormatLogicals>)_oldModelData.getProperty( "args");
      _oldFormatLogicals.addAll( oldArgs);
    }
    // Passes the current properties to the dialog in a map, which the dialog edits and fromDlg
    // reads back.
    Map<String, Object> map = new HashMap<String, Object>();
    map.put( "profils", _log.getFLProperty( "profils"));
    map.put( "condition", _log.getProperty( "condition"));
    map.put( "modeldata", _log.getProperty( "modeldata"));
    map.put( "Define", _log.getFLProperty( "Define"));
    map.put( "Init", _log.getProperty( "Init"));
    dlg._properties = map;
    dlg.setOtherCommands( _cmds);
    dlg.setLogical( _log);
	}

  protected void fromDlg( OBoxEditVar dlg)
  {
    super.fromDlg( dlg);
    _newName = dlg._name;
    _newDomain = dlg._domain;
    Map<String, Object> map = dlg._properties;
    FormatLogicals flDefine = (FormatLogicals)map.get( "Define");
    FormatLogicals flProfils = (FormatLogicals)map.get( "profils");
    OConditionSet condSet = (OConditionSet)map.get( "condition");
    OModelDataSet modelData = (OModelDataSet)map.get( "modeldata");
    List<FormatLogicals> lstCollections = new ArrayList<FormatLogicals>();
    List<FormatLogicals> lstCondComplexeToCompile = new ArrayList<FormatLogicals>();
    if ( flProfils != null)
    {
      OCmdLogChgLF cmd = new OCmdLogChgLF( _doc, _log, "0.0");
      cmd.firstdo();
      _cmds.add( cmd);

      _newProfil = flProfils;
      lstCollections.add( _newProfil);
      _newCondition = null;
      _newModelData = null;
    }
    else if ( condSet != null)
    {
      OCmdLogChgLF cmd = new OCmdLogChgLF( _doc, _log, "0.0");
      cmd.firstdo();
      _cmds.add( cmd);

      _newProfil = null;
      _newModelData = null;

      _newCondition = condSet;
      CmdLogModifierFormatLogicalsExpression cmdCond = new CmdLogModifierFormatLogicalsExpression( _doc, _log, "condition", _newCondition);
      cmdCond.firstdo();
      _cmds.add( cmdCond);
    }
    else if ( modelData != null)
    {
      OCmdLogChgLF cmd = new OCmdLogChgLF( _doc, _log, "0.0");
      cmd.firstdo();
      _cmds.add( cmd);


      _newProfil = null;
      _newCondition = null;
      _newModelData = modelData;
      CmdLogModifierFormatLogicalsExpression cmdData = new CmdLogModifierFormatLogicalsExpression( _doc, _log, "modeldata", _newModelData);
      cmdData.firstdo();
      _cmds.add( cmdData);
    }
    else
    {
      // Reached only when the other three are null; flDefine is dereferenced, so the map must hold
      // a Define entry then.
      OCmdLogChgLF cmd = new OCmdLogChgLF( _doc, _log, flDefine.getText());
      cmd.firstdo();
      _cmds.add( cmd);

      _newProfil = null;
      _newCondition = null;
      _newModelData = null;
    }
    // Domains are compared by reference. The Init value is cast from the current Init before
    // either command runs, then Domain and Init are changed in that order.
    if ( _newDomain != _oldDomain)
    {
      CvtNumber val = CvtNumber.castValue( (CvtNumber)_log.getProperty("Init"), _newDomain);
      CmdLogChgDataProperty cmdChgDomain = new CmdLogChgDataProperty( _doc, _log, "Domain", _newDomain);
      cmdChgDomain.firstdo();
      _cmds.add( cmdChgDomain);
      CmdLogChgDataProperty cmdChgInit = new CmdLogChgDataProperty( _doc, _log, "Init", val);
      cmdChgInit.firstdo();
      _cmds.add( cmdChgInit);
    }

    OCompilHelper oCompil = getCompilHelper();
    oCompil.init( _doc.getLogicalManager(), _log);
    FormatLogsCollectionCompiler collectionCompiler = getCollectionCompiler();
    for ( FormatLogicals fl : lstCollections)
    {
      // Only entries that have a non-empty logicals list go to the collection compiler.
      if ( fl != null && fl.getText() != null && fl.getLogicals() != null && fl.getLogicals().size() > 0)
      {
        collectionCompiler.action( fl);
      }
    }
    oCompil.setParsingType(2);
    oCompil.setTarget(1);
    for ( FormatLogicals fl : lstCondComplexeToCompile)
    {
      if ( fl != null && fl.getText() != null && fl.getText().length() > 0)
      {
        oCompil.action( fl);
      }
    }
    _newFormatLogicals.addAll( lstCollections);
    _newFormatLogicals.addAll( lstCondComplexeToCompile);
  }

  private static FormatLogsCollectionCompiler _compiler = null;
  protected FormatLogsCollectionCompiler getCollectionCompiler()
  {
    if ( _compiler == null)
    {
      _compiler = new FormatLogsCollectionCompiler();
    }
    _compiler.init( _doc.getLogicalManager(), _log, 107, 89);
    return _compiler;
  }

  private void myRedo()
  {
    DataManager math = _doc.getLogicalManager();
    LogEvent evt = new LogEvent( _log, true);
    math.willBeModified( evt);
    redoProperties();
    math.modified( evt);
    FormatLogicals.delUsers( _oldFormatLogicals);
    FormatLogicals.addUsers( _newFormatLogicals);

    _doc.setModified( true);
    refresh();
  }

  @Override
  public void undo()
  {
    DataManager math = _doc.getLogicalManager();
    LogEvent evt = new LogEvent( _log, true);
    math.willBeModified( evt);
    undoProperties();
    math.modified( evt);
    FormatLogicals.delUsers( _newFormatLogicals);
    FormatLogicals.addUsers( _oldFormatLogicals);
    // The nested commands are undone after the direct properties are restored.
    _cmds.undo();

    _doc.setModified( true);
    refresh();
  }

  @Override
  public void redo()
  {
    myRedo();
    _cmds.redo();
    _doc.setModified( true);
    refresh();
  }

  @Override
  protected void undoProperties()
  {
    super.undoProperties();
    _log.setProperty( "Name", _oldName);
    _log.setProperty( "profils", _oldProfil);
  }

  @Override
  protected void redoProperties()
  {
    super.redoProperties();
    _log.setProperty( "Observed", _oldObserved.get(0));
    _log.setProperty( "Name", _newName);
    _log.setProperty( "profils", _newProfil);
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
