/*
 * Registers groups of document options with an OptionManager: a font setting plus log options,
 * attribute options, law and CCF display options with a default-law check, and a script-driven
 * additional-info option. The shorter overloads of createBasicOptions and createAllOptions fill in
 * defaults and pass them to the fullest variant. createAllOptions calls the group builders in a
 * fixed sequence against the same entry. The law and script builders can also place their options
 * right after a named option. createGlobalLawOptions is separate and adds two checkboxes under the
 * "Laws" entry of its own tab.
 */
package Bool.Options;

import Bool.OptionItemLawAlbizia;
import Bool.OptionItemResultDisplayForNodes;

import Cvt.ApplOptionsCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemLawList;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.StringListOption;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResultList;

import Util.Exception.DialogException;
import Util.Graphics.TextPaintConfiguration;

import java.util.List;

/**
 * Aralia OptionsCreator.
 * <br>Provides the methods used to create the different groups of options for Aralia documents.
 */

public abstract class BoolOptionsCreator
{
    /**
     * Script that reads the average value of the PR target node in the default result bank; it is
     * also the second part of DEFAULT_SCRIPT_PR.
     */
    public static final String PFD_AVG_SCRIPT =
            "$result.bank(/default).target(/nodes/PR/default).value.avg";
    /**
     * Same as PFD_AVG_SCRIPT but for the UFI target node; it is also the second part of
     * DEFAULT_SCRIPT_W.
     */
    public static final String PFH_AVG_SCRIPT =
            "$result.bank(/default).target(/nodes/UFI/default).value.avg";
    
    /**
     * Two scripts joined by a tab: the last value of the PR node, then its average. The shorter
     * createAllOptions overload uses it as the default additional-info script.
     */
    public static final String DEFAULT_SCRIPT_PR =
    		"$result.bank(/default).target(/nodes/PR/default).value.last"
            +
            "\t" +
            PFD_AVG_SCRIPT;

    /**
     * The UFI counterpart of DEFAULT_SCRIPT_PR, built the same way.
     */
    public static final String DEFAULT_SCRIPT_W =
    		"$result.bank(/default).target(/nodes/UFI/default).value.last"
            +
            "\t" +
            PFH_AVG_SCRIPT;
    

    /** Option to configure if show the factor in law */
    public static final String OPTION_LAW_SHOW_FACTOR = "ShowFactor";

    public static final String OPTION_DISPLAY_CCF = "ccf";
    public static final String OPTION_DISPLAY_TARGET_VALUE = "TargetValue";
    public static final String OPTION_DISPLAY_ALLOCATION_VALUE = "AllocValue";
    
    
    /** Creates basic Options for document */
    public static void createBasicOptions(OptionManager optionManager, String entryOption, String groupName)
    {
        // Passes a clone of the shared ToolGraph default font configuration rather than the shared
        // instance itself, with withID false.
        createBasicOptions(optionManager, entryOption, groupName, false, ToolGraph.DEFAULT_INFO_FONT_CFG.clone());
    }

    /** Creates Basic Options for document */
    public static void createBasicOptions(OptionManager optionManager, String entryOption, String groupName, boolean withID, TextPaintConfiguration defaultFontCfg)
    {
        // Delegates with defaultDisplayedView set to true.
        createBasicOptions(optionManager, entryOption, groupName, withID, true, defaultFontCfg);
    }

    /** Creates Basic Options for document */
    public static void createBasicOptions(OptionManager optionManager, String entryOption, String groupName, boolean withID, boolean defaultDisplayedView, TextPaintConfiguration defaultFontCfg)
    {
        OptionItemTextPaintCfg optFont = new OptionItemTextPaintCfg(groupName, 2, "OPTION_NODES_INFO_FONT_CONFIG", entryOption, "TxtPaintCfg");
        optFont.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
        // The caller's font configuration becomes this option's default value.
        optionManager.addOption(optFont, defaultFontCfg, true);

        ApplOptionsCreator.createBasicLogOptions(optionManager, entryOption, groupName, withID, defaultDisplayedView);
    }
    
