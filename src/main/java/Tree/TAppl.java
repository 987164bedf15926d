/*
 * Sets up the fault-tree application on top of the boolean base application. It fills the hooks
 * the base class calls: resource bundles, the view, an extra law manager, the options, the
 * creation tools, the actions and the tables. The option, tool, mode, action and panel builders
 * are static and take the manager, mode, action map or application they fill. Any of these can
 * therefore be run on objects that do not belong to this instance. defineTool turns a tool id into
 * a new tool instance, and fillModes uses it for every tool it puts in the create mode.
 */
package Tree;

import Bool.ApplAralia;
import Bool.Doc.GateType;
import Bool.Law.ArlLawManager;
import Bool.Options.BoolOptionsCreator;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.ApplOptionsCreator;
import Cvt.CentralizedMode;
import Cvt.Cmd.Command;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Law.LawManager;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemFieldDouble;
import Cvt.Option.OptionItemFieldLong;
import Cvt.Option.OptionItemRectPaintCfg;
import Cvt.Option.OptionItemRectPaintCfgWithCheckBox;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.ShapePaintConfigurationActive;
import Cvt.View;

import Dtd.DTDVersions;

import Tree.ArboLog.TLogTreeBox;
import Tree.Cmd.TCmdOrganisePage;
import Tree.Doc.EventType;
import Tree.Doc.TReportEvent;
import Tree.Doc.TReportGate;
import Tree.Doc.ToolEvent;
import Tree.Doc.ToolGate;
import Tree.Doc.ToolTLink;
import Tree.Res.ResTree;
import Tree.Res.ToolEventIcon16;
import Tree.Res.ToolGateIcon16;
import Tree.Tables.TPanelEditEvent;
import Tree.Tables.TPanelEditGate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Application of the fault trees (module "Tree"): documents of gates and events drawn as trees,
 * computed by the boolean engine.
 */
public class TAppl extends ApplAralia {

	/** Panel keys */
	public static final String PanelInfoGates = "GLOBAL_GATES";
	/**
	 * The "gates" and "events" actions pass these keys to displayFrame, and
	 * createTApplSpecifPanelInfo matches the same keys to build the tables, so the values must
	 * stay in step.
	 */
	public static final String PanelInfoEvents = "GLOBAL_EVENTS";

	/**
	 * getSpecificKeysPanel returns this array whether or not the panels are tabbed.
	 */
	public static final String[] TREE_SPECIFIC_PANEL_KEYS = { PanelInfoGates, PanelInfoEvents };

	/** Tool's IDs */
	public static final String TOOL_ID_GATE_OR = "GateOr";
	/**
	 * Each id is the key of its tool in the create mode and in the user tool list, and defineTool
	 * matches the same text. Changing a value changes all three.
	 */
	public static final String TOOL_ID_GATE_AND = "GateAnd";
	public static final String TOOL_ID_GATE_KOFN = "GateKofN";
	public static final String TOOL_ID_GATE_NEG = "GateNeg";
	public static final String TOOL_ID_EVENT = "Event";
	public static final String TOOL_ID_EVENT_BASE = "EventBase";
	public static final String TOOL_ID_EVENT_ACTIVATED = "EventActivated";
	public static final String TOOL_ID_REPORT_EVENT = "ReportEvent";
	public static final String TOOL_ID_REPORT_GATE = "ReportGate";

	/** Option tabs */
	public static final String OPTION_TAB_GATE = ResTree.OPTION_TAB_020_GATE;
	/**
	 * The tab ids reuse resource keys. createTreeOptions passes each id as its own description
	 * key, so the id must also be a valid text key.
	 */
	public static final String OPTION_TAB_EVENT = ResTree.OPTION_TAB_030_EVENT;

	public static void main(String[] args) {
		// Hands a new instance and the command-line arguments to Appl.run.
		Appl.run(new TAppl(), args);
	}

	@Override
	protected void defineRessources() {
		// Adds the module's string, icon, logical-property and docbook bundle paths before the
		// base class defines its own.
		_resBundlesStringPaths.add(ResTree.RESOURCES);
		_resBundlesIconsPaths.add("Tree.Res.TreeIconResources");
		_resBundlesLogPropsPaths.add("Tree.Res.TreeLogPropResources");
		_resDocBookPaths.add("Tree.Res.TreeDocbookResources");
		super.defineRessources();
	}

