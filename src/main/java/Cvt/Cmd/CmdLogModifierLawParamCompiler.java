/*
 * Abstract command that sets a Law property and compiles each parameter of the new law for a given
 * target type, after a subclass check. firstdo records the old law's FormatLogicals, runs
 * checkLaw, compiles the new law and records its FormatLogicals, then applies the change. redo and
 * undo swap the value and move user registrations between the two collections inside DataManager
 * notifications. redo replays the internal commands before the change, and undo rolls them back
 * after it. The target type and the auto-create flag are saved in XML as prop2 and prop3.
 */
package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;

import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;
import Util.IO.IndentWriter;
import Util.Swing.CvtOptionPane;
import Util.Xml.XMLUtils;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * <P>
 * Modifier de loi. La nouvelle valeur de la propriete est compilee. Le type d'expression de la loi et le type
 * d'utilisation de la loi sont definis par _targetType et _autoCreateData
 */
public abstract class CmdLogModifierLawParamCompiler extends CmdLogChgPropertyEX
{
   /**
    * Created in both constructors, so never null; firstdo fills them and redo and undo swap user
    * registrations between them.
    */
   protected Collection<FormatLogicals> _oldFormatLogicals;
   protected Collection<FormatLogicals> _newFormatLogicals;
   public static final int NO_SPECIFIC_TGT = -1;

   // ---------------------------------------------------------------------------------------------------
   /**
    * Constructeur
    */
   public CmdLogModifierLawParamCompiler(Document doc, Logical log, String key, Law value)
   {
      super(doc, log, key, value);
      _oldFormatLogicals = new ArrayList<FormatLogicals>();
      _newFormatLogicals = new ArrayList<FormatLogicals>();
   }

   // ---------------------------------------------------------------------------------------------------
   /**
    * Constucteur
    * @param doc le document
    */
   public CmdLogModifierLawParamCompiler(Document doc)
   {
      super(doc);
      _oldFormatLogicals = new ArrayList<FormatLogicals>();
      _newFormatLogicals = new ArrayList<FormatLogicals>();
   }

   public abstract CmdLogModifierLawParamCompiler clone();

   // ---------------------------------------------------------------------------------------------------
   /**
    * Parametres propres a la compilation
    */
   protected int _targetType = NO_SPECIFIC_TGT;

   public final void setTargetType(int parsingTargetType)
   {
      _targetType = parsingTargetType;
   }

   // ---------------------------------------------------------------------------------------------------
   // Parametres propres a la creation automatique des data de la loi
   protected boolean _autoCreateData = false;

   public final void setAutoCreate(boolean autoCreate)
   {
      _autoCreateData = autoCreate;
   }

   // ---------------------------------------------------------------------------------------------------
   protected void writeAttributs(IndentWriter out) throws IOException
   {
      super.writeAttributs(out);
      // Both settings are written as strings with -1 and false as defaults, the same defaults
      // readCommandXML uses.
      XMLUtils.writeStringPropertyXML(out, "prop2", false, String.valueOf(NO_SPECIFIC_TGT), String.valueOf(_targetType));
      XMLUtils.writeStringPropertyXML(out, "prop3", false, String.valueOf(false), String.valueOf(_autoCreateData));
   }

   // ---------------------------------------------------------------------------------------------------
   public void readCommandXML(Map attMAp, XMLHelperReader helper) throws SAXParseException
   {
      super.readCommandXML(attMAp, helper);
      // Read as a long and narrowed to int; the default -1 is NO_SPECIFIC_TGT.
      _targetType = XMLUtils.readLongPropertyXML(attMAp, helper, "prop2", (long) -1).intValue();
      _autoCreateData = XMLUtils.readBoolPropertyXML(attMAp, helper, "prop3", false);
   }

   // ---------------------------------------------------------------------------------------------------
   protected abstract void checkLaw(DataManager mng, CmdArray cmds, Law law, Component owner) throws DialogException;

