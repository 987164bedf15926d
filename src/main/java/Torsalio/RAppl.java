/*
 * Torsalio application built on ApplAralia. main hands a new RAppl to Appl.run, and the overridden
 * hooks then add Torsalio resource bundles, the Aralia law manager, the view, the document class,
 * option pages, the edit mode, actions and panels. defineTool, fillModes, fillActions and
 * createRApplSpecifPanelInfo are static and take the Appl or action map as an argument. The
 * instance hooks createModes, createActions and createPanelInfo call them. Tool IDs tie defineTool
 * to the toolbar entries in fillModes, and panel keys tie the rnodes and rlinks actions to the
 * panels built here.
 */
package Torsalio;

import Bool.ApplAralia;
import Bool.Law.ArlLawManager;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.CentralizedMode;
import Cvt.Cmd.CmdLogChgNodePropertyContextualCommand;
import Cvt.Cmd.CmdRemoveBoolProperty;
import Cvt.Cmd.Command;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Law.LawManager;
import Cvt.Res.Icon.NodeAndRepeatedNodeIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.Res.Icon.ToolNodeIcon;
import Cvt.Res.Icon.ToolNodeSrcIcon;
import Cvt.Res.Icon.ToolNodeTgtIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Torsalio.Cmd.RCmdEditNode;
import Torsalio.Doc.RToolLink;
import Torsalio.Doc.RToolNode;
import Torsalio.Doc.RToolReport;
import Torsalio.Doc.RToolTargetSource;
import Torsalio.Res.ResTorsalio;
import Torsalio.Tables.RPanelEditLinks;
import Torsalio.Tables.RPanelEditNodes;

import Util.Bean.CvtBool;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Application entry for Torsalio: registers its resources, tools, actions, option pages and its
 * nodes and links panels.
 */
public class RAppl extends ApplAralia {

	/**
	 * Panel keys shared by the rnodes and rlinks actions, which open frames by these keys, and by
	 * createRApplSpecifPanelInfo, which builds the matching panels. getSpecificKeysPanel returns
	 * both keys.
	 */
	public static final String PanelInfoNodes = "GLOBAL_NODES";
	public static final String PanelInfoLinks = "GLOBAL_LINKS";
	public static final String[] TORSALIO_SPECIFIC_PANEL_KEYS = {PanelInfoNodes, PanelInfoLinks};
	
	
	/**
	 * Tool IDs used both to create tools in defineTool and to place them in fillModes. The
	 * unidirectional link tool uses the literal "Link" instead of a constant.
	 */
	public static final String TOOL_ID_NODE = "Node";
	public static final String TOOL_ID_BLINK = "BLink";
	public static final String TOOL_ID_REPORT = "Report";
	public static final String TOOL_ID_SOURCE = "Source";
	public static final String TOOL_ID_TARGET = "Target";
	
	
    public static void main(String args[]) {
        Appl.run(new RAppl(), args);
    }

    /**
     * Torsalio bundles are added before the superclass call, so they come first in each path list.
     */
    @Override
    protected void defineRessources() {
        _resBundlesStringPaths.add(ResTorsalio.RESOURCES);

        _resBundlesIconsPaths.add("Torsalio.Res.TorsalioIconResources");

        _resBundlesLogPropsPaths.add("Torsalio.Res.TorsalioLogPropResources");

        _resDocBookPaths.add("Torsalio.Res.TorsalioDocbookResources");
        
        // The superclass call comes last, so its bundles are appended after the Torsalio ones.
        super.defineRessources();
    }

    @Override
    protected View createApplView() {
        return new RView(this);
    }

   	@Override
   	protected void initApplFrame(ApplFrame frame) {
   		super.initApplFrame(frame);

    	// The arbo template is added only after the superclass has initialised the frame.
    	addArboTemplate();
   	}

    @Override
	protected void defineManager() {
		super.defineManager();
        // The Aralia law manager is registered after the superclass has set up its own managers.
        LawManager.addManager(new ArlLawManager());
	}	

	@Override
    public String getID() {
        return "Torsalio";
    }

