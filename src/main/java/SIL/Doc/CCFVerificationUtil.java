/*
 * Checks whether a part's beta (common-cause) settings agree with its voting configuration, and
 * adds a logical warning to the messages when they do not. CCF is needed when the manual CGF
 * string contains "|" or "+", or, with manual mode off, when k differs from the son count. A beta
 * counts as present if the given beta is non-zero, or if every component under the part has a
 * failure mode referenced by a LogCCF through its enable condition. When the shock-model option is
 * on, no warning is raised.
 */
package SIL.Doc;

import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;
import Util.Logging.GRIFMessages;

public abstract class CCFVerificationUtil
{
    public static boolean isCorrect(SLogWithSons part
            , OptionsToolsInterface opts
            , GRIFMessages mess
            , double beta)
    {
        // Uses the part's true son count and defers to the five-argument form.
        int nbSons = part.getTrueSonsCount();
        return isCorrect(part, opts, mess, beta, nbSons);
    }
    
    public static boolean isCorrect(SLogWithSons part
            , OptionsToolsInterface opts
            , GRIFMessages mess
            , double beta
            , int nbSons)
    {
        // A null part, or one with fewer than two sons, passes with no warning.
        if (part == null || nbSons < 2)
            return true;
        boolean result = true;
        
        boolean needCCF = false;

        // is the manual CGF activated
        boolean isManualActive = (part.getTrueProperty("cgfmanualactivate") != null)
                ? ((CvtBool) part.getTrueProperty("cgfmanualactivate")).Bool() : false;
        // cgfmanual is read every time but used only in manual mode.
        String manualStr = (String) part.getTrueProperty("cgfmanual");
        // Get properties to build the string
        int k = ((CvtNumber) part.getTrueProperty("cgfk")).Int();
        
        if (isManualActive)
        {
            // manual mode
            needCCF = manualStr.contains("|") || manualStr.contains("+");
        }
        else
        {
            // For 2 sons out of 3 (k 2, nbSons 3), k differs from the count, so CCF is needed; for
            // 3 out of 3 it is not.
            needCCF |= (k != nbSons);
        }

        boolean betaForAllComp = beta != 0.0 || allCompsHaveCCF(part);
        boolean isShockModel = opts.isProperty("ComputeResults", "UseCCFWithShock");
        // Redundancy without any beta gives the parallel-without-beta warning, shown with the
        // manual string or a form such as "2oo3". Beta without redundancy gives the
        // serial-with-beta warning. Either case returns false.
        if (!betaForAllComp && needCCF && !isShockModel )
        {
            String strToDisplay = (isManualActive) ? manualStr : getCfgString(k, nbSons);
            GRIFMessageLog.addLogicalWarning(mess, part
                    , ResCvt.msgFormat("VERIFY_PARALLEL_WITHOUT_BETA_MF", strToDisplay));
            result = false;
        }
        else if (betaForAllComp && !needCCF && !isShockModel )
        {
            String strToDisplay = getCfgString(k, nbSons);
            GRIFMessageLog.addLogicalWarning(mess, part
                    , ResCvt.msgFormat("VERIFY_SERIAL_WITH_BETA_MF", strToDisplay));
            result = false;
        }
        return result;
    }

    
    /**
     * Stops at the first component with no CCF-linked failure mode. A part with no components
     * returns true, because nothing clears the flag.
     */
    public static boolean allCompsHaveCCF(final SLogWithSons parent)
    {
        boolean allComponentsHaveCCF = true;
        for (SLogComponent comp : parent.getAllComponentsRec())
        {
            boolean atLeastOneCCFOnComp = false;
            for (FailureMode fm : comp.getFailureModes())
            {
                if (((Logical)fm).hasUserOf(LogCCF.class, LogCCF.__enableCondition))
                {
                    atLeastOneCCFOnComp = true;
                    break;
                }
            }
            if (!atLeastOneCCFOnComp)
            {
                allComponentsHaveCCF = false;
                break;
            }
        }
        
        return allComponentsHaveCCF;
    }
    
    private static String getCfgString(int k, int n)
    {
        StringBuilder cfg = new StringBuilder();
        // For k 2 and n 3 this gives "2oo3".
        cfg.append(String.valueOf(k)).append("oo").append(String.valueOf(n));
        return cfg.toString();
    }    
}
