/*
 * Builds the right-click menus and their actions for a block diagram editor that adds connectors,
 * links and glue groups (sub-systems) to the boolean editor it extends. getContextMenuID sorts the
 * current selection into a menu ID, and createPopup fills that menu with actions looked up by
 * string ID through getAction. createAction supplies the sub-system actions defined here and hands
 * every other ID to the parent. updateAction then enables or disables entries for the selection.
 * Each sub-system action builds a command, applies it with firstdo and only then records it on the
 * document's undo list; subclasses build the create and unglue commands.
 */
package Cvt.Bloc;

import Bool.BoolContextualActionsManager;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResCvt;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public abstract class BlocContextualActionsManager extends BoolContextualActionsManager {

	/**
	 * Action IDs passed to getAction; the create-from-selection ID is not matched in createAction
	 * here, so it falls through to super.createAction.
	 */
	public static final String ACTION_GROUP_SUB_SYS = "glueSubSys";
	public static final String ACTION_GROUP_SUB_SYS_CONN_DELETE = "glueSubSysDeleteConn";
	public static final String ACTION_GROUP_SUB_SYS_CONN_ADD_IN = "glueSubSysAddIn";
	public static final String ACTION_GROUP_SUB_SYS_CONN_ADD_OUT = "glueSubSysAddOut";
	public static final String ACTION_GROUP_SUB_SYS_UNGLUE = "glueSubSysUnglue";
	public static final String ACTION_GROUP_SUB_SYS_CREATE_FROM_SELECTION = "groupingEX";

	/**
	 * Link routing actions; updateAction enables each one only when some selected link is in the
	 * other mode.
	 */
	public static final String ACTION_LINK_AUTO		= "blinkAuto";
	public static final String ACTION_LINK_MANUAL	= "blinkManual";
	
	public BlocContextualActionsManager(Appl appl) {
		super(appl);
	}

    // Identifiants des menus
    static public final int SELECT_CONNECT			= 13;
    /**
     * Both IDs extend the parent's SELECT_* numbering and must differ from it, since duplicate
     * case labels in createPopup would not compile.
     */
    static public final int SELECT_SUBSYS			= 14;

	/**
	 * Returns true when every graph shares one glue, taken from getGlue() or, for a ToolGlueGroup
	 * without a glue, from the group itself. Selecting a group together with its own members
	 * therefore still qualifies: member glue G, then G itself, gives G == G. Any graph with no
	 * glue that is not a group ends the scan with false. An empty list returns true, so callers
	 * must check the size first.
	 */
	public static boolean isSubsys(List<ToolGraph> graphs)	{
		ToolGlue			parentGlue	= null;
		boolean				subsys		= true;
		
		for(ToolGraph toolGraph : graphs) {
			if (toolGraph.getGlue() != null) {
				if (parentGlue == null) {
					parentGlue = toolGraph.getGlue();
				}
				else if (parentGlue == toolGraph.getGlue()) {
				}
				else {
					subsys = false;
					break;
				}
			}
			else if (toolGraph instanceof ToolGlueGroup) {
				if (parentGlue == null) {
					// The assignment to a ToolGlue variable compiles only because ToolGlueGroup is
					// assignable to ToolGlue.
					parentGlue = (ToolGlueGroup)toolGraph;
				}
				else if (parentGlue == toolGraph) {
				}
				else {
					subsys = false;
					break;
				}
			}
			else {
				subsys = false;
				break;
			}
		}
		
		return subsys;
	}

	/**
	 * The order of the checks matters: a lone connector gets the connector menu even if it sits in
	 * a glue and would also pass isSubsys. The size test is needed because isSubsys returns true
	 * for an empty list.
	 */
	protected Integer getContextMenuID(List<ToolGraph> graphs) {
		if(graphs.size() == 1 && graphs.get(0) instanceof ToolConnect) {
			return SELECT_CONNECT;
		}

		if (graphs.size() > 0 && isSubsys(graphs))	{
			return SELECT_SUBSYS;
		}
		
		return super.getContextMenuID(graphs);
	}

    /**
     * Builds the popup for a context ID. IDs SELECT_NOSELECT, SELECT_DEFAULT, SELECT_LINK,
     * SELECT_LINKS and SELECT_DEFAULT_MULTI come from the parent numbering; this class either
     * extends or replaces those menus. SELECT_CONNECT and SELECT_SUBSYS are added
     * here.
     */
    protected JPopupMenu createPopup(Integer id) {
    	JPopupMenu 	popup = null;
    	switch (id) {

    		// Keeps the parent's no-selection menu and appends creation of a new sub-system, which
    		// is placed at the point held in _originalPoint.
    		case SELECT_NOSELECT:
    			popup = super.createPopup(id);
    			popup.addSeparator();
    			popup.add(getAction(ACTION_GROUP_SUB_SYS));
    			break;
    			
    		case SELECT_DEFAULT:
    			// Replaces the parent's single-selection menu completely; createDefaultEx is the
    			// hook where subclasses add entries before the attribute and property items.
    			popup = createPopupMenu();
    			popup.add(getAction("cut"));
    			popup.add(getAction("copy"));
    			popup.add(getAction("pasteAndRenum"));
    			popup.add(getAction("remove"));
    			popup.addSeparator();
    			popup.add(createMenuItem("position"));
    			popup.add(getAction("anchor"));
    			popup.add(getAction("changePage"));
    			popup.add(getAction(ACTION_GROUP_SUB_SYS_CREATE_FROM_SELECTION));
    			popup.addSeparator();
    			popup.add(getAction("copy-from-log"));
    			createDefaultEx(popup);
    			popup.addSeparator();
    			popup.add(getAction("editAttributs"));
    			popup.add(getAction("property"));
    			break;
    			
    		// Both IDs share the link menu; updateAction treats SELECT_LINK and SELECT_LINKS as links
    		// as well.
    		case SELECT_LINK:
    		case SELECT_LINKS:
    			popup = createPopupMenu();
    			popup.add(getAction("remove"));
    			popup.add(getAction("redressLink"));
    			popup.add(getAction(ACTION_LINK_AUTO));
    			popup.add(getAction(ACTION_LINK_MANUAL));
    			popup.addSeparator();
    			popup.add(createMenuItem("position"));
    			break;
    			
    		case SELECT_DEFAULT_MULTI:
    			popup = createPopupMenu();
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
    			popup.add(getAction(ACTION_GROUP_SUB_SYS_CREATE_FROM_SELECTION));
    			popup.addSeparator();
    			popup.add(getAction("copy-from-log"));
    			popup.addSeparator();
    			popup.add(getAction("editAttributs"));
    			popup.add(createMenuItem("multiEdit"));
    			break;
    		// A single connector gets only positioning and properties, with no clipboard or delete
    		// entries.
    		case SELECT_CONNECT:
    			popup = createPopupMenu();
    			popup.add(createMenuItem("position"));
    			popup.addSeparator();
    			popup.add(getAction("property"));
    			break;
    			
    		// Sub-system menu: clipboard and placement items, then group naming, image and page
    		// display, then the connector I/O submenu and unglue.
    		case SELECT_SUBSYS:
    			popup = createPopupMenu();
    			popup.add(getAction("cut"));
    			popup.add(getAction("copy"));
    			popup.add(getAction("pasteAndRenum"));
    			popup.add(getAction("remove"));
    			popup.addSeparator();
    			popup.add(createMenuItem("glue"));
    			popup.add(createMenuItem("position"));
    			popup.add(getAction("changePage"));
    			
    			popup.addSeparator();
    			popup.add(getAction("groupChangeName"));
    			popup.add(getAction("groupImage"));
    			((GrifAbstractCheckAction)getAction("groupDisplayPage")).addTo(popup);
    			
    			popup.addSeparator();
    			// Submenu built by createMenuItem below, holding add-input, add-output and
    			// delete-connector.
    			popup.add(createMenuItem(MENU_GROUP_SUB_SYS_IO));
    			popup.add(getAction(ACTION_GROUP_SUB_SYS_UNGLUE));
    			break;
    			
    		default:
    			popup= super.createPopup(id);
    			break;
    	}
    	return popup;
    }
    
    /**
     * Hook that by default returns the menu unchanged; overrides append their items to the menu
     * passed in.
     */
    protected JPopupMenu createDefaultEx(JPopupMenu menu) { return menu; }

    // Les actions sur les blocs/blocs

    static public final String MENU_GROUP_SUB_SYS_IO		= "glueSubSysIO";

    /**
     * Subclasses return the command that creates a glue group at pt with nbrSrc inputs and nbrTgt
     * outputs; createAction also uses it, with setExistingGlueGroup, to resize an existing group.
     */
    protected abstract CmdCreateGlueGroup createCmdCreateGlueGroup(Document doc,
    																			Point pt, 
    																			int nbrSrc, 
    																			int nbrTgt);

    /**
     * Subclasses return the command behind the unglue action; it receives only the document.
     */
    protected abstract CmdUnglueGlueGroup createCmdUnglueGlueGroup(Document doc);

    /**
     * Maps each action ID to an anonymous action. Every command is run with firstdo before
     * addCommandUndo, so the undo list only receives changes that have already been applied.
     * Unknown IDs are passed to the parent.
     */
    protected GrifAbstractAction createAction(String actionID) {
    	if (actionID.equals(ACTION_GROUP_SUB_SYS)) {
    		return new ContextualGrifAbstractAction("MENU_GROUP_SUBSYS_NEW") {
				public void actionPerformed(Document doc, ActionEvent ae) {
					// A new sub-system starts with one input and one output at the point stored in
					// _originalPoint.
					CmdCreateGlueGroup	cmd	= createCmdCreateGlueGroup(doc, _originalPoint, 1, 1);
					
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
    		};
    	}
       	else if (actionID.equals(ACTION_GROUP_SUB_SYS_CONN_ADD_IN)) {
    		return new SubSysAbstractAction("MENU_GROUP_SUBSYS_ADD_CONN_ADD_IN") {
				public void actionPerformed(Document doc, ToolGlueGroup glueGrp) {
					int	inCount	= glueGrp.getInputs().size();
					int	otCount	= glueGrp.getOutPuts().size();
					
					// Rebuilds the chosen group with one extra input. For example, a group with 2
					// inputs and 3 outputs leads to a command for 3 and 3, which
					// setExistingGlueGroup then applies to that group.
					CmdCreateGlueGroup	cmd	= createCmdCreateGlueGroup(doc, _originalPoint, inCount + 1, otCount);
					cmd.setExistingGlueGroup(glueGrp);
					
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
    		};
    	}    	
    	else if (actionID.equals(ACTION_GROUP_SUB_SYS_CONN_ADD_OUT)) {
    		return new SubSysAbstractAction("MENU_GROUP_SUBSYS_ADD_CONN_ADD_OUT") {
				public void actionPerformed(Document doc, ToolGlueGroup glueGrp) {
					int	inCount	= glueGrp.getInputs().size();
					int	otCount	= glueGrp.getOutPuts().size();
					
					// Same as adding an input, but the output count grows by one: 2 and 3 becomes
					// 2 and 4.
					CmdCreateGlueGroup	cmd	= createCmdCreateGlueGroup(doc, _originalPoint, inCount, otCount + 1);
					cmd.setExistingGlueGroup(glueGrp);
					
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
    		};
    	}    	
    	else if (actionID.equals(ACTION_GROUP_SUB_SYS_CONN_DELETE)) {
    		return new SubSysAbstractAction("MENU_GROUP_SUBSYS_ADD_CONN_DELETE") {
				public void actionPerformed(Document doc, ToolGlueGroup glueGrp) {
					// Connector deletion builds its command directly rather than through a
					// subclass factory.
					CmdGlueGroupDeleteConnectors	cmd	= new CmdGlueGroupDeleteConnectors(doc, glueGrp);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
    		};
    	}    	
    	else if (actionID.equals(ACTION_GROUP_SUB_SYS_UNGLUE)) {
    		return new ContextualGrifAbstractAction("MENU_GROUP_SUBSYS_UNGLUE") {
				public void actionPerformed(Document doc, ActionEvent ae) {
					CmdUnglueGlueGroup	cmd	= createCmdUnglueGlueGroup(doc);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
    		};
    	}    	
    	else	{
   			return	super.createAction(actionID);
   		}
    }

    /**
     * Only the sub-system I/O ID is built here; every other menu ID goes to the parent.
     */
    public JMenu createMenuItem(String menuID)	{
    	if (menuID.equals(MENU_GROUP_SUB_SYS_IO)) {
    		JMenu	positionMenu = new JMenu(ResCvt.getString("DLG_GLUE_GRP_IO"));
    		positionMenu.add(getAction(ACTION_GROUP_SUB_SYS_CONN_ADD_IN));
    		positionMenu.add(getAction(ACTION_GROUP_SUB_SYS_CONN_ADD_OUT));
    		positionMenu.add(getAction(ACTION_GROUP_SUB_SYS_CONN_DELETE));
    		return positionMenu;
    	}
    	
    	return super.createMenuItem(menuID);
    }

    /**
     * The parent's update runs first, so the settings below override whatever it chose for the
     * same actions.
     */
    protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e) {
       super.updateAction(contextID, tgs, e);
       
       if (contextID.equals(SELECT_SUBSYS)) {
    	  // Group name and image are forced on for the sub-system context, whatever the parent
    	  // set.
    	  getAction("groupChangeName").setEnabled(true);
    	  getAction("groupImage").setEnabled(true);
       }
       
       // For contexts SELECT_LINK and SELECT_LINKS every selected graph is cast to ToolBLink, so
       // those contexts must only ever hold links. "Auto" is enabled when at least one link is manual, and "manual"
       // when at least one is auto.
       if (contextID.equals(SELECT_LINK) || contextID.equals(SELECT_LINKS)) {
	       boolean auto	= false;
	       boolean man	= false;

	       for(ToolGraph toolGraph : tgs) {
	      		ToolBLink		lk		= (ToolBLink)toolGraph;
	      		boolean				autoG	= lk.isAutoPoint();
	      		
	      		auto |= autoG;
	      		man  |= !autoG;
	      }
	      
	      // With one auto link and one manual link both entries are enabled; with only auto links
	      // only the manual entry is enabled.
	      getAction(ACTION_LINK_AUTO).setEnabled(man);
	      getAction(ACTION_LINK_MANUAL).setEnabled(auto);
      }
      
       // editAttributs stays enabled only if every selected graph has a logical that carries an
       // "Atts" property. An empty selection never enters the loop, so the entry stays enabled.
       boolean	withAttributs	= true;
       Mediator	med				= _appl.getDocument().getMediator();
       for(ToolGraph tg : tgs) {
	       	Logical		log = med.getLogical(tg);
    	   	if (log == null || log.getProperty("Atts") == null) {
    	   		withAttributs	= false;
    	   		break;
    	   	}
		}
       getAction("editAttributs").setEnabled(withAttributs);
    }

    /**
     * Inner action base class that resolves its target from _selection. It passes the first
     * ToolGlueGroup it finds to the two-argument actionPerformed and does nothing when the
     * selection is null or holds no group.
     */
    abstract class SubSysAbstractAction extends ContextualGrifAbstractAction {
      
      public SubSysAbstractAction(String name) {
         super(name);
      }
      
      public void actionPerformed(Document doc, ActionEvent ae) {
          if (_selection == null)
              return;

          ToolGlueGroup	tomodify	= null;
          
          for(ToolGraph tg: _selection) {
         	 if (tg instanceof ToolGlueGroup)	{
         		 tomodify	= (ToolGlueGroup)tg;
         		 break;
         	 }
          }
          
          if (tomodify == null)
       	   return;
          
          actionPerformed(doc, tomodify);
       }

      abstract public void actionPerformed(Document doc, ToolGlueGroup glueGrp);
    }
}