    @Override
    public int getModuleHaspID() {
        return 24;
    }

    @Override
    public String getApplIconKey() {
        return "Torsalio.svg";
    }

    @Override
    protected String defineDocClassName() {
        return "Torsalio.Doc.RDoc";
    }

    @Override
    public String getOpenSuffix() {
        return "*.jra";
    }

    @Override
    protected void createOptionsTools() {
        super.createOptionsTools();

        RApplOptionsCreator.createApplOptions(_optionManager, _optTools);
    }
    
    
	/**
	 * Maps a tool ID to a newly built tool, so each call returns a fresh object. For example,
	 * "BLink" yields RToolLink(true) and "Link" yields RToolLink(false). "Source" and "Target"
	 * share RToolTargetSource with the tag "Src" or "Tgt". Any other ID, such as "Group", falls
	 * through to Appl.defineTool. The checks call idTool.equals, so a null ID throws
	 * NullPointerException.
	 */
	public static ToolGraph defineTool(Appl appl, String idTool){
		
		if(idTool.equals(TOOL_ID_NODE))
			return new RToolNode();
		
		if(idTool.equals(TOOL_ID_BLINK))
			return new RToolLink(true);

		if(idTool.equals("Link"))
			return new RToolLink(false);
		
		if(idTool.equals(TOOL_ID_REPORT))
			return new RToolReport();
		
		if(idTool.equals(TOOL_ID_SOURCE)){
			return new RToolTargetSource(appl, "Src");
		}

		if(idTool.equals(TOOL_ID_TARGET)){
			return new RToolTargetSource(appl, "Tgt");
		}
		
		return Appl.defineTool(idTool);
	}


