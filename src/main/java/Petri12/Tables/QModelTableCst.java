package Petri12.Tables;

import Cvt.Appl;
import Cvt.TableLog.ModelTableCst;

/**
 * Table des constantes (parametres, type 101) d'un reseau de Petri quantitatif : les colonnes des
 * parametres (numero, nom, description, valeur, dimension) et le domaine (booleen, entier, reel).
 */
@SuppressWarnings("serial")
public class QModelTableCst extends ModelTableCst
{
  public QModelTableCst(Appl appl)
  {
    super(appl);
  }

  @Override
  protected void addDelegates()
  {
    super.addDelegates();
    // The parent's delegates are added first, then the domain column (boolean, integer, real).
    addDelegate("PropDomain", new ModelTableLogDelegateDomain(this));
  }
}
