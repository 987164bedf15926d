package SIL;

import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Plugin.PluginManager;

import Util.Math.TimeUnit;

import java.io.File;

/**
 * Options of the SIL module: the options of the documents (spurious trips, sum of the beta
 * factors, simplification of the partial tests, display of the architecture), and the options
 * of the application for the component database.
 */
public class SApplOptionsCreator {

    /** Unit of the durations of the components (lifetime) when none is given. */
    public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.YEAR;

    /** Name of the file of the INS600 component database (plug-in "db-SilComps"). */
    public static final String INS600_DB_NAME = "INS600-DB_rev1.db";

    /** Identifier of the plug-in of the INS600 component database. */
    public static final String INS600_PLUGIN_ID = "db-SilComps";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private SApplOptionsCreator() {
    }

    /**
     * Creates the options of the SIL module.
     *
     * @param optionManager the option manager
     * @param applOptions the options of the application
     * @param docDefaultOptions the default options of the documents
     */
    public static void createApplOptions(OptionManager optionManager, OptionsTools applOptions, OptionsTools docDefaultOptions) {
        // computation
        docDefaultOptions.defineProperty("Bool", "SpuriousComp", false);
        docDefaultOptions.defineProperty("Bool", "SumBetaComps", false);
        // Unlike its Bool neighbours, this property has a numeric default of -1.0.
        docDefaultOptions.defineProperty("ComputeResults", "SimplifyPartialStroking", -1.0);
        docDefaultOptions.defineProperty("ComputeResults", "UseCCFWithShock", false);

        // display
        OptionItem optBetaDD = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "MENU_SHOW_BETA_DD", "Display", "BetaDD");
        optBetaDD.setDocDescription("MENU_SHOW_BETA_DD_TOOLTIP");
        // This display starts hidden, while the existing and specific architecture displays below
        // start shown.
        optionManager.addOption(optBetaDD, Boolean.FALSE, true);

        OptionItem optExisting = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "MENU_SHOW_EXISTING_ARCH", "Display",
                "ExistingArch");
        optExisting.setDocDescription("MENU_SHOW_EXISTING_ARCH_TOOLTIP");
        optionManager.addOption(optExisting, Boolean.TRUE, true);

        OptionItem optSpecific = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "MENU_SHOW_SPECIFIC_ARCH", "Display",
                "SpecificArch");
        optSpecific.setDocDescription("MENU_SHOW_SPECIFIC_ARCH_TOOLTIP");
        optionManager.addOption(optSpecific, Boolean.TRUE, true);

        docDefaultOptions.defineProperty("Display", "Nickname", false);
        docDefaultOptions.defineProperty("Export", "ExportImgOnSil", false);

        // component database of the application
        applOptions.defineProperty("BDDComp", "ConnectedComp", false);
        // The defaults are not connected and an empty path. isINS600 returns false for this empty
        // path.
        applOptions.defineProperty("BDDComp", "PathComp", "");
    }

    /**
     * @return true when the components have to be locked to the INS600 database: the plug-in of
     *         this database is loaded
     */
    public static boolean FORCE_USE_OF_INS600() {
        // This is evaluated on each call, so the answer follows the plug-ins loaded at that
        // moment.
        return PluginManager.getInstance().hasPlugin(INS600_PLUGIN_ID);
    }

    /**
     * @param path a path of a component database (may be null)
     * @return true when it is the INS600 database
     */
    public static boolean isINS600(String path) {
        // Null, empty or blank paths are never the INS600 database. Trimming first keeps
        // surrounding spaces from hiding the name.
        if ((path == null) || path.trim().isEmpty()) {
            return false;
        }
        // Only the file name counts, with case ignored: "/data/ins600-db_rev1.DB" matches whatever
        // its folder.
        return new File(path.trim()).getName().equalsIgnoreCase(INS600_DB_NAME);
    }

    /**
     * The INS600 database is the encrypted database of a paid plug-in, and its key is not part of
     * this program: there is no key to give.
     *
     * @return never
     * @throws IllegalStateException always
     */
    public static String INS600DecryptKey() {
        // Every call ends here, so a caller must expect the exception rather than a value.
        throw new IllegalStateException("INS600 database: no key available");
    }
}
