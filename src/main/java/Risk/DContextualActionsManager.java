/*
 * Builds the right-click menus and their actions for the risk diagram editor on top of
 * BoolContextualActionsManager. getContextMenuID sorts the selected graphs into a menu id (single
 * or multiple state nodes, barriers, or state nodes flagged CCE). createPopup turns that id into a
 * popup, and createMenuItem supplies the submenus the popup names. createAction builds the actions
 * looked up through getAction. updateAction runs after the base update to retitle the link-type
 * action for the clicked link. Most actions build a command, run firstdo, then register it in the
 * document's undo list.
 */
package Risk;

import Bool.BoolContextualActionsManager;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Cmd.CmdEditRmkDimension;
import Cvt.Cmd.CmdEditRmkDimensionAuto;
import Cvt.Cmd.CmdGraphEditFont;
import Cvt.Cmd.CmdGraphEditFontFull;
import Cvt.Cmd.CmdGraphEditShape;
import Cvt.Cmd.CmdGraphEditShapeFull;
import Cvt.Cmd.Footer.CmdApplyFooterOnAll;
import Cvt.Cmd.Footer.CmdModifyFooterPage;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolPage;
import Cvt.Mediator;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResIcon;

import ETree.Cmd.ECmdChangeBarrier;

import Risk.Cmd.DCmdChgLinkType;
import Risk.Cmd.DCmdDuplicateNodes;
import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolLink;
import Risk.Doc.DToolState;
import Risk.Res.ResRisk;