    public static void createScriptItemOptions(OptionManager optionMngr, String entryOption, String tabName, String defaultScript, String afterOption)
    {
    	// With no afterOption the index stays -1, the same value the other builder passes when no
    	// position is wanted. Otherwise the new option goes one past afterOption's index, so
    	// afterOption at 3 gives 4.
    	int index = (afterOption == null) ? -1 : optionMngr.getIndexOfOptionItem(entryOption, afterOption) + 1;
        OptionItemResultDisplayForNodes optNodesAdditionalInfo = new OptionItemResultDisplayForNodes(tabName, "OPTION_NODES_ADDITIONAL_INFO", entryOption, "AddInfoString");
        optNodesAdditionalInfo.setDocDescription("OPTION_DESC_DIPLAY_ADDITIONAL_INFO");
        optionMngr.addOption(optNodesAdditionalInfo, new ScriptItemResultList(defaultScript), true, index);
    }

    public static void createWithFailureModeOptions(OptionManager optionMngr, String entryOption, String tabName, String afterOption, Law defaultLaw)
    {
        int index = (afterOption == null) ? -1 : optionMngr.getIndexOfOptionItem(entryOption, afterOption) + 1;
        // When an index is known, each addOption below takes it with a post-increment, so the five
        // options stay adjacent and in source order. From afterOption at 3 they take 4 (Law), 5
        // (ccf), 6 (Law.Default.Used), 7 (Law.Default) and 8 (Law.List). Without an index every
        // call gets -1.
        boolean hasIndex = (index != -1);
        
        OptionItemViewOrToolTip optNodeLaw = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_LAW", entryOption, "Law");
        optNodeLaw.setDocDescription("OPTION_DESC_DIPLAY_LAW");
        ViewOrToolTipOption defaultLawOption = new ViewOrToolTipOption(false, true);
        optionMngr.addOption(optNodeLaw, defaultLawOption, true, hasIndex ? index++ : -1);

        OptionItemViewOrToolTip optNodeCCF = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_CCF", entryOption, "ccf");
        optNodeCCF.setDocDescription("OPTION_DESC_DIPLAY_CCF");
        ViewOrToolTipOption defaultCCFOption = new ViewOrToolTipOption(false, true);
        optionMngr.addOption(optNodeCCF, defaultCCFOption, true, hasIndex ? index++ : -1);

        // Created before the default-law item because that item's verify reads this checkbox and
        // the law list, captured as final locals.
        final OptionItem optNodeLawDefUse = new OptionItemCheckBool(tabName, 2, "OPTION_LAW_USE_DEF", entryOption, "Law.Default.Used");
        optNodeLawDefUse.setDocDescription("OPTION_DESC_LAW_USE_DEF");
        final OptionItemLawList optLawList = new OptionItemLawList(tabName, 2, "OPTION_LAW_LIST", entryOption, "Law.List", "Aralia");
        optLawList.setDocDescription("OPTION_DESC_LAW_LIST");
        
        // verify runs the base check first. It then accepts the value when the default law is
        // unused, unset, or when the law list parses to null or empty. Otherwise the default law's
        // ID must be among the listed IDs, or a DialogException is raised on this item's panel.
        // For example, a list parsed to [2, 5] with a default law of ID 3 fails.
        final OptionItem optNodeLawDef = new OptionItemLawAlbizia(tabName, 2, "OPTION_LAW_DEF", entryOption, "Law.Default") {
            @Override
            public void verify() throws DialogException {
                super.verify();
                
                boolean bIsUsed = (Boolean) optNodeLawDefUse.getComponentValue();
                if (!bIsUsed)
                    return;
                Law defaultLaw2 = (Law)this.getComponentValue();
                if(defaultLaw2 == null)return;
                StringListOption lst = (StringListOption) optLawList.getComponentValue();
                List<Integer> lstLaws = OptionItemLawList.parseLaws(lst);
                if ( (lstLaws == null) || (lstLaws.isEmpty()))
                    return;
                
                if ( !lstLaws.contains(defaultLaw2.getID()) )
                    throw new DialogException(ResCvt.getString("OPTION_ERR_LAW_DEF"), getPanel());
            }
        };
        optNodeLawDef.setDocDescription("OPTION_DESC_LAW_DEF");
        
        // Without a law from the caller, the default comes from createLaw(-1) on the "Aralia" law
        // manager.
        if (defaultLaw == null)
        	defaultLaw = LawManager.getManager("Aralia").createLaw(-1); 
        
        // The use-default-law checkbox starts checked.
        Boolean bDefaultDefinedLaw = Boolean.valueOf(true);

        optionMngr.addOption(optNodeLawDefUse, bDefaultDefinedLaw, true, hasIndex?index++:-1 );
        optionMngr.addOption(optNodeLawDef, defaultLaw, true, hasIndex?index++:-1 );
        
        optionMngr.addOption(optLawList, new StringListOption(), true, hasIndex?index++:-1 );
    }

