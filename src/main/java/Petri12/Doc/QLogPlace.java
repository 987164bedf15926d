/*
 * Quantitative Petri net place that keeps the base place behaviour and only clones into its own
 * type.
 */
package Petri12.Doc;

import Cvt.Logical.Logical;

import Petri.Doc.PLogPlace;

/**
 * Place d'un reseau de Petri quantitatif.
 */
public class QLogPlace extends PLogPlace
{
  static final long serialVersionUID = -7731290648135520044L;

  public QLogPlace()
  { super(); }

  @Override
  public Logical clone()
  {
    QLogPlace clone = new QLogPlace();
    clone.copy(this);
    return clone;
  }
}
