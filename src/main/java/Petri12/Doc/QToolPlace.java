package Petri12.Doc;

import Petri.Doc.PToolPlace;

import Petri12.Cmd.QCmdPropertyPlace;

/**
 * Graphique d'une place d'un reseau de Petri quantitatif ; ses proprietes s'editent avec la
 * boite des places Petri12.
 */
public class QToolPlace extends PToolPlace
{
  static final long serialVersionUID = 8145129840365190871L;

  public QToolPlace()
  {
    super();
  }

  @Override
  public Object clone()
  {
    QToolPlace obj = new QToolPlace();
    obj.copy(this);
    return obj;
  }

  @Override
  public void setProperties()
  {
    // As for links, the command is applied by firstdo before it is recorded for undo.
    QCmdPropertyPlace cmd = new QCmdPropertyPlace(getParentDoc(), this);
    cmd.firstdo();
    getParentDoc().addCommandUndo(cmd);
  }
}
