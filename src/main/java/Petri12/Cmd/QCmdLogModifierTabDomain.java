/*
 * Changes a table's Domain property and converts its initial cell values into the new domain. The
 * changes are queued as CmdLogChgDataProperty sub-commands before the base list modifier's firstdo
 * is called.
 */
package Petri12.Cmd;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTab;

import Util.Bean.CvtList;
import Util.Bean.CvtNumber;

import java.util.List;

/**
 * Change le domaine (booleen, entier, reel) d'un tableau : les valeurs initiales des cellules
 * ("ArgsInit") sont converties dans le nouveau domaine.
 */
public class QCmdLogModifierTabDomain extends AbstractCmdListLogModifier
{
  public QCmdLogModifierTabDomain(Document doc)
  {
    super(doc);
  }

  public QCmdLogModifierTabDomain(Document doc, Logical log, CvtDomain domain)
  {
    super(doc, log);
    assert domain != null;
    // Key and new value used by the base class.
    _key = "Domain";
    _nVal = domain;
  }

  @Override
  public void firstdo()
  {
    CvtDomain oldDom = (CvtDomain)_log.getProperty("Domain");
    // Reference comparison: if the same domain object is already set, there is nothing to do.
    if (oldDom == _nVal)
    {
      withoutEffect = true;
      return;
    }
    _cmds.add(new CmdLogChgDataProperty(_doc, _log, "Domain", _nVal));
    Object inits = _log.getProperty(QLogTab.PROP_ARGS_INITVAL);
    if (inits instanceof List)
    {
      CvtList<CvtNumber> newInits = new CvtList<CvtNumber>();
      for (Object val : (List)inits)
        newInits.add((val instanceof CvtNumber) ? CvtNumber.castValue((CvtNumber)val, (CvtDomain)_nVal) : null);
      _cmds.add(new CmdLogChgDataProperty(_doc, _log, QLogTab.PROP_ARGS_INITVAL, newInits));
    }
    super.firstdo();
  }

  @Override
  public String getXMLID()
  {
    return "Petri12.Cmd.QCmdLogModifierTabDomain";
  }

  @Override
  public QCmdLogModifierTabDomain clone()
  {
    // The clone is built from the target and the new domain only.
    return new QCmdLogModifierTabDomain(_doc, _log, (CvtDomain)_nVal);
  }
}
