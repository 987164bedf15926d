/*
 * The block-diagram application: it registers its resources, view, law manager, document class,
 * file suffix and DTD, then builds its single edit mode, its actions and its data panels.
 * defineTool turns a tool id into a new tool, and fillModes passes the same id constants to both
 * addTool and addUserTool, so the ids tie the palette and the user toolbar together. The public
 * static helpers (defineTool, fillModes, fillActions, fillActionsForBlocModule,
 * createBApplSpecifPanelInfo) need no instance. Link routing changes pass through
 * CmdChangeLinksRouting and source or target marking through BToolTargetSource, so that both can
 * be undone.
 */
package TalveVel;

import Bool.ApplAralia;
import Bool.Doc.GateType;
import Bool.Doc.ToolTargetSource;
import Bool.Law.ArlLawManager;
import Bool.Options.BoolOptionsCreator;
import Bool.Tables.PanelEditDegradedOperation;
import Bool.Tables.PanelEditLaw;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Bloc.BlocApplOptionsCreator;
import Cvt.Bloc.BlocContextualActionsManager;
import Cvt.Bloc.ConnectorIcon;
import Cvt.Bloc.DefaultBlocIcon;
import Cvt.Bloc.ToolBLink;
import Cvt.CentralizedMode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdRemoveBoolProperty;
import Cvt.Cmd.Command;
import Cvt.DefaultToolCreator;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Law.LawManager;
import Cvt.Logical.LogNode;
import Cvt.Res.Icon.InputIcon;
import Cvt.Res.Icon.OutputIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.Res.Icon.ToolNodeSrcIcon;
import Cvt.Res.Icon.ToolNodeTgtIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.ToolsMode.ToolsMode;
import Cvt.View;

import Dtd.DTDVersions;

import TalveVel.Cmd.BContextualActionsManager;
import TalveVel.Doc.BToolBloc;
import TalveVel.Doc.BToolBlocId;
import TalveVel.Doc.BToolConnect;
import TalveVel.Doc.BToolTagInput;
import TalveVel.Doc.BToolTagOutput;
import TalveVel.Res.ResTalveVel;
import TalveVel.Tables.BModelTableConnectors;
import TalveVel.Tables.BPanelEditBlocs;

import Util.Bean.CvtBool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Application of the reliability block diagrams (TalveVel): blocs (with their law), repeated blocs,
 * K out of N and negation connectors, input and output tags, links; the sources and the targets of
 * the diagram. The diagrams are computed with the boolean engines (see
 * {@link TalveVel.Doc.BBlocComputeHelper}).
 */
public class BAppl extends ApplAralia {

	/** Panel keys */
	public static final String PanelInfoBlocs = ResTalveVel.GLOBAL_BLOCS;
	/**
	 * These panel keys are resource keys. They are also the keys passed to displayFrame by the
	 * "blocs" and "connectors" actions, and the keys that createBApplSpecifPanelInfo matches to
	 * build the panels.
	 */
	public static final String PanelInfoConnects = ResTalveVel.GLOBAL_CONNECTS;

	/**
	 * getSpecificKeysPanel returns this same array whatever its tabbedPanel argument is.
	 */
	public static final String[] TALVEVEL_SPECIFIC_PANEL_KEYS = { PanelInfoBlocs, PanelInfoConnects };

	/** Tool's IDs */
	public static final String TOOL_ID_BLOC = "Bloc";
	/**
	 * Each id is matched in defineTool and reused in fillModes for addTool and addUserTool, so
	 * renaming one constant keeps all of these places in step.
	 */
	public static final String TOOL_ID_BLOC_ID = "BlocId";
	public static final String TOOL_ID_CONNECTOR = "Connector";
	public static final String TOOL_ID_CONNECTOR_NEG = "ConnectorNeg";
	public static final String TOOL_ID_TAG_OUTPUT = "TagOutput";
	public static final String TOOL_ID_TAG_INPUT = "TagInput";
	public static final String TOOL_ID_LINK = "Link";
	public static final String TOOL_ID_SOURCE = "Source";
	public static final String TOOL_ID_TARGET = "Target";

	/**
	 * Hands a new application instance and the command-line arguments to Appl.run.
	 */
	public static void main(String[] args) {
		Appl.run(new BAppl(), args);
	}

