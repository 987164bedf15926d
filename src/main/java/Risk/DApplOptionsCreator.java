/*
 * Registers the application's option definitions with a document OptionManager and seeds a store
 * of document default values, grouped by tab: results, state nodes, barrier nodes, links, the LOPA
 * tab, and three footer fonts. createApplOptions is the single entry point and runs top to bottom;
 * createDefaultFontConfigForTool is called only at its end. Each option item is filed under a
 * section name and a property key, and several of those names are exposed as public constants so
 * other code can read the same values. The generic node options for the state and barrier tabs are
 * delegated to BoolOptionsCreator.createAllOptions before each tab's own items are added.
 */
package Risk;

import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;
import Bool.OptionItemLawAlbizia;
import Bool.Options.BoolOptionsCreator;

import Cvt.ApplFrame;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemColor;
import Cvt.Option.OptionItemFieldDouble;
import Cvt.Option.OptionItemFieldLong;
import Cvt.Option.OptionItemLinePaintCfg;
import Cvt.Option.OptionItemRectPaintCfg;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Script.ScriptItemResultList;
import Cvt.Util.Draw.LinePaintConfiguration;
import Cvt.Util.Draw.ShapePaintConfiguration;

import ETree.Doc.BarrierMode;

import Risk.Res.DToolBarrierIcon;
import Risk.Res.DToolStateIcon;

import Util.Bean.CvtColor;
import Util.Graphics.TextPaintConfiguration;
import Util.Math.RateUnit;
import Util.Math.TimeUnit;

import java.awt.Color;

/**
 * Holds only static members; the string constants are the section and property names that option
 * items and defaults are stored under.
 */
public class DApplOptionsCreator {

	/**
	 * Section of the LOPA tab items; its OPTION_LOPA_BAR_MINIMAL_COUNT key is registered below
	 * with a default of 3.
	 */
	public static final String OPTION_LOPA           = "Lopa";
	public static final String OPTION_LOPA_BAR_MINIMAL_COUNT  = "BarMinima";

	/**
	 * Section of the state node options; it is passed to BoolOptionsCreator and to every state
	 * display item below.
	 */
	public static final String OPTION_STATE = "RiskState";
	/**
	 * These keys equal the literal property strings of the barrier size items below, which default
	 * to 20 wide and 55 high under OPTION_D_BARRIER.
	 */
	public static final String OPTION_NODE_WIDTH           = "NodeWidth";
	public static final String OPTION_NODE_HEIGHT           = "NodeHeight";
	/**
	 * These three values equal the literal property strings given to the state display items
	 * ("ShowNature", "ShowCsqs", "ShowMatrixes"), so a constant and its literal must change
	 * together.
	 */
	public static final String OPTION_STATE_DISPLAY_NATURE = "ShowNature";
	public static final String OPTION_STATE_DISPLAY_CONSEQUENCE = "ShowCsqs";
	public static final String OPTION_STATE_DISPLAY_MATRIXES     = "ShowMatrixes";
	/**
	 * Section of the barrier node options, shared by BoolOptionsCreator, the barrier items and the
	 * clone-linked default.
	 */
	public static final String OPTION_D_BARRIER = "RiskBarrierNode";
	/**
	 * Equal to the literals "Type1.Col" and "Type2.Col" passed to the two barrier colour items,
	 * whose defaults come from DToolBarrierIcon.
	 */
	public static final String OPTION_BARRIER_COLOR_TYPE1 = "Type1.Col";
	public static final String OPTION_BARRIER_COLOR_TYPE2 = "Type2.Col";
	/**
	 * Only stored as a document default (false) under OPTION_D_BARRIER; no editable item is
	 * created for it here.
	 */
	public static final String OPTION_BARRIER_CLONE_LINKED = "BarCloneLinked";
	public static final String OPTION_BARRIER_COLOR_TEST = "Type1.test";
	
	/**
	 * Property keys used in both the state and the barrier sections.
	 */
	public static final String OPTION_DISPLAY_SRC = "DisplaySrc";
	public static final String OPTION_DISPLAY_RMK = "DisplayRmk";
	
