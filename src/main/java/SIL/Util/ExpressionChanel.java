package SIL.Util;

import SIL.Doc.SChanel;

/**
 * This class represents a chanel in a parsed expression.
 * @see ExpressionNode
 */
public class ExpressionChanel implements ExpressionNode {

    /**
     * The referenced chanel.
     */
    private SChanel _chanel;

    /**
     * Builds the expression from the one-based index of the chanel in its part.
     */
    public ExpressionChanel(SChanel chanel) {
        _chanel = chanel;
        // The stored index is zero-based, so one is added: index 0 is written as "1".
        _expression = Integer.toString(((SChanel.ChanelID) _chanel.getProperty("chanelid")).getIdxInPart() + 1);
    }
    private String _expression;

    @Override
    public String getExpression() {
        return _expression;
    }

    /**
     * Returns the referenced chanel.
     * @return SChanel
     */
    public SChanel getChanel() {
        return _chanel;
    }
}