	@Override
	protected View createApplView() {
		return new TView(this);
	}

	@Override
	protected void initApplFrame(ApplFrame frame) {
		super.initApplFrame(frame);
		addArboTemplate();
	}

	@Override
	protected void defineManager() {
		super.defineManager();
		// The law manager for this module is registered after the base managers.
		LawManager.addManager(new ArlLawManager());
	}

	@Override
	public String getID() {
		return "Tree";
	}

	/**
	 * Module feature of the licence key for the fault trees.
	 */
	@Override
	public int getModuleHaspID() {
		return 21;
	}

	@Override
	public String getApplIconKey() {
		return "Tree.svg";
	}

	@Override
	protected String defineDocClassName() {
		return "Tree.Doc.TDoc";
	}

	@Override
	public String getOpenSuffix() {
		// Only files matching this pattern are offered when opening a document.
		return "*.jtr";
	}

	@Override
	public int getMaxDtdVersion(int docType) {
		// The docType argument is ignored: every document type gets the same maximum DTD version
		// and the same document type name.
		return DTDVersions.TAPPL_DTD_VERSION;
	}

	@Override
	public String getDocType(int docType) {
		return DTDVersions.TAPPL;
	}

	// -------------------------------------------------------------------
	// Options
	// -------------------------------------------------------------------

	@Override
	protected void createOptionsTools() {
		super.createOptionsTools();
		// The tree options are added after the base tool options, on the same option manager.
		createTreeOptions(_optionManager);
	}

	/**
	 * Registers the options of the fault trees: size of the symbols, remarks, display of the gates
	 * ("Gate") and of the events ("Event"), shortcuts. Also used by the applications gathering
	 * several boolean modules.
	 * @param optionManager the option manager of the application
	 */
	public static void createTreeOptions(OptionManager optionManager) {
		String tabGate = OPTION_TAB_GATE;
		String tabEvent = OPTION_TAB_EVENT;
		optionManager.setTabDescription(tabGate, tabGate);
		optionManager.setTabDescription(tabEvent, tabEvent);
		// The two tabs show an AND gate and an ELEM event, both at the frame's icon size.
		optionManager.setTabIcon(tabGate, new ToolGateIcon16(GateType.AND, ApplFrame.getIconSize(), ApplFrame.getIconSize()));
		optionManager.setTabIcon(tabEvent, new ToolEventIcon16(EventType.ELEM, ApplFrame.getIconSize(), ApplFrame.getIconSize()));

		// symbols (shared by gates and events)
		addLong(optionManager, tabGate, ResTree.OPTION_SYMBOL_WIDTH, "Symbol", "Width", 30L);
		addLong(optionManager, tabGate, ResTree.OPTION_SYMBOL_HEIGHT, "Symbol", "Height", 30L);
		// The symbol width and height default to 30 and the top margin to 10. All three are stored
		// under the "Symbol" key on the gate tab.
		addLong(optionManager, tabGate, ResTree.OPTION_SYMBOL_TOP_MARGIN, "Symbol", "TopMargin", 10L);

		// Gates and events get the same set of node options under the keys "Gate" and "Event".
		// Their default backgrounds are the same colours the small gate and event icons fill with
		// when no configuration colour is set.
		createNodeOptions(optionManager, "Gate", tabGate, new Color(255, 250, 205), true);
		createNodeOptions(optionManager, "Event", tabEvent, new Color(204, 229, 255), false);

		// This option and the three after it sit on the gate tab. Shortcut location and auto
		// layout default to on, and condensed remarks default to off.
		OptionItemViewOrToolTip optKofN = new OptionItemViewOrToolTip(tabGate, 2, ResTree.OPTION_DISPLAY_KOFN, "Gate", "KofN");
		optKofN.setDocDescription(ResTree.OPTION_DISPLAY_KOFN);
		optionManager.addOption(optKofN, new ViewOrToolTipOption(true, true), true);

		OptionItem optShortcut = new OptionItemCheckBool(tabGate, 2, ResTree.OPTION_SHORTCUT_LOCATION, "Shortcut", "Location");
		optShortcut.setDocDescription(ResTree.OPTION_SHORTCUT_LOCATION);
		optionManager.addOption(optShortcut, Boolean.TRUE, true);

		OptionItem optCondensate = new OptionItemCheckBool(tabGate, 2, ResTree.OPTION_CONDENSATE_RMK, "Display", "CondensateRmk");
		optCondensate.setDocDescription(ResTree.OPTION_CONDENSATE_RMK);
		optionManager.addOption(optCondensate, Boolean.FALSE, true);

		OptionItem optAutoLayout = new OptionItemCheckBool(tabGate, 2, ResTree.OPTION_AUTO_LAYOUT, "Tree", "AutoLayout");
		optAutoLayout.setDocDescription(ResTree.OPTION_AUTO_LAYOUT);
		optionManager.addOption(optAutoLayout, Boolean.TRUE, true);

		// The arrow option for links is registered under the link tool's option key.
		ApplOptionsCreator.createLinkArrowOption(optionManager, tabGate, ToolTLink.OPTION_KEY, false);
	}

