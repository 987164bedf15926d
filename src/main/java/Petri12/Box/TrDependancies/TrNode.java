package Petri12.Box.TrDependancies;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;

import Util.Filter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

/**
 * Noeud de l'arbre des dependances entre transitions et variables :
 * <ul>
 * <li>une transition a pour fils les variables de sa garde ("MsgIn") et de son action
 * ("MsgOut") ;</li>
 * <li>une variable a pour fils, si les utilisateurs sont demandes, les transitions qui l'utilisent
 * (passant le filtre).</li>
 * </ul>
 * Les fils sont calcules a chaque demande (l'arbre est parcouru a la demande).
 */
public class TrNode implements CvtTreeUserObject
{
  private final Logical _log;
  private final Filter _filter;
  private final boolean _users;

  public TrNode(Logical log, Filter filter, boolean users)
  {
    _log = log;
    _filter = filter;
    _users = users;
  }

  public Logical getLogical()
  {
    return _log;
  }

  @Override
  public Collection<CvtTreeUserObject> getChilds()
  {
    // Children are rebuilt on every call and never cached, so the tree always follows the current
    // guards, actions and users.
    List<CvtTreeUserObject> childs = new ArrayList<CvtTreeUserObject>();
    if (_log instanceof QLogTrans)
    {
      // A transition always lists its variables. Each variable node keeps this node's filter and
      // users flag.
      for (QLogVar var : getVariables((QLogTrans)_log))
        childs.add(new TrNode(var, _filter, _users));
    }
    else if (_users)
    {
      List<QLogTrans> trans = new ArrayList<QLogTrans>();
      // Only transition users are kept, and only those passing the filter. A null filter keeps all
      // of them.
      for (Logical parent : _log.getParentUsers())
        if (parent instanceof QLogTrans && (_filter == null || _filter.matchFilter(parent)))
          trans.add((QLogTrans)parent);
      // TrComparator gets true only when a filter is set.
      trans.sort(new TrComparator(_filter != null));
      // Transitions under a variable get no filter and users false. Their variables then have no
      // children, so the tree stops at depth four.
      for (QLogTrans tr : trans)
        childs.add(new TrNode(tr, null, false));
    }
    return childs;
  }

  /** @return les variables citees par la garde et l'action de la transition */
  public static Set<QLogVar> getVariables(QLogTrans tr)
  {
    // The linked set keeps a variable cited in both guard and action only once, in first-seen
    // order, guard first.
    Set<QLogVar> vars = new LinkedHashSet<QLogVar>();
    for (String key : new String[] { "MsgIn", "MsgOut" })
    {
      FormatLogicals fl = tr.getFLProperty(key);
      // A missing property, or one without logicals, adds nothing.
      if (fl == null || fl.getLogicals() == null)
        continue;
      for (Logical log : fl.getLogicals())
        if (log instanceof QLogVar)
          vars.add((QLogVar)log);
    }
    return vars;
  }

  @Override
  public String getDisplayedName()
  {
    long count = TrComparator.getUseCount(_log);
    String name = _log.getUserUnderstandableName();
    // A count of 0 shows only the name; a count of 3 shows "name (3)".
    return (count > 0) ? name + " (" + count + ")" : name;
  }

  @Override
  public Icon getDisplayedIcon()
  {
    return null;
  }

  @Override
  public String getToolTip(MouseEvent e)
  {
    // Only transitions have a tooltip, their priority text. Everything else returns null.
    if (_log instanceof QLogTrans)
    {
      FormatLogicals prio = _log.getFLProperty(QLogTrans.PROP_PRIO);
      return (prio == null) ? null : "Prio : " + prio.getUserUnderstandableName();
    }
    return null;
  }

  @Override
  public String toString()
  {
    return getDisplayedName();
  }
}
