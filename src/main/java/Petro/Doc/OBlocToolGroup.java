package Petro.Doc;

import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogRotatingMachine;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Group (sub-system) of a Petro network. The capacity of a rotating machine may be relative to the
 * capacity of a group containing it ("WithNkRel", the level of the group being "NkRelTo": 1 the
 * group holding the machine, 2 the group above...).
 */
public class OBlocToolGroup extends ToolGroup
{
  public OBlocToolGroup()
  {
    super();
  }

  public OBlocToolGroup(final Group grp)
  {
    super(grp);
  }

  @Override
  public Object clone()
  {
    // Without a group, only the tool is cloned.
    if (_group == null)
      return cloneWithoutGroup();
    final OBlocToolGroup clone = new OBlocToolGroup((Group) _group.clone());
    clone.copy(this);
    // The cloned group must point back to the clone, not to the original tool group.
    clone.getGroup().setToolGroup(clone);
    return clone;
  }

  @Override
  public ToolGroup cloneWithoutGroup()
  {
    final OBlocToolGroup clone = new OBlocToolGroup();
    clone.copy(this);
    return clone;
  }

  /**
   * The rotating machines of the group (and of its sub-groups) whose capacity is relative to the
   * capacity of this group.
   */
  public Set<OLogRotatingMachine> getNkLogicalReferences()
  {
    // A LinkedHashSet keeps the order of the walk and holds each machine once.
    final Set<OLogRotatingMachine> logs = new LinkedHashSet<>();
    final Document doc = getParentDoc();
    if (doc == null || _group == null)
      return logs;
    // Level 1 is this group itself; each nested sub-group adds 1. A machine two groups down that
    // sets NkRelTo 2 is therefore relative to this group.
    collectReferences(doc, _group, 1, logs);
    return logs;
  }

  private void collectReferences(final Document doc, final Page page, final int level, final Set<OLogRotatingMachine> logs)
  {
    final Iterator<ToolGraph> it = page.iterator();
    while (it.hasNext())
    {
      final ToolGraph tg = it.next();
      if (tg instanceof ToolGroup)
      {
        // A sub-group is not a machine itself: it is walked one level deeper and then skipped.
        final Group sub = ((ToolGroup) tg).getGroup();
        if (sub != null)
          collectReferences(doc, sub, level + 1, logs);
        continue;
      }
      final Logical log = doc.getMediator().getLogical(tg);
      if (log instanceof OLogRotatingMachine)
      {
        final OLogRotatingMachine rm = (OLogRotatingMachine) log;
        final Long relTo = rm.getLongProperty(OLogRotatingMachine.PROP_NK_REL_TO);
        // Both conditions are needed. A machine with WithNkRel off, or with no NkRelTo, is never
        // collected, whatever its level.
        if (rm.getBoolProperty(OLogRotatingMachine.PROP_WITH_NK_REL) && relTo != null && relTo.intValue() == level)
          logs.add(rm);
      }
    }
  }
}
