package SIL.Util;

/**
 * Node of a parsed expression of chanels (or of SIF): an operand, such as a chanel of a part
 * ({@link ExpressionChanel}), or an operator over other nodes.
 */
public interface ExpressionNode {

    /**
     * @return the text of the node, as the user writes it (for example "1" for the first chanel,
     *         "(1 & 2) | 3" for an operator)
     */
    String getExpression();
}
