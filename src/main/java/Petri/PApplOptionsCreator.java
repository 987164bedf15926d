/*
 * Registers the Petri application's options with an OptionManager, filling a place tab, a
 * transition tab, a link tab and an executables tab. Each option follows the same steps: build an
 * item from a tab key, an int, a label key and a group/name pair, attach a documentation key, then
 * hand it to addOption with a default value and a flag. Shared option sets for logging, attributes
 * and link arrows come from ApplOptionsCreator helpers called with the same group and tab keys as
 * the items around them. The manager is the only state changed; the method keeps none of its own.
 */
package Petri;

import Cvt.ApplFrame;
import Cvt.ApplOptionsCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemPath;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Option.ViewOrToolTipOption;

import Petri.Res.PlaceIcon;
import Petri.Res.TransIcon;

import Util.Graphics.TextPaintConfiguration;

public class PApplOptionsCreator {

	
	public static void createApplOptions(OptionManager _optionManager,OptionsTools _optTools) {


		_optionManager.setTabDescription("OPTION_TAB_020_PLACE",
				"OPTION_DESC_PLACE");
		// The icon gets ApplFrame.getIconSize() for both width and height, so the tab icon is
		// square; the transition tab at the end of the next block is built the same way.
		_optionManager.setTabIcon("OPTION_TAB_020_PLACE",new PlaceIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize()));
		OptionItemTextPaintCfg placeFont=new OptionItemTextPaintCfg("OPTION_TAB_020_PLACE",2,
				"OPTION_NODES_INFO_FONT_CONFIG", "Place", "TxtPaintCfg");
		placeFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		// Cloning gives this option its own default object, so later edits to it cannot reach the
		// static ToolGraph default.
		_optionManager.addOption(placeFont,ToolGraph.DEFAULT_INFO_FONT_CFG.clone(),true);  
		OptionItemTextPaintCfg nodeShortCutFont=new OptionItemTextPaintCfg("OPTION_TAB_020_PLACE",2,
				"OPTION_NODES_INFO_FONT_CONFIG", "NodeRep", "TxtPaintCfg");
		nodeShortCutFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		// The clone must come before setFontSize and setFontItalic; changing DEFAULT_INFO_FONT_CFG
		// itself would also change the default used by the place and transition font options.
		TextPaintConfiguration shorcutfont=ToolGraph.DEFAULT_INFO_FONT_CFG.clone();
		shorcutfont.setFontSize(10);
		shorcutfont.setFontItalic(false);
		
		// Checked across every addOption call in this method, this is the only one given false as
		// its last argument; every other option passes true.
		_optionManager.addOption(nodeShortCutFont,shorcutfont,false);  

		// Log options for places go under the same "Place" group and place tab as the items built
		// around this call.
		ApplOptionsCreator.createBasicLogOptions(_optionManager,"Place","OPTION_TAB_020_PLACE",true,false);

		// Infobox de marquage
		OptionItemViewOrToolTip optPlaceJets=new OptionItemViewOrToolTip(
				"OPTION_TAB_020_PLACE",2,"OPTION_PLACE_JETS_NUMBER",
				"Place","Jets");
		optPlaceJets.setDocDescription("OPTION_DESC_PLACE_JETS");
		// Each infobox option below starts from a new ViewOrToolTipOption(true), so no default
		// object is shared between options.
		_optionManager.addOption(optPlaceJets,new ViewOrToolTipOption(true),true);

		ApplOptionsCreator.createAttributesOptions(_optionManager, "Place", "OPTION_TAB_020_PLACE",null);
		// Stored under the "Place"/"NameOnShortCut" key pair with a default of false, unlike the
		// boolean options on the transition and link tabs, which default to true.
		OptionItemCheckBool optPlaceNameOnShortCut=new OptionItemCheckBool("OPTION_TAB_020_PLACE",2,
				"OPTION_PLACE_NAME_ON_REPORT","Place","NameOnShortCut");
		optPlaceNameOnShortCut.setDocDescription("OPTION_DESC_PLACE_NAME_ON_REPORT");
		_optionManager.addOption(optPlaceNameOnShortCut,new Boolean(false),true);




		_optionManager.setTabDescription("OPTION_TAB_025_TRANS",
				"OPTION_DESC_TRANS");
		_optionManager.setTabIcon("OPTION_TAB_025_TRANS",new TransIcon("TRANS_ICON_STANDARD", ApplFrame.getIconSize(), ApplFrame.getIconSize()));
		OptionItemTextPaintCfg transFont=new OptionItemTextPaintCfg("OPTION_TAB_025_TRANS",2,
				"OPTION_NODES_INFO_FONT_CONFIG", "Trans", "TxtPaintCfg");
		transFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		_optionManager.addOption(transFont,ToolGraph.DEFAULT_INFO_FONT_CFG.clone(),true);  




