/*
 * Sets a logical's Init number and can also set its Domain to match the number's type, through
 * subcommands run by the parent class. firstdo maps CvtLong to INT, CvtFloat to FLOAT and anything
 * else to BOOL. It keeps a FLOAT domain when an integer is stored, then queues the domain and
 * value commands in that order.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Util.Bean.CvtCloneable;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;

public class CmdLogModifierPropInit extends AbstractCmdListLogModifier
{
   protected boolean _updateDomain;

   public CmdLogModifierPropInit(Document doc)
   {
      super(doc);
   }

   public CmdLogModifierPropInit(Document doc, Logical log, CvtNumber value, boolean updateDomain)
   {
      super(doc, log);
      assert(value != null);
      _nVal = value;
      _key  = "Init";
      _updateDomain  = updateDomain;
   }
   
   /**
    * A double is wrapped as CvtFloat, so its domain maps to FLOAT.
    */
   public CmdLogModifierPropInit(Document doc, Logical log, double value, boolean updateDomain)
   {
      this(doc, log, new CvtFloat(value), updateDomain);
   }

   public void firstdo()
   {
      CvtNumber oVal = (CvtNumber)_log.getProperty("Init");
      // An equal value makes the command a no-op; a null old value maps to BOOL in getDomain.
      if(_nVal.equals(oVal))
      {
         withoutEffect = true;
         return;
      }
      
      CvtNumber value  = (CvtNumber)_nVal;
      
      CvtDomain newDom = getDomain(value);
      CvtDomain oldDom = getDomain(oVal);
      
      // Example: old value 1.5 (FLOAT), new value 2 as CvtLong (INT); the domain stays FLOAT. The
      // field itself is cleared, so a later clone also carries false.
      if(oldDom == CvtDomain.FLOAT && newDom == CvtDomain.INT)
      {
         _updateDomain = false;
      }
      
      if(_updateDomain)
      {
         CmdLogChgDataProperty domCmd = new CmdLogChgDataProperty(_doc, _log, "Domain", newDom);
         _cmds.add(domCmd);
      }
               
      // The Init subcommand receives a clone of the new value rather than _nVal itself.
      CmdLogChgDataProperty valCmd = new CmdLogChgDataProperty(_doc, _log, "Init",((CvtCloneable)_nVal).clone());
      _cmds.add(valCmd);
      super.firstdo();
   }
   
   public String getXMLID()
   {
      return "Cvt.Cmd.CmdLogModifierPropInit";
   }

   public CmdLogModifierPropInit clone()
   {
      return new CmdLogModifierPropInit(_doc,_log,(CvtNumber)_nVal , _updateDomain);
   }
   
   private CvtDomain getDomain(CvtNumber nmbr) 
   {
      if(nmbr instanceof CvtLong)
         return CvtDomain.INT;
      else if (nmbr instanceof CvtFloat)
         return CvtDomain.FLOAT;
      return CvtDomain.BOOL;
   }
}
