/*
 * Parses a hand-written boolean formula whose operands are numbers (ranks of the part's chanels)
 * and, in one pass, builds both the code of a FormatLogicals and a tree of nodes. The caller sets
 * the part, calls restart with the text, then run, and reads getCode, getLogicals,
 * getExpressionNode and withError afterwards. Parsing is recursive descent: parseOr over parseAnd
 * over parseAtom, with _pos as the shared cursor into _text. The first error is recorded and stops
 * the parse. Subclasses change what a number names by overriding findOperand and
 * createOperandNode.
 */
package SIL.Util;

import Bool.Parsing.ExpressionParser;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;
import SIL.Res.ResSIL;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Parser of the configurations written by hand of a part: boolean formulas over the chanels of the
 * part, each chanel written by its rank ("1", "2"...). The operators are '&amp;' (and), '|' or '+'
 * (or) and the parentheses. The result is the code of a {@link FormatLogicals}, the chanels being
 * the logicals it uses ("$1$ &amp; $2$").
 */
public class SChanelExpressionParser extends ExpressionParser {

    private SPart _parent;
    private String _text = "";
    /**
     * Distinct logicals in order of first use; the position of a logical plus one is the number
     * its operands get in the code.
     */
    private final List<Logical> _logicals = new ArrayList<>();
    private final StringBuilder _code = new StringBuilder();
    /**
     * Non-empty means the last parse failed; messages are joined with newlines.
     */
    private final StringBuilder _errors = new StringBuilder();
    private ExpressionNode _root;

    // parsing
    private int _pos;

    public SChanelExpressionParser() {
        super();
    }

    /**
     * @param part the part whose chanels the expressions name
     */
    public void setParent(SPart part) {
        _parent = part;
    }

    /**
     * @return the part whose chanels the expressions name
     */
    public SPart getParent() {
        return _parent;
    }

    /**
     * Gives the logical named by an operand (a rank written by the user).
     *
     * @param rank the rank, from 1
     * @return the logical, null when there is none
     */
    protected Logical findOperand(int rank) {
        if (_parent == null) {
            return null;
        }
        // The rank is compared with the chanel's index in the part plus one, so "1" names the
        // chanel at index 0. Sons that are not chanels are skipped, and the first match wins.
        for (LogSILBDDVariable son : _parent.getSons(false)) {
            if ((son instanceof SChanel)
                    && (((SChanel.ChanelID) son.getProperty(SChanel.PROP_CHANELID)).getIdxInPart() + 1 == rank)) {
                return son;
            }
        }
        return null;
    }

    /**
     * @return the node of an operand found
     */
    protected ExpressionNode createOperandNode(Logical log, int rank) {
        if (log instanceof SChanel) {
            return new ExpressionChanel((SChanel) log);
        }
        // Fallback for an operand that is not a chanel: the node text is the rank as written.
        final String txt = String.valueOf(rank);
        return new ExpressionNode() {
            @Override
            public String getExpression() {
                return txt;
            }
        };
    }

    @Override
    public void restart(StringReader reader, int target, DataManager mng) {
        // The cast sends the call to the Reader overload below rather than back to this method.
        restart((Reader) reader, target, mng);
    }

    /**
     * Prepares the parsing of the text read.
     */
    public void restart(Reader reader, int target, DataManager mng) {
        // Reads the whole text in chunks of 256 characters.
        StringBuilder sb = new StringBuilder();
        try {
            char[] buf = new char[256];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            _errors.append(e.getMessage());
        }
        // Clears every result of an earlier parse so that the getters only reflect the new text.
        _text = sb.toString();
        _logicals.clear();
        _code.setLength(0);
        _errors.setLength(0);
        _root = null;
        _pos = 0;
    }

    @Override
    public void run() {
        // Resets the outputs again so run can be repeated on the same text.
        _logicals.clear();
        _code.setLength(0);
        _errors.setLength(0);
        _pos = 0;
        try {
            _root = parseOr();
            skipBlanks();
            // Text left over after a complete formula is an error, with its position counted from
            // 1; for "1 )" the message ends with "')' (3)".
            if (_pos < _text.length()) {
                error(ResSIL.getString("DLG_SIF_CONFIG_MANUAL") + " : '" + _text.charAt(_pos) + "' (" + (_pos + 1) + ")");
            }
        } catch (IllegalStateException e) {
            // the error is already recorded
            _root = null;
        }
    }

