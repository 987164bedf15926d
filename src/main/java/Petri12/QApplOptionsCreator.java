package Petri12;

import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Option.ViewOrToolTipOption;

import Moca.MocaOptions;

/**
 * Options propres aux reseaux de Petri quantitatifs, en plus de celles des reseaux de Petri
 * (voir PApplOptionsCreator) : affichage de la loi de tir et de la priorite des transitions,
 * configuration demandee quand une variable devient observee, et affichage des histogrammes des
 * resultats (etats et transitions).
 */
public final class QApplOptionsCreator
{
  private QApplOptionsCreator()
  {
  }

  /**
   * An item whose key and ID are already registered is skipped, so calling createApplOptions again
   * adds no duplicates.
   */
  private static void add(OptionManager optManager, OptionItem item, Object defaultValue, boolean visible)
  {
    if (optManager.getOptionItem(item.getKey(), item.getID()) != null)
      return;
    optManager.addOption(item, defaultValue, visible);
  }

  /**
   * @param optManager le gestionnaire des options (la boite des options)
   * @param optTools les options ou les valeurs par defaut sont definies
   */
  public static void createApplOptions(OptionManager optManager, OptionsTools optTools)
  {
    // With no option manager there is nothing to register.
    if (optManager == null)
      return;
    OptionItemViewOrToolTip optFire = new OptionItemViewOrToolTip("OPTION_TAB_025_TRANS", 2, "OPTION_TRANS_FIRE_LAW", "Trans", "Fire");
    optFire.setDocDescription("OPTION_DESC_TRANS_FIRE_LAW");
    // Both transition display options are visible and default to off.
    add(optManager, optFire, new ViewOrToolTipOption(false), true);

    OptionItemViewOrToolTip optPrio = new OptionItemViewOrToolTip("OPTION_TAB_025_TRANS", 2, "OPTION_TRANS_PRIO", "Trans", "Prio");
    optPrio.setDocDescription("OPTION_DESC_TRANS_PRIO");
    add(optManager, optPrio, new ViewOrToolTipOption(false), true);

    OptionItemCheckBool optAskConfig = new OptionItemCheckBool("OPTION_TAB_060_VAR", 2, "OPTION_VAR_ASK_CONFIG_IF_OBSERVED", "Var",
        "AskCoonfigIfObserved");
    optAskConfig.setDocDescription("OPTION_DESC_VAR_ASK_CONFIG_IF_OBSERVED");
    // Asking for the configuration when a variable becomes observed is on by default.
    add(optManager, optAskConfig, Boolean.TRUE, true);

    // Histogram options for results are registered by MocaOptions, after the transition and
    // variable options.
    MocaOptions.addOptionsHistoOpts(optManager, true);
  }
}
