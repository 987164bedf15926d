/*
 * Sets a FormatLogicals property of a logical as an undoable command. prepareFirstdo reads the
 * current value, stops when nothing would change, compiles or attaches the new value, and, when
 * loops are forbidden, rejects new references that lead back to the logical. It then fills
 * _delLogs and _addLogs with the FormatLogicals of the old and new values. myRedo and undo swap
 * the property and move user registrations between those two lists inside DataManager
 * notifications, while redo and undo also replay or roll back the internal commands. A failed
 * check undoes the internal commands and sets both _isFailed and withoutEffect.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.FormatLogsRecupUsers;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p><code>CmdLogModifierFormatLogical</code> donne la possibilite de
 * changer n'importe quel proprietes de type <code>FormatLogicals</code> d'une logique avec execution commande
 * <br>(compilation dans le cas ou la nouvelle chaine de caractere n'est pas vide,
 *          ajout de references croisees dans le cas ou les logiques losgiques utilisees sont differentes)
 *          <br>et possibilite d'annulation  de l' execution de commande
 *          <br>(remplacement de l'ancienne valeur de la propriete portant sur le format logical par la nouvelle,
 *          <br>suite de la suppression de la reference de la nouvelle logique avant modification si la chaine de caractere cible
 *          <br>contenait des references, puis dans le cas ou la nouvelle chaine contenait des references l'ajout de
 *          <br>la reference de la nouvelle logique apres modification).
 * </p>
 */
public class CmdLogModifierFormatLogical extends CmdLogChgPropertyEX implements CmdFailable
{   
   /**
    * FormatLogicals of the new value, registered as users on redo and unregistered on undo; filled
    * by prepareFirstdo.
    */
   protected Collection<FormatLogicals> _addLogs;
   /**
    * FormatLogicals of the old value, unregistered on redo and registered again on undo.
    */
   protected Collection<FormatLogicals> _delLogs;
   /**
    * Defaults to true, which skips the reference-loop check in prepareFirstdo.
    */
   protected boolean _allowLoop = true;
   
   public static final int NO_SPECIFIC_TGT = -1;     
   /**
    * Le type d'expression cible de la compilation, ou NO_SPECIFIC_TGT pour
    * utiliser la cible par defaut du compilateur.
    */
   protected int _targetType = NO_SPECIFIC_TGT;
   /**
    * Set by the constructors that build the value from logicals; refresh then also adds the
    * logicals used by the old and new values to the clip area.
    */
   private boolean _refreshUsed = false;
   /**
    * When false, a new value with non-empty text and no logicals is stored without verification or
    * compilation.
    */
   private boolean _withCompile = true;

   private FormatLogsRecupUsers _recupHelper;   
   
   /**
    * Constucteur protege de la classe.
    * @param doc le document
    * @param log la logique
    */
   protected CmdLogModifierFormatLogical(Document doc, Logical log)
   {
      super(doc);
      _log = log;
   }
   
   public CmdLogModifierFormatLogical(Document doc, Logical log, String key, FormatLogicals newVal)
   {
      super(doc, log, key, newVal);      
   }

   public CmdLogModifierFormatLogical(Document doc, Logical log, String propKey, Logical logInFL)
   {
      this(doc, log);
      _refreshUsed = true;
      // The new value is built from a single logical and is not yet attached; prepareFirstdo
      // attaches or compiles it.
      FormatLogicals newFL = FormatLogicals.createUnAttachedFormatLogicals(logInFL, log);
      setNewValue(propKey, newFL);
   }

   public CmdLogModifierFormatLogical(Document doc, Logical log, String propKey, Collection<Logical> logsInFL)
   {
      this(doc, log);
      _refreshUsed = true;
      FormatLogicals newFL;
      // A null collection gives a value with empty text and no logicals, which clears the
      // property's references.
      if(logsInFL == null)     
         newFL = new FormatLogicals("");
      else         
         newFL = FormatLogicals.createUnAttachedFormatLogicals(new ArrayList<Logical>(logsInFL), log);
      setNewValue(propKey, newFL);
   }
   
   /**
    * Constructeur de base de la commande.
    *@param doc le document
    */
   public CmdLogModifierFormatLogical(Document doc)
   {
      super(doc);
   }

   public CmdLogModifierFormatLogical clone()
   {
      // Only the document, logical, key and a clone of the new value are passed on; loop, target,
      // compile and refresh settings go back to their defaults.
      return new CmdLogModifierFormatLogical(_doc, _log,_key,
                                               (_nVal == null)? null:((FormatLogicals)_nVal).clone());
   }
   
   /**
    * Permet de specifier si le remplacement de la reference de la logique committe precedemment par la
    * logique courante de la commande autorise des boucles de references.
    * @param loop false si un controle de boucles est requis
    */
   public void setAllowLoop(boolean loop)
   {
      _allowLoop = loop;
   }
   
   /**
    * Specifie la cible de la compilation.
    *@param parsingTargetType la cible
    */
   public void setTargetType(int parsingTargetType)
   {
      _targetType = parsingTargetType;
   }
   