	public static void fillModes(Appl appl, ToolsMode create) {
		// Default tools are added first. The one-argument defineTool here is the inherited Appl
		// version, and its result is cast to ToolGroup, which throws ClassCastException if "Group"
		// yields another type.
		DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup)defineTool("Group"));


		// Each tool is registered with its ID, a new tool from defineTool, a menu key, a help ID
		// and an icon sized by ApplFrame.getToolModeSize.
		create.addTool(TOOL_ID_NODE, defineTool(appl, TOOL_ID_NODE), "MENU_NET_NODE", "Torsalio.Diagramme.Saisie.Node", 
				null, new ToolNodeIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), RToolNode.RNODE_BACKGROUND_COLOR));

		create.addSeparator();
		// The third ToolLinkIcon argument is true for the bidirectional tool and false for the
		// unidirectional one, matching the flag given to RToolLink.
		create.addTool(TOOL_ID_BLINK, defineTool(appl, TOOL_ID_BLINK), "MENU_NET_LINK_BIDIR", "Torsalio.Diagramme.Saisie.Link.Bidir", 
				null, new ToolLinkIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), true, true));
		
		create.addTool("Link", defineTool(appl, "Link"), "MENU_NET_LINK_UNIDIR", "Torsalio.Diagramme.Saisie.Link.Uni", 
				null, new ToolLinkIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), false, true));

		create.addSeparator();
		create.addTool(TOOL_ID_REPORT, defineTool(appl, TOOL_ID_REPORT),
				"MENU_NET_REPEAT", " Torsalio.Diagramme.Renvoi.Noeud", null, 
				new NodeAndRepeatedNodeIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));

		create.addSeparator(); 
		create.addTool(TOOL_ID_SOURCE, defineTool(appl, TOOL_ID_SOURCE),
				"MENU_NET_SOURCE", "Torsalio.Diagramme.Saisie.Source", null, 
				new ToolNodeSrcIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize()));
		create.addTool(TOOL_ID_TARGET, defineTool(appl, TOOL_ID_TARGET),
				"MENU_NET_TARGET", "Torsalio.Diagramme.Saisie.Source", null, 
				new ToolNodeTgtIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize()));


		create.addSeparator();
		// The order of addUserTool calls sets the user tool order. The (String) cast selects the
		// String overload for the null entries placed between groups.
		create.addUserTool("Select");
		create.addUserTool("Group");
		create.addUserTool( (String)null );
		create.addUserTool(TOOL_ID_NODE );
		create.addUserTool(TOOL_ID_BLINK );
		create.addUserTool("Link" );
		create.addUserTool( (String)null );
		create.addUserTool(TOOL_ID_REPORT );
		create.addUserTool( (String)null );
		create.addUserTool(TOOL_ID_SOURCE );
		create.addUserTool(TOOL_ID_TARGET );
		create.addUserTool( (String)null );
		create.addUserTool( DefaultToolCreator.getDrawingCommentsID() );
		create.addUserTool( DefaultToolCreator.getDrawingToolsID() );
		create.addUserTool("Picture");
		create.addUserTool("Courbe");
	}

	@Override
	protected void createModes(){
		CentralizedMode modes = getModes();
		// A single "create" edit mode is built, registered on the centralized modes, then filled.
		ToolsMode create = new ToolsMode("create", "MENU_MODE_EDIT", modes);
		modes.addMode(create);

		fillModes(this, create);
	}

	@Override
	protected ContextualActionsManager createContextualActionManager() {
		return new RContextualActionsManager(this);
	}
	
	@Override
	public int getMaxDtdVersion(int format){
		 // The same DTD limit and document type are returned whatever the format argument is.
		 return 9;
	}

	@Override
	public String getDocType(int format) {
		return "RDoc";
	}


	/**
	 * Registers Torsalio actions; the edit actions below run as commands pushed on the undo stack
	 * after firstdo.
	 */
	public static void fillActions(GrifActionMap actionMap) {
		
		// link-bidir and link-unidir both set the "bidirect" property on the current selection
		// through one contextual command: true here, false in link-unidir.
		actionMap.addAction("link-bidir", new DocGrifAbstractAction(
				"MENU_TOOLS_LINK_BIDIR", null, null) {
			
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				CmdLogChgNodePropertyContextualCommand cmd = 
						new CmdLogChgNodePropertyContextualCommand(doc, "bidirect", new CvtBool(true));
				cmd.setSelected(doc.getGraphicManager().getSelectedGraphs());
				// firstdo applies the change before addCommandUndo stores the command. Every edit
				// action in this method follows the same order.
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});

		actionMap.addAction("link-unidir", new DocGrifAbstractAction(
				"MENU_TOOLS_LINK_UNIDIR", null, null) {

			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				CmdLogChgNodePropertyContextualCommand cmd = 
						new CmdLogChgNodePropertyContextualCommand( doc, "bidirect",new CvtBool(false));
				cmd.setSelected(doc.getGraphicManager().getSelectedGraphs());
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});


		actionMap.addAction("removeTargets", new DocGrifAbstractAction(
				"MENU_EDIT_REMOVE_TARGET", null, null) {

			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Removes the "Tgt" boolean property, and removeSources does the same for "Src";
				// these are the tags given to RToolTargetSource. The number 30 also appears as the
				// first number passed to the law and degraded-operation panels.
				Command cmd = new CmdRemoveBoolProperty(doc, "Tgt", 30);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});

		actionMap.addAction("removeSources", new DocGrifAbstractAction(
				"MENU_EDIT_REMOVE_SOURCE", null, null) {

			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Command cmd = new CmdRemoveBoolProperty(doc, "Src", 30);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});
		
		
		actionMap.addAction("rnodes",
				new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_NODES",
						new ToolNodeIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), RToolNode.RNODE_BACKGROUND_COLOR), null) {
					
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						// Opens the frame keyed by PanelInfoNodes, the key for which
						// createRApplSpecifPanelInfo builds RPanelEditNodes. rlinks does the same
						// with PanelInfoLinks and RPanelEditLinks.
						Appl.getAppl().displayFrame(PanelInfoNodes);
					}
				});

		actionMap.addAction("rlinks", new DocGrifAbstractAction(
				"MENU_DATA_AND_COMPUTE_LINKS", new ToolLinkIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()), null) {

			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Appl.getAppl().displayFrame(PanelInfoLinks);
			}
		});
		
		// Replace the default property action so that nodes are edited through an undoable command
		actionMap.removeAction("property");
		
		// The replacement action is bound to Alt+Enter and uses the "Global.Edit" icon.
		actionMap.addAction("property",
				new DocGrifAbstractAction("MENU_EDIT_PROPERTY",
						ResIcon.getIcon("Global.Edit"),
						KeyStroke.getKeyStroke("alt ENTER")) {

					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						// Only the single selected graph is considered; with nothing selected the
						// action returns without doing anything.
						ToolGraph grf = doc.
								getGraphicManager()
								.getSelectedGraph();
						if (grf == null)
							return;

						// Editing requires both an editable graph and a writable document. Nodes
						// are changed through an undoable RCmdEditNode, while other graphs call
						// their own setProperties, which this action does not put on the undo
						// stack.
						if (grf.isPropertiesModificable()
								&& !doc.isReadOnly()) {
							if(grf instanceof RToolNode){
								RCmdEditNode cmd = new RCmdEditNode(doc, grf);
								cmd.firstdo();
								doc.addCommandUndo(cmd);
							}
							else
								grf.setProperties();
						}
					}
				});

	}
    

	@Override
	protected void createActions() {
		super.createActions();
		// Torsalio actions are added after the superclass ones, so on a shared key such as
		// "property" the Torsalio action is the one left in the map.
		fillActions(_actionMap);
	}
	
	
	/**
	 * Torsalio's own panels are checked first, then laws and degraded operation, then the
	 * superclass.
	 */
	@Override
	protected JComponent createPanelInfo(String type) {
		JPanel panel = createRApplSpecifPanelInfo( type, this);
		
		if(panel != null)
			return panel;
				
        if (type.equals("DLG_EDIT_LAWS")) {
            PanelEditLog res = new PanelEditLaw(this, 30, 31);
            res.init();
            // The laws and degraded-operation panels get default frame sizes of 800x400 and
            // 550x300 through the "Cvt.Frame.defSize" client property.
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 400));
            return res;
        }
        
        if (type.equals("MENU_NET_DEGRADED_OPERATION")) {
        	PanelEditDegradedOperation res = new PanelEditDegradedOperation(this, 30, 31);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
            return res;
        }

		return super.createPanelInfo(type);
	}
	
	
	/**
	 * Builds a new panel for either Torsalio key, calls init() on it and gives it a 300x300
	 * default frame size. Any other key returns null so that the caller can fall back. The checks
	 * call type.equals, so a null type throws NullPointerException.
	 */
	public static JPanel createRApplSpecifPanelInfo(String type, Appl appl) {
		
        if (type.equals(PanelInfoNodes)) {
        	PanelEditLog res = new RPanelEditNodes(appl);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
        }
        if (type.equals(PanelInfoLinks)) {
        	PanelEditLog res = new RPanelEditLinks(appl);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
        }
		return null;
	}
	
	
	@Override
	public String[] getKeysExternalPanel() {
		List<String> keys = new ArrayList<>();
		// The superclass keys are copied into an ArrayList because Arrays.asList is fixed-size.
		// Removing "MENU_NET_SYS_COMPS" drops that panel, and if the key is absent the list is
		// left unchanged.
		keys.addAll(Arrays.asList(super.getKeysExternalPanel()));
		keys.remove("MENU_NET_SYS_COMPS");
		return keys.toArray(new String[0]);
	}
	
	@Override
	protected String[] getKeysTabbedPanel() {
		List<String> keys = new ArrayList<>();
		keys.addAll(Arrays.asList(super.getKeysTabbedPanel()));
		// Same filtering as getKeysExternalPanel, applied to the tabbed panel keys.
		keys.remove("MENU_NET_SYS_COMPS");
		return keys.toArray(new String[0]);
	}	
	
	@Override
	protected String[] getSpecificKeysPanel(boolean tabbedPanel) {
		// Returns the same two keys whatever tabbedPanel is.
		return TORSALIO_SPECIFIC_PANEL_KEYS;
	}

}
