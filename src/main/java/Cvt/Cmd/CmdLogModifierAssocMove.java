/*
 * Replaces one logical with another inside every FormatLogicals held by an AssocValues property of
 * a logical, as an undoable command. firstdo marks the command without effect when the current
 * value does not use the old logical. Otherwise it records the FormatLogicals of the current
 * value, clones that value, records the clone's FormatLogicals and rewrites the clone so it points
 * at the new logical. redo and undo then swap the property between the two values, moving user
 * registrations between the two recorded collections inside willBeModified/modified notifications
 * from the DataManager.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.FormatLogicals.RecupLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Une commande pour deplacer une logique utilisee dans une FormatLogicals contenu dans une AssocValues.
 */
public class CmdLogModifierAssocMove extends Command
{
   private String _key;
   private Logical _log;
   private DataManager _mng;
   private Logical _oldLogicalUsed;
   private Logical _newLogicalUsed;
   /**
    * Rewritten clone of the property value, built once in firstdo and reused by every redo and
    * undo.
    */
   private Object _nVal;
   private Object _oVal;
   /**
    * FormatLogicals of the original value; redo unregisters them as users and undo registers them
    * again.
    */
   private Collection<FormatLogicals> _oldFormatLogicals;
   private Collection<FormatLogicals> _newFormatLogicals;

  /**
   *@param doc le document
   *@param logParent la logique portant la propriete
   *@param propKey le nom de la propriete
   *@param oldLog la logique utilisee a remplacer
   *@param newLog la logique de remplacement
   */
   public CmdLogModifierAssocMove (Document doc, Logical logParent, String propKey, Logical oldLog, Logical newLog)
   {
      super(doc);
      _mng = doc.getLogicalManager();
      _log = logParent;
      _key = propKey;
      _oldLogicalUsed = oldLog;
      _newLogicalUsed = newLog;
   }

   public void firstdo()
   {
      AssocValues oVal = (AssocValues)_log.getProperty(_key);
      RecupLogicals logs = new RecupLogicals();
      oVal.compilFormat(logs);
      // RecupLogicals gathers every logical used by the association, so a move of a logical it
      // does not contain changes nothing.
      if(!logs.getLogicals().contains(_oldLogicalUsed))
      {
         withoutEffect = true;
         return;
      }
      _oVal = oVal;
      
      _oldFormatLogicals = new ArrayList<FormatLogicals>();
      _newFormatLogicals = new ArrayList<FormatLogicals>();
      // The old value's FormatLogicals are gathered before the clone is made, so this list only
      // holds the original's objects.
      RecupFL recup = new RecupFL(_oldFormatLogicals);
      oVal.compilFormat(recup);
      AssocValues nVal = oVal.clone();
      
      // The clone's FormatLogicals are gathered before the rewrite below runs.
      recup = new RecupFL(_newFormatLogicals);
      nVal.compilFormat(recup);
      
      FormatLogsCompiler compiler = new FormatLogsCompiler()
      {
         public boolean action(FormatLogicals lf)
         {
            // Each cloned FormatLogicals is attached to the owning logical before the reference is
            // moved.
            lf.setParent(_log);
            lf.move(_oldLogicalUsed, _newLogicalUsed, true, true);
            return true;
         }
      };
      nVal.compilFormat(compiler);
      
      _nVal = nVal;
      // The first run goes through the same path as later redos.
      redo();
   }

   public void redo()
   {
      LogEvent logEvt = new LogEventOneProp(_log,_key, _oVal, _nVal);
      _mng.willBeModified(logEvt);
      // Old users are dropped before the property changes and new ones are added after, all inside
      // the notification pair.
      FormatLogicals.delUsers(_oldFormatLogicals);
      _log.setProperty(_key,_nVal);
      FormatLogicals.addUsers(_newFormatLogicals);
      _mng.modified(logEvt);
  
      refresh();
      _doc.setModified(true);
   }
   
   public void undo()
   {
      // Mirror of redo: the event goes from new to old, and the two collections swap roles.
      LogEvent logEvt = new LogEventOneProp(_log,_key, _nVal, _oVal);
      _mng.willBeModified(logEvt);
      FormatLogicals.delUsers(_newFormatLogicals);
      _log.setProperty(_key,_oVal);
      FormatLogicals.addUsers(_oldFormatLogicals);
      _mng.modified(logEvt);
      
      refresh();
      _doc.setModified(true);
   }

   public boolean isUndoable()
   {
      return true;
   }
}
