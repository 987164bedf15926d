/*
 * Declares the default options that bloc diagrams read from an OptionManager. createApplOptions
 * runs one builder each for blocs, bloc ids, connectors and output tags, then adds the link arrow
 * option on the shared link tab. Each builder registers its items under the option key of its tool
 * class, on the tab the builder picks. The helpers shape, infoFont and addShapeAndFont supply the
 * outline and font defaults that most builders share.
 */
package Cvt.Bloc;

import TalveVel.Res.ResTalveVel;

import Cvt.ApplOptionsCreator;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemRectPaintCfg;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Color;

/**
 * Options communes aux diagrammes de blocs : blocs, blocs id, connecteurs, étiquettes et liens de
 * blocs. Les clés d'options sont celles que lisent les graphiques ({@link ToolBloc#OPTION_KEY},
 * {@link ToolBlocId#OPTION_KEY_ID}, {@link ToolConnect#OPTION_KEY},
 * {@link ToolTagOutput#OPTION_KEY_TAG}, {@link ToolBLink#OPTION_KEY}).
 */
public final class BlocApplOptionsCreator {

	/** Onglet des liens (commun aux modules) */
	public static final String OPTION_TAB_LINK = "OPTION_TAB_030_LINK";

	/**
	 * Only static methods are used, so the class is never instantiated.
	 */
	private BlocApplOptionsCreator() {
	}

	/**
	 * Déclare les options des diagrammes de blocs.
	 */
	public static void createApplOptions(OptionManager optionManager) {
		// Connector and tag options both go on the OPTION_TAB_025_CONN tab, so the tag items are
		// added after the connector items on that tab.
		createBlocOptions(optionManager);
		createBlocIdOptions(optionManager);
		createConnectorOptions(optionManager);
		createTagOptions(optionManager);
		ApplOptionsCreator.createLinkArrowOption(optionManager, OPTION_TAB_LINK, ToolBLink.OPTION_KEY, true);
	}

	/** Dessin d'un cadre : contour noir, fond donné */
	private static ShapePaintConfiguration shape(Color background, ShapePaintConfiguration.ShapeEnum shape) {
		// Every frame built here keeps the black outline and the same fixed remaining arguments.
		// Only the background colour and the shape change between callers.
		return new ShapePaintConfiguration(Color.BLACK, background, 0, 1, false, shape);
	}

	/** Police des informations, centrée */
	private static TextPaintConfiguration infoFont() {
		// A new configuration is built on each call, so each option key gets its own default
		// instance rather than a shared one.
		TextPaintConfiguration cfg = new TextPaintConfiguration();
		cfg.setXAlignment(2);
		cfg.setYAlignment(2);
		cfg.setFont("SansSerif", 10, false, false);
		return cfg;
	}

	private static void addShapeAndFont(OptionManager optionManager, String tab, String key, ShapePaintConfiguration shapeCfg) {
		// Both items use the same key. The outline default is the shapeCfg passed in, and the font
		// default comes from infoFont.
		OptionItemRectPaintCfg rectCfg = new OptionItemRectPaintCfg(tab, 2, "OPTION_BLOC_OUTLINE_CONFIG", key,
				ApplOptionsCreator.OPTION_RECT_PAINT_CFG);
		rectCfg.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
		optionManager.addOption(rectCfg, shapeCfg, true);
		OptionItemTextPaintCfg fontCfg = new OptionItemTextPaintCfg(tab, 2, "OPTION_BLOC_INFO_FONT_CONFIG", key,
				ApplOptionsCreator.OPTION_TXT_PAINT_CFG);
		fontCfg.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
		optionManager.addOption(fontCfg, infoFont(), true);
	}