	/**
	 * The label is also used as the option's documentation key. The default value is stored boxed
	 * as a Long.
	 */
	private static void addLong(OptionManager optionManager, String tab, String label, String key, String id, long value) {
		OptionItem item = new OptionItemFieldLong(tab, 2, label, key, id);
		item.setDocDescription(label);
		optionManager.addOption(item, Long.valueOf(value), true);
	}

	/**
	 * Options of the gates or of the events (and of their shortcuts).
	 */
	private static void createNodeOptions(OptionManager optionManager, String key, String tab, Color background,
			boolean gate) {
		// Gates build their option set from three separate calls, while events get it from one
		// createAllOptions call. The gate branch passes a clone of the shared default info font
		// configuration, so the registered default is a separate object from that constant.
		if (gate) {
			BoolOptionsCreator.createBasicOptions(optionManager, key, tab, true, ToolGraph.DEFAULT_INFO_FONT_CFG.clone());
			ApplOptionsCreator.createAttributesOptions(optionManager, key, tab, null);
			BoolOptionsCreator.createScriptItemOptions(optionManager, key, tab, BoolOptionsCreator.DEFAULT_SCRIPT_PR, null);
		} else {
			BoolOptionsCreator.createAllOptions(optionManager, key, tab, true);
		}
		// Remarks of this key default to 100 wide and 40 high.
		addLong(optionManager, tab, ResTree.OPTION_RMK_WIDTH, key, "RmkWidth", 100L);
		addLong(optionManager, tab, ResTree.OPTION_RMK_HEIGHT, key, "RmkHeight", 40L);

		OptionItem rect = new OptionItemRectPaintCfg(tab, 2, "OPTION_NODES_RECT_CONFIG", key, "RectPaintCfg");
		rect.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
		// The node rectangle defaults to a black border on the given background, drawn as a
		// rectangle.
		optionManager.addOption(rect, new ShapePaintConfiguration(Color.BLACK, background, 0, 1, false,
				ShapePaintConfiguration.ShapeEnum.RECTANGLE), true);

		OptionItem rectAlloc = new OptionItemRectPaintCfgWithCheckBox(tab, 2, ResTree.OPTION_RECT_PAINT_ALLOC, key,
				ApplOptionsCreator.OPTION_RECT_PAINT_CFG_ALLOC);
		rectAlloc.setDocDescription(ResTree.OPTION_RECT_PAINT_ALLOC);
		// The allocation highlight defaults to a red border on a light red fill, with its active
		// flag set to false before it is registered.
		ShapePaintConfigurationActive alloc = new ShapePaintConfigurationActive(Color.RED, new Color(255, 200, 200), 0, 2,
				false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
		alloc.setActiveShape(false);
		optionManager.addOption(rectAlloc, alloc, true);

		OptionItem alpha = new OptionItemFieldDouble(tab, 2, ResTree.OPTION_ALPHA_SHORTCUT, key, "AlphaShorcut");
		alpha.setDocDescription(ResTree.OPTION_ALPHA_SHORTCUT);
		// Shortcuts of this key default to an alpha of 0.2.
		optionManager.addOption(alpha, Double.valueOf(0.2), true);

		OptionItemViewOrToolTip target = new OptionItemViewOrToolTip(tab, 2, "OPTION_DISPLAY_TARGET_VALUE", key,
				BoolOptionsCreator.OPTION_DISPLAY_TARGET_VALUE);
		target.setDocDescription("OPTION_DISPLAY_TARGET_VALUE");
		// The target value, the allocation value and the shortcut locations all start with the
		// same ViewOrToolTipOption(false, true) default.
		optionManager.addOption(target, new ViewOrToolTipOption(false, true), true);

		OptionItemViewOrToolTip allocValue = new OptionItemViewOrToolTip(tab, 2, "OPTION_DISPLAY_ALLOCATION_VALUE", key,
				BoolOptionsCreator.OPTION_DISPLAY_ALLOCATION_VALUE);
		allocValue.setDocDescription("OPTION_DISPLAY_ALLOCATION_VALUE");
		optionManager.addOption(allocValue, new ViewOrToolTipOption(false, true), true);

		OptionItemViewOrToolTip reportLoc = new OptionItemViewOrToolTip(tab, 2, "OPTION_SHOW_NODES_SHORTCUT_LOCATIONS",
				key, ApplOptionsCreator.OPTION_SHOW_NODES_SHORTCUT_LOCATIONS);
		reportLoc.setDocDescription("OPTION_SHOW_NODES_SHORTCUT_LOCATIONS");
		optionManager.addOption(reportLoc, new ViewOrToolTipOption(false, true), true);
	}

	// -------------------------------------------------------------------
	// Tools
	// -------------------------------------------------------------------

	/**
	 * Maps a tool id to a new tool instance; ids not listed fall through to Appl.defineTool.
	 */
	public static ToolGraph defineTool(String idTool) {
		// Each id listed here gives a fresh instance, so callers never share a tool object. The
		// gate ids choose the gate type and the event ids choose the event type.
		if (TOOL_ID_GATE_OR.equals(idTool))
			return new ToolGate(GateType.OR);
		if (TOOL_ID_GATE_AND.equals(idTool))
			return new ToolGate(GateType.AND);
		if (TOOL_ID_GATE_KOFN.equals(idTool))
			return new ToolGate(GateType.KOFN);
		if (TOOL_ID_GATE_NEG.equals(idTool))
			return new ToolGate(GateType.NEG);
		if (TOOL_ID_EVENT.equals(idTool))
			return new ToolEvent(EventType.ELEM);
		if (TOOL_ID_EVENT_BASE.equals(idTool))
			return new ToolEvent(EventType.BASE);
		if (TOOL_ID_EVENT_ACTIVATED.equals(idTool))
			return new ToolEvent(EventType.ACTIVATED);
		if (TOOL_ID_REPORT_EVENT.equals(idTool))
			return new TReportEvent();
		if (TOOL_ID_REPORT_GATE.equals(idTool))
			return new TReportGate();
		// Both link ids give the same link tool class.
		if (TOOL_ID_LINK.equals(idTool) || TOOL_ID_ONELINK.equals(idTool))
			return new ToolTLink();
		// Any other id, such as "Group" or "Select", is resolved by Appl.defineTool.
		return Appl.defineTool(idTool);
	}

	public static void fillModes(ToolsMode create) {
		// "Group" is not among the ids above, so its tool comes from Appl.defineTool and is cast
		// to ToolGroup for the default tools.
		DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool("Group"));

		int size = ApplFrame.getToolModeSize();
		// Every creation tool gets an icon drawn at the tool-mode size, so the icons follow that
		// setting and not the fixed 16-pixel preferred size.
		create.addTool(TOOL_ID_GATE_OR, defineTool(TOOL_ID_GATE_OR), GateType.OR.getDesc(), "Arbre.Saisie.Porte", null,
				new ToolGateIcon16(GateType.OR, size, size));
		create.addTool(TOOL_ID_GATE_AND, defineTool(TOOL_ID_GATE_AND), GateType.AND.getDesc(), "Arbre.Saisie.Porte", null,
				new ToolGateIcon16(GateType.AND, size, size));
		create.addTool(TOOL_ID_GATE_KOFN, defineTool(TOOL_ID_GATE_KOFN), GateType.KOFN.getDesc(), "Arbre.Saisie.Porte",
				null, new ToolGateIcon16(GateType.KOFN, size, size));
		create.addTool(TOOL_ID_GATE_NEG, defineTool(TOOL_ID_GATE_NEG), GateType.NEG.getDesc(), "Arbre.Saisie.Porte", null,
				new ToolGateIcon16(GateType.NEG, size, size));
		create.addSeparator();
		create.addTool(TOOL_ID_EVENT, defineTool(TOOL_ID_EVENT), EventType.ELEM.getDesc(), "Arbre.Saisie.Evenement", null,
				new ToolEventIcon16(EventType.ELEM, size, size));
		create.addTool(TOOL_ID_EVENT_BASE, defineTool(TOOL_ID_EVENT_BASE), EventType.BASE.getDesc(),
				"Arbre.Saisie.Evenement", null, new ToolEventIcon16(EventType.BASE, size, size));
		create.addTool(TOOL_ID_EVENT_ACTIVATED, defineTool(TOOL_ID_EVENT_ACTIVATED), EventType.ACTIVATED.getDesc(),
				"Arbre.Saisie.Evenement", null, new ToolEventIcon16(EventType.ACTIVATED, size, size));
		create.addSeparator();
		create.addTool(TOOL_ID_LINK, defineTool(TOOL_ID_LINK), "GLOBAL_LINKS", "Arbre.Saisie.Lien", null,
				new ToolLinkIcon(size, size, false, false));
		create.addTool(TOOL_ID_ONELINK, defineTool(TOOL_ID_ONELINK), "GLOBAL_LINKS", "Arbre.Saisie.Lien", null,
				new ToolLinkIcon(size, size, false, false));
		create.addSeparator();
		// The gate shortcut tool shows an RMK gate symbol, and the event shortcut tool shows a
		// BASE event symbol.
		create.addTool(TOOL_ID_REPORT_GATE, defineTool(TOOL_ID_REPORT_GATE), ResTree.MENU_NET_REPORT_GATE,
				"Arbre.Saisie.Renvoi", null, new ToolGateIcon16(GateType.RMK, size, size));
		create.addTool(TOOL_ID_REPORT_EVENT, defineTool(TOOL_ID_REPORT_EVENT), ResTree.MENU_NET_REPORT_EVENT,
				"Arbre.Saisie.Renvoi", null, new ToolEventIcon16(EventType.BASE, size, size));

		create.addSeparator();
		// The null entries fall between the groups, in the same places where the tool list above
		// has separators.
		create.addUserTool("Select");
		create.addUserTool("Group");
		create.addUserTool((String) null);
		create.addUserTool(TOOL_ID_GATE_OR);
		create.addUserTool(TOOL_ID_GATE_AND);
		create.addUserTool(TOOL_ID_GATE_KOFN);
		create.addUserTool(TOOL_ID_GATE_NEG);
		create.addUserTool((String) null);
		create.addUserTool(TOOL_ID_EVENT);
		create.addUserTool(TOOL_ID_EVENT_BASE);
		create.addUserTool(TOOL_ID_EVENT_ACTIVATED);
		create.addUserTool((String) null);
		create.addUserTool(TOOL_ID_LINK);
		create.addUserTool(TOOL_ID_REPORT_GATE);
		create.addUserTool(TOOL_ID_REPORT_EVENT);
		create.addUserTool((String) null);
		create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
		create.addUserTool(DefaultToolCreator.getDrawingToolsID());
		create.addUserTool("Picture");
		create.addUserTool("Courbe");
		// Select is the tool that is current when the mode starts.
		create.setCurrentTool("Select");
	}

