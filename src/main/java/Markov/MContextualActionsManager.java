package Markov;

import Cvt.Action.CvtContextualActionsManager;
import Cvt.Appl;
import Cvt.Graphic.ToolGraph;

import Markov.Doc.MToolNode;
import Markov.Doc.MToolReport;

import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Contextual menus of the Markov graphs: besides the common menus, the menu of a state (with the
 * matrixes and the states tables) and the menu of a repetition of a state (to go to its state or
 * to swap it with its state).
 */
public class MContextualActionsManager extends CvtContextualActionsManager {

	/** Menu of a single state */
	public static final int SELECT_STATE = 13;
	/** Menu of a single repetition of a state */
	public static final int SELECT_STATE_REPORT = 14;

	public MContextualActionsManager(Appl appl) {
		super(appl);
	}

	@Override
	protected Integer getContextMenuID(List<ToolGraph> graphs) {
		// The specific menus appear only for exactly one graph. An anchored state or repetition
		// gets the common menu.
		if (graphs != null && graphs.size() == 1) {
			if (graphs.get(0) instanceof MToolNode && !graphs.get(0).isAnchor())
				return SELECT_STATE;
			if (graphs.get(0) instanceof MToolReport && !graphs.get(0).isAnchor())
				return SELECT_STATE_REPORT;
		}
		return super.getContextMenuID(graphs);
	}

	@Override
	protected JPopupMenu createPopup(Integer id) {
		switch (id) {
		case SELECT_STATE: {
			JPopupMenu menu = createPopupMenu();
			menu.add(getAction(ACTION_CUT));
			menu.add(getAction(ACTION_COPY));
			menu.add(getAction(ACTION_PASTERENUM));
			menu.add(getAction(ACTION_REMOVE));
			menu.addSeparator();
			menu.add(createMenuItem(MENU_POSITION));
			menu.add(getAction(ACTION_ANCHOR));
			menu.add(getAction(ACTION_CHANGE_PAGE));
			menu.addSeparator();
			menu.add(getAction(ACTION_EDIT_ATTRIBUTS));
			menu.add(getAction(ACTION_PROPERTY));
			return menu;
		}
		// Unlike a state, a repetition has navigate and permute entries but no paste, anchor or
		// attributes entries.
		case SELECT_STATE_REPORT: {
			JPopupMenu menu = createPopupMenu();
			menu.add(getAction(ACTION_CUT));
			menu.add(getAction(ACTION_COPY));
			menu.add(getAction(ACTION_REMOVE));
			menu.addSeparator();
			menu.add(getAction(ACTION_REPORT_NAVIGATE));
			menu.add(getAction(ACTION_REPORT_PERMUTE));
			menu.addSeparator();
			menu.add(createMenuItem(MENU_POSITION));
			menu.add(getAction(ACTION_CHANGE_PAGE));
			menu.addSeparator();
			// Properties of a repetition edit its state; see MToolReport.setProperties.
			menu.add(getAction(ACTION_PROPERTY));
			return menu;
		}
		default:
			return super.createPopup(id);
		}
	}
}
