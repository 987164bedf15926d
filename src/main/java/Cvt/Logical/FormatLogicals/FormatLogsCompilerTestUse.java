package Cvt.Logical.FormatLogicals;

import Cvt.Logical.Logical;

import java.util.List;

/**
 * Compilateur qui teste si les FormatLogicals parcourus utilisent un Logical donné, ou un Logical
 * quelconque lorsqu'aucun n'est donné. Seuls les Logicals attachés comptent. Le parcours s'arrête
 * dès qu'une utilisation est trouvée.
 */
public class FormatLogsCompilerTestUse implements FormatLogsCompiler {

    private Logical _logToTest = null;
    private boolean _used = false;

    public FormatLogsCompilerTestUse() {
    }

    /** @param logToTest le Logical recherché, null pour n'importe quel Logical */
    public void setLogToTest(Logical logToTest) {
        _logToTest = logToTest;
    }

    public void setUsed(boolean used) {
        _used = used;
    }

    public boolean isUsed() {
        return _used;
    }

    @Override
    public boolean action(FormatLogicals lf) {
        // Once a use is found, every later call returns false and ends the walk. Call
        // setUsed(false) before reusing this object.
        if (_used)
            return false;
        if (lf == null)
            return true;
        List<? extends Logical> logs = lf.getAttachedLogicals();
        // A format with no attached Logical never counts, even when any Logical is sought.
        if (logs.isEmpty())
            return true;
        // With no target, the first format that has an attached Logical counts as a use.
        if (_logToTest == null || logs.contains(_logToTest)) {
            _used = true;
            return false;
        }
        return true;
    }
}