   public void setWithCompile(boolean withCompile)
   {
      _withCompile = withCompile;
   }
   
   protected FormatLogsCompiler getCompiler()
   {
      // With no manager there is no compiler, and compileNewFL then skips compilation.
      if(_mng == null)
         return null;
      FormatLogsCompileHelper compiler = _mng.getCompileHelper();
      compiler.init(_mng,_log);
      // NO_SPECIFIC_TGT selects the compiler's own expression target.
      if(_targetType == NO_SPECIFIC_TGT)     
         compiler.setTarget(compiler.getExpressionTarget());
      else
         compiler.setTarget(_targetType);
      return compiler;
   }

   protected FormatLogsVerifyHelper getVerifyHelper()
   {
      if(_mng == null)
         return null;
      FormatLogsVerifyHelper verifier = _mng.getSyntaxVerifyHelper();
      // The verifier is given the internal command list and its default expression target.
      verifier.init(_mng,_internCmds,true,verifier.getDefaultExpressionTarget(),false);
      return verifier;   
   }

   protected FormatLogsRecupUsers getRecupHelper()
   {
      // Created lazily and reused across calls of prepareFirstdo.
      if(_recupHelper == null)     
         _recupHelper = new FormatLogsRecupUsers();
      return _recupHelper;
   }

   public void setNewValue(String propKey, FormatLogicals nVal)
   {
      _key = propKey;
      _nVal = nVal;
   }
   
   protected void prepareFirstdo()
   {
      // The old value is captured at preparation time, not at construction.
      _oVal = _log.getProperty(_key);
      
      // Setting an absent property to null changes nothing.
      if(_oVal == null && _nVal == null)
      {
         withoutEffect = true;
         return;
      }
      final FormatLogicals newFLVal = (FormatLogicals)_nVal;
      List<Logical> nFLLogs = (newFLVal == null)? null:newFLVal.getLogicals();
      final FormatLogicals oldFLVal = (FormatLogicals)_oVal;
      List<Logical> oFLLogs = (oldFLVal == null)? null:oldFLVal.getLogicals();
      
      // Null lists become empty so the comparisons below can call equals and isEmpty.
      if(oFLLogs == null)
         oFLLogs = new ArrayList<Logical>();
      
      if(nFLLogs == null)
         nFLLogs = new ArrayList<Logical>();
      
      if(_oVal != null && _nVal != null)
      {         
         final String oldTxt = oldFLVal.getText();
         final String newTxt = newFLVal.getText();         
         // The change is skipped only when the logicals and text are identical and the result is
         // the same. If the new text is non-empty, the old formatted text must match it. If the
         // text is empty but logicals are given, the string compiled from them must match the old
         // text. With empty text and no logicals, sameResult stays false, so an empty value
         // replacing an empty value still runs.
         final boolean identical = oFLLogs.equals(nFLLogs) && oldTxt.equals(newTxt);         
         boolean sameResult = false;            
         
         if(!newTxt.isEmpty())            
            sameResult = oldFLVal.getFormatedText().equals(newTxt);         
         else if(!nFLLogs.isEmpty())            
            sameResult = FormatLogicals.getCompiledString(nFLLogs).equals(oldTxt) && oFLLogs.equals(nFLLogs);         
         if(identical && sameResult)         
         {            
            withoutEffect = true;            
            return;         
         }      
      }
      
      if(_nVal != null)     
      {
         final String newTxt = newFLVal.getText();
         
         // Empty text means the value is defined by its logicals; when there are any, it is
         // compiled from them. In both cases it is attached to the logical.
         if(newTxt.isEmpty())         
         {
            if((nFLLogs != null) && !nFLLogs.isEmpty())
               newFLVal.compile(new ArrayList<Logical>(nFLLogs));
            newFLVal.setParent(_log);
         }
         else if(_withCompile && nFLLogs.isEmpty() && !compileNewFL())
         {
            undoOtherCmds();
            _isFailed = true;
            withoutEffect = true;
            return;
         }
      }
      
      List<FormatLogicals> allNewLog = new ArrayList<FormatLogicals>();
      List<FormatLogicals> allOldLog = new ArrayList<FormatLogicals>();
      
      FormatLogsRecupUsers recupUsers = getRecupHelper();      
      if(_nVal != null)         
      {         
         // The shared helper gathers the new value's FormatLogicals into allNewLog.
         recupUsers.init(allNewLog);         
         recupUsers.action(newFLVal);      
      }      
      if(!_allowLoop)      
      {         
         // Collects every logical the new references use, directly and through findLogicalsUsed.
         // For example, if this logical is A, the new value names B, and B uses A, the set
         // contains A and the change is refused.
         HashSet<Logical> newUsed = new HashSet<Logical>();         
         for(FormatLogicals newFL : allNewLog)         
         {            
            List<Logical> logUsed = newFL.getLogicals();            
            for(Logical log : logUsed)            
            {               
               newUsed.add(log);               
               log.findLogicalsUsed(newUsed);            
            }         
         }         
         if(newUsed.contains(_log))         
         {            
            GRIFMessages msgs = new GRIFMessages();            
            GRIFMessageLog.addLogicalError(msgs, _log, ResCvt.getString("VERIFY_LOOP"));            
            GRIFMessagesBox.showMessages(_doc.getAppl().getCurrentWindowFocusOwner(),msgs);            
            undoOtherCmds();            
            withoutEffect = true;            
            _isFailed = true;            
            return;
         }      
      }      
      // The old value's FormatLogicals are gathered only after the loop check passes.
      if(_oVal != null)      
      {
         recupUsers.init(allOldLog);
         recupUsers.action(oldFLVal);
      }
      // These lists drive both myRedo and undo, so prepareFirstdo must run before either of them.
      _delLogs = allOldLog;
      _addLogs = allNewLog;
   }
   
