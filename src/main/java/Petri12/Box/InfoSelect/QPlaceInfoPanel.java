/*
 * Fills the selection-info panel for a place as paired label and value entries: number, name,
 * initial and current marking, upstream and downstream nodes, and the description if it is not
 * empty. Any other logical is handed to the default panel. listNodes is package-visible so that
 * QTransInfoPanel can list a transition's neighbours the same way.
 */
package Petri12.Box.InfoSelect;

import Cvt.Box.SelectionInfo.DefaultCvtLogInfoPanel;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.Doc.PLogPlace;

import Petri12.Res.ResPetri12;

import java.util.List;

/**
 * Informations sur une place de reseau de Petri quantitatif selectionnee : numero, nom, marquage
 * initial et courant (en simulation), transitions amont et aval.
 */
@SuppressWarnings("serial")
public class QPlaceInfoPanel extends DefaultCvtLogInfoPanel
{
  public QPlaceInfoPanel()
  {
    super();
  }

  @Override
  protected void fillInfos(Logical log, List<String> names, List<Object> values)
  {
    // Non-places get the default information.
    if (!(log instanceof PLogPlace))
    {
      super.fillInfos(log, names, values);
      return;
    }
    names.add(ResCvt.getString("GLOBAL_NUMBER"));
    values.add(log.getProperty("ID"));
    names.add(ResCvt.getString("GLOBAL_NAME"));
    values.add(log.getProperty("Name"));
    names.add(ResPetri12.getString("DLG_PLACE_INFO_INIT"));
    values.add(log.getProperty(PLogPlace.PROP_INIT));
    names.add(ResPetri12.getString("DLG_PLACE_INFO_JETS"));
    values.add(log.getProperty(PLogPlace.PROP_JETS));
    names.add(ResPetri12.getString("DLG_PLACE_INFO_UPSTREAM"));
    // Assumes a place is a LogNode, which the cast requires.
    values.add(listNodes((LogNode)log, true));
    names.add(ResPetri12.getString("DLG_PLACE_INFO_DOWNSTREAM"));
    values.add(listNodes((LogNode)log, false));
    Object desc = log.getProperty("Desc");
    // The label and value are added together only when the description has text, so the two lists
    // keep the same length.
    if (desc != null && desc.toString().length() > 0)
    {
      names.add(ResCvt.getString("GLOBAL_DESCRIPTION"));
      values.add(desc);
    }
  }

  /** @return les noms des noeuds amont (ou aval), separes par des virgules */
  static String listNodes(LogNode node, boolean upstream)
  {
    StringBuilder sb = new StringBuilder();
    // Upstream follows incoming links to their sources; downstream follows outgoing links to their
    // destinations.
    for (LogLink link : upstream ? node.getInLinks() : node.getOutLinks())
    {
      LogNode other = upstream ? link.getSrc() : link.getDest();
      // A link with no node at the other end is skipped, and no separator is added for it.
      if (other == null)
        continue;
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(other.getUserUnderstandableName());
      Object weight = link.getProperty("Weight");
      // A weight is shown in parentheses unless it is null, blank or "1". Links to T1 with weight
      // 1 and to T2 with weight 3 give "T1, T2 (3)".
      if (weight != null && !"1".equals(weight.toString().trim()) && weight.toString().trim().length() > 0)
        sb.append(" (").append(weight).append(')');
    }
    return sb.toString();
  }
}
