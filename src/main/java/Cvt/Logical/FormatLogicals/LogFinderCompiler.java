/*
 * Collects into a shared set the logicals attached to each FormatLogicals passed to action,
 * skipping structures with no attachments or matched by the optional filter. In recursive mode
 * each newly found logical is added, then handed this same compiler through compilFormat. The set
 * both holds the results and marks logicals already visited, and the initiator is never added that
 * way.
 */
package Cvt.Logical.FormatLogicals;

import Cvt.Logical.Logical;

import Util.Filter;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Compiler qui retient les logicals trouvés dans une structure.<br>
 * Il rappel le <code>compilFormat</code> pour les logicals au cas ou.<br>
 */
public class LogFinderCompiler implements FormatLogsCompiler {

    //
    // Variables membres
    //
    private final Set<Logical>      _logSet;

    /**
     * Skipped by findLogicalsUsed; it is null when built with the boolean constructor, so no real
     * logical is excluded there.
     */
    private final Logical   _initiator;

    private final boolean   _recursif;
    private Filter _filter;

    //
    // Costruteur
    //
    public LogFinderCompiler(Set logSet, Logical initiator) {
        this._logSet = logSet;
        this._initiator = initiator;
        this._recursif = true;
    }

    public LogFinderCompiler(Set logSet, boolean rec ) {
        this._logSet = logSet;
        this._initiator = null;
        this._recursif = rec;
    }

    public void setFilter( Filter filter ) {
        _filter = filter;
    }
    //
    // Interface Compiler
    //

    public boolean action(FormatLogicals lf) {
        if( lf.getAttachedCount() == 0 ) {
            return true;
        }
        // A structure matching the filter is ignored just like one with no attached logicals.
        if( (_filter != null) && _filter.matchFilter(lf) ) {
            return true;
        }
        List<? extends Logical> logs = lf.getAttachedLogicals();
        // Non-recursive mode copies the attached list as is, without calling compilFormat and
        // without excluding the initiator.
        if (_recursif) {
            findLogicalsUsed(this, logs);
        }
        else {
            _logSet.addAll(logs);
        }
        return true;
    }

    //
    // Accesseurs
    //
    public void addLogical(Logical log) {
        _logSet.add(log);
    }

    public boolean contains(Object o) {
        return _logSet.contains(o);
    }

    public Iterator<Logical> iterator() {
        return _logSet.iterator();
    }

    public Logical getInititor() {
        return _initiator;
    }

    protected void findLogicalsUsed(LogFinderCompiler finderCompiler,
                                    List<? extends Logical> logs) {
        if (logs==null)
            return;
        for (Logical cl : logs) {
            if (cl!=finderCompiler.getInititor()) {
                // Because a logical already in the set is not compiled again, one met a second
                // time, even through a cycle, is not walked twice.
                if (!finderCompiler.contains(cl)) {
                    // Adding before compilFormat marks it visited before descending into it.
                    finderCompiler.addLogical(cl);
                    cl.compilFormat(finderCompiler);
                }
            }
        }
    }

}
