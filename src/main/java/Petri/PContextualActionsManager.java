package Petri;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.CvtContextualActionsManager;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.Doc.PToolLink;
import Petri.Doc.PToolTrans;

import Util.Bean.CvtLong;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Menus contextuels des reseaux de Petri : en plus des menus communs, le menu des arcs propose
 * de changer leur poids (tous les arcs selectionnes, ou seulement les arcs amont, d'une place vers
 * une transition).
 */
public class PContextualActionsManager extends CvtContextualActionsManager
{
  /** Menu des poids des arcs */
  public static final String MENU_WEIGHT = "weightmenu";
  /** Menu des poids des arcs amont */
  public static final String MENU_WEIGHT_AMONT = "weightamontmenu";
  /** Prefixe des actions de poids (suivi du poids) */
  public static final String ACTION_WEIGHT_PREFIX = "linkweight";
  /** Prefixe des actions de poids des arcs amont (suivi du poids) */
  public static final String ACTION_WEIGHT_AMONT_PREFIX = "linkweightamont";

  /** Poids proposes */
  protected static final int MAX_WEIGHT = 5;

  public PContextualActionsManager(Appl appl)
  {
    super(appl);
  }

  @Override
  protected JPopupMenu createPopup(Integer id)
  {
    JPopupMenu menu = super.createPopup(id);
    // The weight menus are added only when one or several links are selected.
    if (id.intValue() == SELECT_LINK || id.intValue() == SELECT_LINKS)
    {
      menu.addSeparator();
      menu.add(createMenuItem(MENU_WEIGHT));
      menu.add(createMenuItem(MENU_WEIGHT_AMONT));
    }
    return menu;
  }

  @Override
  public JMenu createMenuItem(String menuID)
  {
    if (MENU_WEIGHT.equals(menuID) || MENU_WEIGHT_AMONT.equals(menuID))
    {
      boolean amont = MENU_WEIGHT_AMONT.equals(menuID);
      JMenu menu = new JMenu(ResCvt.getString(amont ? "GLOBAL_WEIGHT_AMONT" : "GLOBAL_WEIGHT"));
      // Offers weights 1 to MAX_WEIGHT, from actions "linkweight1" to "linkweight5" (or the amont
      // equivalents).
      for (int w = 1; w <= MAX_WEIGHT; w++)
        menu.add(getAction((amont ? ACTION_WEIGHT_AMONT_PREFIX : ACTION_WEIGHT_PREFIX) + w));
      return menu;
    }
    return super.createMenuItem(menuID);
  }

  @Override
  protected GrifAbstractAction createAction(String actionID)
  {
    // The amont prefix must be tested first because it also starts with ACTION_WEIGHT_PREFIX.
    // Otherwise "linkweightamont3" would give the suffix "amont3", which does not parse.
    final boolean amont = actionID.startsWith(ACTION_WEIGHT_AMONT_PREFIX);
    if (amont || actionID.startsWith(ACTION_WEIGHT_PREFIX))
    {
      String suffix = actionID.substring((amont ? ACTION_WEIGHT_AMONT_PREFIX : ACTION_WEIGHT_PREFIX).length());
      final long weight;
      try
      {
        weight = Long.parseLong(suffix);
      }
      catch (NumberFormatException e)
      {
        // An ID whose suffix is not a number is left to the parent manager.
        return super.createAction(actionID);
      }
      return new ContextualGrifAbstractAction("NUMBER_" + weight)
      {
        @Override
        public void actionPerformed(Document doc, ActionEvent ae)
        {
          applyWeightToArcs(doc, _selection, new CvtLong(weight), amont);
        }
      };
    }
    return super.createAction(actionID);
  }

  /**
   * Donne un poids aux arcs selectionnes (une seule annulation pour tous).
   *
   * @param amontOnly true pour ne changer que les arcs vers une transition
   */
  protected void applyWeightToArcs(Document doc, List<ToolGraph> selection, CvtLong newWeight, boolean amontOnly)
  {
    CmdArray cmds = new CmdArray(doc);
    for (ToolGraph grph : selection)
    {
      if (!(grph instanceof PToolLink))
        continue;
      PToolLink link = (PToolLink)grph;
      // Upstream means the link ends on a transition, that is, it goes from a place to a
      // transition.
      if (amontOnly && !(link.getDestination() instanceof PToolTrans))
        continue;
      Logical log = doc.getMediator().getLogical(link);
      if (log == null)
        continue;
      Object old = log.getProperty("Weight");
      // Links already at this weight are skipped, compared by their toString() text: an existing
      // "2" matches a new weight of 2.
      if (old != null && old.toString().equals(newWeight.toString()))
        continue;
      cmds.add(new CmdLogChgDataProperty(doc, log, "Weight", new FormatLogicals(newWeight.toString())));
    }
    // All changes are done at once and registered as a single undo step, even when no link
    // changed.
    cmds.firstdo();
    doc.addCommandUndo(cmds);
  }
}
