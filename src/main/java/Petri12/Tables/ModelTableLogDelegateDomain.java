/*
 * Adds the domain column to variable tables as an enum column over CvtDomain, bound to the Domain
 * property, with a preferred size of 40. An edit produces a CmdLogModifierPropDomain that applies
 * the new domain to the row's data.
 */
package Petri12.Tables;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierPropDomain;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogAbstract;

/**
 * Colonne du domaine (booleen, entier, reel) des variables : le changement de domaine convertit
 * aussi la valeur initiale.
 */
@SuppressWarnings("serial")
public class ModelTableLogDelegateDomain extends ModelTableLogPropEnum
{
  public ModelTableLogDelegateDomain(ModelTableLogAbstract baseTableModel)
  {
    super(baseTableModel, "GLOBAL_DOMAIN", "Domain", CvtDomain.class);
  }

  @Override
  public int getColPreferedSize(int col)
  {
    return 40;
  }

  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
  {
    // No command is made when the value is not a CvtDomain or is the same object already stored,
    // so picking the current domain again leaves the document untouched.
    if (!(item instanceof CvtDomain) || item == log.getProperty("Domain"))
      return null;
    return new CmdLogModifierPropDomain(getDoc(), log, (CvtDomain)item);
  }
}
