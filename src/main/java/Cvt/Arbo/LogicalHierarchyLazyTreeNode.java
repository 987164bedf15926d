package Cvt.Arbo;

import Cvt.Logical.Logical;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * Noeud de la hiérarchie d'une donnée : ses enfants sont les données qui l'utilisent (celles dont
 * une propriété la désigne), et ainsi de suite. Une donnée peut revenir plus bas si les usages
 * bouclent : les enfants ne sont calculés qu'à l'ouverture du noeud.
 */
public class LogicalHierarchyLazyTreeNode implements CvtTreeUserObject {

  private final Logical _log;

  /**
   * @param log la donnée montrée par le noeud
   */
  public LogicalHierarchyLazyTreeNode (Logical log) {
    _log = log;
  }

  /**
   * @return la donnée montrée par le noeud
   */
  public Logical getLogical () {
    return _log;
  }

  /**
   * Les données qui utilisent celle-ci, triées par nom.
   */
  @Override
  public Collection<CvtTreeUserObject> getChilds () {
    List<CvtTreeUserObject> childs = new ArrayList<> ();
    // A node without a data item is a leaf with an empty name.
    if (_log == null) {
      return childs;
    }
    // Sorting a copy leaves the collection returned by getParentUsers in its own order.
    List<Logical> users = new ArrayList<> (_log.getParentUsers ());
    // Names compare without regard to case. List.sort is stable, so users with equal names keep
    // their getParentUsers order.
    users.sort (Comparator.comparing (Logical::getUserUnderstandableName, String.CASE_INSENSITIVE_ORDER));
    for (Logical user : users) {
      childs.add (new LogicalHierarchyLazyTreeNode (user));
    }
    return childs;
  }

  @Override
  public String getDisplayedName () {
    return _log == null ? "" : _log.getDisplayedName ();
  }

  @Override
  public Icon getDisplayedIcon () {
    return _log == null ? null : _log.getDisplayedIcon ();
  }

  @Override
  public String getToolTip (MouseEvent me) {
    return _log == null ? null : _log.getToolTip (me);
  }

  /**
   * Deux noeuds de la même donnée sont égaux (le modèle lazy retrouve ainsi tous les noeuds d'une
   * donnée).
   */
  @Override
  public boolean equals (Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LogicalHierarchyLazyTreeNode)) {
      return false;
    }
    // Identity of the data item, not its equals, matching the identityHashCode below. Two nodes
    // without a data item are equal.
    return _log == ((LogicalHierarchyLazyTreeNode) obj)._log;
  }

  @Override
  public int hashCode () {
    return System.identityHashCode (_log);
  }

  @Override
  public String toString () {
    return getDisplayedName ();
  }
}