	@Override
	protected void createModes() {
		CentralizedMode modes = getModes();
		// This application has a single mode, "create", and fillModes fills it.
		ToolsMode create = new ToolsMode("create", "MENU_MODE_EDIT", modes);
		modes.addMode(create);
		fillModes(create);
	}

	// -------------------------------------------------------------------
	// Actions
	// -------------------------------------------------------------------

	@Override
	protected void createActions() {
		super.createActions();
		fillActions(this, _actionMap);
	}

	@Override
	protected ContextualActionsManager createContextualActionManager() {
		return new TContextualActionsManager(this);
	}

	/**
	 * Registers the actions of the fault trees: grouping of a sub-tree, automatic layout, display of
	 * the logical tree and of the tables of the gates and events.
	 * @param appli the application
	 * @param actionMap the actions of the application
	 */
	public static void fillActions(final Appl appli, GrifActionMap actionMap) {
		// The grouping and layout actions run their command at once. The command is pushed on the
		// document's undo list only if noEffect is false, so a run that changes nothing leaves no
		// undo entry.
		actionMap.addAction("groupSubSystem", new DocGrifAbstractAction(ResTree.MENU_TOOLS_GROUP_SUB_SYSTEM, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Command cmd = new TCmdGroupSubSytem(doc);
				cmd.firstdo();
				if (!cmd.noEffect())
					doc.addCommandUndo(cmd);
			}
		});

