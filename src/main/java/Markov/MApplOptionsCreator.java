/*
 * Registers the Markov application's option items with an OptionManager and defines Markov
 * document properties on the document options tool. Node and link display settings (fonts,
 * visibility checkboxes, link eccentricity, raised arrows) come first, then computation settings
 * (two epsilons, time-step ratio with its automatic toggle, convergence check). Markov document
 * properties are partly defined here and partly by MarkOptions.addOptions. The ratio combo and the
 * auto-ratio checkbox are coupled: the combo reads AUTO_DTRATIO when it initialises, and the
 * checkbox's listener enables or disables the combo on every change.
 */
package Markov;

import Cvt.ApplOptionsCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemComboDouble;
import Cvt.Option.OptionItemComboLong;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Graphics.TextPaintConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class MApplOptionsCreator {

	/**
	 * Called by MAppl.createOptionsTools after the standard options exist, so the items built here
	 * add to that set.
	 */
	public static void createApplOptions(OptionManager optionManager,OptionsTools applOptTools,OptionsTools docOptTools){			


		//****General Option
		applOptTools.setProperty("Paste","Nonameconflict",new Boolean(false));//  default value of the option


		//****Node	
		// Information's node	
		///***Font
		OptionItemTextPaintCfg nodeShortCutFont = new OptionItemTextPaintCfg(
				"OPTION_TAB_020_NODE",2,
				"OPTION_NODES_INFO_FONT_CONFIG","StateRep","TxtPaintCfg");
		nodeShortCutFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		// The shortcut font starts from a clone of ToolGraph.DEFAULT_INFO_FONT_CFG, so the size 10
		// and non-italic settings below are applied to the clone, not to the shared default.
		TextPaintConfiguration shorcutfont = ToolGraph.DEFAULT_INFO_FONT_CFG.clone();
		shorcutfont.setFontSize(10);
		shorcutfont.setFontItalic(false);		
		optionManager.addOption(nodeShortCutFont, shorcutfont, false);

        OptionItemTextPaintCfg nodeFont = new OptionItemTextPaintCfg(
				"OPTION_TAB_020_NODE",2,
				"OPTION_NODES_INFO_FONT_CONFIG","Node","TxtPaintCfg");
        nodeFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
        // Unlike the shortcut font, the node font keeps the default configuration unchanged, again
        // passed as a clone.
        optionManager.addOption(nodeFont,ToolGraph.DEFAULT_INFO_FONT_CFG.clone(), true); 
		
		///***Name
		OptionItem optNodeName  = new OptionItemCheckBool(
				"OPTION_TAB_020_NODE",2,
				"OPTION_DIPLAY_NAME","Node","Name");
		optNodeName.setDocDescription("OPTION_DESC_DIPLAY_NAME");
		optionManager.addOption(optNodeName, new Boolean(true), true);
		
		///***Description
		OptionItem optNodeDesc = new OptionItemCheckBool(
				"OPTION_TAB_020_NODE",2,
				"OPTION_DIPLAY_DESC","Node","Desc");
		optNodeDesc.setDocDescription("OPTION_DESC_DIPLAY_DESC");
		optionManager.addOption(optNodeDesc, new Boolean(true), true);
		
		///***Number
		OptionItem optNodeNum = new OptionItemCheckBool(
				"OPTION_TAB_020_NODE",2,
				"OPTION_DIPLAY_NUMBER","Node","Number");
		optNodeNum.setDocDescription("OPTION_DESC_DIPLAY_NUMBER");
		optionManager.addOption(optNodeNum, new Boolean(true), true);
		
		
		// Probability and efficiency use the same "Node" group as name, description and number,
		// each shown by default.
		OptionItem optNodeProba =new OptionItemCheckBool(
				"OPTION_TAB_020_NODE",2,
				"OPTION_NODE_PROBA","Node","Proba");
		optNodeProba.setDocDescription("OPTION_DESC_NODE_PROBA");
		optionManager.addOption(optNodeProba, new Boolean(true), true);
		
		OptionItem optNodeEffic =new OptionItemCheckBool(
				"OPTION_TAB_020_NODE",2,
				"OPTION_NODE_EFF","Node","Effic"); 
		optNodeEffic.setDocDescription("OPTION_DESC_NODE_EFF");
		optionManager.addOption(optNodeEffic, new Boolean(true), true);


		//****Link
		ApplOptionsCreator.createLinkArrowOption(optionManager,"OPTION_TAB_030_LINK",
				"mlink", true);
		
		// Information's transition	
		///***Font
        OptionItemTextPaintCfg transFont = new OptionItemTextPaintCfg(
        		"OPTION_TAB_030_LINK",2,
        		"OPTION_NODES_INFO_FONT_CONFIG","mlink","TxtPaintCfg");
        transFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
        optionManager.addOption(transFont,ToolGraph.DEFAULT_INFO_FONT_CFG.clone(), true);
		
		///***Transition Information Option
		OptionItem optLinkTrans = new OptionItemCheckBool(
				"OPTION_TAB_030_LINK",2,
				"OPTION_LINK_TRANS","mlink","Trans");
		optLinkTrans.setDocDescription("OPTION_DESC_LINK_TRANS");
		optionManager.addOption(optLinkTrans, new Boolean(true), true);
		
		// Eccentricity choices run from 20 to 40 in steps of 5; the default of 30 below is one of
		// them.
		String[] excents = { "20", "25", "30", "35", "40" };
		OptionItem optLinkExcent = new OptionItemComboLong(
				"OPTION_TAB_030_LINK",2,
				"OPTION_LINK_EXCENT",excents,true,"mlink","Excent");
		optLinkExcent.setDocDescription("OPTION_DESC_LINK_EXCENT");
		optionManager.addOption(optLinkExcent, new Long(30L),true);
		
		OptionItem optArrowRaised = new OptionItemCheckBool(
				"OPTION_TAB_030_LINK",2,
				"OPTION_LINK_ARROW_RAISED","mlink","Arrow.Raised");
		optArrowRaised.setDocDescription("OPTION_DESC_LINK_ARROW_RAISED");
		optionManager.addOption(optArrowRaised, new Boolean(true),true);
		




		//****Option Markov
		docOptTools.defineProperty(MarkOptions.MARKOV,"Title",new String("Default Title"));
		// These document properties are defined directly here; MarkOptions.addOptions then defines
		// the rest of the "Mark" group, including the EPSILON, EPSILONXPR, DTRATIO and
		// AUTO_DTRATIO keys that the items below edit.
		docOptTools.defineProperty(MarkOptions.MARKOV,"Print",new String("TOUT")); 
		docOptTools.defineProperty(MarkOptions.MARKOV,"PeriodNbr",new Long(2)); 
		docOptTools.defineProperty(MarkOptions.MARKOV,"DisplayNbr",new Long(2));
		docOptTools.defineProperty(MarkOptions.MARKOV,"DelayPhase",new Double(10)); 
		docOptTools.defineProperty(MarkOptions.MARKOV,"TypeAsympto",new Long(0));
		docOptTools.defineProperty(MarkOptions.MARKOV,"Convergence",new Boolean(true));
		docOptTools.defineProperty(MarkOptions.MARKOV,"PlotFile",new String("plot.txt"));
		MarkOptions.addOptions(docOptTools);

		// The default of 1e-10 given at registration matches the "1E-10" entry; verify
		// additionally rejects any value above 1.
		String[] epsilons = { "0.01", 
				"1E-4", "1E-6", "1E-8","1E-10","1E-12"};	
		OptionItem _optionItemMarkovEpsilon = new OptionItemComboDouble(
				"OPTION_TAB_001_OPTIONS",2, 
				"OPTION_XPR_EPSILON",epsilons,true,MarkOptions.MARKOV,MarkOptions.EPSILON)
		{
			 // Runs the standard checks first, then parses the combo's current text as a double.
			 // "0.01" and exactly "1" pass, while "2" raises a DialogException with the
			 // DLG_MSG_VALUE_ERROR text, attached to this item's component.
			 public void verify() throws DialogException{
				 super.verify();
				 
				 OptionsToolsInterface optTools = getOptionsTools();
			     // Without an options tool, only the inherited checks apply.
			     if(optTools != null){
			    	 Object userVal = getComponentValue();
			    	 double value = Double.parseDouble((String)userVal);
			    	 if(value > 1){
			    		 StringBuffer sb = new StringBuffer();
			    		 sb.append(ResCvt.getString("DLG_MSG_VALUE_ERROR"));
			    		 throw new DialogException(sb.toString(),getComponent());
			    	 }
			     }					   
			 }
		};
		_optionItemMarkovEpsilon.setDocDescription("OPTION_DESC_XPR_EPSILON");
		optionManager.addOption(_optionItemMarkovEpsilon,new Double(1e-10),false);

		
		
        // The default of 1e-09 at registration corresponds to the "1E-9" entry.
        String[] epsilonXPR = {
        		 "1E-8","1E-9","1E-10", "1E-12"};
        OptionItem markXPREpsilon = new OptionItemComboDouble(
   				"OPTION_TAB_001_OPTIONS", 2, 
   				"OPTION_XPR_EPSILON_XPR", epsilonXPR,true,MarkOptions.MARKOV,MarkOptions.EPSILONXPR);
   		 markXPREpsilon.setDocDescription("OPTION_DESC_XPR_EPSILON_XPR");   	    
   		 optionManager.addOption(markXPREpsilon, new Double(1e-09), true);

        

		//Minimum dti/dtmax
		String[] ratios = {"1", "0.1", "0.01", };
        OptionItem markXPRRation = new OptionItemComboDouble("OPTION_TAB_001_OPTIONS", 
        		 2, "OPTION_XPR_DTRATION", ratios,true, 
        		 MarkOptions.MARKOV,MarkOptions.DTRATIO)
        	{
		 	// On each value initialisation, the combo's enabled state is synced with the
		 	// document's AUTO_DTRATIO flag. It returns early and leaves the component untouched
		 	// when there is no option provider or no options tool.
		 	public void initValue()
		 	{
		 		super.initValue();
		 		if(_optionProvider == null)
		 			return;
		 		
		 		OptionsToolsInterface optTools = getOptionsTools();
		 		if(optTools == null)
		 			return;

		 		// The ratio is only editable when the automatic ratio is off.
		 		boolean auto = getOptionProvider().getDocOptions().isProperty(MarkOptions.MARKOV,MarkOptions.AUTO_DTRATIO);
		 		
		 		// With AUTO_DTRATIO true, the ratio combo is disabled; with it false, the ratio
		 		// can be chosen.
		 		getComponent().setEnabled(!auto);
		 	}

		};
    		 markXPRRation.setDocDescription("OPTION_DESC_XPR_DTRATION");
    		 OptionItemCheckBool autoDtRatio = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 
    				              2, "OPTION_XPR_DTRATION_AUTO", 
    				              MarkOptions.MARKOV,MarkOptions.AUTO_DTRATIO)
    		 {  
    			// The listener can only be attached after super.createComponent has built the
    			// checkbox, hence the cast of _optionComponent right after.
    			protected void createComponent(){
    				super.createComponent();
    				final JCheckBox check = (JCheckBox)_optionComponent;
    				check.addItemListener(new ItemListener(){ 
    					public void itemStateChanged(ItemEvent e) {
    						// Both the combo and its editor component are toggled, so that
    						// checking auto disables the list and its edit field alike, and
    						// unchecking re-enables both.
    						JComboBox comboRatio = (JComboBox)markXPRRation.getComponent();
    						comboRatio.setEnabled(!check.isSelected());
    						comboRatio.getEditor().getEditorComponent().setEnabled(!check.isSelected());
    					}
    				});
    			}
    		 };
    		 autoDtRatio.setDocDescription("OPTION_DESC_XPR_DTRATION_AUTO");
    		 // The checkbox is registered before the ratio combo, and defaults to true, so the
    		 // ratio starts out disabled.
    		 optionManager.addOption(autoDtRatio,new Boolean(true),true);
    		 optionManager.addOption(markXPRRation, new Double(0.1), true);


    		 // Stored under the "Verif" group, not "Mark", so it is separate from the
    		 // "Convergence" property defined in the Markov group above.
    		 OptionItemCheckBool verifConvergence = new OptionItemCheckBool(
    				 "OPTION_TAB_001_OPTIONS", 2,
    				 "OPTION_VERIF_CONVERGENCE", 	VERIF, CONVERGENCE);
    		verifConvergence.setDocDescription("OPTION_DESC_VERIF_CONVERGENCE");
    		 optionManager.addOption(verifConvergence, new Boolean(true), true);
    		 
	}
   

	public static final String 	VERIF  = "Verif";
	public static final String 	CONVERGENCE = "Convergence";
	
}
