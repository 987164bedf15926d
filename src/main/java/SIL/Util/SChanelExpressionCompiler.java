/*
 * Compiles a user's chanel expression for a part and prints it back, replacing each logical with
 * its spurious value or its variable name. The failure formula swaps the operators on the raw text
 * before parsing, which yields the dual expression.
 */
package SIL.Util;

import Bool.Doc.DagVariable;
import Bool.Parsing.ExpressionParser;
import Bool.Parsing.ParamCompiler;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.TextFormater;
import Cvt.Logical.Logical;

import SIL.Doc.SPart;
import SIL.Doc.WithSpuriousTrip;

/**
 *
 * This class act as a compiler to convert the chanel expression in a logical expression.
 */
public class SChanelExpressionCompiler extends ParamCompiler {

    /**
     * Return the ExpressionParser used for the logical variable.
     * @return ExpressionParser
     */
    @Override
    public ExpressionParser getExpressionParser() {
        // The parser is built once and reused, but its parent is reset to the current part on
        // every call.
        if (_parser == null) {
            _parser = new SChanelExpressionParser();
        }
        ((SChanelExpressionParser) _parser).setParent((SPart) _log);
        return _parser;
    }

    private static String getDisfunctionalFormula(String functionalFormula) {
        String albiziaFunctionalFormula = getFunctionalFormula(functionalFormula);

        // The '$' marks ands while ors become ands: "a&b+c" gives "a&b|c", then "a|b&c"; a '$'
        // already in the input also ends as '|'.
        return albiziaFunctionalFormula.replace('&', '$').replace('|', '&').replace('$', '|');

    }

    private static String getFunctionalFormula(String functionalFormulaFromUser) {
        return functionalFormulaFromUser.replace('+', '|');
    }

    private static FormatLogicals getCompiledFL(String userCode, SPart part) {
        final FormatLogicals fl = new FormatLogicals(userCode);

        final SChanelExpressionCompiler dataCfgManualCompiler = new SChanelExpressionCompiler();
        dataCfgManualCompiler.init(part.getDoc().getLogicalManager(), part);
        // init must run before action, which compiles fl in place; that is why fl itself is
        // returned.
        dataCfgManualCompiler.action(fl);

        return fl;
    }

    /**
     * Every compiled logical must be a DagVariable, or the cast throws.
     */
    private static TextFormater __disFunctionalTextFormater = new TextFormater() {
        @Override
        public void apprendLog(StringBuffer sb, Logical log) {
            sb.append(((DagVariable) log).getVariableName());
        }
    };


    private static TextFormater __spuriousTextFormater = new TextFormater() {
        @Override
        public void apprendLog(StringBuffer sb, Logical log) {
            sb.append(((WithSpuriousTrip) log).getSpuriousValue());
        }
    };

    public static String getSpuriousFormulaFromcode(String userCode, SPart part) {
        final FormatLogicals fl = getCompiledFL(userCode, part);
        // The '+' to '|' step runs on the printed text here, not on the user code.
        return getFunctionalFormula(fl.getFormatedText(__spuriousTextFormater));
    }

    public static String getFailureFormulaFromcode(String userCode, SPart part) {
        final FormatLogicals fl = getCompiledFL(getDisfunctionalFormula(userCode), part);
        return fl.getFormatedText(__disFunctionalTextFormater);
    }
}
