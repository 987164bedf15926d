/*
 * Declares the option keys of the Bool section and registers each of them, with its default value,
 * through the options tool passed to addOptions. Other code reads these values by section BOOL and
 * the same key strings.
 */
package Bool;

import Bool.Doc.LambdaComputationMethod;

import Cvt.Option.OptionManager;

import Util.Appl.Option.OptionsToolsInterface;

public class BoolModelOptions
{
  //CCF
  public static final String BOOL                           = "Bool";
  public static final String EVT_TRANSFORMATION_FOR_CCF     = "EvtCCFTransform";
  public static final String REMOVE_UNUSED_CCF              = "RemoveUnusedCCF";
  public static final String ACTIVATE_CCF                   = "CCFActivated";
  /**
   * Holds one of the three long generation codes below rather than a boolean; addOptions sets it
   * to VARIABLE_GENERATION_FAILURE_MODE, which is 0.
   */
  public static final String VARIABLE_GENERATION_TYPE       = "SysCompMode";
  public static final long   VARIABLE_GENERATION_FAILURE_MODE = 0;
  public static final long   VARIABLE_GENERATION_COMPONENT    = 1;
  public static final long   VARIABLE_GENERATION_SYSTEME      = 2;
  public static final String LAMBDA_CCF_COMPUTATION         = "LambdaDCCComputation";
  public static final String SIMPLIFY_DCC_TEST_PARAM        = "SimplifyTestParam";
  public static final String SUM_BETA_DCC_COMPS             = "SumBetaComps";

  //Other
  public static final String RISK_COMPUTATION_MAX           = "RiskCompMax";
  public static final String SPURIOUS_COMPUTATION           = "SpuriousComp";
  public static final String USE_ALLOCATION_PREFIX          = "UseAllocPrefix";
  public static final String LIMIT_NUMBER_PTS_RESULT        = "LimitNumberPointsInResult";
  public static final String USE_DIGITS_FORMATER_RESULT     = "UseDigitsFormater";
  
  
  public static final String COMPUTE_ONLY_REVISED_RISK      = "ComputeOnlyRevisedRisk";
  
  
  /**
   * Registers all thirteen keys under section BOOL. Only the first three CCF switches default to
   * true; the generation type defaults to code 0, the lambda method defaults to
   * LambdaComputationMethod.MAX, and every remaining flag defaults to false. Calling it again
   * would define the same keys a second time, so it belongs in application setup.
   */
  public static void addOptions(OptionManager manager, OptionsToolsInterface optTools)
  {
    optTools.defineProperty(BOOL, EVT_TRANSFORMATION_FOR_CCF, true);
    optTools.defineProperty(BOOL, REMOVE_UNUSED_CCF, true);
    optTools.defineProperty(BOOL, ACTIVATE_CCF, true);
    optTools.defineProperty(BOOL, VARIABLE_GENERATION_TYPE, VARIABLE_GENERATION_FAILURE_MODE);
    optTools.defineProperty(BOOL, LAMBDA_CCF_COMPUTATION, LambdaComputationMethod.MAX);
    optTools.defineProperty(BOOL, SIMPLIFY_DCC_TEST_PARAM, false);
    optTools.defineProperty(BOOL, RISK_COMPUTATION_MAX, false);
    optTools.defineProperty(BOOL, SPURIOUS_COMPUTATION, false);
    optTools.defineProperty(BOOL, USE_ALLOCATION_PREFIX, false);
    optTools.defineProperty(BOOL, SUM_BETA_DCC_COMPS, false);
    optTools.defineProperty(BOOL, LIMIT_NUMBER_PTS_RESULT, false);
    optTools.defineProperty(BOOL, USE_DIGITS_FORMATER_RESULT, false);
    optTools.defineProperty(BOOL, COMPUTE_ONLY_REVISED_RISK, false);
  }
}