   private boolean compileNewFL()
   {
      // Checks syntax first and shows any errors in a dialog; a user interrupt also fails without
      // a message.
      FormatLogsVerifyHelper verifyHelper = getVerifyHelper();
      if(verifyHelper != null)
      {
         if(!verifyHelper.action((FormatLogicals)_nVal))      
         {
            CvtOptionPane.showMessageDialog(getComponent(),verifyHelper.getErrors());
            return false;
         }
         if(verifyHelper.getUserInterrupt())
            return false;
      }
      // The inherited checkNVal must also accept the new value before compilation.
      if(!checkNVal())
         return false;

      FormatLogsCompiler compiler = getCompiler();
      if(compiler != null)
      {
         // A compile failure is only logged as a warning, and the command is then marked failed by
         // prepareFirstdo.
         if(!compiler.action((FormatLogicals)_nVal))
         {
            Loggeur.log(Loggeur.WARNING,"compilation failed " + _key + " : "+ _nVal.toString());
            return false;
         }
      }  
      // Returns true when no manager provides a verifier or a compiler, as long as checkNVal
      // accepts the value.
      return true;
   }
   
   public void firstdo()
   {
      // The first run applies only this command's change; redo additionally replays the internal
      // commands first.
      prepareFirstdo();
      if(!withoutEffect)
         myRedo();
   }

   public void undo()
   {
      // Every manager and document access tolerates a null document.
      DataManager mng = _doc == null ? null : _doc.getLogicalManager();
      LogEventOneProp evt = new LogEventOneProp(_log,_key, _nVal, _oVal);
      if(mng != null)
         mng.willBeModified(evt);
      // Reverse of myRedo: drop the new users, restore the old value, then register the old users
      // again.
      FormatLogicals.delUsers(_addLogs);
      undoProperties();
      FormatLogicals.addUsers(_delLogs);
      if(mng != null)
         mng.modified(evt);
      
      // Internal commands are rolled back after this command's own change, the reverse of redo,
      // which replays them first.
      undoOtherCmds();
      // _updateData is an inherited flag that asks the logical's parents to update their data.
      if(_updateData)
      {
         _log.fireParentsUpdateData();
      }
      if(_doc != null)
         _doc.setModified(true);
      refresh();
   }

   public void redo()
   {
      redoOtherCmds();
      myRedo();
   }

   /**
    * Protected hook, so a subclass can change how the old value is written back.
    */
   protected void undoProperties()
   {
      _log.setProperty(_key, _oVal);
   }

   protected void redoProperties()
   {
      _log.setProperty(_key, _nVal);
   }

   /**
    * Final, so redo and firstdo always apply the same sequence: notify, unregister old users, set,
    * register new users, notify.
    */
   protected final void myRedo()
   {
      DataManager mng = _doc == null ? null : _doc.getLogicalManager();
      LogEventOneProp evt = new LogEventOneProp(_log,_key, _oVal, _nVal);
      if(mng != null)
         mng.willBeModified(evt);
      FormatLogicals.delUsers(_delLogs);
      redoProperties();
      FormatLogicals.addUsers(_addLogs);
      if(mng != null)
         mng.modified(evt);
      if(_updateData)
      {
         _log.fireParentsUpdateData();
      }
      if(_doc != null)
         _doc.setModified(true);
      refresh();
   }
   
   protected void refresh()
   {
      if(_refreshUsed)      
         refreshLogicalsUsed();
      super.refresh();
   }
   
   protected void refreshLogicalsUsed()
   {
      // The set merges the logicals used by the old and new values, so a logical in both is added
      // once.
      Set<Logical> set = new HashSet<Logical>();
      if(_oVal != null)
      {
         List<Logical> logs = ((FormatLogicals)_oVal).getLogicals();
         if(logs != null)
            set.addAll(logs);
      }
      if(_nVal != null)      
      {
         List<Logical> logs = ((FormatLogicals)_nVal).getLogicals();
         if(logs != null)
            set.addAll(logs);
      }
      addLogsToClipArea(set);
   }

   public String getXMLID()
   {
      return "Cvt.Cmd.CmdLogModifierFormatLogical";
   }
}
