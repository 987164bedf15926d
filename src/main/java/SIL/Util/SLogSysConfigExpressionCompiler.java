package SIL.Util;

import Bool.Parsing.ExpressionParser;
import Bool.Parsing.ParamCompiler;

import Cvt.Logical.Logical;

import SIL.Doc.SSIF;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiler of the configurations written by hand of the systems of SIF: boolean formulas over the
 * SIF of the system, each SIF written by its identifier ("1 &amp; (2 | 3)").
 */
public class SLogSysConfigExpressionCompiler extends ParamCompiler {

    /** The SIF that the formula may name. */
    private final List<Logical> _logicals = new ArrayList<>();

    public SLogSysConfigExpressionCompiler() {
        super();
    }

    /**
     * @param logicals the SIF that the formula may name
     */
    public void setLogicals(List<? extends Logical> logicals) {
        // The list is copied, so later changes to the caller's list are not seen. A null list
        // leaves no SIF that the formula can name.
        _logicals.clear();
        if (logicals != null) {
            _logicals.addAll(logicals);
        }
    }

    @Override
    public ExpressionParser getExpressionParser() {
        // The parser is built once and then reused. The cast below holds only while _parser is
        // never set to another type. The candidates are refreshed on every call, so a later
        // setLogicals takes effect.
        if (_parser == null) {
            _parser = new SysParser();
        }
        ((SysParser) _parser).setCandidates(_logicals);
        return _parser;
    }

    /**
     * Parser of the formulas of systems: the operands are the identifiers of the SIF.
     */
    private static final class SysParser extends SChanelExpressionParser {
        private final List<Logical> _candidates = new ArrayList<>();

        void setCandidates(List<Logical> candidates) {
            _candidates.clear();
            _candidates.addAll(candidates);
        }

        @Override
        protected Logical findOperand(int id) {
            // Only SSIF candidates match, and the first one with the identifier wins. Null means
            // the identifier names no SIF.
            for (Logical log : _candidates) {
                if ((log instanceof SSIF) && log.getLongProperty(Logical.PROP_ID) == id) {
                    return log;
                }
            }
            return null;
        }
    }
}
