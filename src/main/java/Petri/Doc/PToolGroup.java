package Petri.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.Logical;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Groupe (sous-reseau) d'un reseau de Petri. Pendant une simulation, un groupe qui contient une
 * transition tirable est signale (voir PView.createPopupMenuSimulGroup).
 */
public class PToolGroup extends ToolGroup
{
  static final long serialVersionUID = -2215883012784316657L;

  public PToolGroup()
  {
    super();
  }

  public PToolGroup(Group grp)
  {
    super(grp);
  }

  @Override
  public Object clone()
  {
    // Without a group there is nothing to deep-copy, so only this tool's own state is copied and
    // the clone has no group.
    if (_group == null)
      return cloneWithoutGroup();
    PToolGroup clone = new PToolGroup((Group)_group.clone());
    clone.copy(this);
    // the cloned group points back to the new tool
    clone.getGroup().setToolGroup(clone);
    return clone;
  }

  @Override
  public ToolGroup cloneWithoutGroup()
  {
    PToolGroup clone = new PToolGroup();
    clone.copy(this);
    return clone;
  }

  /**
   * En simulation, un groupe qui contient une transition tirable est entoure de la couleur des
   * transitions tirables.
   */
  @Override
  public void doDraw(Graphics2D g, DrawingInfos drawingInfo)
  {
    super.doDraw(g, drawingInfo);
    Document doc = getParentDoc();
    // The outline is drawn only in "simul" mode. Without a document or a group, only the base
    // drawing is done.
    if (doc == null || _group == null || !doc.getAppl().getCurrentMode().isMode(doc, "simul"))
      return;
    if (hasValidTransition(doc, _group))
    {
      g.setColor(PSimulator.__COLOR_TRANS_VALID_STOCHASTICS);
      // The outline sits 2 units outside the bounds on each side, so it is 4 wider and 4 taller
      // than the group.
      g.draw(new Rectangle2D.Double(_x - 2, _y - 2, _width + 4, _height + 4));
    }
  }

  /** @return true si le groupe (ou un sous-groupe) contient une transition tirable */
  public static boolean hasValidTransition(Document doc, Group grp)
  {
    // Depth-first search that stops at the first ready transition. Nested group tools whose
    // getGroup() is null are skipped.
    Iterator it = grp.iterator();
    while (it.hasNext())
    {
      ToolGraph tg = (ToolGraph)it.next();
      if (tg instanceof PToolTrans)
      {
        // A transition is judged by its logical object. One without a PLogTrans, or whose
        // PLogTrans is not valid, never counts as ready.
        Logical log = doc.getMediator().getLogical(tg);
        if (log instanceof PLogTrans && ((PLogTrans)log).isValid())
          return true;
      }
      else if (tg instanceof ToolGroup && ((ToolGroup)tg).getGroup() != null)
      {
        if (hasValidTransition(doc, ((ToolGroup)tg).getGroup()))
          return true;
      }
    }
    return false;
  }
}
