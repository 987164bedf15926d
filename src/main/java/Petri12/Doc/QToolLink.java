/*
 * Gives quantitative Petri net arcs a clone that keeps their own class and a properties action
 * that edits the arc through QCmdPropertyLink, recorded for undo.
 */
package Petri12.Doc;

import Cvt.Document;

import Petri.Doc.PToolLink;

import Petri12.Cmd.QCmdPropertyLink;

/**
 * Arc d'un reseau de Petri quantitatif ; son poids (une expression) s'edite avec
 * {@link QCmdPropertyLink}.
 */
public class QToolLink extends PToolLink
{
  static final long serialVersionUID = 2749932218744416950L;

  public QToolLink()
  {
    super();
  }

  @Override
  public Object clone()
  {
    // Built as a QToolLink so the clone keeps this subclass; copy then fills it from this arc.
    QToolLink clone = new QToolLink();
    clone.copy(this);
    return clone;
  }

  @Override
  public boolean isPropertiesModificable()
  {
    return true;
  }

  @Override
  public void setProperties()
  {
    Document doc = getParentDoc();
    QCmdPropertyLink cmd = new QCmdPropertyLink(doc, this);
    // The edit is applied once with firstdo before the document stores the command, so undo
    // reverts a change already made.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }
}