	private static void createBlocOptions(OptionManager optionManager) {
		String tab = ResTalveVel.OPTION_TAB_020_BLOC;
		String key = ToolBloc.OPTION_KEY;
		// Blocs and bloc ids pass true, true here, while connectors pass true, false.
		ApplOptionsCreator.createBasicLogOptions(optionManager, key, tab, true, true);
		// Of the four builders, only the bloc options declare attribute options, here with a null
		// last argument.
		ApplOptionsCreator.createAttributesOptions(optionManager, key, tab, null);
		OptionItem writeLaw = new OptionItemCheckBool(tab, 2, ResTalveVel.OPTION_BLOCID_WRITELAW, key, "WriteLaw");
		optionManager.addOption(writeLaw, Boolean.FALSE, true);
		// Blocs use __ColorBackNorm as background, while bloc ids use __ColorBackView. Both are
		// rectangles.
		addShapeAndFont(optionManager, tab, key, shape(ToolBloc.__ColorBackNorm, ShapePaintConfiguration.ShapeEnum.RECTANGLE));
	}

	private static void createBlocIdOptions(OptionManager optionManager) {
		String tab = ResTalveVel.OPTION_TAB_021_BLOCID;
		String key = ToolBlocId.OPTION_KEY_ID;
		optionManager.setTabDescription(tab, ResTalveVel.OPTION_DESC_BLOCID);
		ApplOptionsCreator.createBasicLogOptions(optionManager, key, tab, true, true);
		OptionItemViewOrToolTip ref = new OptionItemViewOrToolTip(tab, 2, ResTalveVel.OPTION_BLOCID_REF, key, "Ref");
		ref.setDocDescription(ResTalveVel.OPTION_DESC_BLOCID_REF);
		// The Ref default differs from the Location default (false, true) only in its first flag.
		optionManager.addOption(ref, new ViewOrToolTipOption(true, true), true);
		OptionItemViewOrToolTip loc = new OptionItemViewOrToolTip(tab, 2, ResTalveVel.OPTION_BLOCID_LOC, key, "Location");
		loc.setDocDescription(ResTalveVel.OPTION_DESC_BLOCID_LOC);
		optionManager.addOption(loc, new ViewOrToolTipOption(false, true), true);
		addShapeAndFont(optionManager, tab, key, shape(ToolBloc.__ColorBackView, ShapePaintConfiguration.ShapeEnum.RECTANGLE));
	}

	private static void createConnectorOptions(OptionManager optionManager) {
		String tab = ResTalveVel.OPTION_TAB_025_CONN;
		String key = ToolConnect.OPTION_KEY;
		optionManager.setTabDescription(tab, ResTalveVel.OPTION_DESC_CONNECTOR);
		ApplOptionsCreator.createBasicLogOptions(optionManager, key, tab, true, false);
		OptionItemViewOrToolTip kofn = new OptionItemViewOrToolTip(tab, 2, "OPTION_CONNECTOR_KOFN", key, "KofN");
		optionManager.addOption(kofn, new ViewOrToolTipOption(true, true), true);
		// Connectors use the same outline and font items as blocs, but drawn as a white ellipse.
		addShapeAndFont(optionManager, tab, key, shape(Color.WHITE, ShapePaintConfiguration.ShapeEnum.ELIPSE));
	}

	private static void createTagOptions(OptionManager optionManager) {
		// Tags reuse the connector tab but register under their own key, so their values stay
		// apart from connector values.
		String tab = ResTalveVel.OPTION_TAB_025_CONN;
		String key = ToolTagOutput.OPTION_KEY_TAG;
		OptionItemViewOrToolTip name = new OptionItemViewOrToolTip(tab, 2, ResTalveVel.OPTION_OUTPUTTAG_DRAW_NAME, key, "Name");
		name.setDocDescription(ResTalveVel.OPTION_DESC_OUTPUTTAG_DRAW_NAME);
		optionManager.addOption(name, new ViewOrToolTipOption(true), true);
		// Unlike the other three builders, tags declare an outline item but no info font item,
		// with a polygon on a fixed RGB background.
		OptionItemRectPaintCfg rectCfg = new OptionItemRectPaintCfg(tab, 2, "OPTION_TAG_OUTLINE_CONFIG", key,
				ApplOptionsCreator.OPTION_RECT_PAINT_CFG);
		rectCfg.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
		optionManager.addOption(rectCfg, shape(new Color(255, 255, 210), ShapePaintConfiguration.ShapeEnum.POLYGONE), true);
	}
}
