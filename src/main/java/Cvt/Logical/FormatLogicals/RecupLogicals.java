/*
 * Merges the logicals of each FormatLogicals given to action into one HashSet, so one met several
 * times is kept once; getLogicals returns the live set and clear empties it for reuse.
 */
package Cvt.Logical.FormatLogicals;

import Cvt.Logical.Logical;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Compiler qui enregistre les logeliciels du formatLogicals.<br>
 *
 *
 */
public class RecupLogicals implements FormatLogsCompiler {

    //
    // Variables membres
    //
    private Set<Logical> _logs=new HashSet<Logical>();

    //
    // Costruteur
    //
    public RecupLogicals() {
    }

    public Set<Logical> getLogicals() {
        return _logs;
    }

    public void clear() {
        _logs.clear();
    }

    //
    // Interface Compiler
    //
    public boolean action(FormatLogicals value) {
        Collection<Logical> logs=value.getLogicals();
        // A format whose logical list is null adds nothing.
        if (logs!=null)
            _logs.addAll(logs);
        return true;
    }
}