   // ---------------------------------------------------------------------------------------------------
   /**
    * Renvoie le compilateur configure pour la cible courante
    */
   protected FormatLogsCompiler getCompiler()
   {
      // A target must be set before firstdo; this is enforced only when assertions are enabled,
      // and _mng is used without a null check.
      assert(_targetType != NO_SPECIFIC_TGT);
      FormatLogsCompileHelper compiler = _mng.getCompileHelper();
      compiler.init(_mng, _log);
      compiler.setTarget(_targetType);
      return compiler;
   }

   // ---------------------------------------------------------------------------------------------------
   /**
    * @return true si les parametres de la loi sont valides
    */
   private boolean check(Law law)
   {
      // The window that has focus owns any error dialog.
      Window owner = Appl.getAppl().getCurrentWindowFocusOwner();
      try
      {
         checkLaw(_mng, _internCmds, law, owner);
      }
      catch (UserInterruptException ue)
      {
         // A user interrupt cancels the command without a message, while a DialogException shows
         // its message.
         return false;
      }
      catch (DialogException e)
      {
         CvtOptionPane.showMessageDialog(owner, e.getMessage());
         return false;
      }
      return true;
   }

   public void firstdo()
   {
      // Memorise l'ancienne valeur de la propriete
      _oVal = _log.getProperty(_key);
      // Liste des logiques de l'ancienne loi
      if(_oVal != null)
      {
         RecupFL recupFl = new RecupFL(_oldFormatLogicals);
         Law law = (Law) _oVal;
         law.compilFormat(recupFl);
      }
      
      Law law = (Law) _nVal;
      // Verifications des parametres de la loi
      if(!check(law))
      {
         // On refusal the internal commands are rolled back and nothing is applied.
         undoOtherCmds();
         withoutEffect = true;
         return;
      }

      if(law != null)
      {
         // Compilation de chaque param
         FormatLogsCompiler compiler = getCompiler();
         // Parameters are compiled first, then the law's FormatLogicals are gathered into
         // _newFormatLogicals.
         law.compilFormat(compiler);
  
         // Liste des logiques de la nouvelle loi
         RecupFL recupFl = new RecupFL(_newFormatLogicals);
         law.compilFormat(recupFl);
      }

      // The first run applies the change without replaying the internal commands, unlike redo.
      redoWithoutOtherCommands();
   }

   // ---------------------------------------------------------------------------------------------------
   protected void redoWithoutOtherCommands()
   {
      LogEvent logEvt = new LogEventOneProp(_log, _key, _oVal, _nVal);
      _mng.willBeModified(logEvt);
      // Old users are dropped before the property is set and new users added after, all between
      // the two notifications.
      FormatLogicals.delUsers(_oldFormatLogicals);
      redoProperties();
      FormatLogicals.addUsers(_newFormatLogicals);
      _mng.modified(logEvt);

      refresh();
      _doc.setModified(true);
   }

   // ---------------------------------------------------------------------------------------------------
   public void redo()
   {
      redoOtherCmds();
      redoWithoutOtherCommands();
   }

   // ---------------------------------------------------------------------------------------------------
   public void undo()
   {
      // Reverse of redoWithoutOtherCommands, with the event going from the new value back to the
      // old one.
      LogEvent logEvt = new LogEventOneProp(_log, _key, _nVal, _oVal);
      _mng.willBeModified(logEvt);
      FormatLogicals.delUsers(_newFormatLogicals);
      undoProperties();
      FormatLogicals.addUsers(_oldFormatLogicals);
      _mng.modified(logEvt);

      // Internal commands are rolled back only after this command's own change has been undone.
      undoOtherCmds();
      refresh();

      _doc.setModified(true);
   }

   protected void undoProperties()
   {
      _log.setProperty(_key, _oVal);
   }

   protected void redoProperties()
   {
      _log.setProperty(_key, _nVal);
   }
}
