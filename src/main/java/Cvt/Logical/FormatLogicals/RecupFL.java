/*
 * Appends every FormatLogicals given to action to one collection, either the caller's or a new
 * ArrayList; getFormatLogicals returns that same collection, so additions are visible through it.
 */
package Cvt.Logical.FormatLogicals;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Compiler qui récupère le formatLogicals.<br>
 */
public class RecupFL implements FormatLogsCompiler {

    //
    // Variables membres
    //
    private Collection<FormatLogicals> _fls;

    //
    // Costruteur
    //
    public RecupFL(Collection<FormatLogicals> fls) {
        _fls = fls;
    }

    public RecupFL() {
        this( new ArrayList<FormatLogicals>());
    }

    //
    // Interface Compiler
    //
    public Collection<FormatLogicals> getFormatLogicals() {
        return _fls;
    }

    public boolean action(FormatLogicals value) {
        _fls.add( value );
        return true;
    }
}
