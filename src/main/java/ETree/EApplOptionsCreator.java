package ETree;

import Bool.Options.BoolOptionsCreator;

import Cvt.ApplFrame;
import Cvt.ApplOptionsCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemFieldLong;
import Cvt.Option.OptionItemRectPaintCfg;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Util.Draw.ShapePaintConfiguration;

import ETree.Res.InitiatorEventIcon;
import ETree.Res.ResETree;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Color;

/**
 * Options of the event trees. The keys are the option keys of the graphics ("InitEvent",
 * "InitEventColumn", "NodeBarrier", "ELink", "Barrier", "Sequence", "SequenceColumn") and the
 * display keys read by the tools and the layout ("Display", "ETree").
 * <ul>
 * <li>createETreeSpecificApplOptions: the drawing of the trees (event tree module, multi-module
 * application)</li>
 * <li>createETreeRiskApplOptions: the barrier laws and the consequences, shared with the risk
 * module</li>
 * </ul>
 */
public final class EApplOptionsCreator {

	/**
	 * Tab keys. Each tab key is also used as its own description.
	 */
	public static final String TAB_ETREE = ResETree.OPTION_TAB_020_ETREE;
	public static final String TAB_ETREE_RISK = ResETree.OPTION_TAB_030_ETREE_RISK;

	/** Option key of the barrier laws (default law of the new ones). */
	public static final String OPTION_KEY_BARRIER = "Barrier";

	/**
	 * Only static methods. The class is never instantiated.
	 */
	private EApplOptionsCreator() {
	}

	/**
	 * Options of the drawing of the event trees.
	 * 
	 * @param optionManager the option manager
	 * @param optAppl the application options
	 * @param optTools the default document options
	 */
	public static void createETreeSpecificApplOptions(OptionManager optionManager, OptionsTools optAppl,
			OptionsTools optTools) {
		String tab = TAB_ETREE;
		optionManager.setTabDescription(tab, tab);
		optionManager.setTabIcon(tab, new InitiatorEventIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));

		// Display of the tree
		addBool(optionManager, tab, ResETree.OPTION_ETREE_SHOW_COLUMN, "Display", "ShowColumn", true);
		// The key and identifier pairs are the names under which the tools and the layout read
		// these options back. Renaming one here separates the option from its reader.
		addBool(optionManager, tab, ResETree.OPTION_ETREE_SHOW_HIDE_BUTTONS, "Display", "ShowHideButtons", true);
		addBool(optionManager, tab, ResETree.OPTION_ETREE_NODE_VERTICAL_ALIGNMENT, "Display", "NodeVerticalAlignement",
				false);
		addLong(optionManager, tab, ResETree.OPTION_ETREE_ROW_HEIGHT, "ETree", "RowHeight", 60L);

		// Initiating event
		BoolOptionsCreator.createAllOptions(optionManager, "InitEvent", tab, true);
		// Sizes and widths are Long options with their defaults here: event 30, node 10, columns
		// 120, 100 and 150, rows 60.
		addLong(optionManager, tab, ResETree.OPTION_ETREE_INIT_EVENT_SIZE, "InitEvent", "Size", 30L);
		addBool(optionManager, tab, ResETree.OPTION_ETREE_DISPLAY_LEGEND, "InitEvent", "DisplayLegend", true);
		addRect(optionManager, tab, "InitEvent", new Color(255, 230, 200));

		// Columns: the one of the initiating events, the barriers, the sequences
		addLong(optionManager, tab, ResETree.OPTION_ETREE_INIT_COLUMN_WIDTH, "InitEventColumn", "Width", 120L);
		// Column titles are bold. The nodes and the links use the plain default font.
		addFont(optionManager, tab, "InitEventColumn", true);
		addRect(optionManager, tab, "InitEventColumn", new Color(230, 230, 230));

		addLong(optionManager, tab, ResETree.OPTION_ETREE_COLUMN_WIDTH, "Barrier", "Width", 100L);
		addFont(optionManager, tab, "Barrier", true);
		addRect(optionManager, tab, "Barrier", new Color(230, 230, 230));

		addLong(optionManager, tab, ResETree.OPTION_ETREE_SEQUENCE_COLUMN_WIDTH, "SequenceColumn", "Width", 150L);
		addFont(optionManager, tab, "SequenceColumn", true);
		addRect(optionManager, tab, "SequenceColumn", new Color(230, 230, 230));

		// Nodes of the barriers
		addLong(optionManager, tab, ResETree.OPTION_ETREE_NODE_SIZE, "NodeBarrier", "Size", 10L);
		addFont(optionManager, tab, "NodeBarrier", false);

