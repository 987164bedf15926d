package SIL;

import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.UseMode.UseMode;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SPart;
import SIL.Res.ResSIL;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;

import java.util.Collection;
import java.util.Iterator;

/**
 * Simplified use mode of the SIL module ("SIL Simple"): the SIF are built from the usual
 * architectures only and from components taken from the component database.
 * <ul>
 * <li>a part holds at most three chanels (1oo1, 1oo2, 2oo2, 1oo3, 2oo3, 3oo3);</li>
 * <li>a chanel holds a single sensor, or a single group of actuators;</li>
 * <li>a group holds its primary actuator only (no secondary actuator);</li>
 * <li>the chanels of sensors are voted S or D, not set by hand (M);</li>
 * <li>the components are locked to a record of the component database (to the INS600 database
 * when its plug-in requires it).</li>
 * </ul>
 */
public final class UseModeSilSimple extends UseMode {

    /** Most chanels in a part. */
    public static final int MAX_CHANELS_IN_PART = 3;

    private static final UseModeSilSimple __instance = new UseModeSilSimple();

    private UseModeSilSimple() {
        super(ResCvt.USEMODE_SILSIMPLE, ResCvt.USEMODE_SILSIMPLE_TIP, "UseModeSilSimple");
    }

    /**
     * @return the single simplified mode
     */
    public static UseModeSilSimple get() {
        return __instance;
    }

    /**
     * @param doc a document
     * @return true when the document is in the simplified mode
     */
    public static boolean isCurrent(Document doc) {
        return isCurrent(doc, __instance.getOptKey());
    }

    /**
     * @param parent the variable that would receive the son
     * @param son the son
     * @return true when the mode allows the son to be added
     */
    public boolean canAddSon(SLogWithSons parent, LogSILBDDVariable son) {
        // These rules block additions that isArchitectureAllowed would reject; they count true
        // sons, so a part is refused its fourth chanel.
        if (parent instanceof SPart) {
            return parent.getTrueSonsCount() < MAX_CHANELS_IN_PART;
        }
        if (parent instanceof SChanel) {
            // A chanel accepts a son only while it has none.
            return parent.getTrueSonsCount() < 1;
        }
        if (parent instanceof SComponentGroup) {
            // A group takes any son except a secondary actuator, whatever its count.
            return !(son instanceof SLogComponentSecActuator);
        }
        // Other parents are not limited by this mode.
        return true;
    }

    /**
     * @param var a variable of a SIF
     * @return true when the architecture under the variable fits the mode
     */
    public boolean isArchitectureAllowed(SLogWithSons var) {
        // Here the check is on the present state, so a part with exactly three chanels passes.
        if ((var instanceof SPart) && var.getTrueSonsCount() > MAX_CHANELS_IN_PART) {
            return false;
        }
        if (var instanceof SChanel) {
            if (var.getTrueSonsCount() > 1) {
                return false;
            }
            // Only chanels of sensors have the vote checked; S and D pass, and M (set by hand) is
            // refused.
            if (((SChanel) var).isForSensors() && "M".equals(var.getTrueProperty(SChanel.PROP_SORD))) {
                return false;
            }
        }
        if (var instanceof SComponentGroup) {
            for (LogSILBDDVariable son : var.getSons(true)) {
                if (son instanceof SLogComponentSecActuator) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The mode can be chosen only when every SIF of the document fits it.
     */
    @Override
    public boolean canBeActive(Document doc, GRIFMessages diffs) {
        // With no document there is nothing to check, so the mode may be chosen.
        if (doc == null) {
            return true;
        }
        boolean result = true;
        // Each variable the iterator gives is treated as a variable with sons.
        for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(502, 503, 504); it.hasNext();) {
            SLogWithSons var = (SLogWithSons) it.next();
            // The loop does not stop at the first failure, so every variable that does not fit is
            // reported.
            if (!isArchitectureAllowed(var)) {
                // The messages are optional; a null list only gives the result.
                if (diffs != null) {
                    diffs.addMessage(new GRIFMessageLog(var, java.util.logging.Level.WARNING,
                            ResSIL.getString("DLG_MODE_SILSIMPLE_LIMITATION")));
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * Every component has to be locked to the component database.
     */
    @Override
    public boolean verifyLogicalsMode(Document doc, Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = true;
        // The option is read once for the whole check.
        boolean forceINS600 = SApplOptionsCreator.FORCE_USE_OF_INS600();
        for (Logical log : logs) {
            if (log instanceof SLogComponent) {
                SLogComponent comp = (SLogComponent) log;
                // An unlocked component gets only the "not locked" message, never both messages.
                if (!comp.isLockedToBdd()) {
                    GRIFMessageLog.addLogicalError(mess, comp, ResSIL.getString("DLG_MODE_SILSIMPLE_COMP_NOTLOCKED"));
                    result = false;
                } else if (forceINS600 && !SApplOptionsCreator.isINS600((String) comp.getProperty("LockedFile"))) {
                    GRIFMessageLog.addLogicalError(mess, comp, ResSIL.getString("DLG_MODE_SILSIMPLE_COMP_NOTLOCKED_TO_INS600"));
                    result = false;
                }
            } else if (log instanceof SLogWithSons && !isArchitectureAllowed((SLogWithSons) log)) {
                GRIFMessageLog.addLogicalError(mess, log, ResSIL.getString("DLG_MODE_SILSIMPLE_LIMITATION"));
                result = false;
            }
        }
        return result;
    }
}
