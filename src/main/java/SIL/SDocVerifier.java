package SIL;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SSIF;
import SIL.Res.ResSIL;

import Util.Logging.GRIFMessages;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Checks of the structure of the SIL documents read from older files: each variable has a single
 * parent, and the names of the variables of a SIF follow the name of the SIF.
 */
public abstract class SDocVerifier {

    /**
     * Checks that the sons of a variable have no other parent (a variable in the "sons" list of
     * two variables makes the document corrupted); the wrong links are reported, and removed from
     * the view of the sons when correct is true.
     *
     * @param msgs receives the errors
     * @param container the variable checked
     * @param correct true to make each son belong to the container
     * @return false when a son has another parent
     */
    public static boolean verifyParentUnique(GRIFMessages msgs, SLogWithSons container, boolean correct) {
        boolean result = true;
        for (LogSILBDDVariable son : container.getSons(false)) {
            Collection<SLogWithSons> parents = son.getParentUsers(SLogWithSons.class, LogSILBDDVariable.PROP_SONS);
            // A son listed by more than one variable is reported whatever correct says. The extra
            // links are left in place.
            if ((parents != null) && parents.size() > 1) {
                GRIFMessageLog.addLogicalError(msgs, son, ResSIL.getString("ERROR_CORRUPTED_MODEL") + " : "
                        + son.getUserUnderstandableName());
                result = false;
            }
            // When the parent field disagrees with the list, it is fixed when correct is true.
            // Otherwise a warning is given only when the son points at another variable; a null
            // parent is passed over silently.
            if (son.getParent() != container) {
                if (correct) {
                    son.setParent(container, false);
                } else if (son.getParent() != null) {
                    GRIFMessageLog.addLogicalMessage(msgs, son, son.getUserUnderstandableName(), Level.WARNING);
                }
            }
        }
        return result;
    }

    /**
     * Checks the names of the variables of a SIF: the default names (ending with the code of the
     * variable) have to begin with the name of the variable of the SIF, and the names must be
     * unique.
     *
     * @param msgs receives the warnings
     * @param sif the SIF
     * @param correct true to give the default names their right form
     * @return false when a name was wrong
     */
    public static boolean verifyAndCorrectSIFNames(GRIFMessages msgs, SSIF sif, boolean correct) {
        boolean result = true;
        String sifVar = sif.getVariableName();
        // The set is seeded with the SIF name, so no variable may reuse it.
        Set<String> names = new HashSet<>();
        names.add((String) sif.getProperty(Logical.PROP_NAME));
        for (LogSILBDDVariable son : sif.getAllSonsRec(false)) {
            String name = (String) son.getProperty(Logical.PROP_NAME);
            String code = son.getCode();
            // A default name ends with "_" + code, e.g. "X_T1" for code "T1". With SIF variable
            // "S1" the expected name is "S1_T1".
            boolean isDefault = (code != null) && (name != null) && name.endsWith("_" + code);
            String expected = sifVar + "_" + code;
            if (isDefault && !name.equals(expected)) {
                result = false;
                // Renaming is skipped when the expected name is already taken earlier in the walk,
                // since that would create a duplicate. The wrong name is then only warned.
                if (correct && !names.contains(expected)) {
                    son.setProperty(Logical.PROP_NAME, expected);
                    name = expected;
                } else {
                    msgs.addMessage(new GRIFMessageLog(son, Level.WARNING, name));
                }
            }
            // This runs after any renaming, so a renamed son claims its new name. Null names are
            // not counted.
            if (name != null && !names.add(name)) {
                msgs.addMessage(new GRIFMessageLog(son, Level.WARNING, name));
                result = false;
            }
        }
        return result;
    }
}
