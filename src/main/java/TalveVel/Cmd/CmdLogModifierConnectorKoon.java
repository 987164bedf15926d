/*
 * A composite command that sets a connect's KofN value and, when AutoName is on, renames the
 * connect to match. firstdo checks the value, queues a data property change for KofN in _cmds, and
 * may also queue a rename. Then it hands over to the inherited firstdo. Any failed check throws
 * before anything is queued, so an invalid value changes nothing.
 */
package TalveVel.Cmd;

import TalveVel.Res.ResTalveVel;

import Cvt.Appl;
import Cvt.Bloc.LogConnect;
import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.Exception.GrifRuntimeException;

public class CmdLogModifierConnectorKoon extends AbstractCmdListLogModifier {
   
  public CmdLogModifierConnectorKoon(Document doc) {
    super(doc);
  }
  public CmdLogModifierConnectorKoon(Document doc, LogConnect log, Object item) {
    super(doc, log);
    _key ="KofN";
    // The value is parsed from the item's string form. clone relies on this by passing the
    // existing CvtLong back in.
    _nVal = new CvtLong(item.toString());
  }
  
  @Override
public void firstdo() {
    CvtLong KofN = (CvtLong )_nVal;
    // K must lie between 1 and the number of previous nodes. For example, K=0 is rejected, and K=3
    // on a connect with 2 inputs is rejected.
    if (KofN.Long() < 1) {
      throw new GrifRuntimeException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
    }
    if (KofN.Int() > ((LogNode)_log).getPreviousNodes().size()) {
      throw new GrifRuntimeException(ResTalveVel.getString("VERIFY_CONNECT_K_SUP_N"));
    }
    
    CmdLogChgDataProperty cmdKoon = new CmdLogChgDataProperty(_doc, _log, "KofN", _nVal);
    _cmds.add(cmdKoon);
    
    boolean autoName = _log.getBoolProperty("AutoName");
    if (autoName) {
      Long actualId = _log.getLongProperty("ID");
      // The automatic name is the base name for K followed by the current ID. For example, ID 7
      // gives the base name for K with "7" appended.
      String newName =
        LogConnect.getBaseName(KofN.Int()) + actualId;
      Logical other = _doc.getLogicalManager().findByNamespace(_log.getDataType(), newName);
      boolean manageConflict = Appl.getAppl().getApplOptions().isProperty("Paste",
                                                                          "Nonameconflict");
      // A name clash is only an error when another logical object of the same data type already
      // holds the name and the Paste/Nonameconflict option is set. A match with this connect
      // itself is allowed.
      if (other != null && other != _log && manageConflict) {
        throw new GrifRuntimeException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
      }
      CmdLogChgDataProperty cmdName = new CmdLogChgDataProperty(_doc, _log, "Name", newName);
      _cmds.add(cmdName);
    }
    super.firstdo();
  }

  @Override
public String getXMLID() {
    return "TalveVel.Cmd.CmdLogModifierConnectorKoon";
  }

  @Override
public CmdLogModifierConnectorKoon clone(){
    return new CmdLogModifierConnectorKoon(_doc, (LogConnect)_log, _nVal);
  }

}