		actionMap.addAction("autoLayout", new DocGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_PAGE", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Command cmd = new TCmdOrganisePage(doc);
				cmd.firstdo();
				if (!cmd.noEffect())
					doc.addCommandUndo(cmd);
			}
		});

		actionMap.addAction("displayLogicalTree", new DocGrifAbstractAction(ResTree.MENU_TOOLS_DISPLAY_LOGICAL_TREE, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// Opens the logical tree box as a modal dialog on the application frame; the
				// document argument is not used.
				new TLogTreeBox(appli.getFrame()).DoModal();
			}
		});

		// The table actions use the AND gate and ELEM event icons at their default 16-pixel size,
		// configured as buttons.
		actionMap.addAction("gates", new DocGrifAbstractAction(ResTree.MENU_NET_GATES,
				new ToolGateIcon16(GateType.AND).configure(ToolIcon.IconConfiguration.BUTTON), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				appli.displayFrame(PanelInfoGates);
			}
		});

		actionMap.addAction("events", new DocGrifAbstractAction(ResTree.MENU_NET_EVENTS,
				new ToolEventIcon16(EventType.ELEM).configure(ToolIcon.IconConfiguration.BUTTON), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				appli.displayFrame(PanelInfoEvents);
			}
		});
	}

	// -------------------------------------------------------------------
	// Panels
	// -------------------------------------------------------------------

	@Override
	protected JComponent createPanelInfo(String type) {
		// The tree tables are tried first, then the law and degraded-operation tables. Any other
		// type goes to the base class. Each panel is initialised before it is returned and carries
		// its default frame size as a client property.
		JPanel panel = createTApplSpecifPanelInfo(type, this);
		if (panel != null)
			return panel;
		if (type.equals("DLG_EDIT_LAWS")) {
			PanelEditLog res = new PanelEditLaw(this, 10);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 400));
			return res;
		}
		if (type.equals("MENU_NET_DEGRADED_OPERATION")) {
			PanelEditDegradedOperation res = new PanelEditDegradedOperation(this, 10);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
			return res;
		}
		return super.createPanelInfo(type);
	}

	/**
	 * Builds the gates or events panel for these keys, or returns null for any other type so
	 * callers can fall back.
	 */
	public static JPanel createTApplSpecifPanelInfo(String type, Appl appl) {
		// The type must not be null, because equals is called on it. Any unknown type returns null
		// so callers can fall back to their own panels.
		if (type.equals(PanelInfoGates)) {
			PanelEditLog res = new TPanelEditGate(appl);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
			return res;
		}
		if (type.equals(PanelInfoEvents)) {
			PanelEditLog res = new TPanelEditEvent(appl);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(650, 300));
			return res;
		}
		return null;
	}

	@Override
	protected String[] getSpecificKeysPanel(boolean tabbedPanel) {
		// The same two keys are returned whatever tabbedPanel is.
		return TREE_SPECIFIC_PANEL_KEYS;
	}

	// -------------------------------------------------------------------
	// Nested types
	// -------------------------------------------------------------------

	/**
	 * View of the fault trees.
	 */
	public static class TView extends View {

		static final long serialVersionUID = 1L;

		public TView(Appl appl) {
			super(appl);
			// The view is given a white background and a dark brown contour after the base view is
			// built.
			_viewBackground = Color.white;
			_viewContour = new Color(0x66, 0x33, 0x00);
		}
	}
}