import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class DContextualActionsManager extends BoolContextualActionsManager
{
	// Constants for contextual menus
	public static final int SELECT_NODE = 13;
	public static final int SELECT_NODE_MULTI = 14;
	public static final int SELECT_BARRIER = 15;
	public static final int SELECT_BARRIER_MULTI = 16;
	public static final int SELECT_CCE = 17;
	public static final int SELECT_CCE_MULTI = 18;

	// Constants for contextual Actions
	public static final String ACTION_INVERSE_LINKS = "inverseLinks";
	public static final String ACTION_MAKE_CCE = "makeCCE";
	public static final String ACTION_MAKE_TO_STUDY = "makeToStudy";
	public static final String ACTION_RENUMBER_NODES_BAR_STATE = "renumberNodes";
	public static final String ACTION_LINK_CHGTYPE = "ACTION_LINK_CHGTYPE";
	public static final String MENU_LINK_BARRIERE_AUTO = "createBarriereFromLink";
	public static final String ACTION_BARRIERE_INSERT_NEW = "createNewBarriere";
	public static final String ACTION_BARRIERE_INSERT_EXISTING = "createExistingBarriere";
	public static final String ACTION_DUPLICATE_NODES = "duplicateNodes";

	public static final String MENU_FONT_TREE_NODE_CCE = "menuCceFont";
	public static final String ACTION_CCE_DESC_FONT = "editCCEDescFont";
	public static final String ACTION_CCE_DESC_OUTLINE = "editCCEDescOutline";

	public static final String MENU_RMK_DIMENSION_CCE = "menuCceDim";
	public static final String ACTION_CCE_DESC_DIMENSION_EDIT = "cceDimEdit";
	public static final String ACTION_CCE_DESC_DIMENSION_RESET = "cceDimReset";
	public static final String ACTION_CCE_DESC_DIMENSION_ADJUST = "cceDimAdjust";

	public DContextualActionsManager(Appl appl)
	{
		super(appl);
	}

	/**
	 * Picks the popup id from the selection: a lone DToolState gives SELECT_CCE when its logical
	 * node has the CCE boolean property and SELECT_NODE otherwise, and a lone DToolBarrier gives
	 * SELECT_BARRIER; multi-selections are scanned below, and any other case, an empty list
	 * included, falls through to the base class.
	 */
	protected Integer getContextMenuID(List<ToolGraph> graphs)
	{
		if (graphs.size() == 1 && graphs.get(0) instanceof DToolState) {
			DToolState grph = (DToolState) graphs.get(0);
			Mediator mediator = grph.getParentDoc().getMediator();
			DLogStateNode log = (DLogStateNode) mediator.getLogical(grph);
			if (log.isBoolProperty("CCE")) {
				return SELECT_CCE;
			} else {
				return SELECT_NODE;
			}
		} else if (graphs.size() == 1 && graphs.get(0) instanceof DToolBarrier) {
			return SELECT_BARRIER;
		} else if (graphs.size() > 1) {
			// Each flag starts true and is cleared by the first graph that disqualifies it, so
			// after the loop they tell whether all selected graphs are state nodes, barriers, or
			// CCE state nodes.
			boolean nodes = true;
			boolean barriers = true;
			// cce is cleared by any graph that is not a state node or by a state node lacking the
			// property, and is checked first below.
			boolean cce = true;
			for (ToolGraph tg : graphs) {
				if (!(tg instanceof DToolState)) {
					nodes = false;
					cce = false;
				} else {
					DToolState grph = (DToolState) tg;
					Mediator mediator = grph.getParentDoc().getMediator();
					DLogStateNode log = (DLogStateNode) mediator.getLogical(grph);
					if (!log.isBoolProperty("CCE")) {
						cce = false;
					}
				}
				// Tested for every graph, state nodes included, so any state node in the selection
				// clears the barriers flag.
				if (!(tg instanceof DToolBarrier)) {
					barriers = false;
				}
				// Once all three flags are false the loop can no longer yield a local id, so the
				// rest of the selection is skipped.
				if (!nodes && !cce && !barriers) {
					break;
				}
			}
			// A CCE-only selection also keeps nodes true, hence this order; for example two state
			// nodes of which only one has CCE leave cce false and nodes true, giving
			// SELECT_NODE_MULTI, while a state node mixed with a barrier clears all three and
			// reaches the base class.
			if (cce) {
				return SELECT_CCE_MULTI;
			} else if (nodes) {
				return SELECT_NODE_MULTI;
			} else if (barriers) {
				return SELECT_BARRIER_MULTI;
			}
		}

		return super.getContextMenuID(graphs);
	}

	/**
	 * Builds the three submenus defined here and defers every other id to the base class; the two
	 * CCE menus start from the base font and dimension menus and append the CCE description
	 * entries after a separator.
	 */
	@Override
	public JMenu createMenuItem(String menuID)
	{
		if (menuID.equals(MENU_LINK_BARRIERE_AUTO)) {
			JMenu menu = new JMenu(ResRisk.getString("MENU_INSERT_BARRIER"));
			menu.add(getAction(ACTION_BARRIERE_INSERT_NEW));
			menu.add(getAction(ACTION_BARRIERE_INSERT_EXISTING));
			return menu;
		} else if (menuID.equals(MENU_FONT_TREE_NODE_CCE)) {
			JMenu menu = super.createMenuItem("fontForTreeNode");
			menu.addSeparator();
			menu.add(getAction(ACTION_CCE_DESC_FONT));
			menu.add(getAction(ACTION_CCE_DESC_OUTLINE));
			return menu;
		} else if (menuID.equals(MENU_RMK_DIMENSION_CCE)) {
			JMenu menu = super.createMenuItem("rmkDimMenu");
			menu.addSeparator();

			menu.add(getAction(ACTION_CCE_DESC_DIMENSION_EDIT));
			menu.add(getAction(ACTION_CCE_DESC_DIMENSION_ADJUST));
			menu.add(getAction(ACTION_CCE_DESC_DIMENSION_RESET));
			return menu;
		}
		return super.createMenuItem(menuID);
	}

	/**
	 * Builds the popup for a context id; the link and mixed-selection ids 5, 6 and 9 are laid out
	 * here too, the six ids declared in this class share two layouts that branch on the exact id,
	 * and any other id goes to the base popup.
	 */
	@Override
	protected JPopupMenu createPopup(Integer id)
	{
		JPopupMenu menu = createPopupMenu();
		switch (id.intValue()) {
			// single link / several links
			case 5 :
			case 6 :
				menu.add(getAction("remove"));
				menu.addSeparator();
				menu.add(createMenuItem(MENU_LINK_BARRIERE_AUTO));
				menu.addSeparator();
				menu.add(createMenuItem("position"));
				menu.add(getAction("redressLink"));
				menu.addSeparator();
				// Only a single link gets the type toggle and the property dialog; several links
				// get the multi-edit submenu instead.
				if (id.intValue() == 5) {
					menu.add(getAction(ACTION_LINK_CHGTYPE));
					menu.add(getAction("property"));
				} else {
					menu.add(createMenuItem("multiEdit"));
				}
				break;
			// mixed multiple selection
			case 9 :
				menu.add(getAction("cut"));
				menu.add(getAction("copy"));
				menu.add(getAction(ACTION_DUPLICATE_NODES));
				menu.add(getAction("pasteAndRenum"));
				menu.add(getAction("remove"));
				menu.addSeparator();
				menu.add(createMenuItem("glue"));
				menu.add(createMenuItem("position"));
				menu.add(createMenuItem("align"));
				menu.add(createMenuItem("align2"));
				menu.add(getAction("changePage"));
				menu.addSeparator();
				menu.add(createMenuItem("multiEdit"));
				break;
			case SELECT_NODE :
			case SELECT_BARRIER:
			case SELECT_CCE :
				menu.add(getAction("cut"));
				menu.add(getAction("copy"));
				menu.add(getAction(ACTION_DUPLICATE_NODES));
				menu.add(getAction("pasteAndRenum"));
				menu.add(getAction("remove"));
				menu.addSeparator();
				// CCE nodes get the extended font and dimension submenus, plain nodes the base
				// ones, and barriers neither.
				if (id.intValue() == SELECT_CCE) {
					menu.add(createMenuItem(MENU_FONT_TREE_NODE_CCE));
					menu.add(createMenuItem(MENU_RMK_DIMENSION_CCE));
				} else if (id.intValue() == SELECT_NODE) {
					menu.add(createMenuItem("fontForTreeNode"));
					menu.add(createMenuItem("rmkDimMenu"));
				}
				menu.add(createMenuItem("position"));
				menu.add(getAction("changePage"));
				menu.addSeparator();
				
				// Barrier-only entries; plain nodes instead get the action that flags them as CCE,
				// which a node already flagged CCE does not get.
				if (id.intValue() == SELECT_BARRIER) {
					menu.add(getAction("changeBarrier"));
					menu.add(getAction(ACTION_INVERSE_LINKS));
					menu.add(getAction(ACTION_MAKE_TO_STUDY));
				} else if (id.intValue() == SELECT_NODE) {
					menu.add(getAction(ACTION_MAKE_CCE));
				}
				menu.add(createMenuItem("ccf"));
				menu.add(createMenuItem("comp"));
				menu.addSeparator();
				menu.add(createMenuItem("initiator"));
				menu.add(createMenuItem("curves-from-nodes"));
				menu.addSeparator();
				menu.add(getAction("law-preproc"));
				menu.addSeparator();
				menu.add(getAction("copy-from-log"));
				menu.add(getAction("editAttributs"));
				menu.add(getAction("property"));
				break;
			// Multi-selection layout: unlike the single layout it adds glue and alignment, drops
			// copy-from-log and property, and ends with the multi-edit submenu.
			case SELECT_BARRIER_MULTI:
			case SELECT_NODE_MULTI :
			case SELECT_CCE_MULTI :
				menu.add(getAction("cut"));
				menu.add(getAction("copy"));
				menu.add(getAction(ACTION_DUPLICATE_NODES));
				menu.add(getAction("pasteAndRenum"));
				menu.add(getAction("remove"));
				menu.addSeparator();
				menu.add(createMenuItem("glue"));
				if (id.intValue() == SELECT_CCE_MULTI) {
					menu.add(createMenuItem(MENU_FONT_TREE_NODE_CCE));
					menu.add(createMenuItem(MENU_RMK_DIMENSION_CCE));
				} else if (id.intValue() == SELECT_NODE_MULTI) {
					menu.add(createMenuItem("fontForTreeNode"));
					menu.add(createMenuItem("rmkDimMenu"));
				}
				menu.add(createMenuItem("position"));
				menu.add(createMenuItem("align"));
				menu.add(createMenuItem("align2"));
				menu.add(getAction("changePage"));
				menu.addSeparator();
				menu.add(createMenuItem("ccf"));
				menu.add(createMenuItem("comp"));
				menu.addSeparator();
				// Initiator is offered only for several plain nodes, not for CCE or barrier
				// groups.
				if (id.intValue() == SELECT_NODE_MULTI) {
					menu.add(createMenuItem("initiator"));
				}
				menu.add(createMenuItem("curves-from-nodes"));
				menu.addSeparator();
				menu.add(getAction("law-preproc"));
				menu.addSeparator();
				menu.add(getAction("editAttributs"));
				menu.add(createMenuItem("multiEdit"));
				break;
				
			// Returning here discards the menu built above, so the base popup is used as is.
			default :
				return super.createPopup(id);
		}
		return menu;
	}

	/**
	 * Builds the action for an id; the footer ids are also handled here, and ids not matched go to
	 * the base class.
	 */
	protected GrifAbstractAction createAction(String actionID)
	{
		if (actionID.equals(ACTION_LINK_CHGTYPE)) {
			return new ContextualGrifAbstractAction(null, (String) null, null) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					if (doc == null)
						return;
					DCmdChgLinkType cmd = new DCmdChgLinkType(doc);
					// Only the first selected graph is passed to the command.
					cmd.setSelected(getFirst());
					cmd.firstdo();
					// firstdo applies the change before the command is stored, so undo starts from
					// the changed state.
					doc.addCommandUndo(cmd);
				}
			};
		}
		
		else if (actionID.equals("changeBarrier")) {
			return new ContextualGrifAbstractAction("MENU_CHANGE_BARRIER") {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					ECmdChangeBarrier cmd = new ECmdChangeBarrier(doc);
					cmd.setSelected(_selection);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		} 
		
		else if (actionID.equals(ACTION_INVERSE_LINKS)) {
			return new ContextualGrifAbstractAction("MENU_INVERT_SUCCESS_FAILURE", (String) null, null) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					if (doc == null)
						return;
					// This action appears only in the SELECT_BARRIER popup, so the first selected
					// graph is expected to be a barrier.
					DToolBarrier tg = (DToolBarrier) getFirst();
					// Each outgoing link gets its own command and undo entry, so undo reverses one
					// link at a time; a barrier with no outgoing links records nothing.
					for (ToolLink lk : tg.getOutGoingLinks()) {
						DCmdChgLinkType cmd = new DCmdChgLinkType(doc);
						cmd.setSelected(lk);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				}
			};
		}
		
		else if (actionID.equals(ACTION_DUPLICATE_NODES)) {
			return new ContextualGrifAbstractAction("MENU_DUPLICATE_SELECTION") {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					if (doc == null)
						return;
					// No selection is passed; the command is built from the document alone.
					DCmdDuplicateNodes cmd = new DCmdDuplicateNodes(doc);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}

		else if (actionID.equals(ACTION_CCE_DESC_OUTLINE)) {
			return new ContextualGrifAbstractAction("MENU_RECT_CCE_CONFIG", ResIcon.getIcon("curve-width.gif")) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					CmdGraphEditShape cmd = new CmdGraphEditShapeFull(doc);
					cmd.setSelected(_selection);
					// Uses configuration id 2, the same one the CCE font action below passes.
					cmd.setCfgID(2);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}

		else if (actionID.equals(ACTION_CCE_DESC_FONT)) {
			TxtIcon fontIcon = new TxtIcon("Aa");
			fontIcon.setUnderline(false);
			fontIcon.setColor(Color.BLACK);
			return new ContextualGrifAbstractAction("MENU_FONT_CCE_CONFIG", fontIcon) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					CmdGraphEditFont cmd = new CmdGraphEditFontFull(doc);
					cmd.setCfgID(2);
					cmd.setSelected(_selection);
					// The preview defaults to a resource string; with exactly one graph selected
					// and a state attached to its logical node, the node's CCEDescription property
					// replaces it.
					String previewTxt = ResRisk.getString("DLG_CCE_DESC");
					if (_selection.size() == 1) {
						DLogStateNode log = (DLogStateNode) doc.getMediator().getLogical(getFirst());
						if (log != null && log.getState() != null) {
							previewTxt = (String) log.getProperty("CCEDescription");
						}
					}
					cmd.setPreviewTxt(previewTxt);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}

		else if (actionID.equals(ACTION_CCE_DESC_DIMENSION_EDIT)) {
			return new ContextualGrifAbstractAction("MENU_EDIT_CCE_DIMENSION_EDIT", new RectangleIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()/2, null, Color.BLACK)) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					CmdEditRmkDimension cmd = new CmdEditRmkDimension(doc, 1);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}
		
		else if (actionID.equals(ACTION_CCE_DESC_DIMENSION_RESET)) {
			return new ContextualGrifAbstractAction("MENU_EDIT_CCE_DIMENSION_RESET", (Icon)null) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					CmdEditRmkDimension cmd = new CmdEditRmkDimension(doc, 1);
					// Reset differs from the edit action only by setting the dimension (-1,-1)
					// before firstdo.
					cmd.setNewDimension(new Dimension(-1,-1));
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}
		
		else if (actionID.equals(ACTION_CCE_DESC_DIMENSION_ADJUST)) {
			TxtIcon adjustIcon = new TxtIcon("ab");
			adjustIcon.setOutline(true);
			adjustIcon.setFont("Monospaced", 10, Font.PLAIN);
			return new ContextualGrifAbstractAction("MENU_EDIT_CCE_DIMENSION_ADJUST", adjustIcon) {
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					CmdEditRmkDimensionAuto cmd = new CmdEditRmkDimensionAuto(doc, 1);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}
		
		else if (actionID.equals("addFooter")) {
            return new ContextualGrifAbstractAction("MENU_ADD_FOOTER") {
                public void actionPerformed(Document doc, ActionEvent ae)
                {
                    CmdModifyFooterPage cmd = new CmdModifyFooterPage(doc);
                    cmd.setCurrentPage(doc.getCurrentPage());
                    cmd.firstdo();
                    // The footer command enters the undo list only when it changed something.
                    if (!cmd.noEffect())
                        doc.addCommandUndo(cmd);
                }
            };
        } 
		
		else if (actionID.equals("applyFooterOnAllFooters")) {
            return new ContextualGrifAbstractAction("MENU_APPLY_FOOTER") {
                public void actionPerformed(Document doc, ActionEvent ae)
                {
                    ToolGraph page = doc.getGraphicManager().getSelectedGraph();
                    // Applies only when the selected graph is a page; otherwise the action does
                    // nothing.
                    if (!(page instanceof ToolPage))
                        return;
                    CmdApplyFooterOnAll cmd = new CmdApplyFooterOnAll(doc, (ToolPage) page);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } 
		
		else {
			return super.createAction(actionID);
		}
	}

	/**
	 * The base update runs first; then, for a single link (id 5), the change-type action is
	 * retitled to name the opposite of the link's current state.
	 */
	protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e)
	{
		super.updateAction(contextID, tgs, e);
		// single link selected
		if (contextID.equals(5)) {
			// With id 5 the first graph is taken to be a DToolLink; a missing document or logical
			// link leaves the action as the base update set it.
			DToolLink lk = (DToolLink) tgs.get(0);
			Document doc = lk.getParentDoc();
			if (doc == null) return;
			DLogLink log = (DLogLink) doc.getMediator().getLogical(lk);
			if (log == null) return;
			
			GrifAbstractAction action = getAction(ACTION_LINK_CHGTYPE);
			// A link leaving a barrier toggles Success: when Success is true the title offers the
			// change to failure, otherwise the change to success.
			if (log.getSrc() instanceof DLogBarrierNode) {
				action.setEnabled(true);
				boolean isSuccess = log.getBoolProperty("Success");
				action.setTitle(isSuccess ? ResRisk.getString("DLG_ACTION_CHG_LINK_FAILURE") : ResRisk.getString("DLG_ACTION_CHG_LINK_SUCCESS"));
			} else {
				// Any other link toggles Negate: a negated link is offered removal of the
				// negation, any other link is offered negation.
				action.setEnabled(true);
				boolean isNegate = log.getBoolProperty("Negate");
				action.setTitle(isNegate ? ResRisk.getString("DLG_ACTION_CHG_LINK_NEGATE_REMOVE") : ResRisk.getString("DLG_ACTION_CHG_LINK_NEGATE"));
			}
		}
	}
}