	@Override
	protected void defineRessources() {
		// The module's bundles are appended to the inherited path lists before the base call, so
		// the lists already hold them when super.defineRessources() runs.
		_resBundlesStringPaths.add(ResTalveVel.RESOURCES);
		_resBundlesIconsPaths.add("TalveVel.Res.BlocIconResources");
		_resBundlesLogPropsPaths.add("TalveVel.Res.TalveVelLogPropResources");
		_resDocBookPaths.add("TalveVel.Res.TalveVelDocbookResources");
		super.defineRessources();
	}

	@Override
	protected View createApplView() {
		return new BView(this);
	}

	@Override
	protected void initApplFrame(ApplFrame frame) {
		super.initApplFrame(frame);
		// The sub-system template is added only after the base class has set up the frame.
		addArboTemplate();
	}

	@Override
	protected void defineManager() {
		super.defineManager();
		// The law manager used by the blocs is added after the base managers exist.
		LawManager.addManager(new ArlLawManager());
	}

	@Override
	public String getID() {
		return "TalveVel";
	}

	/**
	 * Module feature of the licence key for the block diagrams.
	 */
	@Override
	public int getModuleHaspID() {
		return 20;
	}

	@Override
	public String getApplIconKey() {
		return "TalveVel.svg";
	}

	@Override
	protected String defineDocClassName() {
		return "TalveVel.Doc.BDoc";
	}

	@Override
	public String getOpenSuffix() {
		// Documents of this module are filtered by the .jbd extension in the open dialog.
		return "*.jbd";
	}

	@Override
	public int getMaxDtdVersion(int docType) {
		// The docType argument is ignored, so every document gets the same DTD version, and
		// getDocType likewise returns one type.
		return DTDVersions.BAPPL_DTD_VERSION;
	}

	@Override
	public String getDocType(int docType) {
		return DTDVersions.BAPPL;
	}

	@Override
	protected void createOptionsTools() {
		super.createOptionsTools();
		// Adds the block-diagram options, then the failure-mode options stored under BToolBloc's
		// option key on the bloc tab.
		BlocApplOptionsCreator.createApplOptions(_optionManager);
		BoolOptionsCreator.createWithFailureModeOptions(_optionManager, BToolBloc.OPTION_KEY,
				ResTalveVel.OPTION_TAB_020_BLOC, null, null);
	}

	// -------------------------------------------------------------------
	// Tools
	// -------------------------------------------------------------------

	/**
	 * Maps a tool id to a new tool instance; ids not listed fall through to Appl.defineTool.
	 */
	public static ToolGraph defineTool(String idTool) {
		// Constant-first equals means a null id matches no case and falls through to
		// Appl.defineTool. Each call builds a new tool, so callers never share an instance.
		if (TOOL_ID_BLOC.equals(idTool))
			return new BToolBloc();
		if (TOOL_ID_BLOC_ID.equals(idTool))
			return new BToolBlocId();
		// Both connector tools are the same class and differ only in gate type: K out of N here,
		// negation below.
		if (TOOL_ID_CONNECTOR.equals(idTool))
			return new BToolConnect(GateType.KOFN);
		if (TOOL_ID_CONNECTOR_NEG.equals(idTool))
			return new BToolConnect(GateType.NEG);
		if (TOOL_ID_TAG_OUTPUT.equals(idTool))
			return new BToolTagOutput();
		if (TOOL_ID_TAG_INPUT.equals(idTool))
			return new BToolTagInput();
		if (TOOL_ID_LINK.equals(idTool))
			return new ToolBLink();
		// Source and target tools differ only by the boolean property key, "Src" or "Tgt". The
		// removeSources and removeTargets actions clear the same keys.
		if (TOOL_ID_SOURCE.equals(idTool))
			return new BToolTargetSource("Src");
		if (TOOL_ID_TARGET.equals(idTool))
			return new BToolTargetSource("Tgt");
		return Appl.defineTool(idTool);
	}

	public static void fillModes(ToolsMode create) {
		// "Group" is not matched above, so it comes from Appl.defineTool and must be a ToolGroup
		// for this cast to hold.
		DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool("Group"));

