package Petri12.Doc;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLocalData;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Graphic.ToolData;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petri12.Box.QBoxCreateLocalData;

import Util.Bean.CvtLong;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Donnee locale d'un reseau de Petri quantitatif : le cadre d'une variable ou d'une constante
 * posee sur une page, qui montre son nom et sa valeur (la valeur de simulation en mode "simul").
 * A la creation, une boite propose une donnee nouvelle ou une donnee existante sans graphique.
 */
public class QToolData extends ToolData
{
  static final long serialVersionUID = -6315016243128871045L;

  public QToolData()
  {
    super();
  }

  @Override
  public Object clone()
  {
    QToolData clone = new QToolData();
    clone.copy(this);
    return clone;
  }

  @Override
  public boolean isPropertiesModificable()
  {
    // This is always editable: setProperties shows the data in its table instead of opening a
    // dialog.
    return true;
  }

  /** Montre la donnee dans son tableau, ou elle s'edite */
  @Override
  public void setProperties()
  {
    Document doc = getParentDoc();
    // Nothing happens when the graphic has no document or no linked data.
    if (doc == null)
      return;
    Logical log = doc.getMediator().getLogical(this);
    if (log != null)
      doc.getAppl().displayLogical(log, true, false, true, true);
  }

  @Override
  public String getInfo(Graphics2D g)
  {
    return getInfo(false);
  }

  @Override
  public String getToolTip(MouseEvent e)
  {
    return getInfo(true);
  }

  /** "nom = valeur" de la donnee */
  public String getInfo(boolean forToolTip)
  {
    Document doc = getParentDoc();
    // An empty string is returned while the graphic is not attached to a document or to data.
    if (doc == null)
      return "";
    Logical log = doc.getMediator().getLogical(this);
    if (log == null)
      return "";
    StringBuilder sb = new StringBuilder();
    sb.append(log.getProperty("Name"));
    Object value = log.getProperty("Value");
    // When "Value" is null, "Init" is shown instead, e.g. "x = 3". When both are null, only the
    // name is shown.
    if (value == null)
      value = log.getProperty("Init");
    if (value != null)
    {
      sb.append(" = ");
      sb.append(value);
    }
    if (forToolTip)
    {
      // Tool tips only: a non-empty definition is added on a new line.
      Object define = log.getProperty("Define");
      if (define != null && define.toString().length() > 0)
      {
        sb.append("\n");
        sb.append(define);
      }
    }
    return sb.toString();
  }

  /**
   * Demande la donnee a poser (nouvelle ou existante), puis cree le graphique et, pour une donnee
   * nouvelle, la donnee elle-meme, en une seule commande annulable.
   */
  @Override
  public ToolGraph create(Document doc)
  {
    QBoxCreateLocalData box = new QBoxCreateLocalData(doc.getAppl().getFrame());
    box._doc = doc;
    DataManager mng = doc.getLogicalManager();
    box.setLogicalManager(mng);
    // A cancelled box or an empty selection creates nothing and records no undo.
    if (!box.DoModal())
      return null;
    Logical log = box.getSelectedData();
    if (log == null)
      return null;

    // A clone is placed, so this palette tool itself stays unplaced.
    QToolData create = (QToolData)clone();
    create.setParentDoc(doc);
    create.setParentPage(doc.getCurrentPage());

    CmdArray cmds = new CmdArray(doc);
    if (box.isNewData())
    {
      log.setDoc(doc);
      // New data with a negative ID gets the next free one for its type: a last ID of 41 gives 42.
      if (log.getLongProperty("ID").longValue() < 0)
        log.setProperty("ID", new CvtLong(mng.getLastID(log.getDataType()) + 1L));
      // The data is added before the graphic command, so the graphic links to data already held by
      // the manager.
      CmdLogDataAdd add = new CmdLogDataAdd(doc, mng, log);
      add.firstdo();
      cmds.add(add);
    }
    CmdCreateLocalData cmd = new CmdCreateLocalData(doc, create, log);
    cmd.setCurrentPage(doc.getCurrentPage());
    cmd.firstdo();
    cmds.add(cmd);
    // Both commands go into one CmdArray, so a single undo removes the graphic and the new data
    // together.
    doc.addCommandUndo(cmds);
    return create;
  }
}
