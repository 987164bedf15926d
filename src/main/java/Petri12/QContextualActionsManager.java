/*
 * Adds Petri-specific context menus to the inherited contextual-action manager: shortcut creation,
 * preset token counts for places, and popups for a single selected shortcut, place or transition.
 * getContextMenuID maps the selection to a menu ID. createPopup builds the matching JPopupMenu
 * from actions looked up by name. createAction supplies the actions this class defines and passes
 * every other ID to the parent. Actions that change the model execute their command with firstdo
 * and then register it with the document for undo. Changes over a whole selection are grouped into
 * one CmdArray, so they undo as a single step.
 */
package Petri12;

import Cvt.Action.ContextualGrifAbstractAction;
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
import Petri.Doc.PToolPlace;
import Petri.Doc.PToolReport;
import Petri.Doc.PToolTrans;
import Petri.PContextualActionsManager;

import Petri12.Cmd.QCmdCreateShortCut;
import Petri12.Cmd.QCmdPropertyLink;
import Petri12.Doc.QToolPlace;

import Util.Bean.CvtLong;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

//##########################################################
public class QContextualActionsManager extends PContextualActionsManager {
	// Les actions 
	public static final String ACTION_REPORT_CREATE_FROM_NOTHING = "createShortcutFromNothing"; //$NON-NLS-1$
	/**
	 * Prefix of the token-count action IDs; createMenuItem builds placetoken0 to placetoken5, and
	 * createAction parses the suffix back into the count.
	 */
	public static final String ACTION_REPORT_CREATE_FROM_PLACE = "createShortcutFromPlace"; //$NON-NLS-1$
	public static final String ACTION_PLACE_TOKEN_PREFIX = "placetoken"; //$NON-NLS-1$
	public static final String MENU_TOKEN = "tokenmenu"; //$NON-NLS-1$