		// The frame's tool-mode size is used as both width and height for the link, source and
		// target icons.
		int size = ApplFrame.getToolModeSize();
		create.addTool(TOOL_ID_BLOC, defineTool(TOOL_ID_BLOC), ResTalveVel.MENU_NET_BLOC,
				"TalveVel.Diagramme.Saisie.Bloc", null, new DefaultBlocIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
		// The repeated-bloc icon is the default bloc icon with its repeated flag set.
		DefaultBlocIcon repeatedIcon = new DefaultBlocIcon();
		repeatedIcon.setWithRepetedBloc(true);
		create.addTool(TOOL_ID_BLOC_ID, defineTool(TOOL_ID_BLOC_ID), ResTalveVel.MENU_NET_BLOC_ID,
				"TalveVel.Diagramme.Saisie.BlocId", null, repeatedIcon.configure(ToolIcon.IconConfiguration.TOOLMODE));
		create.addSeparator();
		create.addTool(TOOL_ID_CONNECTOR, defineTool(TOOL_ID_CONNECTOR), ResTalveVel.MENU_NET_CONNECTOR,
				"TalveVel.Diagramme.Saisie.Connecteur", null, new ConnectorIcon(4).configure(ToolIcon.IconConfiguration.TOOLMODE));
		// The negation connector shares the help topic of the K out of N connector; its icon is a
		// connector shape with "NOT" written under it.
		create.addTool(TOOL_ID_CONNECTOR_NEG, defineTool(TOOL_ID_CONNECTOR_NEG), ResTalveVel.MENU_NET_CONNECTOR_NEG,
				"TalveVel.Diagramme.Saisie.Connecteur", null,
				new ConnectorIcon(3).setTextUnder("NOT").configure(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_TAG_OUTPUT, defineTool(TOOL_ID_TAG_OUTPUT), ResTalveVel.MENU_NET_TAG_OUPUT,
				"TalveVel.Diagramme.Saisie.Tag", null, new OutputIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_TAG_INPUT, defineTool(TOOL_ID_TAG_INPUT), ResTalveVel.MENU_NET_TAG_INPUT,
				"TalveVel.Diagramme.Saisie.Tag", null, new InputIcon().configure(ToolIcon.IconConfiguration.TOOLMODE));
		create.addSeparator();
		create.addTool(TOOL_ID_LINK, defineTool(TOOL_ID_LINK), "GLOBAL_LINKS", "TalveVel.Diagramme.Saisie.Lien", null,
				new ToolLinkIcon(size, size, false, true));
		create.addSeparator();
		create.addTool(TOOL_ID_SOURCE, defineTool(TOOL_ID_SOURCE), "MENU_NET_SOURCE", "TalveVel.Diagramme.Saisie.Source", null,
				new ToolNodeSrcIcon(size, size));
		// The target tool reuses the source tool's help topic.
		create.addTool(TOOL_ID_TARGET, defineTool(TOOL_ID_TARGET), "MENU_NET_TARGET", "TalveVel.Diagramme.Saisie.Source", null,
				new ToolNodeTgtIcon(size, size));

		create.addSeparator();
		// The user toolbar names tools only by id. The TalveVel entries reuse the constants
		// registered by addTool above.
		create.addUserTool("Select");
		create.addUserTool("Group");
		create.addUserTool((String) null);
		create.addUserTool(TOOL_ID_BLOC);
		create.addUserTool(TOOL_ID_BLOC_ID);
		create.addUserTool(TOOL_ID_CONNECTOR);
		create.addUserTool(TOOL_ID_CONNECTOR_NEG);
		create.addUserTool(TOOL_ID_TAG_OUTPUT);
		create.addUserTool(TOOL_ID_TAG_INPUT);
		create.addUserTool(TOOL_ID_LINK);
		create.addUserTool((String) null);
		create.addUserTool(TOOL_ID_SOURCE);
		create.addUserTool(TOOL_ID_TARGET);
		create.addUserTool((String) null);
		create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
		create.addUserTool(DefaultToolCreator.getDrawingToolsID());
		create.addUserTool("Picture");
		create.addUserTool("Courbe");
		// Select is made the current tool once every tool has been added.
		create.setCurrentTool("Select");
	}

	@Override
	protected void createModes() {
		CentralizedMode modes = getModes();
		// The application has a single mode, "create", which holds every tool.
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
		// The module actions are added after the inherited ones, into the same map.
		fillActions(_actionMap);
	}

	@Override
	protected ContextualActionsManager createContextualActionManager() {
		return new BContextualActionsManager(this);
	}

	/**
	 * Registers the actions of the block diagrams: the removal of all the sources or targets, the
	 * data tables, and the actions shared with the other block modules.
	 */
	public static void fillActions(GrifActionMap actionMap) {
		// The routing actions shared with the block modules are registered before the module's own
		// actions.
		fillActionsForBlocModule(actionMap);

		actionMap.addAction("removeTargets", new DocGrifAbstractAction(ResTalveVel.MENU_EDIT_REMOVE_TARGET, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// The command is run once with firstdo and then pushed on the undo stack. Undo
				// therefore starts from the state it produced. The source removal below follows
				// the same order.
				Command cmd = new CmdRemoveBoolProperty(doc, "Tgt", 20);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});

		actionMap.addAction("removeSources", new DocGrifAbstractAction(ResTalveVel.MENU_EDIT_REMOVE_SOURCE, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Command cmd = new CmdRemoveBoolProperty(doc, "Src", 20);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		});

		actionMap.addAction("blocs", new DocGrifAbstractAction(ResTalveVel.MENU_DATA_AND_COMPUTE_BLOCKS,
				new DefaultBlocIcon().configure(ToolIcon.IconConfiguration.BUTTON), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// The frame for this key is built on demand by createPanelInfo, through
				// createBApplSpecifPanelInfo.
				Appl.getAppl().displayFrame(PanelInfoBlocs);
			}
		});

		actionMap.addAction("connectors", new DocGrifAbstractAction(ResTalveVel.MENU_DATA_AND_COMPUTE_CONNECTORS,
				new ConnectorIcon(4).configure(ToolIcon.IconConfiguration.BUTTON), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Appl.getAppl().displayFrame(PanelInfoConnects);
			}
		});
	}

	/**
	 * Registers the actions common to every module drawing block diagrams (TalveVel and the
	 * production modules): the automatic or manual routing of the selected links. Their tool tips
	 * are the "_TOOLTIP" resources of their keys.
	 */
	public static void fillActionsForBlocModule(GrifActionMap actionMap) {
		DocGrifAbstractAction auto = new DocGrifAbstractAction(ResTalveVel.MENU_TOOLS_BLINK_AUTO, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// true asks for automatic routing; the manual action below passes false.
				changeLinksRouting(doc, true);
			}
		};
		actionMap.addAction(BlocContextualActionsManager.ACTION_LINK_AUTO, auto);

		DocGrifAbstractAction manual = new DocGrifAbstractAction(ResTalveVel.MENU_TOOLS_BLINK_MANUAL, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				changeLinksRouting(doc, false);
			}
		};
		actionMap.addAction(BlocContextualActionsManager.ACTION_LINK_MANUAL, manual);
	}

	/**
	 * Sets the selected links of the document to the automatic (computed right angles) or manual
	 * (points moved by the user) routing, as one undoable command.
	 */
	private static void changeLinksRouting(Document doc, boolean autoPoint) {
		// Only the selected block links whose mode differs from the requested one are kept. For
		// example, with three selected links (two automatic, one manual), a switch to automatic
		// keeps one link. Because of this filter, undo can restore each kept link by applying the
		// opposite mode.
		List<ToolBLink> links = new ArrayList<ToolBLink>();
		for (ToolGraph graph : doc.getGraphicManager().getSelectedGraphs()) {
			if (graph instanceof ToolBLink && ((ToolBLink) graph).isAutoPoint() != autoPoint)
				links.add((ToolBLink) graph);
		}
		// When nothing would change, no command is created and the undo stack is left as it is.
		if (links.isEmpty())
			return;
		Command cmd = new CmdChangeLinksRouting(doc, links, autoPoint);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
	}

	// -------------------------------------------------------------------
	// Panels
	// -------------------------------------------------------------------

	@Override
	protected JComponent createPanelInfo(String type) {
		// The module panels are tried first, so a blocs or connectors key never reaches the laws,
		// degraded-operation or base panels.
		JPanel panel = createBApplSpecifPanelInfo(type, this);
		if (panel != null)
			return panel;

		if (type.equals("DLG_EDIT_LAWS")) {
			// Each panel is initialised before its default frame size is attached as a client
			// property.
			PanelEditLog res = new PanelEditLaw(this, 20);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(800, 400));
			return res;
		}
		if (type.equals("MENU_NET_DEGRADED_OPERATION")) {
			PanelEditDegradedOperation res = new PanelEditDegradedOperation(this, 20);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
			return res;
		}
		return super.createPanelInfo(type);
	}

	/**
	 * Builds the blocs or connectors panel for these keys, or returns null for any other type so
	 * callers can fall back.
	 */
	public static JPanel createBApplSpecifPanelInfo(String type, Appl appl) {
		if (type.equals(PanelInfoBlocs)) {
			PanelEditLog res = new BPanelEditBlocs(appl);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
			return res;
		}
		if (type.equals(PanelInfoConnects)) {
			PanelEditLog res = new BPanelEditConnectors(appl);
			res.init();
			res.putClientProperty("Cvt.Frame.defSize", new Dimension(400, 300));
			return res;
		}
		return null;
	}

	@Override
	protected String[] getSpecificKeysPanel(boolean tabbedPanel) {
		// The tabbedPanel argument is ignored.
		return TALVEVEL_SPECIFIC_PANEL_KEYS;
	}

	// -------------------------------------------------------------------
	// Nested types
	// -------------------------------------------------------------------

	/**
	 * View of the block diagrams.
	 */
	public static class BView extends View {

		static final long serialVersionUID = 1L;

		public BView(Appl appl) {
			super(appl);
			// Diagrams are drawn on a white background with a dark blue contour.
			_viewBackground = Color.white;
			_viewContour = new Color(0x00, 0x33, 0x66);
		}
	}

	/**
	 * Edition panel of the connectors (type 21): rows are edited, not added nor removed here.
	 */
	public static class BPanelEditConnectors extends PanelEditLogWithUsers {

		static final long serialVersionUID = 1L;

		public BPanelEditConnectors(Appl appl) {
			super(appl);
			// The connector icon set up as a tree node marks this panel.
			_icon = new ConnectorIcon(4).configure(ToolIcon.IconConfiguration.TREENODE);
		}

		@Override
		protected void createModelLog() {
			m_modelLog = new BModelTableConnectors(m_appl);
		}

		@Override
		protected Cvt.Action.GrifAbstractAction createAddAction() {
			return null;
		}

		@Override
		protected boolean withDelAction() {
			return false;
		}
	}

	/**
	 * Tool marking a bloc as a source ("Src") or as a target ("Tgt"): a click on a bloc switches its
	 * mark, a click on an empty place creates a new bloc with the mark. A source or a target has no
	 * law and cannot be negated, so its negation is cleared.
	 */
	public static class BToolTargetSource extends ToolTargetSource {

		private final String _key;

		public BToolTargetSource(String key) {
			// The key goes to the base tool and is also kept here for resetIncompatiblePRoperty.
			// The palette node is a BToolBloc, so a bloc created by this tool is a TalveVel bloc.
			super(key);
			_key = key;
			_toolsBarNode = new BToolBloc();
		}

		@Override
		protected void resetIncompatiblePRoperty(CmdArray cmds, LogNode log) {
			// The negation is reset only when the node carries this tool's mark and "Neg" is set.
			// The command runs at once and is added to cmds, so undoing the array restores the
			// negation together with the mark.
			if (log.isBoolProperty(_key) && log.isBoolProperty("Neg")) {
				Command cmdNeg = new CmdLogChgDataProperty<CvtBool>(log.getDoc(), log, "Neg", new CvtBool(false));
				cmdNeg.firstdo();
				cmds.add(cmdNeg);
			}
		}
	}

	/**
	 * Undoable change of the routing of block links (automatic or manual).
	 */
	public static class CmdChangeLinksRouting extends Command {

		private final List<ToolBLink> _links;
		private final boolean _autoPoint;

		public CmdChangeLinksRouting(Document doc, List<ToolBLink> links, boolean autoPoint) {
			super(doc);
			// The list is copied, so later changes to the caller's list do not change which links
			// redo and undo touch.
			_links = new ArrayList<ToolBLink>(links);
			_autoPoint = autoPoint;
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		@Override
		public void firstdo() {
			// An empty list is flagged withoutEffect and nothing is applied. changeLinksRouting
			// never passes one, but other callers can.
			if (_links.isEmpty()) {
				withoutEffect = true;
				return;
			}
			redo();
		}

		private void apply(boolean autoPoint) {
			for (ToolBLink link : _links) {
				// The clip area is added before and after the change, so both the old path and the
				// new path are repainted.
				addClipArea(link);
				link.setAutoPoint(autoPoint);
				addClipArea(link);
			}
			// Both redo and undo mark the document modified and refresh the view.
			_doc.setModified(true);
			refresh();
		}

		@Override
		public void redo() {
			apply(_autoPoint);
		}

		@Override
		public void undo() {
			// Undo applies the opposite mode. This restores each link's previous mode only because
			// each link started in the other mode, as changeLinksRouting ensures by skipping links
			// already in the requested mode.
			apply(!_autoPoint);
		}
	}
}
