package Petro.Computation;

import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.TimeUnit;

/**
 * @todo specifier le type d'option
 */
public abstract class OMocaOptions {

    /** Nom de la cat&eacute;gorie de options des param&eacute;tres de Moca. */
    public static final String OPTION_COMPUTE = "Moca";
    /** Option : Contributions aux pertes. */
    public static final String OPTION_CONTRIB_TO_LOSS_ENABLE = "ContribToLossEnable";

    /**
     * Option : Contributions aux composants.
     * */
    public static final String OPTION_CONTRIB_TO_COMPONENTS_ENABLE = "ContribToComponentsEnable";

    /** Contributions aux flux de matieres.
     *
     * @deprecated
     */
    @Deprecated
    public static final String OPTION_CONTRIB_FLOW = "ContribFlow";

    /** Contributions aux sorties.
     *
     * @deprecated
     */
    @Deprecated
    public static final String OPTION_CONTRIB_OUTPUT = "ContribOuput";

    /** Activation du calcul de disponibilites avec interruptions limitees en duree. */
    public static final String OPTION_TIMES_FAILURES_ENABLE = "TimesFailuresEnable";
    /** Duree de calcul des disponibilites avec interruption limitees en duree. */
    public static final String OPTION_TIMES_FAILURES_TO = "TimesFailuresTo";
    /** Duree de calcul de disponibilites avec interruption limitees en duree. */
    public static final String OPTION_TIMES_FAILURES_STEP = "TimesFailuresStep";
    /** Unite des durees de calcul de disponibilites avec interruption limitees en duree. */
    public static final String OPTION_TIMES_FAILURES_UNIT = "TimesFailuresUnit";

    /** Activation du calcul de la production moyenne et des durees de sojourn par niveau de production. */
    public static final String OPTION_PRODUCTION_LEVELS_ENABLE = "ProductionLevelsEnable";
    /** Nombre de niveaux de production souhaites. */
    public static final String OPTION_PRODUCTION_LEVELS_COUNT = "ProductionLevelsCount";

    /** Activation du calcul des interruptions des composants par input ou par ressource.
     * @todo simplifier et activer par composant
     */
    public static final String OPTION_CONTRIB_COUNT_FAILURES_ENABLE = "ContribCountFailuresEnable";


    /**
     * Options d'activation des statistiques sur les ressources et les composants.
     */
    public static final String OPTION_STATS_ON_RESSOURCES_ENABLE = "StatsOnRessourcesEnable";
    /**
     * Per-statistic flags; addComputationOptions defines each of them as false by default.
     */
    public static final String OPTION_STATS_ON_COMPONENT_FAILURES_ENABLE = "StatsOnComponentFailuresEnable";
    public static final String OPTION_STATS_ON_COMPONENT_STATES_ENABLE = "StatsOnComponentStatesEnable";
    public static final String OPTION_STATS_ON_COMPONENT_STATES_PL_SOJOURN_ENABLE = "StatsOnComponentStatesPlSojournEnable";


    /**
     * Activation des calculs de couts.
     */
    public static final String OPTION_COSTS_ENABLE = "CostsEnable";
    /**
     * Activation du calcul de couts par couche de production.
     */
    public static final String OPTION_COSTS_DETAIL_ENABLE = "CostsDetailedEnable";
    /**
     * Option : Monnaie utilisee.
     */
    public static final String OPTION_COST_CURRENCY = "Currency";
    /**
     * Actualisation.
     */
    public static final String OPTION_COST_RATE_ACTUAL = "Rate.Actual";
    /**
     * Inflation.
     */
    public static final String OPTION_COST_RATE_INFLAT = "Rate.Inflat";
    /**
     * Taxes.
     */
    public static final String OPTION_COST_RATE_TAXE = "Rate.Taxe";
    /**
     * Taux d'interet prise ne compte dans le calcul des annuites.
     */
    public static final String OPTION_COST_RATE_REPAYMENT = "Rate.Repayment";
    /**
     * Prefixe des objets WithCost d'un composant pour stocker les prix unitaires
     * des ressources.
     */
    public final static String OPTION_COST_PRICE_PREF = "CostsPrice.";


    /**
     * Histogram flag; addComputationOptions defines it as false.
     */
    public static final String OPTION_WITH_HISTOGRAM_ON_PROD_INST = "Hist.ProdInst";

    /**
     * Options de calcul.
     */
    public static void addComputationOptions(OptionsToolsInterface optTools) {
        // Contributions
        optTools.setProperty(OPTION_COMPUTE, "DisablePlTrStat", new Boolean(true));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_CONTRIB_TO_LOSS_ENABLE, new Boolean(false));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_CONTRIB_TO_COMPONENTS_ENABLE, new Boolean(false));
        // These deprecated options are still defined, each with an empty FormatLogicals default.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_CONTRIB_FLOW, new FormatLogicals(""));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_CONTRIB_OUTPUT, new FormatLogicals(""));

        optTools.defineProperty(OPTION_COMPUTE, OPTION_STATS_ON_RESSOURCES_ENABLE, new Boolean(false));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_STATS_ON_COMPONENT_FAILURES_ENABLE, new Boolean(false));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_STATS_ON_COMPONENT_STATES_ENABLE, new Boolean(false));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_STATS_ON_COMPONENT_STATES_PL_SOJOURN_ENABLE, new Boolean(false));


        // Disponibilites prenant en compte des interruptions bornees dans le temps.

        optTools.defineProperty(OPTION_COMPUTE, OPTION_TIMES_FAILURES_ENABLE, new Boolean(false));
        // The duration and step are kept as strings and are empty by default. The unit defaults to
        // hours.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_TIMES_FAILURES_TO, new String(""));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_TIMES_FAILURES_STEP, new String(""));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_TIMES_FAILURES_UNIT, TimeUnit.HOUR);

        // Production par niveau.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_PRODUCTION_LEVELS_ENABLE, new Boolean(false));
        // Stored as a Long, with a default of 100 production levels.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_PRODUCTION_LEVELS_COUNT, new Long(100));

        optTools.defineProperty(OPTION_COMPUTE, OPTION_CONTRIB_COUNT_FAILURES_ENABLE, new Boolean(false));

        optTools.defineProperty(OPTION_COMPUTE,OPTION_WITH_HISTOGRAM_ON_PROD_INST,false);
    }

    /**
     * Options de calcul des couts.
     */
    public static void addCostsOptions(OptionsToolsInterface optTools) {
        // Couts
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COSTS_ENABLE, new Boolean(false));
        // Detailed costs default to off, even when costs are enabled.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COSTS_DETAIL_ENABLE, new Boolean(false));
        // This default is stored in the Moca category, while prepareComputation reads the currency
        // from the "Options" category.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COST_CURRENCY, "$");
        // Rates are stored as Double fractions, for example 0.06 for 6 percent. prepareComputation
        // reads them back with getFloatProperty.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COST_RATE_ACTUAL, new Double(0.06));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COST_RATE_INFLAT, new Double(0.02));
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COST_RATE_TAXE, new Double(0.50));
        // taux d'interet prise ne compte dans le calcul des annuites.
        optTools.defineProperty(OPTION_COMPUTE, OPTION_COST_RATE_REPAYMENT, new Double(0.50));

    }
}