	// Les identifiants de menus
	public final static int SELECT_SHORTCUT = 13;
	public final static int SELECT_PLACE = 14;
	public final static int SELECT_TRANS = 15;
	
	
	//-------------------------------------------------------------- 
	public QContextualActionsManager(Appl appl) {
		super(appl);
	}
	//-------------------------------------------------------------- 
	@Override
	protected Integer getContextMenuID(List<ToolGraph> graphs) {
		// Only a selection of exactly one graphic gets a specific menu, checked as shortcut, then
		// place, then transition; any other selection, including several graphics, takes the
		// parent's ID.
		if (graphs.size() == 1 && graphs.get(0) instanceof PToolReport){
			return SELECT_SHORTCUT;
		}
		if (graphs.size() == 1 && graphs.get(0) instanceof PToolPlace){
			return SELECT_PLACE;
		}
		if (graphs.size() == 1 && graphs.get(0) instanceof PToolTrans){
			return SELECT_TRANS;
		}
		return super.getContextMenuID(graphs);
	}
	//-------------------------------------------------------------- 
	@Override
	protected JPopupMenu createPopup(Integer id) {
		// For ID 0 the parent's popup is reused and extended with a separator and the
		// create-shortcut-from-nothing entry, instead of building a new menu.
		if (id.equals(SELECT_SHORTCUT)) {
			JPopupMenu menu = createPopupMenu();
			menu.add(getAction("reportPermute")); //$NON-NLS-1$
			return menu;
		} else if (id.equals(0)) {
			JPopupMenu menu = super.createPopup(id);
			menu.addSeparator();
			menu.add(getAction(ACTION_REPORT_CREATE_FROM_NOTHING));
			return menu;
		} else if (id.intValue() == SELECT_PLACE) {
			JPopupMenu menu = createPopupMenu();
			menu.add(getAction("cut")); //$NON-NLS-1$
			menu.add(getAction("copy")); //$NON-NLS-1$
			menu.add(getAction("pasteAndRenum")); //$NON-NLS-1$
			menu.add(getAction("remove")); //$NON-NLS-1$
			menu.addSeparator();
			menu.add(createMenuItem("position")); //$NON-NLS-1$
			menu.add(getAction("changePage")); //$NON-NLS-1$
			menu.addSeparator();
			menu.add(getAction(ACTION_REPORT_CREATE_FROM_PLACE));
			menu.add(getAction("reportNavigate")); //$NON-NLS-1$
			// Adds the token submenu from createMenuItem, which holds the presets 0 to 5 under the
			// GLOBAL_JETS label.
			menu.add(createMenuItem(MENU_TOKEN));
			menu.addSeparator();
			menu.add(getAction("editAttributs")); //$NON-NLS-1$
			menu.add(getAction("copy-from-log")); //$NON-NLS-1$
			menu.add(getAction("property")); //$NON-NLS-1$
			return menu;
		} else if (id.intValue() == SELECT_TRANS) {
			JPopupMenu menu = createPopupMenu();
			menu.add(getAction("cut")); //$NON-NLS-1$
			menu.add(getAction("copy")); //$NON-NLS-1$
			menu.add(getAction("pasteAndRenum")); //$NON-NLS-1$
			menu.add(getAction("remove")); //$NON-NLS-1$
			menu.addSeparator();
			menu.add(createMenuItem("position")); //$NON-NLS-1$
			menu.add(getAction("changePage")); //$NON-NLS-1$
			menu.addSeparator();
			menu.add(getAction("editAttributs")); //$NON-NLS-1$
			menu.add(getAction("copy-from-log")); //$NON-NLS-1$
			menu.add(getAction("property")); //$NON-NLS-1$
			return menu;
		}
		return super.createPopup(id);
	}
	//-------------------------------------------------------------- 
	@Override
	public JMenu createMenuItem(String menuID) {
		// The token submenu has six fixed entries; each is fetched through getAction, so
		// createAction must accept every placetoken ID.
		if (menuID.equals(MENU_TOKEN)) {
			JMenu positionMenu = new JMenu(
					ResCvt.getString("GLOBAL_JETS"));
			positionMenu.add(getAction(ACTION_PLACE_TOKEN_PREFIX +"0")); //$NON-NLS-1$
			positionMenu.add(getAction(ACTION_PLACE_TOKEN_PREFIX +"1")); //$NON-NLS-1$
			positionMenu.add(getAction(ACTION_PLACE_TOKEN_PREFIX +"2")); //$NON-NLS-1$
			positionMenu.add(getAction(ACTION_PLACE_TOKEN_PREFIX +"3")); //$NON-NLS-1$
			positionMenu.add(getAction(ACTION_PLACE_TOKEN_PREFIX +"4")); //$NON-NLS-1$
			positionMenu.add(getAction(ACTION_PLACE_TOKEN_PREFIX +"5")); //$NON-NLS-1$
			return positionMenu;
		}
		return super.createMenuItem(menuID);
	}
	//-------------------------------------------------------------- 
	@Override
	protected void applyWeightToArcs(Document doc, List<ToolGraph> selection, CvtLong newWeight, boolean amontOnly){
		// Builds one QCmdPropertyLink per arc whose weight changes; with amontOnly set, only arcs
		// whose destination is a transition qualify.
		CmdArray cmds = new CmdArray(doc);
		for(ToolGraph grph:selection){
			if (grph instanceof PToolLink){
				PToolLink link = (PToolLink)grph;
				if (!amontOnly || link.getDestination() instanceof PToolTrans){
					Logical log = doc.getMediator().getLogical(link);
					// Compares the string forms, so an arc whose weight already prints as the new
					// value, for example 2 against 2, is skipped and adds no command.
					if(log.getProperty("Weight").toString().equals(newWeight.toString())) { //$NON-NLS-1$
						continue;
					}
					QCmdPropertyLink cmd = new QCmdPropertyLink(doc, link);
					cmd.setNewWeight(new FormatLogicals(newWeight.toString(), new ArrayList()));
					cmds.add(cmd);
				}
			}
		}
		// The whole batch is executed once and then recorded, so undo reverts every arc together.
		cmds.firstdo();
		doc.addCommandUndo(cmds);
	}
	//-------------------------------------------------------------- 
	@Override
	protected GrifAbstractAction createAction(String actionID) {
		if (actionID.equals(ACTION_REPORT_CREATE_FROM_NOTHING)) {
			return new ContextualGrifAbstractAction("DLG_ADD_NEW_SHORTCUT_FROM_NOTHING"){ //$NON-NLS-1$

				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					// The command is executed immediately and then pushed as one undo step.
					QCmdCreateShortCut cmd = new QCmdCreateShortCut(doc, _originalPoint);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}else if (actionID.equals(ACTION_REPORT_CREATE_FROM_PLACE)){
			return new ContextualGrifAbstractAction("DLG_ADD_NEW_SHORTCUT_FROM_PLACE"){ //$NON-NLS-1$

				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					QCmdCreateShortCut cmd = new QCmdCreateShortCut(doc, _originalPoint);
					ToolGraph place = getFirst();
					// If getFirst returns null or a graphic that is not a place, the action
					// returns without creating or recording any command.
					if (place == null || ! (place instanceof PToolPlace)) {
						return ;
					}
					cmd.setToolPlace((PToolPlace)place);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}else if (actionID.startsWith(ACTION_PLACE_TOKEN_PREFIX)){
			// Strips the prefix and parses the rest, so placetoken3 gives 3; the count is final so
			// the anonymous action can capture it, and the action is built with NUMBER_3.
			final long tokenNumber = Long.parseLong(actionID.replace(ACTION_PLACE_TOKEN_PREFIX, "")); //$NON-NLS-1$
			return new ContextualGrifAbstractAction("NUMBER_" + tokenNumber){ //$NON-NLS-1$
				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					setPlaceToken(doc, _selection, new CvtLong(tokenNumber));
				}
			};
		}
		return super.createAction(actionID);
	}
	
	/**
	 * Sets the Init property of each selected QToolPlace to the given count and groups the changes
	 * into one undoable CmdArray; other graphics in the selection are ignored.
	 */
	protected void setPlaceToken(Document doc, List<ToolGraph> selection, CvtLong tokenCount){
		CmdArray cmds = new CmdArray(doc);
		for(ToolGraph grph:selection){
			if (grph instanceof QToolPlace){
				QToolPlace place = (QToolPlace)grph;
				Logical log = doc.getMediator().getLogical(place);
					// Checks with equals on the property value, so a place whose Init already
					// equals the count adds no command.
					if(log.getProperty("Init").equals(tokenCount)) { //$NON-NLS-1$
						continue;
					}
					// Each command gets tokenCount.clone() rather than the tokenCount object
					// passed in.
					CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(doc,
							log, "Init", tokenCount.clone()); //$NON-NLS-1$
					cmds.add(cmd);
				
			}
		}
		cmds.firstdo();
		doc.addCommandUndo(cmds);
	}
}