		ApplOptionsCreator.createBasicLogOptions(_optionManager,"Trans","OPTION_TAB_025_TRANS",true,false);

		// Infobox memoire
		OptionItemViewOrToolTip optTransMem=new OptionItemViewOrToolTip(
				"OPTION_TAB_025_TRANS",2,"OPTION_TRANS_MEM",
				"Trans","Memory");
		optTransMem.setDocDescription("OPTION_DESC_TRANS_MEM");
		_optionManager.addOption(optTransMem,new ViewOrToolTipOption(true),true);
		// Infobox histogramme des jets
		OptionItemViewOrToolTip optTransHisto=new OptionItemViewOrToolTip(
				"OPTION_TAB_025_TRANS",2,"OPTION_TRANS_HISTO",
				"Trans","Histo");
		optTransHisto.setDocDescription("OPTION_DESC_TRANS_HISTO");
		_optionManager.addOption(optTransHisto,new ViewOrToolTipOption(true),true);
		// Infobox jets en entrée
		OptionItemViewOrToolTip optTransIn=new OptionItemViewOrToolTip(
				"OPTION_TAB_025_TRANS",2,"OPTION_TRANS_GUARD",
				"Trans","MsgIn");
		optTransIn.setDocDescription("OPTION_DESC_TRANS_MSGIN");
		_optionManager.addOption(optTransIn,new ViewOrToolTipOption(true),true);
		// Infobox jets en sortie
		OptionItemViewOrToolTip optTransOut=new OptionItemViewOrToolTip(
				"OPTION_TAB_025_TRANS",2,"OPTION_TRANS_AFFECT",
				"Trans","MsgOut");
		optTransOut.setDocDescription("OPTION_DESC_TRANS_MSGOUT");
		_optionManager.addOption(optTransOut,new ViewOrToolTipOption(true),true);
		// Infobox loi de tir
		OptionItemViewOrToolTip optTransLaw=new OptionItemViewOrToolTip(
				"OPTION_TAB_025_TRANS",2,"OPTION_DIPLAY_LAW",
				"Trans","Law");
		optTransLaw.setDocDescription("OPTION_DESC_TRANS_LAW");
		_optionManager.addOption(optTransLaw,new ViewOrToolTipOption(true),true);
		// Held as the base OptionItem type, since only setDocDescription and addOption are needed
		// afterwards.
		OptionItem optTransLawDefUse=new OptionItemCheckBool("OPTION_TAB_025_TRANS",2,
				"OPTION_LAW_USE_DEF", "Trans", "Law.Default.Used");
		optTransLawDefUse.setDocDescription("OPTION_DESC_LAWDEFUSE");
		_optionManager.addOption(optTransLawDefUse,new Boolean(true),true);

		ApplOptionsCreator.createAttributesOptions(_optionManager, "Trans", "OPTION_TAB_025_TRANS",null);
	

		// arcs
		ApplOptionsCreator.createLinkArrowOption(_optionManager,"OPTION_TAB_030_LINK","plink",true); 
		// Uses the group key "plink", the same one passed to createLinkArrowOption, so the weight
		// and raised-arrow flags sit beside the arrow options.
		OptionItem optLinkWeight=new OptionItemCheckBool("OPTION_TAB_030_LINK",2,
				"OPTION_LINK_WEIGHT", "plink", "Weight");
		optLinkWeight.setDocDescription("OPTION_DESC_LINK_WEIGHT");
		_optionManager.addOption(optLinkWeight,new Boolean(true),true); 
	
		OptionItem optArrowRaised=new OptionItemCheckBool("OPTION_TAB_030_LINK",2,
				"OPTION_LINK_ARROW_RAISED", "plink", "Arrow.Raised");
		optArrowRaised.setDocDescription("OPTION_DESC_LINK_ARROW_RAISED");
		_optionManager.addOption(optArrowRaised,new Boolean(true),true); 
		
		
		{
		 // This item sits on the executables tab, and its int argument is 1 where every other item
		 // here passes 2; its default is a relative Windows-style path.
		 OptionItem option=new OptionItemPath("OPTION_TAB_002_EXECUTABLES",1,
			"OPTION_PATH_MOCA_RPF","Compute","MocaRPF");
		 option.setDocDescription("OPTION_DESC_PATH_MOCA_RPF");
		_optionManager.addOption(option,"..\\Tools\\Moca10\\Moca0923.exe",true);
		
		}
		// This item is not built here: it is fetched from the manager by the "Compute"/"MocaRPC"
		// pair and passed back to addOption with a forward-slash relative path as its default.
		_optionManager.addOption(_optionManager.getOptionItem("Compute", "MocaRPC"),"../Tools/Moca10/Moca1014.exe", true);
		
 
		
	}
	
}
