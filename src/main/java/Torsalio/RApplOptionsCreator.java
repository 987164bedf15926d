/*
 * Fills the Torsalio option pages: a node tab and a link tab, each with the shared basic,
 * attribute and failure-mode options under the keys "Node" and "rlink". Node font and
 * name-on-report settings are added too, along with a document default for the Albizia indexing
 * heuristic.
 */
package Torsalio;

import Bool.Options.BoolOptionsCreator;

import Cvt.ApplFrame;
import Cvt.ApplOptionsCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.Res.Icon.ToolNodeIcon;

import Torsalio.Doc.RToolNode;

import Util.Graphics.TextPaintConfiguration;

import com.total.albizia.api.AlbiStore;

/**
 * Holds only static setup of the Torsalio option pages; never instantiated.
 */
public abstract class RApplOptionsCreator {

	public static void createApplOptions( OptionManager optionManager, OptionsTools docDefaultOptions ) {
		// Stores the enum constant's name as text, so the property holds the string
		// "ATTRIBUTE_INDEXING" rather than the enum value.
		docDefaultOptions.defineProperty("Aralia", "AlbiziaIndexHeuristic", AlbiStore.Indexing.ATTRIBUTE_INDEXING.name());
		
		OptionItemTextPaintCfg nodeShortCutFont = new OptionItemTextPaintCfg("OPTION_TAB_020_RNODE", 2,
				"OPTION_NODES_INFO_FONT_CONFIG", "StateRep", "TxtPaintCfg");
		nodeShortCutFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		// Starts from a clone of ToolGraph.DEFAULT_INFO_FONT_CFG, then sets size 10 and turns
		// italic off to form the default for the node info font option.
		TextPaintConfiguration shorcutfont = ToolGraph.DEFAULT_INFO_FONT_CFG.clone();
		shorcutfont.setFontSize(10);
		shorcutfont.setFontItalic(false);
		optionManager.addOption(nodeShortCutFont, shorcutfont, false);
		
		optionManager.setTabDescription("OPTION_TAB_020_RNODE", "OPTION_TAB_020_RNODE");
		optionManager.setTabIcon("OPTION_TAB_020_RNODE", new ToolNodeIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), RToolNode.RNODE_BACKGROUND_COLOR));
		
		BoolOptionsCreator.createBasicOptions(optionManager, "Node", "OPTION_TAB_020_RNODE");
		ApplOptionsCreator.createAttributesOptions(optionManager, "Node", "OPTION_TAB_020_RNODE", null);
		BoolOptionsCreator.createWithFailureModeOptions(optionManager, "Node", "OPTION_TAB_020_RNODE", null, null);
		
		// The link tab gets only an icon here; unlike the node tab, no tab description is set for
		// it.
		optionManager.setTabIcon("OPTION_TAB_030_RLINK", new ToolLinkIcon());		
		
		ApplOptionsCreator.createLinkArrowOption(optionManager, "OPTION_TAB_030_RLINK", "rlink", true);
	
		BoolOptionsCreator.createBasicOptions(optionManager, "rlink", "OPTION_TAB_030_RLINK");
		
		ApplOptionsCreator.createAttributesOptions(optionManager, "rlink", "OPTION_TAB_030_RLINK", null);		
		BoolOptionsCreator.createWithFailureModeOptions(optionManager, "rlink", "OPTION_TAB_030_RLINK", null, null);
		
		
		// Checkbox on the node tab in the same "StateRep" group as the font option, with false as
		// its default value.
		OptionItemCheckBool optPlaceNameOnShortCut = new OptionItemCheckBool("OPTION_TAB_020_RNODE", 2,
				"OPTION_PLACE_NAME_ON_REPORT", "StateRep", "NameOnShortCut");
		optPlaceNameOnShortCut.setDocDescription("OPTION_DESC_PLACE_NAME_ON_REPORT");
		optionManager.addOption(optPlaceNameOnShortCut, Boolean.valueOf(false), true);
	}
}
