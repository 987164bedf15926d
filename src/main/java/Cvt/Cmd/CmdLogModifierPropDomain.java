/*
 * Changes a logical's Domain and converts its Init value to the new domain, as two subcommands
 * that the parent class runs. firstdo does nothing when the domain is the same object. Otherwise
 * it queues the domain change, then an Init change that is told not to update the domain again,
 * and hands both to super.firstdo.
 */
package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

public class CmdLogModifierPropDomain extends AbstractCmdListLogModifier
{
   public CmdLogModifierPropDomain(Document doc)
   {
      super(doc);
   }

   public CmdLogModifierPropDomain(Document doc, Logical log, CvtDomain domain)
   {
      super(doc, log);
      assert(domain != null);
      _key  = "Domain";
      _nVal = domain;
   }

   public void firstdo()
   {
      CvtDomain oldDom = (CvtDomain)_log.getProperty("Domain");
      // Domains are compared by identity.
      if(oldDom == _nVal)
      {
         withoutEffect = true;
         return;
      }
      CmdLogChgDataProperty cmdDomain = new CmdLogChgDataProperty(_doc, _log, "Domain", _nVal);
      _cmds.add(cmdDomain);
      
      CvtNumber oldInitVal = (CvtNumber) _log.getProperty("Init");
      // castValue converts the current initial value to the new domain.
      CvtNumber newInitVal = CvtNumber.castValue(oldInitVal, (CvtDomain)_nVal);
      // false stops the Init command from queuing a second domain change.
      CmdLogModifierPropInit valCmd = new CmdLogModifierPropInit(_doc, _log, newInitVal, false);
      _cmds.add(valCmd);
      super.firstdo();
   }

   public String getXMLID()
   {
      return "Cvt.Cmd.CmdLogModifierPropDomain";
   }

   public CmdLogModifierPropDomain clone()
   {
      return new CmdLogModifierPropDomain(_doc,_log,(CvtDomain)_nVal);
   }
}