    /**
     * Throwing stops the descent at the first error; run catches the exception and sets _root to
     * null.
     */
    private void error(String msg) {
        if (_errors.length() > 0) {
            _errors.append('\n');
        }
        _errors.append(msg);
        throw new IllegalStateException(msg);
    }

    private void skipBlanks() {
        while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
            _pos++;
        }
    }

    /**
     * '|' and '+' both become " | " in the code. Because each side is parsed by parseAnd, '&'
     * binds tighter, and repeated operators group to the left.
     */
    private ExpressionNode parseOr() {
        ExpressionNode left = parseAnd();
        skipBlanks();
        while (_pos < _text.length() && (_text.charAt(_pos) == '|' || _text.charAt(_pos) == '+')) {
            _pos++;
            _code.append(" | ");
            ExpressionNode right = parseAnd();
            left = operator(left, " | ", right);
            skipBlanks();
        }
        return left;
    }

    private ExpressionNode parseAnd() {
        ExpressionNode left = parseAtom();
        skipBlanks();
        while (_pos < _text.length() && _text.charAt(_pos) == '&') {
            _pos++;
            _code.append(" & ");
            ExpressionNode right = parseAtom();
            left = operator(left, " & ", right);
            skipBlanks();
        }
        return left;
    }

    private ExpressionNode parseAtom() {
        skipBlanks();
        // Reached by an empty text or a dangling operator such as "1 &".
        if (_pos >= _text.length()) {
            error(ResSIL.getString("DLG_SIF_CONFIG_MANUAL_EMPTY"));
        }
        char c = _text.charAt(_pos);
        if (c == '(') {
            _pos++;
            _code.append('(');
            ExpressionNode inner = parseOr();
            skipBlanks();
            // An opening parenthesis without its closing one, as in "(1 | 2".
            if (_pos >= _text.length() || _text.charAt(_pos) != ')') {
                error(ResSIL.getString("DLG_SIF_CONFIG_MANUAL") + " : ')'");
            }
            _pos++;
            _code.append(')');
            // The parentheses are kept in the node text so the grouping survives in getExpression.
            final String txt = "(" + inner.getExpression() + ")";
            return new ExpressionNode() {
                @Override
                public String getExpression() {
                    return txt;
                }
            };
        }
        if (Character.isDigit(c)) {
            int start = _pos;
            while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos))) {
                _pos++;
            }
            int rank = Integer.parseInt(_text.substring(start, _pos));
            Logical log = findOperand(rank);
            if (log == null) {
                error(ResSIL.getString("DLG_SIF_CONFIG_MANUAL") + " : " + rank);
            }
            // An operand written twice reuses its index: for "1 & (2 | 1)" the list holds chanels
            // 1 and 2 once each, and the last operand refers back to the first.
            int idx = _logicals.indexOf(log);
            if (idx < 0) {
                _logicals.add(log);
                idx = _logicals.size() - 1;
            }
            _code.append(FormatLogicals.dollars(idx + 1));
            return createOperandNode(log, rank);
        }
        error(ResSIL.getString("DLG_SIF_CONFIG_MANUAL") + " : '" + c + "' (" + (_pos + 1) + ")");
        // error always throws, so this return is never reached; it only lets the method compile.
        return null;
    }

    private static ExpressionNode operator(final ExpressionNode left, final String op, final ExpressionNode right) {
        // The text is built once, when the node is created, and adds no parentheses of its own:
        // only those written by the user appear.
        final String txt = left.getExpression() + op + right.getExpression();
        return new ExpressionNode() {
            @Override
            public String getExpression() {
                return txt;
            }
        };
    }

    /**
     * @return the root of the expression parsed, null when it has errors
     */
    public ExpressionNode getExpressionNode() {
        return _root;
    }

    @Override
    public boolean withError() {
        return _errors.length() > 0;
    }

    @Override
    public String getErrors() {
        return _errors.toString();
    }

    @Override
    public void printError(Writer writer) throws IOException {
        writer.write(getErrors());
    }

    @Override
    public List<Logical> getLogicals() {
        // Returns the internal list itself, which the next restart or run empties and refills.
        return _logicals;
    }

    @Override
    public String getCode() {
        return _code.toString();
    }

    /**
     * An expression of chanels never creates variables.
     */
    @Override
    public Set<String> getNewVarsToBeCreated() {
        // The formula only names existing logicals, so the set is always empty.
        return Collections.emptySet();
    }
}