    /** Creates all Options for document */
    public static void createAllOptions(OptionManager optionManager, String entryOption, String groupName, boolean withID)
    {
        // Defaults are: displayed view on, a clone of the shared font configuration,
        // DEFAULT_SCRIPT_PR as the additional-info script, and no law, so
        // createWithFailureModeOptions builds one.
        createAllOptions(optionManager, entryOption, groupName, withID, true, ToolGraph.DEFAULT_INFO_FONT_CFG.clone(), DEFAULT_SCRIPT_PR, null);
    }
    
    /** Creates all Options for document */
    public static void createAllOptions(OptionManager optionManager, String entryOption, String groupName, boolean withID, boolean defaultDisplayedView, TextPaintConfiguration defaultFontCfg, String defaultAdditionalInfoScript, Law defaultLaw)
    {
        // Each group builder gets a null afterOption, so no group is positioned relative to
        // another option; they are added in this sequence.
        createBasicOptions(optionManager, entryOption, groupName, withID, defaultDisplayedView, defaultFontCfg);
        ApplOptionsCreator.createAttributesOptions(optionManager, entryOption, groupName, null);
        createWithFailureModeOptions(optionManager, entryOption, groupName, null, defaultLaw);
        createScriptItemOptions(optionManager, entryOption, groupName, defaultAdditionalInfoScript, null);   
    }
    
    /**
     * Creates all option related to laws computation.
     */
    public static void createGlobalLawOptions(OptionManager optMngr)
    {
        // option tab Laws
        optMngr.setTabDescription("OPTION_TAB_013_COMPUTE_RESULT", "OPTION_TAB_013_COMPUTE_RESULT");
        
        // Both law options belong to the "Laws" entry on the compute-result tab described above
        // and default to false. This one's key is the shared OPTION_LAW_SHOW_FACTOR constant.
        OptionItem optLawShowFactor =new OptionItemCheckBool("OPTION_TAB_013_COMPUTE_RESULT", 2, "OPTION_LAW_SHOW_FACTOR", "Laws", BoolOptionsCreator.OPTION_LAW_SHOW_FACTOR);
        optLawShowFactor.setDocDescription("OPTION_DESC_LAW_SHOW_FACTOR");
        optMngr.addOption(optLawShowFactor, Boolean.valueOf(false), true);        
        
        OptionItem optLawParamUnit =new OptionItemCheckBool("OPTION_TAB_013_COMPUTE_RESULT", 2, "OPTION_OPTION_SHOW_LAW_PARAMETER_UNIT", "Laws", "Law.ShowParamUnit");
        optLawParamUnit.setDocDescription("OPTION_DESC_OPTION_SHOW_LAW_PARAMETER_UNIT");
        optMngr.addOption(optLawParamUnit, Boolean.valueOf(false), true);        
    }

}
