package Torsalio;

import Bool.BoolContextualActionsManager;

import Cvt.Appl;
import Cvt.Graphic.ToolGraph;

import Torsalio.Doc.RToolNode;
import Torsalio.Doc.RToolReport;

import java.util.List;

import javax.swing.JPopupMenu;

/** 
 * Menus fonctions relative to RDoc. Its main goal is to link to GUI actions, identified either by their ID (String) either by menu item types.
 * @see RDoc
 */

public class RContextualActionsManager extends BoolContextualActionsManager {
    
    
    /**
     * Identifier for the popup menu in elementary node selection state.
     * */
    public static final int SELECT_NODE = 13;
    
    /**
     * Identifier for the popup menu in multiple node selection state.
     * */
    public static final int SELECT_NODES = 14;
    
    
    /**
     * Identifier for the popup menu in report shortcut selection state.
     * */
    public static final int SELECT_SHORTCUT = 15;
    
    
    public static final String
    ACTION_LINK_BIDIR		= "link-bidir",
    ACTION_LINK_UNIDIR		= "link-unidir";
    
    public RContextualActionsManager(Appl pAppl) {
        super(pAppl);
    }


    /**
     * Returns the menu idenifier for the given graphs
     * @see #getCurrentContextMenuID()
     * @return the menu identifier
     * */    
    @Override
    protected Integer getContextMenuID(List<ToolGraph> pGraphs) {
        // A single node takes precedence; a single report gives the shortcut menu instead.
        if(pGraphs.size() == 1 && pGraphs.get(0) instanceof RToolNode)
            return SELECT_NODE;
        if(pGraphs.size() == 1 && pGraphs.get(0) instanceof RToolReport)
            return SELECT_SHORTCUT;
        // Only a selection made entirely of nodes gets SELECT_NODES; one link or report among them
        // falls through to the parent's choice. An empty list also falls through.
        if(pGraphs.size() > 1) {
            boolean blocs = true;
            for(ToolGraph dbg : pGraphs)
                if(! (dbg instanceof RToolNode)) {
                    blocs = false;
                    break;
                }
            if(blocs)
                return SELECT_NODES;
        }
        // Any selection not recognised here is left to the parent class, so its menu identifiers
        // stay valid.
        return super.getContextMenuID(pGraphs);
    }
    
    /** 
     * Creates a context menu depending on the current menuID
     * Each time, a new menu is created.
     * @see #getCurrentContextMenuID()
     * @return the context menu to be displayed
     * */
    @Override
    protected JPopupMenu createPopup(Integer menuID) {

        // A fresh menu is built on every call, so items reflect the actions as they are now rather
        // than as they were at a previous display.
        JPopupMenu popup = createPopupMenu();

        // Cases 5, 6 and 9 are identifiers chosen by the parent class; they are extended here with
        // Torsalio entries instead of using the parent's menus.
        switch (menuID) {
            case 5:
            case 6:
                popup.add(createMenuItem("observed"));
                popup.add(createMenuItem("curves-from-nodes"));
                popup.addSeparator();
                popup.add(getAction("copy-from-log"));
                // Only menu 5 gets the property and the two link actions; menu 6 gets the CCF,
                // comparison and multi-edit entries instead.
                if(menuID == 5) {
                    popup.add(getAction("property"));
                    popup.add(getAction(ACTION_LINK_BIDIR));
                    popup.add(getAction(ACTION_LINK_UNIDIR));
                } else {
                    popup.add(createMenuItem("ccf"));
                    popup.add(createMenuItem("comp"));
                    popup.addSeparator();
                    popup.add(createMenuItem("multiEdit"));
                }
                break;

            // Single node: full edit set, including paste with renumbering, navigation to reports
            // and law preprocessing.
            case SELECT_NODE:
                popup.add(getAction("cut"));
                popup.add(getAction("copy"));
                popup.add(getAction("pasteAndRenum"));
                popup.add(getAction("remove"));
                popup.addSeparator();
                popup.add(createMenuItem("position"));
                popup.add(getAction("changePage"));
                popup.add(getAction("reportNavigate"));
                popup.addSeparator();
                popup.add(createMenuItem("ccf"));
                popup.add(createMenuItem("comp"));
                popup.addSeparator();
                popup.add(createMenuItem("observed"));
                popup.add(createMenuItem("curves-from-nodes"));
                popup.addSeparator();
                popup.add(getAction("law-preproc"));
                popup.addSeparator();
                popup.add(getAction("copy-from-log"));
                popup.add(getAction("property"));
                break;
                
            // A report shortcut has no paste, CCF or curve entries; it can only be moved, permuted
            // or edited.
            case SELECT_SHORTCUT:
                popup.add(getAction("cut"));
                popup.add(getAction("copy"));
                popup.add(getAction("remove"));
                popup.addSeparator();
                popup.add(createMenuItem("position"));
                popup.add(getAction("changePage"));
                popup.add(getAction("reportPermute"));
                popup.addSeparator();
                popup.add(getAction("property"));
                break;
                
            // Menu 9 shares the multi-selection layout with SELECT_NODES but without the CCF and
            // comparison entries, which are added only when every selected item is a node.
            case 9:
            case SELECT_NODES:
                popup.add(getAction("cut"));
                popup.add(getAction("copy"));
                popup.add(getAction("pasteAndRenum"));
                popup.add(getAction("remove"));
                popup.addSeparator();
                popup.add(createMenuItem("glue"));
                popup.add(createMenuItem("position"));
                popup.add(createMenuItem("align"));
                popup.add(createMenuItem("align2"));
                popup.add(getAction("changePage"));
                if(menuID == SELECT_NODES) {
                    popup.addSeparator();
                    popup.add(createMenuItem("ccf"));
                    popup.add(createMenuItem("comp"));
                }
                popup.addSeparator();
                popup.add(createMenuItem("observed"));
                popup.add(createMenuItem("curves-from-nodes"));
                popup.addSeparator();
                popup.add(getAction("law-preproc"));
                popup.addSeparator();
                popup.add(getAction("copy-from-log"));
                popup.add(createMenuItem("multiEdit"));
                break;

            // Unknown identifiers are built by the parent, which returns its own menu directly.
            default:
                return super.createPopup(menuID);
        }
        return popup;
    }
}