		// Sequences
		BoolOptionsCreator.createBasicOptions(optionManager, "Sequence", tab, true, ToolGraph.DEFAULT_INFO_FONT_CFG.clone());
		addRect(optionManager, tab, "Sequence", Color.WHITE);

		// Links (branches)
		OptionItemViewOrToolTip succ = new OptionItemViewOrToolTip(tab, 2, ResETree.OPTION_ETREE_LINK_SUCCESS_TYPE, "ELink",
				"SuccessType");
		succ.setDocDescription(ResETree.OPTION_ETREE_LINK_SUCCESS_TYPE);
		// The success type and the probability start with both flags set. The law differs only by
		// its first flag, which is false.
		optionManager.addOption(succ, new ViewOrToolTipOption(true, true), true);
		OptionItemViewOrToolTip proba = new OptionItemViewOrToolTip(tab, 2, ResETree.OPTION_ETREE_LINK_DISPLAY_PROBA, "ELink",
				"DisplayProba");
		proba.setDocDescription(ResETree.OPTION_ETREE_LINK_DISPLAY_PROBA);
		optionManager.addOption(proba, new ViewOrToolTipOption(true, true), true);
		OptionItemViewOrToolTip law = new OptionItemViewOrToolTip(tab, 2, "OPTION_DIPLAY_LAW", "ELink", "Law");
		law.setDocDescription("OPTION_DESC_DIPLAY_LAW");
		optionManager.addOption(law, new ViewOrToolTipOption(false, true), true);
		addFont(optionManager, tab, "ELink", false);
		// Probability script of the links, with the default script of BoolOptionsCreator.
		BoolOptionsCreator.createScriptItemOptions(optionManager, "ELink", tab, BoolOptionsCreator.DEFAULT_SCRIPT_PR, null);
		ApplOptionsCreator.createLinkArrowOption(optionManager, tab, "ELink", false);
	}

	/**
	 * Options shared by the event trees and the risk module: the barrier laws.
	 * 
	 * @param optionManager the option manager
	 * @param optAppl the application options
	 * @param optTools the default document options
	 */
	public static void createETreeRiskApplOptions(OptionManager optionManager, OptionsTools optAppl, OptionsTools optTools) {
		// A separate tab, since the barrier laws are shared with the risk module. optAppl and
		// optTools are not used here.
		String tab = TAB_ETREE_RISK;
		optionManager.setTabDescription(tab, tab);
		optionManager.setTabIcon(tab, new InitiatorEventIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));

		// Barrier laws: default law of the new ones, display of their law
		BoolOptionsCreator.createWithFailureModeOptions(optionManager, OPTION_KEY_BARRIER, tab, null, null);
	}

	// -------------------------------------------------------------------

	private static void addBool(OptionManager optionManager, String tab, String label, String key, String id,
			boolean value) {
		// Every item sits at position 2 of its tab, and its label is also its documentation
		// description.
		OptionItem item = new OptionItemCheckBool(tab, 2, label, key, id);
		item.setDocDescription(label);
		optionManager.addOption(item, Boolean.valueOf(value), true);
	}

	private static void addLong(OptionManager optionManager, String tab, String label, String key, String id, long value) {
		OptionItem item = new OptionItemFieldLong(tab, 2, label, key, id);
		item.setDocDescription(label);
		optionManager.addOption(item, Long.valueOf(value), true);
	}

	private static void addFont(OptionManager optionManager, String tab, String key, boolean bold) {
		OptionItemTextPaintCfg font = new OptionItemTextPaintCfg(tab, 2, "OPTION_NODES_INFO_FONT_CONFIG", key, "TxtPaintCfg");
		font.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		// Starts from DEFAULT_INFO_FONT_CFG.clone(), so each key gets its own configuration. Only
		// the bold flag differs between keys.
		TextPaintConfiguration cfg = ToolGraph.DEFAULT_INFO_FONT_CFG.clone();
		cfg.setFontBold(bold);
		optionManager.addOption(font, cfg, true);
	}

	private static void addRect(OptionManager optionManager, String tab, String key, Color background) {
		OptionItem rect = new OptionItemRectPaintCfg(tab, 2, "OPTION_NODES_RECT_CONFIG", key, "RectPaintCfg");
		rect.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
		// Only the background differs between keys: light grey for the columns, a light tint for
		// the initiating event, and white for the sequences.
		optionManager.addOption(rect, new ShapePaintConfiguration(Color.BLACK, background, 0, 1, false,
				ShapePaintConfiguration.ShapeEnum.RECTANGLE), true);
	}
}