	/**
	 * Section of the link options; the four keys below name its line paint items.
	 */
	public static final String OPTION_D_LINK = "dlink";
	public static final String OPTION_LINK_STATE = "State";
	public static final String OPTION_LINK_STATE_NEG = "State.Neg";
	public static final String OPTION_LINK_BARRIER_FAILURE = "Bar.Failure";
	public static final String OPTION_LINK_BARRIER_SUCCESS = "Bar.Success";

	/**
	 * Only a document default (false) under OPTION_D_LINK.
	 */
	public static final String OPTION_LINK_OMEGA25 = "Link.Omega25";
	
	/**
	 * Section of the results tab; its "Showdesc" check box defaults to true.
	 */
	public static final String OPTION_RESULTS                = "Results";
	public static final String OPTION_RESULTS_MATRICE_COMPARECA    = "CompareCA";

	/**
	 * Key under the "ComputeResults" defaults section, seeded with 3.0 at the end of
	 * createApplOptions.
	 */
	public static final String OPTION_COMPUTE_K_COEFF_OR_GATE = "kCoeffOrGate";
	
	/**
	 * Création des options de l'application
	 * @param optionManager OptionManager du document
	 * @param applOptions options_Appl dans le menu
	 * @param docDefaultOptions Options par defaut du document
	 */
	public static void createApplOptions(OptionManager optionManager, OptionsTools applOptions, OptionsTools docDefaultOptions) {
		// Reused for several check boxes; each instance is registered with addOption before the
		// variable is reassigned.
		OptionItem option;
		//------------- General options -----------//
		// Onglets Results		
		option = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_RESULT_WITH_DESC", OPTION_RESULTS, "Showdesc");
		// Every item follows the same steps: construct with tab key, a level number, label key,
		// section and property, set a description key, then addOption with its default value.
		option.setDocDescription("OPTION_DESC_OPTION_RESULT_WITH_DESC");
		optionManager.addOption(option, new Boolean(true), true);
		
		// Display units are document defaults, not editable items, and are stored as the enum
		// constant names of YEAR_1 and YEAR rather than the enum values.
		docDefaultOptions.defineProperty("Display", "PreferredUnitRate", RateUnit.YEAR_1.name());
		docDefaultOptions.defineProperty("Display", "PreferredUnitTime", TimeUnit.YEAR.name());
		
		//---------------------------------------------//
		//-------------- State Risk Options -----------//
		optionManager.setTabDescription("OPTION_TAB_021_STATE_RISK", "OPTION_TAB_021_STATE_RISK_DESC");
		// Tab description and icon are keyed by the same string that every state item below passes
		// as its first constructor argument.
		optionManager.setTabIcon("OPTION_TAB_021_STATE_RISK", new DToolStateIcon().configure(ToolIcon.IconConfiguration.TREENODE));
		
		// The manager registered as "Aralia" is cast to ArlLawManager, so any other manager type
		// there raises ClassCastException; the resulting constant law becomes the initiator
		// default, while the barrier tab passes null.
		Law initiatorDefLaw = ((ArlLawManager)LawManager.getManager("Aralia")).createCstLaw(0.D, 0.001D);
		// A clone of DEFAULT_INFO_FONT_CFG is passed rather than the shared object; the script
		// holds two result expressions separated by a tab, the last and average values of target
		// /nodes/UFI/default in the default bank.
		BoolOptionsCreator.createAllOptions(optionManager, OPTION_STATE, "OPTION_TAB_021_STATE_RISK", true, false, ToolGraph.DEFAULT_INFO_FONT_CFG.clone(), "$result.bank(/default).target(/nodes/UFI/default).value.last\t$result.bank(/default).target(/nodes/UFI/default).value.avg", initiatorDefLaw);
		
		//Coefficient d'objectif de securite
		OptionItemFieldDouble optObjSecureCoeff = new OptionItemFieldDouble("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_SECURE_COEFF", "Consequence", "Objectif.Coeff");
		// Filed under section "Consequence", not OPTION_STATE, with a default coefficient of 1.0.
		optObjSecureCoeff.setDocDescription("OPTION_STATE_SECURE_COEFF_DESC");
		optionManager.addOption(optObjSecureCoeff, new Double(1.D), true);
		//Afficher les matrices
		OptionItemViewOrToolTip optDisplayMatrixes = new OptionItemViewOrToolTip("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_DISPLAY_MATRIXES", OPTION_STATE, "ShowMatrixes");
		optDisplayMatrixes.setDocDescription("OPTION_STATE_DISPLAY_MATRIXES_DESC");
		// Matrices default to ViewOrToolTipOption(true, true); the consequence, nature, source and
		// remark items that follow default to (false, false).
		optionManager.addOption(optDisplayMatrixes, new ViewOrToolTipOption(true, true), true);
		//Afficher les consequences
		OptionItemViewOrToolTip optDisplayCsqs = new OptionItemViewOrToolTip("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_DISPLAY_CSQS", OPTION_STATE, "ShowCsqs");
		optDisplayCsqs.setDocDescription("OPTION_STATE_DISPLAY_CSQS_DESC");
		optionManager.addOption(optDisplayCsqs, new ViewOrToolTipOption(false, false), true);
		//Afficher la nature des etats		
		OptionItemViewOrToolTip optDisplayNature = new OptionItemViewOrToolTip("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_DISPLAY_NATURE", OPTION_STATE, "ShowNature");
		optDisplayNature.setDocDescription("OPTION_STATE_DISPLAY_NATURE_DESC");
		optionManager.addOption(optDisplayNature, new ViewOrToolTipOption(false, false), true);
		// Display source option
		OptionItemViewOrToolTip optDisplaySrc = new OptionItemViewOrToolTip("OPTION_TAB_021_STATE_RISK", 2, "OPTION_DISPLAY_SRC", OPTION_STATE, "DisplaySrc");
		// Source and remark items use their label key as the description key too.
		optDisplaySrc.setDocDescription("OPTION_DISPLAY_SRC");
		optionManager.addOption(optDisplaySrc, new ViewOrToolTipOption(false, false), true);
		// Display Remark option
		OptionItemViewOrToolTip optDisplayRmk = new OptionItemViewOrToolTip("OPTION_TAB_021_STATE_RISK", 2, "OPTION_DISPLAY_RMK", OPTION_STATE, "DisplayRmk");
		optDisplayRmk.setDocDescription("OPTION_DISPLAY_RMK");
		optionManager.addOption(optDisplayRmk, new ViewOrToolTipOption(false, false), true);
		//Taille des zones de textes
		OptionItem optTransMaxLength = new OptionItemFieldLong("OPTION_TAB_021_STATE_RISK", 2, "OPTION_NODE_TXT_LENGTH", OPTION_STATE, "MaxLenght");
		optTransMaxLength.setDocDescription("OPTION_NODE_TXT_LENGTH_DESC");
		// The property key is written "MaxLenght"; any reader of this value must use that exact
		// string, and the barrier tab repeats it.
		optionManager.addOption(optTransMaxLength, Long.valueOf(50L), true);
		//Fonte d'affichage des remarques
		OptionItemTextPaintCfg eventRmkFont = new OptionItemTextPaintCfg("OPTION_TAB_021_STATE_RISK", 2, "OPTION_RMK_FONT_CONFIG", OPTION_STATE, "RemarkRectTxtPaintCvt");
		eventRmkFont.setDocDescription("OPTION_DESC_RMK_FONT_CONFIG");
		// Alignments are set on the clone, not on DEFAULT_INFO_FONT_CFG, so the other users of
		// that default keep their alignment.
		TextPaintConfiguration rmkFontCfg = ToolGraph.DEFAULT_INFO_FONT_CFG.clone();
		rmkFontCfg.setXAlignment(2);
		rmkFontCfg.setYAlignment(2);
		optionManager.addOption(eventRmkFont, rmkFontCfg, true, "TxtPaintCfg");
		//Rectangle des remarques
		ShapePaintConfiguration rectCfg4Event = new ShapePaintConfiguration();		
		rectCfg4Event.setDatas(Color.BLACK, DToolStateIcon.DSTATE_BACKGROUND_COLOR, 0, 1, true, ShapePaintConfiguration.ShapeEnum.RECTANGLE );
		OptionItemRectPaintCfg evtRectCfgOpt = new OptionItemRectPaintCfg("OPTION_TAB_021_STATE_RISK", 2, "OPTION_NODES_INFO_RECT_CONFIG", OPTION_STATE, "RectPaintCfg");
		// Round rectangles are turned off for this item, as for the CCE and barrier content
		// rectangles.
		evtRectCfgOpt.setCanUseRoundRect(false);
		evtRectCfgOpt.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
		// The fourth addOption argument here names another item's property: remark rectangle →
		// "RemarkRectTxtPaintCvt" (remark font), CCE font → "RectPaintCfg" (remark rectangle), CCE
		// rectangle → "Rmk2RectTxtPaintCvt" (CCE font); renaming one property means updating its
		// reference.
		optionManager.addOption(evtRectCfgOpt, rectCfg4Event, true, "RemarkRectTxtPaintCvt");
		//Fonte d'affichage de code des cce
		OptionItemTextPaintCfg cceDescFont = new OptionItemTextPaintCfg("OPTION_TAB_021_STATE_RISK", 2, "OPTION_CCE_FONT_CONFIG", OPTION_STATE, "Rmk2RectTxtPaintCvt");
		cceDescFont.setDocDescription("OPTION_DESC_CCE_FONT_CONFIG");
		TextPaintConfiguration cceDescFontCfg = ToolGraph.DEFAULT_INFO_FONT_CFG.clone();
		cceDescFontCfg.setXAlignment(2);
		cceDescFontCfg.setYAlignment(2);
		optionManager.addOption(cceDescFont, cceDescFontCfg, true, "RectPaintCfg");
		//Rectangle pour les cce
		ShapePaintConfiguration rectCfg4CCEDesc = new ShapePaintConfiguration();		
		// Differs from the remark rectangle only in background colour and in the third argument, 3
		// instead of 0.
		rectCfg4CCEDesc.setDatas(Color.BLACK, DToolStateIcon.DSTATE_CCA_DESC_BACKGROUND_COLOR, 3, 1, true, ShapePaintConfiguration.ShapeEnum.RECTANGLE );
		OptionItemRectPaintCfg cceDescRectCfgOpt = new OptionItemRectPaintCfg("OPTION_TAB_021_STATE_RISK", 2, "OPTION_RECT_CCE_CONFIG", OPTION_STATE, "RectRmk2PaintCfg");
		cceDescRectCfgOpt.setCanUseRoundRect(false);
		cceDescRectCfgOpt.setDocDescription("OPTION_DESC_RECT_CCE_CONFIG");
		optionManager.addOption(cceDescRectCfgOpt, rectCfg4CCEDesc, true, "Rmk2RectTxtPaintCvt");
		//La hauteur du rectangle contenant les remarques
		OptionItemFieldLong optEvtRmkHeight = new OptionItemFieldLong("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_RMK_HEIGHT", OPTION_STATE, "RmkHeight");
		optEvtRmkHeight.setDocDescription("OPTION_DESC_STATE_RMK_HEIGHT");
		// Default remark box is 75 wide by 60 high; the CCE box below is 150 wide by 60 high.
		optionManager.addOption(optEvtRmkHeight, new Long(60), true);
		//La largeur du rectangle contenant les remarques
		OptionItemFieldLong optEvtRmkWidth = new OptionItemFieldLong("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_RMK_WIDTH", OPTION_STATE, "RmkWidth");
		optEvtRmkWidth.setDocDescription("OPTION_DESC_STATE_RMK_WIDTH");
		optionManager.addOption(optEvtRmkWidth, new Long(75), true);
		//La hauteur du rectangle contenant les CCE
		OptionItemFieldLong optCCEDescHeight = new OptionItemFieldLong("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_DESC_HEIGHT", OPTION_STATE, "Rmk2cHeight");
		optCCEDescHeight.setDocDescription("OPTION_DESC_STATE_DESC_HEIGHT");
		optionManager.addOption(optCCEDescHeight, new Long(60), true);
		//La largeur du rectangle contenant les CCE
		OptionItemFieldLong optCCEDescWidth = new OptionItemFieldLong("OPTION_TAB_021_STATE_RISK", 2, "OPTION_STATE_DESC_WIDTH", OPTION_STATE, "Rmk2cWidth");
		optCCEDescWidth.setDocDescription("OPTION_DESC_STATE_DESC_WIDTH");
		optionManager.addOption(optCCEDescWidth, new Long(150), true);
		
		//---------------------------------------------//
		//------------ Barriers Options ---------------//
		optionManager.setTabDescription("OPTION_TAB_022_BARRIER_RISK", "OPTION_TAB_022_BARRIER_RISK_DESC");
		// The icon is built at ApplFrame's icon size in BarrierMode.BARRIER, whereas the state tab
		// configures a DToolStateIcon as TREENODE.
		optionManager.setTabIcon("OPTION_TAB_022_BARRIER_RISK", new DToolBarrierIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), false, BarrierMode.BARRIER));
		
		// Same generic node options as the state tab, but the script reads target
		// /nodes/PR/default and no default law is given.
		BoolOptionsCreator.createAllOptions(optionManager, OPTION_D_BARRIER, "OPTION_TAB_022_BARRIER_RISK", true, false, ToolGraph.DEFAULT_INFO_FONT_CFG.clone(), "$result.bank(/default).target(/nodes/PR/default).value.last\t$result.bank(/default).target(/nodes/PR/default).value.avg", null);
		
		//Afficher les sources
		OptionItemViewOrToolTip optDisplaySrc1 = new OptionItemViewOrToolTip("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_DISPLAY_SRC", OPTION_D_BARRIER, "DisplaySrc");
		optDisplaySrc1.setDocDescription("OPTION_DISPLAY_SRC");
		optionManager.addOption(optDisplaySrc1, new ViewOrToolTipOption(false, false), true);
		// Display Remark option
		OptionItemViewOrToolTip optDisplayRmk1 = new OptionItemViewOrToolTip("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_DISPLAY_RMK", OPTION_D_BARRIER, "DisplayRmk");
		optDisplayRmk1.setDocDescription("OPTION_DISPLAY_RMK");
		optionManager.addOption(optDisplayRmk1, new ViewOrToolTipOption(false, false), true);
		//Taille des zones de textes
		OptionItem optTransMaxLength1 = new OptionItemFieldLong("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_NODE_TXT_LENGTH", OPTION_D_BARRIER, "MaxLenght");
		optTransMaxLength1.setDocDescription("OPTION_NODE_TXT_LENGTH_DESC");
		optionManager.addOption(optTransMaxLength1, Long.valueOf(50L), true);
		// Contenu de la barriere (sans cadre)
		ShapePaintConfiguration barrierContentRect = new ShapePaintConfiguration();
		// Both colours are null and the boolean is false, unlike the state rectangles, which pass
		// black, a background colour and true.
		barrierContentRect.setDatas(null, null, 3, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE );
		OptionItemRectPaintCfg barrierContentRectCfgOpt = new OptionItemRectPaintCfg("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_BARRIER_CONTENT_CONFIG", OPTION_D_BARRIER, "RectPaintCfg");
		barrierContentRectCfgOpt.setCanUseRoundRect(false);
		barrierContentRectCfgOpt.setDocDescription("OPTION_DESC_BARRIER_CONTENT_CONFIG");
		optionManager.addOption(barrierContentRectCfgOpt, barrierContentRect, true, "TxtPaintCfg");

		//hauteur et largeur par defaut des barrieres
		//La hauteur des barrieres
		OptionItemFieldLong optNodeHeight = new OptionItemFieldLong("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_NODES_HEIGHT", OPTION_D_BARRIER, "NodeHeight");
		optNodeHeight.setDocDescription("OPTION_DESC_NODES_HEIGHT");
		// Height and width are added with false as the last argument, where most items pass true;
		// the LOPA count below does the same.
		optionManager.addOption(optNodeHeight, new Long(55), false);
		//La largeur des barrieres
		OptionItemFieldLong optNodeWidth = new OptionItemFieldLong("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_NODES_WIDTH", OPTION_D_BARRIER, "NodeWidth");
		optNodeWidth.setDocDescription("OPTION_DESC_NODES_WIDTH");
		optionManager.addOption(optNodeWidth, new Long(20), false);
		// Seeded directly in the defaults store, with no matching option item.
		docDefaultOptions.defineProperty(OPTION_D_BARRIER, OPTION_BARRIER_CLONE_LINKED, new Boolean(false));
		
		//Couleur par defaut des barrieres de type 1
		OptionItem optCol = new OptionItemColor("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_BARRIER_COLOR_TYPE1", OPTION_D_BARRIER, "Type1.Col");
		optCol.setDocDescription("OPTION_BARRIER_COLOR_TYPE1_DESC");
		// The icon colour is wrapped in CvtColor before being stored as the default.
		optionManager.addOption(optCol, new CvtColor(DToolBarrierIcon.DBARRIER_COLOR_EXISTING), true);
		
		//Couleur par defaut des barrieres de type 2
		optCol = new OptionItemColor("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_BARRIER_COLOR_TYPE2", OPTION_D_BARRIER, "Type2.Col");
		optCol.setDocDescription("OPTION_BARRIER_COLOR_TYPE2_DESC");
		optionManager.addOption(optCol, new CvtColor(DToolBarrierIcon.DBARRIER_COLOR_TOSTUDY), true);	

		//Loi par defaut des barrieres
		OptionItem optNodeLawDef = new OptionItemLawAlbizia("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_LAW_DEF", OPTION_D_BARRIER, "Law.Default");
		optNodeLawDef.setDocDescription("OPTION_DESC_LAW_DEF");
		// The law is created by its numeric type from the Aralia manager, and its PROBA parameter
		// is set to 0.01 before registration, so the stored default is this configured instance.
		Law law = LawManager.getManager("Aralia").createLaw(23);
		law.setParamValue(ParameterMathTypeArl.PROBA, 0.01D);
		optionManager.addOption(optNodeLawDef, law, true);
		
		//Activation de la taille de carte
		OptionItem optFixContentSize = new OptionItemCheckBool("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_FIX_BARRIER_INFO", OPTION_D_BARRIER, "Bar.Fix.Size", true);
		optFixContentSize.setDocDescription("OPTION_DESC_FIX_BARRIER_INFO");
		optionManager.addOption(optFixContentSize, new Boolean(false), true);
		
		//Taille max de la carte
		OptionItemFieldLong optBarrierWidth = new OptionItemFieldLong("OPTION_TAB_022_BARRIER_RISK", 2, "OPTION_BARRIER_CONTENT_SIZE", OPTION_D_BARRIER, "Bar.Content.Size");
		optBarrierWidth.setDocDescription("OPTION_DESC_BARRIER_CONTENT_SIZE");
		// Content size defaults to 100 while the Bar.Fix.Size check box above defaults to false.
		optionManager.addOption(optBarrierWidth, new Long(100), true);
		
		//----------- Link Barrier Options ----------//
		option = new OptionItemCheckBool("OPTION_TAB_024_DLINK", 2, "OPTION_LINK_ARROW_RAISED", OPTION_D_LINK, "Arrow.Raised");
		option.setDocDescription("OPTION_DESC_LINK_ARROW_RAISED");
		optionManager.addOption(option, new Boolean(true), true);

		// The four lines share the last four arguments; the negated state line is pink with 1 and
		// 3, and barrier success differs from failure only in the second argument, 1 instead of 0.
		LinePaintConfiguration lineStateNorm = new LinePaintConfiguration(Color.BLACK, 0, 1, false, true, 4, 8);
		LinePaintConfiguration lineStateNegate = new LinePaintConfiguration(Color.PINK, 1, 3, false, true, 4, 8);
		LinePaintConfiguration lineBarrierFailure = new LinePaintConfiguration(Color.BLACK, 0, 1, false, true, 4, 8);
		LinePaintConfiguration lineBarrierSuccess = new LinePaintConfiguration(Color.BLACK, 1, 1, false, true, 4, 8);
		
		// Property keys come from the public constants, so drawing code can fetch each line
		// configuration from OPTION_D_LINK with the same names.
		OptionItemLinePaintCfg conf1 = new OptionItemLinePaintCfg("OPTION_TAB_024_DLINK", 2, "OPTION_LINK_STATE", OPTION_D_LINK, OPTION_LINK_STATE);
		conf1.setDocDescription("OPTION_LINK_STATE_DESC");
		optionManager.addOption(conf1, lineStateNorm, true);
		OptionItemLinePaintCfg conf2 = new OptionItemLinePaintCfg("OPTION_TAB_024_DLINK", 2, "OPTION_LINK_STATE_NEG", OPTION_D_LINK, OPTION_LINK_STATE_NEG);
		conf2.setDocDescription("OPTION_LINK_STATE_NEG_DESC");
		optionManager.addOption(conf2, lineStateNegate, true);
		OptionItemLinePaintCfg conf3 = new OptionItemLinePaintCfg("OPTION_TAB_024_DLINK", 2, "OPTION_LINK_BARRIER_FAILURE", OPTION_D_LINK, OPTION_LINK_BARRIER_FAILURE);
		conf3.setDocDescription("OPTION_LINK_BARRIER_FAILURE_DESC");
		optionManager.addOption(conf3, lineBarrierFailure, true);
		OptionItemLinePaintCfg conf4 = new OptionItemLinePaintCfg("OPTION_TAB_024_DLINK", 2, "OPTION_LINK_BARRIER_SUCCESS", OPTION_D_LINK, OPTION_LINK_BARRIER_SUCCESS);
		conf4.setDocDescription("OPTION_LINK_BARRIER_SUCCESS_DESC");
		optionManager.addOption(conf4, lineBarrierSuccess, true);
		docDefaultOptions.defineProperty(OPTION_D_LINK, OPTION_LINK_OMEGA25, false);
		// Link info strings default to a ScriptItemResultList stored in the document defaults, not
		// as an editable item.
		docDefaultOptions.defineProperty(OPTION_D_LINK, "AddInfoString",  new ScriptItemResultList(""));
		
		//---------------------------------------------//
		//------------- Reduction Options -------------//
		optionManager.setTabDescription("OPTION_TAB_023_LOPA", "OPTION_TAB_023_LOPA_DESC");
		//------------------------------------------
		//-------- Option nombre minimal de barrieres
		//---------------------------------------
		OptionItemFieldLong optNotSilMinima = new OptionItemFieldLong("OPTION_TAB_023_LOPA", 2, "OPTION_LOPA_BARRIER_COUNT_MINIMA", OPTION_LOPA, OPTION_LOPA_BAR_MINIMAL_COUNT);
		optNotSilMinima.setDocDescription("OPTION_LOPA_BARRIER_COUNT_MINIMA_DESC");
		// The minimum barrier count defaults to 3 and is added with false as its last argument.
		optionManager.addOption(optNotSilMinima, new Long(3), false);
		
		//nombre pour le calcul de "k" des portes OR
		docDefaultOptions.defineProperty("ComputeResults", OPTION_COMPUTE_K_COEFF_OR_GATE, 3.D);
		
		// Each suffix gives a separate section: "_Desc", "_Src" and "_Rmk" become FooterPage_Desc,
		// FooterPage_Src and FooterPage_Rmk.
		createDefaultFontConfigForTool(optionManager, "OPTION_FOOTER_INFO_FONT_CONFIG_DESC", "_Desc");
		createDefaultFontConfigForTool(optionManager, "OPTION_FOOTER_INFO_FONT_CONFIG_SRC", "_Src");
		createDefaultFontConfigForTool(optionManager, "OPTION_FOOTER_INFO_FONT_CONFIG_RMK", "_Rmk");
	}
	
	/**
	 * Fonte par defaut d'un champ de pied de page
	 * @param optionManager OptionManager du document
	 * @param desc libelle de l'option
	 * @param property suffixe de la section "FooterPage"
	 */
	private static void createDefaultFontConfigForTool(OptionManager optionManager, String desc, String property) {
		// A fresh configuration is built for each call, so the three footer fields do not share
		// one object: black, centred by alignment value 2 on both axes, plain SansSerif size 10.
		TextPaintConfiguration config4FooterField = new TextPaintConfiguration();
		config4FooterField.setColor(Color.BLACK);
		config4FooterField.setXAlignment(2);
		config4FooterField.setYAlignment(2);
		config4FooterField.setFont("SansSerif", 10, false, false);
		// For property "_Src" the item lives in tab OPTION_TAB_010_GRAPH under section
		// "FooterPage_Src" with key "TxtPaintCfg"; all three footer items share one description
		// key.
		OptionItemTextPaintCfg footerFieldFontCfg = new OptionItemTextPaintCfg("OPTION_TAB_010_GRAPH", 2, desc, "FooterPage" + property, "TxtPaintCfg");
		footerFieldFontCfg.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		optionManager.addOption(footerFieldFontCfg, config4FooterField, true);
	}
}
